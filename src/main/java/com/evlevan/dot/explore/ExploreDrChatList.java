/*
 * Shows the chat list layout with its title and, on each creation, a tap-target prompt pointing at
 * the first patient name view to explain the screen. onCreate binds the three name TextViews and
 * the layout, then shows the prompt. The action-bar home item closes the activity.
 */
package com.evlevan.dot.explore;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ExploreDrChatList extends BaseActivity {
    TextView patientName,PatientName2,patname;
    RelativeLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_dr_chat);
        customActiobar(getString(R.string.chat_list));
        PatientName2=(TextView)findViewById(R.id.PatientName2);
        patname=(TextView)findViewById(R.id.patName);
        patientName=(TextView)findViewById(R.id.PatientName);
        layout=(RelativeLayout)findViewById(R.id.layout);
        SpotLight("All the text chat that you had with patients is listed here.",R.id.PatientName);
    }

    /**
     * Shows a prompt titled "Message", with text as its body, over the view with view_id. Its
     * state listener does nothing, so no step follows the prompt.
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
     * Home finishes the activity and goes back to the previous screen; every other item goes to
     * the base class.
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
