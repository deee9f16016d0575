/*
 * Lets a doctor add one drug line to the current outpatient visit, or lets a patient or
 * provider-support user upload up to five prescription photos, and may then offer a doctor to
 * forward the saved item to a pharmacy. onCreate picks the mode from the EMRTYPE extra and the
 * stored USER_TYPE. In doctor mode four lookup lists fill dropdowns, and their picks set the id
 * fields that submitForm checks before addPrescription posts. Photos go into mFile, whose size
 * picks the image slot, and are uploaded as one multipart request. Most request kinds re-log in
 * once through SessionTimeout after an error with no server reply, then repeat.
 */
package com.evlevan.dot.Doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the five image slots and the upload button through onClick; every other
 * widget gets its own anonymous listener, either in onCreate or in the list-loading callbacks.
 */
public class AddPrescription extends BaseActivity implements View.OnClickListener {

    Button addDrug,close_add;
    EditText no_of_days, other_drugName,title_img, quantity;
    AutoCompleteTextView drugName, dosage, frequency;
    TextInputLayout layout_no_of_days,layoutQuantity;
    MultipartEntityBuilder entity;
    RequestQueue requestQueue;
    /**
     * Static, so one ad page index is shared by every instance and kept across openings of this
     * screen. The Runnable built in getAddDetails advances it on each tick and wraps it to zero.
     */
    private static int currentPage;
    ImageView profilePic,profilePicTwo,profilePicThree,profilePicFour,profilePicFive;
    /**
     * perOralId/perOralName, frequesncyId/frequencyName and drugId stay null until the user picks
     * from the matching dropdown. The validators compare them with the visible text, and
     * addPrescription parses the ids as integers. patientOPID is the visit id used in request
     * paths and queries.
     */
    String frequencyName,advertisementUrl, addsUrl, addDesription,patientId,
            perOralId, perOralName, patientIdEmr,loginType,provider_support,labImgTitle,
            patientOPID, frequesncyId, drugname, drugId,patientOPIDnew;
    String[] pharmacyName;
    IdNameAdapter idNameAdapter;
    ViewPager advertisementStrip;
    /**
     * Filled by the lookup requests, each appending to a list created once in onCreate without
     * clearing it first. After a doctor's save, a non-empty pharmaciesList switches the flow to
     * the forward-to-pharmacy dialog instead of returning straight to the record screen.
     */
    ArrayList<IdNameModel> perOralsList, drugsList, dosagesList, pharmaciesList;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    RelativeLayout relativeLayout,radiolayout,uploadreports,relativeLayout_bottom,relativeLayout_bottomdoc;
    RadioGroup prescription;
    RadioButton drug,report;
    Calendar myCalendar;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera shot.
     */
    private int PICK_IMAGE_REQUEST = 1;
    String userChoosenTask;
    private int CAMERA_REQUEST = 2;
    Button upload;
    String patientID;
    /**
     * Written by createImageFile just before the camera starts and read back by
     * onCaptureImageResult and setPic; it holds only the latest photo's path.
     */
    private String currentPhotoPath;
    String imagePath;
    /**
     * Prefix for the multipart part names; the upload methods append each file's index, giving
     * prescription0, prescription1 and so on.
     */
    String KEY_IMAGE = "prescription";
    public static int imageUploadFile;
    /**
     * Chosen image files in pick order. Its size caps picks at five in showFileChooser, decides
     * which slot shows the next image, and is checked before any upload starts.
     */
    final ArrayList<File> mFile = new ArrayList<>();
    /**
     * Created in getAddDetails and cancelled in onDestroy, so the ad rotation stops posting page
     * changes once the screen is gone.
     */
    private Timer swipeTimer;
    /**
     * One flag per request kind. Each is set just before a re-login, so a second failure of the
     * same kind shows a toast instead of looping, and cleared on the next successful response of
     * that kind.
     */
    boolean prescriptionRetried, pharmaciesRetried, drugsRetried, perOralsRetried, frequencyRetried, uploadRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_prescription);
        // This activity-owned queue carries the drug, per-oral, frequency and prescription
        // requests and is stopped in onDestroy. The pharmacy list, the image uploads and the
        // forward requests go to the application-wide queue instead.
        requestQueue = Volley.newRequestQueue(this);

        customActiobar(getString(R.string.title_add_prescription));
        // Both the patient and the doctor bottom bars are set up here; the mode branch further
        // down decides which one stays visible.
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);
        setUpDoctorBottomBar(DrMenu.getdrMenu(),this);
        settingsTypeDoc(DrMenu.getdrMenu(),this);
        // equals is later called on this value whenever the screen is not in patient mode, and
        // again on upload, so USER_TYPE is expected to be stored in LoginPref before this screen
        // opens.
        SharedPreferences pref2 = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        provider_support = pref2.getString("USER_TYPE", null);
        Log.d("providr","is "+provider_support);

        // Patient ids are read from SearchPatient's static state rather than from the launching
        // intent.
        patientID = SearchPatient.getPatientID();
        patientIdEmr = SearchPatient.getCurrentPatientIdEmr();

        drugsList = new ArrayList<>();
        perOralsList = new ArrayList<>();
        dosagesList = new ArrayList<>();
        pharmaciesList = new ArrayList<>();


        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        myCalendar = Calendar.getInstance();

        no_of_days = findViewById(R.id.no_of_days);
        drugName = findViewById(R.id.drug_name);
        quantity = findViewById(R.id.quantity);
        dosage = findViewById(R.id.dosage);
        frequency = findViewById(R.id.frequency);
        title_img = findViewById(R.id.title_img);

        other_drugName = findViewById(R.id.other_drugName);
        layout_no_of_days = findViewById(R.id.layout_no_of_days);
        layoutQuantity = findViewById(R.id.layout_quantity);

        addDrug = findViewById(R.id.add);

        prescription = findViewById(R.id.radio);
        drug = findViewById(R.id.radio1);
        report = findViewById(R.id.radio2);
        relativeLayout = findViewById(R.id.prescription_layout);
        uploadreports = (RelativeLayout) findViewById(R.id.uploadimg);
        radiolayout = (RelativeLayout) findViewById(R.id.radio_layout);
        profilePic = (ImageView) findViewById(R.id.imageOne);
        profilePicTwo = (ImageView) findViewById(R.id.imageTwo);
        profilePicThree = (ImageView) findViewById(R.id.imageThree);
        profilePicFour = (ImageView) findViewById(R.id.imageFour);
        profilePicFive = (ImageView) findViewById(R.id.imageFive);

        upload = (Button) findViewById(R.id.upload);
        close_add = (Button) findViewById(R.id.close_add);

        relativeLayout_bottom= (RelativeLayout) findViewById(R.id.bottomLayput);
        relativeLayout_bottomdoc= (RelativeLayout) findViewById(R.id.bottomLayputdoc);


        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the strip and its close button; swipeTimer keeps running until
                // onDestroy.
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });


        profilePic.setOnClickListener(this);
        profilePicTwo.setOnClickListener(this);
        profilePicThree.setOnClickListener(this);
        profilePicFour.setOnClickListener(this);
        profilePicFive.setOnClickListener(this);
        upload.setOnClickListener(this);

        // Only the first slot starts enabled. Each image added enables the slot after it, so the
        // slots fill strictly in order.
        profilePicTwo.setEnabled(false);
        profilePicThree.setEnabled(false);
        profilePicFour.setEnabled(false);
        profilePicFive.setEnabled(false);

        // Drug entry is the default. The layout is set directly here because the radio group's
        // change listener is only attached further down and so does not see this check.
        drug.setChecked(true);

        if(drug.isChecked()){
            relativeLayout.setVisibility(View.VISIBLE);
            uploadreports.setVisibility(View.GONE);
        }

        // With no extras bundle loginType becomes the string "null", which gives the equals checks
        // below a value to compare and sends the flow to the provider-support or doctor branch.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            loginType = extras.getString("EMRTYPE");
        } else {
            loginType = "null";
        }

        // Patient mode shows the upload-only layout. The visit id is kept only when an OPID extra
        // exists and the selected companion is "Self"; otherwise the upload falls back to the
        // patient id, and uploadPrescriptionImages repeats the same test to build its query.
        if (loginType.equals("Patient")) {
            relativeLayout_bottom.setVisibility(View.VISIBLE);
            relativeLayout_bottomdoc.setVisibility(View.GONE);
            patientOPIDnew = extras.getString("OPID");
            patientId = extras.getString("patientId");
            if(patientOPIDnew!=null && PatElectronicMedicalRecords.ComapanionNames.equals("Self")) {
                patientOPID = extras.getString("OPID");
            }else {
                patientId = extras.getString("patientId");
            }
            uploadreports.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            radiolayout.setVisibility(View.GONE);
            customActiobar(getString(R.string.upload_prescription));
        }

        else if(provider_support.equals("Provider_Support")){
            uploadreports.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            radiolayout.setVisibility(View.GONE);
            relativeLayout_bottom.setVisibility(View.GONE);
            relativeLayout_bottomdoc.setVisibility(View.GONE);
        }

        else {
            relativeLayout_bottom.setVisibility(View.GONE);
            relativeLayout_bottomdoc.setVisibility(View.VISIBLE);
            patientOPID = SearchPatient.getCurrentOpId();
            getDrugsList();
            getPerOralsList();
            getFrequency();
            getPharmaciesList();
        }
        Log.d("patientOpId","   ty "+patientOPID);


        prescription.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is -1 when the group is cleared; in that case the current layout is
                // left unchanged.
                if (drug == null || checkedId <= -1) {
                    return;
                } else {
                    if (drug.isChecked()) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        uploadreports.setVisibility(View.GONE);
                    } else if (report.isChecked()) {
                        uploadreports.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Connectivity is checked before validation, so with no connection the form is neither
        // validated nor sent and only a message is shown.
        addDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(AddPrescription.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        // The advertisement strip is set up in every mode, after the mode branch has run.
        getAddDetails();
    }

    /**
     * Fetches the hospital's pharmacies into pharmaciesList. Nothing on screen waits for it, but
     * its size later decides whether a save leads to the pharmacy dialog.
     */
    private void getPharmaciesList() {
        String url="https://clinic.example/app/api/pharm/pharmacyList?hospitalId="+ SearchPatient.hospitalId;

        VolleyGetRequest getPharmaciesRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pharmaciesRetried = false;
                try {
                    // Entries are added only when success is the string "true" and data is
                    // present. A failed or empty reply leaves the list as it was, and a JSON error
                    // stops the loop part-way with the earlier entries kept.
                    if (response.getString("success").equals("true")) {
                        if (!response.isNull("data")) {

                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {

                                IdNameModel idNameModel = new IdNameModel();
                                idNameModel.setId(response.getJSONArray("data").getJSONObject(i).getString("pharmacyId"));
                                idNameModel.setName(response.getJSONArray("data").getJSONObject(i).getString("pharmacyName"));
                                pharmaciesList.add(idNameModel);
                            }

                            Log.d("tomo", "tesy values are:  " + pharmaciesList.toString());

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("tom", "Response fir lab list is :  :" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A lapsed session is renewed and the list asked for once more, so that the
                // prescription can still be forwarded to a pharmacy.
                if (error.networkResponse == null && !pharmaciesRetried) {
                    pharmaciesRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPharmaciesList();
                        }
                    }, AddPrescription.this);
                }
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(getPharmaciesRequest);
    }

    /**
     * Builds one prescription line from the picked ids and the form text and posts it to the
     * current visit. It is reached from submitForm after every validator passes, or again from the
     * re-login callback below.
     */
    public void addPrescription() {
        showProgressDialog();

        JSONObject addPrescriptionObj = new JSONObject();

        // A drug id of -1 marks the "Other" entry. Then drugId becomes null, which makes
        // JSONObject.put drop the key, and the typed name from other_drugName is sent. For a
        // listed drug the name is sent as the literal string "null"; for example, picking id 17
        // sends drugId 17 with drugName "null".
        Integer drugId = 0;
        if (Integer.parseInt(AddPrescription.this.drugId) != -1) {
            drugId = Integer.parseInt(AddPrescription.this.drugId);
            drugname = "null";
        } else {
            drugId = null;
            drugname = other_drugName.getText().toString();
        }

        // perOralId 44 is the case in which the days field is hidden and validateNoOfDays is
        // skipped, so zero days is sent without parsing the empty field.
        int perOralId = Integer.parseInt(AddPrescription.this.perOralId);
        int dosageCategoryId = Integer.parseInt(frequesncyId);
        // The quantity field's text is what goes out as specialInstructions.
        String specialInstructions = quantity.getText().toString();
        int noOfDays = perOralId == 44 ? 0 : Integer.parseInt(no_of_days.getText().toString());

        try {
            addPrescriptionObj.put("prescriptionId", -1)
                    .put("drugId", drugId)
                    .put("drugName", drugname)
                    .put("perOralId", perOralId)
                    .put("noOfDays", noOfDays)
                    .put("specialInstructions", specialInstructions)
                    .put("dosageCategoryId", dosageCategoryId);

            Log.d("AddPrescObj: ", addPrescriptionObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The visit id in the path is patientOPID, which onCreate took from SearchPatient in
        // doctor mode.
        VolleyPostRequestNew addPrescriptionRequest = new VolleyPostRequestNew(Request.Method.POST, "https://clinic.example/app/api/encounter/op/" + patientOPID + "/prescription", addPrescriptionObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                prescriptionRetried = false;
                Log.d("res","val is : "+response);
                try {
                    if (response.getString("success").equals("true")) {
                        // After a successful save, patient mode returns to the records screen on
                        // tab 1. Otherwise, if any pharmacy was loaded, the new prescription's id
                        // is read from data.prescriptions[0] and the forward dialog is offered for
                        // that single id; with no pharmacies the doctor returns to the record
                        // screen.
                        if (loginType.equals("Patient")) {

                            Intent i_back = new Intent(AddPrescription.this, PatElectronicMedicalRecords.class);
                            i_back.putExtra("tabsContainer", 1);
                            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                            // instance of the target in this task, rather than adding another
                            // screen on top.
                            i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i_back);
                            finish();
                            dismissDialog();
                        }else if(pharmaciesList.size()>0){
                            String prescriptionId=response.getJSONObject("data").getJSONArray("prescriptions").getJSONObject(0).getString("prescriptionId");

                            ShowAlert("presc",prescriptionId,1);
                            dismissDialog();
                        }
                         else {

                            Intent i_back = new Intent(AddPrescription.this, DoctorEMR.class);
                            i_back.putExtra("tabsContainer", 1);
                            i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i_back);
                            finish();
                            dismissDialog();
                        }
                    } else {
                        dismissDialog();
                        showToast(getString(R.string.try_again));
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    showToast(getString(R.string.try_again));
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors split three ways. A server reply means the server failed. No connection or a
            // timeout means no internet. Any other error with no reply triggers one re-login and a
            // full resubmit, and a repeat of that case shows the no-internet toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    showToast(getResources().getString(R.string.no_internet));
                } else if (!prescriptionRetried) {
                    prescriptionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            addPrescription();
                        }
                    }, AddPrescription.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        // The retry policy is applied after queueing, with a zero initial timeout and Volley's
        // default retry count and backoff multiplier.
        requestQueue.add(addPrescriptionRequest);

        addPrescriptionRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Validators run in form order; the first failure focuses its field and stops. The days check
     * runs only once a per-oral has been picked and its id is not 44. If none is picked,
     * validateDosage fails next anyway.
     */
    private void submitForm() {
        if (!validateDrugName()) {
            return;
        }

        if (perOralId != null && Integer.valueOf(perOralId) != 44) {
            if (!validateNoOfDays()) {
                return;
            }
        }

        if (!validateDosage()) {
            return;
        }


        if (!validateFreq()) {
            return;
        }

        if (!validateQuantity()) {
            return;
        }

        addPrescription();

    }

    /**
     * Only emptiness is checked here; addPrescription parses the text as an integer later.
     */
    private boolean validateNoOfDays() {
        if (no_of_days.getText().length() == 0) {
            layout_no_of_days.setError(getString(R.string.error_days));
            layout_no_of_days.requestFocus();
            return false;
        } else {
            layout_no_of_days.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateDrugName() {
        // The name shown must be the one picked, so that a name typed over it is not saved under
        // the picked drug's id.
        boolean picked = false;
        // picked becomes true if any entry has both the stored id and the exact shown name. For
        // example, picking "Other" stores id -1 and the text "Other", which matches the inserted
        // entry; editing the text afterwards makes every comparison fail.
        for (IdNameModel drug : drugsList) {
            picked |= drug.getId().equals(drugId) && drug.getName().equals(drugName.getText().toString());
        }

        if (drugId != null && drugName != null && picked &&
                drugName.getText().toString().length() > 0) {
            drugName.setError(null);
        } else {
            drugName.setError(getString(R.string.error_drug_name));
            drugName.requestFocus();
            return false;
        }

        return true;
    }

    private boolean validateDosage() {

        // The shown text must equal the name from the last dropdown pick, so text that was typed
        // but never picked is rejected.
        if (perOralId != null && dosage.getText().toString().equals(perOralName) && dosage.getText().toString().length() > 0) {
            dosage.setError(null);
        } else {
            dosage.requestFocus();
            dosage.setError(getString(R.string.error_frequency));
            return false;
        }
        return true;
    }

    private boolean validateFreq() {

        // Same rule as validateDosage: the frequency id and name must both come from a dropdown
        // pick, and the field must still show that name.
        if (frequencyName != null && frequesncyId != null && frequency.getText().toString().equals(frequencyName) &&
                frequency.getText().toString().length() > 0) {
            frequency.setError(null);
        } else {
            frequency.setError(getString(R.string.error_dosage));
            frequency.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateQuantity() {

        // Only checks that the field is not empty; its text is sent as specialInstructions.
        if (quantity.getText().length() == 0) {
            layoutQuantity.setError(getString(R.string.error_quantity));
            layoutQuantity.requestFocus();
            return false;
        } else {
            layoutQuantity.setErrorEnabled(false);
        }

        return true;
    }

    /*Select Drug*/

    public void getDrugsList() {
        showProgressDialog();

        VolleyGetArrayRequest drugsArrayRequest = new VolleyGetArrayRequest(
                "https://clinic.example/app/admData/drugs?drugName=", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray jsonArray) {
                drugsRetried = false;
                dismissDialog();

                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The "Other" entry with id -1 is inserted once, ahead of the first server
                        // entry, and only when the reply holds at least one drug.
                        if (i == 0) {
                            IdNameModel idNameModel = new IdNameModel();
                            idNameModel.setId(-1 + "");
                            idNameModel.setName("Other");
                            drugsList.add(idNameModel);
                        }

                        JSONObject object = jsonArray.getJSONObject(i);
                        IdNameModel idNameModel = new IdNameModel();
                        idNameModel.setId(object.getString("drugId"));
                        idNameModel.setName(object.getString("drugName"));
                        drugsList.add(idNameModel);

                        // The adapter is rebuilt on every pass, so the one left after the loop
                        // covers the whole list.
                        IdNameAdapter drugsAdapter = new IdNameAdapter(AddPrescription.this,
                                android.R.layout.simple_dropdown_item_1line, drugsList);
                        drugName.setThreshold(0);
                        drugName.setAdapter(drugsAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Showing the dropdown on focus and on click lets the user browse the list without
                // typing anything.
                drugName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            drugName.showDropDown();
                        }
                    }
                });

                drugName.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        drugName.showDropDown();
                    }
                });

                drugName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The model is taken from the adapter at the clicked position; its id is
                        // what validateDrugName and addPrescription later rely on.
                        IdNameModel idNameModel = (IdNameModel) parent.getAdapter().getItem(position);
                        String name = idNameModel.getName();

                        drugId = idNameModel.getId();
                        Log.d("AddPrescription", "drugId : " + drugId);

                        // Setting the text to the model's exact name keeps the shown text equal to
                        // the name validateDrugName looks for.
                        drugName.setText(name);

                        // Only the "Other" entry shows the free-text name field; any other pick
                        // hides it again.
                        if (drugId.equals(String.valueOf(-1)) && name.equals("Other")) {
                            other_drugName.setVisibility(View.VISIBLE);
                        } else {
                            other_drugName.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            // No connectivity check here. Any error without a server reply leads to one re-login
            // and a full refetch, and a second such failure shows the no-internet toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!drugsRetried) {
                    drugsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getDrugsList();
                        }
                    }, AddPrescription.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(drugsArrayRequest);

        drugsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /*Per Oral Dosage*/
    public void getPerOralsList() {
        VolleyGetArrayRequest dosageRequest = new VolleyGetArrayRequest("https://clinic.example/app/admData/perOral?perOral=", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray dosageArray) {
                perOralsRetried = false;
                try {
                    for (int i = 0; i < dosageArray.length(); i++) {
                        JSONObject object = dosageArray.getJSONObject(i);
                        IdNameModel idNameModel = new IdNameModel();
                        idNameModel.setId(object.getString("perOralId"));
                        idNameModel.setName(object.getString("perOralName"));
                        perOralsList.add(idNameModel);

                        IdNameAdapter perOralsAdapter = new IdNameAdapter(AddPrescription.this,
                                android.R.layout.simple_dropdown_item_1line, perOralsList);
                        dosage.setThreshold(0);
                        dosage.setAdapter(perOralsAdapter);

                        // These listeners are set again on every loop pass; each replaces the one
                        // before it, so only the last set stays active.
                        dosage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    dosage.showDropDown();
                                }
                            }
                        });

                        dosage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dosage.showDropDown();
                            }
                        });

                        dosage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                IdNameModel idNameModel = (IdNameModel) parent.getAdapter().getItem(position);
                                perOralName = idNameModel.getName();
                                perOralId = idNameModel.getId();
                                Log.d("AddPrescription", "perOralId : " + perOralId);
                                dosage.setText(perOralName);

                                // Id 44 hides the days field, after which submitForm skips its
                                // check and addPrescription sends zero days. Any other pick shows
                                // the field again.
                                if (Integer.valueOf(perOralId) == 44) {
                                    layout_no_of_days.setVisibility(View.GONE);
                                } else if (Integer.valueOf(perOralId) != 44){
                                    layout_no_of_days.setVisibility(View.VISIBLE);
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
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!perOralsRetried) {
                    perOralsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPerOralsList();
                        }
                    }, AddPrescription.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(dosageRequest);

        dosageRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the dosage categories into the frequency dropdown; the pick supplies dosageCategoryId
     * for addPrescription. Unlike the other lookups, no retry policy is set here, so the request
     * keeps Volley's defaults.
     */
    public void getFrequency() {
        VolleyGetArrayRequest frequencyRequest = new VolleyGetArrayRequest("https://clinic.example/app/admData/dosages", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray frequencyArray) {
                frequencyRetried = false;
                Log.d("frequency", frequencyArray.toString());

                try {
                    for (int i = 0; i < frequencyArray.length(); i++) {
                        JSONObject object = frequencyArray.getJSONObject(i);
                        IdNameModel idNameModel = new IdNameModel();
                        idNameModel.setId(object.getString("dosageCategoryId"));
                        idNameModel.setName(object.getString("dosageCategory"));
                        dosagesList.add(idNameModel);

                        // Stored in the idNameAdapter field and rebuilt on each pass, like the
                        // other adapters.
                        idNameAdapter = new IdNameAdapter(AddPrescription.this,
                                android.R.layout.simple_dropdown_item_1line, dosagesList);
                        frequency.setThreshold(0);
                        frequency.getDropDownHeight();
                        frequency.setAdapter(idNameAdapter);

                        frequency.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    frequency.showDropDown();
                                }
                            }
                        });

                        frequency.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                frequency.showDropDown();
                            }
                        });

                        frequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // The id and the name are stored together so that validateFreq can
                                // check the shown text against the pick.
                                IdNameModel idNameModel = (IdNameModel) parent.getAdapter().getItem(position);
                                frequencyName = idNameModel.getName();
                                frequesncyId = idNameModel.getId();
                                Log.d("AddPrescription", "frequencyId : " + frequesncyId);
                                frequency.setText(frequencyName);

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
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!frequencyRetried) {
                    frequencyRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getFrequency();
                        }
                    }, AddPrescription.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(frequencyRequest);
    }

    /**
     * The action bar's home button closes this screen without saving anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onClick(View v) {
        // Every slot opens the same chooser. Which slot ends up showing the image depends on how
        // many images mFile already holds, not on which slot was tapped.
        switch (v.getId()) {
            case R.id.imageOne:
                showFileChooser();
                break;

            case R.id.imageTwo:
                showFileChooser();
                break;

            case R.id.imageThree:
                showFileChooser();
                break;

            case R.id.imageFour:
                showFileChooser();
                break;

            case R.id.imageFive:
                showFileChooser();
                break;

            case R.id.upload:
                // The upload target follows the stored user type: provider support uses its own
                // endpoint with the current visit id, and everyone else goes through
                // uploadPrescriptionImages.
                if (mFile.size() == 0) {
                    showToast("Add images in order to upload");
                } else {

                    if(provider_support.equals("Provider_Support")){
                        Log.d("xuploadsupport","support upload");
                        uploadSupportPrescriptionImages();
                    }else {
                        uploadPrescriptionImages();
                    }
                }
                break;
        }
    }

    /**
     * Sends every image in mFile to the provider-support report endpoint for the current visit
     * and, on success, returns to the doctor's record screen on tab 1.
     */
    public void uploadSupportPrescriptionImages() {
        showProgressDialog();

        try {
            // A fresh builder is made on each call, so a re-login retry rebuilds the body from
            // mFile as it stands at that moment.
            entity = MultipartEntityBuilder.create();
            for (int i = 0; i < mFile.size(); i++) {
                File sourceFile = new File(String.valueOf(mFile.get(i)));
                FileBody fileBody = new FileBody(sourceFile);
                Log.d("FileBody", fileBody.getFilename());
                Log.d("FileBodyString", String.valueOf(fileBody));
                Log.d("Filesize", String.valueOf(mFile.size()));

                // Part names follow pick order, so the first image chosen is sent as
                // prescription0.
                entity.addPart(KEY_IMAGE + String.valueOf(i), fileBody);

            }

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        // The visit id is read from SearchPatient at upload time, because the provider-support
        // branch of onCreate never sets patientOPID.
        patientOPID = SearchPatient.getCurrentOpId();
        CustomMultipartRequest multipartRequest = new CustomMultipartRequest("https://clinic.example/app/api/providerSupport/op/report" + "?opId=" + patientOPID,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!uploadRetried) {
                            uploadRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    uploadSupportPrescriptionImages();
                                }
                            }, AddPrescription.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the values "true" and "false" of success are acted on; on "true"
                        // the server's message is shown.
                        uploadRetried = false;
                        Log.d("Resp ", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            if (success.equals("true")) {
                                String message = jsonObject.getString("message");
                                showToast(message);
                                // Only the first three slot images are reset to the add icon
                                // before leaving.
                                profilePic.setImageResource(R.mipmap.add_new);
                                profilePicTwo.setImageResource(R.mipmap.add_new);
                                profilePicThree.setImageResource(R.mipmap.add_new);


                                Intent i_back = new Intent(AddPrescription.this, DoctorEMR.class);
                                i_back.putExtra("tabsContainer", 1);
                                i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i_back);
                                finish();
                                dismissDialog();
                            } else if (success.equals("false")) {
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
        PregAppApplication.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Uploads every image in mFile as a report for either a visit or a patient, then routes by
     * mode: a patient goes back to the records screen, a doctor goes to the pharmacy dialog when
     * pharmacies are loaded, and otherwise to the record screen.
     */
    public void uploadPrescriptionImages() {
        showProgressDialog();

        try {
            entity = MultipartEntityBuilder.create();
            for (int i = 0; i < mFile.size(); i++) {
                File sourceFile = new File(String.valueOf(mFile.get(i)));
                FileBody fileBody = new FileBody(sourceFile);
                Log.d("FileBody", fileBody.getFilename());
                Log.d("FileBodyString", String.valueOf(fileBody));
                Log.d("Filesize", String.valueOf(mFile.size()));

                entity.addPart(KEY_IMAGE + String.valueOf(i), fileBody);
            }

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        String query;

        // Same test as onCreate. A patient whose OPID extra exists and whose companion is "Self"
        // uploads against the visit with ?opId=<visit id>; other patients upload with
        // ?patId=<patient id>. Non-patient callers use the current visit from SearchPatient.
        if (loginType.equals("Patient")) {
            if(patientOPIDnew!=null && PatElectronicMedicalRecords.ComapanionNames.equals("Self")) {
                query = "?opId=" + patientOPID;
            }else {
                query = "?patId=" + patientId;
            }
        } else {
            patientOPID = SearchPatient.getCurrentOpId();
            query = "?opId=" + patientOPID;
        }

        CustomMultipartRequest multipartRequest = new CustomMultipartRequest("https://clinic.example/app/api/provider/report" + "/"+ 5 + query,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!uploadRetried) {
                            uploadRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    uploadPrescriptionImages();
                                }
                            }, AddPrescription.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        uploadRetried = false;
                        Log.d("Resp ", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            if (success.equals("true")) {
                                String message = jsonObject.getString("message");
                                showToast(message);
                                profilePic.setImageResource(R.mipmap.add_new);
                                profilePicTwo.setImageResource(R.mipmap.add_new);
                                profilePicThree.setImageResource(R.mipmap.add_new);

                                if (loginType.equals("Patient")) {
                                    Intent i_back = new Intent(AddPrescription.this, PatElectronicMedicalRecords.class);
                                    i_back.putExtra("tabsContainer", 1);
                                    i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i_back);
                                    finish();
                                    dismissDialog();
                                }else if(pharmaciesList.size()>0){

                                    dismissDialog();
                                    // Each returned file link id becomes one forwardable item. For
                                    // example, data entries with ids 31 and 32 join into "31,32"
                                    // with a count of 2, and ShowAlert splits them back into two
                                    // forward requests.
                                    ArrayList<String> fileLinkIds=new ArrayList<>();
                                    if(jsonObject.getJSONArray("data").length()>0){
                                        for(int i=0;i< jsonObject.getJSONArray("data").length();i++){
                                            String encounterFileLinkId="";
                                            encounterFileLinkId= jsonObject.getJSONArray("data").getJSONObject(i).getString("encounterFileLinkId");
                                            fileLinkIds.add(encounterFileLinkId);
                                        }
                                        String joined = String.join(",", fileLinkIds);

                                        Log.d("test","val is: "+joined);
                                        ShowAlert("image",joined,jsonObject.getJSONArray("data").length());

                                    }else {
                                        String encounterFileLinkId= jsonObject.getJSONArray("data").getJSONObject(0).getString("encounterFileLinkId");
                                        ShowAlert("image",encounterFileLinkId,1);
                                    }

                                }
                                else {

                                    Intent i_back = new Intent(AddPrescription.this, DoctorEMR.class);
                                    i_back.putExtra("tabsContainer", 1);
                                    i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i_back);
                                    finish();
                                    dismissDialog();
                                }
                            } else if (success.equals("false")) {
                                showToast(getString(R.string.try_again));
                                dismissDialog();
                            }

                        } catch (JSONException e) {
                            // Handled as in the support upload: a parse failure triggers
                            // sessionLogin and a try-again toast, and the upload is not retried.
                            e.printStackTrace();
                            dismissDialog();
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            showToast(getString(R.string.try_again));
                        }

                    }
                }, entity.build());
        PregAppApplication.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Refuses a sixth image, then asks whether to take a photo or pick one from the gallery.
     */
    private void showFileChooser() {
        if (mFile.size() >= 5) {
            showToast("You cannot upload anymore files");
            return;
        }

        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permission is checked once for either option. When the check returns false no
                // intent starts here; userChoosenTask remembers the option so that
                // onRequestPermissionsResult can start it after a grant.
                boolean result = Utility.checkPermission(AddPrescription.this);

                if (options[which].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();
                } else if (options[which].equals("Choose from Gallery")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();
                }
            }
        });
        builder.show();
    }

    // take a photo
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
                // The authority has to match a FileProvider declared for the app. The content URI
                // lets the camera app write the full-size photo into the temp file, which is why
                // onCaptureImageResult reads currentPhotoPath instead of the returned intent.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evlevan.dot.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }

    }

    // open gallery intent
    private void galleryIntent() {
        // ACTION_PICK with an image type offers only images, and the chooser lets the user pick
        // the app that handles it.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture comes back with a different result code and is ignored, so
        // mFile only grows on success.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult(data);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between the prefix and the suffix, so two
        // photos taken within the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path
        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    //show image from gallery
    private void onSelectFromGalleryResult(Intent data) {
        // The URI is resolved to a file path for the upload list, while the preview is decoded
        // from the URI itself through UserPicture.
        Uri imageUri = data.getData();
        mFile.add(new File(getPath(imageUri)));

        // The list size after adding picks the slot. Size 1 fills the first view and enables the
        // second, and so on up to size 5, which fills the last view and warns that no more can be
        // added. For example, a third pick gives size 3, shows in the third view and enables the
        // fourth.
        if (mFile.size() == 1) {
            UserPicture userPictureProfile = null;
            // If the preview cannot be decoded, the file still stays in mFile and will be
            // uploaded; only the picture in the slot is missing.
            try {
                userPictureProfile = new UserPicture(imageUri, getContentResolver());
                profilePic.setImageBitmap(userPictureProfile.getBitmap());
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath = getPath(imageUri);
            profilePicTwo.setEnabled(true);
        } else if (mFile.size() == 2) {

            UserPicture userPictureProfile = null;
            try {
                userPictureProfile = new UserPicture(imageUri, getContentResolver());
                profilePicTwo.setImageBitmap(userPictureProfile.getBitmap());

            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath = getPath(imageUri);
            profilePicThree.setEnabled(true);
        } else if (mFile.size() == 3) {
            UserPicture userPictureProfile = null;
            try {
                userPictureProfile = new UserPicture(imageUri, getContentResolver());
                profilePicThree.setImageBitmap(userPictureProfile.getBitmap());
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath = getPath(imageUri);
            profilePicFour.setEnabled(true);
        } else if (mFile.size() == 4) {
            UserPicture userPictureProfile = null;
            try {
                userPictureProfile = new UserPicture(imageUri, getContentResolver());
                profilePicFour.setImageBitmap(userPictureProfile.getBitmap());
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath = getPath(imageUri);
            profilePicFive.setEnabled(true);
        } else if (mFile.size() == 5) {
            UserPicture userPictureProfile = null;
            try {
                userPictureProfile = new UserPicture(imageUri, getContentResolver());
                profilePicFive.setImageBitmap(userPictureProfile.getBitmap());
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath = getPath(imageUri);
            showToast("You cannot upload anymore files");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the option chosen in showFileChooser once the read-storage request is granted; a
        // denial leaves everything as it was.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Gallery"))
                        galleryIntent();
                }
                break;
        }
    }

    //Show Image from camera
    private void onCaptureImageResult(Intent data) {
        // The photo was already written to currentPhotoPath through EXTRA_OUTPUT, so the returned
        // intent is not read.
        mFile.add(new File(currentPhotoPath));
        Log.d("mfileimage", currentPhotoPath);

        // Same slot rule as the gallery path, but setPic scales the photo to the view it goes
        // into.
        if (mFile.size() == 1) {
            setPic(profilePic);
            imagePath = currentPhotoPath;
            profilePicTwo.setEnabled(true);
        } else if (mFile.size() == 2) {
            setPic(profilePicTwo);
            imagePath = currentPhotoPath;
            profilePicThree.setEnabled(true);
        } else if (mFile.size() == 3) {
            setPic(profilePicThree);
            imagePath = currentPhotoPath;
            profilePicFour.setEnabled(true);
        } else if (mFile.size() == 4) {
            setPic(profilePicFour);
            imagePath = currentPhotoPath;
            profilePicFive.setEnabled(true);
        } else if (mFile.size() == 5) {
            setPic(profilePicFive);
            imagePath = currentPhotoPath;
            showToast("You cannot upload anymore images");
        }
    }

    /**
     * Set the Profile Picture
     */
    private void setPic(ImageView profile) {
        // Get the dimensions of the View
        int targetW = profile.getWidth();
        int targetH = profile.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight, without allocating
        // any pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        // For example, a 4000x3000 photo for a 400x300 view gives min(10, 10) = 10. BitmapFactory
        // rounds sample sizes down to a power of two, so it decodes at 1/8 scale, which is
        // 500x375.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // The second pass decodes the actual pixels at the reduced size.
        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        profile.setImageBitmap(bitmap);
    }

    /**
     * Resolve the file path of an image URI
     */
    public String getPath(Uri uri) {
        // A null URI shows a try-again toast and returns null instead of a path.
        if (uri == null) {
            Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            Log.d("AddPrescription", "Failed to parse image path from image URI " + uri);
            return null;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        // Queries the media store for the file path column; if no cursor comes back, the URI's own
        // path is used instead.
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read, as one URI names one image.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return uri.getPath();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further page changes from being posted. Stopping the
        // activity's own queue halts its pending lookup and save requests, while requests on the
        // application-wide queue carry on.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Reads at most five cached advertisements, builds their pages, and starts the automatic
     * rotation.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<>();
        JSONArray addArray = PregAppApplication.getAdvertisement();
        try {
            // A null cached array skips the loop and leaves the strip with an empty adapter.
            for (int i = 0; addArray != null && i < Math.min(5, addArray.length()); i++) {

                adModel = new AdModel();
                JSONObject advertisementDict = addArray.getJSONObject(i);

                // An entry without a file gets no image name but still keeps its link and
                // description.
                if (!advertisementDict.isNull("file")) {
                    JSONObject fileDict = advertisementDict.getJSONObject("file");
                    advertisementUrl = "https://clinic.example/app/file/" + fileDict.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }

                adModel.setAdsUrl(advertisementDict.getString("adsUrl"));
                adModel.setAdsDesc(advertisementDict.getString("adsDesc"));
                adModelArrayList.add(adModel);

            }
            advertisementStrip.setAdapter(new AdViewPagerAdapter(this, adModelArrayList));

            // Timer ticks run on a background thread, so each tick posts Update to a Handler
            // created here on the main thread, where the ViewPager may be changed.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {

                    // When the index reaches the page count, the close button appears and the
                    // index wraps to zero. For example, with three ads the pages show 0, 1 and 2,
                    // then the fourth tick wraps to 0 and reveals the close button.
                    if (currentPage == adModelArrayList.size()) {
                        close_add.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }

                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            swipeTimer = new Timer();
            // The first page change comes after 2.5 seconds, then one every 3.5 seconds until
            // onDestroy.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 3500);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to forward the saved item, then lists the loaded pharmacies. datatype, either
     * "presc" or "image", ends the forward path, and Id is one id, or comma-joined ids when
     * idCount is above one.
     */
    public void ShowAlert( String datatype, String  Id, int idCount){

        ArrayList<String> listpharmacy=new ArrayList<>();
        androidx.appcompat.app.AlertDialog.Builder pharma=new androidx.appcompat.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyleRegistration);
        // The dialog cannot be dismissed by back or by touching outside, so the user has to choose
        // Ok or Cancel.
        builder1.setCancelable(false);
        builder1.setMessage("Do You want to Forward the Prescription to pharmacy");
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String[] listItems;

                        // Names are added in pharmaciesList order, so the position of the tapped
                        // name is the index of that pharmacy in the list.
                        for (int r=0;r<pharmaciesList.size();r++){
                            listpharmacy.add(pharmaciesList.get(r).getName());
                        }
                        listItems=new String[listpharmacy.size()];
                        String[] phar_name = listpharmacy.toArray(listItems);
                        pharma.setCancelable(false);
                        pharma.setItems(phar_name, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Log.d("toms","selected position is :  "+which+" phara,mcies  id is :  "+pharmaciesList.get(which).getId());
                                // Sends one forward request per id. For example, Id "31,32" with
                                // idCount 2 sends item 31 and then item 32 to the same pharmacy.
                                if(idCount==1){

                                    uploadPrescriptionToPharmacy(datatype,pharmaciesList.get(which).getId(),Id);
                                }else {

                                    for(int m=0;m<idCount;m++){
                                        String[] itemIds=Id.split(",");
                                        Log.d("test","splitted Pres ID is :  "+itemIds[m]);
                                        uploadPrescriptionToPharmacy(datatype,pharmaciesList.get(which).getId(),itemIds[m]);
                                    }
                                }
                            }
                        });
                        pharma.create().show();
                        dialog.dismiss();
                    }
                });

        // Declining returns to the doctor's record screen on tab 1.
        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        Intent i_back = new Intent(AddPrescription.this, DoctorEMR.class);
                        i_back.putExtra("tabsContainer", 1);
                        i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i_back);
                        finish();
                    }
                });

        androidx.appcompat.app.AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Sends an empty JSON body to the forward path built from the pharmacy id, the item id and the
     * datatype. Each success shows the server's message and returns to the doctor's record screen.
     */
    private void uploadPrescriptionToPharmacy(String datatype,  String pharmacyId, String itemId) {
        JSONObject body=new JSONObject();
        String url="https://clinic.example/app/api/encounter/op/presc/"+pharmacyId+"/"+itemId+"/"+datatype;
        VolleyPostRequestNew uploadPresToPharma= new VolleyPostRequestNew(url,body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("tomo","test resp for cancelling order is :  "+response.toString());
                try {
                    showToast(response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent i_back = new Intent(AddPrescription.this, DoctorEMR.class);
                i_back.putExtra("tabsContainer", 1);
                i_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_back);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only show a try-again toast; unlike the other requests, no re-login is
                // attempted here.
                showToast(getString(R.string.try_again));
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(uploadPresToPharma);
        // Zero initial timeout with Volley's default retry count and backoff, set after queueing
        // as in the other requests.
        uploadPresToPharma.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


}
