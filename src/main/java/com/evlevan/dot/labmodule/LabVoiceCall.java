/*
 * Runs an audio-only OpenTok call from the lab to a patient, driven by session, publisher and
 * subscriber callbacks. Once the mic permission is granted, it fetches the session's key, id and
 * moderator token from the server, connects, and then starts a foreground service and publishes
 * audio. When the outgoing stream exists, it starts a looping ring, posts the call notification
 * and arms a 90 second missed-call timer. The patient's arriving stream clears voicecallflag, and
 * the subscriber connecting stops the ring and cancels the timer. The call ends through the end
 * button, through the patient's stream dropping, or through the missed-call reply, and each path
 * disconnects and returns to returnScreen.
 */
package com.evlevan.dot.labmodule;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
 * The lab's voice call to a patient (PharmacyVoiceCall is the pharmacy's). LabModule creates the
 * tele-medicine call and passes its id; this screen joins the session, notifies the patient and
 * rings until the patient answers or 90 seconds pass.
 */
public class LabVoiceCall extends BaseActivity implements Session.SessionListener,
        PublisherKit.PublisherListener, SubscriberKit.SubscriberListener {

    private static final String LOG_TAG = LabVoiceCall.class.getSimpleName();
    private static final int RC_VIDEO_APP_PERM = 124;

    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;

    ImageView speaker;
    TextView patientName, callStatus;
    Button cancelCall;
    MediaPlayer mediaPlayer;
    Handler handler = new Handler();
    String teleMedicineId, patId, patName;
    /**
     * Stays true until the patient's stream arrives. It gates both the ring start in
     * onStreamCreated and the missed-call send.
     */
    private boolean voicecallflag = true;
    private boolean speakerOn = false;
    /**
     * Each flag allows one re-login and retry after a failure with no HTTP response, for its own
     * request. A successful response resets the flag, so a later failure may retry again.
     */
    private boolean connectionRetried, publisherRetried, endCallRetried;

    /**
     * Posted 90 seconds after ringing starts. The flag check means nothing is sent if the
     * patient's stream arrived before the timer was removed.
     */
    private final Runnable missedCall = new Runnable() {
        @Override
        public void run() {
            if (voicecallflag) {
                sendMissedCallNotification();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_pharmacy_voice_call);
        customActiobar(getResources().getString(R.string.voice_call));
        speaker = findViewById(R.id.speaker);
        patientName = findViewById(R.id.patient_name);
        callStatus = findViewById(R.id.call_status);
        cancelCall = findViewById(R.id.end_call);
        // Created empty here, so stopRinging and onDestroy have an object to check before ringing
        // starts; onStreamCreated releases it before creating the ringing player.
        mediaPlayer = new MediaPlayer();

        // The extras come from the caller. Without them, teleMedicineId stays null and the request
        // URLs end in the text "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            teleMedicineId = extras.getString("telemedicineId");
            patId = extras.getString("patId");
            patName = extras.getString("patName");
        }
        if (patName != null) {
            patientName.setText(patName);
        }

        speaker.setImageResource(R.drawable.speaker_off);
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between speakerphone and handset output, and the icon follows the new
                // state.
                speakerOn = !speakerOn;
                if (speakerOn) {
                    speaker.setImageResource(R.drawable.speaker_up);
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                } else {
                    speaker.setImageResource(R.drawable.speaker_off);
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
                }
            }
        });

        cancelCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do not start several end requests; endCall
                // turns it back on when the server refuses or the request fails.
                cancelCall.setEnabled(false);
                stopRinging();
                endCall();
            }
        });

        callStatus.setText("Connecting...");
        // The progress dialog stays up until the publisher stream exists or a step fails.
        showProgressDialog();
        requestPermissions();
    }

    /**
     * EasyPermissions calls this method again once RC_VIDEO_APP_PERM is granted, so the fetch
     * starts either now or after the grant. That second call happens only because
     * onRequestPermissionsResult forwards the results.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            fetchSessionConnectionData();
        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your mic to make voice calls", RC_VIDEO_APP_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void fetchSessionConnectionData() {
        // Fetches the session for teleMedicineId; the reply must carry apiKey, sessionId and
        // moderatorSessionToken. A missing key throws JSONException, which closes the dialog and
        // stops the call from going further.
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

                            mSession = new Session.Builder(LabVoiceCall.this, apiKey, sessionId).build();
                            mSession.setSessionListener(LabVoiceCall.this);
                            // connect returns at once; its result arrives later in onConnected or
                            // onError.
                            mSession.connect(token);
                        } catch (JSONException e) {
                            dismissDialog();
                            Log.e(LOG_TAG, "Web Service error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP response means the server answered with an error, so there is no retry.
                // Without one, the first failure logs in again through SessionTimeout and reruns
                // this method, and a second failure in a row gives up.
                if (error.networkResponse != null) {
                    dismissDialog();
                    showToast(getResources().getString(R.string.server_down));
                } else if (!connectionRetried) {
                    connectionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            fetchSessionConnectionData();
                        }
                    }, LabVoiceCall.this);
                } else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vgr);
        // The policy's arguments are a 0 ms initial timeout, one retry and a backoff multiplier of
        // 1.
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /* Session listener */

    @Override
    public void onConnected(Session session) {
        Log.i(LOG_TAG, "Session Connected");
        // The foreground service runs for the length of the call. It is stopped in onDisconnected,
        // goBack and onDestroy, and when the notification post is rejected.
        Intent serviceIntent = new Intent(this, MyService.class);
        serviceIntent.putExtra("inputExtra", "DOT app voice Call");
        ContextCompat.startForegroundService(this, serviceIntent);

        // videoTrack(false) makes the publisher send audio only. Publishing it leads to
        // onStreamCreated, which starts the ring.
        mPublisher = new Publisher.Builder(this).videoTrack(false).build();
        mPublisher.setPublisherListener(this);
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        mSession.publish(mPublisher);
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(LOG_TAG, "Session Disconnected");
        stopRinging();
        stopService(new Intent(this, MyService.class));
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");
        // Cleared before the subscriber check, so any incoming stream blocks the ring start and
        // the missed-call send.
        voicecallflag = false;
        // Only the first remote stream is subscribed; onStreamDropped clears mSubscriber.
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
        showToast("Call Ended");
        // The patient's stream leaving ends the call from this side as well: the session
        // disconnects and the screen returns.
        mSubscriber = null;
        if (mSession != null) {
            mSession.disconnect();
        }
        goBack();
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // Session errors close the dialog and stop the ring, but the screen stays open and the
        // session is left as it is.
        logOpenTokError(opentokError);
        dismissDialog();
        stopRinging();
    }

    /* Publisher listener */

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(LOG_TAG, "Publisher Stream Created");
        // Output is reset to the earpiece each time the publisher stream appears.
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        dismissDialog();
        // If the patient's stream has already arrived, no ring, timer or notification is started.
        if (voicecallflag) {
            callStatus.setText("Ringing...");
            // The old player is released before create replaces it. create can return null, and in
            // that case the call goes on without a ring tone.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.phone_ringing_sound);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            // 90000 ms is 90 s from the first ring until missedCall runs.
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
        // Stopping the ring and removing the timer here means missedCall does not run for an
        // answered call.
        stopRinging();
        handler.removeCallbacks(missedCall);
        callStatus.setText("Connected");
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

    public void publisherConnected() {
        // Posts with no body to the notification endpoint, built from the tele-medicine id plus
        // "/audio".
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(ServerRequests.BASE_URL + ServerRequests.VideoPushNotification + teleMedicineId + "/audio", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        publisherRetried = false;
                        try {
                            // The call counts as delivered only when success is true and message
                            // is exactly "Sent". Any other reply tears the call down the same way
                            // a hang-up does and shows the server's message, or a fallback when
                            // the message is null.
                            if (response.getBoolean("success") && response.getString("message").equals("Sent")) {
                                Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                            } else {
                                stopRinging();
                                handler.removeCallbacks(missedCall);
                                stopService(new Intent(LabVoiceCall.this, MyService.class));
                                if (mSession != null) {
                                    mSession.disconnect();
                                }
                                alertBox(LabVoiceCall.this, "Message", response.isNull("message") ? "Please try again later" : response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike fetchSessionConnectionData, these failures only show a toast; the ring
                // and the 90 s timer keep running.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!publisherRetried) {
                    publisherRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            publisherConnected();
                        }
                    }, LabVoiceCall.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    private void sendMissedCallNotification() {
        VolleyGetRequest vgr = new VolleyGetRequest(ServerRequests.BASE_URL + ServerRequests.MissedCallPushNotification + teleMedicineId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // success is compared as text, so a JSON boolean true also matches.
                            // Only success plus "Sent" ends the call; any other reply leaves the
                            // ring going and the screen open.
                            if (response.getString("success").equals("true") && response.getString("message").equals("Sent")) {
                                stopRinging();
                                if (mSession != null) {
                                    mSession.disconnect();
                                }
                                Toast.makeText(LabVoiceCall.this, "Patient is Offline", Toast.LENGTH_LONG).show();
                                goBack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error ends the call at once, without a retry.
                Log.d("error", error.toString());
                stopRinging();
                if (mSession != null) {
                    mSession.disconnect();
                }
                goBack();
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    private void endCall() {
        // The timer is removed first so the missed-call send cannot start while the call is
        // ending.
        handler.removeCallbacks(missedCall);
        // A null session means no session data ever arrived, so the screen just closes without
        // calling the end endpoint.
        if (mSession == null) {
            dismissDialog();
            goBack();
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
                            // On success the session disconnects and the screen closes. On refusal
                            // the button comes back so the user can try again.
                            if (response.getString("success").equals("true")) {
                                mSession.disconnect();
                                goBack();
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
                    }, LabVoiceCall.this);
                } else {
                    cancelCall.setEnabled(true);
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vgr);
        vgr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    private void goBack() {
        // Stops the call service, opens returnScreen and finishes this activity, so the ended call
        // is not left on the back stack.
        stopService(new Intent(this, MyService.class));
        startActivity(new Intent(this, returnScreen()));
        finish();
    }

    /** The screen the call goes back to when it ends. */
    protected Class<?> returnScreen() {
        // Overriding returnScreen changes where goBack sends the user; this class returns
        // LabModule.
        return LabModule.class;
    }

    private void stopRinging() {
        // The isPlaying check means that calling this before ringing starts, or after it has
        // stopped, does nothing.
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
        super.onPause();
        if (mSession != null) {
            // Passes the lifecycle on to the session. Until the session reply arrives, mSession is
            // null and nothing is passed on.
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
        // Cleans up if the activity is destroyed mid-call: the timer cannot fire afterwards, the
        // player is released, the session is disconnected and the service is stopped.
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
     * Back does nothing, so the user leaves the call screen only through the end button or one of
     * the call's own ending paths.
     */
    @Override
    public void onBackPressed() {

    }
}
