/*
 * Shows a doctor profile screen whose fields onCreate fills with fixed values. A tap-target prompt
 * tells the user that the profile can be checked or changed after registering. Mobile, speciality,
 * state, hospital and register key are disabled, while the other fields stay enabled. The notes
 * field scrolls inside itself by keeping its parents from taking its touches, and the home button
 * closes the screen.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.Utility;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ExpolreDrProfile extends BaseActivity {

    EditText name, mobile, registerKey, medicalRegno, experience, qualification, state,
    notes, timePMfrom, timeAMfrom,timePMto, timeAMto, videoCallAmount, reviewDays, reviewCharges,
    followUpCharges;

    /**
     * Both auto-complete fields are filled and disabled in onCreate.
     */
    AutoCompleteTextView select_hospital, actSpeciality;

    ProgressBar progress_completed;
    RelativeLayout imagesLayout;
    LinearLayout pics, picsone, picstwo;
    ImageView imageOne, imageTwo, profilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expolre_dr_profile);
        customActiobar(getString(R.string.profile));

        name = findViewById(R.id.explore_name);
        mobile =findViewById(R.id.mobile);
        experience = findViewById(R.id.experience);
        qualification = findViewById(R.id.qualification);
        medicalRegno = findViewById(R.id.medical_regno);
        notes = findViewById(R.id.notes);
        registerKey  =  findViewById(R.id.register_key);
        imagesLayout = findViewById(R.id.images);
        pics = findViewById(R.id.pics);
        picsone = findViewById(R.id.picsone);
        timeAMto = findViewById(R.id.timeAMto);
        timeAMfrom = findViewById(R.id.timeAMfrom);
        timePMfrom = findViewById(R.id.timePMfrom);
        timePMto = findViewById(R.id.timePMto);
        progress_completed = findViewById(R.id.progress_completed);
        videoCallAmount = findViewById(R.id.videoCallAmount);
        state = findViewById(R.id.state);
        reviewDays = findViewById(R.id.reviewDays);
        reviewCharges = findViewById(R.id.reviewCharges);
        followUpCharges =findViewById(R.id.followUpCharges);
        select_hospital = findViewById(R.id.select_hospital);
        actSpeciality = findViewById(R.id.speciality);
        imageTwo = findViewById(R.id.imageTwo);
        imageOne = findViewById(R.id.imageOne);
        Utility.checkPermission(ExpolreDrProfile.this);
        picstwo = findViewById(R.id.picstwo);

        // Shown right after the views are looked up, and aimed at the view with id textView.
        SpotLight("You can check or make changes to your profile, once you register with the app.", R.id.textView);

        profilePic = findViewById(R.id.profilePic);
        // The scrolling movement method lets long notes text scroll inside the field.
        notes.setMovementMethod(new ScrollingMovementMethod());
        // Let the notes field scroll instead of the surrounding layout
        notes.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent, and through it every ancestor, not to intercept this gesture,
                // so an enclosing scroll container cannot take it. Returning false still lets the
                // EditText handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        name.setText("Dr Jordan Avery");
        mobile.setText("5550100123");
        // A disabled field shows its value but cannot be edited. Name, experience, qualification,
        // notes and medical registration number stay enabled.
        mobile.setEnabled(false);
        experience.setText("18 years in Cardiology and Diabetology");
        actSpeciality.setText("CARDIOLOGY");
        actSpeciality.setEnabled(false);
        qualification.setText("MBBS (Osmania), MD (USA) & FRCP");
        state.setText("TELANGANA");
        state.setEnabled(false);
        notes.setText("I am rated to be one of top-3 cardiologists in Hyderabad. I am the pannel doctor for GMR Airport, Hyderabad and many other major industries in Hyderabad.");
        medicalRegno.setText("12345");

        select_hospital.setText("BEST HOSPITAL");
        select_hospital.setEnabled(false);
        registerKey.setText("TS-0720-00001");
        registerKey.setEnabled(false);
        // Amounts are plain text: the video call fee is written as a decimal, and the review and
        // follow-up charges as whole numbers.
        videoCallAmount.setText("800.0");

        reviewCharges.setText("300");
        followUpCharges.setText("600");
        reviewDays.setText("7");

        // Times are 24-hour hh:mm:ss strings set as from/to pairs, so the morning slot runs 11:00
        // to 13:00 and the evening slot 17:00 to 19:00.
        timeAMfrom.setText("11:00:00");
        timePMfrom.setText("17:00:00");
        timeAMto.setText("13:00:00");
        timePMto.setText("19:00:00");
    }

    public void SpotLight(String message, int id){
        new MaterialTapTargetPrompt.Builder(ExpolreDrProfile.this)
                .setTarget(id)
                .setPrimaryText("Message")
                .setSecondaryText(message)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    }
                })
                .show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches below assign this flag, so its initial false is never returned as is.
        boolean isProcessed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button closes this activity and returns to the screen beneath it,
                // and true marks the event as consumed.
                finish();
                isProcessed = true;
                break;
            default:
                // Any other item gets BaseActivity's handling, and its result is returned.
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;

    }
}
