/*
 * Shows a provider either a paged, filterable list of patients or one patient's profile, and
 * starts chat, EMR, or voice and video calls for that patient. onCreate wires the views and reads
 * the provider ID from preferences. If the launch extras carry a patient, it calls
 * getPatientProfile, which fills the profile panel and starts getNotifications to find the
 * patient's latest booking. It then always loads the first list page through displayPatientsNew.
 * The button handlers gate on patientOPID and on bookingStatus, which only arrives asynchronously,
 * and the call buttons end in startTeleCall. Static fields hold the current patient's IDs,
 * hospital and tele-medicine ID so other screens can read them through the static getters.
 */
package com.evlevan.dot.Doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.Patient.FullImageActivity;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.SearchPatientAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.doctormodels.NotificationsModelDr;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves two modes: the profile panel (relativeLayout) and the list (recyclerView).
 * Their visibility decides which mode is active, and the list parsing reads that visibility before
 * it touches the header picture.
 */
public class SearchPatient extends BaseActivity implements View.OnClickListener {
    CircleImageView patient_profilePic;
    TextView name, emergencyContact, mobile, husbandMobile, email, dueDate, registerKey, text_message, location, appointmentId;
    Button emr, chat, voiceCall, videoCall, close_add;
    JSONArray jsonArray;
    /**
     * img_url holds the full URL of the header picture, or null when the patient has none. Both
     * the list and profile responses write it, and it feeds the enlarge tap and the chat screen's
     * picture extra.
     */
    String img_url = null, addsUrl;
    ArrayList<IdNameModel> patientsList;
    private static int currentPage;
    RequestQueue requestQueue;
    int providerId;
    LinearLayout linearLayout_husband_mobile;
    /**
     * These statics are process-wide, so they persist across instances of this screen.
     * getPatientProfile overwrites them for each profile opened. A null patientOPID means no
     * encounter ID was passed, which blocks EMR and chat.
     */
    public static String patientOPID, patientIdEmr, patientID;
    private SearchPatientAdapter searchPatientAdapter;
    /**
     * The adapter holds this same list object. Rows are appended in place and announced with
     * notifyDataSetChanged, so the list must never be reassigned.
     */
    private ArrayList<EmrModel> emrModels = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    RelativeLayout relativeLayout,nextAppointmentLayout;
    ProgressBar progressbar;
    ViewPager advertisementStrip;
    ImageLoader img;
    String advertisementUrl;
    /**
     * hospitalId is only written when the profile has a hospital object, so it otherwise keeps the
     * previous patient's value.
     */
    public static String hospitalId;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    /**
     * current_page is 1-based and is sent as pageNumber. totalPages comes from each page response
     * and decides whether another scroll-triggered page load is armed.
     */
    int current_page = 1;
    int totalPages = 0;
    /**
     * loading blocks a second page request while one is pending. It is set by the scroll listener
     * and cleared when the next response arms a new listener.
     */
    Boolean loading = false;
    /**
     * patientsRetried allows exactly one session re-login per chain of failed list requests. Any
     * successful response resets it.
     */
    boolean patientsRetried;
    int oldsize = 0;
    int bookingStatusCount = 0;
    Date Dateformat;
    private String nextAppointment;
    String addDesription;
    String provider_support,statusMode;
    String providerID;
    /**
     * teleMedicine_Id holds the telemedicineId from the last successful call creation and is
     * passed on to the call screens.
     */
    public static String teleMedicine_Id;
    private String bookingId;
    /**
     * bookingId and bookingStatus describe the first booking returned by getNotifications.
     * bookingStatus stays null until that response arrives, and becomes "Empty" when the patient
     * has no bookings.
     */
    String bookingStatus;
    private ArrayList<NotificationsModelDr> modelslist =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_patient);
        customActiobar(getResources().getString(R.string.search_patient));
        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);
        relativeLayout = findViewById(R.id.relativeLayout1);
        nextAppointmentLayout=findViewById(R.id.nextAppointmentLayout);
        appointmentId=findViewById(R.id.appointmentId);
        patient_profilePic = findViewById(R.id.profilePic);
        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        name = findViewById(R.id.name);
        emergencyContact = findViewById(R.id.husband_name);
        mobile = findViewById(R.id.mobile);
        husbandMobile = findViewById(R.id.husband_mobile);
        linearLayout_husband_mobile = findViewById(R.id.linearLayout_husband_mobile);
        registerKey = findViewById(R.id.register_key);
        email = findViewById(R.id.emailId);
        dueDate = findViewById(R.id.duedate);
        text_message = findViewById(R.id.text_message);
        location = findViewById(R.id.location);
        chat = findViewById(R.id.chat);
        voiceCall = findViewById(R.id.voiceCall);
        videoCall = findViewById(R.id.videoCall);
        close_add = findViewById(R.id.close_add);
        progressbar = findViewById(R.id.progresssbar_patients);
        // Closing the advertisement hides both the strip and the close button itself. Nothing in
        // this class shows them again.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });
        // The provider ID comes from "MyPref" and may be null. It is only forwarded to the chat
        // screen.
        SharedPreferences sharedPreferences_dr_userId = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        providerID = sharedPreferences_dr_userId.getString("providerId", null);
        Log.d("test", "providerId val is:  " + providerID);
        chat.setOnClickListener(this);
        videoCall.setOnClickListener(this);
        voiceCall.setOnClickListener(this);
        emr = findViewById(R.id.emr);
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        patientsList = new ArrayList<>();
        emr.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only an intent carrying extras opens the profile panel. Without extras the screen stays
        // in list mode. The providerSupport extra controls which buttons getPatientProfile shows.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patientID = bundle.getString("PatientID");
            patientOPID = bundle.getString("patientOPID");
            provider_support=bundle.getString("providerSupport");
            Log.d("searchpat","is "+patientID+"are "+patientOPID);
            getPatientProfile(patientID, patientOPID,provider_support);
        }
        Log.d("test",  "image_Url is :" + img_url);
        // Tapping the picture opens the full-size viewer only when a picture URL is known. img_url
        // is null for patients without an image file.
        patient_profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (img_url!=null){
                    downloadImage(img_url);
                }
            }
        });
        SharedPreferences sharedPreferences_provider_support=getApplicationContext().getSharedPreferences("LoginPref",MODE_PRIVATE);
        provider_support =sharedPreferences_provider_support.getString("USER_TYPE",null);
        Log.d("providr","is "+provider_support);
        // The list request starts before the adapter is assigned on the next lines. Volley
        // delivers responses on the main thread after onCreate returns, so the adapter exists by
        // the time the listener calls notifyDataSetChanged; keep the adapter setup inside
        // onCreate.
        displayPatientsNew();
        searchPatientAdapter = new SearchPatientAdapter(emrModels);
        recyclerView.setAdapter(searchPatientAdapter);
    }
    /**
     * Fetches one page of ten patients for current_page, turns each entry into an EmrModel, and
     * appends it to emrModels. While pages remain, it arms a scroll listener that calls this
     * method again for the next page.
     */
    public void displayPatientsNew() {
        // A fresh page-1 load empties the list first, so a reload of page 1 (for example after a
        // session re-login) does not duplicate rows. Later pages only append.
        if (current_page == 1 && emrModels.size() > 0) {
            emrModels.clear();
        }
        progressbar.setVisibility(View.VISIBLE);
        // Page size is fixed at 10; with current_page 3 the query is pageNumber=3&pageSize=10.
        VolleyGetRequest request = new VolleyGetRequest("https://dot.example/dot/api/provider/patients/pageList"
                + "?pageNumber="+current_page+"&pageSize=10",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("patientlist", response.toString());
                        // Any reply counts as success, so the next failure may again try one
                        // re-login.
                        patientsRetried = false;
                        if (response.length() > 0) {
                            try {
                                // Missing "content" or "totalPages" throws JSONException. The
                                // catch below then skips all row parsing, but the progress bar is
                                // still hidden and paging still runs with the old totalPages.
                                JSONArray content = response.getJSONArray("content");
                                totalPages = response.getInt("totalPages");
                                if (content.length() > 0) {
                                    for (int i = 0; i < content.length(); i++) {
                                        JSONObject object = content.getJSONObject(i);
                                        EmrModel model = new EmrModel();
                                        // firstName, patientId and mobileNumber are required;
                                        // getString throws when one is absent, which ends the loop
                                        // at that row through the catch.
                                        model.setName(object.getString("firstName"));
                                        model.setId(object.getString("patientId"));
                                        model.setPatMobile(object.getString("mobileNumber"));
                                        if (!object.isNull("status")) {
                                            JSONObject status_object = object.getJSONObject("status");
                                            model.setStatus(status_object.getString("status"));
                                        }
                                        // Only the first appointment is read; its encounter opId
                                        // becomes the row's OPID.
                                        if (!object.isNull("appointments")) {
                                            JSONArray appointmentArray = object.getJSONArray("appointments");
                                            // org.json's isNull(0) is also true for an empty
                                            // array, because out-of-range indexes read as null. A
                                            // patient with an empty appointments list therefore
                                            // skips the encounter and image handling.
                                            if (!object.getJSONArray("appointments").isNull(0)) {
                                                JSONObject appointmentValues = appointmentArray.getJSONObject(0);
                                                if (!appointmentValues.isNull("encounter")) {
                                                    JSONObject encounterObject = appointmentValues.getJSONObject("encounter");
                                                    String opid = encounterObject.getString("opId");
                                                    model.setPatientOPID(opid);
                                                }
                                                // Image handling sits inside the appointment branch,
                                                // so rows without an appointment never get a file
                                                // name set here. The header picture is only touched
                                                // while the profile panel is hidden, which keeps
                                                // list loading from replacing the shown patient's
                                                // photo.
                                                if (object.isNull("imageFile")) {
                                                    if (relativeLayout.getVisibility() != View.VISIBLE) {
                                                        patient_profilePic.setImageResource(R.mipmap.profile_pic);
                                                        img_url = null;
                                                    }
                                                    // Stores the literal text "null", not a Java null,
                                                    // as the row's file name.
                                                    model.setNewFileName("null");
                                                } else {
                                                    JSONObject imageFile = object.getJSONObject("imageFile");
                                                    String newFileName = imageFile.getString("newFileName");
                                                    model.setNewFileName(newFileName);
                                                    if (relativeLayout.getVisibility() != View.VISIBLE) {
                                                        // In list mode each qualifying row overwrites
                                                        // img_url and reloads the header. After a page, the
                                                        // header shows the last such row's picture.
                                                        img_url = "https://dot.example/dot/file/" + newFileName;
                                                        displayProfileImage();
                                                    }
                                                }
                                            }
                                        }
                                        if (!object.isNull("status")) {
                                            JSONObject status = object.getJSONObject("status");
                                            statusMode = status.getString("status");
                                            Log.d("active", " " + statusMode);
                                        }
                                        emrModels.add(model);
                                    }
                                    // Notifies once after the whole page is appended rather than
                                    // once per row.
                                    searchPatientAdapter.notifyDataSetChanged();
                                    progressbar.setVisibility(View.GONE);
                                } else {
                                    // An empty content array shows the "no patients" message, but
                                    // totalPages is still taken from the response.
                                    text_message.setVisibility(View.VISIBLE);
                                    progressbar.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressbar.setVisibility(View.GONE);
                            // Another page is armed only while current_page differs from
                            // totalPages. For example, with totalPages 3 a listener is installed
                            // after pages 1 and 2 but not after page 3.
                            if (current_page != totalPages) {
                                // load the next page once the last item is visible
                                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                    }
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // getItemCount is the adapter's total row count, not the
                                        // visible count. With 20 rows loaded, the load fires once
                                        // position 19 becomes visible.
                                        int visibleItemCount = linearLayoutManager.getItemCount();
                                        int fillItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                        if (!loading && (fillItemPosition == (visibleItemCount - 1))) {
                                            // The flag and the page increment are set before the
                                            // request, so further scroll events during the fetch
                                            // do not ask for the same page again.
                                            loading = true;
                                            oldsize = emrModels.size();
                                            current_page = current_page + 1;
                                            displayPatientsNew();
                                        }
                                    }
                                });
                                // Clearing loading here, after the new listener is in place,
                                // re-enables scroll-triggered loading for the next page.
                                loading = false;
                            } else {
                                progressbar.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty JSON object means no patients at all and is reported with a
                            // toast, not with the list message.
                            Log.d("SearchPatient", "Empty Response");
                            progressbar.setVisibility(View.GONE);
                            SearchPatient.this.showToast("No Patients Registered");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressbar.setVisibility(View.GONE);
                        // A reply from the server counts as a server fault and is not retried. No
                        // reply that is neither a connection error nor a timeout triggers one
                        // re-login and a reload of the same page; a second such failure falls
                        // through to the no-internet toast.
                        if (error.networkResponse != null) {
                            SearchPatient.this.showToast(SearchPatient.this.getResources().getString(R.string.server_down));
                        } else if (error instanceof NoConnectionError || error instanceof TimeoutError || patientsRetried) {
                            SearchPatient.this.showToast(SearchPatient.this.getResources().getString(R.string.no_internet));
                        } else {
                            patientsRetried = true;
                            // The callback reloads the same current_page once Login reports
                            // success, and patientsRetried stops an endless loop.
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    displayPatientsNew();
                                }
                            }, SearchPatient.this);
                        }
                    }
                });
        PregAppApplication.getInstance().addToRequestQueue(request);
        // DefaultRetryPolicy's arguments are the initial timeout in milliseconds, the maximum
        // retry count and the backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /**
     * The search action is expanded at once, so the filter field is open on arrival and search
     * attaches the text listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        menuItem.expandActionView();
        search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every keystroke, including clearing the text, filters the adapter's rows and switches from
     * the profile panel to the list. Submitting returns false, so the SearchView keeps its default
     * submit handling.
     */
    public void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                searchPatientAdapter.getFilter().filter(newText);
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.GONE);
                return true;
            }
        });
    }
    /**
     * Switches to profile mode and fills the panel from the patient endpoint. It also stores the
     * patient's IDs in the statics and starts the booking lookup that the call buttons rely on.
     * provider_support must not be null, because equals is called on it.
     */
    public void getPatientProfile(String patient_id, String opid,String provider_support) {
        relativeLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Only the exact value "Provider_Support" hides chat and both call buttons; any other
        // value shows them.
        if(provider_support.equals("Provider_Support")){
            chat.setVisibility(View.GONE);
            videoCall.setVisibility(View.GONE);
            voiceCall.setVisibility(View.GONE);
        }
        else {
            chat.setVisibility(View.VISIBLE);
            videoCall.setVisibility(View.VISIBLE);
            voiceCall.setVisibility(View.VISIBLE);
        }
        // The statics are set before the request so other screens see this patient's IDs even if
        // the profile fetch fails.
        patientOPID=opid;
        patientIdEmr=patient_id;
        patientID = patient_id;
        // The booking lookup runs alongside the profile request; until it answers, bookingStatus
        // is unset or stale, and the call buttons reflect that.
        getNotifications(patientIdEmr);
        VolleyGetRequest request = new VolleyGetRequest("https://dot.example/dot/api/provider/patient/" + patient_id,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.length() > 0) {
                            JSONObject object, imageFile;
                            try {
                                Log.d("klklkl","r"+response);
                                object = response.getJSONObject("data");
                                if (!object.isNull("modifiedDate")) {
                                    // The modifiedDate value is shown as the next-appointment
                                    // text, and the row is hidden when the value is null.
                                    nextAppointment = object.getString("modifiedDate");
                                    appointmentId.setText(nextAppointment);
                                    nextAppointmentLayout.setVisibility(View.VISIBLE);
                                }
                                else{
                                    nextAppointmentLayout.setVisibility(View.GONE);
                                }
                                // firstName and mobileNumber are read with getString without a
                                // null check; a missing key throws, and every field after it keeps
                                // its previous text.
                                name.setText(object.getString("firstName"));
                                if (!object.isNull("husbandOrMother")) {
                                    emergencyContact.setText(object.getString("husbandOrMother"));
                                } else {
                                    emergencyContact.setText("");
                                }
                                mobile.setText(object.getString("mobileNumber"));
                                if (!object.isNull("emergencyContactNumber")) {
                                    linearLayout_husband_mobile.setVisibility(View.VISIBLE);
                                    // The emergency-number row is shown only when a number exists,
                                    // while the other optional fields fall back to empty text.
                                    husbandMobile.setText(object.getString("emergencyContactNumber"));
                                }
                                else {
                                    linearLayout_husband_mobile.setVisibility(View.GONE);
                                }
                                if (!object.isNull("emailId")) {
                                    email.setText(object.getString("emailId"));
                                } else {
                                    email.setText("");
                                }
                                if (!object.isNull("registerKey")) {
                                    registerKey.setText(object.getString("registerKey"));
                                } else {
                                    registerKey.setText("");
                                }
                                if (!object.isNull("address")) {
                                    location.setText(object.getString("address").trim());
                                } else {
                                    location.setText("");
                                }
                                // A null imageFile restores the default picture and clears
                                // img_url, which disables the enlarge tap and sends a null picture
                                // to chat.
                                if (object.isNull("imageFile")) {
                                    patient_profilePic.setImageResource(R.mipmap.profile_pic);
                                    img_url = null;
                                } else {
                                    imageFile = object.getJSONObject("imageFile");
                                    String newFileName = imageFile.getString("newFileName");
                                    img_url = "https://dot.example/dot/file/" + newFileName;
                                    displayProfileImage();
                                }
                                if (!object.isNull("hospital")) {
                                    JSONObject hos_object = object.getJSONObject("hospital");
                                    // hospitalId is stored statically for other screens, and is
                                    // only updated when the profile has a hospital.
                                    hospitalId = hos_object.getString("hospitalId");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("search Patient", "Response Empty");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SearchPatient.this.showToast(SearchPatient.this.getResources().getString(R.string.server_down));
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }
    /**
     * Loads img_url into the header through ImageLoader unless the URL contains "null". A list row
     * with file name "null" gives a URL ending in "/null", which falls back to the default
     * picture. Any exception here is swallowed and the current picture is kept.
     */
    public void displayProfileImage() {
        try {
            if (!img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, patient_profilePic);
            } else {
                patient_profilePic.setImageResource(R.mipmap.profile_pic);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Opens the full-screen image viewer with the picture URL as the "selected_gallery_image"
     * extra.
     */
    public void downloadImage(String url) {
        Log.d("Display Hos Info", "url: " + url);
        Intent downloadIntent = new Intent(getApplicationContext(), FullImageActivity.class);
        downloadIntent.putExtra("selected_gallery_image", url);
        startActivity(downloadIntent);
    }
    /**
     * Handles the EMR, chat, voice and video buttons. Without a connection none of them acts, and
     * a snackbar is shown instead.
     */
    @Override
    public void onClick(View view) {
        boolean isInternetPresent;
        isInternetPresent = new NetworkConnectionDetector(this).isConnectingToInternet();
        if (isInternetPresent) {
            Intent intent;
            switch (view.getId()) {
                case R.id.emr:
                    // EMR needs the encounter OPID passed in at launch; without it the provider
                    // only sees a blocking dialog.
                    if (patientOPID == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchPatient.this, R.style.MyAlertDialogStyleRegistration);
                        builder.setCancelable(false);
                        builder.setMessage("EMR can be added only after video/voice consultation");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        intent = new Intent(SearchPatient.this, DoctorEMR.class);
                        intent.putExtra("OPID", patientOPID);
                        startActivity(intent);
                    }
                    break;
                case R.id.chat:
                    if (patientOPID == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchPatient.this, R.style.MyAlertDialogStyleRegistration);
                        builder.setCancelable(false);
                        builder.setMessage("Chat can be done only after booking appointment");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else{
                        // The chat screen gets the bare file name: the base file URL is stripped
                        // from img_url, and a null img_url stays null.
                        String patientPicName = img_url;
                        if (img_url != null) {
                            patientPicName = img_url.replace("https://dot.example/dot/file/", "");
                        }
                        Intent doctorChat = new Intent(this, DoctorChatting.class);
                        doctorChat.putExtra("OP_IPID", patientOPID)
                                .putExtra("PATIENT_NAME", name.getText().toString())
                                .putExtra("PATIENT_PIC", patientPicName)
                                .putExtra("DoctorId", String.valueOf(providerID))
                                .putExtra("PatientId", patientIdEmr)
                                .putExtra("isEnabled", "isEnabled")
                                .putExtra("BacktoChatlist", false);
                        startActivity(doctorChat);
                    }
                    break;
                case R.id.videoCall:
                    // A null bookingStatus means the booking lookup has not answered yet or did
                    // not succeed, so the provider is asked to try again. The "Empty" sentinel
                    // lands in the final branch here and shows "No valid bookings".
                    Log.d("booki", "booking status is " + bookingStatus);
                    if (bookingStatus != null) {
                        if (bookingStatus.equals("accepted")) {
                            // The progress dialog opened here is dismissed by every response path
                            // in startTeleCall.
                            showProgressDialog();
                            String callType = "video";
                            startTeleCall(callType);
                        } else if (bookingStatus.equals("requested")) {
                            // The code "1" makes callAlert open the notifications screen so the
                            // request can be accepted. Every other code only closes the dialog.
                            callAlert("Accept the appointment to initiate the call", "1");
                        } else if (bookingStatus.equals("rejected")) {
                            callAlert("You Rejected this appointment", "2");
                        } else if (bookingStatus.equals("cancelled")) {
                            callAlert("Patient Cancelled the appointment", "4");
                        } else if (bookingStatus.equals("expired")) {
                            callAlert("Appointment has been expired", "5");
                        } else {
                            callAlert("No valid bookings", "5");
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchPatient.this, R.style.MyAlertDialogStyleRegistration);
                        builder.setCancelable(false);
                        builder.setMessage("Please Try again");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                case R.id.voiceCall:
                    if (bookingStatus != null) {
                        // For voice, a patient with no bookings gets no dialog at all, unlike the
                        // video branch.
                        if (bookingStatus.equals("Empty")) {
                            // no bookings for this patient: nothing to start
                        }
                     else if (bookingStatus.equals("accepted")) {
                        showProgressDialog();
                        String callType = "audio";
                        startTeleCall(callType);
                    } else if (bookingStatus.equals("requested")) {
                        callAlert("Accept the appointment to initiate the call", "1");
                    } else if (bookingStatus.equals("rejected")) {
                        callAlert("You Rejected this appointment", "2");
                    } else if (bookingStatus.equals("cancelled")) {
                        callAlert("Patient Cancelled the appointment", "5");
                    } else if (bookingStatus.equals("expired")) {
                        callAlert("Appointment has been expired", "5");
                    } else {
                        callAlert("No valid bookings", "4");
                    }
                }
                else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchPatient.this, R.style.MyAlertDialogStyleRegistration);
                        builder.setCancelable(false);
                        builder.setMessage("Please Try again");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }
    /**
     * Posts a call-creation request with the call type, patient and current bookingId. On success
     * it opens the video or voice screen with the new telemedicineId and the encounter opId. On a
     * refusal it shows the server's message, and the progress dialog is dismissed on every
     * outcome.
     */
    public void startTeleCall(final String callType)  {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callType", callType);
            jsonObject.put("patientId", patientIdEmr);
            jsonObject.put("bookingId", bookingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("test: ", "c " +jsonObject);
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://dot.example/dot/api/tele-medicine/create",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("test: ", "resposne obj is :   "+response);
                if (response.length() > 0) {
                    String status;
                    try {
                        // success is compared as a string, so only the value "true" continues.
                        // dismissDialog runs before the branch so both outcomes start with the
                        // progress dialog closed.
                        status = response.getString("success");
                        dismissDialog();
                        if (status.equals("true")) {
                            JSONObject responseTeleMedicineObj = response.getJSONObject("data");
                            teleMedicine_Id = responseTeleMedicineObj.getString("telemedicineId");
                            // Any callType other than "video" takes the voice path; the buttons
                            // only pass "video" or "audio".
                            if (callType.equals("video")) {
                                // A response without an encounter object throws here; the catch
                                // dismisses the dialog and no call screen opens.
                                JSONObject encounterIdObj=responseTeleMedicineObj.getJSONObject("encounter");
                                String opid=encounterIdObj.getString("opId");
                                Intent video_intent = new Intent(getApplicationContext(), DrVideoCall.class);
                                video_intent.putExtra("TeleMedicineId", teleMedicine_Id)
                                .putExtra("OpId",opid)
                                        .putExtra("PatientId",patientIdEmr);
                                startActivity(video_intent);
                            }
                            else {
                                Intent intent;
                                intent = new Intent(getApplicationContext(), DrVoiceCall.class);
                                intent.putExtra("TeleMedicineId", teleMedicine_Id);
                                intent.putExtra("VoiceCall", "true");
                                intent.putExtra("PatientId", patientIdEmr)
                                        .putExtra("OpId", responseTeleMedicineObj.getJSONObject("encounter").getString("opId"));
                                startActivity(intent);
                            }
                        }
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    SearchPatient.this, R.style.MyAlertDialogStyleRegistration);
                            builder.setMessage(response.getString("message"));
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dismissDialog();
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }
    /**
     * These getters return whatever the last profile opened or launch extras stored, and return
     * null before any patient has been opened in the process.
     */
    public static String getPatientID() {
        return patientID;
    }
    public static String getCurrentOpId() {
        return patientOPID;
    }
    public static String getCurrentPatientIdEmr() {
        return patientIdEmr;
    }
    /**
     * Fetches the patient's bookings and keeps only the first entry's bookingId and bookingStatus
     * for the call buttons. It shows the progress dialog and dismisses it on every path.
     */
    public void getNotifications(String patient_ID) {
        showProgressDialog();
        bookingStatusCount=0;
        modelslist=new ArrayList<>();
        // Sent as a POST with no body; the patient ID goes in the patId query parameter.
        final VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://dot.example/dot/api/tele-medicine/bookings" + "?patId="+patient_ID,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray = null;
                Log.d("notifications--->", ":   "+response);
                try {
                    // When success is not "true", bookingId and bookingStatus are not touched and
                    // keep their earlier values.
                    if (response.getString("success").equals("true")) {
                        jsonArray = response.getJSONArray("data");
                        Log.d("alex", ""+jsonArray.toString());
                        if (jsonArray.length() > 0) {
                            // Only index 0 is used, so the server's ordering decides which booking
                            // the call buttons act on.
                            JSONObject data_obj = jsonArray.getJSONObject(0);
                            Log.d("notifications", "" + data_obj.getString("bookingId"));
                            bookingId=data_obj.getString("bookingId");
                            bookingStatus=data_obj.getString("bookingStatus");
                            dismissDialog();
                        }
                        else{
                            // "Empty" is a local sentinel, not a server status; the voice button
                            // ignores it and the video button reports no valid bookings.
                            bookingStatus="Empty";
                            dismissDialog();
                        }
                    } else {
                        dismissDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }
    /**
     * Any progress dialog still open, for example from a call launch, is closed when the screen
     * comes back.
     */
    @Override
    protected void onResume() {
        dismissDialog();
        super.onResume();
    }
    /**
     * Shows a non-cancelable booking-status dialog after closing any progress dialog. value "1"
     * sends the provider to the notifications screen on Ok; any other value only closes the
     * dialog.
     */
    public void callAlert(String message, final String value) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchPatient.this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (value.equals("1")) {
                    startActivity(new Intent(SearchPatient.this, DrNotifications.class));
                } else {
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
