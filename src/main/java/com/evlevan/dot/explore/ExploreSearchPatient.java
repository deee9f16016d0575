/*
 * Runs a patient search screen that switches between a list of ten patient cards and a panel
 * holding chat, voice call, video call and EMR buttons. Tapping a card shows the panel, hides the
 * list and saves that card's name under key "value" in the private "myKey" preferences. Any edit
 * in the action-bar search field hides the panel and shows the list again. Chat and EMR open
 * ExploreDrChatting and ExploreDrEmr, while voice and video only show a dialog. A tap-target
 * prompt points at the list heading when the screen opens.
 */
package com.evlevan.dot.explore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * The activity itself is the single click listener for all ten cards and the four action buttons,
 * and onClick dispatches by view id.
 */
public class ExploreSearchPatient extends BaseActivity implements View.OnClickListener{

    TextView name, emergencyContact, mobile, husbandMobile, registerKey, email, dueDate, textView,
    location, appointmentId, pat_name;
    CardView cardView_layTwo, cardView_layThree, cardView_layFour, cardView_layFive, cardView_laySix,
            cardView_laySeven, cardView_layEight, cardView_layNine, cardView_layTen;
    Button chat, explore_chat, explore_voiceCall, explore_videoCall, explore_emr;
    /**
     * relativeLayout is the panel that is swapped with the card list: card taps make it visible
     * and search edits hide it, so exactly one of the two is shown after either event.
     */
    RelativeLayout relativeLayout;
    LinearLayout lay_patList;
    CardView cardview_layOne;
    LinearLayout linearLayout_husband_mobile;
    /**
     * Fetched again from the "myKey" file on every card tap rather than once; after a tap it holds
     * that card's name under "value".
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, since they look views up in
        // it.
        setContentView(R.layout.explore_search_patient);
        customActiobar(getResources().getString(R.string.search_patient));

        name = findViewById(R.id.name);
        emergencyContact = findViewById(R.id.husband_name);
        mobile = findViewById(R.id.mobile);
        husbandMobile = findViewById(R.id.husband_mobile);
        linearLayout_husband_mobile = findViewById(R.id.linearLayout_husband_mobile);
        registerKey = findViewById(R.id.register_key);
        email = findViewById(R.id.emailId);
        dueDate = findViewById(R.id.duedate);
        location = findViewById(R.id.location);
        chat = findViewById(R.id.chat);

        explore_chat = findViewById(R.id.explore_chat);
        explore_voiceCall = findViewById(R.id.explore_voiceCall);
        explore_videoCall = findViewById(R.id.explore_videoCall);
        explore_emr = findViewById(R.id.explore_emr);

        relativeLayout = findViewById(R.id.relativeLayout1);
        lay_patList = findViewById(R.id.lay_pat_list);

        cardview_layOne = findViewById(R.id.cardview_lay_one);
        cardView_layTwo = findViewById(R.id.cardview_lay_two);
        cardView_layThree = findViewById(R.id.cardview_lay_three);
        cardView_layFour = findViewById(R.id.cardview_lay_four);
        cardView_layFive = findViewById(R.id.cardview_lay_five);
        cardView_laySix = findViewById(R.id.cardview_lay_six);
        cardView_laySeven = findViewById(R.id.cardview_lay_seven);
        cardView_layEight = findViewById(R.id.cardview_lay_eight);
        cardView_layNine = findViewById(R.id.cardview_lay_nine);
        cardView_layTen = findViewById(R.id.cardview_lay_ten);
        pat_name = findViewById(R.id.pat_name);
        textView = findViewById(R.id.textView);

        // Without these registrations the cards would not reach onClick and could not open the
        // panel.
        cardview_layOne.setOnClickListener(this);
        cardView_layTwo.setOnClickListener(this);
        cardView_layThree.setOnClickListener(this);
        cardView_layFour.setOnClickListener(this);
        cardView_layFive.setOnClickListener(this);
        cardView_laySix.setOnClickListener(this);
        cardView_laySeven.setOnClickListener(this);
        cardView_layEight.setOnClickListener(this);
        cardView_layNine.setOnClickListener(this);
        cardView_layTen.setOnClickListener(this);

        explore_chat.setOnClickListener(this);
        explore_voiceCall.setOnClickListener(this);
        explore_videoCall.setOnClickListener(this);
        explore_emr.setOnClickListener(this);

        registerKey.setText("TS-0720-00001");
        location.setText("");
        // Runs after the layout is inflated, so the prompt can find its target, the view with id
        // textView.
        SpotLight("List of patients will be displayed here for direct access.", R.id.textView);
    }

    /**
     * Builds and shows a tap-target prompt over the view with the given id, with a fixed title and
     * the message as secondary text. The state listener is empty, so dismissing the prompt changes
     * nothing else.
     */
    public void SpotLight(String message, int id){
        new MaterialTapTargetPrompt.Builder(ExploreSearchPatient.this)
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_search, menu);
        // The search item's action view is a SearchView. Expanding it at once opens the search
        // field without a tap on the icon, and search() then attaches the listener.
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
        item.expandActionView();
        search(sv);
        // Returning true makes the menu appear.
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the home button, is left to BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the listener that links typing to the list. It relies on relativeLayout and
     * lay_patList, which onCreate assigns.
     */
    public void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action; the
                // query text itself is never used.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text change, including clearing the field, hides the detail panel and shows
                // the patient list again.
                relativeLayout.setVisibility(View.GONE);
                lay_patList.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each card case does the same steps and differs only in the stored name. A new card
        // therefore needs its own case here and its own listener registration in onCreate.
        switch (v.getId()) {

            // The voice and video buttons only explain the feature in a dialog; they start no
            // call.
            case R.id.explore_voiceCall:

                showAlert("You can connect with Patient through voice call" );

                break;

            case R.id.explore_videoCall:

                showAlert("You can connect with Patient through video call" );

                break;

            case R.id.explore_chat:

                // Chat and EMR each open a new activity on top of this one, so this screen stays
                // on the back stack.
                Intent intent = new Intent(this, ExploreDrChatting.class);
                startActivity(intent);

                break;

            case R.id.explore_emr:
                Intent intent1 = new Intent(this, ExploreDrEmr.class);
                startActivity(intent1);

                break;

            case R.id.cardview_lay_one:
                // Shows the panel and hides the list, the reverse of what onQueryTextChange does.
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);
                // Each tap overwrites the previous name under "value". apply() updates the
                // in-memory preferences at once and writes them to disk in the background.
                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString("value","Alex");
                editor.apply();
                break;

