/*
 * Runs one audio-only call over an OpenTok session for the tele-medicine record whose ids arrive
 * in the launching intent's extras. Once camera and microphone permissions are held, it fetches an
 * API key, session id and token over Volley, connects, and publishes a microphone-only stream.
 * While no remote stream has arrived, it plays a looping ringing sound, sends a push-notification
 * request and arms a 90-second missed-call check. The boolean voicecallflag is cleared when the
 * remote stream arrives, and it decides how the end-call button, a dropped stream and the
 * missed-call timer behave: ending before an answer returns to a home screen, and ending after one
 * opens a rating dialog and then AddMedicine. On a failure with no HTTP response, the token,
 * push-notification and charges requests re-login once through SessionTimeout and then repeat
 * themselves.
 */
package com.evlevan.dot.Doctor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;
import com.evlevan.dot.services.WebServiceCoordinator;
import com.evlevan.dot.superUser.PatientsList;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own session, publisher and subscriber listener, so the OpenTok callbacks below all
 * arrive on this activity instance.
 */
public class DrVoiceCall extends BaseActivity implements Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener {
    private static final String LOG_TAG = DrVoiceCall.class.getSimpleName();
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;
    /**
     * True until onStreamReceived sees the remote party's stream. While true the call counts as
     * unanswered, which picks the end-call, dropped-stream and missed-call branches.
     */
    private boolean voicecallflag = true;
    /**
     * Each of these three flags limits its request to one re-login-and-retry after a failure with
     * no HTTP response. A successful response resets the flag to false, so a later failure may
     * retry again.
     */
    private boolean connectionRetried;
    private boolean publisherRetried;
    private boolean subscriberRetried;

    /**
     * Null until the response in fetchSessionConnectionData builds it, which is why the lifecycle
     * and end-call code check it for null.
     */
    private Session mSession;
    private Publisher mPublisher;
    /**
     * Holds the single remote subscriber; onStreamReceived builds one only while this is null, and
     * onStreamDropped clears it.
     */
    private Subscriber mSubscriber;

    private WebServiceCoordinator mWebServiceCoordinator;
    /**
     * Static, so these connection values are shared by all instances and overwritten by each token
     * response; they stay empty until one arrives.
     */
    private static String API_KEY = "";
    private static String SESSION_ID = "";
    private static String TOKEN = "";

    /**
     * Looked up only inside requestPermissions once permissions are held, so both stay null before
     * that.
     */
    private FrameLayout mPublisherViewContainer;
    private FrameLayout mSubscriberViewContainer;

