/*
 * Shows one patient's profile to a super user and lets them start a voice or video tele-call to
 * that patient. onCreate reads the patient id from the launching intent and passes it to
 * getPatientProfile, which first fires loadBookingId and then requests the profile, filling the
 * views when the response arrives. A tap on a call button checks connectivity, shows the progress
 * dialog and calls startTeleCall; a successful create opens the doctor-side call screen, and a
 * refusal sends the user to the payment screen. The Volley callbacks share state through fields
 * such as teleMedicine_Id, bookingId and img_url.
 */
package com.evlevan.dot.superUser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evlevan.dot.Doctor.DrVideoCall;
import com.evlevan.dot.Doctor.DrVoiceCall;
import com.evlevan.dot.Patient.PatVideoCall;
import com.evlevan.dot.Patient.PatVoiceCall;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.paytmpayment.PaytmActivity;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself so that onClick handles both call buttons by view id.
 */
public class SuperUserPatProfile extends BaseActivity implements View.OnClickListener {

    RelativeLayout relativeLayout,nextAppointmentLayout;
    ScrollView scrollView;
    TextView appointmentId;
    CircleImageView patient_profilePic;
    TextView name, husbandorMotherName, email, mobile, husbandMobile,registerKey;
    TextView dueDate;
    Button videoCall, voiceCall;
    /**
     * Holds the raw modifiedDate string from the profile response, shown as-is as the next
     * appointment.
     */
    private String nextAppointment;
    RequestQueue requestQueue;
    /**
     * Stays null when the profile has no image; otherwise it holds the file URL built from
     * newFileName, which displayProfileImage reads.
     */
    String img_url = null;
    ImageLoader img;
    ImageView advertisementStrip;
    Button close_add;
    /**
     * patientIdEmr is the id from the intent and is reused as the PatientId extra for the call
     * screens. teleMedicine_Id is null until a create response succeeds, and checkPatientWallet
     * reads it.
     */
    private String patientIdEmr,patientOPID,teleMedicine_Id;
    /**
     * bookingId is written asynchronously by loadBookingId and stays null until a bookings
     * response holds an entry for this patient.
     */
    String bookingId, provider_support;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_user_pat_profile);
        customActiobar("Patient Profile");

        relativeLayout = ((RelativeLayout) findViewById(R.id.relativeLayout1));
        nextAppointmentLayout = ((RelativeLayout) findViewById(R.id.nextAppointmentLayout));
        scrollView = ((ScrollView) findViewById(R.id.scrollview));
        appointmentId = ((TextView) findViewById(R.id.appointmentId));
        patient_profilePic = (CircleImageView) findViewById(R.id.profilePic);

        advertisementStrip = (ImageView) findViewById(R.id.pregadds);
        name = (TextView) findViewById(R.id.name);
        husbandorMotherName = (TextView) findViewById(R.id.husband_name);
        mobile = (TextView) findViewById(R.id.mobile);
        husbandMobile = (TextView) findViewById(R.id.husband_mobile);
        registerKey = (TextView) findViewById(R.id.register_key);
        email = (TextView) findViewById(R.id.emailId);
        dueDate = (TextView) findViewById(R.id.duedate);
        voiceCall = (Button) findViewById(R.id.audioCall);
        videoCall = (Button) findViewById(R.id.videoCall);
        close_add = (Button) findViewById(R.id.close_add);

        // Hides the advertisement strip and its close button together; nothing in this class shows
        // them again.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });

        voiceCall.setOnClickListener(this);
        videoCall.setOnClickListener(this);

        // Instantiate the RequestQueue.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();

        Intent intent = getIntent();
        // A missing extra gives null, and string concatenation then makes the profile URL end in
        // "null".
        patientIdEmr = intent.getStringExtra("patientId");

        getPatientProfile(patientIdEmr);
    }



    /**
     * The bookings request and the profile request are queued independently, so their responses
     * can arrive in either order; filling the profile does not wait for bookingId.
     */
    public void getPatientProfile(final String patientId) {
        loadBookingId(patientId);
        VolleyGetRequest jsonObjReq = new VolleyGetRequest("https://api.telehealth.example/app/api/provider/patient/" + patientId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // An empty JSON object is only logged, and the views keep their layout
                        // defaults.
                        if (response.length() > 0) {
                            try {

                                JSONObject obj2 = response.getJSONObject("data");

                                // A JSON null modifiedDate hides the whole next-appointment
                                // section instead of showing empty text.
                                if (!obj2.isNull("modifiedDate")) {
                                    nextAppointment =  obj2.getString("modifiedDate");
                                    appointmentId.setText(nextAppointment);
                                    nextAppointmentLayout.setVisibility(View.VISIBLE);
                                }else{
                                    nextAppointmentLayout.setVisibility(View.GONE);
                                }
                                // firstName, mobileNumber and registerKey are read with no isNull
                                // check, so if one is absent the JSONException skips every later
                                // step. For example, a missing mobileNumber leaves the emergency
                                // contact, email, register key, due date and photo untouched.
                                name.setText(obj2.getString("firstName"));

                                if (!obj2.isNull("husbandOrMother")) {
                                    husbandorMotherName.setText(obj2.getString("husbandOrMother"));
                                }
                                mobile.setText(obj2.getString("mobileNumber"));

                                if (!obj2.isNull("emergencyContactNumber")){
                                    husbandMobile.setText(obj2.getString("emergencyContactNumber"));
                                }

                                // Only email is cleared explicitly on null; the optional
                                // husband/mother name, emergency number and due date keep whatever
                                // text they already had.
                                if (!obj2.isNull("emailId")) {
                                    email.setText(obj2.getString("emailId"));
                                }else {
                                    email.setText("");
                                }
                                registerKey.setText(obj2.getString("registerKey"));

                                if (!obj2.isNull("dueDate")) {
                                    dueDate.setText(obj2.getString("dueDate"));
                                }

                                if (obj2.isNull("imageFile")) {
                                    patient_profilePic.setImageResource(R.mipmap.profile_pic);
                                    img_url = null;
                                } else {
                                    JSONObject imageObj = obj2.getJSONObject("imageFile");
                                    img_url = "https://api.telehealth.example/app/file/" + imageObj.getString("newFileName");

                                    displayProfileImage();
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
            }
        });
        // Adding request to request queue

        requestQueue.add(jsonObjReq);
        // The DefaultRetryPolicy arguments are the initial timeout in milliseconds, the number of
        // retries and the backoff multiplier; the same values are used for each request in this
        // class.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Loads img_url into the round profile view, falling back to the bundled placeholder.
     */
    public void displayProfileImage() {

        try {

            // A URL containing "null" anywhere falls back to the placeholder. If img_url itself is
            // null, contains throws a NullPointerException that the empty catch swallows, which
            // leaves the picture unchanged.
            if (!img_url.contains("null")) {
                img = new ImageLoader(SuperUserPatProfile.this);

                // ImageLoader and Glide are both given the same URL and target view.
                img.DisplayImage(img_url, patient_profilePic);

                Glide.with(this).load(img_url).into(patient_profilePic);
            } else {
                patient_profilePic.setImageResource(R.mipmap.profile_pic);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View view) {



        // Connectivity is checked before the progress dialog is shown, so an offline tap only
        // shows the snackbar.
        boolean isInternetPresent = new NetworkConnectionDetector(this).isConnectingToInternet();
        if (isInternetPresent) {
            int id = view.getId();
            switch (id){
                case R.id.audioCall:
                    showProgressDialog();
                    startTeleCall("audio");
                    break;

                case R.id.videoCall:
                    showProgressDialog();
                    startTeleCall("video");
                    break;
            }

        } else{
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Posts {"callType": "audio"} or {"callType": "video"} to the create endpoint. The progress
     * dialog opened by onClick is dismissed on every path: success, refusal, parse failure, empty
     * response and network error.
     */
    public void startTeleCall(final String callType) {

        JSONObject callBody = new JSONObject();

        try {
            callBody.put("callType", callType);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        final VolleyPostRequestNew jsObjRequest = new VolleyPostRequestNew("https://api.telehealth.example/app/api/tele-medicine/create", callBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response.length()>0){

                    try {

                        String success = response.getString("success");
                        // The flag is read as text and compared with "true"; any other value
                        // counts as a refusal, and a missing key goes to the JSONException path.
                        if (success.equals("true")) {

                            JSONObject dataObj = response.getJSONObject("data");
                            // Kept in a field so that checkPatientWallet can later send the same
                            // id to the patient-side call screens.
                            teleMedicine_Id = dataObj.getString("telemedicineId");


                            dismissDialog();
                            // Only the exact string "video" opens the video screen; any other
                            // callType opens the voice screen with VoiceCall set to "true".
                            if (callType.equals("video")) {
                                Intent intent = new Intent(getApplicationContext(), DrVideoCall.class);
                                intent.putExtra("TeleMedicineId", teleMedicine_Id);
                                intent.putExtra("PatientId", patientIdEmr);
                                intent.putExtra("OpId", patientOPID);
                                startActivity(intent);
                            }
                            else{
                                Intent intent = new Intent(getApplicationContext(), DrVoiceCall.class);
                                intent.putExtra("TeleMedicineId", teleMedicine_Id);
                                intent.putExtra("VoiceCall", "true");
                                intent.putExtra("PatientId", patientIdEmr);
                                intent.putExtra("OpId", patientOPID);
                                startActivity(intent);
                            }


                        }else{
                            // On refusal a non-cancelable dialog shows the server's "message", so
                            // Ok is the only way out. Ok opens PaytmActivity with CLEAR_TOP and
                            // finishes this screen. If "message" is missing, the JSONException
                            // path closes the progress dialog and shows no alert.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SuperUserPatProfile.this, R.style.MyAlertDialogStyleRegistration);
                            builder.setCancelable(false);
                            builder.setMessage(response.getString("message"));

                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                }
                            });

                            builder.create().show();
                            dismissDialog();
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
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        });

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }

    /**
     * Posts with a null body to the check endpoint for the given patient. On success it opens the
     * patient-side call screen with teleMedicine_Id, which is null unless startTeleCall has
     * already succeeded. This method neither shows nor dismisses the progress dialog, and its
     * network errors are ignored.
     */
    public void checkPatientWallet(String patientId, final String callType) {

        final VolleyPostRequestNew jsObjRequest = new VolleyPostRequestNew("https://api.telehealth.example/app/api/tele-medicine/check/" + patientId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.length() > 0) {

                    try {

                        String success = response.getString("success");
                        if (success.equals("true")) {

                            if (callType.equals("video")) {
                                Intent intent = new Intent(getApplicationContext(), PatVideoCall.class);
                                intent.putExtra("TeleMedicineId", teleMedicine_Id);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(getApplicationContext(), PatVoiceCall.class);
                                intent.putExtra("TeleMedicineId", teleMedicine_Id);
                                intent.putExtra("VoiceCall", "true");
                                startActivity(intent);

                            }


                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(SuperUserPatProfile.this, R.style.MyAlertDialogStyleRegistration);
                            builder.setCancelable(false);
                            // On failure the message text comes from "data" here, not from
                            // "message" as in startTeleCall.
                            builder.setMessage(response.getString("data"));

                            // Ok only closes the alert; unlike startTeleCall, a refusal here does
                            // not leave the screen.
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }



    /**
     * Shows the progress dialog, posts with a null body to the bookings endpoint and scans the
     * returned data array for this patient's booking.
     */
    public void loadBookingId(final String patientId){
        showProgressDialog();
        final VolleyPostRequestNew jsObjRequest = new VolleyPostRequestNew("https://api.telehealth.example/app/api/tele-medicine/bookings", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("notifications",patientId);
                // The dialog is dismissed before parsing, so it closes even when the response
                // cannot be parsed.
                dismissDialog();
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {


                        JSONArray dataArray = response.getJSONArray("data");



                        if(dataArray.length()>0){

                            // Every entry is checked and there is no break, so with duplicate
                            // entries the last matching booking wins; if nothing matches,
                            // bookingId keeps its earlier value.
                            for(int i=0;i<dataArray.length();i++){

                                JSONObject dataObj = dataArray.getJSONObject(i);
                                Log.d("notifications",patientId);
                                // The nested patient object is read only for logging, but an entry
                                // without it throws and ends the whole scan, so later entries are
                                // never checked. The match itself uses the top-level patientId.
                                Log.d("notifications","response patient Id is:   "+dataObj.getJSONObject("patient").getString("patientId"));
                                String new_patientId = dataObj.getString("patientId");
                                if(new_patientId.equals(patientId)){

                                    bookingId = dataObj.getString("bookingId");
                                    Log.d("notifications","booking id is:  "+bookingId);

                                }
                            }
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();

            }
        });

        // Adding request to request queue
        PregAppApplication.getInstance().addToRequestQueue(jsObjRequest);
        // This request goes through the application's addToRequestQueue helper instead of the
        // requestQueue field, but it uses the same retry settings as the other requests.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }

}
