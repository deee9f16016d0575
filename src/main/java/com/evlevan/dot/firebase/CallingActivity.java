/*
 * Shows a ringing screen for an incoming call described by intent extras, plays a looping
 * ringtone, and on accept passes the call's ids to a doctor-side or patient-side video or voice
 * call screen. One string, callType, drives three choices in turn: which ringtone plays, which
 * caption, caller name and photo appear, and which screen accept opens. Reject and an 88-second
 * timer stop the ringtone and close the screen. Accept stops it and closes the screen after
 * starting the call screen. None of these paths releases the player themselves, because onDestroy
 * does that.
 */
package com.evlevan.dot.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevan.dot.Doctor.DrVideoCall;
import com.evlevan.dot.Doctor.DrVoiceCall;
import com.evlevan.dot.Patient.PatVideoCall;
import com.evlevan.dot.Patient.PatVoiceCall;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.ImageLoader;

/**
 * Fields hold values copied from the extras in onCreate, so the click listeners and the timer,
 * which run later, can read them.
 */
public class CallingActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the ringtone player and set to null in onDestroy, which the timer
     * checks before touching it.
     */
    MediaPlayer mediaPlayer;
    String telemedecineId;
    Button accept,reject;
    TextView call_name,call_text;
    String callType,image_display,img_url,name,patientId,opId;
    ImageView profile_pic;
    ImageLoader img;
    /**
     * Class-wide copy of the latest call id, shared across instances and set only when the
     * starting intent carries extras.
     */
    public static String TelemedecineID ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calling);
        customActiobar(getString(R.string.app_name));
        accept = (Button)findViewById(R.id.accept);
        reject = (Button)findViewById(R.id.reject);
        call_name=(TextView)findViewById(R.id.calling);
        call_text=(TextView)findViewById(R.id.call_text);
        profile_pic= (ImageView)findViewById(R.id.profile_pic);

        // Placeholder player that stays in use only when callType matches none of the ringtone
        // branches below.
        mediaPlayer = new MediaPlayer();
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        String themeColour = sharedPreferences.getString("Theme", "Preg_Theme");

        // Show the incoming call over the lock screen and wake the display
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // The keys match the extras MyReceiver puts on the intent that starts this screen.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            telemedecineId = bundle.getString("TeleMedicineId");
            patientId = bundle.getString("PatientId");
            opId = bundle.getString("opId");
            TelemedecineID = telemedecineId;
        }
        // callType is compared with exact, case-sensitive strings. Six values are recognized:
        // "Patient", "Doctor", and "Patient", "Doctor", "Pharmacy" and "Lab" each followed by "
        // Audio".
        callType = bundle.getString("callType");
        // Patient, pharmacy and lab calls use one ringtone, and doctor calls use another.
        MediaPlayer defaultPlayer = mediaPlayer;
        if (callType.equals("Patient") || callType.equals("Patient Audio")){
            mediaPlayer =MediaPlayer.create(this,R.raw.dotringtone);
        }else if(callType.equals("Doctor") || callType.equals("Doctor Audio")) {
            mediaPlayer= MediaPlayer.create(this, R.raw.callertune_patient);
        }
        else if(callType.equals("Pharmacy Audio") || callType.equals("Lab Audio")){
            mediaPlayer= MediaPlayer.create(this, R.raw.dotringtone);
        }
        // Releases the placeholder only when a ringtone player replaced it, which leaves exactly
        // one player for onDestroy to release.
        if (mediaPlayer != defaultPlayer) {
            defaultPlayer.release();
        }
        // Looping keeps the ringtone going until reject, accept or the timer stops it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();





        image_display = bundle.getString("profilePic");
        // If "profilePic" is missing, image_display is null and the concatenation yields a URL
        // ending in "/null". The contains("null") checks below treat that as no photo and show
        // sender_pic instead.
        img_url = "https://app-server.example/dot/file"+"/"+image_display;
        name = bundle.getString("Name");
        // Video calls get the video caption and voice calls get the voice caption. Doctors' names
        // get a "Dr. " prefix, and every other caller gets a leading space.
        if (callType.equals("Patient")) {
            call_name.setText(name + " calling...");
            call_text.setText(getResources().getString(R.string.call_type_video));
            if(!img_url.contains("null")) {
                img = new ImageLoader(CallingActivity.this);
                img.DisplayImage(img_url, profile_pic);
            }else{
                profile_pic.setImageResource(R.mipmap.sender_pic);
            }
        }
        else if(callType.equals("Doctor")){
            call_text.setText(getResources().getString(R.string.call_type_video));
            call_name.setText("Dr. "+ name + " calling...");

            if(!img_url.contains("null")) {
                img = new ImageLoader(CallingActivity.this);
                img.DisplayImage(img_url, profile_pic);
            }else{
                profile_pic.setImageResource(R.mipmap.sender_pic);
            }
        }
        else if(callType.equals("Doctor Audio")){
            call_text.setText(getResources().getString(R.string.call_type_voice));
            call_name.setText("Dr. "+ name + " calling...");
            if(!img_url.contains("null")) {
                img = new ImageLoader(CallingActivity.this);
                img.DisplayImage(img_url, profile_pic);
            }else{
                profile_pic.setImageResource(R.mipmap.sender_pic);
            }
        }

        else if(callType.equals("Patient Audio")){
            call_text.setText(getResources().getString(R.string.call_type_voice));
            call_name.setText(" "+ name + " calling...");
            if(!img_url.contains("null")){
                img = new ImageLoader(CallingActivity.this);
                img.DisplayImage(img_url, profile_pic);
            }else{
                profile_pic.setImageResource(R.mipmap.sender_pic);
            }
        }
        else if(callType.equals("Pharmacy Audio")){
            // Pharmacy and lab callers never load a remote photo, whatever profilePic holds.
            call_text.setText(getResources().getString(R.string.call_type_voice));
            call_name.setText(" "+ name + " calling...");
            profile_pic.setImageResource(R.mipmap.sender_pic);
        }else if(callType.equals("Lab Audio")){
            call_text.setText(getResources().getString(R.string.call_type_voice));
            call_name.setText(" "+ name + " calling...");
            profile_pic.setImageResource(R.mipmap.sender_pic);
        }

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stopping only when playing avoids calling stop on a player that never started.
                // The player itself is released later, in onDestroy.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                finish();

            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // Same stop as reject. Each branch below then starts a call screen and finishes,
                // while an unmatched callType leaves this screen open.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }

                // callType names the caller, so a "Patient" call opens the doctor-side DrVideoCall
                // and "Doctor" opens the patient-side PatVideoCall. The voice variants follow the
                // same pattern.
                if (callType.equals("Patient")) {

                    Intent  pxi = new Intent(getApplicationContext(), DrVideoCall.class);
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    pxi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pxi.putExtra("TeleMedicineId",telemedecineId);

                    pxi.putExtra("PatientId",patientId);
                    // Sent under "OpId", which is spelled differently from the "opId" extra read
                    // in onCreate.
                    pxi.putExtra("OpId",opId);
                    startActivity(pxi);
                    CallingActivity.this.finish();
                }
                else if(callType.equals("Doctor")){
                    Intent a = new Intent(getApplicationContext(), PatVideoCall.class);
                    // CLEAR_TASK combined with NEW_TASK clears the task that will hold
                    // PatVideoCall before starting it, so back does not return to older screens in
                    // that task.
                    a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.putExtra("TeleMedicineId",telemedecineId);

                    startActivity(a);
                    CallingActivity.this.finish();
                }
                else if(callType.equals("Patient Audio")){

                    Intent a = new Intent(getApplicationContext(), DrVoiceCall.class);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.putExtra("TeleMedicineId",telemedecineId);
                    // "Profile Pic" carries the raw file name received as profilePic, not the full
                    // URL built for display.
                    a.putExtra("Profile Pic",image_display);
                    a.putExtra("PatientId",patientId);
                    a.putExtra("OpId",opId);
                    startActivity(a);
                    CallingActivity.this.finish();
                }

                else if(callType.equals("Doctor Audio")){
                    Intent a = new Intent(getApplicationContext(), PatVoiceCall.class);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // "Type" tells PatVoiceCall who called. The doctor branch adds the profile
                    // picture, while the pharmacy and lab branches send the patient id as "patId".
                    a.putExtra("Type", "Doctor");
                    a.putExtra("TeleMedicineId",telemedecineId);
                    a.putExtra("Profile Pic",image_display);
                    startActivity(a);
                    CallingActivity.this.finish();

                }

                else if(callType.equals("Pharmacy Audio")){
                    Intent a = new Intent(getApplicationContext(), PatVoiceCall.class);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.putExtra("Type", "Pharmacy");
                    a.putExtra("TeleMedicineId",telemedecineId);
                    a.putExtra("patId",patientId);
                    startActivity(a);
                    CallingActivity.this.finish();
                }
                else if(callType.equals("Lab Audio")){
                    Intent a = new Intent(getApplicationContext(), PatVoiceCall.class);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.putExtra("Type", "Pharmacy");
                    a.putExtra("TeleMedicineId",telemedecineId);
                    a.putExtra("patId",patientId);
                    startActivity(a);
                    CallingActivity.this.finish();
                }


            }
        });

        // Stop ringing and close the screen if the call is not answered in time
        Handler handler = new Handler();
        // postDelayed takes milliseconds, so 88000 gives the caller 88 seconds before the screen
        // gives up.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The null check covers the case where onDestroy already released the player
                // before the timer fired.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                finish();
            }
        }, 88000);

    }

    @Override
    protected void onDestroy() {
        // Releases whichever player is left, ringtone or placeholder, and nulling it lets the
        // timer skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
