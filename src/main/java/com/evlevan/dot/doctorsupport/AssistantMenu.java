/*
 * Serves as the home screen for an assistant user. It wires five menu icons to other screens
 * behind a network and session check, offers a settings dialog for password change and logout, and
 * runs an auto-advancing advertisement strip fed from a server. getAddInfo fetches ads on create
 * and on every resume, builds the AdModel list, sets the pager adapter and schedules a Timer whose
 * ticks post page changes onto the main thread; onDestroy cancels that timer. Logout runs
 * settingsType, then logoutAlert, then appLogout, which sends the FCM token captured in onCreate
 * along with the session cookie. The music stream's mute state is driven by the mute icon and by
 * closing the ad strip, and adClosedMuted makes onResume re-mute and onPause unmute.
 */
package com.evlevan.dot.doctorsupport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.evlevan.dot.Doctor.DrNotifications;
import com.evlevan.dot.Doctor.DrReferPatientsActivity;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.Patient.PatChatting;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapterNew;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.ChangePassword;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantMenu extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the next ad page to show, static so it persists across instances of this screen;
     * the update runnables wrap it to 0 once it equals the list size.
     */
    private static int currentPage;
    ImageView profile, patient, settings, prefer_patients;
    FrameLayout notificationList;
    TextView welcome;
    Activity activity;
    Button close_add;
    private Handler handler;
    private Runnable Update;
    ViewPager advertisementStrip;
    JSONObject addImage;
    String contentType;
    /**
     * Auto-advance period in milliseconds, taken from the duration of the last active ad parsed
     * and used as the Timer period for every page.
     */
    int millisec;
    RelativeLayout relativeLayout;
    ScrollView sv;
    String addDesription, advertisementUrl, statusName, addsUrl;
    /**
     * Public static flag that a successful logout resets to 0.
     */
    public static int tipLayoutClicked;
    String username, drname, token;
    /**
     * Labels for the settings dialog; the dialog's click handler compares the chosen label text
     * against these exact strings, so renaming an entry here means changing those checks too.
     */
    String[] value = {"Change Password", "Logout"};
    /**
     * Rebuilt from scratch on each getAddInfo call, so the pager adapter and the update runnable
     * always see the latest server list.
     */
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    /**
     * Tracks the mute icon's state: false shows the sound drawable and leaves the stream unmuted.
     */
    boolean valueMute = false;
    TextView txtMuteIcon;
    /**
     * The single timer that drives auto-advance; it is cancelled before a new one is scheduled, so
     * repeated getAddInfo calls replace it rather than stacking timers.
     */
    Timer swipeTimer;
    /**
     * Limits the logout error path to one re-login retry; any response from the server clears it
     * again.
     */
    boolean logoutRetried = false;
    /**
     * Set once the user closes the ad strip; after that, onResume mutes the music stream and
     * onPause unmutes it, so the mute holds only while this screen is in front.
     */
    boolean adClosedMuted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant_menu);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.home_page));

        activity = AssistantMenu.this;
        profile = findViewById(R.id.profile);
        patient = findViewById(R.id.patient);
        settings = findViewById(R.id.settings);
        notificationList = findViewById(R.id.notifications_list);
        welcome = findViewById(R.id.welcome_text);
        prefer_patients = findViewById(R.id.pre_patients);
        close_add = findViewById(R.id.drdotclose_add);
        relativeLayout = findViewById(R.id.adds_layout);
        advertisementStrip = findViewById(R.id.drdotadds_viewPager);
        sv = findViewById(R.id.scrollable_view);
        txtMuteIcon = findViewById(R.id.txticons);
        profile.setOnClickListener(this);
        settings.setOnClickListener(this);
        patient.setOnClickListener(this);
        prefer_patients.setOnClickListener(this);
        notificationList.setOnClickListener(this);
        // Greeting comes from "MyPref_Docsupport"; a missing userName falls back to the generic
        // text. onResume repeats the same lookup so the name stays current after returning from
        // other screens.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref_Docsupport", Context.MODE_PRIVATE);
        username = prefs.getString("userName", null);
        if (username != null) {
            welcome.setText("Welcome " + username);
        } else {
            welcome.setText("Welcome DoctorAssist");
        }
        // The token arrives asynchronously; if the task fails or logout runs before this
        // completes, token stays null and the logout body carries no firebaseRegisterId, since
        // org.json's put with a null value removes the name.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                token = task.getResult();
            }
        });

        txtMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips valueMute, swaps the icon drawable and mutes or unmutes the music
                // stream to match.
                if (valueMute == false) {
                    valueMute = true;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.mute, null));
                    mute();

                } else {
                    valueMute = false;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.sound, null));
                    unmute();
                }

            }
        });

        // Consume all touches so the ad strip cannot be swiped by hand
        advertisementStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the whole ad layout and resets the scroll view margins so only a
                // 5-pixel bottom margin remains now the strip is gone.
                relativeLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                // Set Margins
                int end = 0;
                int top = 0;
                int start = 0;
                int bottom = 5;
                lp.setMargins(start, top, end, bottom);
                sv.setLayoutParams(lp);

                // Closing also mutes the music stream and records that in adClosedMuted so
                // onResume and onPause keep the mute tied to this screen.
                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                adClosedMuted = true;
            }
        });

        //Advertisement Strip call
        getAddInfo();
    }


    /**
     * Checks connectivity first, then the session: with no network a snackbar is shown, and with a
     * null Login.sessionId the tap is handed to SessionTimeout.sessionLogin and dropped, so the
     * user must tap again. Otherwise the view id picks the target screen, and ids not listed do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(activity);
        boolean isInternetPresent = networkConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            if (Login.sessionId != null) {
                switch (v.getId()) {
                    case R.id.profile:
                        startActivity(new Intent(AssistantMenu.this, AssistProfile.class));
                        break;
                    case R.id.pre_patients:
                        startActivity(new Intent(AssistantMenu.this, DrReferPatientsActivity.class));
                        break;
                    case R.id.patient:
                        startActivity(new Intent(AssistantMenu.this, SearchPatient.class));
                        break;
                    case R.id.settings:
                        settingsType();
                        break;
                    case R.id.notifications_list:
                        startActivity(new Intent(AssistantMenu.this, DrNotifications.class));
                        break;
                }
            } else {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                return;
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Builds a list dialog from value; the tapped index maps back to its label through
     * Arrays.asList, so for example which = 1 yields "Logout" and opens the logout confirmation.
     */
    public void settingsType() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(AssistantMenu.this, R.style.MyAlertDialogStyle);
        alertdialog.setItems(value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> list = Arrays.asList(value);
                String selectedItem = list.get(which);
                if (selectedItem.equals("Change Password")) {
                    Intent intent = new Intent(AssistantMenu.this, ChangePassword.class);
                    startActivity(intent);
                } else if (selectedItem.equals("Logout")) {
                    logoutAlert(activity);
                }
            }
        });
        alertdialog.create().show();
    }

    /**
     * Shows a non-cancelable confirmation built with the framework AlertDialog. Yes with a live
     * session logs out at once; without a session it starts SessionTimeout.sessionLogin and calls
     * appLogout after a fixed 2000 ms delay, without waiting on any result from the re-login.
     */
    public void logoutAlert(final Activity activity) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getResources().getString(R.string.are_you_sure)).setTitle(activity.getResources().getString(R.string.logout)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Login.sessionId != null) {
                    appLogout(activity);
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appLogout(activity);
                        }
                    }, 2000);
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                return;
            }
        });
        alertDialog.create().show();
    }

    /**
     * Posts the FCM token as JSON to the logout endpoint, with the session cookie in the headers.
     * On a "true" success it clears the stored login, patient and profile preferences and related
     * static state, then opens Login and finishes this screen.
     */
    public void appLogout(final Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firebaseRegisterId", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("test", "json obj for logout is :  " + jsonObject);
        VolleyPostRequestNew logoutRequest = new VolleyPostRequestNew(Request.Method.POST, "https://dot.clinic-app.example/dot/appLogout", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any response clears the retry flag, so a later logout attempt gets its own
                // single retry.
                logoutRetried = false;
                // An empty response is ignored, a success value other than "true" is only logged,
                // and a JSONException such as a missing "success" key is swallowed; in all three
                // cases the user stays on this screen.
                if (response.length() > 0) {
                    try {
                        Log.d("test", "res is " + response);
                        if (response.getString("success").equals("true")) {
                            tipLayoutClicked = 0;
                            String MyPREFERENCES = "LoginPref";
                            String patprefs = "MyPref_Patient";
                            String profileprefs = "PatProfilePref";
                            SharedPreferences sharedPreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences patSharedPreferences = activity.getSharedPreferences(patprefs, Context.MODE_PRIVATE);
                            SharedPreferences profilePreferences = activity.getSharedPreferences(profileprefs, Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = sharedPreferences.edit();
                            final SharedPreferences.Editor patEditor = patSharedPreferences.edit();
                            final SharedPreferences.Editor profileEditor = profilePreferences.edit();
                            // Writing null through SharedPreferences.Editor.putString is the same
                            // as removing the key, so later getString calls return their defaults.
                            editor.putString("USER_NAME", null);
                            editor.putString("PASSWORD", null);
                            editor.putString("OTP", null);
                            editor.putString("USER_TYPE", null);
                            editor.putString("FireBaseRegisterId", null);
                            patEditor.putString("username", null);
                            patEditor.putString("opId", null);
                            patEditor.putString("PatientId", null);
                            patEditor.putString("email", null);
                            profileEditor.putString("providerId", null);
                            profileEditor.putString("firstName", null);
                            profileEditor.putString("registerKey", null);
                            profileEditor.putString("profilePictureFile", null);
                            profileEditor.putString("videoCharges", null);
                            profileEditor.putString("reviewCharges", null);
                            profileEditor.putString("followUpCharges", null);
                            profileEditor.putString("appointmentMorningStartTime", null);
                            profileEditor.putString("appointmentMorningEndTime", null);
                            profileEditor.putString("appointmentEveningStartTime", null);
                            profileEditor.putString("appointmentEveningEndTime", null);
                            profileEditor.putString("detailedProfile", null);
                            profileEditor.putBoolean("isDoctorSelected", false);
                            PatElectronicMedicalRecords.ComapanionNames = null;
                            // commit writes synchronously, so the cleared values are on disk
                            // before Login starts and reads them.
                            editor.commit();
                            patEditor.commit();
                            profileEditor.commit();
                            // A null session makes onClick and logoutAlert route through session
                            // re-login on any later use.
                            Login.sessionId = null;
                            PatChatting.isCanceled = true;
                            final Intent intent = new Intent(activity, Login.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Login
                            // in the task, and finish() removes this screen as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            finish();
                        } else {
                            Log.d("Login", "Response Empty");
                        }
                    } catch (JSONException e) {

                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A networkResponse means the server answered with an error status, so a
                // server-down toast is shown. No response at all triggers one re-login followed by
                // a fresh appLogout; a second failure without a response shows the no-internet
                // toast.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!logoutRetried) {
                    logoutRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            appLogout(activity);
                        }
                    }, AssistantMenu.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "Apache-HttpClient/UNA");
                params.put("X-Requested-With", "XMLHttpRequest");
                params.put("Accept", "application/json");
                params.put("Cookie", Login.sessionId);
                return params;

            }
        };
        // Queued on the application-wide request queue, so the callbacks run after this method has
        // returned.
        PregAppApplication.getInstance().getRequestQueue().add(logoutRequest);
    }

    /**
     * Requests the ad list. Each entry with a non-null "file" whose adsStatus.status is "Active"
     * becomes an AdModel holding the full file URL, content type and duration. For example, one
     * Active entry plus one Inactive entry give a list of size 1.
     */
    public void getAddInfo() {
        adModelArrayList = new ArrayList<>();
        VolleyGetRequest jsonObjGetRequest = new VolleyGetRequest("https://dot.clinic-app.example/dot/api/getAds", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("adsinfo", response.toString());
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONArray data = response.getJSONArray("data");
                        Log.d("adsinfo3", response.toString());
                        if (data.length() > 0) {

                            // Dismisses the BaseActivity progress dialog as soon as there is ad
                            // data to process.
                            dismissDialog();
                            for (int i = 0; i < data.length(); i++) {
                                adModel = new AdModel();
                                JSONObject jsonObject = data.getJSONObject(i);
                                if (!jsonObject.isNull("file")) {
                                    JSONObject adsStatus = jsonObject.getJSONObject("adsStatus");
                                    statusName = adsStatus.getString("status");
                                    if (statusName.equals("Active")) {
                                        addImage = jsonObject.getJSONObject("file");
                                        advertisementUrl = "https://dot.clinic-app.example/dot/file/" + addImage.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                        contentType = addImage.getString("contentType");
                                        adModel.setContenttype(addImage.getString("contentType"));
                                        adModel.setDuration(jsonObject.getString("duration"));
                                        adModelArrayList.add(adModel);
                                        // Seconds become milliseconds, for example a duration of
                                        // "5" gives 5000. Because this is overwritten on each
                                        // active ad, the last one sets the period for all pages.
                                        millisec = Integer.parseInt(jsonObject.getString("duration")) * 1000;
                                    }
                                }
                            }
                            // If no entry qualified, the strip is hidden and no adapter or timer
                            // is set up.
                            if (adModelArrayList.isEmpty()) {
                                relativeLayout.setVisibility(View.GONE);
                                return;
                            }
                            advertisementStrip.setAdapter(new AdViewPagerAdapterNew(AssistantMenu.this, adModelArrayList));
                            // The content type of the last active ad decides whether the mute icon
                            // is shown and the stream unmuted.
                            if (contentType.equals("video/mp4")) {
                                txtMuteIcon.setVisibility(View.VISIBLE);
                                unmute();

                            } else {
                                txtMuteIcon.setVisibility(View.GONE);
                            }
                            // Timer ticks run on a background thread, so each tick posts Update to
                            // this Handler, which is created in a Volley callback on the main
                            // thread, because pager changes must happen on the UI thread.
                            final android.os.Handler handler = new android.os.Handler();
                            final Runnable Update = new Runnable() {
                                public void run() {
                                    // Shows page currentPage and then increments it, wrapping to 0
                                    // when it reaches the list size. With 3 ads the ticks show
                                    // pages 0, 1 and 2, then currentPage is 3, resets to 0 and
                                    // page 0 shows again. Each tick, including the first at delay
                                    // 0, also makes the close button visible.
                                    if (currentPage == adModelArrayList.size()) {
                                        close_add.setVisibility(View.VISIBLE);
                                        currentPage = 0;
                                    }
                                    advertisementStrip.setCurrentItem(currentPage++, true);
                                    close_add.setVisibility(View.VISIBLE);
                                }
                            };
                            // Cancels any timer from an earlier call before scheduling a new one.
                            if (swipeTimer != null) {
                                swipeTimer.cancel();
                            }
                            // A zero duration schedules no timer, so the first page stays on
                            // screen and the close button is not revealed by a tick.
                            if (millisec > 0) {
                                swipeTimer = new Timer();
                                swipeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, 0, millisec);
                            }
                            Log.d("duration1", "is " + millisec);
                        } else {
                            // An empty data array hides the strip; a success value other than
                            // "true" leaves the layout unchanged.
                            relativeLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged, so the strip keeps whatever state it had before.
                Log.d("adsinfo", volleyError.toString());
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(jsonObjGetRequest);
    }

    /**
     * Stores a page-advance runnable in the Update field and posts it once on the handler field.
     * It uses the same wrap rule as getAddInfo's runnable, but increments currentPage after
     * calling setCurrentItem.
     */
    private void load() {
        Update = new Runnable() {
            public void run() {
                if (currentPage == adModelArrayList.size()) {
                    close_add.setVisibility(View.VISIBLE);

                    currentPage = 0;
                }
                close_add.setVisibility(View.VISIBLE);

                Log.d("currentbefore", String.valueOf(currentPage));
                advertisementStrip.setCurrentItem(currentPage, true);
                currentPage++;

            }
        };
        handler.post(Update);
    }

    /**
     * Mutes the device's music stream through AudioManager, which affects all playback on that
     * stream, not only this screen's ads.
     */
    private void mute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Public counterpart of mute; getAddInfo calls it when the ads are video, and onPause calls it
     * after the strip was closed.
     */
    public void unmute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);

    }

    /**
     * Re-applies the close-triggered mute, refetches ads so the strip reflects current server
     * data, and refreshes the greeting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adClosedMuted) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        getAddInfo();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref_Docsupport", Context.MODE_PRIVATE);
        username = prefs.getString("userName", null);
        if (username != null) {
            welcome.setText("Welcome " + username);
        } else {
            welcome.setText("Welcome DoctorAssist");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adClosedMuted) {
            unmute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }
}
