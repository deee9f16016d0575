/*
 * Shows a pharmacy's received orders in two tabs. The first tab lists itemized prescriptions
 * grouped by patient in an expandable list, and the second lists uploaded prescription images in a
 * paged recycler list. onCreate reads the stored pharmacy id, starts a Volley fetch that chains
 * through every prescription page in turn, and wires the radio group that switches tabs. The image
 * tab fetches its first page only when first opened and loads later pages when scrolling reaches
 * the last row. Both fetch paths share the progress dialog and the empty text, and each resends
 * once after an error that has no server response. Tapping an image opens a full-screen viewer
 * with the whole image list, and startCall posts a call-creation request before opening the voice
 * call screen.
 */
package com.evlevan.dot.pharmacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.labmodule.FullImageLabmodule;
import com.evlevan.dot.labmodule.LabReportsAdapter;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item listener, so taps on image rows come back to onItemClick with the
 * row's position in filteredList.
 */
public class Prescriptions extends BaseActivity implements LabReportsAdapter.ItemListener {
    String token;
    RadioGroup radioGroup;
    RadioButton prescbtn, uploadbtn;
    ExpandableListView expandableListView;
    PharmacyPrescriptionAdapter pharmacyprescAdapter;
    HashMap<String, List<EmrModel>> expandableListDetail;
    List<String> expandableListTitle;
    List<EmrModel> prescriptionDetailsList;
    JSONObject jsonObject1;
    /**
     * One-based page number for the prescription list, advanced by the response handler until it
     * equals totalPages.
     */
    int current_page = 1;
    /**
     * Holds records from every loaded prescription page. Each response regroups this whole list,
     * so rows from earlier pages stay in the expandable list.
     */
    private List<EmrModel> prescriptionModelList;
    TextView empty_text;
    RequestQueue requestQueue;
    String pharmacyId;
    ProgressBar progressbar;
    RecyclerView recyclerView;
    LabReportsAdapter reportsViewAdapter;
    int totalPages = 0;
    /**
     * Paging state for the image tab, kept apart from the prescription paging so the two lists
     * advance independently.
     */
    int img_page = 1, imgTotalPages = 0;
    /**
     * Guards the scroll listener so that reaching the bottom asks for one next image page, not one
     * per scroll event. It is cleared once a page's listener has been attached.
     */
    Boolean loading=false;
    int oldsize = 0;
    /**
     * Image rows from all loaded image pages. The same list backs the recycler adapter and is
     * handed whole to the full-image viewer.
     */
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager ;
    /**
     * Set on the first parsed image response, so switching back to the image tab reuses
     * filteredList instead of fetching again.
     */
    boolean imgsLoaded = false;
    /**
     * One-shot flags that allow a single automatic resend after an error with no server response.
     * Each success clears its own flag.
     */
    boolean listRetried, imgsRetried;
    Boolean prescriptionType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescriptions);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref_pharmacy", Context.MODE_PRIVATE);
        // Null if no id was stored. startCall then sends a body without this key, because org.json
        // removes a key that is put with a null value.
        pharmacyId = sharedPreferences.getString("pharmacyId", null);

        customActiobar("Received Orders");

        recyclerView = findViewById(R.id.recyclerView);
        expandableListView = findViewById(R.id.expandableListView);
        radioGroup = findViewById(R.id.radio);
        prescbtn = findViewById(R.id.radio1);
        uploadbtn = findViewById(R.id.radio2);
        empty_text = findViewById(R.id.empty_text);
        progressbar = findViewById(R.id.progresssbar_patients);
        requestQueue = PregAppApplication.getInstance().getRequestQueue();

        prescriptionModelList = new ArrayList<>();
        prescriptionModelList.clear();
        filteredList.clear();

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts the prescription fetch, which then requests the remaining pages by itself.
        getPrescriptionsList();

        // The check is set before the listener below is attached, so it does not trigger
        // onCheckedChanged.
        prescbtn.setChecked(true);
        if (prescbtn.isChecked()) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radio, int i) {
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // Prescription tab: hides the recycler, then shows the grouped list or the empty
                // text depending on whether any record has been parsed yet.
                if (selectedId == R.id.radio1) {
                    recyclerView.setVisibility(View.GONE);
                    if (prescriptionModelList.size() > 0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else {
                    expandableListView.setVisibility(View.GONE);
                    // Uploaded images are fetched only the first time this tab is opened
                    if (!imgsLoaded) {
                        // Restarts image paging at page 1 on an empty list. This branch runs on
                        // every image-tab selection until a response parses and sets imgsLoaded.
                        filteredList.clear();
                        img_page = 1;
                        getPrescriptionImges();
                    } else {
                        Log.d("filterlist", String.valueOf(filteredList.size()));
                        if (filteredList.size() > 0) {
                            // Builds a new adapter over the existing filteredList, so the rows
                            // show again after the prescription tab had hidden the recycler.
                            reportsViewAdapter = new LabReportsAdapter(Prescriptions.this, filteredList, Prescriptions.this);
                            recyclerView.setAdapter(reportsViewAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                        } else {
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of 10 received prescriptions for current_page. After a good page it
     * rebuilds the patient groups and requests the next page itself, so pages load one after
     * another until current_page reaches totalPages.
     */
    private void getPrescriptionsList() {
        showProgressDialog();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.pharmacy-portal.example/dot/api/pharm/presc/received/pageList?pageNumber="+current_page+"&pageSize=10", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response arrived, so the next connection failure gets its one resend again.
                listRetried = false;
                Log.d("PrescList", response.toString());
                dismissDialog();
                // An empty JSON object counts as no data. A missing "content" or "totalPages" key
                // instead lands in the JSONException branch.
                if (response.length() > 0) {
                    try {
                        JSONArray content = response.getJSONArray("content");
                        if (content.length() > 0) {
                            totalPages = response.getInt("totalPages");
                            if (totalPages != 0) {

                                for (int i = 0; i < content.length(); i++) {
                                    JSONObject jsonObject = content.getJSONObject(i);
                                    // Records without a nested prescription object are skipped and
                                    // never reach prescriptionModelList.
                                    if (!jsonObject.isNull("encPrescId")) {
                                        // jsonObject1 is a shared field that the image parser also
                                        // uses. Here it only holds the current record's
                                        // prescription while that record is parsed.
                                        jsonObject1 = jsonObject.getJSONObject("encPrescId");

                                        EmrModel emrModel = new EmrModel();
                                        prescriptionDetailsList = new ArrayList<>();
                                        // A fresh map is made for each kept record, so the
                                        // grouping step below fills the map created for this
                                        // page's last kept record.
                                        expandableListDetail = new HashMap<String, List<EmrModel>>();

                                        emrModel.setEncPharmLinkId(jsonObject.getString("encPharmLinkId"));
                                        emrModel.setCreatedBy(jsonObject1.getString("createdBy"));
                                        emrModel.setIssuedDate(jsonObject1.getString("issuedDate"));
                                        emrModel.setNoOfDays(jsonObject1.getInt("noOfDays"));
                                        emrModel.setDrugName(jsonObject1.getJSONObject("drug").getString("drugName"));
                                        emrModel.setDrugQuantity(jsonObject1.getString("quantity"));
                                        // The prescription path is stored in the model's
                                        // special-instructions slot.
                                        emrModel.setSpecialInstructions(jsonObject1.getString("prescriptionPath"));

                                        // Patient and encounter are optional. When patient is
                                        // absent, the record keeps EmrModel's initial patient
                                        // fields and groups under whatever getPatientId returns
                                        // for them.
                                        if (!jsonObject1.isNull("patient")) {
                                            emrModel.setPatientId(jsonObject1.getJSONObject("patient").getString("patientId"));
                                            emrModel.setPatientName(jsonObject1.getJSONObject("patient").getString("firstName"));
                                            emrModel.setPatMobile(jsonObject1.getJSONObject("patient").getString("mobileNumber"));
                                        }
                                        if (!jsonObject1.isNull("encounter")) {
                                            emrModel.setPatientOPID(jsonObject1.getJSONObject("encounter").getString("opId"));
                                        }
                                        // Checking has and isNull together skips both a missing
                                        // key and an explicit JSON null.
                                        if(jsonObject1.has("dosageCategory") && !jsonObject1.isNull("dosageCategory")) {
                                            emrModel.setDosage(jsonObject1.getJSONObject("dosageCategory").getString("dosageCategory"));
                                        }
                                        // Keys such as drug, perOral and quantity are read without
                                        // checks. A missing one throws JSONException, the catch
                                        // shows an error toast, and no further pages are
                                        // requested.
                                        emrModel.setPerOralValue(jsonObject1.getJSONObject("perOral").getString("perOralName"));
                                        prescriptionModelList.add(emrModel);
                                        Log.d("PrescItem",emrModel.getDrugName()+"\n"+emrModel.getPerOralValue()+"\n"+emrModel.getNoOfDays()+"\n"+emrModel.getDosage()+"\n"+
                                                emrModel.getSpecialInstructions()+"\n"+emrModel.getCreatedBy()+"\n"+emrModel.getIssuedDate());
                                    }
                                }



                                // One group per "patientId,patientName" key
                                List<String> patientKeys = new ArrayList<>();

                                // Collects the distinct "patientId,patientName" keys in first-seen
                                // order. Because contains on a list scans it, this step grows
                                // quadratically with the number of records.
                                for (EmrModel m : prescriptionModelList) {
                                    if (!patientKeys.contains(m.getPatientId()+","+m.getPatientName())) {
                                        patientKeys.add(m.getPatientId()+","+m.getPatientName());
                                    }
                                }

                                Log.d("PrescList", "key dates  is:  " + patientKeys.size());

                                expandableListTitle = new ArrayList<String>();
                                for (String key : patientKeys) {
                                    // Only the part before the first comma is used for matching,
                                    // so records are matched by patient id alone. For example,
                                    // records (P1,A), (P1,A) and (P2,B) give keys "P1,A" and
                                    // "P2,B", holding two records and one record.
                                    String [] names = key.split(",");
                                    prescriptionDetailsList = new ArrayList<>();

                                    for (EmrModel p : prescriptionModelList) {
                                        if (names[0].equals(String.valueOf(p.getPatientId()))) {
                                            prescriptionDetailsList.add(p);
                                        }
                                    }
                                    // Each key also serves as the group title handed to the
                                    // adapter.
                                    expandableListDetail.put(key, prescriptionDetailsList);
                                    expandableListTitle.add(key);
                                }


                                // A new adapter replaces the old one on every page, built from the
                                // full accumulated record list.
                                pharmacyprescAdapter = new PharmacyPrescriptionAdapter(Prescriptions.this, expandableListTitle, expandableListDetail);
                                expandableListView.setAdapter(pharmacyprescAdapter);
                                pharmacyprescAdapter.notifyDataSetChanged();

                                dismissDialog();
                                // Chains the next page. For example, with totalPages 3, pages 1, 2
                                // and 3 are requested in turn, and after page 3 the end-of-list
                                // toast is shown.
                                if (current_page != totalPages) {
                                    oldsize = prescriptionModelList.size();
                                    current_page++;
                                    getPrescriptionsList();
                                } else {
                                    showToast("Thats All");
                                    dismissDialog();
                                }
                            } else {
                                // A page that has records but reports zero total pages shows the
                                // empty state.
                                empty_text.setVisibility(View.VISIBLE);
                                expandableListView.setVisibility(View.GONE);
                            }
                        } else {
                            // When content is empty, only a toast is shown and the visibility of
                            // the list and the empty text is left as it was.
                            showToast("Records not found");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("Unable to load records");
                    }
                } else {
                    Log.d("SearchPatient", "Empty Response");
                    dismissDialog();
                    showToast("No Patients Registered");

                }
            }
        }, error -> {
            // An error that carries a network response means the server answered, so nothing is
            // resent. With no response, as on a timeout or lost connection, the same page is
            // requested once more, and a second such failure shows the no-internet message.
            Log.d("PrescError",error.toString());
            dismissDialog();
            if (error.networkResponse != null)
                showToast(getResources().getString(R.string.server_down));
            else if (!listRetried) {
                listRetried = true;
                getPrescriptionsList();
            } else
                showToast(getResources().getString(R.string.no_internet));
        });
        requestQueue.add(volleyGetRequest);
        // Volley policy with a timeout argument of 0 ms, one Volley-level retry and a backoff
        // multiplier of 1.0. It is set after the request is queued.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Fetches one page of 10 images at img_page and appends that page's uploaded-image entries to
     * filteredList. Later pages are requested by a scroll listener attached here, not chained
     * directly.
     */
    private void getPrescriptionImges() {
        showProgressDialog();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.pharmacy-portal.example/dot/api/pharm/prescImages/received/pageList?pageNumber="+img_page+"&pageSize=10", response -> {
            imgsRetried = false;
            dismissDialog();
            Log.d("PrescItem", "called");
            Log.d("res", response.toString());
            if (response.length() > 0) {
                try {
                    JSONArray jsonArray = response.getJSONArray("content");
                    imgTotalPages = response.getInt("totalPages");
                    // Set before the total-pages check, so even an empty result counts as loaded
                    // and later tab switches will not fetch again.
                    imgsLoaded = true;
                    if (imgTotalPages != 0 ) {
                        recyclerView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GridItemModel gridItemModel = new GridItemModel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Entries without a prescription id are uploaded prescription images
                            if (jsonObject.isNull("encPrescId")) {
                                gridItemModel.encPharmLinkId = jsonObject.getString("encPharmLinkId");
                                // The shared jsonObject1 now holds the file-link object, which
                                // carries both the patient and the uploaded file.
                                jsonObject1 = jsonObject.getJSONObject("encPrescFileLinkId");
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("uploadedFile");
                                // Creator and date come from the outer record, while patient
                                // details come from the file-link object.
                                gridItemModel.createdBy = jsonObject.getString("createdBy");
                                gridItemModel.date = jsonObject.getString("creationDate");
                                if (!jsonObject1.isNull("patient")) {
                                    gridItemModel.patId = jsonObject1.getJSONObject("patient").getString("patientId");
                                    gridItemModel.patName = jsonObject1.getJSONObject("patient").getString("firstName");
                                    gridItemModel.patMobileNum = jsonObject1.getJSONObject("patient").getString("mobileNumber");
                                }
                                // The image address joins the file base path with the stored
                                // newFileName.
                                gridItemModel.setImage("https://api.pharmacy-portal.example/dot/file/" + jsonObject2.getString("newFileName"));
                                filteredList.add(gridItemModel);
                            }
                            // The adapter is rebuilt and reattached on each pass of the record
                            // loop, always over the same filteredList.
                            reportsViewAdapter = new LabReportsAdapter(Prescriptions.this, filteredList, Prescriptions.this);
                            recyclerView.setAdapter(reportsViewAdapter);
                            reportsViewAdapter.notifyDataSetChanged();
                        }
                        progressbar.setVisibility(View.GONE);
                        // While pages remain, the scroll listener is replaced so that reaching the
                        // last row fetches the next page.
                        if (img_page != imgTotalPages) {
                            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                }

                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    int totalItemCount = linearLayoutManager.getItemCount();
                                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                                    // Fires when the last adapter position becomes visible. For
                                    // example, with 10 rows loaded and last visible index 9 equal
                                    // to 10 - 1, img_page becomes 2 and that page is fetched, and
                                    // loading stays true until that page's response clears it.
                                    if (!loading && lastVisibleItem == totalItemCount - 1) {
                                        loading = true;
                                        oldsize = filteredList.size();
                                        img_page++;
                                        getPrescriptionImges();
                                    }
                                }
                            });
                            // Clears loading only after the new listener is in place, which opens
                            // the way for the next page request.
                            loading = false;
                        } else {
                            showToast("Thats All");
                            progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        // A zero page count shows the empty text in place of the recycler.
                        dismissDialog();
                        empty_text.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Unable to load records");
                }
            } else {
                Log.d("SearchPatient", "Empty Response");
                dismissDialog();
                showToast("Records Not Found");

            }
        }, error -> {
            // Uses the same rule as the prescription list: a server answer gets an error toast,
            // and a failure with no response gets one resend of the same img_page.
            Log.d("PrescError",error.toString());
            dismissDialog();
            if (error.networkResponse != null)
                showToast(getResources().getString(R.string.server_down));
            else if (!imgsRetried) {
                imgsRetried = true;
                getPrescriptionImges();
            } else
                showToast(getResources().getString(R.string.no_internet));
        });
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Posts the pharmacy id and patient id to the call-creation endpoint. On a success flag it
     * opens the voice call screen with the returned telemedicineId and the patient's id and name,
     * then finishes this screen.
     */
    public void startCall(String patName, String patientId){

            JSONObject json = new JSONObject();
            try {
                json.put("pharmacyId", pharmacyId);
                json.put("patientId", patientId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("test", "json obj is  : "+ json);

        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://api.pharmacy-portal.example/dot/api/tele-medicine/callCreate",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("test", "response is "+ response);
                try {
                    // success must be a JSON boolean. A missing success key, or missing data or
                    // telemedicineId, throws and is only logged, so the user sees no message.
                    if( response.getBoolean("success") == true ){
                        String telemedicineId = response.getJSONObject("data").getString("telemedicineId");
                        startActivity(new Intent(Prescriptions.this, PharmacyVoiceCall.class).putExtra("telemedicineId", telemedicineId)
                        .putExtra("patId", patientId).putExtra("patName", patName));
                        finish();
                    } else {
                        // When success is false, the server's own message is shown.
                        showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

           }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error gets a generic try-again toast, and unlike the list fetches
                    // no resend is attempted.
                    showToast(getResources().getString(R.string.try_again));
                }
            });
            PregAppApplication.getInstance().getRequestQueue().add(vprn);
            vprn.setRetryPolicy(new DefaultRetryPolicy(
                    0,1, 1.0f));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation opens the pharmacy menu and finishes this screen, and the super call still
        // runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getApplicationContext(), PharmacyMenu.class));
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // The super call runs the default back handling first, and the pharmacy menu is then
        // started explicitly before this screen finishes.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), PharmacyMenu.class));
        finish();
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes filteredList directly, which matches the adapter because the adapter is
        // built over this same list.
        GridItemModel gridModel = filteredList.get(position);
        Intent i = new Intent(Prescriptions.this, FullImageLabmodule.class);
        i.putExtra("title", gridModel.getTitle());
        i.putExtra("position", position);
        i.putExtra("activity","PrecRecieved");
        // The viewer receives the whole image list plus the tapped position, and the "activity"
        // extra identifies the calling screen.
        i.putExtra("selected_gallery_grid", filteredList);
        startActivity(i);
    }
}
