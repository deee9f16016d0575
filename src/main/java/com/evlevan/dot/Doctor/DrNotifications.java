/*
 * Shows a doctor's tele-medicine bookings one status at a time and lets the doctor act on a single
 * booking. Checking a status radio button calls getNotifications with that status as a query
 * value, then binds a new DrNotificationsAdapter over the matching one of five per-status lists.
 * getNotifications empties all five lists and sends the request. The response writes the
 * per-status counts into the button labels, sorts each returned booking into a list by its
 * bookingStatus, and tells the current adapter to redraw. acceptrejectAppointment,
 * rescheduleAppointment, callComplete and gotoProfile are public entry points that send an action
 * for one booking or open the patient screen; none of them calls getNotifications.
 */
package com.evlevan.dot.Doctor;

import android.content.Context;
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrNotificationsAdapter;
import com.evlevan.dot.doctormodels.NotificationsModelDr;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity on BaseActivityPatient, whose progress dialog, toast and snackbar helpers the requests
 * below use. Each request shows the dialog first and closes it in both its success and error
 * listeners.
 */
public class DrNotifications extends BaseActivityPatient {
    public ArrayList<NotificationsModelDr> modelslist = new ArrayList<>();
    /**
     * One list view serves every status; only its adapter is swapped when the checked button
     * changes.
     */
    RecyclerView notif_list;
    /**
     * Shown when a fetch returns no bookings, or when a single-element reply carries a zero count,
     * in which case it appears alongside the list.
     */
    TextView empty_txt;
    RadioGroup radioGroupActive, radioGroupRejected;
    RadioButton radioBtn_requested, radioBtn_rejected, radioBtn_cancelled, radioBtn_expired, radioBtn_clcmpltd, radioBtn_others;
    /**
     * lay_clcomplted and lay_expired are made visible by the others button and hidden again only
     * by the requested button.
     */
    LinearLayout lay_clcomplted, lay_active, lay_expired;
    /**
     * One list per booking status, filled by getNotifications. After onCreate they are cleared and
     * refilled in place and never reassigned, so the list object handed to an adapter is the one
     * that receives the parsed bookings.
     */
    ArrayList<NotificationsModelDr> requestedArrayList = new ArrayList<>(), clcompletedArrayList = new ArrayList<>(),
            rejectedArrayList = new ArrayList<>(), cancelledArrayList = new ArrayList<>(),
            expiredArrayList = new ArrayList<>();
    /**
     * Adapter most recently bound to notif_list. getNotifications calls notifyDataSetChanged on
     * whichever instance is held here when its response arrives.
     */
    DrNotificationsAdapter notifListAdapter;
    /**
     * statusType holds the path segment picked by acceptrejectAppointment. provider_support is the
     * USER_TYPE login preference, which gotoProfile forwards.
     */
    public String statusType,provider_support;
    /**
     * Limits the re-login-and-retry in the error listener to one attempt. It is reset by any reply
     * that reaches the success listener, so a later unexplained error may trigger one more
     * re-login.
     */
    boolean notifRetried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_notifications);
        customActiobar(getResources().getString(R.string.appointment_title));
        setUpDoctorBottomBar(DrMenu.getdrMenu(), DrNotifications.this);
        settingsTypeDoc(DrMenu.getdrMenu(), DrNotifications.this);
        notif_list = (RecyclerView) findViewById(R.id.notif_list);
        empty_txt = (TextView) findViewById(R.id.empty_txt);
        radioGroupActive = (RadioGroup) findViewById(R.id.gropus);
        radioBtn_requested = (RadioButton) findViewById(R.id.btn_active);
        radioBtn_rejected = (RadioButton) findViewById(R.id.btn_rejected);
        radioBtn_cancelled = (RadioButton) findViewById(R.id.btn_cancelled);
        radioBtn_clcmpltd = (RadioButton) findViewById(R.id.btn_clcmpltd);
        radioBtn_expired = (RadioButton) findViewById(R.id.btn_expired);
        radioBtn_others = (RadioButton) findViewById(R.id.btn_others);
        lay_active = (LinearLayout) findViewById(R.id.group_activated);
        lay_clcomplted = (LinearLayout) findViewById(R.id.group_rejected);
        lay_expired = (LinearLayout) findViewById(R.id.group_expired);
        requestedArrayList = new ArrayList<>();
        clcompletedArrayList = new ArrayList<>();
        rejectedArrayList = new ArrayList<>();
        expiredArrayList = new ArrayList<>();
        cancelledArrayList = new ArrayList<>();
        // The list's own size does not depend on its items, so adapter changes need not trigger a
        // relayout of the RecyclerView itself.
        notif_list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DrNotifications.this);
        notif_list.setLayoutManager(linearLayoutManager);
        notif_list.addItemDecoration(new DividerItemDecoration(DrNotifications.this, DividerItemDecoration.VERTICAL));
        notif_list.setItemAnimator(new DefaultItemAnimator());

        // If USER_TYPE is absent from LoginPref, provider_support stays null and gotoProfile
        // passes that null on.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        provider_support = sharedPreferences.getString("USER_TYPE", null);
        Log.d("providr","is "+provider_support);

        // Checked before any listener is attached, so this does not start a fetch; the first load
        // is made explicitly further down, and only when online.
        radioBtn_requested.setChecked(true);
        // Checking others checks the expired button instead, and the expired listener then loads
        // expired bookings. It also reveals the two extra panels, which stay open while the user
        // moves among the expired, cancelled, completed and rejected buttons.
        radioBtn_others.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking a button from another listener runs this listener with the button
                // unchecked; the guard makes that a no-op.
                if (buttonView.isChecked()) {
                    radioBtn_expired.setChecked(true);
                    lay_clcomplted.setVisibility(View.VISIBLE);
                    lay_expired.setVisibility(View.VISIBLE);
                }
            }
        });
        radioBtn_requested.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // The fetch is started before the adapter is replaced. Volley delivers the
                    // reply later on the main thread, so by then notifListAdapter is the adapter
                    // over requestedArrayList, and that adapter is notified.
                    getNotifications("https://clinic.example/dot/api/tele-medicine/bookings?status=active");
                    notifListAdapter = new DrNotificationsAdapter(DrNotifications.this, requestedArrayList);
                    notif_list.setAdapter(notifListAdapter);
                    // Each sibling unchecked here runs its own listener with isChecked false,
                    // which does nothing, so only this button's fetch runs.
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    radioBtn_others.setChecked(false);
                    // Only this listener hides the two extra panels; the rejected, cancelled,
                    // expired and call-completed listeners leave them as they are.
                    lay_clcomplted.setVisibility(View.GONE);
                    lay_expired.setVisibility(View.GONE);
                }
            }
        });
        // The rejected, cancelled, expired and call-completed listeners follow the same pattern,
        // each with its own status query value and list. None of them unchecks the others button.
        radioBtn_rejected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    getNotifications("https://clinic.example/dot/api/tele-medicine/bookings?status=rejected");
                    notifListAdapter = new DrNotificationsAdapter(DrNotifications.this, rejectedArrayList);
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_expired.setChecked(false);
                }
            }
        });
        radioBtn_cancelled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    getNotifications("https://clinic.example/dot/api/tele-medicine/bookings?status=cancelled");
                    notifListAdapter = new DrNotificationsAdapter(DrNotifications.this, cancelledArrayList);
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_expired.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                }
            }
        });
        radioBtn_expired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                {
                    if (buttonView.isChecked()) {
                        // Reached either directly or through the others button, which checks this
                        // one.
                        getNotifications("https://clinic.example/dot/api/tele-medicine/bookings?status=expired");
                        notifListAdapter = new DrNotificationsAdapter(DrNotifications.this, expiredArrayList);
                        notif_list.setAdapter(notifListAdapter);
                        // The button is already checked here. CompoundButton notifies listeners
                        // only on a change of state, so this call fires nothing and cannot loop.
                        radioBtn_expired.setChecked(true);
                        radioBtn_cancelled.setChecked(false);
                        radioBtn_clcmpltd.setChecked(false);
                        radioBtn_requested.setChecked(false);
                        radioBtn_rejected.setChecked(false);
                    }
                }
            }
        });
        radioBtn_clcmpltd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // The callcompleted status value matches the bookingStatus that the response
                    // sorts into clcompletedArrayList.
                    getNotifications("https://clinic.example/dot/api/tele-medicine/bookings?status=callcompleted");
                    notifListAdapter = new DrNotificationsAdapter(DrNotifications.this, clcompletedArrayList);
                    notif_list.setAdapter(notifListAdapter);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                }
            }
        });
        // The first load of active bookings happens only when a connection is found. It relies on
        // the requested button having been checked above without a listener attached.
        if (new NetworkConnectionDetector(DrNotifications.this).isConnectingToInternet()) {
            if (radioBtn_requested.isChecked()) {
                getNotifications("https://clinic.example/dot/api/tele-medicine/bookings?status=active");
                notifListAdapter = new DrNotificationsAdapter(DrNotifications.this, requestedArrayList);
                notif_list.setAdapter(notifListAdapter);
            }
        } else {
            // When offline at start, nothing is fetched until the user checks a different button.
            // The requested button is already checked, so tapping it again fires nothing.
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Loads bookings for the given status url into the five lists. It re-enters itself with the
     * same url after an Invalid Session reply, and at most once per run of errors after a re-login
     * from the error listener.
     */
    public void getNotifications(final String url) {
        // All five lists are emptied, not only the one for this url, so entries from a previously
        // viewed status do not survive a new fetch. The size checks only skip clearing lists that
        // are already empty.
        if (requestedArrayList.size() > 0) {
            requestedArrayList.clear();
        }
        if (rejectedArrayList.size() > 0)
            rejectedArrayList.clear();
        if (cancelledArrayList.size() > 0)
            cancelledArrayList.clear();
        if (clcompletedArrayList.size() > 0)
            clcompletedArrayList.clear();
        if (expiredArrayList.size() > 0)
            expiredArrayList.clear();
        showProgressDialog();
        // Sent with a null body. Both listeners close the dialog before doing anything else.
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("notifications", response.toString());
                        dismissDialog();
                        notifRetried = false;
                        try {
                            // getString turns a JSON boolean into text, so success matches whether
                            // it arrives as the boolean true or the string true.
                            if (response.getString("success").equals("true")) {
                                JSONArray bookings = response.getJSONArray("data");
                                if (bookings.length() > 0) {
                                    Log.d("accepted","is "+bookings.length());
                                    empty_txt.setVisibility(View.GONE);
                                    notif_list.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < bookings.length(); i++) {
                                        JSONObject jsonNotifications_resp = bookings.getJSONObject(i);
                                        // With two or more elements, the labels are refreshed from
                                        // the last element on every pass. For a data array of 3,
                                        // they are set three times from index 2 with the same
                                        // values. Each of the five count keys must exist there:
                                        // getString throws JSONException for a missing key, and
                                        // the catch below then ends the loop before
                                        // notifyDataSetChanged.
                                        if (bookings.length() > 1) {
                                            // the last item carries the per-status counts
                                            JSONObject jsonObject = bookings.getJSONObject(bookings.length() - 1);
                                            String reqAccCount = jsonObject.getString("reqAccCount");
                                            // An explicit JSON null is read as text by getString,
                                            // but this check leaves the label unchanged.
                                            if (!jsonObject.isNull("reqAccCount"))
                                                radioBtn_requested.setText("Active: " + String.valueOf(reqAccCount));
                                            Log.d("accepteda", "is " + jsonObject.length());
                                            String rejCount = jsonObject.getString("rejCount");
                                            if (!jsonObject.isNull("rejCount"))
                                                radioBtn_rejected.setText("Rejected: " + String.valueOf(rejCount));
                                            String canCount = jsonObject.getString("canCount");
                                            if (!jsonObject.isNull("canCount"))
                                                radioBtn_cancelled.setText("Cancelled: " + String.valueOf(canCount));
                                            String expCount = jsonObject.getString("expCount");
                                            if (!jsonObject.isNull("expCount"))
                                                radioBtn_expired.setText("Expired: " + String.valueOf(expCount));
                                            String completedCount = jsonObject.getString("completedCount");
                                            if (!jsonObject.isNull("completedCount"))
                                                radioBtn_clcmpltd.setText("Callcompleted: " + String.valueOf(completedCount));
                                        } else if (bookings.length() == 1) {
                                            // A single element serves both as the counts record
                                            // and as a booking. Any count of 0 shows empty_txt
                                            // even though the list was made visible above; for
                                            // example, reqAccCount 0 gives the label Active: 0
                                            // together with the empty message.
                                            if (!jsonNotifications_resp.isNull("reqAccCount")) {
                                                if(jsonNotifications_resp.getString("reqAccCount").equals("0"))
                                                    empty_txt.setVisibility(View.VISIBLE);
                                                radioBtn_requested.setText("Active: " + jsonNotifications_resp.getString("reqAccCount"));
                                            }
                                            if (!jsonNotifications_resp.isNull("rejCount")) {
                                                if(jsonNotifications_resp.getString("rejCount").equals("0"))
                                                    empty_txt.setVisibility(View.VISIBLE);
                                                radioBtn_rejected.setText("Rejected: " + jsonNotifications_resp.getString("rejCount"));}
                                            if (!jsonNotifications_resp.isNull("canCount")) {
                                                if(jsonNotifications_resp.getString("canCount").equals("0"))
                                                    empty_txt.setVisibility(View.VISIBLE);
                                                radioBtn_cancelled.setText("Cancelled: " + jsonNotifications_resp.getString("canCount"));}
                                            if (!jsonNotifications_resp.isNull("expCount")) {
                                                if(jsonNotifications_resp.getString("expCount").equals("0"))
                                                    empty_txt.setVisibility(View.VISIBLE);
                                                radioBtn_expired.setText("Expired: " + jsonNotifications_resp.getString("expCount"));}
                                            if (!jsonNotifications_resp.isNull("completedCount")) {
                                                if(jsonNotifications_resp.getString("completedCount").equals("0"))
                                                    empty_txt.setVisibility(View.VISIBLE);
                                                radioBtn_clcmpltd.setText("Callcompleted: " + jsonNotifications_resp.optString("completedCount"));}
                                        }
                                        // Every element, including a counts record, becomes a
                                        // model. isNull is true for both missing and null keys, so
                                        // absent fields are left unset instead of throwing.
                                        NotificationsModelDr notifObj = new NotificationsModelDr();
                                        if (!jsonNotifications_resp.isNull("bookingId"))
                                            notifObj.setBookingID(jsonNotifications_resp.getString("bookingId"));
                                        if (!jsonNotifications_resp.isNull("bookingStatus"))
                                            notifObj.setBookingStatus(jsonNotifications_resp.getString("bookingStatus"));
                                        // The reason text is nested one level down, under
                                        // admAppointmentReason inside reason1.
                                        if (!jsonNotifications_resp.isNull("reason1")) {
                                            JSONObject reasonObj = jsonNotifications_resp.getJSONObject("reason1");
                                            if (!reasonObj.isNull("admAppointmentReason"))
                                                notifObj.setReason(reasonObj.getString("admAppointmentReason"));
                                        }
                                        if (!jsonNotifications_resp.isNull("appointmentStartTime"))
                                            notifObj.setAppointmentStartTime(jsonNotifications_resp.getString("appointmentStartTime"));
                                        if (!jsonNotifications_resp.isNull("apptTime"))
                                            notifObj.setDate(jsonNotifications_resp.getString("apptTime"));
                                        if (!jsonNotifications_resp.isNull("patName"))
                                            notifObj.setname(jsonNotifications_resp.getString("patName"));
                                        if (!jsonNotifications_resp.isNull("patientId"))
                                            notifObj.setPatientID(jsonNotifications_resp.getString("patientId"));
                                        if (!jsonNotifications_resp.isNull("callType"))
                                            notifObj.setCallType(jsonNotifications_resp.getString("callType"));
                                        if (!jsonNotifications_resp.isNull("opId"))
                                            notifObj.setPatientOPID(jsonNotifications_resp.getString("opId"));

                                        // Both requested and accepted bookings go to the Active
                                        // list. optString returns an empty string when
                                        // bookingStatus is missing, so such an element, as a
                                        // counts-only record would be, matches no branch and is
                                        // added nowhere.
                                        if (jsonNotifications_resp.optString("bookingStatus").equals("requested") || jsonNotifications_resp.optString("bookingStatus").equals("accepted")) {
                                            requestedArrayList.add(notifObj);
                                            Log.d("acceptedb", "is " + requestedArrayList.size());
                                        } else if (jsonNotifications_resp.optString("bookingStatus").equals("callcompleted")) {
                                            clcompletedArrayList.add(notifObj);
                                        } else if (jsonNotifications_resp.optString("bookingStatus").equals("rejected")) {
                                            rejectedArrayList.add(notifObj);
                                        } else if (jsonNotifications_resp.optString("bookingStatus").equals("cancelled"))
                                            cancelledArrayList.add(notifObj);
                                        else if (jsonNotifications_resp.optString("bookingStatus").equals("expired"))
                                            expiredArrayList.add(notifObj);
                                    }
                                    // Only the list bound to the current adapter is redrawn. The
                                    // other lists are shown only when their button binds a new
                                    // adapter over them.
                                    notifListAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty data array hides the list; the button labels keep
                                    // the counts from the previous fetch.
                                    notif_list.setVisibility(View.GONE);
                                    empty_txt.setVisibility(View.VISIBLE);
                                }
                            } else if (response.getString("success").equals("false")) {
                                // Only the exact Invalid Session message is handled: it starts a
                                // session login and sends the same url again, which clears the
                                // lists again. Any other failure message leads to nothing beyond
                                // the closed dialog.
                                if (response.getString("message").equals("Invalid Session")) {
                                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                                    getNotifications(url);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure ends handling here. The lists keep whatever was
                            // added before the throw, and the adapter is not notified.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server did answer, so the server-down
                // message is shown. Connectivity and timeout errors get the no-internet snackbar.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (error instanceof NetworkError || error instanceof TimeoutError) {
                    snackBarText(getResources().getString(R.string.no_internet));
                } else if (!notifRetried) {
                    // For any other error, the flag is set before logging in, so a second such
                    // error falls to the no-internet message below instead of retrying again.
                    notifRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // Runs only after the login callback reports back, and repeats the
                            // whole fetch, including clearing the lists.
                            getNotifications(url);
                        }
                    }, DrNotifications.this);
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
        // The retry policy is set on the request after it is enqueued: an initial timeout of 0 ms
        // with Volley's default retry count and backoff multiplier. The other three requests below
        // use the same policy.
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Callers pass action 1 to accept or 2 to reject. The choice becomes a path segment followed
     * by the booking id, so action 1 with bookingId 42 targets accept/42. Any other action leaves
     * statusType as an earlier call set it, which is null before the first call.
     */
    public void acceptrejectAppointment(int bookingId, int action) {
        showProgressDialog();
        if (action == 1)
            statusType = "accept/";
        else if (action == 2)
            statusType = "reject/";
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(Request.Method.POST, "https://clinic.example/dot/api/tele-medicine/" + statusType + bookingId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", String.valueOf(response));
                        dismissDialog();
                        try {
                            // On success the doctor is sent to DrMenu without this activity
                            // finishing. In both cases the server's message is toasted.
                            if (response.getString("success").equals("true")) {
                                startActivity(new Intent(DrNotifications.this, DrMenu.class));
                                showToast(response.getString("message"));
                            } else
                                showToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only closes the dialog; no message is shown and the list is not
                // reloaded.
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends a new appointment time for one booking as a JSON body and handles the reply the same
     * way as accept and reject.
     */
    public void rescheduleAppointment(String bookingId, String date, String time) {
        showProgressDialog();
        JSONObject detailsObj = new JSONObject();
        // bookingId must be a decimal integer string. parseInt throws NumberFormatException
        // otherwise, before any request is built.
        int bookId = Integer.parseInt(bookingId);
        try {
            // The id is sent as a JSON number, not as the string the method received.
            detailsObj.put("bookingId", bookId);
            // apptTime is date and time joined by a single space, so date D and time T are sent as
            // D T.
            detailsObj.put("apptTime", date + " " + time);
            Log.d("json:ve", detailsObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(Request.Method.POST, "https://clinic.example/dot/api/tele-medicine/reschedule", detailsObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", String.valueOf(response));
                        dismissDialog();
                        try {
                            if (response.getString("success").equals("true")) {
                                startActivity(new Intent(DrNotifications.this, DrMenu.class));
                                showToast(response.getString("message"));
                            } else
                                showToast(response.getString("message"));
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
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Marks a call as completed by requesting the callCompleted path for bookingId. getBoolean
     * accepts either a JSON boolean or the strings true and false.
     */
    public void callComplete(String bookingId) {
        showProgressDialog();
        VolleyGetRequest vgr = new VolleyGetRequest("https://clinic.example/dot/api/tele-medicine/callCompleted/" + bookingId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    if (response.getBoolean("success")) {
                        Log.d("response ", "Response is " + response.toString());
                        showToast(response.getString("message"));
                        // finish runs in both branches and again after the try, so the activity
                        // closes even when the reply cannot be parsed; only a Volley error keeps
                        // it open.
                        finish();
                    } else {
                        showToast(response.getString("message"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog closes, and the activity stays open.
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Opens SearchPatient for one patient. patId and optNo go under PatientID and patientOPID, and
     * the stored USER_TYPE under providerSupport.
     */
    public void gotoProfile(String patId,String optNo) {
        startActivity(new Intent(DrNotifications.this, SearchPatient.class)
                .putExtra("PatientID", patId)
                .putExtra("patientOPID", optNo)
                .putExtra("providerSupport",provider_support));
    }
}
