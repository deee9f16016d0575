/*
 * Shows a patient's appointment bookings in one RecyclerView, filtered by status buttons for
 * active, call completed, rejected, cancelled and expired, plus an Others button that reveals the
 * extra rows. Each status button's listener calls getNotifications with a status-specific URL and
 * binds a new adapter to that status's list. The response handler refills the five lists, writes
 * counts into the button labels and notifies the current adapter. The book button reads
 * statusAtcive, which getStatusState fills asynchronously, and the doctor and name values loaded
 * from SharedPreferences in onCreate. An "Invalid Session" reply triggers one re-login through
 * SessionTimeout and a retry, guarded by sessionRetried.
 */
package com.evlevan.dot.Patient;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evlevan.dot.PatientAdapters.PatNotificationsAdapter;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctormodels.NotificationsModelDr;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient screen listing bookings by status, with a floating button that starts booking only when
 * the account is Active, a doctor is selected and a name is on file.
 */
public class PatAppointmentList extends BaseActivityPatient {
    SharedPreferences sharedPreferences;
    PatNotificationsAdapter notifListAdapter;
    ArrayList<NotificationsModelDr> modelslist;
    /**
     * One list per status group; the accepted list holds both "requested" and "accepted" bookings,
     * and getNotifications empties all five before each request.
     */
    ArrayList<NotificationsModelDr> acceptedModelDrArrayList,rejectedModelDrArrayList,cancelledModelDrArrayList,expiredModelDrArrayList,clcompletedModelDrArrayList;
    RecyclerView notif_list;
    RadioGroup radioGroup;
    RadioButton radioBtn_accepted, radioBtn_rejected, radioBtn_cancelled,radioBtn_clcompleted, radioBtn_expired,radioBtn_others;
    TextView empty_txt;
    FloatingActionButton fabBookAppointment;
    /**
     * Loaded from the "isDoctorSelected" preference; false when the preference is absent.
     */
    boolean isSelected;
    String providerId;
    String patName;
    String emergencyMobileNumber;
    String status;
    /**
     * Holds the "data" string from the getStatus call; it stays null until that asynchronous
     * response arrives, and the book button handles null by asking again.
     */
    String statusAtcive;
    /**
     * Extra rows shown once Others is chosen and hidden again when Active is chosen.
     */
    LinearLayout lay_expired,lay_reject;
    /**
     * Set before the single re-login attempt and cleared on the next successful response, so one
     * invalid session triggers at most one retry.
     */
    boolean sessionRetried;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_appointment_list);

        customActiobar(getResources().getString(R.string.appointment_title));
        setUpPatientBottomBar(PatAppointmentList.this);
        settingsType(PatientMenu.getPatientMenu(), PatAppointmentList.this);
        notif_list = (RecyclerView)findViewById(R.id.notif_list);
        empty_txt = (TextView)findViewById(R.id.empty_txt);
        fabBookAppointment = (FloatingActionButton)findViewById(R.id.fab);
        radioGroup = (RadioGroup) findViewById(R.id.types_group);
        radioBtn_accepted = (RadioButton) findViewById(R.id.btn_patacptd);
        radioBtn_clcompleted = (RadioButton) findViewById(R.id.btn_patclcmplt);
        radioBtn_rejected = (RadioButton) findViewById(R.id.btn_patrejected);
        radioBtn_cancelled = (RadioButton) findViewById(R.id.btn_patcancelled);
        radioBtn_expired = (RadioButton) findViewById(R.id.btn_patexpired);
        radioBtn_others = (RadioButton) findViewById(R.id.btn_patOthers);
        lay_expired = (LinearLayout) findViewById(R.id.lay_expired);
        lay_reject = (LinearLayout) findViewById(R.id.grp_rej);

        // The lists must exist before any listener fires, because getNotifications clears them and
        // the adapters are bound to these same instances.
        modelslist = new ArrayList<NotificationsModelDr>();
        acceptedModelDrArrayList=new ArrayList<NotificationsModelDr>();
        clcompletedModelDrArrayList=new ArrayList<NotificationsModelDr>();
        rejectedModelDrArrayList=new ArrayList<NotificationsModelDr>();
        cancelledModelDrArrayList=new ArrayList<NotificationsModelDr>();
        expiredModelDrArrayList=new ArrayList<NotificationsModelDr>();

        notif_list.setHasFixedSize(true);
              /* use a linear layout manager */
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        notif_list.setLayoutManager(layoutManager);
        notif_list.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        notif_list.setItemAnimator(new DefaultItemAnimator());
        // Local preferences handle for the profile store; the provider id read here is passed to
        // BookAppointment.
        SharedPreferences sharedPreferences = getSharedPreferences("PatProfilePref",
                MODE_PRIVATE);
        isSelected = sharedPreferences.getBoolean("isDoctorSelected", false);
        providerId = sharedPreferences.getString("providerId", null);

        // Second store holding the patient's name and emergency contact; either may be null when
        // not saved.
        SharedPreferences sharedPreferences1 = getSharedPreferences("MyPref_Patient",
                MODE_PRIVATE);

        patName = sharedPreferences1.getString("username", null);
        emergencyMobileNumber = sharedPreferences1.getString("emergencyContactNumber", null);
        Log.d("test", "pat name is : " + patName);
        // Fires the status request early so statusAtcive is usually set by the time the user taps
        // the book button; the reply is not awaited.
        getStatusState();

        fabBookAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decision order: a null status re-requests it and shows nothing, so the user must
                // tap again. Any other non-"Active" value, including the literal "null", shows the
                // pending-approval alert. For example, with status "Active", a selected doctor and
                // a saved name, BookAppointment opens with providerId.
                if (statusAtcive!=null && !statusAtcive.equals("null"))
                {
                    if (statusAtcive.equals("Active")){

                        if (isSelected){
                            // A name saved as the text "null" counts as missing, the same as null
                            // or empty, and leads to the profile prompt.
                            if (patName == null || patName.isEmpty() || patName.equals("null") || patName.length() == 0) {
                                showAlert("Profile", "Please fill your Name to book appointment");

                            } else {
                                startActivity(new Intent(PatAppointmentList.this, BookAppointment.class)
                                        .putExtra("providerId",providerId));
                            }
                        }
                        else {
                            // On OK this alert goes to DoctorsList, because statusAtcive is
                            // "Active" on this path.
                            showAlert("Doctor", "You have not selected any Doctor, Please Select doctor to book appointment");
                        }
                    }
                    else
                        ShowAlert();
                }
                else if (statusAtcive == null)
                {
                    getStatusState();
                }
                else
                {
                    ShowAlert();
                }


            }
        });
        // The button is checked before its listener is attached, so no request fires here; the
        // first load comes from the connectivity check at the end of onCreate.
        radioBtn_accepted.setChecked(true);

        // Checking Others checks Expired, whose listener fetches expired bookings. It also reveals
        // the expired and rejected rows. Unchecking Others does nothing because of the isChecked
        // test.
        radioBtn_others.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked())
                {
                    radioBtn_expired.setChecked(true);
                    lay_expired.setVisibility(View.VISIBLE);
                    lay_reject.setVisibility(View.VISIBLE);

                }
            }
        });


        // Each status listener follows the same pattern: fetch with the status URL, bind a new
        // adapter to that status's list, and uncheck the other buttons by hand. Each unchecked
        // button's listener then runs with isChecked false and returns without acting.
        radioBtn_accepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    // The request is asynchronous, so the adapter below starts with the list that
                    // getNotifications just emptied, and rows appear when the response calls
                    // notifyDataSetChanged.
                    getNotifications("https://telemed-api.example/dot/api/tele-medicine/bookings?status=active");
                    notifListAdapter = new PatNotificationsAdapter(PatAppointmentList.this,acceptedModelDrArrayList );
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcompleted.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    // Only this listener unchecks Others and hides the extra rows, which returns
                    // the screen to its initial layout.
                    radioBtn_others.setChecked(false);

                    lay_expired.setVisibility(View.GONE);
                    lay_reject.setVisibility(View.GONE);

                }
            }
        });

        // Unlike the Active listener, this one leaves Others and the extra rows as they are.
        radioBtn_clcompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    getNotifications("https://telemed-api.example/dot/api/tele-medicine/bookings?status=callcompleted");
                    notifListAdapter = new PatNotificationsAdapter(PatAppointmentList.this,clcompletedModelDrArrayList );
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_accepted.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_rejected.setChecked(false);


                }
            }
        });

        // Rejected bookings are fetched and bound to their own list; Others and the extra rows are
        // left untouched.
        radioBtn_rejected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    getNotifications("https://telemed-api.example/dot/api/tele-medicine/bookings?status=rejected");
                    notifListAdapter = new PatNotificationsAdapter(PatAppointmentList.this,rejectedModelDrArrayList );
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcompleted.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_accepted.setChecked(false);

                }
            }
        });

        // Cancelled bookings are fetched and bound to their own list; Others is left checked if it
        // was.
        radioBtn_cancelled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    getNotifications("https://telemed-api.example/dot/api/tele-medicine/bookings?status=cancelled");
                    notifListAdapter = new PatNotificationsAdapter( PatAppointmentList.this,cancelledModelDrArrayList);
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_accepted.setChecked(false);
                    radioBtn_clcompleted.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_rejected.setChecked(false);


                }
            }
        });


        // Reached directly or through Others. Re-checking this already checked button below does
        // not call the listener again, because CompoundButton only notifies on a state change, so
        // there is no loop.
        radioBtn_expired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    getNotifications("https://telemed-api.example/dot/api/tele-medicine/bookings?status=expired");
                    notifListAdapter = new PatNotificationsAdapter(PatAppointmentList.this, expiredModelDrArrayList);
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_expired.setChecked(true);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcompleted.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    radioBtn_accepted.setChecked(false);


                }
            }
        });




        // The first load runs only with a connection and only for the Active filter; offline, a
        // snackbar appears and the list stays empty until a button is chosen.
        NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(this);
        boolean isConnected = networkConnectionDetector.isConnectingToInternet();
        if (isConnected)
        {
            if (radioBtn_accepted.isChecked()) {

                getNotifications("https://telemed-api.example/dot/api/tele-medicine/bookings?status=active");
                notifListAdapter = new PatNotificationsAdapter(this,acceptedModelDrArrayList );
                notif_list.setAdapter(notifListAdapter);

            }
        }
        else
        {
            snackBarText(getResources().getString(R.string.no_internet));
        }

    }


    /**
     * Non-cancelable dialog whose OK button always leaves this screen. It opens DoctorsList for
     * the "Doctor" alert while the status is "Active", otherwise PatProfile, and finishes this
     * activity in both cases.
     */
    private void showAlert(final String alertType, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PatAppointmentList.this, R.style.MyAlertDialogStyleRegistration);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // statusAtcive is non-null here because the book button calls showAlert
                        // only after checking that it equals "Active".
                        if (alertType.equals("Doctor")&&statusAtcive.equals("Active")) {
                            Intent intent = new Intent(PatAppointmentList.this, DoctorsList.class);
                            startActivity(intent);
                            finish();
                        }  else {
                            Intent intent = new Intent(PatAppointmentList.this, PatProfile.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Fetches the account status and stores the raw "data" string. A JSON error leaves the
     * previous value, and a network error only dismisses any progress dialog, so statusAtcive may
     * stay null.
     */
    private void getStatusState()  {
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://telemed-api.example/dot/api/patient/getStatus",new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("response123", response.toString());

                try {

                    statusAtcive = response.getString("data");
                    Log.d("statusres","is "+statusAtcive);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();

            }
        });
        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
    }

    /**
     * Dismiss-only notice used when the status is anything other than "Active".
     */
    public void ShowAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PatAppointmentList.this, R.style.MyAlertDialogStyleRegistration);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("You request is pending for approval, Please contact Admin for any further help.");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Clears every status list, not just the one for ServiceUrl, then posts to the URL with no
     * body. The response fills the lists by each booking's bookingStatus, so one reply can
     * populate several lists.
     */
    public void getNotifications(final String ServiceUrl) {
if(acceptedModelDrArrayList.size()>0)
    acceptedModelDrArrayList.clear();
if(rejectedModelDrArrayList.size()>0)
    rejectedModelDrArrayList.clear();
if(cancelledModelDrArrayList.size()>0)
    cancelledModelDrArrayList.clear();
if(clcompletedModelDrArrayList.size()>0)
    clcompletedModelDrArrayList.clear();
if(expiredModelDrArrayList.size()>0)
    expiredModelDrArrayList.clear();




        // The dialog is dismissed in both the success and error listeners before any parsing.
        showProgressDialog();
        Log.d("test", "API is "+ServiceUrl);

        VolleyPostRequestNew jsonObjectRequest = new VolleyPostRequestNew(ServiceUrl,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("notifications", response.toString());
                dismissDialog();

                try {

                    // "success" is compared as a string, so a missing key throws and ends in the
                    // catch without updating the screen.
                    if (response.getString("success").equals("true")) {
                        sessionRetried = false;

                        JSONArray bookings = response.getJSONArray("data");
                        // The whole array is handed to PregAppApplication before parsing,
                        // including any trailing counts entry.
                        PregAppApplication.setPatAppointmentsData(bookings);
                        if (bookings.length() > 0) {
                            Log.d("accepted", "is " + bookings.length());
                            empty_txt.setVisibility(View.GONE);
                            notif_list.setVisibility(View.VISIBLE);
                            // Each element becomes one booking model. Count labels are refreshed
                            // on every pass from the same source, so the final labels match a
                            // single update.
                            for (int i = 0; i < bookings.length(); i++) {
                                // A new editor is taken on each pass; the only value written is
                                // the first booking's opId, applied at the end of the pass.
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref_Patient", MODE_PRIVATE).edit();
                                JSONObject arrayListJSONObject = bookings.getJSONObject(i);
                                Log.d("rejecte", "is " + arrayListJSONObject.length());
                                // With two or more entries the last one is read as the counts
                                // object. For example, with three entries the counts come from
                                // index 2, and each label changes only when its field is not null.
                                if (bookings.length() > 1) {
                                    JSONObject counts = bookings.getJSONObject(bookings.length() - 1);
                                    String accept = counts.getString("reqAccCount");
                                    if (!counts.isNull("reqAccCount"))
                                        radioBtn_accepted.setText("Active: " + accept);
                                    String rejectLength = counts.getString("rejCount");
                                    if (!counts.isNull("rejCount"))
                                        radioBtn_rejected.setText("Rejected: " + rejectLength);
                                    String cancelLength = counts.getString("canCount");
                                    if (!counts.isNull("canCount"))
                                        radioBtn_cancelled.setText("Cancelled: " + cancelLength);
                                    String expiredLength = counts.getString("expCount");
                                    if (!counts.isNull("expCount"))
                                        radioBtn_expired.setText("Expired: " + expiredLength);
                                    String clCompletedLength = counts.getString("completedCount");
                                    if (!counts.isNull("completedCount"))
                                        radioBtn_clcompleted.setText("Callcompleted: " + clCompletedLength);
                                } else if (bookings.length() == 1) {
                                    if (!arrayListJSONObject.isNull("reqAccCount")) {
                                        if (arrayListJSONObject.getString("reqAccCount").equals("0"))
                                            empty_txt.setVisibility(View.VISIBLE);
                                        radioBtn_accepted.setText("Active: " + arrayListJSONObject.getString("reqAccCount"));
                                    }
                                    if (!arrayListJSONObject.isNull("rejCount")) {
                                        if (arrayListJSONObject.getString("rejCount").equals("0"))
                                            empty_txt.setVisibility(View.VISIBLE);
                                        radioBtn_rejected.setText("Rejected: " + arrayListJSONObject.getString("rejCount"));
                                    }
                                    if (!arrayListJSONObject.isNull("canCount")) {
                                        if (arrayListJSONObject.getString("canCount").equals("0"))
                                            empty_txt.setVisibility(View.VISIBLE);
                                        radioBtn_cancelled.setText("Cancelled: " + arrayListJSONObject.getString("canCount"));
                                    }
                                    if (!arrayListJSONObject.isNull("expCount")) {
                                        if (arrayListJSONObject.getString("expCount").equals("0"))
                                            empty_txt.setVisibility(View.VISIBLE);
                                        radioBtn_expired.setText("Expired: " + arrayListJSONObject.getString("expCount"));
                                    }
                                    if (!arrayListJSONObject.isNull("completedCount")) {
                                        if (arrayListJSONObject.getString("completedCount").equals("0"))
                                            empty_txt.setVisibility(View.VISIBLE);
                                        radioBtn_clcompleted.setText("Callcompleted: " + arrayListJSONObject.optString("completedCount"));
                                    }

                                }
                                // Each field is copied only when present and non-null; absent
                                // fields stay at the model's defaults.
                                NotificationsModelDr itemObjects = new NotificationsModelDr();
                                if (!arrayListJSONObject.isNull("bookingId"))
                                    itemObjects.setBookingID(arrayListJSONObject.getString("bookingId"));
                                if (!arrayListJSONObject.isNull("bookingStatus"))

                                    itemObjects.setBookingStatus(arrayListJSONObject.getString("bookingStatus"));
                                if (!arrayListJSONObject.isNull("doctorId"))

                                    itemObjects.setDoctorId(arrayListJSONObject.getString("doctorId"));
                                // The reason is nested: "reason1" is an object whose
                                // "admAppointmentReason" holds the text.
                                if (!arrayListJSONObject.isNull("reason1")) {
                                    JSONObject getReason = arrayListJSONObject.getJSONObject("reason1");
                                    if (!getReason.isNull("admAppointmentReason"))
                                        itemObjects.setReason(getReason.getString("admAppointmentReason"));
                                }
                                if (!arrayListJSONObject.isNull("apptTime"))
                                    itemObjects.setDate(arrayListJSONObject.getString("apptTime"));
                                if (!arrayListJSONObject.isNull("docName"))
                                    itemObjects.setname(arrayListJSONObject.getString("docName"));
                                if (!arrayListJSONObject.isNull("callType"))
                                    itemObjects.setCallType(arrayListJSONObject.getString("callType"));
                                if (!arrayListJSONObject.isNull("appointmentStartTime"))
                                    itemObjects.setAppointmentStartTime(arrayListJSONObject.getString("appointmentStartTime"));
                                editor.putString("opId", bookings.getJSONObject(0).getString("opId"));
                                editor.apply();

                            // Routing by status: "requested" or "accepted" go to the active list;
                            // "callcompleted", "rejected", "cancelled" and "expired" go to their
                            // own lists. Any other value builds the model but adds it nowhere.
                            if (arrayListJSONObject.getString("bookingStatus").equals("requested") || arrayListJSONObject.getString("bookingStatus").equals("accepted")) {
                                acceptedModelDrArrayList.add(itemObjects);
                            } else if (arrayListJSONObject.getString("bookingStatus").equals("callcompleted")) {
                                clcompletedModelDrArrayList.add(itemObjects);
                            } else if (arrayListJSONObject.getString("bookingStatus").equals("rejected")) {
                                rejectedModelDrArrayList.add(itemObjects);
                            } else if (arrayListJSONObject.getString("bookingStatus").equals("cancelled")) {
                                cancelledModelDrArrayList.add(itemObjects);
                            } else if (arrayListJSONObject.getString("bookingStatus").equals("expired")) {
                                expiredModelDrArrayList.add(itemObjects);
                            }
                                // Refreshes whichever adapter the last chosen button bound, once
                                // per element.
                                notifListAdapter.notifyDataSetChanged();

                        }

                    } else {
                        // An empty data array hides the list and shows the empty text; the labels
                        // keep their earlier counts.
                        notif_list.setVisibility(View.GONE);
                        empty_txt.setVisibility(View.VISIBLE);
                    }
                } else if (response.getString("success") .equals("false")&& response.getString("message").equals("Invalid Session")) {
                    if (!sessionRetried) {
                        sessionRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                // Retries with the same URL, which clears the lists again before
                                // the new request.
                                getNotifications(ServiceUrl);
                            }
                        }, PatAppointmentList.this);
                    }

                }} catch (JSONException e) {
                    // A parse error stops the loop where it occurs, so lists and labels keep
                    // whatever was filled up to that element.
                    e.printStackTrace();
                } }}, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only close the progress dialog; the lists stay as cleared at
                // the start of the call.
                dismissDialog();

            }
        });



        // Default Volley timeout with one retry after the first attempt, and the timeout grows by
        // the default backoff multiplier on that retry.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        PregAppApplication.getInstance().addToRequestQueue(jsonObjectRequest, null);

    }

}
