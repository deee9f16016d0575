/*
 * Screen where a doctor places a lab order for the current outpatient visit, or where a doctor or
 * patient uploads up to three lab report images. onCreate reads the "EMRTYPE" extra. For "Patient"
 * it shows only the upload area; otherwise it loads the order catalogue into the search field's
 * dropdown (getLabNames) and the hospital's labs into showLabsList (getLabsList). Images gathered
 * by camera or gallery results go into mFile. A doctor's saved order or upload leads to ShowAlert
 * when showLabsList is non-empty, and ShowAlert forwards it to one chosen lab through
 * uploadLabReportToLabs. The catalogue, order and upload requests may log in again and resend
 * once, tracked by the *Retried flags, while a Timer cycles the advertisement strip until
 * onDestroy cancels it.
 */
package com.evlevan.dot.Doctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.IdNameAdapter;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.CustomMultipartRequest;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.UserPicture;
import com.evlevan.dot.services.Utility;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the upload button and the three image slots through onClick; other widgets
 * use their own anonymous listeners.
 */
public class AddLabOrders extends BaseActivity implements View.OnClickListener{

    /**
     * Per-screen Volley queue created in onCreate and stopped in onDestroy; the catalogue, order
     * and upload requests use it, while the lab list and forwarding requests go to the
     * application-wide queue instead.
     */
    RequestQueue requestQueue;
    RelativeLayout radio_layout, relativeLayout, uploadreports;
    ImageView profilePicTwo, profilePicThree, profilePic;
    Button upload;
    String userChoosenTask;
    String POST_URL, addsUrl, labImgTitle,addDesription, advertisementUrl;
    ViewPager advertisementStrip;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
     * (2).
     */
    private int PICK_IMAGE_REQUEST = 1, CAMERA_REQUEST = 2;
    AdModel adModel = new AdModel();
    MultipartEntityBuilder entity;
    String imagePath;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    Button close_add;
    IdNameAdapter idNameAdapter;
    /**
     * Order catalogue entries appended by getLabNames and shown in the dropdown of selectLaborder.
     */
    ArrayList<IdNameModel> labsList;
    /**
     * Text field inside the SearchView, set only in the doctor branch; the exact text "Other"
     * changes both validation and the order URL.
     */
    AutoCompleteTextView selectLaborder;
    /**
     * labId and labName are set only when a dropdown item is clicked, so labId stays null until
     * the user picks an entry.
     */
    String labName, labId, patientOpId, patientId;
    TextInputLayout layoutActextview, layoutLabOrder;
    RelativeLayout relativeLayout_bottom, relativeLayout_bottomdoc;
    RadioGroup labOrder;
    RadioButton lab, report;
    Button addLaborder;
    /**
     * loginType holds the "EMRTYPE" extra, or the literal string "null" when the Intent carries no
     * extras.
     */
    String patientOPIDnew, loginType;
    /**
     * Index of the next advertisement page; it is static, so every instance of this screen shares
     * it and a new screen continues from where the last one stopped.
     */
    private static int currentPage;
    /**
     * Set to 1 whenever the user picks either option in the image chooser dialog.
     */
    public static int imageUploadFile;
    EditText etLabOrder;
    String KEY_IMAGE = "LabOrders";
    /**
     * Image files chosen so far, in slot order; showFileChooser caps it at three, its size decides
     * which ImageView shows the next image, and uploadLabReports sends every entry.
     */
    final ArrayList<File> mFile = new ArrayList<>();
    /**
     * Labs of the current hospital used for forwarding; while it is empty, a doctor's successful
     * order or upload goes straight back to DoctorEMR instead of offering to forward.
     */
    ArrayList<IdNameModel> showLabsList;
    SearchView searchView;
    /**
     * Drives the advertisement auto-swipe; kept in a field so onDestroy can cancel it.
     */
    private Timer swipeTimer;
    /**
     * Each flag allows one re-login and resend for its request; orderRetried and uploadRetried are
     * cleared again after a successful response.
     */
    boolean orderRetried, uploadRetried, labNamesRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_lab_orders);

        // Both the patient and the doctor bottom bars are set up here; the role branch below
        // decides which of them stays visible.
        customActiobar(getString(R.string.title_add_laborder));
        setUpPatientBottomBar(AddLabOrders.this);
        setUpDoctorBottomBar(DrMenu.getdrMenu(),AddLabOrders.this);
        settingsTypeDoc(DrMenu.getdrMenu(),AddLabOrders.this);
        settingsType(PatientMenu.getPatientMenu(),AddLabOrders.this);
        requestQueue = Volley.newRequestQueue(AddLabOrders.this);

        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        actionbarBack();

        labsList = new ArrayList<>();
        // Keeps the soft keyboard closed when the screen opens, even though the search field is
        // expanded later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
        layoutActextview = findViewById(R.id.layout_actextview);
        searchView = findViewById(R.id.searchview);
        addLaborder = findViewById(R.id.addLabOrder);
        // Initial visit id of the patient chosen in SearchPatient; the role branch below may
        // replace it.
        patientOpId=SearchPatient.getCurrentOpId();

        radio_layout = findViewById(R.id.radio_layout);
        labOrder = findViewById(R.id.radio);
        lab = findViewById(R.id.radio1);
        report =  findViewById(R.id.radio2);
        upload = findViewById(R.id.upload);
        relativeLayout = findViewById(R.id.relativeLayout1);
        uploadreports = findViewById(R.id.uploadimg);

        profilePic =  findViewById(R.id.imageOne);
        profilePicTwo =  findViewById(R.id.imageTwo);
        profilePicThree =  findViewById(R.id.imageThree);

        close_add =  findViewById(R.id.close_add);
        etLabOrder =  findViewById(R.id.et_labOrder);
        layoutLabOrder =  findViewById(R.id.layout_labOrder);
        relativeLayout_bottom = findViewById(R.id.bottomLayput);
        relativeLayout_bottomdoc = findViewById(R.id.bottomLayputdoc);

        // Dismissing the ad hides both the strip and the close button, while the timer keeps
        // running in the background.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });

        profilePic.setOnClickListener(AddLabOrders.this);
        profilePicTwo.setOnClickListener(AddLabOrders.this);
        profilePicThree.setOnClickListener(AddLabOrders.this);
        upload.setOnClickListener(AddLabOrders.this);
        // The second and third slots start disabled; each is enabled only after the slot before it
        // has been filled, so images fill in order.
        profilePicTwo.setEnabled(false);
        profilePicThree.setEnabled(false);


        // Start in order mode with the order form shown and the upload area hidden.
        lab.setChecked(true);
        if (lab.isChecked()){
            relativeLayout.setVisibility(View.VISIBLE);
            uploadreports.setVisibility(View.GONE);
        }

        labOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // RadioGroup reports -1 when the selection is cleared, so only a real selection
                // switches between the order form and the upload area.
                if(lab!=null && i > -1){
                    if(lab.isChecked()){
                        relativeLayout.setVisibility(View.VISIBLE);
                        uploadreports.setVisibility(View.GONE);
                  }else if(report.isChecked()){
                        uploadreports.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Without extras loginType becomes the string "null", so the equals check below cannot
        // throw and the doctor branch runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginType = extras.getString("EMRTYPE");
        }else {
            loginType = "null";
        }

        // Patient branch: the OPID and patientId extras are read here and later pick the upload
        // query in uploadLabReports.
        if(loginType.equals("Patient")) {
            patientOPIDnew = extras.getString("OPID");
            patientId = extras.getString("patientId");
            Log.d("patientId",patientId);

            relativeLayout_bottom.setVisibility(View.VISIBLE);
            relativeLayout_bottomdoc.setVisibility(View.GONE);

            // When an OPID was passed and the open record belongs to "Self", uploads are keyed by
            // that visit id; otherwise they are keyed by the patient id.
            if(patientOPIDnew!=null && PatElectronicMedicalRecords.ComapanionNames.equals("Self")) {
               patientOpId =  extras.getString("OPID");
            }else {
                patientId = extras.getString("patientId");
            }
            // Patients can only upload, so the order/upload switch is hidden and the upload area
            // is forced visible.
            radio_layout.setVisibility(View.GONE);
            uploadreports.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            customActiobar(getString(R.string.upload_lab_orders));
        }else {
            patientOpId = SearchPatient.getCurrentOpId();
            // Grabs the SearchView's internal text field by its search_src_text id so it can act
            // as an AutoCompleteTextView for the catalogue.
            selectLaborder = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            // Both requests run asynchronously; the dropdown and showLabsList fill in only when
            // their responses arrive.
            getLabNames();
            getLabsList();
             // Expanding the SearchView makes its text field usable at once instead of showing
             // only the search icon.
             searchView.setIconified(false);
             searchView.setQueryHint(getResources().getString(R.string.select_lab));
            relativeLayout_bottom.setVisibility(View.GONE);
            relativeLayout_bottomdoc.setVisibility(View.VISIBLE);
        }

        addLaborder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline tap only shows the
                // snackbar.
                NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(AddLabOrders.this);
                if (networkConnectionDetector.isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
        // The ad strip is started for both roles.
        getAddDetails();
    }

    /**
     * Fetches the labs of SearchPatient.hospitalId into a new showLabsList. The body must carry
     * success "true" and a non-null "data" array of objects with labId and labName; anything else,
     * a JSON error or a failed request leaves the list empty, which later disables forwarding.
     */
    private void getLabsList() {
        showLabsList = new ArrayList<>();
        String url = "https://dot.example/dot/api/lab/labList?hospitalId="+SearchPatient.hospitalId;
        VolleyGetRequest vgr = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("success").equals("true")) {
                        if(!response.isNull("data")){
                            // The "data" array is looked up again on each pass; each entry becomes
                            // one IdNameModel in response order.
                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                IdNameModel idNameModel = new IdNameModel();
                                idNameModel.setId(response.getJSONArray("data").getJSONObject(i).getString("labId"));
                                idNameModel.setName(response.getJSONArray("data").getJSONObject(i).getString("labName"));
                                showLabsList.add(idNameModel);
                            }
                            Log.d("LabDebug", "tesy values are:  " + showLabsList.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("LabDbg", "Response fir lab list is :  :" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vgr);
    }

    /**
     * Runs only after a connectivity check; a failed validation leaves the field error shown and
     * sends nothing.
     */
    private void submitForm() {
        if (!validateLabOrder()) {
            return;
        }
        addLabOrder();
    }

    /**
     * Accepts either a catalogue pick (labId set) or the text "Other" with non-empty free text.
     * Example: typing "Other" with no pick passes the first check with labId null, then fails the
     * second if the comment field is empty; with a comment it passes and clears that field's
     * error.
     */
    private boolean validateLabOrder() {
        if(labId==null && !selectLaborder.getText().toString().equals("Other")) {
            layoutActextview.setError(getString(R.string.error_laborders));
            layoutActextview.requestFocus();
            return false;
        }else if(selectLaborder.getText().toString().equals("Other") && etLabOrder.getText().toString().isEmpty()) {
            layoutLabOrder.setError(getString(R.string.error_laborders_text));
            layoutLabOrder.requestFocus();
            return false;
        }else if(selectLaborder.getText().toString().equals("Other") && !etLabOrder.getText().toString().isEmpty()){
            layoutLabOrder.setErrorEnabled(false);
        } else {
            layoutActextview.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Loads the full order catalogue (empty labName filter) as a JSON array of objects with
     * orderId and name, appending each to labsList.
     */
    public void getLabNames() {
        VolleyGetArrayRequest vgar = new VolleyGetArrayRequest("https://dot.example/dot/admData/labs?labName=" ,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject value = response.getJSONObject(i);
                                IdNameModel idNameModel = new IdNameModel();
                                idNameModel.setId(value.getString("orderId"));
                                idNameModel.setName(value.getString("name"));
                                labsList.add(idNameModel);

                                // The adapter and listeners are rebuilt on every entry, so after
                                // the last one the dropdown holds the whole catalogue.
                                idNameAdapter = new IdNameAdapter(AddLabOrders.this,
                                        android.R.layout.simple_dropdown_item_1line, labsList);

                                selectLaborder = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
                                // With threshold 0, together with the focus and click listeners,
                                // the full list opens without any typed characters.
                                selectLaborder.setThreshold(0);
                                selectLaborder.setAdapter(idNameAdapter);
                                selectLaborder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        if(b){
                                            selectLaborder.showDropDown();
                                        }
                                    }
                                });
                                selectLaborder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        selectLaborder.showDropDown();
                                    }
                                });

                                selectLaborder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        idNameAdapter.getFilter().filter(adapterView.toString());
                                        // The item is taken from the adapter by the clicked
                                        // position, so it matches the filtered list the user saw.
                                        IdNameModel idNameModel = (IdNameModel) adapterView.getAdapter().getItem(i);
                                        labName = idNameModel.getName();
                                        labId = idNameModel.getId();
                                        Log.d("AllLabOrders", "LabId : " + labId);
                                        selectLaborder.setText(labName);
                                        // Picking the "Other" entry reveals the free-text comment
                                        // field that validateLabOrder then requires; any other
                                        // pick hides it.
                                        if(selectLaborder.getText().toString().equals("Other")){
                                            layoutLabOrder.setVisibility(View.VISIBLE);
                                        }else {
                                            layoutLabOrder.setVisibility(View.GONE);
                                        }

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error that carries an HTTP response is reported as a server problem; the
                // first error without one triggers sessionLogin and an immediate resend, and a
                // second such error shows the no-internet message.
                if(error.networkResponse!=null){
                    showToast(getResources().getString(R.string.server_down));
                }else if(!labNamesRetried){
                    labNamesRetried = true;
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                    getLabNames();
                }else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(vgar);
        // The policy gives a 0 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        vgar.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Builds the order URL from the visit id and the picked labId. For "Other" the free text is
     * URL-encoded into a comments query parameter, e.g. "CBC & LFT" becomes "CBC%20%26%20LFT".
     */
    public void addLabOrder() {
        if(!selectLaborder.getText().toString().equals("Other")){
            POST_URL = "https://dot.example/dot/api/encounter/op/" + patientOpId +"/order/"+labId;
        }else {
            POST_URL = "https://dot.example/dot/api/encounter/op/" + patientOpId +"/order/"+labId+"?comments="+Uri.encode(etLabOrder.getText().toString());
        }
        // Each response and error path below dismisses this progress dialog before navigating or
        // toasting.
        showProgressDialog();
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(Request.Method.POST, POST_URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // Clearing the flag lets a later failure of a new order log in and
                            // resend once again.
                            orderRetried = false;
                            try {
                                // Patients return to their records on tab 3; doctors get the
                                // forward prompt when labs are known, otherwise DoctorEMR tab 3.
                                // FLAG_ACTIVITY_CLEAR_TOP drops screens stacked above an existing
                                // instance of the target.
                                if (loginType.equals("Patient")) {
                                    Intent emr = new Intent(AddLabOrders.this, PatElectronicMedicalRecords.class);
                                    emr.putExtra("tabsContainer", 3);
                                    emr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(emr);
                                    finish();
                                    dismissDialog();
                                }else {
                                    if (showLabsList.size() > 0) {
                                        // Only the first created order is forwarded; its
                                        // encounterOrderId is passed with a count of 1, so
                                        // ShowAlert sends it as is without splitting.
                                        String orderIdValue = object.getJSONArray("orders").getJSONObject(0).getString("encounterOrderId");
                                        ShowAlert("order", orderIdValue, 1);
                                        dismissDialog();
                                    } else {
                                        Intent emrIntent = new Intent(AddLabOrders.this, DoctorEMR.class);
                                        emrIntent.putExtra("tabsContainer", 3);
                                        emrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(emrIntent);
                                        finish();
                                        dismissDialog();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissDialog();
                                showToast(getString(R.string.try_again));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    // Errors with an HTTP response are reported as server trouble, and network or
                    // timeout errors as no internet without a retry; any other error gets one
                    // login and resend.
                    if(error.networkResponse!=null){
                        showToast(getResources().getString(R.string.server_down));
                    }else if(error instanceof NetworkError || error instanceof TimeoutError){
                        showToast(getResources().getString(R.string.no_internet));
                    }else if(!orderRetried){
                        orderRetried = true;
                        // Unlike the catalogue and upload paths, this resend waits for the Login
                        // callback before calling addLabOrder again.
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                addLabOrder();
                            }
                        }, AddLabOrders.this);
                    }else {
                        showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });

        requestQueue.add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    @Override
    public void onClick(View view) {
        // All three slots open the same chooser; the next image goes to the slot given by the
        // count in mFile, not to the tapped slot.
        switch (view.getId()){
            case R.id.upload:
                // Upload needs at least one chosen image.
                if(mFile.size() == 0){
                    showToast("Add images in order to upload");
                }else {
                    uploadLabReports();
                }
                    break;
            case R.id.imageOne:
                showFileChooser();
                break;
            case R.id.imageTwo:
                showFileChooser();
                break;
            case R.id.imageThree:
                showFileChooser();
                break;

        }
    }

    /**
     * Sends every file in mFile as one multipart request, with parts named "LabOrders" plus the
     * index: two files give parts LabOrders0 and LabOrders1.
     */
    public void uploadLabReports() {
        showProgressDialog();

        try {
            entity = MultipartEntityBuilder.create();
            for (int i =0; i<mFile.size(); i++){
                // A new File is built from the stored file's path string before wrapping it in a
                // FileBody.
                File pictureFile = new File(String.valueOf(mFile.get(i)));
                FileBody fb = new FileBody(pictureFile);
                Log.d("FileBody", fb.getFilename());
                Log.d("FileBodyString", String.valueOf(fb));
                entity.addPart(KEY_IMAGE + String.valueOf(i), fb);
            }
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }

        // Chooses the query key: patients use opId when an OPID was passed for "Self", otherwise
        // patId; doctors re-read the current visit id from SearchPatient.
        String query;
        if(loginType.equals("Patient")){
            if(patientOPIDnew!=null && PatElectronicMedicalRecords.ComapanionNames.equals("Self")){
                query = "?opId=" + patientOpId;
            }else {
               query = "?patId=" + patientId;
            }
        }else {
            patientOpId = SearchPatient.getCurrentOpId();
            query = "?opId=" + patientOpId;
        }


        CustomMultipartRequest request = new CustomMultipartRequest("https://dot.example/dot/api/provider/report/"+4+query,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissDialog();
                        // Same one-time handling as getLabNames; the resend calls uploadLabReports
                        // again, which rebuilds the multipart body from mFile.
                        if(volleyError.networkResponse!=null){
                            showToast(getResources().getString(R.string.server_down));
                        }else if(!uploadRetried){
                            uploadRetried = true;
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            uploadLabReports();
                        }else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String imageResponse) {
                        uploadRetried = false;
                        Log.d("Resp ", imageResponse.toString());
                        try {
                            JSONObject resp = new JSONObject(imageResponse);
                            String success = resp.getString("success");
                            // On success the three slots show the add icon again, then the user is
                            // sent on by role.
                            if (success.equals("true")) {
                                showToast("Successfully uploaded files");
                                profilePic.setImageResource(R.mipmap.add_new);
                                profilePicTwo.setImageResource(R.mipmap.add_new);
                                profilePicThree.setImageResource(R.mipmap.add_new);

                                if (loginType.equals("Patient")) {
                                    Intent emrIntent = new Intent(AddLabOrders.this, PatElectronicMedicalRecords.class);
                                    emrIntent.putExtra("tabsContainer", 3);
                                    emrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(emrIntent);
                                    finish();
                                    dismissDialog();
                                } else {
                                    // For a doctor with known labs, the encounterFileLinkId of
                                    // every returned file is joined by commas, e.g. ids 11 and 12
                                    // give "11,12" with a count of 2, which ShowAlert splits into
                                    // one forward request per file.
                                    if (showLabsList.size() > 0) {
                                        dismissDialog();
                                        List<String> arrayValue = new ArrayList<String>();
                                        if(resp.getJSONArray("data").length() > 0){
                                            for(int i =0; i<resp.getJSONArray("data").length();i++){
                                                arrayValue.add(resp.getJSONArray("data").getJSONObject(i).getString("encounterFileLinkId"));
                                            }
                                            String val = String.join(",",arrayValue);
                                            Log.d("test", "val is: "+val);
                                            ShowAlert("image",val,resp.getJSONArray("data").length());
                                        }else {
                                            Intent emrIntent = new Intent(AddLabOrders.this, DoctorEMR.class);
                                            emrIntent.putExtra("tabsContainer", 3);
                                            emrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(emrIntent);
                                            finish();
                                        }
                                    } else {
                                        Intent emrIntent = new Intent(AddLabOrders.this, DoctorEMR.class);
                                        emrIntent.putExtra("tabsContainer", 3);
                                        emrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(emrIntent);
                                        finish();
                                        dismissDialog();
                                    }
                                }
                            }else if(success.equals("false")){
                                showToast(getString(R.string.try_again));
                                dismissDialog();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            showToast(getString(R.string.try_again));
                        }
                    }
                }, entity.build());

        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Image Display and Upload selection code, contains code for image selection from gallery
     * or capturing the image using camera
     * */
    private void showFileChooser() {
        // Three images is the limit, matching the three ImageView slots.
        if (mFile.size() >= 3) {
            showToast("You cannot upload anymore images");
            return;
        }
        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(AddLabOrders.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // If permission is not yet granted, the choice is kept in userChoosenTask so
                // onRequestPermissionsResult can start the camera or gallery after the grant.
                boolean result = Utility.checkPermission(AddLabOrders.this);
                if (items[item].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    if(result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Gallery")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Choose from Gallery";
                    if(result)
                        galleryIntent();
                }
            }
        });
        builder.show();
    }

    /**
     * Launches the camera only when a camera app exists and a temp file could be made. The photo
     * is written to that file through a FileProvider URI, so onCaptureImageResult reads it from
     * currentPhotoPath rather than from the returned Intent.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evlevan.dot.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Lets the user pick any image through a chooser; the result arrives in onActivityResult with
     * PICK_IMAGE_REQUEST.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick or capture adds nothing to mFile.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST){
                onSelectFromGalleryResult(data);

            } else if (requestCode == CAMERA_REQUEST)
                onCaptureImageResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to the read-external-storage request and only when the first permission was
        // granted, then starts whichever action the user picked before the prompt.
        if (requestCode == Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(userChoosenTask.equals("Take Photo"))
                cameraIntent();
            else if(userChoosenTask.equals("Choose from Gallery"))
                galleryIntent();
        }
    }



    /**
     * Absolute path of the latest file from createImageFile; each capture overwrites it, and
     * onCaptureImageResult and setPic both read it.
     */
    public String currentPhotoPath;

    /**
     * Names the file "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_", then createTempFile adds a
     * unique part and ".jpg" inside the app's own Pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The count after adding picks the slot: one file fills the first slot and enables the second,
     * two fill the second and enable the third, three fill the last and show the limit message.
     */
    private void onCaptureImageResult(Intent data) {
        mFile.add(new File(currentPhotoPath));
        Log.d("mfileimage",currentPhotoPath);
        if(mFile.size() == 1){
            setPic(profilePic);
            imagePath = currentPhotoPath;
            profilePicTwo.setEnabled(true);
        }
        else if(mFile.size() == 2){
            setPic(profilePicTwo);
            imagePath = currentPhotoPath;
            profilePicThree.setEnabled(true);
        }
        else if (mFile.size() == 3){
            setPic(profilePicThree);
            imagePath = currentPhotoPath;
            showToast("You cannot upload anymore images");
        }
    }

    /**
     * First decodes only the bounds, then decodes with inSampleSize set to the smaller of the
     * integer width and height ratios. Example: a 4000x3000 photo into a 400x300 view gives
     * min(10, 10) = 10, which BitmapFactory rounds down to a power of two, 8. The view must
     * already have a nonzero size, since both dimensions are divisors.
     */
    private void setPic(ImageView imageView) {
        // Get the dimensions of the View
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The picked image's file path is stored in mFile, and its bitmap is shown in the slot chosen
     * by the new count; a failed bitmap decode only prints a trace and still keeps the file queued
     * for upload.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Uri uri = data.getData();
            String path = getPath(uri);
            // Without a resolvable path nothing is added, so the slot count stays unchanged.
            if (path == null) {
                showToast(getString(R.string.try_again));
                return;
            }
            mFile.add(new File(path));
            if(mFile.size() == 1){
                try {
                    Bitmap bitmap = new UserPicture(data.getData(), getContentResolver()).getBitmap();
                    profilePic.setImageBitmap(bitmap);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                imagePath = getPath(uri);
                profilePicTwo.setEnabled(true);
            } else if(mFile.size() == 2) {
                try {
                    Bitmap bitmap = new UserPicture(data.getData(), getContentResolver()).getBitmap();
                    profilePicTwo.setImageBitmap(bitmap);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                imagePath = getPath(uri);
                profilePicThree.setEnabled(true);
            } else if (mFile.size() == 3){
                try {
                    Bitmap bitmap = new UserPicture(data.getData(), getContentResolver()).getBitmap();
                    profilePicThree.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imagePath = getPath(uri);
                showToast("You cannot upload anymore files");
            }
        }

    /**
     * Resolves a gallery URI to a file path by querying MediaStore's DATA column through
     * managedQuery, falling back to the URI's own path when no cursor comes back. A null URI shows
     * a toast and returns null, and the caller then shows its own toast too.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            Toast.makeText(this.getApplicationContext(),R.string.try_again,
                    Toast.LENGTH_LONG).show();
            Log.d("AddPrescription", "Failed to parse image path from image URI " + uri);
            return null;
        }
        Cursor cursor;
        int column_index;
        String[] projection = {MediaStore.Images.Media.DATA};
        cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return uri.getPath();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ad page posts, and stopping the queue stops this
        // screen's own pending requests; requests placed on the application queue are not
        // affected.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fills the ad strip with at most five cached ads. An entry's "file" is optional and sets the
     * image name, while adsUrl and adsDesc are required; a JSON error stops the loop, skipping the
     * adapter and the timer.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<>();
        JSONArray addValue = PregAppApplication.getAdvertisement();
        try {
            // A null cached array skips the loop, leaving an empty adapter.
            for (int i = 0; addValue != null && i < 5 && i < addValue.length(); i++) {
                adModel = new AdModel();
                JSONObject addvalues = addValue.getJSONObject(i);

                if(!addvalues.isNull("file")){
                    advertisementUrl = "https://dot.example/dot/file/" + addvalues.getJSONObject("file").getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }
                adModel.setAdsUrl(addvalues.getString("adsUrl"));
                adModel.setAdsDesc(addvalues.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }
            advertisementStrip.setAdapter(new AdViewPagerAdapter(AddLabOrders.this, adModelArrayList));
            final Handler handler = new Handler();
            // On each tick, reaching the end reveals the close button and wraps to page 0; then
            // the page is shown and the index advanced. With three ads the pages go 0, 1, 2, 0.
            final Runnable Update = new Runnable() {
                public void run() {
                    if (currentPage == adModelArrayList.size()) {
                        close_add.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            swipeTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the Handler created here on the
                    // main thread posts the page change back to the UI thread.
                    handler.post(Update);
                }
            };
            // The first swipe comes after 2.5 seconds and then every 3.5 seconds.
            swipeTimer.schedule(timerTask, 2500, 3500);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-step forwarding prompt: a non-cancelable confirm dialog, then a list of the labs in
     * showLabsList. pathValue ("order" or "image") becomes a URL segment, pathId is one id or a
     * comma-joined list, and upLoadSize tells how many ids pathId holds.
     */
    public void ShowAlert(String pathValue, String pathId, int upLoadSize) {
        ArrayList<String> labNames= new ArrayList<>();
        AlertDialog.Builder labListDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(AddLabOrders.this,
                R.style.MyAlertDialogStyleRegistration);
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setMessage("Do you want to forward this order to Lab");
        confirmDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Names are copied in showLabsList order, so the list position picked below
                // indexes the same lab in showLabsList.
                for (int i = 0; i < showLabsList.size(); i++) {
                    labNames.add(showLabsList.get(i).getName());
                }
                String[] labNameArray = new String[labNames.size()];
                String[] labNameArrayy = labNames.toArray(labNameArray);
                labListDialogBuilder.setCancelable(false);
                labListDialogBuilder.setItems(labNameArrayy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface labListDialog, int position) {
                        // 'position' is the index of the selected lab
                        Log.d("LabDbgs", "selected position is :  " + position + " phara,mcies  id is :  " + showLabsList.get(position).getId());
                        // One id is sent as is; several are split on commas and sent as separate
                        // requests to the same lab, e.g. "11,12" with size 2 sends two posts.
                        if(upLoadSize==1) {
                            uploadLabReportToLabs(pathValue, showLabsList.get(position).getId(),pathId);
                        }else {
                            for(int j=0; j<upLoadSize;j++) {
                                String[] pathIdArray = pathId.split(",");
                                Log.d("test", "splitted Pres ID is :  " + pathIdArray[j]);
                                uploadLabReportToLabs(pathValue, showLabsList.get(position).getId(), pathIdArray[j]);
                            }
                        }
                    }
                });
                AlertDialog dialog1 = labListDialogBuilder.create();
                dialog1.show();
                dialog.dismiss();
            }
        });
        // Declining the forward still returns the doctor to DoctorEMR tab 3.
        confirmDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dismissDialog();
                Intent emrIntent = new Intent(AddLabOrders.this, DoctorEMR.class);
                emrIntent.putExtra("tabsContainer", 3);
                emrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(emrIntent);
                finish();
            }
        });
        AlertDialog confirmDialog = confirmDialogBuilder.create();
        confirmDialog.show();
    }


    /**
     * Posts an empty JSON body to a path built from the record id, the "order" or "image" type and
     * the chosen lab id. Success shows the server's "message" and returns to DoctorEMR tab 3; an
     * error only shows a toast, with no resend.
     */
    private void uploadLabReportToLabs(String pathValue, String selectedLabId, String pathId) {
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://dot.example/dot/api/encounter/op/lab/" + pathId + "/" + pathValue + "/" +
                selectedLabId, new JSONObject(),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("LabDebug", "test resp for cancelling order is :  " + response.toString());
                try {
                    showToast(response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent emrIntent = new Intent(AddLabOrders.this, DoctorEMR.class);
                emrIntent.putExtra("tabsContainer", 3);
                emrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(emrIntent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getString(R.string.try_again));
            }
        });
        // Queued on the application-wide queue, so stopping this screen's queue in onDestroy does
        // not cancel it; with several ids, later posts can still finish after the first response
        // has closed the screen.
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
