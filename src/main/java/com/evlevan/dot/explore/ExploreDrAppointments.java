/*
 * Shows one appointment card with fixed text, whose status line, status colour and patient name
 * change with six radio buttons, and a tap-target prompt that explains the screen. onCreate binds
 * the views, puts the screen in the requested state and then attaches one check listener to each
 * button. Each listener acts only when its own button becomes checked, and then unchecks some of
 * the other buttons by hand. Unchecking a button in code fires that button's listener with
 * isChecked false, and the guard stops that listener from overwriting the new state. The home item
 * closes the screen.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ExploreDrAppointments extends BaseActivity {
    RadioGroup gropus;
    LinearLayout lay_active, lay_clcomplted, lay_expired;
    RadioButton radioBtn_requested, radioBtn_rejected, radioBtn_cancelled, radioBtn_clcmpltd, radioBtn_others, radioBtn_expired;
    TextView tvStatus, tvName;
    RelativeLayout custom_actionBar;
    RelativeLayout relativeLayout;
    TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_dr_appointments);
        customActiobar(getResources().getString(R.string.appointment_title));
        radioBtn_requested = (RadioButton) findViewById(R.id.btn_active);
        radioBtn_rejected = (RadioButton) findViewById(R.id.btn_rejected);
        radioBtn_cancelled = (RadioButton) findViewById(R.id.btn_cancelled);
        radioBtn_clcmpltd = (RadioButton) findViewById(R.id.btn_clcmpltd);
        radioBtn_expired = (RadioButton) findViewById(R.id.btn_expired);
        radioBtn_others = (RadioButton) findViewById(R.id.btn_others);
        tvStatus = (TextView) findViewById(R.id.status_explore);
        tvName = (TextView) findViewById(R.id.explore_name);
        lay_active = (LinearLayout) findViewById(R.id.group_activated);
        lay_clcomplted = (LinearLayout) findViewById(R.id.group_rejected);
        lay_expired = (LinearLayout) findViewById(R.id.group_expired);
        // Every status listener makes this container visible, and nothing here hides it.
        relativeLayout = (RelativeLayout) findViewById(R.id.lay_status);
        custom_actionBar = (RelativeLayout) findViewById(R.id.toolbarId);
        gropus = (RadioGroup) findViewById(R.id.gropus);
        textView = (TextView) findViewById(R.id.textView);
        // Runs on each onCreate, including each re-creation of the activity, so the prompt appears
        // again every time.
        SpotLight("Appointments are listed here based on their category.",R.id.textView);

        // Runs before any listener is attached, so it fires nothing. The check below is always
        // true right after setChecked(true), and that block repeats the requested listener's work
        // to build the starting state.
        radioBtn_requested.setChecked(true);
        if (radioBtn_requested.isChecked()) {
            radioBtn_cancelled.setChecked(false);
            radioBtn_clcmpltd.setChecked(false);
            radioBtn_expired.setChecked(false);
            radioBtn_rejected.setChecked(false);
            radioBtn_others.setChecked(false);
            tvStatus.setText("Status: requested");
            lay_clcomplted.setVisibility(View.GONE);
            lay_expired.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            tvStatus.setTextColor(getResources().getColor(R.color.black));
        }
        // Checking others also checks expired. The expired listener runs at once and sets the
        // expired status, and only then does this listener show both extra groups. Unchecking
        // others changes nothing.
        radioBtn_others.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    radioBtn_expired.setChecked(true);
                    lay_clcomplted.setVisibility(View.VISIBLE);
                    lay_expired.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only this listener hides the two extra groups again and unchecks others. Once others has
        // shown the groups, they stay visible until requested is checked.
        radioBtn_requested.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    radioBtn_others.setChecked(false);
                    tvStatus.setText("Status: requested");
                    lay_clcomplted.setVisibility(View.GONE);
                    lay_expired.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    tvStatus.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
        // Unchecks four buttons but leaves others as it is, and does not change the visibility of
        // the two extra groups.
        radioBtn_rejected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    tvStatus.setText("Status: rejected");
                    tvName.setText("Patient Name: Alex");
                    tvStatus.setTextColor(getResources().getColor(R.color.color_red));
                }
            }
        });
        radioBtn_cancelled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    radioBtn_expired.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    tvStatus.setText("Status: cancelled");
                    tvName.setText("Patient Name: Jordan");
                    tvStatus.setTextColor(getResources().getColor(R.color.tabs_background));
                }
            }
        });
        // Also runs when others is checked, through the setChecked(true) call in the others
        // listener.
        radioBtn_expired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // CompoundButton notifies its listener only when the state changes, so setting
                    // an already checked button to true does not fire this listener again.
                    radioBtn_expired.setChecked(true);
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_clcmpltd.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    tvStatus.setText("Status: expired");
                    tvName.setText("Patient Name: Morgan");
                    tvStatus.setTextColor(getResources().getColor(R.color.primary_light));
                }
            }
        });
        // Like the rejected, cancelled and expired listeners, this one leaves others checked.
        radioBtn_clcmpltd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    radioBtn_cancelled.setChecked(false);
                    radioBtn_expired.setChecked(false);
                    radioBtn_requested.setChecked(false);
                    radioBtn_rejected.setChecked(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    tvStatus.setText("Status: callcompleted");
                    tvName.setText("Patient Name: Casey");
                    tvStatus.setTextColor(getResources().getColor(R.color.color_blue));
                }
            }
        });
    }

    /**
     * Builds and shows a MaterialTapTargetPrompt over the view with view_id, titled "Message" with
     * text as its body. The state listener is empty, so nothing runs when the prompt changes state
     * or is dismissed.
     */
    public void SpotLight(String text, int view_id) {

        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(view_id)
                .setPrimaryText("Message")
                .setSecondaryText(text)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    }
                })
                .show();
    }


    /**
     * The action-bar home item finishes this activity; every other item goes to BaseActivity's
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
