/*
 * Shows the doctor's notification list under a rotating advertisement strip. onCreate sets up the
 * bottom bar and the list adapter, builds the ad pages from PregAppApplication data with
 * getAddDetails, then loads notifications: directly if Login.sessionId is set, otherwise after a
 * fresh login. getNotifications appends the parsed NotificationsModel objects to the list the
 * adapter already holds and notifies it. On a failure with no server response it logs in again and
 * retries once, guarded by notificationsRetried. A Timer posts to a main-thread Handler every 2.5
 * s to advance the strip, and onDestroy cancels that timer and stops the request queue.
 */
package com.evlevan.dot.Doctor;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientModels.NotificationsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrPushNotificationsAdapter;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrPushNotifications extends BaseActivity {
    RecyclerView notificationsReview;
    DrPushNotificationsAdapter notificationsAdapter;
    /**
     * The adapter is given this list object itself; getNotifications adds to it in place and calls
     * notifyDataSetChanged instead of replacing it.
     */
    ArrayList<NotificationsModel> notificationsList = new ArrayList<>();
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    ViewPager advertisementStrip;
    String advertisementUrl;
    Button close_add;
    /**
     * Index of the next ad page to show; because it is static, it is shared by all instances of
     * this activity and kept across recreation.
     */
    private static int currentPage = 0;
    TextView empty_text;
    RequestQueue requestQueue;
    Timer swipeTimer;
    /**
     * One-shot retry guard: set before the re-login retry and cleared on any response.
     */
    boolean notificationsRetried;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_push_notifications);
        customActiobar("Notifications");
        notificationsReview = (RecyclerView) findViewById(R.id.notificationsReview);
        empty_text = (TextView) findViewById(R.id.empty_text);

        setUpDoctorBottomBar(DrMenu.getdrMenu(), DrPushNotifications.this);
        settingsTypeDoc(DrMenu.getdrMenu(), DrPushNotifications.this);
        notificationsAdapter = new DrPushNotificationsAdapter(this, notificationsList);
        notificationsReview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        notificationsReview.setLayoutManager(layoutManager);
        notificationsReview.setAdapter(notificationsAdapter);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_add = (Button)findViewById(R.id.close_add);
        getAddDetails();
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });
        // With no session id, log in first and load only if login reports success; otherwise show
        // the try-again toast.
        if (Login.sessionId!=null){
            getNotifications();
        }else{
            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean status) {
                    if (status){
                        getNotifications();
                    }else {
                        showToast(getResources().getString(R.string.try_again));
                    }
                }
            }, DrPushNotifications.this);

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further page-advance posts after destruction; the queue
        // exists only if getNotifications has created it.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void getNotifications(){
        showProgressDialog();
        String URL = "https://clinic-server.example/clinic/api/provider/notifList";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any response resets the guard, so a later failure with no response gets
                        // its own retry.
                        notificationsRetried = false;
                        try {
                            // "success" is compared as the string "true"; any other value only
                            // closes the dialog and leaves the list unchanged.
                            if (response.getString("success").equals("true")) {
                                dismissDialog();
                                JSONArray jsonArray = response.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // The patient and provider objects are required; if one is
                                        // missing, getJSONObject throws and the catch shows the
                                        // try-again toast.
                                        JSONObject patientObj = obj.getJSONObject("patient");
                                        JSONObject providerObj = obj.getJSONObject("provider");
                                        NotificationsModel model = new NotificationsModel();
                                        model.setMessageId(obj.getInt("adminMessageId"));
                                        model.setMessage(obj.getString("adminMessageText"));
                                        model.setDate(obj.getString("adminMessageDate"));
                                        model.setType(obj.getString("type"));
                                        model.setPatientId(patientObj.getInt("patientId"));
                                        model.setProviderId(providerObj.getInt("providerId"));
                                        model.setFirstName(patientObj.getString("firstName"));
                                        notificationsList.add(model);
                                    }
                                    notificationsAdapter.notifyDataSetChanged();
                                }else {
                                    // An empty data array hides the list and shows the
                                    // no-notifications text.
                                    notificationsReview.setVisibility(View.GONE);
                                    empty_text.setText(getString(R.string.no_notifications));
                                    empty_text.setVisibility(View.VISIBLE);
                                }
                            }else{
                                dismissDialog();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // The server answered with an error, so the server-down toast is shown with no
                // re-login.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!notificationsRetried) {
                    // Set before logging in, so a second failure with no response shows try-again
                    // instead of logging in again.
                    notificationsRetried = true;
                    // No response at all: log in again, then retry
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean status) {
                            if (status){
                                getNotifications();
                            }else {
                                showToast(getResources().getString(R.string.try_again));
                            }
                        }
                    }, DrPushNotifications.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        // The queue is created on the first call and reused afterwards, including for the retry;
        // onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DrPushNotifications.this);
        }
        requestQueue.add(volleyGetRequest);
    }
    public void getAddDetails(){
        final Handler handler = new Handler();
        // Advances the ad strip one page, wrapping back to the first page
        final Runnable Update = new Runnable() {
            public void run() {
                // When currentPage reaches the page count, the close button appears and paging
                // wraps to 0. Example: with 3 ads, ticks show pages 0, 1 and 2; on the fourth tick
                // currentPage is 3, so it resets and page 0 shows again. With no ads, the first
                // tick already shows the close button.
                if (currentPage == adModelArrayList.size()) {
                    close_add.setVisibility(View.VISIBLE);
                    currentPage = 0;
                }
                // The post-increment shows the current page and then advances the index for the
                // next tick.
                advertisementStrip.setCurrentItem(currentPage++, true);
            }
        };
        adModelArrayList = new ArrayList<>();
        JSONArray jsonArray = PregAppApplication.getAdvertisement();
        try {
            // At most five ads are used; a null array skips the loop and the strip gets an empty
            // adapter.
            for (int i = 0; jsonArray != null && i < jsonArray.length() && i < 5; i++) {
                adModel = new AdModel();
                JSONObject obj = jsonArray.getJSONObject(i);
                // The file object is optional; when it is null the ad's image name stays unset,
                // and advertisementUrl keeps the last URL built.
                if (!obj.isNull("file")) {
                    JSONObject fileobj = obj.getJSONObject("file");
                    advertisementUrl = "https://clinic-server.example/clinic/file/" + fileobj.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }
                adModel.setAdsUrl(obj.getString("adsUrl"));
                adModel.setAdsDesc(obj.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }

            advertisementStrip.setAdapter(new AdViewPagerAdapter(DrPushNotifications.this, adModelArrayList));
            swipeTimer = new Timer();
            // The first tick comes after 2500 ms and then every 2500 ms. The TimerTask runs on the
            // Timer's own thread, so it posts Update to the Handler, which changes the ViewPager
            // on the main thread.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 2500);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
