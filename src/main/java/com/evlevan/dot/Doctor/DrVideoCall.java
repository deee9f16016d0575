/*
 * Runs one video call for a tele-medicine appointment through the OpenTok SDK, from permission
 * check to post-call navigation. After camera and microphone access is granted, the server returns
 * an API key, session id and token, and the session connects. Once connected, the activity
 * publishes the local camera, plays a ringtone, notifies the other party and starts a 90-second
 * missed-call timer. When the remote stream arrives it subscribes and the charges endpoint is
 * called. The shared callflag field stays true until the remote stream arrives, and it decides how
 * the end button, stream drop, PiP button and timer act.
 */
package com.evlevan.dot.Doctor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.MyService;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;
import com.evlevan.dot.services.WebServiceCoordinator;
import com.evlevan.dot.superUser.PatientsList;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity receives every session, publisher and subscriber event from the SDK itself, so all
 * call state lives in its fields and each callback reads and changes it directly.
 */
public class DrVideoCall extends BaseActivity implements Session.SessionListener,
        PublisherKit.PublisherListener, SubscriberKit.SubscriberListener{

    private static final String LOG_TAG = DrVideoCall.class.getSimpleName();
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;

    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;

    private WebServiceCoordinator mWebServiceCoordinator;
    private FrameLayout mPublisherViewContainer;
    private FrameLayout mSubscriberViewContainer;

    ImageView switch_camera,emr;
    MediaPlayer mediaPlayer;
    /**
     * One Handler holds the delayed missed-call check; removeCallbacksAndMessages(null) on it
     * cancels that check before it runs.
     */
    private final Handler handler = new Handler();
    /**
     * True while the remote side has not joined. onStreamReceived sets it to false, and nothing
     * here sets it back to true. The end button, PiP button, stream-drop handler and missed-call
     * timer all branch on it.
     */
    private boolean callflag = true;
    /**
     * Each of these three flags allows one re-login-and-retry for its request after a failure that
     * has no HTTP response. The flag is reset to false as soon as that request gets any response.
     */
    private boolean connectionRetried;
    private boolean publisherRetried;
    private boolean subscriberRetried;
    Button cancelCall;
    String teleMedicineId;
    String patientId,opId;
    /**
     * Filled from the token response just before connecting. Being static, the last values are
     * shared by every instance of this activity.
     */
    private static String API_KEY="";
    private static String SESSION_ID = "";
    private static String TOKEN = "";
/**
 * Last value from the feedback RatingBar. 0 means no rating was chosen, and together with empty
 * text it makes the submit button skip the feedback request.
 */
private Float rateValue =0f;
    PictureInPictureParams params;
    AudioManager audioManager;
    PictureInPictureParams.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_video_call);
        customActiobar(getResources().getString(R.string.video_call));
        switch_camera = (ImageView)findViewById(R.id.switch_camera);
        emr = (ImageView)findViewById(R.id.emr);
            // The progress dialog stays until onStreamCreated dismisses it, or until an end-call,
            // feedback or token error path dismisses it.
            showProgressDialog();

            // With no extras, the three ids stay null. AddMedicine then skips the prescription
            // prompt and goes straight to navigation.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                teleMedicineId = b.getString("TeleMedicineId");
                patientId = b.getString("PatientId");
                opId = b.getString("OpId");
            }
            // Besides asking for access, this also finds the publisher and subscriber containers.
            // They are only assigned when permissions are already held, and the later SDK
            // callbacks add views to them.
            requestPermissions();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // An empty player exists from the start, so isPlaying, stop and release calls made before
        // the ringtone begins have an object to act on. onStreamCreated releases and replaces it.
        mediaPlayer = new MediaPlayer();






        cancelCall = (Button) findViewById(R.id.buttonPanel);
        cancelCall.setEnabled(true);
        cancelCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot queue several end requests. It is
                // enabled again only when the server replies with success other than "true", or on
                // a request error.
                cancelCall.setEnabled(false);
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Drops the pending 90-second missed-call check so it cannot fire after the user
                // has ended the call.
                handler.removeCallbacksAndMessages(null);
                showProgressDialog();
                // When the remote side has joined, the end request leads to the feedback dialog.
                // When no one has joined yet, the end request is sent only if a session exists,
                // and success leads straight back to the menu or list.
                if (!callflag) {
                    VolleyGetRequest vgr = new VolleyGetRequest("https://telecare.example/api/tele-medicine/endVideoCall/" + teleMedicineId, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject JObj) {
                            dismissDialog();
                            Log.d("JObj ", " " + JObj.toString());
                            if (JObj.length() > 0) {
                                try {
                                    String status = JObj.getString("success");
                                    // getString turns a JSON boolean true into "true", so this
                                    // test matches the flag whether the server sends it as a
                                    // boolean or as a string.
                                    if (status.equals("true")) {
                                        // The session is disconnected only after the server has
                                        // acknowledged the end. Its onDisconnected callback then
                                        // clears keep-screen-on and stops the service.
                                        if (mSession != null) {
                                            mSession.disconnect();
                                        }

                                        // A feedback dialog with a rating bar, a text field and
                                        // submit and cancel buttons. The same dialog is built
                                        // again in onStreamDropped for a call the remote side
                                        // ends.
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DrVideoCall.this);
                                        View dialogView = getLayoutInflater().inflate(R.layout.feedback, null);

                                        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar);
                                        final EditText feedback = (EditText) dialogView.findViewById(R.id.feedback);
                                       Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
                                        // The listener only records the latest rating in the
                                        // shared field. Submit reads it later.
                                        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                            @Override
                                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                              rateValue=rating;
                                            }
                                        });
                                        Button submit_btn = (Button) dialogView.findViewById(R.id.submit_btn);

                                        dialogBuilder.setView(dialogView);
                                        final AlertDialog alertDialog = dialogBuilder.create();
                                        alertDialog.show();
                                        submit_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Example: rating 0 with blank text goes straight to
                                                // AddMedicine with no request. Rating 3.5 with blank
                                                // text sends submitFeedback(3.5, ""), which also
                                                // ends in AddMedicine.
                                                if(rateValue ==0 && feedback.getText().toString().isEmpty()){
                                                    AddMedicine();
                                                }else{
                                                    submitFeedback(rateValue,feedback.getText().toString());
                                                }
                                                alertDialog.dismiss();

                                            }
                                        });
                                        // Cancel skips feedback entirely and goes to the
                                        // prescription prompt or navigation.
                                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AddMedicine();
                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        cancelCall.setEnabled(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialog();
                            cancelCall.setEnabled(true);
                        }
                    });

                    PregAppApplication.getInstance().addToRequestQueue(vgr);
                    // Initial timeout 0 ms with Volley's default retry count and backoff
                    // multiplier. The same policy is set on each request in this class except the
                    // feedback POST.
                    vgr.setRetryPolicy(new DefaultRetryPolicy(
                            0,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                }else{
                    // Before anyone has joined, the end request is made only if a session object
                    // exists. Without one, the tap just disables the button and shows the progress
                    // dialog.
                    if (mSession != null) {
                        VolleyGetRequest vgr = new VolleyGetRequest("https://telecare.example/api/tele-medicine/endVideoCall/" + teleMedicineId, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject JObj) {
                                Log.d("JObj ", " " + JObj.toString());
                                dismissDialog();
                                if (JObj.length() > 0) {
                                    try {
                                        String status = JObj.getString("success");
                                        if (status.equals("true")) {
                                            mSession.disconnect();
                                            // USER_TYPE comes from the "LoginPref" preferences.
                                            // Any value containing "Provider" returns to DrMenu.
                                            // Any other value, including the empty default,
                                            // returns to PatientsList.
                                            SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                                            String strUserType = pref.getString("USER_TYPE", "");
                                            if (strUserType.contains("Provider")) {
                                                // finishAndRemoveTask needs API 21. Below that, the
                                                // activity is left to the restart intent, which
                                                // clears the task and starts the target as its new
                                                // root.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    finishAndRemoveTask();
                                                }
                                                Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, DrMenu.class));
                                                startActivity(intent);
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    finishAndRemoveTask();
                                                }
                                                Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, PatientsList.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }

                                        } else {
                                            cancelCall.setEnabled(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissDialog();
                                cancelCall.setEnabled(true);
                            }
                        });

                        PregAppApplication.getInstance().addToRequestQueue(vgr);
                        vgr.setRetryPolicy(new DefaultRetryPolicy(
                                0,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    }
                }
            }
        });


    }

    /**
     * After a call ends, this decides where the user goes. With both patientId and opId known, it
     * asks whether to prescribe and opens the EMR screen on OK. Otherwise it returns to the menu
     * or list, chosen by user type.
     */
    public void AddMedicine(){
        if(patientId!=null && opId!=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(DrVideoCall.this,R.style.MyAlertDialogStyleRegistration);
            builder.setTitle("Add Prescription?");
            builder.setMessage("Do you want to Prescribe Medicine or Lab Investigation?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The ids are handed over through static fields on SearchPatient rather than
                    // intent extras. They must be set before DoctorEMR starts.
                    SearchPatient.patientIdEmr = patientId;
                    SearchPatient.patientOPID = opId;
                    Log.d("EMR",SearchPatient.patientIdEmr);
                    Log.d("EMRpatientOPID",SearchPatient.patientOPID);
                    // Extra "tabsContainer" = 1 is passed to DoctorEMR; its meaning is defined
                    // there.
                    Intent intent = new Intent(DrVideoCall.this, DoctorEMR.class);
                    intent.putExtra("tabsContainer" , 1);
                    startActivity(intent);
                    finish();
                }
            });
            // Cancel takes the same menu-or-list route as the no-id branch below, then also calls
            // finish() so the activity ends on every API level.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                    String strUserType = pref.getString("USER_TYPE", "");
                    if (strUserType.contains("Provider")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                        Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, DrMenu.class));
                        startActivity(intent);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                        Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, PatientsList.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            builder.show();
        }else{
            // Without both ids there is no prompt. On API 21 and above the task is finished; below
            // that, only the restart intent replaces the task.
            SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            String strUserType = pref.getString("USER_TYPE", "");
            if (strUserType.contains("Provider")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
                Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, DrMenu.class));
                startActivity(intent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
                Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, PatientsList.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        }
    }

    /**
     * Posts the rating and comment, then always continues to AddMedicine, whether the server
     * returns success, failure or a network error. Only a successful reply shows the server's
     * message as a toast.
     */
    private void submitFeedback(float rating,String feedback ) {
        showProgressDialog();
        // A JSONException from put only logs, and the request still goes out with whatever fields
        // were added.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("providerRatingComments", feedback);
            jsonObj.put("providerRating", rating);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://telecare.example/api/tele-medicine/feedback", jsonObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("resp:", response.toString());
                try {
                    // Both outcomes lead to AddMedicine, so a rejected feedback still ends the
                    // call flow.
                    if (response.getBoolean("success")) {
                        showToast(response.getString("message"));
                        AddMedicine();
                    } else {
                        AddMedicine();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network failure is not retried. The dialog is dismissed and the post-call flow
            // continues.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                AddMedicine();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vprn);
    }


    /**
     * Returns true without inflating a menu, so no items are added to the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
    /**
     * action_settings is consumed with no action. Other ids go to the base class, where
     * BaseActivity may handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a session from the three values, registers this activity for its events and starts
     * connecting. onConnected or onError reports the result.
     */
    private void initializeSession(String apiKey, String sessionId, String token) {

        mSession = new Session.Builder(this, apiKey, sessionId).build();
        mSession.setSessionListener(this);
        mSession.connect(token);

    }


    /**
     * Stops the ringtone first so a failed call does not keep ringing, then logs the error's
     * domain, code and message.
     */
    private void logOpenTokError(OpentokError opentokError) {
        if(mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
        Log.e(LOG_TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(LOG_TAG, "Error Code: " + opentokError.getErrorCode().name());
        Log.e(LOG_TAG, "Error Message: " +opentokError.getMessage());
    }

    /**
     * From API 24, pausing the session is skipped while in picture-in-picture. The activity is
     * paused in that mode but its window is still showing the call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(!isInPictureInPictureMode()){
        if (mSession != null) {
            mSession.onPause();
        }
            }
        }else{
            if (mSession != null) {
                mSession.onPause();
            }
        }
    }
    /**
     * Mirrors onPause: the session is resumed unless the activity is coming back while still in
     * picture-in-picture.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(!isInPictureInPictureMode()){
                if (mSession != null) {
                    mSession.onResume();
                }
            }
        }else{
            if (mSession != null) {
                mSession.onResume();
            }
        }
    }

    /**
     * Cancels the missed-call timer, releases the player, disconnects the session, then stops the
     * service. The release here is why onDisconnected checks isDestroyed before touching the
     * player.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        if (mSession != null) {
            mSession.disconnect();
        }
        stopService(new Intent(this, MyService.class));
        super.onDestroy();
    }
     /* Session Listener methods */

    @Override
    public void onConnected(Session session) {
        // The publisher exists only from this point, so the camera-switch and PiP buttons get
        // their listeners here. Until the session connects, tapping them does nothing.
        Log.i(LOG_TAG, "Session Connected");
        // The screen stays on for the rest of the call. onDisconnected clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent serviceIntent = new Intent(this, MyService.class);
        serviceIntent.putExtra("inputExtra", "DOT app Video Call");
        // Starts MyService in the foreground with a text extra. onDisconnected, onStreamDropped,
        // onDestroy and the push-notification failure paths stop it.
        ContextCompat.startForegroundService(this, serviceIntent);

        mPublisher = new Publisher.Builder(this).build();
        mPublisher.setPublisherListener(this);
        switch_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPublisher.swapCamera();
            }
        });
        emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PiP is offered only after the remote side has joined, and only on API 26 and
                // above where PictureInPictureParams exist. The aspect ratio follows the
                // subscriber container.
                if (!callflag) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params = new PictureInPictureParams.Builder()
                                .setAspectRatio(getPipRatio())
                                .build();
                        builder = new PictureInPictureParams.Builder();
                        builder.setAspectRatio(getPipRatio());

                        // Enter PIP.
                        DrVideoCall.this.enterPictureInPictureMode(builder.build());
                    } else {
                        showToast("Not supported on this mobile.");
                    }
                }



            }
        });

        // Puts the local preview's GL surface above the subscriber's surface so the small preview
        // is not hidden behind the remote video.
        if (mPublisher.getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) mPublisher.getView()).setZOrderOnTop(true);
        }
        // Fill style scales the video to cover the container and crops what overflows, instead of
        // leaving bars.
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        mPublisherViewContainer.addView(mPublisher.getView());
        mSession.publish(mPublisher);

    }
    /**
     * Aspect ratio for the PiP window from the subscriber container's current size. For example, a
     * 1080 x 1920 container gives 1080/1920, a 9:16 portrait window.
     */
    public Rational getPipRatio() {
        int width = mSubscriberViewContainer.getWidth();
        int height = mSubscriberViewContainer.getHeight();
        return new Rational(width, height);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // In PiP only the remote video stays, so the end button, local preview, both icons and the
        // action bar are hidden.
        if (isInPictureInPictureMode) {
            // Hide the call controls and the publisher view.
            cancelCall.setVisibility(View.GONE);
            mPublisherViewContainer.setVisibility(View.GONE);
            mPublisher.getView().setVisibility(View.GONE);
            emr.setVisibility(View.GONE);
            switch_camera.setVisibility(View.GONE);
            getSupportActionBar().hide();

        } else {
            // Show the call controls and the publisher view again.
            cancelCall.setVisibility(View.VISIBLE);
            mPublisherViewContainer.setVisibility(View.VISIBLE);
            mPublisher.getView().setVisibility(View.VISIBLE);
            emr.setVisibility(View.VISIBLE);
            switch_camera.setVisibility(View.VISIBLE);

            // The z-order is set again after the preview becomes visible, so it is drawn above the
            // remote video once more.
            if (mPublisher.getView() instanceof GLSurfaceView) {
                ((GLSurfaceView) mPublisher.getView()).setZOrderOnTop(true);
            }
            getSupportActionBar().show();
        }
    }
    /**
     * Reached after every disconnect call here, including the one from onDestroy.
     */
    @Override
    public void onDisconnected(Session session) {
        // isDestroyed is checked first because onDestroy has already released the player, and
        // calling isPlaying on a released player throws IllegalStateException.
        if(!isDestroyed() && mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(LOG_TAG, "Session Disconnected");
        Intent serviceIntent = new Intent(this, MyService.class);
        stopService(serviceIntent);

    }
    /**
     * The first remote stream marks the call as joined and reveals the PiP button. Only one
     * subscriber is kept, so other streams are ignored while mSubscriber is set. Its view is added
     * later, in the subscriber's onConnected.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");
        callflag=false;
        emr.setVisibility(View.VISIBLE);
       if (mSubscriber == null) {
            mSubscriber = new Subscriber.Builder(this, stream).build();
            mSubscriber.setSubscriberListener(this);
            mSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            mSession.subscribe(mSubscriber);
        }
    }
    /**
     * The remote side left. The subscriber is cleared, then the route is chosen. If the remote
     * side had joined and the activity is not in PiP, a feedback dialog opens. If no one had
     * joined, the user goes back to the menu or list. If the activity is in PiP, the user goes
     * straight to AddMedicine.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Dropped");
        showToast("Call Cancelled");
        Intent serviceIntent = new Intent(this, MyService.class);
        stopService(serviceIntent);

        // Clearing the reference lets onStreamReceived subscribe to a new stream if one arrives
        // later.
        if (mSubscriber != null) {
            mSubscriber = null;
            mSubscriberViewContainer.removeAllViews();

        }

        // Only API 24 and above can be in picture-in-picture, so older devices go to the else
        // branch below, which has the same two non-PiP routes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(!isInPictureInPictureMode()){
                if(!callflag){
                    if (mSession != null) {
                        mSession.disconnect();
                    }
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DrVideoCall.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.feedback, null);

                    RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar);
                    final EditText feedback = (EditText) dialogView.findViewById(R.id.feedback);
                    Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            rateValue=rating;
                        }
                    });
                    Button submit_btn = (Button) dialogView.findViewById(R.id.submit_btn);

                    dialogBuilder.setView(dialogView);
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                    submit_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(rateValue ==0 && feedback.getText().toString().isEmpty()){
                                AddMedicine();
                            }else{
                                submitFeedback(rateValue,feedback.getText().toString());
                            }
                            alertDialog.dismiss();
                        }
                    });
                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddMedicine();
                            alertDialog.dismiss();
                        }
                    });
                }else{
                    // The stream dropped before callflag turned false, so there is no feedback.
                    // The session is disconnected and the user leaves by user type.
                    if (mSession != null) {
                        mSession.disconnect();
                    }

                    SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                    String strUserType = pref.getString("USER_TYPE", "");
                    if (strUserType.contains("Provider")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                        Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, DrMenu.class));
                        startActivity(intent);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                        Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, PatientsList.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }else{
                // In picture-in-picture a dialog would not be usable in the small window, so
                // feedback is skipped and AddMedicine runs at once.
                if (mSession != null) {
                    mSession.disconnect();
                }
                AddMedicine();
            }
        }else{
            if(!callflag){
                if (mSession != null) {
                    mSession.disconnect();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DrVideoCall.this);
                View dialogView = getLayoutInflater().inflate(R.layout.feedback, null);

                RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar);
                final EditText feedback = (EditText) dialogView.findViewById(R.id.feedback);
                Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        rateValue=rating;
                    }
                });
                Button submit_btn = (Button) dialogView.findViewById(R.id.submit_btn);

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                submit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(rateValue ==0 && feedback.getText().toString().isEmpty()){
                            AddMedicine();
                        }else{
                            submitFeedback(rateValue,feedback.getText().toString());
                        }
                        alertDialog.dismiss();
                    }
                });
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddMedicine();
                        alertDialog.dismiss();
                    }
                });
            }else{
                if (mSession != null) {
                    mSession.disconnect();
                }

                SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                String strUserType = pref.getString("USER_TYPE", "");
                if (strUserType.contains("Provider")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    }
                    Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, DrMenu.class));
                    startActivity(intent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    }
                    Intent intent = Intent.makeRestartActivityTask(new ComponentName(DrVideoCall.this, PatientsList.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }

    }
    /**
     * logOpenTokError already stops a playing ringtone, so the stop after it only acts if playback
     * started again in between.
     */
    @Override
    public void onError(Session session, OpentokError opentokError) {
        logOpenTokError(opentokError);
        if(mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
    }

    /* Publisher Listener methods */
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        // The local stream is now live. The progress dialog ends, audio goes to the speaker, and
        // the caller hears a looping ring until the remote side connects or the call ends.
        Log.i(LOG_TAG, "Publisher Stream Created");
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        dismissDialog();
        // The placeholder or earlier player is released before a new one is created, so only one
        // player holds audio resources at a time.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(DrVideoCall.this, R.raw.phone_ringing_sound);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        // 90000 ms = 90 s. If callflag is still true then, the remote side never joined and the
        // missed-call request is sent. The end button and onDestroy cancel this timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callflag){
                    sendMissedCallNotification();

                }
            }
        }, 90000);//90sec
        // While no one has joined, the other party is told about the call through the
        // push-notification request.
        if(callflag) {
            publisherConnected();
        }else {
            callflag=false;
        }

    }

    /**
     * Tells the server the call was missed. Only the reply success "true" with message "Sent" ends
     * the call here. Other replies and errors are only logged, and the user stays on this screen.
     */
    private void sendMissedCallNotification() {
        VolleyGetRequest vgr = new VolleyGetRequest("https://telecare.example/api/tele-medicine/missed-notification/"+teleMedicineId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject JObj) {
                Log.d("response", JObj.toString());
                try {
                    String jData = JObj.getString("success");
                    if (jData.equals("true")) {
                        String message = JObj.getString("message");
                        if (message.equals("Sent")) {
                            if (mSession != null) {
                                mSession.disconnect();
                            }
                            SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                            String strUserType = pref.getString("USER_TYPE", "");
                            // A provider gets a "Patient is Offline" toast and this activity
                            // finishes. Other users open PatientsList with CLEAR_TOP, and no
                            // finish is called here.
                            if (strUserType.contains("Provider")) {
                                Toast.makeText(DrVideoCall.this, "Patient is Offline", Toast.LENGTH_LONG).show();
                                Intent i1 = new Intent(DrVideoCall.this, DrMenu.class);
                                startActivity(i1);
                                finish();
                            } else {
                                Intent i1 = new Intent(DrVideoCall.this, PatientsList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i1);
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
                Log.d("error", error.toString());
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Only logged; cleanup runs in onDisconnected and onStreamDropped.
     */
    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(LOG_TAG, "Publisher Stream Destroyed");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    /* Subscriber Listener methods */
    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        // The remote video is now flowing, so the ring stops, the remote view is placed, and the
        // charges endpoint is called.
        if(mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
        Log.i(LOG_TAG, "Subscriber Connected");
        mSubscriberViewContainer.addView(mSubscriber.getView());
        subscriberConnected();
    }

    /**
     * Only logged; the stream-drop handler is where the call actually ends.
     */
    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i(LOG_TAG, "Subscriber Disconnected");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    /**
     * Logs, then shows a modal alert whose OK button finishes the activity.
     */
    private void presentErrorAlert(String title, String message) {
        Log.e(LOG_TAG, "Error " + title + ": " + message);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Results are passed to EasyPermissions. When every requested permission is granted, it calls
     * the method annotated with RC_VIDEO_APP_PERM again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions receives this activity as the callback target for the result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs from onCreate, and again through EasyPermissions after a grant. The second run finds
     * the permissions held and goes on to fetch connection data.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        // INTERNET is a normal permission granted at install, so in practice only camera and
        // microphone are asked for.
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // The containers are found only here, so every later use of them depends on this
            // branch having run.
            mPublisherViewContainer = findViewById(R.id.publisher_container);
            mSubscriberViewContainer = findViewById(R.id.subscriber_container);

            fetchSessionConnectionData();
        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls", RC_VIDEO_APP_PERM, perms);
        }
    }
    /**
     * Gets the connection values for this tele-medicine id and connects the session with the
     * moderator token. An HTTP error shows "server down". A NoConnectionError shows "try again".
     * Any other error, such as a timeout, first re-logs in and fetches again, and a second such
     * error ends with the dialog dismissed and "try again".
     */
    public void fetchSessionConnectionData() {
        VolleyGetRequest vgr = new VolleyGetRequest("https://telecare.example/api/video/tokens/"+teleMedicineId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject JObj) {
                // Any response resets the retry flag, so a later failure again gets one re-login
                // attempt.
                connectionRetried = false;
                try {
                    Log.e(LOG_TAG,"In response");
                    API_KEY = JObj.getString("apiKey");
                    SESSION_ID = JObj.getString("sessionId");
                    // If any of the three keys is missing, the JSONException is only logged, no
                    // session is built and the progress dialog stays up.
                    TOKEN = JObj.getString("moderatorSessionToken");
                    Log.i(LOG_TAG, "API_KEY: " + API_KEY);
                    Log.i(LOG_TAG, "SESSION_ID: " + SESSION_ID);

                    mSession = new Session.Builder(DrVideoCall.this, API_KEY, SESSION_ID).build();
                    mSession.setSessionListener(DrVideoCall.this);
                    mSession.connect(TOKEN);


                } catch (JSONException e) {
                    Log.e(LOG_TAG,"Web Service error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A received HTTP response means the server answered with an error status, so
                // re-login is not tried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                }else if (error instanceof NoConnectionError) {
                    showToast(getResources().getString(R.string.try_again));
                }else if (!connectionRetried) {
                    connectionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            fetchSessionConnectionData();
                        }
                    }, DrVideoCall.this);
                }else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
                Log.e(LOG_TAG,"Web Service error: " + error.getMessage());
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Sends the push notification that rings the other party. A reply message of "Sent" only shows
     * a wait toast. Any other message, or success false, stops the ringtone and the service and
     * shows an alert while the session stays open.
     */
    public void publisherConnected() {
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://telecare.example/api/tele-medicine/push-notification/"+teleMedicineId+"/video", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Reset on any response so a later error can retry once more.
                publisherRetried = false;
                try {
                    Log.d("test","push notification resp is "+response.toString());
                    if (response.getBoolean("success")) {
                        String message = response.getString("message");
                        // Only the exact message "Sent" counts as delivered. Any other text is
                        // shown to the user in an alert.
                        if(message.equals("Sent")){
                            Toast.makeText(getApplicationContext(),"Please wait...",Toast.LENGTH_SHORT).show();
                        }else{
                            if(mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
                            Intent serviceIntent = new Intent(DrVideoCall.this, MyService.class);
                            stopService(serviceIntent);
                            alertBox(DrVideoCall.this, "Message", response.getString("message"));

                        }

                    } else {
                        // success false gets a fixed "Please try again later" alert instead of the
                        // server's message.
                        if(mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
                        Intent serviceIntent = new Intent(DrVideoCall.this, MyService.class);
                        stopService(serviceIntent);
                        alertBox(DrVideoCall.this, "Alert!!", "Please try again later");

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the token request, there is no NoConnectionError branch here, so any
                // error without an HTTP response leads to one re-login and retry.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!publisherRetried) {
                    publisherRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            publisherConnected();
                        }
                    }, DrVideoCall.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Called once the remote video connects. It asks the server to record the call for charging,
     * and a "true" success shows "Call connected".
     */
    public void subscriberConnected(){
        VolleyGetRequest vgr = new VolleyGetRequest("https://telecare.example/api/tele-medicine/videoCallCharges/"+teleMedicineId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject JObj) {
                // Reset on any response; only the network-error branch below reads it.
                subscriberRetried = false;
                try {
                    String status = JObj.getString("success");
                    if (status.equals("true")) {
                        Toast.makeText(getApplicationContext(),"Call connected",Toast.LENGTH_SHORT).show();
                    } else if (JObj.getString("message").equals("Invalid Session")) {
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback()
                        {
                            @Override
                            public void onSuccess(boolean success) {
                                if (success) {
                                    subscriberConnected();
                                } else {
                                    showToast(getResources().getString(R.string.try_again));
                                }
                            }
                        },DrVideoCall.this);
                    }else {
                        showToast(getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP error response shows "server down". An error with no response gets one
                // re-login and retry, guarded by subscriberRetried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                }else if (!subscriberRetried) {
                    subscriberRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            subscriberConnected();
                        }
                    }, DrVideoCall.this);
                }else {
                    showToast(getResources().getString(R.string.try_again));
                }

            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Empty override: the back key does nothing, so the call can only be left through the end
     * button, a remote drop or the missed-call path.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The new intent is not stored with setIntent, so getIntent and the ids read in onCreate stay
     * those of the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
    /**
     * Without this, a rotation would keep the previous orientation's system UI flags.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Configuration has changed. Reapply the system UI flags
        adjustFullScreen(newConfig);
    }

    /**
     * Immersive mode can be cleared when focus moves to dialogs or the system shade, so it is
     * reapplied each time focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            //Adjust the fullscreen setting every time the Activity gets focus
            adjustFullScreen(getResources().getConfiguration());
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set. So in portrait, setting only
     * LAYOUT_STABLE also clears the fullscreen and hide-navigation flags set in landscape.
     */
    private void adjustFullScreen(Configuration config)
    {
        final View decorView = getWindow().getDecorView();

        // In landscape the status and navigation bars are hidden with sticky immersive mode, so a
        // swipe shows them only briefly.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else
        {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
    /**
     * Volume keys change the music stream and show the volume panel. This is the stream a
     * MediaPlayer built with MediaPlayer.create plays on by default, which covers the ringtone.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only key-down changes the volume. Both down and up return true, so the system's
                // own volume handling never sees either event.
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                }return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

                }return true;
            // Every other key, including back, goes through normal dispatch.
            default:
                return super.dispatchKeyEvent(event);
        }
    }

}
