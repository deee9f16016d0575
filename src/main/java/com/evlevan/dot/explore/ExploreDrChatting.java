/*
 * Runs a demo chat screen. The receiver name comes from shared preferences and titles both the
 * action bar and the chat header. Send clears the input and shows an explanatory alert, and a
 * tap-target prompt points at the header. Nothing is sent or stored.
 */
package com.evlevan.dot.explore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Demo chat with the patient last picked in ExploreSearchPatient (the "value" key of the "myKey"
 * preferences). The conversation is fixed text; Send only explains the feature.
 */
public class ExploreDrChatting extends BaseActivity {

    TextView receiverName;
    EditText chatText;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_dr_chatting);

        // Reads the name stored under "value" in the private "myKey" file; if the key is absent,
        // the fixed fallback name is used instead.
        SharedPreferences prefs = getSharedPreferences("myKey", MODE_PRIVATE);
        String name = prefs.getString("value", "Alex");

        customActiobar(name);
        receiverName = findViewById(R.id.explore_receiver_name);
        receiverName.setText(name);

        chatText = findViewById(R.id.explore_chat_text);
        send = findViewById(R.id.explore_send_message);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first discards whatever was typed before the alert appears,
                // rather than keeping it for a later send.
                chatText.setText("");
                showAlert("You can send text messages to your patient here. Replies from the patient appear in this chat.");
            }
        });

        // The prompt runs every time onCreate does, including after a configuration change.
        SpotLight("Your text chat with the patient is shown here.", R.id.explore_receiver_name);
    }

    /**
     * Uses the same prompt setup as the call register demo: the target view, a fixed "Message"
     * title, text as the body and an empty state listener.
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
        // The dialog is not cancelable; the only exit is Ok, which just dismisses it.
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
        // The up arrow finishes this activity and returns to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
