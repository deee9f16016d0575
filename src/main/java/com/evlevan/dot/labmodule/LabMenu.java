/*
 * Runs the laboratory home screen: four buttons open the lab's profile, completed orders and
 * received orders screens or log out, and a strip of ads rotates above them. Each button click
 * first checks for a connection. Logout gets the device's push token, then posts it with the
 * session cookie; a failure with no server response signs in again once and retries. The ad list
 * is fetched in onCreate and again in each onResume, then a Handler pages through it. Closing the
 * strip mutes the shared music stream, which onPause unmutes and onResume mutes again.
 */
package com.evlevan.dot.labmodule;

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
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabMenu extends BaseActivity implements View.OnClickListener {
    Button btnProfile, btnCompletedorders, btnReceivedorders, btnLogout,close_add;
    TextView txtMuteIcon;
    /**
     * Set once the user closes the ad strip; onPause and onResume then switch the system
     * music-stream mute around this screen's visibility.
     */
    boolean adClosedMuted = false;
    private Activity activity = LabMenu.this;
    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to 0 before the
     * first rotation.
     */
    private static int currentPage;
    ViewPager advertisementStrip;
    RelativeLayout relativeLayout;
    JSONObject addImage;
    String advertisementUrl, token, contentType;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    ArrayList<Integer> durations = new ArrayList<>();
    private Handler handler;
    private Runnable Update;
    /**
     * Delay between ad pages, in milliseconds, taken from the duration of the last active ad in
     * the latest response.
     */
    int millisec;
    boolean muted = false;
    /**
     * Limits logout to a single re-login retry; a response reaching onResponse clears it for the
     * next attempt.
     */
    boolean logoutRetried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPage = 0;
        handler = new Handler();
        setContentView(R.layout.activity_lab_menu);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.title_home_page));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnProfile = findViewById(R.id.profile);
        btnCompletedorders = findViewById(R.id.completed_orders);
        btnReceivedorders = findViewById(R.id.received_orders);
        btnLogout = findViewById(R.id.logout);
        advertisementStrip = findViewById(R.id.drdotadds_viewPager);
        relativeLayout = findViewById(R.id.patrelative_layout);
        close_add = findViewById(R.id.drdotclose_add);
        txtMuteIcon = findViewById(R.id.txticons);
        txtMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the stream mute and the icon together, so the icon always shows
                // the state the tap just set.
                if (!muted) {
                    muted = true;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.mute,null));
                    mute();
                } else {
                    muted = false;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.sound,null));
                    unmute();
                }
            }
        });
        // Consume touches so the ad strip cannot be swiped by hand
        advertisementStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
                // Mutes STREAM_MUSIC for the whole device, not just the ad player, which is why
                // onPause undoes it when the screen leaves the foreground.
                AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                adClosedMuted = true;
            }
        });
        btnProfile.setOnClickListener(this);
        btnCompletedorders.setOnClickListener(this);
        btnReceivedorders.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        getAddInfo();
    }


    @Override
    public void onClick(View v) {
        // Every button, logout included, is blocked with a snackbar while offline.
        NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(activity);
        Boolean state = networkConnectionDetector.isConnectingToInternet();
        if (state) {
            switch (v.getId()) {
                case R.id.profile:
                    Intent lab = new Intent(activity, LabProfile.class);
                    startActivity(lab);
                    break;
                case R.id.completed_orders:
                    Intent completedorders = new Intent(activity, LabCompletedOrders.class);
                    startActivity(completedorders);
                    break;
                case R.id.received_orders:
                    Intent receivedorders = new Intent(activity, LabModule.class);
                    startActivity(receivedorders);
                    break;
                case R.id.logout:
                    // labLogout runs whether or not the token request succeeds; on failure the
                    // token field keeps whatever value it already had, possibly null.
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        labLogout();
                                        return;
                                    }
                                    token = task.getResult();
                                    labLogout();
                                }
                            });
                    break;
                default:
                    break;
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Posts the push token to the logout endpoint and, on a "success" of "true", wipes the stored
     * login and returns to the Login screen; the error path may call this method again after
     * re-authenticating.
     */
    public void labLogout() {
        showProgressDialog();
        JSONObject  jsonObject = new JSONObject();
        try {
            // A null token makes JSONObject.put drop the key, so the body is then sent without it.
            jsonObject.put("firebaseRegisterId",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew logoutRequest = new VolleyPostRequestNew(Request.Method.POST, "https://dot.example/dot/appLogout",jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logoutRetried = false;
                dismissDialog();
                // An empty response object or a missing "success" key leaves the user on this
                // screen; the missing key lands in the empty catch.
                if (response.length() > 0) {
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            // Nulling these LoginPref values removes the saved credentials and
                            // user type, so the next launch cannot sign in automatically.
                            SharedPreferences sharedPreferences = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("USER_NAME", null);
                            editor.putString("PASSWORD", null);
                            editor.putString("USER_TYPE", null);
                            editor.putString("FireBaseRegisterId", null);
                            editor.commit();
                            Login.sessionId=null;
                            // Set alongside clearing the session id, this static flag is shared
                            // with the doctor chat screen.
                            DoctorChatting.isCanceled=true;
                            Intent intent = new Intent(activity, Login.class);
                            // CLEAR_TOP pops any Login instance already on the back stack above
                            // this task, and finish removes this menu so Back cannot return to it.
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
                // A non-null networkResponse means the server answered with an error status, so a
                // server-down message is shown instead of retrying.
                if (error.networkResponse != null) {
                    dismissDialog();
                    showToast(getResources().getString(R.string.server_down));
                } else if (!logoutRetried) {
                    logoutRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            labLogout();
                        }
                    }, LabMenu.this);
                } else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                // The session is carried as a cookie taken from Login.sessionId, so the request
                // depends on Login having set it.
                headers.put("Cookie", Login.sessionId);
                return headers;
            }
        };
        PregAppApplication.getInstance().getRequestQueue().add(logoutRequest);
    }


    /**
     * Fetches the ad list, keeps only entries that have a file and an "Active" status, then
     * installs them in the pager and restarts rotation.
     */
    public void getAddInfo() {
        // A fresh list replaces the adapter's data on each call, since onResume calls this again
        // after onCreate.
        adModelArrayList = new ArrayList<>();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://dot.example/dot/api/getAds", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("adsDebug", response.toString());
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.d("adsDebug3", response.toString());
                        // An empty data array hides the whole ad container instead of starting
                        // rotation.
                        if(jsonArray.length()>0) {
                            dismissDialog();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                adModel = new AdModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Entries with a null "file" are skipped entirely; inactive
                                // entries with a file add nothing to the pager.
                                if (!jsonObject.isNull("file")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("adsStatus");
                                    // The file name is appended to the file endpoint to build the
                                    // URL the adapter loads, e.g. a newFileName of "a.mp4" becomes
                                    // ".../dot/file/a.mp4".
                                    if (jsonObject1.getString("status").equals("Active")) {
                                        addImage = jsonObject.getJSONObject("file");
                                        advertisementUrl = "https://dot.example/dot/file/" + addImage.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                        contentType = addImage.getString("contentType");
                                        adModel.setContenttype(addImage.getString("contentType"));
                                        adModel.setDuration(jsonObject.getString("duration"));
                                        adModelArrayList.add(adModel);
                                        // Duration arrives as a string of seconds; "5" becomes
                                        // 5000 ms, and a non-numeric value throws
                                        // NumberFormatException, which the JSONException catch
                                        // does not handle.
                                        int seconds = Integer.parseInt(jsonObject.getString("duration"));
                                        millisec = seconds * 1000;
                                    }
                                    durations.add(millisec);
                                }
                            }
                            advertisementStrip.setAdapter(new AdViewPagerAdapterNew(LabMenu.this, adModelArrayList));
                            // Only the content type of the last active ad in the list decides
                            // whether the mute toggle shows, and showing it unmutes the stream.
                            if ("video/mp4".equals(contentType)) {
                                txtMuteIcon.setVisibility(View.VISIBLE);
                                unmute();
                            }else{
                                txtMuteIcon.setVisibility(View.GONE);
                            }
                            load();
                        }else{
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
                Log.d("adsDebug", error.toString());
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
    }


    /**
     * Starts or restarts the timed rotation; removing the previous Update first keeps only one
     * rotation chain posted, even though getAddInfo runs on each resume.
     */
    private void load() {
        handler.removeCallbacks(Update);
        Update = new Runnable() {
            public void run() {
                // Wraps after the last page: with 3 ads the pages go 0, 1, 2, then currentPage
                // reaches 3 and resets to 0.
                if (currentPage == adModelArrayList.size()) {
                    close_add.setVisibility(View.VISIBLE);
                    currentPage = 0;
                }
               // The close button becomes visible from the first tick, not just after a full
               // cycle.
               close_add.setVisibility(View.VISIBLE);
                advertisementStrip.setCurrentItem(currentPage, true);
                currentPage++;
                // A zero delay, as when no active ad was parsed, shows the current page once and
                // schedules nothing further.
                if (millisec > 0) {
                    handler.postDelayed(this, millisec);
                }
            }
        };
        // The first page is shown at once; later pages follow every millisec milliseconds.
        handler.post(Update);
    }


    private void mute() {
        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void unmute() {
        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the rotation while hidden; onResume restarts it through getAddInfo and load.
        handler.removeCallbacks(Update);
        // Gives the music stream back to the rest of the device while this screen is not visible.
        if (adClosedMuted) {
            unmute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the mute that closing the ad strip set, since onPause lifted it.
        if (adClosedMuted) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        // Refetches ads on every resume, including the first one right after onCreate, so the
        // request is sent twice on launch.
        getAddInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        return true;
    }
    /**
     * Only the notifications item is handled here, opening the lab notifications list with type
     * "Lab"; every item, handled or not, still reaches the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.notifications:
                Intent notificationsIntent = new Intent(LabMenu.this, LabModuleNotifications.class).putExtra("type","Lab");
                startActivity(notificationsIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
