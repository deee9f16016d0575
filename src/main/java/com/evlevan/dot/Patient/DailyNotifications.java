/*
 * Shows the patient's notification list. onCreate binds a vertical RecyclerView to
 * notificationsList, then fetches at once when a session id is already held, or after a
 * SessionTimeout login otherwise. getNotifications queues a GET request. A reply whose "success"
 * is "true" appends one model per "data" entry and refreshes the adapter, while an empty array
 * swaps the list for a message. A failure with no server response triggers one re-login and
 * repeat, guarded by notificationsRetried, and onDestroy stops the shared queue.
 */
package com.evlevan.dot.Patient;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.NotificationsAdapter;
import com.evlevan.dot.PatientModels.NotificationsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient side Notifications Class.
 */
public class DailyNotifications extends BaseActivityPatient {
    RecyclerView notificationsReview;
    TextView empty_text ;
    NotificationsAdapter notificationsAdapter;
    /**
     * The same list instance is handed to the adapter and filled in place by onResponse, so new
     * rows appear only after notifyDataSetChanged; it is never cleared, so every successful call
     * appends to what is already there.
     */
    ArrayList<NotificationsModel> notificationsList = new ArrayList<>();
    private RequestQueue requestQueueForNotifications;
    /**
     * One-shot retry flag: set just before the re-login in onErrorResponse and cleared by any
     * response, so a run of connection failures gets exactly one automatic retry before the error
     * toast.
     */
    private boolean notificationsRetried;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_notifications);
        customActiobar("Notifications");
        notificationsReview = findViewById(R.id.notificationsReview);
        empty_text=findViewById(R.id.empty_text);
        setUpPatientBottomBar(DailyNotifications.this);
        settingsType(PatientMenu.getPatientMenu(), DailyNotifications.this);

        notificationsAdapter = new NotificationsAdapter(notificationsList);
        notificationsReview.setHasFixedSize(true);
        final RecyclerView.LayoutManager recyce = new LinearLayoutManager(DailyNotifications.this);
        notificationsReview.setLayoutManager(recyce);
        notificationsReview.setAdapter(notificationsAdapter);

        // Login.sessionId is a static value; non-null is taken to mean a usable session already
        // exists.
        if (Login.sessionId != null) {
            // cookie is already there , make service call directly
            getNotifications();
        } else {
            // need to call login service
            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean result) {
                    // On a failed login no request is made, so the list stays empty and the
                    // empty-state text is not shown either.
                    if (result) {
                        //return value true means login service success now we can make service call
                        getNotifications();
                    } else {
                        //return value false means login service failure
                        showToast(getResources().getString(R.string.try_again));
                    }
                }
            }, DailyNotifications.this);
        }
    }
    private void getNotifications() {
        // Each path through onResponse and onErrorResponse dismisses this dialog, including the
        // JSON error path.
        showProgressDialog();
        String notification_url = "https://dot.example/dot/api/patient/notifList" ;
        VolleyGetRequest getRequest = new VolleyGetRequest(notification_url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        notificationsRetried = false;
                        try {
                            String success = response.getString("success");
                            if (success.equals("true")) {
                                dismissDialog();
                                JSONArray array = response.getJSONArray("data");
                                // For example, three entries in "data" add three models; an empty
                                // array takes the else branch and hides the RecyclerView.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        NotificationsModel notyModel = new NotificationsModel();
                                        // A missing key throws JSONException, which aborts the
                                        // loop: models added before it stay in the list, but the
                                        // adapter is not notified.
                                        notyModel.setMessageId(object.getInt("adminMessageId"));
                                        notyModel.setMessage((object.getString("adminMessageText")));

                                            notyModel.setDate(object.getString("adminMessageDate"));

                                        notificationsList.add(notyModel);
                                    }
                                    notificationsAdapter.notifyDataSetChanged();
                                }else{
                                    notificationsReview.setVisibility(View.GONE);
                                    empty_text.setText(getString(R.string.no_notifications));
                                    empty_text.setVisibility(View.VISIBLE);
                                }
                            } else {
                                dismissDialog();
                            }
                        } catch (JSONException e) {
                            dismissDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status, so no
                // re-login is attempted.
                if (error.networkResponse != null) {
                    showToast( getResources().getString(R.string.server_down));
                } else {
                    // some other issue like Connection closed: renew the session
                    // and make the service call again
                    if (!notificationsRetried) {
                        notificationsRetried = true;
                        // The login result is ignored here, so the request is repeated even if
                        // login failed; a second connection failure then reaches the toast because
                        // the flag is already set.
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                getNotifications();
                            }
                        }, DailyNotifications.this);
                    } else {
                        showToast(getResources().getString(R.string.server_down));
                    }
                }
            }
        });

        // The queue is created once and reused by retries, so onDestroy has a single queue to
        // stop.
        if (requestQueueForNotifications == null) {
            requestQueueForNotifications = Volley.newRequestQueue(this);
        }
        requestQueueForNotifications.add(getRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueueForNotifications != null) {
            requestQueueForNotifications.stop();
        }
        super.onDestroy();
    }
}