            case R.id.cardview_lay_two:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor2=prefs.edit();
                editor2.putString("value","patient blake");
                editor2.apply();
                break;

            case R.id.cardview_lay_three:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor3=prefs.edit();
                editor3.putString("value","Casey");
                editor3.apply();
                break;
            case R.id.cardview_lay_four:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor4=prefs.edit();
                editor4.putString("value","QX");
                editor4.apply();
                break;
            case R.id.cardview_lay_five:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor5=prefs.edit();
                editor5.putString("value","dana");
                editor5.apply();
                break;
            case R.id.cardview_lay_six:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor6=prefs.edit();
                editor6.putString("value","elliot");
                editor6.apply();
                break;
            case R.id.cardview_lay_seven:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor7=prefs.edit();
                editor7.putString("value","finley");
                editor7.apply();
                break;
            case R.id.cardview_lay_eight:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor8=prefs.edit();
                editor8.putString("value","Gray");
                editor8.apply();
                break;
            case R.id.cardview_lay_nine:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor9=prefs.edit();
                editor9.putString("value","Harper");
                editor9.apply();
                break;
            case R.id.cardview_lay_ten:
                relativeLayout.setVisibility(View.VISIBLE);
                lay_patList.setVisibility(View.GONE);

                prefs=getSharedPreferences("myKey", MODE_PRIVATE);
                SharedPreferences.Editor editor10=prefs.edit();
                editor10.putString("value","Test");
                editor10.apply();
                break;
        }
    }

    /**
     * Because the dialog is not cancelable, the back button and outside taps are ignored, and the
     * Ok button, which dismisses it, is the only way to close it.
     */
    public void showAlert(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }
}
