/*
 * Lists admin notifications for the patient in a RecyclerView. onCreate sets up the bottom bar,
 * the settings menu and an adapter over notificationsList. It then fetches the list at once if
 * Login.sessionId is set, or after a SessionTimeout login if not. getNotifications sends a Volley
 * GET, appends one NotificationsModel per item to the shared list and refreshes the adapter, or
 * shows an empty-state text when there are no items. An error reply shows a server-down toast; a
 * failure with no reply leads to one re-login and retry, and a second one shows a no-internet
 * toast.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.AdminNotifAdapter;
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

public class AdminNotifications extends BaseActivityPatient {

    RecyclerView notificationsReview;
    AdminNotifAdapter notificationsAdapter;
    /**
     * The adapter is built on this very list, so items must be added to it in place, followed by
     * notifyDataSetChanged, rather than the list being replaced.
     */
    ArrayList<NotificationsModel> notificationsList  = new ArrayList<>();
    TextView empty_text;
    private RequestQueue queue;
    /**
     * Set before the re-login retry and cleared on any response, so reply-less failures cause at
     * most one re-login in a row.
     */
    private boolean notifRetried;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_notifications_activity);
        customActiobar(getResources().getString(R.string.admin_notif));
        notificationsReview = findViewById(R.id.recyler_notif);
        empty_text = findViewById(R.id.empty_text);
        setUpPatientBottomBar(this);

        settingsType(PatientMenu.getPatientMenu(),this);

        notificationsAdapter = new AdminNotifAdapter(this,notificationsList);
        notificationsReview.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        notificationsReview.setLayoutManager(mLayoutManager);
        notificationsReview.setAdapter(notificationsAdapter);
        // A null session id makes the fetch wait for a login; if that login fails, only a
        // try-again toast is shown and nothing is fetched.
        if(Login.sessionId!=null){
            getNotifications();
        }
        else {
            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean success) {
                    if (success)
                        getNotifications();
                    else
                        showToast(getResources().getString(R.string.try_again));
                }
            }, this);
        }
    }

    private void getNotifications() {
        showProgressDialog();
        VolleyGetRequest request = new VolleyGetRequest("https://api.example/dot/api/patient/notifsList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                notifRetried = false;
                Log.d("resp:",response.toString());
                try {
                    if(response.getBoolean("success")){
                        dismissDialog();
                        JSONArray data=response.getJSONArray("data");
                        if(data.length()>0){
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject details=data.getJSONObject(i);
                                NotificationsModel model = new NotificationsModel();
                                model.setMessageId(details.getInt("messageId"));
                                model.setMessage(details.getString("adminScheduleText"));
                                model.setDate(details.getString("adminScheduleDate"));
                                // The attachment is optional: a missing or null fileId leaves the
                                // model's file fields unset; when present, its content type, full
                                // file URL and display name are copied.
                                if(!details.isNull("fileId")){
                                    JSONObject fileObj = details.getJSONObject("fileId");
                                    model.setFileType(fileObj.getString("contentType"));
                                    model.setFile("https://api.example/dot/file/"+fileObj.getString("newFileName"));
                                    model.setFileName(fileObj.getString("name"));
                                }

                                notificationsList.add(model);
                            }
                            notificationsAdapter.notifyDataSetChanged();
                        }else {
                            notificationsReview.setVisibility(View.GONE);
                            empty_text.setText(getString(R.string.no_notifications));
                            empty_text.setVisibility(View.VISIBLE);
                        }
                    }else{
                        dismissDialog();
                    }
                } catch (JSONException e) {
                    // A parse error partway through keeps the items added so far and refreshes the
                    // adapter so they appear, then shows the try-again toast.
                    e.printStackTrace();
                    dismissDialog();
                    notificationsAdapter.notifyDataSetChanged();
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!notifRetried) {
                    notifRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean success) {
                            if (success)
                                getNotifications();
                            else
                                showToast(getResources().getString(R.string.try_again));
                        }
                    }, AdminNotifications.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }

        });
        // The queue is created on the first request and reused by the retry; onDestroy stops it
        // and clears the field.
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        queue.add(request);
    }
    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Home goes back by explicitly starting PatientMenu and then finishing this screen; other
        // items go to the superclass.
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                startActivity(new Intent(this, PatientMenu.class));
                finish();
                return true;

        }

        return super.onOptionsItemSelected(menuItem);
    }
}
