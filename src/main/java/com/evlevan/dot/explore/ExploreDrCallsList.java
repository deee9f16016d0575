/*
 * Runs a guided demo of the call register. onCreate wires two radio buttons to swap between two
 * static list layouts, gives every callback icon the same explanatory alert, then points a
 * tap-target prompt at the missed-calls tab. No calls are loaded or placed.
 */
package com.evlevan.dot.explore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Demo call register with fixed missed and all-call lists. A radio pair switches the lists; the
 * call-back icons only explain the feature.
 */
public class ExploreDrCallsList extends BaseActivity {

    RadioGroup radioGroup;
    RadioButton radio_missed, radio_all;
    LinearLayout lay_missed_calls, lay_all_calls;
    /**
     * These are the three callback icons wired in onCreate; a new icon added to the layout needs
     * its id listed here to get the alert.
     */
    int[] callBackIds = {R.id.explore_callback_one, R.id.explore_callback_two, R.id.explore_callback_three};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_dr_calls_list);
        customActiobar(getString(R.string.call_register));

        radioGroup = findViewById(R.id.explore_calls_radio);
        radio_missed = findViewById(R.id.explore_missed_calls);
        radio_all = findViewById(R.id.explore_all_calls);
        lay_missed_calls = findViewById(R.id.lay_explore_missed_calls);
        lay_all_calls = findViewById(R.id.lay_explore_all_calls);

        // This is checked before the listener is attached, so it does not fire onCheckedChanged;
        // the initial visibility of the two lists comes from the layout itself.
        radio_missed.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch shows one list and hides the other with GONE, so the hidden list
                // takes no space. Any other checked id leaves both lists as they are.
                if (checkedId == R.id.explore_missed_calls) {
                    lay_missed_calls.setVisibility(View.VISIBLE);
                    lay_all_calls.setVisibility(View.GONE);
                } else if (checkedId == R.id.explore_all_calls) {
                    lay_all_calls.setVisibility(View.VISIBLE);
                    lay_missed_calls.setVisibility(View.GONE);
                }
            }
        });

        for (int id : callBackIds) {
            // findViewById returns null for an id that is not in this layout, and
            // setOnClickListener would then throw.
            ImageView callBack = findViewById(id);
            callBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlert("You can call back the patient through voice or video call from here.");
                }
            });
        }

        // The prompt runs on every onCreate, so a recreated activity, such as after rotation,
        // shows it again.
        SpotLight("Missed calls and all your video and voice calls with patients are listed here.", R.id.explore_missed_calls);
    }

    /**
     * Builds and shows a tap-target prompt on the view with view_id, titled "Message" with text as
     * its body. The state listener is empty, so dismissing the prompt triggers nothing here.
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

    public void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        // The dialog is not cancelable, so back or an outside tap will not close it; only Ok
        // dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes the screen, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
