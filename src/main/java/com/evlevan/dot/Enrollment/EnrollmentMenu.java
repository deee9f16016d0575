/*
 * Presents a four-button menu for facility enrollment and turns each choice into either a
 * new-entry screen or an ID lookup. A button tap stores one of four label arrays in valuetype and
 * shows those labels as a list dialog. The list's click handler reads valuetype again to learn
 * which category was picked, then matches the tapped label text. Add items launch the matching
 * entry activity at once, while View and Edit items open a small dialog that collects an ID and
 * hands it to ValidateId. ValidateId sends a GET through a lazily created Volley queue and, on a
 * matching reply, opens the facility's form page or the entry activity in edit mode; onDestroy
 * tears that queue down.
 */
package com.evlevan.dot.Enrollment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Patient.NearByHospitalDetails;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the menu buttons and acts as their one click listener, so onClick has to tell
 * the buttons apart by view id.
 */
public class EnrollmentMenu extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in onCreate; each button maps to one keyword that onClick passes to settingsType.
     */
    Button hospitals,babystores,pharmacies,labs;
    /**
     * Label sets for the chooser dialog. The text of each entry is also a case label in the item
     * handler, so changing a label here without changing the matching case makes that item do
     * nothing. valuetype holds a reference to one of the four arrays, not a copy, and the handler
     * compares it by identity to tell the categories apart.
     */
    String valueHospital[] = {"Add New Hospital","View Hospital Details","Edit Hospital Details"},
            valueBabyStore[] = {"Add New BabyStore","View BabyStore Details","Edit BabyStore Details"},
            valuePharmacy[] = {"Add New Pharmacy","View Pharmacy Details","Edit Pharmacy Details"},
            valueLab[] = {"Add New Lab","View Lab Details","Edit Lab Details"},valuetype[];
    /**
     * Created on the first ValidateId call and reused for later ones, then stopped and cleared in
     * onDestroy; null means no lookup has run yet or the activity is being torn down.
     */
    private RequestQueue requestQueue;

    /**
     * Sets up the menu screen: the layout, the action bar title and the four category buttons.
     * This must run before any tap, because onClick and settingsType rely on the buttons being
     * bound here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the four button ids looked up below, or findViewById returns
        // null and the setOnClickListener calls throw.
        setContentView(R.layout.enrollment_menu_activity);
        customActiobar(getResources().getString(R.string.EnrollmentMenu));

        hospitals = (Button) findViewById(R.id.hospitals);
        babystores = (Button) findViewById(R.id.babystores);
        pharmacies = (Button) findViewById(R.id.pharmacies);
        labs = (Button) findViewById(R.id.labs);

        // All four buttons share this activity as their listener, so the chooser always opens
        // through onClick.
        hospitals.setOnClickListener(this);
        babystores.setOnClickListener(this);
        pharmacies.setOnClickListener(this);
        labs.setOnClickListener(this);
    }

    /**
     * Single entry point for the four buttons; each tap opens the chooser for one category.
     */
    @Override
    public void onClick(View v) {
        // Each case passes a plural keyword that settingsType matches by substring, e.g. "labs"
        // picks valueLab. A click from any other view matches no case and has no effect.
        switch (v.getId()) {


            case R.id.babystores: {
                settingsType("babystores");
                break;
            }

            case R.id.hospitals: {
                settingsType("hospitals");
                break;
            }

            case R.id.labs: {
                settingsType("labs");
                break;
            }

            case R.id.pharmacies: {
                settingsType("pharmacies");
                break;
            }
        }
    }

    /**
     * Picks the label set for the tapped category and shows it as a list dialog. The checks run in
     * the order hospitals, babystores, pharmacies, labs, and the first substring match wins. A
     * string that matches none leaves valuetype as the previous call set it, and it is null before
     * any match.
     */
    public void settingsType(String menumValues) {
        if (menumValues.contains("hospitals")) {
            valuetype = valueHospital;
        } else if (menumValues.contains("babystores")) {
            valuetype = valueBabyStore;
        } else if (menumValues.contains("pharmacies")) {
            valuetype = valuePharmacy;
        } else if (menumValues.contains("labs")) {
            valuetype = valueLab;
        }
        // Plain list dialog with no buttons: picking an item calls the handler below and closes
        // the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setItems(valuetype, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in the array shown, 0 to 2, so indexing valuetype
                        // gives the tapped label; e.g. position 1 in the hospital set gives "View
                        // Hospital Details".
                        String val1 = Arrays.asList(valuetype).get(which);
                        // Identity comparison is enough because settingsType stores the field
                        // array itself in valuetype.
                        if (valuetype == valueHospital) {
                            switch (val1) {
                                case "Add New Hospital":
                                    // Create mode: "Hospital" is set to "New", and UniqueId is set
                                    // to the literal four-letter text "null", not a null
                                    // reference. The edit path in ValidateId sends "Edit" and the
                                    // typed ID under the same two keys.
                                    Intent intentss = new Intent(EnrollmentMenu.this, AddNewHospital.class);
                                    intentss.putExtra("Hospital","New");
                                    intentss.putExtra("UniqueId","null");
                                    startActivity(intentss);
                                    break;
                                case "View Hospital Details":
                                    //Field to get UniqueID for Viiewing
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentMenu.this,R.style.MyAlertDialogStyleRegistration);
                                    // The EditText sits inside a vertical LinearLayout so that the
                                    // margins below can inset it. setMargins takes pixels, so 50
                                    // means 50 px on each side whatever the screen density.
                                    LinearLayout layout = new LinearLayout(EnrollmentMenu.this);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(50, 10, 50, 10);
                                    // Create EditText
                                    final EditText edittext = new EditText(EnrollmentMenu.this);
                                    layout.addView(edittext, params);
                                    builder.setView(layout);
                                    edittext.setPadding(10, 10, 10, 10);
                                    edittext.setHintTextColor(getResources().getColor(R.color.text_color));
                                    edittext.setTextColor(getResources().getColor(R.color.primary_darklight));
                                    // Replaces the field's default background with the app's
                                    // custom_edittext drawable.
                                    edittext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                                    edittext.setHint("Enter Your Hospital Unique Id");
                                    // Caps input at 10 characters; text pasted in longer than that
                                    // is cut to its first 10.
                                    edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    builder.setMessage("View Hospital Details");
                                    // The empty listener still makes the dialog create a positive
                                    // button; the real handling for that button is attached after
                                    // show().
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    // Cancel keeps the default behavior, so the dialog closes
                                    // after this empty listener runs.
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    // create() and then show() build the button views; the handler
                                    // below is attached to the live button, not to the builder.
                                    final AlertDialog mAlertDialog = builder.create();
                                    mAlertDialog.show();
                                    // getButton returns the button only once the dialog has been
                                    // shown, so this call must come after show(). Setting the
                                    // view's own click listener replaces the dialog's built-in
                                    // handler, which would otherwise close the dialog on every Ok
                                    // tap, even with an empty field.
                                    Button theButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    theButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Boolean wantToCloseDialog = false;
                                            // Only empty text is rejected. Spaces count as
                                            // characters, so " " is accepted and sent as the ID.
                                            // On rejection the dialog stays open for another try.
                                            if (edittext.getText().toString().length() == 0) {
                                                showToast("Please enter ID");
                                            } else {
                                                wantToCloseDialog = true;
                                                // Mode "View" makes ValidateId open the facility's
                                                // form page for a matching ID rather than the edit
                                                // screen.
                                                ValidateId(edittext.getText().toString(),"Hospital","View");
                                            }
                                            // The dialog closes right after the request is queued,
                                            // before any reply arrives; the reply is handled by
                                            // ValidateId's listeners on their own.
                                            if (wantToCloseDialog)
                                                mAlertDialog.dismiss();
                                            // else dialog stays open
                                        }
                                    });
                                    break;
                                case "Edit Hospital Details":
                                    //Field to get UniqueID for editing
                                    AlertDialog.Builder builders = new AlertDialog.Builder(EnrollmentMenu.this,R.style.MyAlertDialogStyleRegistration);
                                    // Same build as the view dialog. The local names differ
                                    // because all cases of one switch share a single scope, so
                                    // reusing builder or layout here would not compile.
                                    LinearLayout layouts = new LinearLayout(EnrollmentMenu.this);
                                    layouts.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    paramss.setMargins(50, 10, 50, 10);
                                    // Create EditText
                                    final EditText editttext = new EditText(EnrollmentMenu.this);
                                    layouts.addView(editttext, paramss);
                                    builders.setView(layouts);
                                    editttext.setPadding(10, 10, 10, 10);
                                    editttext.setHintTextColor(getResources().getColor(R.color.text_color));
                                    editttext.setTextColor(getResources().getColor(R.color.primary_darklight));
                                    editttext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                                    editttext.setHint("Enter Your Hospital Unique Id");
                                    editttext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    builders.setMessage("Edit Hospital Details");
                                    builders.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builders.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    final AlertDialog mmAlertDialog = builders.create();
                                    mmAlertDialog.show();
                                    // As above, the Ok button is fetched after show() so its
                                    // handler can keep the dialog open on empty input.
                                    Button thenButton = mmAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    thenButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Boolean wantToCloseDialog = false;
                                            if (editttext.getText().toString().length() == 0) {
                                                showToast("Please enter ID");
                                            } else {
                                                wantToCloseDialog = true;
                                                // Mode "Edit" makes a matching reply open
                                                // AddNewHospital with the typed ID instead of the
                                                // form page.
                                                ValidateId(editttext.getText().toString(),"Hospital","Edit");
                                            }
                                            if (wantToCloseDialog)
                                                mmAlertDialog.dismiss();
                                            // else dialog stays open
                                        }
                                    });
                                    break;
                            }
                        }else if (valuetype == valueBabyStore) {
                            switch (val1) {
                                case "Add New BabyStore":

                                    break;
                                case "View BabyStore Details":

                                    break;
                                case "Edit BabyStore Details":

                                    break;
                            }

                        }else if (valuetype == valuePharmacy) {
                            // Pharmacy items follow the hospital pattern. Local names such as
                            // intentss and builder can repeat here because this switch is its own
                            // block, apart from the hospital one.
                            switch (val1) {
                                case "Add New Pharmacy":
                                    // Create mode for pharmacies, with the mode flag under the
                                    // "Pharmacy" key.
                                    Intent intentss = new Intent(EnrollmentMenu.this, AddNewPharmacy.class);
                                    intentss.putExtra("Pharmacy","New");
                                    intentss.putExtra("UniqueId","null");
                                    startActivity(intentss);
                                    break;
                                case "View Pharmacy Details":
                                    //Field to get UniqueID for Viiewing
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentMenu.this,R.style.MyAlertDialogStyleRegistration);
                                    LinearLayout layout = new LinearLayout(EnrollmentMenu.this);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(50, 10, 50, 10);
                                    // Create EditText
                                    final EditText edittext = new EditText(EnrollmentMenu.this);
                                    layout.addView(edittext, params);
                                    builder.setView(layout);
                                    edittext.setPadding(10, 10, 10, 10);
                                    edittext.setHintTextColor(getResources().getColor(R.color.text_color));
                                    edittext.setTextColor(getResources().getColor(R.color.primary_darklight));
                                    edittext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                                    // Only the hint and message text change from the hospital
                                    // dialog; the field keeps the same 10-character cap.
                                    edittext.setHint("Enter Your Pharmacy Unique Id");
                                    edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    builder.setMessage("View Pharmacy Details");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    final AlertDialog mAlertDialog = builder.create();
                                    mAlertDialog.show();
                                    Button theButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    theButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Boolean wantToCloseDialog = false;
                                            // Same empty-text guard as for hospitals: the dialog
                                            // stays open until something is typed.
                                            if (edittext.getText().toString().length() == 0) {
                                                showToast("Please enter ID");
                                            } else {
                                                wantToCloseDialog = true;
                                                // "Pharmacy" must appear inside the server's
                                                // facility type text for ValidateId to accept the
                                                // ID.
                                                ValidateId(edittext.getText().toString(),"Pharmacy","View");
                                            }
                                            if (wantToCloseDialog)
                                                mAlertDialog.dismiss();
                                            // else dialog stays open
                                        }
                                    });
                                    break;
                                case "Edit Pharmacy Details":
                                    //Field to get UniqueID for editing
                                    AlertDialog.Builder builders = new AlertDialog.Builder(EnrollmentMenu.this,R.style.MyAlertDialogStyleRegistration);
                                    LinearLayout layouts = new LinearLayout(EnrollmentMenu.this);
                                    layouts.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    paramss.setMargins(50, 10, 50, 10);
                                    // Create EditText
                                    final EditText editttext = new EditText(EnrollmentMenu.this);
                                    layouts.addView(editttext, paramss);
                                    builders.setView(layouts);
                                    editttext.setPadding(10, 10, 10, 10);
                                    editttext.setHintTextColor(getResources().getColor(R.color.text_color));
                                    editttext.setTextColor(getResources().getColor(R.color.primary_darklight));
                                    editttext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                                    editttext.setHint("Enter Your Pharmacy Unique Id");
                                    editttext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    builders.setMessage("Edit Pharmacy Details");
                                    builders.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builders.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    final AlertDialog mmAlertDialog = builders.create();
                                    mmAlertDialog.show();
                                    Button thenButton = mmAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    thenButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Boolean wantToCloseDialog = false;
                                            if (editttext.getText().toString().length() == 0) {
                                                showToast("Please enter ID");
                                            } else {
                                                wantToCloseDialog = true;
                                                // Edit mode for pharmacies; a matching reply opens
                                                // AddNewPharmacy with this ID.
                                                ValidateId(editttext.getText().toString(),"Pharmacy","Edit");
                                            }
                                            if (wantToCloseDialog)
                                                mmAlertDialog.dismiss();
                                            // else dialog stays open
                                        }
                                    });
                                    break;
                            }
                        }else if (valuetype == valueLab) {
                            // Lab items mirror the pharmacy block, with "Lab" as the type passed
                            // on.
                            switch (val1) {
                                case "Add New Lab":
                                    // Create mode for labs, with the mode flag under the "Lab"
                                    // key.
                                    Intent intentss = new Intent(EnrollmentMenu.this, AddNewLab.class);
                                    intentss.putExtra("Lab","New");
                                    intentss.putExtra("UniqueId","null");
                                    startActivity(intentss);
                                    break;
                                case "View Lab Details":
                                    //Field to get UniqueID for Viiewing
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentMenu.this,R.style.MyAlertDialogStyleRegistration);
                                    LinearLayout layout = new LinearLayout(EnrollmentMenu.this);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(50, 10, 50, 10);
                                    // Create EditText
                                    final EditText edittext = new EditText(EnrollmentMenu.this);
                                    layout.addView(edittext, params);
                                    builder.setView(layout);
                                    edittext.setPadding(10, 10, 10, 10);
                                    edittext.setHintTextColor(getResources().getColor(R.color.text_color));
                                    edittext.setTextColor(getResources().getColor(R.color.primary_darklight));
                                    edittext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                                    edittext.setHint("Enter Your Lab Unique Id");
                                    edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    builder.setMessage("View Lab Details");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    final AlertDialog mAlertDialog = builder.create();
                                    mAlertDialog.show();
                                    Button theButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    theButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Boolean wantToCloseDialog = false;
                                            if (edittext.getText().toString().length() == 0) {
                                                showToast("Please enter ID");
                                            } else {
                                                wantToCloseDialog = true;
                                                // "Lab" is a substring of a type text such as
                                                // "Laboratory", and that is how a lab ID passes the
                                                // type check in ValidateId.
                                                ValidateId(edittext.getText().toString(),"Lab","View");
                                            }
                                            if (wantToCloseDialog)
                                                mAlertDialog.dismiss();
                                            // else dialog stays open
                                        }
                                    });
                                    break;
                                case "Edit Lab Details":
                                    //Field to get UniqueID for editing
                                    AlertDialog.Builder builders = new AlertDialog.Builder(EnrollmentMenu.this,R.style.MyAlertDialogStyleRegistration);
                                    LinearLayout layouts = new LinearLayout(EnrollmentMenu.this);
                                    layouts.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    paramss.setMargins(50, 10, 50, 10);
                                    // Create EditText
                                    final EditText editttext = new EditText(EnrollmentMenu.this);
                                    layouts.addView(editttext, paramss);
                                    builders.setView(layouts);
                                    editttext.setPadding(10, 10, 10, 10);
                                    editttext.setHintTextColor(getResources().getColor(R.color.text_color));
                                    editttext.setTextColor(getResources().getColor(R.color.primary_darklight));
                                    editttext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                                    editttext.setHint("Enter Your Lab Unique Id");
                                    editttext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    builders.setMessage("Edit Lab Details");
                                    builders.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builders.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    final AlertDialog mmAlertDialog = builders.create();
                                    mmAlertDialog.show();
                                    Button thenButton = mmAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    thenButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Boolean wantToCloseDialog = false;
                                            if (editttext.getText().toString().length() == 0) {
                                                showToast("Please enter ID");
                                            } else {
                                                wantToCloseDialog = true;
                                                // Edit mode for labs; a matching reply opens
                                                // AddNewLab with the typed ID.
                                                ValidateId(editttext.getText().toString(),"Lab","Edit");
                                            }
                                            if (wantToCloseDialog)
                                                mmAlertDialog.dismiss();
                                            // else dialog stays open
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                });
        // A new list dialog is built and shown on every button tap.
        AlertDialog alertmDialog = builder.create();
        alertmDialog.show();

    }

    /**
     * Checks a typed ID against the server and routes to the next screen. EnrolType is "Hospital",
     * "Pharmacy" or "Lab", and view is "View" or "Edit"; the ID dialogs supply both. Nothing is
     * returned, because every outcome happens in the Volley callbacks. Volley delivers those
     * callbacks on the main thread, so they can show toasts and start activities directly.
     */
    private void ValidateId(String uniqueid,final String EnrolType,final String view) {
        // The progress dialog is closed again in the error listener and in the success and failure
        // branches of the reply.
        showProgressDialog();
        // Uri.encode escapes the ID for the query string, so "AB 12" becomes "AB%2012". The ID is
        // not checked in any other way here beyond the 10-character input cap.
        final String url = "https://facility-portal.example/dot/api/lab/validate?uniqueId="+Uri.encode(uniqueid);

        // Two listeners are passed: one for a parsed JSON reply and one for a failed request.
        VolleyGetRequest jsonObjReq = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Resp ", response.toString());
                // Every field below is read by name, so a reply without "success" throws straight
                // to the catch.
                try {
                    // success is read as text and compared with "true" and "false". getString
                    // turns a JSON boolean into that same text, so a boolean and a string value
                    // both match.
                    String isSuccess = response.getString("success");
                    if (isSuccess.equals("true")) {
                        // The progress dialog closes as soon as the reply reports success, before
                        // the data fields are read.
                        dismissDialog();
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Expected shape: data.facilityId as an int and
                        // data.facilityType.facilityType as text. A missing key throws
                        // JSONException, which the catch at the end handles.
                        int facilityid = jsonObject.getInt("facilityId");
                        JSONObject jsonObjects = jsonObject.getJSONObject("facilityType");
                        String facilityType = jsonObjects.getString("facilityType");

                        // This is a substring check, not equality. EnrolType "Lab" accepts
                        // "Laboratory", and "Hospital" accepts any type text that contains that
                        // word. Type text that passes this check but contains none of Hospital,
                        // Laboratory or Pharmacy takes no branch below, so nothing happens.
                        if (facilityType.contains(EnrolType)) {
                            // These branches test the server's type text, not EnrolType, in the
                            // order Hospital, Laboratory, Pharmacy, and the first match decides.
                            if (facilityType.contains("Hospital")) {
                                if (view.contains("View")) {
                                    Intent intent = new Intent(EnrollmentMenu.this, NearByHospitalDetails.class);
                                    intent.putExtra("FacilityIDSelected", "https://facility-portal.example/dot/api/form/" + String.valueOf(facilityid));
                                    intent.putExtra("type", "Hospital");
                                    // View mode hands the facility's form address to ACTION_VIEW,
                                    // so the system opens it in whatever app handles web links.
                                    // facilityId 42 gives a path ending in form/42.
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://facility-portal.example/dot/api/form/" + String.valueOf(facilityid)));
                                    startActivity(i);
                                } else {
                                    // Edit mode passes the ID the user typed, not facilityId,
                                    // under UniqueId, with "Edit" as the mode flag.
                                    Intent intent = new Intent(EnrollmentMenu.this, AddNewHospital.class);
                                    intent.putExtra("Hospital", "Edit");
                                    intent.putExtra("UniqueId", uniqueid);
                                    startActivity(intent);
                                }
                            } else if (facilityType.contains("Laboratory")) {
                                if (view.contains("View")) {
                                    Intent intent = new Intent(EnrollmentMenu.this, NearByHospitalDetails.class);
                                    intent.putExtra("FacilityIDSelected", "https://facility-portal.example/dot/api/labform/" + String.valueOf(facilityid));
                                    intent.putExtra("type", "Lab");
                                    // Lab forms use the labform path, so facilityId 7 gives a path
                                    // ending in labform/7.
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://facility-portal.example/dot/api/labform/" + String.valueOf(facilityid)));
                                    startActivity(i);
                                } else {
                                    // Edit mode for labs, passing the typed ID as for hospitals.
                                    Intent intent = new Intent(EnrollmentMenu.this, AddNewLab.class);
                                    intent.putExtra("Lab", "Edit");
                                    intent.putExtra("UniqueId", uniqueid);
                                    startActivity(intent);
                                }
                            } else if (facilityType.contains("Pharmacy")) {
                                if (view.contains("View")) {
                                    Intent intent = new Intent(EnrollmentMenu.this, NearByHospitalDetails.class);
                                    intent.putExtra("FacilityIDSelected", "https://facility-portal.example/dot/api/pharmform/" + String.valueOf(facilityid));
                                    intent.putExtra("type", "Pharmacy");
                                    // Pharmacy forms use the pharmform path with the facility id
                                    // appended.
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://facility-portal.example/dot/api/pharmform/" + String.valueOf(facilityid)));
                                    startActivity(i);
                                } else {
                                    // Edit mode for pharmacies, with the mode flag under the
                                    // "Pharmacy" key.
                                    Intent intent = new Intent(EnrollmentMenu.this, AddNewPharmacy.class);
                                    intent.putExtra("Pharmacy", "Edit");
                                    intent.putExtra("UniqueId", uniqueid);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Reached when the reply's type text does not contain EnrolType. For
                            // example, an ID the server types as Hospital, entered in the pharmacy
                            // dialog, shows "Invalid Pharmacy IDSelect Hospital".
                            showToast("Invalid " + EnrolType + " IDSelect " + facilityType);
                        }
                    } else if (isSuccess.equals("false")) {
                        // isNull is true both when errors is absent and when it is JSON null, and
                        // in either case the top-level message is shown instead.
                        if (response.isNull("errors")) {
                            showToast(response.getString("message"));
                            dismissDialog();
                        }
                        else {
                            // errors is read as text and parsed again as an array, and only its
                            // first entry is shown; e.g. ["ID not found","x"] shows "ID not
                            // found". An empty array makes get(0) throw into the catch below.
                            JSONArray jsonError = new JSONArray(response.getString("errors"));
                            showToast(jsonError.get(0).toString());
                            dismissDialog();
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed to the log, and no toast is shown for them.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for timeouts, connection failures and error status codes once Volley's
                // retries are used up; the user sees one generic message.
                dismissDialog();
                showToast("Unable to validate ID. Please try again.");
            }
        });

        // Timeout, retry count and backoff multiplier all come from Volley's own defaults, so this
        // policy behaves like the default one.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);

        // The queue is created on first use with this activity as its context and then reused, so
        // repeated lookups share one set of dispatcher threads.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(EnrollmentMenu.this);
        // add only queues the request. The callbacks run later, after this method has returned and
        // the ID dialog has closed.
        requestQueue.add(jsonObjReq);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its cache and network dispatchers, so no further queued
        // requests are processed once the activity ends; clearing the field drops the reference.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // The queue is shut down first, and the activity's own teardown in super.onDestroy runs
        // last.
        super.onDestroy();
    }
}