    Button cancelCall;
    ImageView emr, mute, speaker;
    AudioManager audioManager;
    MediaPlayer mediaPlayer;
    /**
     * Created while the activity is constructed on the main thread, so it posts to that thread's
     * looper. It holds the 90-second missed-call runnable, which the unanswered end-call path and
     * onDestroy cancel with removeCallbacksAndMessages(null).
     */
    private final Handler missedCallHandler = new Handler();
    String teleMedicineId, patientId, opId, profile_image, img_url;
    /**
     * Last rating picked in a feedback dialog's RatingBar. The dialog's submit button reads it,
     * and 0 together with empty text means nothing was entered.
     */
    private Float rateValue = 0F;
    boolean speakerFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_voice_call);
        customActiobar(getResources().getString(R.string.voice_call));
        emr = (ImageView) findViewById(R.id.emr);
        speaker = (ImageView) findViewById(R.id.speaker);
        mute = (ImageView) findViewById(R.id.mute);
        // An unprepared player, so that early isPlaying, stop and release calls have an object to
        // act on; onStreamCreated releases it and replaces it with the ringing-sound player.
        mediaPlayer = new MediaPlayer();

        // Covers the permission, token and connect steps; onStreamCreated, or the final
        // token-fetch failure, dismisses it.
        showProgressDialog();

        // Extras may be absent; then all four ids stay null, and AddMedicine later skips its
        // prescription prompt because patientId and opId are null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            teleMedicineId = extras.getString("TeleMedicineId");
            patientId = extras.getString("PatientId");
            opId = extras.getString("OpId");
            profile_image = extras.getString("Profile Pic");
        }

        // Either starts the token fetch now or asks for permissions; in the second case
        // EasyPermissions calls requestPermissions again after the grant.
        requestPermissions();
        audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        Log.d("test", "val is: " + R.drawable.mute + "  : " + R.drawable.un_mute);
        // The view's tag mirrors the drawable on show, and the click switch below reads it to
        // learn the current output. It starts at speaker_off to match the handset route that
        // onStreamCreated sets.
        speaker.setTag(R.drawable.speaker_off);//since speaker is off, setting the pic
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;
                // Example: the first tap reads speaker_off, shows speaker_up and routes audio to
                // the loudspeaker; the next tap reads speaker_up and goes back to the earpiece. A
                // tag matching neither case does nothing.
                switch ((int) imageView.getTag()) {
                    case R.drawable.speaker_off: {
                        Log.d("test", "coming inside speaker off");
                        imageView.setImageResource(R.drawable.speaker_up);
                        imageView.setTag(R.drawable.speaker_up);
                        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                        break;
                    }
                    case R.drawable.speaker_up: {
                        Log.d("test", "coming inside speaker Up");
                        imageView.setImageResource(R.drawable.speaker_off);
                        imageView.setTag(R.drawable.speaker_off);
                        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
                        break;
                    }
                }
            }
        });

        // Here the mute drawable marks the state where the microphone is being published. Tapping
        // switches to un_mute and stops sending audio, and tapping again restores both.
        mute.setTag(R.drawable.mute);
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;
                switch ((int) imageView.getTag()) {
                    case R.drawable.mute: {
                        Log.d("test", "coming inside speaker off");
                        imageView.setImageResource(R.drawable.un_mute);
                        imageView.setTag(R.drawable.un_mute);
                        // Before onConnected builds the publisher, the null check means only the
                        // icon and tag change.
                        if (mPublisher != null) mPublisher.setPublishAudio(false);
                        break;
                    }
                    case R.drawable.un_mute: {
                        Log.d("test", "coming inside speaker Up");
                        imageView.setImageResource(R.drawable.mute);
                        imageView.setTag(R.drawable.mute);
                        if (mPublisher != null) mPublisher.setPublishAudio(true);
                        break;
                    }
                }
            }
        });
        cancelCall = (Button) findViewById(R.id.buttonPanel);
        cancelCall.setEnabled(true);
        cancelCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap can't queue a second end request; only the
                // error listeners turn it back on.
                cancelCall.setEnabled(false);

                // Silences the ringing sound before the end request goes out.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                showProgressDialog();

                // Remote party has joined: end the call on the server, then ask for feedback.
                if (!voicecallflag) {
                    VolleyGetRequest request = new VolleyGetRequest("https://telecare-api.example/dot/api/tele-medicine/endVideoCall/" + teleMedicineId,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jObj) {
                                    dismissDialog();
                                    Log.d("JObj ", " " + jObj.toString());
                                    // An empty response object is ignored. org.json's getString
                                    // turns a boolean true into the text true, so the check below
                                    // matches whether the server sends a boolean or a string, and
                                    // a missing success key throws and is only logged.
                                    if (jObj.length() > 0) {
                                        try {
                                            if (jObj.getString("success").equals("true")) {
                                                if (mSession != null) {
                                                    mSession.disconnect();
                                                }
                                                // Feedback dialog: the RatingBar writes rateValue as
                                                // it changes, submit posts feedback unless nothing
                                                // was entered, and both buttons lead on to
                                                // AddMedicine.
                                                android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(DrVoiceCall.this);
                                                View mView = getLayoutInflater().inflate(R.layout.feedback, null);
                                                RatingBar rating_bar = (RatingBar) mView.findViewById(R.id.rating_bar);
                                                EditText feedback = (EditText) mView.findViewById(R.id.feedback);
                                                Button cancel_button = (Button) mView.findViewById(R.id.cancel_btn);
                                                rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                                    @Override
                                                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {

                                                        rateValue = rating;
                                                    }
                                                });
                                                Button submit_button = (Button) mView.findViewById(R.id.submit_btn);
                                                mBuilder.setView(mView);
                                                final android.app.AlertDialog dialog = mBuilder.create();
                                                dialog.show();

                                                submit_button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Example: no stars and empty text skip the POST and
                                                        // go straight to AddMedicine; 4 stars with empty
                                                        // text still call submitFeedback with 4.0 and an
                                                        // empty comment.
                                                        if (rateValue == 0 && feedback.getText().toString().isEmpty()) {

                                                            AddMedicine();
                                                        } else {

                                                            submitFeedback(rateValue, feedback.getText().toString());
                                                        }

                                                        dialog.dismiss();
                                                    }
                                                });
                                                cancel_button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        AddMedicine();
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    dismissDialog();
                                    cancelCall.setEnabled(true);
                                }
                            });

                    PregAppApplication.getInstance().addToRequestQueue(request);
                    // DefaultRetryPolicy takes an initial timeout in milliseconds, a retry count
                    // and a backoff multiplier, here 0, 1 and 1; it is set after the request is
                    // handed to the queue.
                    request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
                } else {
                    // No remote stream yet. With a session, the call is ended on the server and
                    // the user goes home; with no session the token fetch hasn't finished, so the
                    // screen just closes.
                    if (mSession != null) {
                        VolleyGetRequest request = new VolleyGetRequest("https://telecare-api.example/dot/api/tele-medicine/endVideoCall/" + teleMedicineId,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject jObj) {
                                        dismissDialog();
                                        Log.d("JObj ", " " + jObj.toString());
                                        if (jObj.length() > 0) {
                                            try {
                                                if (jObj.getString("success").equals("true")) {
                                                    mSession.disconnect();
                                                    // Cancels the pending missed-call check, which would
                                                    // otherwise still fire after the call was ended
                                                    // here.
                                                    missedCallHandler.removeCallbacksAndMessages(null);
                                                    // USER_TYPE defaults to empty, so a missing
                                                    // preference takes the PatientsList branch; a value
                                                    // containing Provider returns to DrMenu and finishes
                                                    // this screen.
                                                    SharedPreferences prefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                                                    String userType = prefs.getString("USER_TYPE", "");
                                                    if (userType.contains("Provider")) {
                                                        Intent in = new Intent(DrVoiceCall.this, DrMenu.class);
                                                        startActivity(in);
                                                        finish();
                                                    } else {
                                                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                                        // PatientsList forward and removes the activities
                                                        // above it, this one included when it sits there; no
                                                        // finish call is made on this branch.
                                                        Intent in = new Intent(DrVoiceCall.this, PatientsList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(in);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        dismissDialog();
                                        cancelCall.setEnabled(true);
                                    }
                                });
                        PregAppApplication.getInstance().addToRequestQueue(request);
                        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
                    } else {
                        dismissDialog();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Offers to open DoctorEMR when both patientId and opId are known. Otherwise, or when the user
     * declines, it sends the user home by USER_TYPE as the other paths in this class do. Runs
     * after feedback is submitted, skipped or cancelled.
     */
    public void AddMedicine() {
        if (patientId != null && opId != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(DrVoiceCall.this, R.style.MyAlertDialogStyleRegistration);
            builder.setTitle("Add Prescription?");
            builder.setMessage("Do you want to Prescribe Medicine or Lab Investigation?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The patient reaches DoctorEMR through these static SearchPatient fields, set
                    // before the intent starts; only tabsContainer travels as an extra.
                    SearchPatient.patientIdEmr = patientId;
                    SearchPatient.patientOPID = opId;

                    Intent in = new Intent(DrVoiceCall.this, DoctorEMR.class);
                    in.putExtra("tabsContainer", 1);
                    startActivity(in);
                    finish();

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                    String userType = prefs.getString("USER_TYPE", "");
                    if (userType.contains("Provider")) {
                        Intent in = new Intent(DrVoiceCall.this, DrMenu.class);
                        startActivity(in);
                        finish();
                    } else {
                        Intent in = new Intent(DrVoiceCall.this, PatientsList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                    }

                }
            });
            builder.show();

        } else {
            SharedPreferences prefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            String userType = prefs.getString("USER_TYPE", "");
            if (userType.contains("Provider")) {
                startActivity(new Intent(DrVoiceCall.this, DrMenu.class));
                finish();
            } else {
                startActivity(new Intent(DrVoiceCall.this, PatientsList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /**
     * Posts the star rating and comment text as providerRating and providerRatingComments, then
     * moves on to AddMedicine whether the server accepts the post, rejects it or fails.
     */
    private void submitFeedback(float rating, String feedback) {
        showProgressDialog();
        JSONObject ej = new JSONObject();
        try {
            ej.put("providerRatingComments", feedback);
            ej.put("providerRating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("json", ej.toString());
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://telecare-api.example/dot/api/tele-medicine/feedback", ej, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                dismissDialog();
                Log.d("resp:", result.toString());
                // A response without a success key throws and is only logged, so AddMedicine is
                // not reached on that path.
                try {
                    if (result.getBoolean("success")) {
                        // Only an accepted submission shows the server's message as a toast.
                        showToast(result.getString("message"));

                        AddMedicine();
                    } else {

                        AddMedicine();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                AddMedicine();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vprn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without doing anything; other items go to the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a session for the given key and id, registers this activity for its callbacks and
     * connects with the token; the same three steps are written out in the response handler of
     * fetchSessionConnectionData.
     */
    private void initializeSession(String apiKey, String sessionId, String token) {
        mSession = new Session.Builder(this, apiKey, sessionId).build();
        mSession.setSessionListener(this);
        mSession.connect(token);
    }

    /**
     * Writes the error's domain, code and message to the error log under this class's tag. All
     * three onError callbacks use it, and none of them ends the call.
     */
    private void logOpenTokError(OpentokError opentokError) {
        Log.e(LOG_TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(LOG_TAG, "Error Code: " + opentokError.getErrorCode().name());
        Log.e(LOG_TAG, "Error Message: " + opentokError.getMessage());
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(LOG_TAG, "onPause");

        // Forwards pause and resume to the session as the OpenTok SDK expects; before the token
        // response there is no session to forward to.
        if (mSession != null) {
            mSession.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume");

        if (mSession != null) {
            mSession.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the missed-call runnable so it can't send a notification after the screen is
        // gone, then releases the player and disconnects.
        missedCallHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        if (mSession != null) {
            mSession.disconnect();
        }
        stopService(new Intent(this, MyService.class));
    }

    @Override
    public void onConnected(Session session) {
        Log.i(LOG_TAG, "Session Connected");
        // Starts MyService in the foreground for the call, with a label extra; ContextCompat picks
        // startForegroundService on API 26 and above and startService below.
        Intent serviceIntent = new Intent(this, MyService.class);
        serviceIntent.putExtra("inputExtra", "DOT app voice Call");
        ContextCompat.startForegroundService(this, serviceIntent);

        // Audio-only publisher: videoTrack(false) means only the microphone is sent.
        mPublisher = new Publisher.Builder(this).videoTrack(false).build();
        mPublisher.setPublisherListener(this);

        // The EMR button is wired only after the session connects. It acts only once the remote
        // party has joined, and only on API 26 or higher; below that it shows a toast.
        emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!voicecallflag) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        SearchPatient.patientIdEmr = patientId;
                        SearchPatient.patientOPID = opId;
                        Intent in = new Intent(DrVoiceCall.this, DoctorEMR.class);
                        in.putExtra("tabsContainer", 1);
                        startActivity(in);
                    } else {
                        showToast("Not supported on this mobile.");
                    }
                }
            }
        });
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        // Publishing leads to onStreamCreated, where the ringing, the missed-call timer and the
        // push notification start.
        mSession.publish(mPublisher);
    }

    @Override
    public void onDisconnected(Session session) {
        // onDestroy releases the player before disconnecting, and calling isPlaying on a released
        // player throws, so the isDestroyed check skips the query once the activity is gone.
        if (!isDestroyed() && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        Intent serviceIntent = new Intent(this, MyService.class);
        stopService(serviceIntent);
        Log.i(LOG_TAG, "Session Disconnected");
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");
        // Marks the call answered; from here the missed-call runnable does nothing and the
        // end-call paths ask for feedback.
        voicecallflag = false;
        emr.setVisibility(View.VISIBLE);
        // Only the first remote stream is subscribed to, and further streams are ignored while a
        // subscriber is held. Subscribing leads to onConnected(SubscriberKit) and the charges
        // request.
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
        // Runs when the remote stream leaves; the toast, the service stop and the subscriber reset
        // happen whichever branch follows.
        showToast("Call Cancelled");
        Intent serviceIntent = new Intent(this, MyService.class);
        stopService(serviceIntent);

        if (mSubscriber != null) {
            mSubscriber = null;
            mSubscriberViewContainer.removeAllViews();
        }

        // Answered call: disconnect and show the same feedback dialog as the end-call button.
        // Unanswered call: disconnect and go home by USER_TYPE.
        if (!voicecallflag) {
            if (mSession != null) {
                mSession.disconnect();
            }
            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.feedback, null);
            RatingBar rating_bar = (RatingBar) mView.findViewById(R.id.rating_bar);
            EditText feedback = (EditText) mView.findViewById(R.id.feedback);
            Button cancel_button = (Button) mView.findViewById(R.id.cancel_btn);
            rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {

                    rateValue = rating;
                }
            });
            Button submit_button = (Button) mView.findViewById(R.id.submit_btn);
            mBuilder.setView(mView);
            final android.app.AlertDialog dialog = mBuilder.create();
            dialog.show();

            submit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rateValue == 0 && feedback.getText().toString().isEmpty()) {
                        AddMedicine();
                    } else {
                        submitFeedback(rateValue, feedback.getText().toString());
                    }
                    dialog.dismiss();
                }
            });
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddMedicine();
                    dialog.dismiss();
                }
            });
        } else {
            if (mSession != null) {
                mSession.disconnect();
            }
            SharedPreferences prefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            String userType = prefs.getString("USER_TYPE", "");
            if (userType.contains("Provider")) {
                startActivity(new Intent(DrVoiceCall.this, DrMenu.class));
                finish();
            } else {
                startActivity(new Intent(DrVoiceCall.this, PatientsList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        logOpenTokError(opentokError);

        // Session errors only stop the ringing; the session and screen stay as they are.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(LOG_TAG, "Publisher Stream Created");
        // Starts on the earpiece, matching the initial speaker_off tag of the speaker button.
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        speaker.setVisibility(View.VISIBLE);
        dismissDialog();
        // Swaps the unprepared player for the ringing sound, which loops until a path such as
        // subscriberConnected, the end-call button, a session error or onDisconnected stops it.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.phone_ringing_sound);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // If nobody has joined after 90 seconds, report a missed call
        missedCallHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // voicecallflag is read when the timer fires, 90000 ms after the publisher stream
                // appears, so a call answered in the meantime sends nothing.
                if (voicecallflag) {
                    sendMissedCallNotification();
                }
            }
        }, 90000);

        // Sends the push notification only while nobody has joined; if the remote stream already
        // arrived, the flag is already false and nothing else happens.
        if (voicecallflag) {
            publisherConnected();
        } else {
            voicecallflag = false;
        }
    }

    /**
     * Tells the server the call was missed. Only a response with success true and message Sent
     * disconnects and goes home, and a provider first sees a Patient is Offline toast. A failed
     * request is only logged and the call keeps ringing.
     */
    private void sendMissedCallNotification() {
        VolleyGetRequest request = new VolleyGetRequest("https://telecare-api.example/dot/api/tele-medicine/missed-notification/" + teleMedicineId,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            if (response.getString("success").equals("true")) {
                                if (response.getString("message").equals("Sent")) {
                                    mSession.disconnect();
                                    SharedPreferences prefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                                    String userType = prefs.getString("USER_TYPE", "");
                                    if (userType.contains("Provider")) {
                                        Toast.makeText(DrVoiceCall.this, "Patient is Offline", Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(DrVoiceCall.this, DrMenu.class));
                                        finish();
                                    } else {
                                        Intent in = new Intent(DrVoiceCall.this, PatientsList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error", error.toString());
                    }
                });
        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(LOG_TAG, "Publisher Stream Destroyed");

    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        logOpenTokError(opentokError);

    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        // Runs when the subscriber has connected to the remote stream, and starts the charges
        // request.
        Log.i(LOG_TAG, "Subscriber Connected");
        subscriberConnected();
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
     * Logs the error and shows a dialog whose ok button closes this screen.
     */
    private void presentErrorAlert(String title, String message) {

        Log.e(LOG_TAG, "Error " + title + ": " + message);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                finish();

            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to EasyPermissions, which calls the @AfterPermissionGranted method for
        // this request code once every requested permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        // INTERNET is a normal permission granted at install. CAMERA and RECORD_AUDIO are runtime
        // permissions, and all three must be held before the views are found and the token fetch
        // starts.
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // initialize views
            mPublisherViewContainer = (FrameLayout) findViewById(R.id.publisher_container);
            mSubscriberViewContainer = (FrameLayout) findViewById(R.id.subscriber_container);
            mPublisherViewContainer.setBackground(getResources().getDrawable(R.drawable.launcher_white));
            // initialize and connect to the session
            fetchSessionConnectionData();

        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make voice calls", RC_VIDEO_APP_PERM, perms);
        }
    }

    /**
     * Gets the key, session id and moderator token for teleMedicineId and connects a new session
     * with them; the call continues in onConnected.
     */
    public void fetchSessionConnectionData() {

        VolleyGetRequest request = new VolleyGetRequest("https://telecare-api.example/dot/api/video/tokens/" + teleMedicineId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Success clears the retry flag so a later failure may re-login again.
                connectionRetried = false;

                try {

                    Log.e(LOG_TAG, "In response");
                    DrVoiceCall.API_KEY = response.getString("apiKey");
                    DrVoiceCall.SESSION_ID = response.getString("sessionId");
                    DrVoiceCall.TOKEN = response.getString("moderatorSessionToken");

                    Log.i(LOG_TAG, "API_KEY: " + DrVoiceCall.API_KEY);
                    Log.i(LOG_TAG, "SESSION_ID: " + DrVoiceCall.SESSION_ID);

                    mSession = new Session.Builder(DrVoiceCall.this, DrVoiceCall.API_KEY, DrVoiceCall.SESSION_ID).build();
                    mSession.setSessionListener(DrVoiceCall.this);
                    mSession.connect(DrVoiceCall.TOKEN);

                } catch (JSONException error) {

                    // A missing key is only logged; no session is built and the progress dialog
                    // stays up.
                    Log.e(LOG_TAG, "Web Service error: " + error.getMessage());

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Worked cases: an HTTP error status (networkResponse present) shows server_down;
                // no response at all on the first try re-logs in and calls this method again; no
                // response a second time dismisses the progress dialog and shows try_again.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!connectionRetried) {
                    connectionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            fetchSessionConnectionData();
                        }
                    }, DrVoiceCall.this);
                } else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
                Log.e(LOG_TAG, "Web Service error: " + error.getMessage());
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }


    /**
     * Asks the server to notify the other party of an incoming audio call, with no request body.
     * Message Sent means the notification went out; any other result stops the ringing and the
     * service and shows an alert, while the session stays connected.
     */
    public void publisherConnected() {
        String url = "https://telecare-api.example/dot/api/tele-medicine/push-notification/" + teleMedicineId + "/audio";
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                publisherRetried = false;
                try {
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getString("message").equals("Sent")) {
                            Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_SHORT).show();

                        } else {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            Intent serviceIntent = new Intent(DrVoiceCall.this, MyService.class);
                            stopService(serviceIntent);
                            alertBox(DrVoiceCall.this, "Message", jsonObject.getString("message"));
                        }
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        Intent serviceIntent = new Intent(DrVoiceCall.this, MyService.class);
                        stopService(serviceIntent);
                        alertBox(DrVoiceCall.this, "Alert!!", "Please try again later");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same one-retry rule as the token fetch, except the progress dialog isn't touched
                // here.
                if (volleyError.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!publisherRetried) {
                    publisherRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            publisherConnected();
                        }
                    }, DrVoiceCall.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /**
     * Called once the subscriber connects; requests the call charges for teleMedicineId and stops
     * the ringing on any response.
     */
    public void subscriberConnected() {
        String url = "https://telecare-api.example/dot/api/tele-medicine/videoCallCharges/" + teleMedicineId;
        VolleyGetRequest request = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                subscriberRetried = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                try {
                    // Besides success, a message of Invalid Session triggers a re-login, and the
                    // request repeats only if that login reports success; any other result shows
                    // server_down.
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(getApplicationContext(), "Call connected", Toast.LENGTH_SHORT).show();

                        mSubscriberViewContainer.setBackground(getResources().getDrawable(R.drawable.login_bg_new));
                    } else if (jsonObject.getString("message").equals("Invalid Session")) {
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean success) {
                                if (success) {
                                    subscriberConnected();
                                } else {
                                    showToast(getResources().getString(R.string.try_again));
                                }
                            }
                        }, DrVoiceCall.this);
                    } else {
                        showToast(getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same one-retry rule as the other requests; subscriberRetried is its own flag, so
                // a charges retry doesn't use up the push-notification or token retry.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!subscriberRetried) {
                    subscriberRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            subscriberConnected();
                        }
                    }, DrVoiceCall.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Back does nothing, so the user leaves through the end-call button or the callback paths that
     * close the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys change the media stream and are consumed on both press and release, so one
        // press moves the volume one step and the system's own handling never runs; other keys go
        // to the base class.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);

                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the menu holds no items from this activity.
        return true;
    }
}
