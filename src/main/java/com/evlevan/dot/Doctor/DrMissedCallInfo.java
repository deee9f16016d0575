/*
 * Lists the start times of calls between one patient and one provider for a given call type, one
 * table row per call. onCreate works out patientId and providerId from DrCallsList.login, the
 * stored profiles and the intent extras, then calls getInfoList. getInfoList sends a GET with
 * those ids and callType, adds a gray text row for each entry's appointmentStartTime, and shows
 * the empty text when the server reports no success or returns no entries. A failure with neither
 * a server response nor a connection error leads to one re-login followed by the same request.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrMissedCallInfo extends BaseActivity {
    TableLayout tl;
    TextView call_details,empty_text;
    RequestQueue requestQueue;
    String patientId,providerId,callType;
    /**
     * Allows one re-login retry; cleared whenever a response arrives.
     */
    boolean infoRetried = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_missed_call_info);
        tl = findViewById(R.id.main_table);
        empty_text = findViewById(R.id.empty_text);
        customActiobar("Calls List");
        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);

        Intent intent = getIntent();

        // The role is matched as a substring of DrCallsList.login: "patient" takes patientId from
        // the stored patient profile and providerId from the extra named patientId, "doctor" takes
        // providerId from the doctor profile and patientId from the extra, and any other value
        // reads both ids from their own extras.
        if (DrCallsList.login.contains("patient")) {
            JSONObject patientAppointmentDetails = PregAppApplication.getPatientProfileDetails();
            try {
                patientId = patientAppointmentDetails.getString("patientId");
            } catch (JSONException e) {
                // A missing field is only logged; patientId stays null and enters the request URL
                // as the text null.
                e.printStackTrace();
            }
            providerId = intent.getStringExtra("patientId");
        } else if (DrCallsList.login.contains("doctor")) {
            JSONObject doctorProfileDetails = PregAppApplication.getDoctorProfileDetails();
            Log.d("devtagdevtag", doctorProfileDetails.toString());
            try {
                // providerId sits inside the provider object of the doctor profile.
                providerId = doctorProfileDetails.getJSONObject("provider").getString("providerId");
                Log.d("devtagdevtag", providerId.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            patientId = intent.getStringExtra("patientId");
        } else {
            providerId = intent.getStringExtra("providerId");
            patientId = intent.getStringExtra("patientId");
        }

        // callType becomes the last path segment of the request URL.
        callType = intent.getStringExtra("callType");

        // Shares the application-wide queue rather than creating one.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();

        getInfoList();
    }

    public void getInfoList() {
        showProgressDialog();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-api.example/dot/api/tele-medicine/callInfo/" + patientId + "/" + providerId + "/" + callType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray data;
                        JSONObject jsonObject;
                        String appointmentStartTime;
                        infoRetried = false;
                        try {
                            // success is read as a string, so both a JSON boolean true and the
                            // string "true" pass; a missing success key throws and is caught
                            // below.
                            if (response.getString("success").equals("true")) {
                                data = response.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        jsonObject = data.getJSONObject(i);
                                        appointmentStartTime = jsonObject.getString("appointmentStartTime");

                                        // Rows are appended to the table without clearing it
                                        // first; with 3 entries the table gains 3 rows, each
                                        // holding one padded gray TextView.
                                        TableRow tr = new TableRow(getApplicationContext());
                                        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                                        call_details = new TextView(getApplicationContext());
                                        call_details.setText(appointmentStartTime);
                                        call_details.setTextColor(Color.GRAY);
                                        call_details.setPadding(15,15,15,15);
                                        tr.addView(call_details);


                                        tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                                TableLayout.LayoutParams.WRAP_CONTENT));
                                    }
                                    dismissDialog();
                                } else {
                                    dismissDialog();
                                    empty_text.setVisibility(View.VISIBLE);
                                }
                            } else {
                                dismissDialog();
                                empty_text.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A parse failure closes the dialog but leaves the empty text hidden.
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are sorted in order: a server reply or a NoConnectionError ends
                        // in the server-down toast; any other failure gets one re-login and retry,
                        // and a failure after that retry also ends in the toast.
                        if (error.networkResponse != null) {
                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));
                        } else if (error instanceof NoConnectionError) {
                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!infoRetried) {
                            infoRetried = true;
                            dismissDialog();
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getInfoList();
                                }
                            }, DrMissedCallInfo.this);
                        } else {
                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));
                        }
                    }
                });
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier, set
        // before the request is queued.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyGetRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity; any other item falls through to the superclass handler.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
