/*
 * Runs the patient's end of a video session. After camera and microphone permissions are granted,
 * it fetches the session key, id and token for teleMedicineId, connects, and publishes the local
 * camera. From there, session, publisher and subscriber callbacks drive the call. callflag records
 * whether any remote stream has arrived; if none has by the time the local stream goes live, a
 * looping ringtone starts, the missedCall runnable is posted, and the server is asked to notify
 * the doctor. The first remote stream is subscribed, its connection stops the ring and timer, and
 * that stream dropping ends the call through goHome.
 */
package com.evlevan.dot.Patient;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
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
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Patient side of a video consultation. It joins the tele-medicine session named by the
 * TeleMedicineId extra. When the doctor is not in the session yet (a call back from the calls
 * list), the doctor is notified and the call rings until the doctor joins or 90 seconds pass.
 */
public class PatVideoCall extends BaseActivity implements Session.SessionListener,
        PublisherKit.PublisherListener, SubscriberKit.SubscriberListener {

    private static final String LOG_TAG = PatVideoCall.class.getSimpleName();
    /**
     * Request code that ties the permission result back to requestPermissions through the
     * AfterPermissionGranted annotation.
     */
    private static final int RC_VIDEO_APP_PERM = 124;

    private Session mSession;
    private Publisher mPublisher;
    /**
     * Only the first remote stream is subscribed; mSubscriber stays set until that stream is
     * dropped.
     */
    private Subscriber mSubscriber;

    private FrameLayout mPublisherViewContainer;
    private FrameLayout mSubscriberViewContainer;

    ImageView switch_camera;
    Button cancelCall;
    MediaPlayer mediaPlayer;
    /**
     * Created on the main thread with the activity, and used only to time missedCall.
     */
    Handler handler = new Handler();
    String teleMedicineId;
    /**
     * Stays true until any remote stream is received; starting the ring in onStreamCreated and
     * sending the missed-call notice both require it to be true.
     */
    private boolean callflag = true;
    /**
     * Each flag allows one Login-and-repeat for its own request and is cleared when that request
     * gets a response, so a second failure without a response shows the try-again message.
     */
    private boolean connectionRetried, publisherRetried, endCallRetried;

    /**
     * Runs 90 seconds after ringing starts; if a remote stream arrived in the meantime, callflag
     * is false and nothing is sent.
     */
    private final Runnable missedCall = new Runnable() {
        @Override
        public void run() {
            if (callflag) {
                sendMissedCallNotification();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_video_call_screen);
        customActiobar(getResources().getString(R.string.video_call));
        switch_camera = findViewById(R.id.switch_camera);
        mPublisherViewContainer = findViewById(R.id.publisher_container);
        mSubscriberViewContainer = findViewById(R.id.subscriber_container);
        // An idle player exists from the start so stopRinging and onDestroy always have an object
        // to check; onStreamCreated releases it before creating the ringtone.
        mediaPlayer = new MediaPlayer();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            teleMedicineId = b.getString("TeleMedicineId");
        }

        cancelCall = findViewById(R.id.end_call);
        cancelCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled to block repeated end requests, and is enabled again only
                // when ending fails.
                cancelCall.setEnabled(false);
                stopRinging();
                endCall();
            }
        });

        // The dialog stays up until the local stream is created or a step fails.
        showProgressDialog();
        requestPermissions();
    }

    /**
     * EasyPermissions calls this method again once all three permissions are granted, so the
     * session fetch starts either right away or after the grant.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            fetchSessionConnectionData();
        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls", RC_VIDEO_APP_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets EasyPermissions run the annotated method after the
        // user grants access.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void fetchSessionConnectionData() {
        VolleyGetRequest vgr = new VolleyGetRequest(ServerRequests.BASE_URL + ServerRequests.VideoCalls_TokBoxsession + teleMedicineId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connectionRetried = false;
                        try {
                            String apiKey = response.getString("apiKey");
                            String sessionId = response.getString("sessionId");
                            String token = response.getString("moderatorSessionToken");
                            Log.i(LOG_TAG, "SESSION_ID: " + sessionId);

                            // The builder, listener and connect call must run in this order, so
                            // onConnected reaches this activity and can publish.
                            mSession = new Session.Builder(PatVideoCall.this, apiKey, sessionId).build();
                            mSession.setSessionListener(PatVideoCall.this);
                            mSession.connect(token);
                        } catch (JSONException e) {
                            dismissDialog();
                            Log.e(LOG_TAG, "Web Service error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    dismissDialog();
                    showToast(getResources().getString(R.string.server_down));
                } else if (!connectionRetried) {
                    connectionRetried = true;
                    // The repeat runs whatever result Login reports; connectionRetried prevents a
                    // second Login after another failure without a response.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            fetchSessionConnectionData();
                        }
                    }, PatVideoCall.this);
                } else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vgr);
        // Zero initial timeout, one retry and a backoff multiplier of 1.
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /* Session listener */

    @Override
    public void onConnected(Session session) {
        Log.i(LOG_TAG, "Session Connected");
        // The screen stays on and MyService runs in the foreground while the session is connected;
        // onDisconnected and goHome undo both.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent serviceIntent = new Intent(this, MyService.class);
        serviceIntent.putExtra("inputExtra", "DOT app Video Call");
        ContextCompat.startForegroundService(this, serviceIntent);

        mPublisher = new Publisher.Builder(this).build();
        mPublisher.setPublisherListener(this);
        switch_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPublisher.swapCamera();
            }
        });
        // Putting the publisher's GL surface on top keeps the local preview drawn over the
        // subscriber video.
        if (mPublisher.getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) mPublisher.getView()).setZOrderOnTop(true);
        }
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        mPublisherViewContainer.addView(mPublisher.getView());
        mSession.publish(mPublisher);
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(LOG_TAG, "Session Disconnected");
        stopRinging();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopService(new Intent(this, MyService.class));
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");
        // Clearing this means that if the doctor is already in the session when the local stream
        // starts, no ring or notification happens, and a pending missedCall does nothing.
        callflag = false;
        if (mSubscriber == null) {
            mSubscriber = new Subscriber.Builder(this, stream).build();
            mSubscriber.setSubscriberListener(this);
            mSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            mSession.subscribe(mSubscriber);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Dropped");
        // Losing the remote stream ends the call on this side: the subscriber view is removed, the
        // session disconnected, and the task restarted at PatientMenu.
        showToast("Call Ended");
        if (mSubscriber != null) {
            mSubscriber = null;
            mSubscriberViewContainer.removeAllViews();
        }
        if (mSession != null) {
            mSession.disconnect();
        }
        goHome();
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // Session errors only stop the dialog and ring; the screen stays open until the user ends
        // the call.
        logOpenTokError(opentokError);
        dismissDialog();
        stopRinging();
    }

    /* Publisher listener */

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(LOG_TAG, "Publisher Stream Created");
        // Audio is routed to the speaker as soon as the local stream is live.
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        dismissDialog();
        // Rings only when no remote stream has arrived yet: the idle player is released, the
        // ringtone loops, the 90000 ms missed-call timer is posted, and the server is asked to
        // notify the doctor.
        if (callflag) {
            // Nobody else is in the session: ring the doctor
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.phone_ringing_sound);
            // MediaPlayer.create returns null on failure, in which case the ring is skipped but
            // the timer and notification still go ahead.
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            handler.postDelayed(missedCall, 90000);
            publisherConnected();
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(LOG_TAG, "Publisher Stream Destroyed");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    /* Subscriber listener */

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.i(LOG_TAG, "Subscriber Connected");
        stopRinging();
        // The remote video connecting cancels both the ring and the missed-call timer; the
        // subscriber view is added only at this point.
        handler.removeCallbacks(missedCall);
        mSubscriberViewContainer.addView(mSubscriber.getView());
        Toast.makeText(getApplicationContext(), "Call connected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i(LOG_TAG, "Subscriber Disconnected");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    /**
     * Sends the video call notification for teleMedicineId with a null body. Only success true
     * together with message Sent keeps the call ringing.
     */
    public void publisherConnected() {
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(ServerRequests.BASE_URL + ServerRequests.VideoPushNotification + teleMedicineId + "/video", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        publisherRetried = false;
                        try {
                            if (response.getBoolean("success") && response.getString("message").equals("Sent")) {
                                Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other reply tears the attempt down: ring, timer and
                                // foreground service stop, the session disconnects, and the
                                // server's message, or a default text, is shown.
                                stopRinging();
                                handler.removeCallbacks(missedCall);
                                stopService(new Intent(PatVideoCall.this, MyService.class));
                                if (mSession != null) {
                                    mSession.disconnect();
                                }
                                alertBox(PatVideoCall.this, "Message", response.isNull("message") ? "Please try again later" : response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!publisherRetried) {
                    publisherRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            publisherConnected();
                        }
                    }, PatVideoCall.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /**
     * Called by missedCall. A success reply with message Sent disconnects and leaves; any other
     * reply leaves the screen and ring as they are, while a request error also disconnects and
     * leaves.
     */
    private void sendMissedCallNotification() {
        VolleyGetRequest vgr = new VolleyGetRequest(ServerRequests.BASE_URL + ServerRequests.MissedCallPushNotification + teleMedicineId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("success").equals("true") && response.getString("message").equals("Sent")) {
                                stopRinging();
                                if (mSession != null) {
                                    mSession.disconnect();
                                }
                                Toast.makeText(PatVideoCall.this, "Doctor is not available", Toast.LENGTH_LONG).show();
                                goHome();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", error.toString());
                stopRinging();
                if (mSession != null) {
                    mSession.disconnect();
                }
                goHome();
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    private void endCall() {
        // The timer is cancelled first so no missed-call notice can follow a manual end.
        handler.removeCallbacks(missedCall);
        // With no session yet, for example before permissions are granted or the session fetch
        // completes, the screen closes without telling the server.
        if (mSession == null) {
            dismissDialog();
            goHome();
            return;
        }
        showProgressDialog();
        VolleyGetRequest vgr = new VolleyGetRequest(ServerRequests.BASE_URL + ServerRequests.VideoCall_End + teleMedicineId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        endCallRetried = false;
                        dismissDialog();
                        try {
                            // Only a confirmed end disconnects; on any other reply the button is
                            // enabled again for another try.
                            if (response.getString("success").equals("true")) {
                                mSession.disconnect();
                                goHome();
                            } else {
                                cancelCall.setEnabled(true);
                                showToast(getResources().getString(R.string.try_again));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    cancelCall.setEnabled(true);
                    showToast(getResources().getString(R.string.server_down));
                } else if (!endCallRetried) {
                    endCallRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            endCall();
                        }
                    }, PatVideoCall.this);
                } else {
                    cancelCall.setEnabled(true);
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    private void goHome() {
        stopService(new Intent(this, MyService.class));
        // makeRestartActivityTask clears the current task and starts PatientMenu as its root, so
        // back cannot return to this call.
        startActivity(Intent.makeRestartActivityTask(new ComponentName(this, PatientMenu.class)));
        finish();
    }

    private void stopRinging() {
        // Stops without releasing, so the player can be checked again later; onDestroy does the
        // release.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void logOpenTokError(OpentokError opentokError) {
        Log.e(LOG_TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(LOG_TAG, "Error Code: " + opentokError.getErrorCode().name());
        Log.e(LOG_TAG, "Error Message: " + opentokError.getMessage());
    }

    @Override
    protected void onPause() {
        // Activity pause and resume are forwarded to the session whenever one exists.
        super.onPause();
        if (mSession != null) {
            mSession.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSession != null) {
            mSession.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown cancels the timer before anything else so missedCall cannot run during
        // destruction; the player is nulled after release so later checks skip it.
        handler.removeCallbacks(missedCall);
        stopRinging();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mSession != null) {
            mSession.disconnect();
        }
        stopService(new Intent(this, MyService.class));
        super.onDestroy();
    }

    /**
     * Back does nothing, so this screen is left only through the end button or the paths that call
     * goHome.
     */
    @Override
    public void onBackPressed() {

    }
}
