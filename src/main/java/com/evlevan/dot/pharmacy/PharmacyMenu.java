/*
 * Pharmacy home screen that sends three buttons to the profile, completed orders and received
 * prescriptions screens, logs out through a server call, and runs a timed advertisement strip.
 * getAddInfo fetches the ads on create and again on every resume. Active entries fill
 * adModelArrayList, and load schedules a Runnable on the shared handler that steps the ViewPager
 * every millisec milliseconds. onPause removes that Runnable, so the strip only advances while the
 * screen is in front. Muting acts on the device music stream through AudioManager, and
 * adClosedMuted makes onResume and onPause reapply or undo the mute left by closing the strip.
 */
package com.evlevan.dot.pharmacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapterNew;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.labmodule.LabModuleNotifications;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyMenu extends BaseActivity implements View.OnClickListener {

    /**
     * close_add is the strip's close button; its listener hides the ad area and mutes the music
     * stream.
     */
    Button btnProfile, btnCompletedorders, btnReceivedorders, btnLogout, close_add;
    private Activity activity = this;
    ViewPager advertisementStrip;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    private Handler handler;
    /**
     * Update is the single pending slide-advance task; load replaces it and onPause removes it
     * from handler.
     */
    private Runnable Update;
    /**
     * Static, so every instance of this screen shares it; only onCreate resets it, so a resumed
     * screen carries on from its last page.
     */
    private static int currentPage;
    JSONObject addImage;
    /**
     * Both hold values from the last active ad parsed; contentType alone decides whether the mute
     * icon shows.
     */
    String advertisementUrl, contentType;
    /**
     * Delay between every slide, taken from the last active ad's duration rather than set per ad:
     * durations "3" then "8" leave 8000.
     */
    int millisec;
    ArrayList<Integer> durations = new ArrayList<>();
    RelativeLayout relativeLayout;
    TextView txtMuteIcon;
    /**
     * Set once the user closes the strip; onResume re-mutes and onPause unmutes, so the mute holds
     * only while this screen is in front.
     */
    boolean adClosedMuted = false;
    /**
     * Tracks only the mute icon's toggle state, separate from adClosedMuted.
     */
    boolean muted = false;
    /**
     * Limits logout to one re-login retry; any response from the server clears it.
     */
    boolean logoutRetried;
    /**
     * Messaging token sent with logout; stays null if the token fetch never succeeds.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restarts the shared page counter so a freshly created screen begins at the first ad.
        currentPage=0;
        // The no-argument Handler binds to the creating thread's looper, here the main thread, so
        // Update can touch views.
        handler = new Handler();
        setContentView(R.layout.activity_pharmacy_menu);
        Toolbar mTopToolbar = findViewById(R.id.toolbar_top);
        TextView toolbar_Title=mTopToolbar.findViewById(R.id.toolbar_title);
        toolbar_Title.setText(getString(R.string.title_home_page));
        setSupportActionBar(mTopToolbar);
        // The title is drawn by the custom toolbar_title view, so the default action bar title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnProfile = (Button)findViewById(R.id.profile);
        btnCompletedorders = (Button)findViewById(R.id.completed_orders);
        btnReceivedorders = (Button)findViewById(R.id.received_orders);
        btnLogout = (Button)findViewById(R.id.logout);
        advertisementStrip=findViewById(R.id.drdotadds_viewPager);
        relativeLayout=findViewById(R.id.patrelative_layout);
        close_add= findViewById(R.id.drdotclose_add);
        txtMuteIcon=findViewById(R.id.txticons);


        txtMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips muted, swaps the bottom drawable between the mute and sound icons, and
                // applies the matching state to the music stream.
                if (muted==false)
                {
                    muted=true;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.mipmap.mute));
                    mute();
                }
                else
                {
                    muted=false;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.mipmap.sound));
                    unmute();
                }
            }
        });

        // Swallow touches so the ad strip only advances programmatically
        advertisementStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole ad area goes, and adClosedMuted lets onResume and onPause keep the
                // music stream muted only while this screen shows.
                relativeLayout.setVisibility(View.GONE);
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                adClosedMuted = true;
            }
        });
        btnProfile.setOnClickListener(this);
        btnCompletedorders.setOnClickListener(this);
        btnReceivedorders.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // onResume runs right after onCreate and calls getAddInfo again, and load cancels the
        // earlier loop each time, so only one slide loop runs.
        getAddInfo();

    }

    @Override
    public void onClick(View v) {
        NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(activity);
        // Every button is checked for connectivity first; when offline only the snackbar appears
        // and nothing is started.
        if (networkConnectionDetector.isConnectingToInternet()) {
            switch (v.getId()) {
                case R.id.profile:
                    startActivity(new Intent(activity, PharmacyProfile.class));
                    break;
                case R.id.completed_orders:
                    startActivity(new Intent(activity, PharmacyCompletedOrders.class));
                    break;
                case R.id.received_orders:
                    startActivity(new Intent(activity, Prescriptions.class));
                    break;
                case R.id.logout:
                    // Logout waits for the messaging token; if that fails, token keeps its
                    // previous value and logout proceeds anyway.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                pharmacyLogout();
                                return;
                            }
                            token = task.getResult();
                            pharmacyLogout();
                        }
                    });
                    break;
            }
        }else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    public void pharmacyLogout() {
        showProgressDialog();
        JSONObject jsonBody = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing token sends an
            // empty body.
            jsonBody.put("firebaseRegisterId", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew jsonObjReq = new VolleyPostRequestNew(Request.Method.POST,
                "https://dot.app.example/dot/appLogout", jsonBody,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // Any server response ends the retry streak, so a later failure may retry
                        // once again.
                        logoutRetried = false;
                        dismissDialog();
                        // An empty response object only dismisses the dialog; the user stays
                        // logged in.
                        if(response.length() > 0) {
                            try {
                                // On success the four stored login entries and the session cookie
                                // are cleared, the chat screen is flagged as cancelled, and Login
                                // opens with CLEAR_TOP before this screen finishes.
                                if (response.getString("success").equals("true")) {
                                    SharedPreferences preferences = getSharedPreferences("LoginPref", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("USER_NAME", null);
                                    editor.putString("PASSWORD", null);
                                    editor.putString("USER_TYPE", null);
                                    editor.putString("FireBaseRegisterId", null);
                                    editor.commit();
                                    Login.sessionId = null;
                                    DoctorChatting.isCanceled = true;
                                    Intent intent = new Intent(activity, Login.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Log.d("Login", "Response Empty");
                                    dismissDialog();
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A networkResponse means the server answered with an error status, so no retry is
                // tried.
                if(error.networkResponse != null) {
                    dismissDialog();
                    showToast(getResources().getString(R.string.server_down));
                } else if (!logoutRetried) {
                    logoutRetried = true;
                    dismissDialog();
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            pharmacyLogout();
                        }
                    }, PharmacyMenu.this);
                } else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                // The session cookie from Login goes on every logout request.
                headers.put("Cookie", Login.sessionId);
                return headers;
            }
        };
        // Queued on the application-wide Volley queue, so the callbacks fire later on the main
        // thread.
        PregAppApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    public void getAddInfo() {
        // A new list on each fetch keeps repeated calls from onResume from adding the same ads
        // twice.
        adModelArrayList = new ArrayList<>();
        VolleyGetRequest adsRequest = new VolleyGetRequest("https://dot.app.example/dot/api/getAds",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("marcuss", response.toString());
                        try {
                            // Any success value other than "true" leaves the strip as it was.
                            if (response.getString("success").equals("true")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                Log.d("marcuss3", response.toString());
                                if (jsonArray.length() > 0) {
                                    dismissDialog();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        adModel = new AdModel();
                                        JSONObject jsonObject = null;
                                        jsonObject = jsonArray.getJSONObject(i);
                                        // Entries with a null file or a status other than Active
                                        // are skipped and change neither millisec nor contentType.
                                        if (!jsonObject.isNull("file")) {
                                            String status = jsonObject.getJSONObject("adsStatus").getString("status");
                                            if (status.equals("Active")) {
                                                addImage = jsonObject.getJSONObject("file");
                                                advertisementUrl = "https://dot.app.example/dot/file/" + addImage.getString("newFileName");
                                                adModel.setNewFileName(advertisementUrl);
                                                contentType = addImage.getString("contentType");
                                                adModel.setContenttype(addImage.getString("contentType"));
                                                adModel.setDuration(jsonObject.getString("duration"));
                                                adModelArrayList.add(adModel);
                                                // Duration arrives in seconds as a string; "5" gives
                                                // millisec 5000.
                                                int time=Integer.parseInt(jsonObject.getString("duration"));
                                                millisec = time * 1000;
                                            }
                                        }
                                    }

                                    AdViewPagerAdapterNew adViewPagerAdapter = new AdViewPagerAdapterNew(PharmacyMenu.this, adModelArrayList);
                                    advertisementStrip.setAdapter(adViewPagerAdapter);
                                    // Only the last active ad's type counts: a video shows the
                                    // mute icon and unmutes the music stream, anything else hides
                                    // the icon.
                                    if ("video/mp4".equals(contentType)) {
                                        txtMuteIcon.setVisibility(View.VISIBLE);
                                        unmute();
                                    } else {
                                        txtMuteIcon.setVisibility(View.GONE);
                                    }
                                    // The adapter must be set before load, because its first tick
                                    // moves the pager straight away.
                                    load();
                                }
                                else {
                                    // An empty data array hides the ad area instead of starting
                                    // the strip.
                                    relativeLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the strip keeps whatever it showed before.
                Log.d("marcuss", error.toString());
            }
        }) ;
        PregAppApplication.getInstance().getRequestQueue().add(adsRequest);
    }

    private void load() {
        // Removing the old Update before replacing it keeps repeated fetches from stacking several
        // advancing loops.
        handler.removeCallbacks(Update);

        Update = new Runnable() {
            public void run() {

                // Wraps to the first page once the counter reaches the list size; with 3 ads the
                // pages run 0, 1, 2, then 0 again.
                if (currentPage == adModelArrayList.size()) {
                    currentPage = 0;
                    close_add.setVisibility(View.VISIBLE);
                }
                // The close button shows from the first tick on, not only after a full cycle.
                close_add.setVisibility(View.VISIBLE);
                advertisementStrip.setCurrentItem(currentPage, true);
                currentPage++;
                // When millisec is 0, because no active ad has been parsed, the loop shows one
                // page and stops.
                if (millisec > 0) {
                    handler.postDelayed(this, millisec);
                }
            }
        };

        // Runs the first tick at once instead of waiting one full delay.
        handler.post(Update);
    }

    private void mute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Mutes the device music stream, not only this screen's player, so other apps are silenced
        // as well.
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void unmute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the mute that onPause lifted, for a user who closed the strip.
        if (adClosedMuted) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        // A fresh fetch on each resume restarts the slide loop that onPause stopped.
        getAddInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the notifications item of this menu is handled here.
        getMenuInflater().inflate(R.menu.logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notifications) {
            // The "Pharmacy" type extra tells the notifications screen which list to show.
            startActivity(new Intent(this, LabModuleNotifications.class).putExtra("type", "Pharmacy"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the slide loop while the screen is hidden so it does not keep posting to the
        // handler.
        handler.removeCallbacks(Update);
        // Lifts the strip-close mute on leaving, so the device does not stay muted outside this
        // screen.
        if (adClosedMuted) {
            unmute();
        }
    }
}
