/*
 * Acts as a doctor's home menu. onCreate sets the layout, titles the toolbar, and registers the
 * activity as the click listener for six icons and a login text, so every tap reaches one onClick
 * that dispatches on the view id. Most entries open another screen with an explicit Intent and
 * keep this menu on the back stack; the login entry also finishes it. Settings opens a list dialog
 * built from value, and two further helpers show a tap-target prompt and a single-button message
 * dialog.
 */
package com.evlevan.dot.explore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ExploreDrMenu extends BaseActivity implements View.OnClickListener{

    ImageView settings, profile, chat_list, call_list, patient, notifications_list;
    TextView txtView_login_page;
    /**
     * Item labels for the settings dialog, shown in this order; its click callback receives the
     * tapped position as an index into this array.
     */
    String[] value = {"Send Promotional message to your patients","Change your password",
            "seek admin help","Calendar Setup"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_dr_menu);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // toolbar_title is looked up inside the toolbar rather than across the whole layout.
        toolbarTitle.setText(getString(R.string.home_page));

        settings = findViewById(R.id.settings);
        profile = findViewById(R.id.profile);
        chat_list = findViewById(R.id.chat_list);
        call_list = findViewById(R.id.call_list);
        patient = findViewById(R.id.patient);
        notifications_list = findViewById(R.id.notifications_list);
        txtView_login_page = findViewById(R.id.txtView_login_page);


        // Passing this sends every tap to onClick below, which needs a case for each id registered
        // here or the tap is ignored.
        settings.setOnClickListener(this);
        profile.setOnClickListener(this);
        chat_list.setOnClickListener(this);
        call_list.setOnClickListener(this);
        patient.setOnClickListener(this);
        notifications_list.setOnClickListener(this);
        txtView_login_page.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.settings:
                showAlerts();
                break;

            case R.id.profile:
                Intent intent = new Intent(ExploreDrMenu.this,ExpolreDrProfile.class);
                startActivity(intent);
                break;

            case R.id.chat_list:

                Intent chat_intent = new Intent(ExploreDrMenu.this,ExploreDrChatList.class);
                startActivity(chat_intent);
                break;

            case R.id.call_list:

                Intent callsIntent = new Intent(ExploreDrMenu.this,ExploreDrCallsList.class);
                startActivity(callsIntent);
                break;

            case R.id.patient:

                Intent patient = new Intent(ExploreDrMenu.this,ExploreSearchPatient.class);
                startActivity(patient);
                break;

            case R.id.notifications_list:

                Intent notification = new Intent(ExploreDrMenu.this,ExploreDrAppointments.class);
                startActivity(notification);
                break;

            case R.id.txtView_login_page:

                Intent login = new Intent(ExploreDrMenu.this,Login.class);
                startActivity(login);
                // finish() removes the menu from the back stack, so pressing Back on Login does
                // not return to it.
                finish();
                break;
        }
    }

    public void SpotLight(String prompt, int focal) {
        // focal is a view id passed straight to setTarget; prompt becomes the secondary text under
        // the fixed primary text "Message".
        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(focal)
                .setPrimaryText("Message")
                .setSecondaryText(prompt)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                    }
                })
                .show();

    }

    public void showAlert(String showMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        // Not cancelable, so back presses and outside taps do not close it; only the Ok button
        // dismisses it.
        alert.setCancelable(false);
        alert.setMessage(showMsg);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    public void showAlerts()
    {
        // Uses the AppCompat builder with its own style, whereas showAlert uses the framework
        // builder.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setItems(value, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        // A new dialog is built and shown on every call, so each tap on settings opens a fresh
        // one.
        builder.create().show();
    }
}
