/*
 * Lets a patient book a remote consultation with the doctor whose details were stored in shared
 * preferences, then posts the booking to the server. onCreate fills the doctor header and charge
 * rows from cached profile data and starts Volley requests for wallet balance, appointment
 * reasons, package status and group or companion members. Picking a date fetches that day's time
 * slots, and picking a reason updates the shown charge and may fetch a service-charge breakdown
 * whose totals are kept in fields. Submitting checks date, slot, reason and call type in that
 * order before bookAppointment builds the JSON body from those fields. Every server reply that
 * needs the user's attention goes through callAlert, which opens top-up, opens the appointment
 * list or just closes the progress dialog.
 */
package com.evlevan.dot.Patient;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.PatientAdapters.AppointmentsAdapter;
import com.evlevan.dot.PatientAdapters.CompanionGroupNamesAdapter;
import com.evlevan.dot.PatientAdapters.CompanionNamesAdapter;
import com.evlevan.dot.PatientAdapters.TimeSlotsAdapter;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.PatientModels.PatientModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.paytmpayment.PaytmActivity;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own form views in onClick, and handles appointment-reason picks in
 * onItemClick; the other dropdowns get their own anonymous listeners in onCreate.
 */
public class BookAppointment extends BaseActivityPatient implements View.OnClickListener, AdapterView.OnItemClickListener {
    EditText etDescription, edt_date;
    /**
     * Holds the picked day; it seeds the DatePickerDialog and updateLabel formats it, so only its
     * year, month and day matter.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Receives the same day as myCalendar and, in showTime, the picked hour and minute as well.
     */
    Calendar CalendarPost = Calendar.getInstance();
    AutoCompleteTextView atAppointmentReason, atCallType, atSlot, atCompanionName, atGroupMember;
    /**
     * PatId is the id of the person the visit is for; bookAppointment sends it as supportId only
     * when the companion field does not read "self" in any letter case.
     */
    String dataType, ComapanionName, GroupName, PatId, GroupId, groupsID;
    Button submit;
    ImageView docImageView;
    TextInputLayout layoutReason, layoutDescription, layoutCallType, layoutSlot, layout_date, layoutCompanionName, layoutGroupNames;
    int hour, minute, amt;
    AppointmentsAdapter appointmentsAdapter;
    TimeSlotsAdapter timeSlotsAdapter;
    ArrayList<PatientModel> reasonsList, timeSlotsList, bookedSlotsList;
    ArrayList<CompanionNamesModel> companionNames, groupNamesList;
    CompanionNamesModel companionNamesModel;
    CompanionNamesAdapter companionNamesAdapter;
    CompanionGroupNamesAdapter companionGroupNamesAdapter;
    /**
     * appointmentDate is written by updateLabel in dd-MM-yyyy form; appointmentTime is written
     * only by showTime, as HH:mm:ss.
     */
    private String appointmentTime, appointmentDate;
    String selectedCallType, selectedSlot;
    TextView tvPackageAmount, tvspeciality, consultation_charges, charges_val, wallet_bal;
    /**
     * Set when a reason is picked and sent as "reason"; it stays 0 until a pick is made.
     */
    private long reasonId;
    /**
     * Labels for the call-type dropdown; bookAppointment maps "Voice" to "audio" and any other
     * text to "video".
     */
    String[] callType = {"Voice", "Video"};
    ArrayAdapter<String> slotsAdapter;

    public String UserId;
    public String region;
    int patientPackage;
    /**
     * Reused by all three member-list loaders, so it holds whichever array was read most recently.
     */
    JSONArray jsonArray_res;
    int packageId, pkgId;
    private Handler mHandler;
    TextView txtDocName;
    String consultationAmount, reviewAmount, followUpAmount,providerId,providerID, speciality, providerName;
    TextView tvPackageName;
    LinearLayout parentLayout;
    LinearLayout parentlay_charges, layout_wallet_charges, layout_wallet_amount, layout_package_charges, layout_package_name, layout_servicecharges_pack;
    /**
     * finalChargeAmount and finalSericeChargeAmount stay null until a service-charge reply lists
     * "Total Amount" or "Total Service Charges"; bookAppointment prefers them over the stored
     * per-reason charges.
     */
    String selectedItem,finalChargeName,finalChargeAmount,finalSericeChargeAmount,consultationAmnt,patientId;
    ArrayList<String> slotsList = new ArrayList<>();
    View walltet_line;
    LinearLayout lay_main;
    String offerdurationStart;
    /**
     * Static, so its value outlives this screen; onCreate sets it true from the cached profile,
     * the package-status reply can overwrite it, and bookAppointment reads it to decide whether to
     * send packageId.
     */
    public static boolean patBookPackageOffer;
    int pId;
    /**
     * Limits the re-login-and-retry path of getPaytmBalance to one attempt per run of failures.
     */
    private boolean balanceRetried;


    /**
     * Copies the picked day into both calendars before updateLabel, because updateLabel formats
     * myCalendar and then fetches that day's slots.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            CalendarPost.set(Calendar.YEAR, year);
            CalendarPost.set(Calendar.MONTH, monthOfYear);
            CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or they would all return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_appointment);
        customActiobar(getString(R.string.book_appointment));
        setUpPatientBottomBar(BookAppointment.this);

        settingsType(PatientMenu.getPatientMenu(), BookAppointment.this);

        // This intent id is the one used in the service-charge, package, time-slot and booking
        // requests; a separate providerID is read from preferences further down.
        providerId = getIntent().getStringExtra("providerId");
        Log.d("packaresp", "response is : " + providerId);

        layout_date = findViewById(R.id.layout_date);
        edt_date = findViewById(R.id.date);
        submit = findViewById(R.id.submit);

        layoutGroupNames = findViewById(R.id.layout_groupmember);
        tvspeciality = findViewById(R.id.speciality);
        consultation_charges = findViewById(R.id.txt_consultation_charges);
        charges_val = findViewById(R.id.call_charges);
        wallet_bal = findViewById(R.id.wallet_balance);

        txtDocName = (TextView) findViewById(R.id.doctor_name);
        docImageView = (ImageView) findViewById(R.id.dr_profile_pic);

        // Package rows start hidden; only a package-status reply with success "true" shows them.
        parentLayout = (LinearLayout) findViewById(R.id.linearLayout_package_name1);
        parentLayout.setVisibility(View.GONE);
        parentlay_charges = (LinearLayout) findViewById(R.id.parentlay_charges);
        layout_wallet_charges = findViewById(R.id.linearLayout_wallet_bal);
        layout_wallet_amount = findViewById(R.id.linearLayout_consultation_charges);
        walltet_line = findViewById(R.id.walltet_line);
        // Hour and minute are read before the hour is cleared below, so they keep the time of day
        // at which the screen opened.
        hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        minute = myCalendar.get(Calendar.MINUTE);
        Calendar.getInstance();
        // Clearing the hour leaves the minute and second as they were; only the day fields are
        // read later through updateLabel's date-only format.
        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
        // As read here, this preference file holds the selected doctor's name, picture, speciality
        // and per-reason charges.
        SharedPreferences providerProfilePref = getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
        String firstName = providerProfilePref.getString("firstName", null);
        txtDocName.setText(firstName);
        String imageUri = providerProfilePref.getString("DrPic", null);
        // With no stored picture the bundled profile image is shown instead of a Glide load.
        if (imageUri != null) {
            Glide.with(BookAppointment.this)
                    .load(imageUri)
                    .into(docImageView);
        } else {
            docImageView.setImageResource(R.mipmap.profile_pic);
        }
        // Charges are stored as text and may be the literal string "null", which the code below
        // treats as no charge; the consultation amount is taken from the video charge key.
        consultationAmount = providerProfilePref.getString("videoCharges", null);
        reviewAmount = providerProfilePref.getString("reviewCharges", null);
        followUpAmount = providerProfilePref.getString("followUpCharges", null);
        speciality = providerProfilePref.getString("speciality", null);
        tvspeciality.setText(speciality);

        Log.d("jshdj", "" + consultationAmount);
        // Cached profile of the logged-in patient; its package sections decide the package flags
        // and the rows built into parentLayout.
        JSONObject patProfileCompleteDetails = PregAppApplication.getPatProfileCompleteDetails();
        try {
            // A hospital package section turns on the menu's package flag; a patient package
            // section also turns on patBookPackageOffer.
            if (!patProfileCompleteDetails.isNull("hospitalPackageDetails")) {
                PatientMenu.packageOffer = true;
                if (!patProfileCompleteDetails.isNull("patientPackageDetails")) {
                    patBookPackageOffer = true;

                    JSONArray jsonArray = patProfileCompleteDetails.getJSONArray("patientPackageDetails");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            JSONObject offerObject = jsonObject1.getJSONObject("patientPackageDetails");
                            // Overwritten on each pass, so the id of the last readable entry is
                            // the one bookAppointment later sends; entries 5 then 9 leave 9.
                            patientPackage = offerObject.getInt("patientPackageId");

                            JSONArray branchArray = jsonObject1.getJSONArray("branch");
                            Log.d("jshdj", "" + branchArray.length());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("packageamoun", "is " + patientPackage);

                    }

                }
                // With a purchased order, one name-and-amount row per package is built at runtime,
                // followed by that package's branch charges.
                if (PatientMenu.purchasedOrder) {
                    // getJSONArray throws when the key is absent, and the outer catch then skips
                    // the rest of this block without failing onCreate.
                    JSONArray jsonArray = patProfileCompleteDetails.getJSONArray("patientPackageDetails");
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Log.d("profilexddsd", "is " + jsonArray.length());
                            if (!jsonObject.isNull("patientPackageDetails")) {
                                JSONObject object = jsonObject.getJSONObject("patientPackageDetails");
                                Log.d("profilexdds", "is " + object);
                                JSONObject object2 = object.getJSONObject("packageDet");
                                JSONObject offerObject = object2.getJSONObject("packageDet");
                                int amount = offerObject.getInt("amount");
                                String packageName = offerObject.getString("packageName");

                                Log.d("ackf", "in" + amount + packageName);
                                // Each row has a weight sum of 2 and its three cells weigh 1.10,
                                // 0.10 and 0.40, so the cells share 1.6 of that sum and fill 80%
                                // of the row width.
                                LinearLayout title = new LinearLayout(BookAppointment.this);
                                LinearLayout.LayoutParams params =
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT, 0.90f);

                                params.setMargins(0, 10, 0, 10);
                                title.setLayoutParams(params);
                                title.setWeightSum(2);
                                title.setPadding(0, 2, 0, 5);
                                title.setOrientation(LinearLayout.HORIZONTAL);

                                LinearLayout divider = new LinearLayout(BookAppointment.this);
                                LinearLayout.LayoutParams dividerParams =
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT, 0.90f);
                                divider.setLayoutParams(dividerParams);
                                divider.setWeightSum(2);
                                divider.setPadding(0, 0, 0, 30);
                                divider.setOrientation(LinearLayout.HORIZONTAL);

                                TextView t1 = new TextView(BookAppointment.this);
                                LinearLayout.LayoutParams param =
                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.10f);
                                t1.setLayoutParams(param);
                                t1.setId(i + 1);
                                t1.setTextSize(16);
                                t1.setTextColor(getColor(R.color.button_color_new));
                                t1.setText(packageName);
                                TextView t2 = new TextView(BookAppointment.this);
                                LinearLayout.LayoutParams param1 =
                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f);
                                t2.setLayoutParams(param1);
                                t2.setId(i + 1);
                                t2.setText(":");
                                TextView t3 = new TextView(BookAppointment.this);
                                LinearLayout.LayoutParams param2 =
                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.40f);
                                t3.setLayoutParams(param2);
                                t3.setId(i + 1);
                                t3.setTextSize(16);
                                t3.setTypeface(null, Typeface.BOLD);
                                t3.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                // The amount was read with getInt, so it shows as a whole number
                                // after the currency symbol string.
                                t3.setText(getString(R.string.Rs_icon) + " " + amount);

                                title.addView(t1);
                                title.addView(t2);
                                title.addView(t3);

                                parentLayout.addView(title);

                                // getJSONArray throws if "branch" is missing; the outer catch then
                                // stops building rows for this and any later packages.
                                if (jsonObject.getJSONArray("branch").length() > 0) {
                                    JSONArray branchArray = jsonObject.getJSONArray("branch");

                                    // The last entry of the branch charges is not shown
                                    for (int j = 0; j < branchArray.length() - 1; j++) {
                                        // With three branch entries only indices 0 and 1 are
                                        // rendered; an array with a single entry renders none.
                                        try {
                                            JSONObject chargesObject = branchArray.getJSONObject(j);
                                            String chargeName = chargesObject.getString("chargeName");
                                            String chargeAmount = chargesObject.getString("chargeAmount");
                                            Log.d("aswerre", " " + branchArray.length() + " " + chargeName);

                                            LinearLayout title1 = new LinearLayout(BookAppointment.this);
                                            LinearLayout.LayoutParams params1 =
                                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                                            title1.setLayoutParams(params1);
                                            title1.setWeightSum(2);
                                            title1.setPadding(0, 2, 0, 5);
                                            title1.setOrientation(LinearLayout.HORIZONTAL);
                                            // The "Total Amount" row is framed by separator lines
                                            // above and below and gets ".0" appended, so "500"
                                            // shows as the currency symbol, "500.0".
                                            if (chargeName.equals("Total Amount")) {
                                                TextView t4 = new TextView(BookAppointment.this);
                                                LinearLayout.LayoutParams param4 =
                                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.10f);
                                                t4.setLayoutParams(param4);
                                                t4.setId(j + 1);
                                                t4.setTextSize(16);
                                                t4.setTextColor(getColor(R.color.black));
                                                t4.setText("Total Amount");
                                                TextView t5 = new TextView(BookAppointment.this);
                                                LinearLayout.LayoutParams param5 =
                                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f);
                                                t5.setLayoutParams(param5);
                                                t5.setId(j + 1);
                                                t5.setText(":");
                                                TextView t6 = new TextView(BookAppointment.this);
                                                LinearLayout.LayoutParams param6 =
                                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.40f);
                                                t6.setLayoutParams(param6);
                                                t6.setId(j + 1);
                                                t6.setTextSize(16);
                                                t6.setTypeface(null, Typeface.BOLD);
                                                t6.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                                t6.setText(getString(R.string.Rs_icon) + " " + chargeAmount + ".0");

                                                title1.addView(t4);
                                                title1.addView(t5);
                                                title1.addView(t6);
                                                parentLayout.addView(addLine());
                                                parentLayout.addView(title1);
                                                parentLayout.addView(addLine());
                                            } else {
                                                TextView t7 = new TextView(BookAppointment.this);
                                                LinearLayout.LayoutParams param7 =
                                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.10f);
                                                t7.setLayoutParams(param7);
                                                t7.setId(j + 1);
                                                t7.setTextSize(16);
                                                t7.setTextColor(getColor(R.color.black));
                                                t7.setText(chargeName);
                                                TextView t8 = new TextView(BookAppointment.this);
                                                LinearLayout.LayoutParams param8 =
                                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f);
                                                t8.setLayoutParams(param8);
                                                t8.setId(j + 1);
                                                t8.setText(":");
                                                t8.setTypeface(null, Typeface.BOLD);
                                                TextView t9 = new TextView(BookAppointment.this);
                                                LinearLayout.LayoutParams param9 =
                                                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.40f);
                                                t9.setLayoutParams(param9);
                                                t9.setId(j + 1);
                                                t9.setTextSize(16);
                                                t9.setTypeface(null, Typeface.BOLD);
                                                t9.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                                t9.setText(getString(R.string.Rs_icon) + " " + chargeAmount);


                                                title1.addView(t7);
                                                title1.addView(t8);
                                                title1.addView(t9);
                                                parentLayout.addView(title1);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The literal "null" shows as 0.0; any other text, such as "300", is shown as stored.
        if (consultationAmount.equals("null")) {
            charges_val.setText(getString(R.string.Rs_icon) + " " + 0.0);
        } else {
            charges_val.setText(getString(R.string.Rs_icon) + " " + consultationAmount);
        }
        // The lists must exist before the network calls below, since their replies append to them
        // or hand them to adapters.
        reasonsList = new ArrayList<>();
        timeSlotsList = new ArrayList<>();
        bookedSlotsList = new ArrayList<>();

        NetworkConnectionDetector cd = new NetworkConnectionDetector(BookAppointment.this);

        // Balance and reasons are fetched only while online; the member lists and the package
        // status below are started either way.
        if (cd.isConnectingToInternet()) {
            getPaytmBalance();
            getAppointmentReasons();

        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }

        // Built over the fixed Voice and Video labels.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, callType);
        atAppointmentReason = findViewById(R.id.reason);
        layoutReason = findViewById(R.id.layout_reason);
        etDescription = findViewById(R.id.description);
        layoutDescription = findViewById(R.id.layout_description);
        atCallType = findViewById(R.id.callType);
        layoutCallType = findViewById(R.id.layout_callType);
        atSlot = findViewById(R.id.slots);
        layoutSlot = findViewById(R.id.layout_slots);
        layoutCompanionName = findViewById(R.id.layout_companiontype);
        atCompanionName = findViewById(R.id.companiontype);
        atGroupMember = findViewById(R.id.groupmember);
        // These views route taps to onClick, which mostly opens their dropdowns so the choices
        // show without typing.
        atSlot.setOnClickListener(BookAppointment.this);
        edt_date.setOnClickListener(BookAppointment.this);
        submit.setOnClickListener(BookAppointment.this);
        atAppointmentReason.setOnClickListener(BookAppointment.this);
        atAppointmentReason.setOnItemClickListener(BookAppointment.this);
        atCallType.setOnClickListener(BookAppointment.this);
        atCallType.setAdapter(adapter);
        // A later setOnItemClickListener on the same view replaces this one, so this class's
        // onItemClick ends up handling only reason picks.
        atCompanionName.setOnItemClickListener(this);
        atCompanionName.setOnClickListener(this);
        atGroupMember.setOnClickListener(this);
        // The saved group id is used as the current group when no group has been picked on this
        // screen.
        SharedPreferences GroupPref = getSharedPreferences("GroupPref", Context.MODE_PRIVATE);
        GroupId = GroupPref.getString("GroupId", null);
        atCallType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCallType = adapter.getItem(position);

            }
        });
        // The adapter is given reasonsList, which the reasons reply fills after this line has run.
        appointmentsAdapter = new AppointmentsAdapter(this, android.R.layout.select_dialog_item, reasonsList);
        atAppointmentReason.setAdapter(appointmentsAdapter);
        atSlot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever timeSlotsList the latest slots reply built.
                selectedSlot = timeSlotsList.get(position).getSlotTime();
            }
        });

        companionNames = new ArrayList<CompanionNamesModel>();
        groupNamesList = new ArrayList<CompanionNamesModel>();
        // Id of the logged-in patient; the "Self" entries and PatId use it.
        patientId = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("PatientId", null);
        // User type "2" works with groups, so the group dropdown is shown and filled from cached
        // group data; other users get companions from cached patient data.
        if (PatientMenu.stringUserTypeID.equals("2")) {
            layoutGroupNames.setVisibility(View.VISIBLE);
            getGoupNamesList();
        } else {
            layoutGroupNames.setVisibility(View.GONE);
            getCompanionNamesList();
        }
        Log.d("deatils", "gropu" + GroupId);
        // The two-argument setText on AutoCompleteTextView exists from API 17; passing false sets
        // the text without filtering or opening the dropdown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Nothing earlier in onCreate sets GroupName, so on a fresh start the stored group id
            // becomes the current group.
            if (GroupName == null) {

                groupsID = GroupId;

            } else {
                atGroupMember.setText(GroupName, false);
                getCompanionNamesLists(GroupId);

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On a fresh start the companion defaults to "Self" and the booking is for the
            // logged-in patient.
            if (ComapanionName == null) {
                ComapanionName = "Self";
                atCompanionName.setText("Self", false);

                PatId = patientId;


            } else {
                atCompanionName.setText(ComapanionName, false);
            }
        }
        atGroupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a group stores its name and id and reloads the companion list with that
                // group's members.
                GroupName = groupNamesList.get(position).getGroupName();
                groupsID = groupNamesList.get(position).getGroupId();

                atGroupMember.setText(groupNamesList.get(position).getGroupName(), false);
                getCompanionNamesLists(groupsID);
                Log.d("patID", "is " + PatId);
            }
        });
        atCompanionName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "Self" compare is case-sensitive; any other pick books for the chosen
                // member's patient id.
                ComapanionName = companionNames.get(position).getFirstName();
                if (ComapanionName.equals("Self")) {
                    PatId = patientId;
                } else {
                    PatId = companionNames.get(position).getPatientId();
                }


                atCompanionName.setText(companionNames.get(position).getFirstName(), false);
                Log.d("patID", "is " + PatId);
            }
        });

        // Reads the same preference key as earlier in onCreate, so patientId is unchanged.
        SharedPreferences pref = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        patientId = pref.getString("PatientId", null);

        SharedPreferences pref5 = getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
        providerID = pref5.getString("providerId", null);

        // The reply chooses between package rows and wallet rows and, when no package applies,
        // fetches the service-charge breakdown.
        getAppointmentPackageStaus();
        // The "#" pattern rounds to a whole number, so "300.0" becomes "300"; Volley delivers
        // replies on the main thread after onCreate returns, so this is set before the
        // package-status reply reads it.
        double a = consultationAmount.equals("null") ? 0.0 : Double.parseDouble(consultationAmount);
        consultationAmnt = new DecimalFormat("#").format(a);

    }

    /**
     * Builds a full-width black separator at least 4 pixels tall with 15-pixel margins above and
     * below, placed around each "Total Amount" row.
     */
    public View addLine() {
        View view = new View(BookAppointment.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 15, 0, 15);
        view.setLayoutParams(layoutParams);
        view.setMinimumHeight(4);
        view.setBackgroundColor(getColor(R.color.black));
        return view;
    }

    /**
     * Fetches the doctor's service-charge breakdown for a given amount, stores the total and
     * service-charge figures that bookAppointment sends, and redraws the charge rows.
     */
    private void getChargesTypes(String charges) {
        showProgressDialog();

        String path = "https://telemed-api.example/dot/api/patient/serviceCharges/";
        VolleyGetRequest request = new VolleyGetRequest(path + providerId + "?amount=" + charges,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        Log.d("asdfgh1s", " " + response);
                        Log.d("chargestype", path + providerId + "?amount=" + charges);
                        try {
                            // success arrives as text and is compared as a string.
                            if (response.getString("success").equals("true")) {


                                JSONArray jsonArray = response.getJSONArray("data");
                                // An empty data array leaves the previously drawn rows and stored
                                // totals untouched.
                                if (jsonArray.length() > 0) {
                                    // Rows from an earlier call are removed first, so picking
                                    // another reason replaces the breakdown rather than adding to
                                    // it.
                                    parentlay_charges.removeAllViews();
                                    Log.d("asdfgh1", " " + jsonArray);

                                    // This pass covers every entry, including the last one that is
                                    // not drawn, so totals are captured wherever they sit in the
                                    // array.
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject chargeObject = jsonArray.getJSONObject(k);
                                        finalChargeName = chargeObject.getString("chargeName");
                                        // The fields are only overwritten when these names appear,
                                        // so a reply without them keeps any values from an earlier
                                        // reply.
                                        if (finalChargeName.equals("Total Amount")) {
                                            finalChargeAmount = chargeObject.getString("chargeAmount");
                                        }
                                        if (finalChargeName.equals("Total Service Charges")) {
                                            finalSericeChargeAmount = chargeObject.getString("chargeAmount");
                                        }
                                        Log.d("aswerr", " " + jsonArray.length());
                                    }

                                    // The last entry of the charges is not shown
                                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String chargeName = jsonObject.getString("chargeName");
                                        String chargeAmount;
                                        // A null chargeAmount is shown as 0.
                                        if (!jsonObject.isNull("chargeAmount")) {
                                            chargeAmount = jsonObject.getString("chargeAmount");
                                        } else {
                                            chargeAmount = "0";
                                        }
                                        Log.d("aswerre", " " + chargeAmount);

                                        LinearLayout title = new LinearLayout(BookAppointment.this);
                                        LinearLayout.LayoutParams params
                                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);

                                        title.setLayoutParams(params);
                                        title.setWeightSum(2);
                                        title.setPadding(0, 2, 0, 5);
                                        title.setOrientation(LinearLayout.HORIZONTAL);

                                        LinearLayout divider = new LinearLayout(BookAppointment.this);
                                        LinearLayout.LayoutParams dividerParams =
                                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                        divider.setLayoutParams(dividerParams);
                                        divider.setWeightSum(2);
                                        divider.setPadding(0, 0, 0, 30);
                                        divider.setOrientation(LinearLayout.HORIZONTAL);

                                        // The total row is framed by separator lines and uses the
                                        // bold amount cell.
                                        if (jsonObject.getString("chargeName").equals("Total Amount")) {
                                            TextView t4 = new TextView(BookAppointment.this);
                                            LinearLayout.LayoutParams param4 =
                                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.10f);
                                            t4.setLayoutParams(param4);
                                            t4.setId(i + 1);
                                            t4.setTextSize(16);
                                            t4.setTextColor(getColor(R.color.button_color_new));
                                            t4.setText("Total Amount");
                                            TextView t5 = new TextView(BookAppointment.this);
                                            LinearLayout.LayoutParams param5 =
                                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f);
                                            t5.setLayoutParams(param5);
                                            t5.setId(i + 1);
                                            t5.setText(":");

                                            TextView t6 = new TextView(BookAppointment.this);
                                            LinearLayout.LayoutParams param6 =
                                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.40f);
                                            t6.setLayoutParams(param6);
                                            t6.setId(i + 1);
                                            t6.setTextSize(16);
                                            t6.setTypeface(null, Typeface.BOLD);
                                            t6.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                            t6.setText(getString(R.string.Rs_icon) + " " + chargeAmount + ".0");

                                            title.addView(t4);
                                            title.addView(t5);
                                            title.addView(t6);
                                            parentlay_charges.addView(addLine());
                                            parentlay_charges.addView(title);
                                            parentlay_charges.addView(addLine());
                                        } else {
                                            TextView t7 = new TextView(BookAppointment.this);
                                            LinearLayout.LayoutParams param7 =
                                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.10f);
                                            t7.setLayoutParams(param7);
                                            t7.setId(i + 1);
                                            t7.setTextSize(16);
                                            t7.setTextColor(getColor(R.color.button_color_new));
                                            t7.setText(chargeName);
                                            TextView t8 = new TextView(BookAppointment.this);
                                            LinearLayout.LayoutParams param8 =
                                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f);
                                            t8.setLayoutParams(param8);
                                            t8.setId(i + 1);
                                            t8.setText(":");
                                            TextView t9 = new TextView(BookAppointment.this);
                                            LinearLayout.LayoutParams param9 =
                                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.40f);
                                            t9.setLayoutParams(param9);
                                            t9.setId(i + 1);
                                            t9.setTextSize(16);
                                            t9.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                            t9.setText(getString(R.string.Rs_icon) + " " + chargeAmount + ".0");

                                            // Ordinary rows add only the name and amount cells,
                                            // with ".0" appended to the amount.
                                            title.addView(t7);
                                            title.addView(t9);
                                            parentlay_charges.addView(title);
                                        }


                                    }
                                }

                            } else {
                                // Any success value other than "true" shows this toast and leaves
                                // the rows as they were.
                                showToast("don't have consultation charges");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // An error with an HTTP response is treated as the server being down; with no
                // response at all, SessionTimeout's sessionLogin is called.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        }
        );

        // The request is queued and given a retry policy with a zero initial timeout and the
        // default retry count and backoff multiplier; the other requests in this class use the
        // same setup.
        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Asks whether the selected doctor is covered by the patient's package and switches the charge
     * display between package rows and wallet rows.
     */
    private void getAppointmentPackageStaus() {
        String path = "https://telemed-api.example/dot/api/provider/getPackage/";
        VolleyGetRequest request = new VolleyGetRequest(path + providerId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        Log.d("appointpackage", String.valueOf(response));
                        try {
                            // getJSONObject throws when data is missing, and the catch then skips
                            // both branches.
                            JSONObject jsonObject = response.getJSONObject("data");

                            // success "false" means no package covers this doctor: the flag is
                            // cleared, wallet rows are shown and the charge breakdown is fetched
                            // for the rounded consultation amount.
                            if (response.getString("success").equals("false")) {
                                patBookPackageOffer = false;
                                Log.d("asdfgh1", " " + response);
                                // Without diffDocDet the wallet path runs quietly; with it the
                                // same path runs and the patient is also told that wallet money
                                // will be used.
                                if (jsonObject.isNull("diffDocDet")) {
                                    Log.d("asdfgh13", " " + response);
                                    parentLayout.setVisibility(View.GONE);
                                    layout_wallet_amount.setVisibility(View.VISIBLE);
                                    layout_wallet_charges.setVisibility(View.VISIBLE);
                                    walltet_line.setVisibility(View.VISIBLE);

                                    getChargesTypes(consultationAmnt);


                                } else {
                                    JSONArray jsonRequest = jsonObject.getJSONArray("diffDocDet");
                                    for (int i = 0; i < jsonRequest.length(); i++) {
                                        JSONObject objectRequest = jsonRequest.getJSONObject(i);
                                        JSONObject packageDetailsObject = objectRequest.getJSONObject("packageDet");
                                        packageDetailsObject.getInt("admPackage");
                                        JSONObject jsonObject_Provider = packageDetailsObject.getJSONObject("provider");
                                        // Overwritten on each pass, so the last entry's listName
                                        // is the one kept.
                                        providerName = jsonObject_Provider.getString("listName");


                                        Log.d("asdfgh", " " + providerName);


                                    }
                                    Log.d("asdfgh12", " " + response);
                                    parentLayout.setVisibility(View.GONE);
                                    layout_wallet_amount.setVisibility(View.VISIBLE);
                                    layout_wallet_charges.setVisibility(View.VISIBLE);
                                    walltet_line.setVisibility(View.VISIBLE);
                                    getChargesTypes(consultationAmnt);

                                    // The dialog cannot be cancelled by tapping outside; the Ok
                                    // button only dismisses it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BookAppointment.this, R.style.MyAlertDialogStyleRegistration);
                                    builder.setCancelable(false);
                                    builder.setMessage("Consultaion with the doctor you selected is not under package that you purchased. Do you want to continue with Wallet amount for consultation?");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }


                            } else if (response.getString("success").equals("true")) {
                                Log.d("asdfgh14", " " + response);
                                patBookPackageOffer = true;
                                parentLayout.setVisibility(View.VISIBLE);
                                layout_wallet_amount.setVisibility(View.GONE);
                                layout_wallet_charges.setVisibility(View.GONE);
                                walltet_line.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        }
        );

        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds the companion dropdown from cached patient data, headed by a "self" entry that stands
     * for the logged-in patient; with no cached data the field is hidden instead.
     */
    private void getCompanionNamesList() {
        companionNames = new ArrayList<CompanionNamesModel>();
        jsonArray_res = PregAppApplication.getPatientsData();
        Log.d("jaRes", "is " + jsonArray_res);
        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setFirstName("self");
        companionNamesModel.setPatientId(patientId);
        companionNames.add(0, companionNamesModel);
        Log.d("jaRes", "is " + jsonArray_res);
        try {
            if (jsonArray_res != null) {
                for (int i = 0; i < jsonArray_res.length(); i++) {
                    JSONObject objpatientData = jsonArray_res.getJSONObject(i);
                    companionNamesModel = new CompanionNamesModel();
                    // Keys that are null are skipped, leaving the model's default value for that
                    // field.
                    if (!objpatientData.isNull("patientId")) {
                        companionNamesModel.setPatientId(objpatientData.getString("patientId"));
                    }
                    if (!objpatientData.isNull("firstName")) {
                        companionNamesModel.setFirstName(objpatientData.getString("firstName"));
                    }
                    companionNames.add(companionNamesModel);
                }
                companionNamesAdapter = new CompanionNamesAdapter(BookAppointment.this, android.R.layout.simple_dropdown_item_1line, companionNames);
                // AutoCompleteTextView applies a threshold of 1 for values of 0 or below, so
                // suggestions appear after one typed character; taps still open the full list
                // through onClick.
                atCompanionName.setThreshold(0);
                atCompanionName.setAdapter(companionNamesAdapter);
            } else {
                atCompanionName.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the group dropdown from cached group data; with no cached data the field is hidden.
     */
    private void getGoupNamesList() {

        groupNamesList = new ArrayList<CompanionNamesModel>();
        jsonArray_res = PregAppApplication.getGroupsData();
        Log.d("jaRes", "is " + jsonArray_res);
        companionNamesModel = new CompanionNamesModel();
        // This runs from onCreate before groupsID is assigned, so the leading placeholder carries
        // a null group id and no name.
        companionNamesModel.setGroupId(groupsID);
        // Because of this placeholder, dropdown positions are one ahead of the cached array, and
        // the group listener reads groupNamesList by that position.
        groupNamesList.add(0, companionNamesModel);
        Log.d("jaRes", "is " + jsonArray_res);
        try {
            if (jsonArray_res != null) {
                for (int i = 0; i < jsonArray_res.length(); i++) {
                    JSONObject objpatientData = jsonArray_res.getJSONObject(i);
                    companionNamesModel = new CompanionNamesModel();
                    if (!objpatientData.isNull("patientId")) {
                        companionNamesModel.setPatientId(objpatientData.getString("patientId"));
                    }
                    Log.d("second PatientIT", "is " + objpatientData.optString("patientId"));
                    if (!objpatientData.isNull("groupId")) {
                        companionNamesModel.setGroupId(objpatientData.getString("groupId"));
                    }
                    if (!objpatientData.isNull("groupName")) {
                        companionNamesModel.setGroupName(objpatientData.getString("groupName"));
                    }
                    Log.d("third PatientIT", "is " + objpatientData.optString("groupName"));
                    groupNamesList.add(companionNamesModel);
                }
                Log.d("test", "companion names size is " + companionNames.size());
                companionGroupNamesAdapter = new CompanionGroupNamesAdapter(BookAppointment.this, android.R.layout.simple_dropdown_item_1line, groupNamesList);
                atGroupMember.setAdapter(companionGroupNamesAdapter);
            } else {
                atGroupMember.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the companion list to a single "Self" entry, then loads the members of the given
     * group from the server and rebuilds the dropdown from them.
     */
    private void getCompanionNamesLists(String groupId) {
        if (companionNames.size() > 0) {

            companionNames.clear();

        }
        // The new list replaces the old one; the reply below appends members to it and gives it to
        // a fresh adapter.
        companionNames = new ArrayList<CompanionNamesModel>();
        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setFirstName("Self");
        companionNamesModel.setPatientId(patientId);
        companionNames.add(0, companionNamesModel);
        Log.d("whatjson", "is " + groupId);
        String path = "https://telemed-api.example/dot/api/patient/getPatientsList?groupId=";
        VolleyGetRequest request = new VolleyGetRequest(path + groupId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            Log.d("responsegroupmemb", String.valueOf(response));
                            if (response.getBoolean("success")) {
                                // The whole data object and its patients array are cached in the
                                // application object before being read back for the list.
                                PregAppApplication.setCompanionTypeData(response.getJSONObject("data"));
                                PregAppApplication.setGroupsMembersData(response.getJSONObject("data").getJSONArray("patients"));
                                jsonArray_res = PregAppApplication.getGroupsMembersData();
                                Log.d("jaRes", "is " + jsonArray_res);
                                companionNamesModel = new CompanionNamesModel();

                                Log.d("jaRes", "is " + jsonArray_res);
                                try {
                                    // Whether or not the group has members, the selection resets
                                    // to "Self" and PatId to the logged-in patient, so a member
                                    // picked from the previous group is cleared.
                                    if (jsonArray_res.length() > 0) {
                                        ComapanionName = "Self";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            // Index 0 is the "Self" entry added before the request
                                            // was sent.
                                            atCompanionName.setText(companionNames.get(0).getFirstName(), false);
                                        }
                                        PatId = patientId;

                                        Log.d("currentid", "selected tab position is " + PatId);

                                        for (int i = 0; i < jsonArray_res.length(); i++) {
                                            JSONObject objpatientData = jsonArray_res.getJSONObject(i);
                                            companionNamesModel = new CompanionNamesModel();
                                            if (!objpatientData.isNull("patientId")) {
                                                companionNamesModel.setPatientId(objpatientData.getString("patientId"));
                                            }
                                            Log.d("second PatientIT", "is " + objpatientData.optString("patientId"));
                                            if (!objpatientData.isNull("firstName")) {
                                                companionNamesModel.setFirstName(objpatientData.getString("firstName"));
                                            }
                                            Log.d("second PatientName", "is " + objpatientData.optString("firstName"));
                                            companionNames.add(companionNamesModel);
                                        }
                                        companionNamesAdapter = new CompanionNamesAdapter(BookAppointment.this, android.R.layout.simple_dropdown_item_1line, companionNames);
                                        atCompanionName.setAdapter(companionNamesAdapter);
                                    } else {
                                        ComapanionName = "Self";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            atCompanionName.setText(companionNames.get(0).getFirstName(), false);
                                        }
                                        PatId = patientId;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An unsuccessful reply shows the server's message and leaves the
                                // "Self"-only list.
                                showToast(response.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both catches, so the progress dialog closes even when the
                        // reply cannot be parsed.
                        dismissDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        }
        );

        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the appointment reasons and appends each as a PatientModel to reasonsList, which the
     * reason dropdown's adapter was given.
     */
    public void getAppointmentReasons() {

        VolleyGetArrayRequest req = new VolleyGetArrayRequest("https://telemed-api.example/dot/admData/apptReasons",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() > 0) {
                            Log.d("RES", "response is : " + response);
                            // Entries are appended without clearing the list; the only call in
                            // this class is in onCreate, so each reason appears once.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj;
                                try {
                                    obj = response.getJSONObject(i);

                                    PatientModel reasonModel = new PatientModel();

                                    reasonModel.setReasonforAppointmentID(obj.getInt("admAppointmentReasonId"));
                                    reasonModel.setReasonforAppointment(obj.getString("admAppointmentReason"));
                                    reasonsList.add(reasonModel);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // An empty array shows a toast and closes the progress dialog.
                            showToast("List is Empty");
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the progress dialog; the reason list stays empty.
                dismissDialog();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(req);

    }

    @Override
    public void onClick(View view) {
        // Dispatches taps by view id; the dropdown fields open their lists on tap.
        switch (view.getId()) {
            case R.id.date:
                DatePickerDialog dialog = new DatePickerDialog(BookAppointment.this, date,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                Log.d("test", "tyme is " + System.currentTimeMillis());
                // The minimum is one second before now, so today can be picked but no earlier day.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                myCalendar.add(Calendar.MONTH,
                        0);
                dialog.show();
                break;

            case R.id.slots:
                atSlot.showDropDown();
                break;
            case R.id.submit:
                // Validation and booking run only while online; otherwise a snackbar says there is
                // no connection.
                NetworkConnectionDetector cd = new NetworkConnectionDetector(BookAppointment.this);
                if (cd.isConnectingToInternet())
                    ValidateForm();
                else
                    snackBarText(getResources().getString(R.string.no_internet));
                break;

            case R.id.reason:
                atAppointmentReason.showDropDown();
                break;

            case R.id.callType:
                atCallType.showDropDown();
                break;

            case R.id.groupmember:
                atGroupMember.showDropDown();
                break;

            case R.id.companiontype:
                atCompanionName.showDropDown();
                break;
            default:
        }
    }

    /**
     * Checks stop at the first failure, so only one field shows an error at a time and focus moves
     * to it; the order is date, slot, reason, call type.
     */
    private void ValidateForm() {
        if (!validateDate()) {
            return;
        }
        if (!validateSlot()) {
            return;
        }
        if (!validateReason()) {
            return;
        }
        if (!validateCallType()) {
            return;
        }
        bookAppointment();


    }

    /**
     * A slot passes only when its text splits on "-" into exactly two parts, which bookAppointment
     * uses as start and end times; "10:00-10:30" passes, while "" and "10:00-" each split into one
     * part and fail.
     */
    private boolean validateSlot() {
        if (atSlot.getText().toString().split("-").length == 2) {
            layoutSlot.setErrorEnabled(false);
        } else {
            atSlot.requestFocus();
            layoutSlot.setErrorEnabled(true);
            layoutSlot.setError("Select Your Slot.");
            return false;

        }
        return true;
    }

    private boolean validateCallType() {
        // Only emptiness is checked; bookAppointment sends "video" for any text other than
        // "Voice".
        if (!atCallType.getText().toString().isEmpty()) {
            layoutCallType.setErrorEnabled(false);
        } else {
            atCallType.requestFocus();
            layoutCallType.setErrorEnabled(true);
            layoutCallType.setError("Select Call Type.");
            return false;
        }
        return true;
    }

    private boolean validateDate() {
        // The field is filled by updateLabel, so a non-empty value is a dd-MM-yyyy date.
        if (!edt_date.getText().toString().isEmpty()) {
            layout_date.setErrorEnabled(false);
        } else {
            edt_date.requestFocus();
            layout_date.setErrorEnabled(true);
            layout_date.setError("Select date of Appointment.");
            return false;
        }
        return true;
    }

    private boolean validateReason() {
        // Only the field text is checked; reasonId comes from a dropdown pick.
        if (!atAppointmentReason.getText().toString().isEmpty()) {
            layoutReason.setErrorEnabled(false);
        } else {
            atAppointmentReason.requestFocus();
            layoutReason.setErrorEnabled(true);
            layoutReason.setError(getResources().getString(R.string.validate_reason));
            return false;

        }
        return true;
    }


    /**
     * Builds the booking body from the form, the chosen person and the stored charges, posts it,
     * and sends the reply's message and data to callAlert.
     */
    private void bookAppointment() {
        showProgressDialog();
        JSONObject Json = new JSONObject();
        try {
            Json.put("apptTime", edt_date.getText().toString());
            String s = atSlot.getText().toString();
            String[] split = s.split("-");
            // Start and end join the date with each half of the slot; slot "10:00-10:30" gives
            // "<date> 10:00" and "<date> 10:30".
            Json.put("appointmentStartTime", edt_date.getText().toString() + " " + split[0]);
            Json.put("appointmentEndTime", edt_date.getText().toString() + " " + split[1]);
            if (atCallType.getText().toString().equals("Voice")) {
                Json.put("callType", "audio");
            } else {
                Json.put("callType", "video");
            }
            Json.put("reason", reasonId);
            Json.put("doctorId", providerId);
            // Both "Self" and "self" entries leave supportId out, so the booking is for the
            // logged-in patient.
            if (!atCompanionName.getText().toString().equalsIgnoreCase("self"))
                Json.put("supportId", PatId);
            // Without a dropdown pick, the reason text typed in the field decides which charge is
            // sent.
            if (selectedItem == null) selectedItem = atAppointmentReason.getText().toString();
            // With a package, packageId carries the last package id read from the cached profile,
            // or 0 if none was read.
            if (patBookPackageOffer) {
                Json.put("packageId", Long.valueOf(patientPackage));
                // "Review" is tested before "Consultation", so a reason whose text contains both
                // is charged the review amount.
                if (selectedItem.contains("Review")) {
                    Json.put("totalAmount", reviewAmount);
                } else if (selectedItem.contains("Consultation")) {
                    // A fetched total wins over the stored consultation charge, and servicesAmount
                    // is sent only alongside a fetched total.
                    if (finalChargeAmount != null) {
                        Json.put("totalAmount", finalChargeAmount);
                        if (finalSericeChargeAmount != null) {
                            Json.put("servicesAmount", finalSericeChargeAmount);
                        }
                    } else {
                        Json.put("totalAmount", consultationAmount);
                    }
                } else {
                    // Any other reason, such as a follow-up, sends the fetched total if there is
                    // one (say "550" with service charges "50"), otherwise the stored follow-up
                    // charge.
                    if (finalChargeAmount != null) {
                        Json.put("totalAmount", finalChargeAmount);
                        if (finalSericeChargeAmount != null) {
                            Json.put("servicesAmount", finalSericeChargeAmount);
                        }
                    } else {
                        Json.put("totalAmount", followUpAmount);
                    }
                }

            } else {
                // Without a package, known service charges are sent for every reason, including
                // Review; the puts below write the same value again under the same key.
                if (finalSericeChargeAmount!=null){
                    Json.put("servicesAmount", finalSericeChargeAmount);
                }
                if (selectedItem.contains("Review")) {
                    Json.put("totalAmount", reviewAmount);
                } else if (selectedItem.contains("Consultation")) {
                    if (finalChargeAmount != null) {
                        Json.put("totalAmount", finalChargeAmount);
                        if (finalSericeChargeAmount != null) {
                            Json.put("servicesAmount", finalSericeChargeAmount);
                        }
                    } else {
                        Json.put("totalAmount", consultationAmount);
                    }
                } else {
                    if (finalChargeAmount != null) {
                        Json.put("totalAmount", finalChargeAmount);
                        if (finalSericeChargeAmount != null) {
                            Json.put("servicesAmount", finalSericeChargeAmount);
                        }
                    } else {
                        Json.put("totalAmount", followUpAmount);
                    }
                }
            }

            Log.d("jsonr:", String.valueOf(Json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew request = new VolleyPostRequestNew("https://telemed-api.example/dot/api/tele-medicine/book", Json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", String.valueOf(response));
                        dismissDialog();
                        try {
                            // Both success and failure replies go to callAlert, where the data
                            // text decides the Ok button's action.
                            if (response.getString("success").equals("true")) {
                                dataType = response.getString("data");
                                callAlert(response.getString("message"), dataType);
                            } else if (response.getString("success").equals("false")) {
                                dataType = response.getString("data");
                                callAlert(response.getString("message"), dataType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the progress dialog; no message is shown.
                dismissDialog();
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Writes the picked day into the date field and loads that day's slots, so each new date
     * replaces the slot list.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits ASCII whatever the device locale, since the same text is sent
        // to the server.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        appointmentDate = sdf.format(myCalendar.getTime());
        Log.d("venky ", "d" + appointmentDate);
        Log.d("venky ", "d" + sdf.format(myCalendar.getTime()));
        edt_date.setText(appointmentDate);

        // getTimeSlots reads the date field, so the text must be set before this call.
        getTimeSlots();
    }

    /**
     * Posts the chosen day and doctor to the slot service and rebuilds the slot dropdown from the
     * free and booked slots in the reply.
     */
    private void getTimeSlots() {
        showProgressDialog();
        JSONObject Json = new JSONObject();
        try {
            Json.put("apptTime", edt_date.getText().toString());
            Json.put("providerId", providerId);
            Log.d("json:", String.valueOf(Json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew request = new VolleyPostRequestNew(ServerRequests.getTimeSlots, Json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        slotsList = new ArrayList<>();
                        Log.d("response", String.valueOf(response));
                        dismissDialog();
                        try {
                            if (response.getString("success").equals("true")) {
                                // When timeSlots is null nothing is changed, and the previous
                                // day's adapter stays on the slot field.
                                if (!response.getJSONObject("data").isNull("timeSlots")) {
                                    if (response.getJSONObject("data").getJSONArray("timeSlots").length() > 0) {
                                        timeSlotsList = new ArrayList<>();
                                        for (int i = 0; i < response.getJSONObject("data").getJSONArray("timeSlots").length(); i++) {
                                            PatientModel slotsModel = new PatientModel();
                                            slotsModel.setSlotTime(response.getJSONObject("data").getJSONArray("timeSlots").getString(i));
                                            timeSlotsList.add(slotsModel);
                                        }

                                        bookedSlotsList = new ArrayList<>();
                                        // getJSONArray throws if bookedTimeSlots is missing, which
                                        // skips setting the new adapter below.
                                        if (response.getJSONObject("data").getJSONArray("bookedTimeSlots").length() > 0) {
                                            bookedSlotsList = new ArrayList<>();
                                            for (int j = 0; j < response.getJSONObject("data").getJSONArray("bookedTimeSlots").length(); j++) {
                                                PatientModel slotsModel = new PatientModel();
                                                slotsModel.setSlotTime(response.getJSONObject("data").getJSONArray("bookedTimeSlots").getString(j));
                                                bookedSlotsList.add(slotsModel);
                                            }
                                        }

                                        // The adapter is given both lists, so booked slots can be
                                        // told apart from the free ones.
                                        timeSlotsAdapter = new TimeSlotsAdapter(BookAppointment.this, android.R.layout.select_dialog_item, timeSlotsList, bookedSlotsList);
                                        atSlot.setAdapter(timeSlotsAdapter);
                                    } else {
                                        // An empty day clears the chosen slot and installs an
                                        // empty adapter, so validateSlot fails until another date
                                        // is picked.
                                        atSlot.setText("");
                                        slotsList = new ArrayList<>();
                                        timeSlotsList = new ArrayList<>();
                                        bookedSlotsList = new ArrayList<>();
                                        // getString on an object returns its JSON text, which
                                        // matches neither special value in callAlert, so Ok only
                                        // closes the progress dialog.
                                        dataType = response.getString("data");
                                        callAlert("No time slots Available on this date", dataType);
                                        timeSlotsAdapter = new TimeSlotsAdapter(BookAppointment.this, android.R.layout.select_dialog_item, timeSlotsList, bookedSlotsList);
                                        atSlot.setAdapter(timeSlotsAdapter);
                                    }
                                }
                            } else if (response.getString("success").equals("false")) {
                                // On a failed reply the server's data text becomes the alert
                                // message and the slot field is emptied.
                                slotsList = new ArrayList<>();
                                atSlot.setText("");
                                dataType = response.getString("data");
                                callAlert(response.getString("data"), dataType);
                                timeSlotsList = new ArrayList<>();
                                bookedSlotsList = new ArrayList<>();
                                timeSlotsAdapter = new TimeSlotsAdapter(BookAppointment.this, android.R.layout.select_dialog_item, timeSlotsList, bookedSlotsList);
                                atSlot.setAdapter(timeSlotsAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Opens a 12-hour time picker set to the current time and writes the chosen time into the date
     * field, appointmentTime and CalendarPost.
     */
    public void showTime() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Builds "H:m" text without padding; "HH:mm" parsing still accepts it, so
                        // 9 and 5 give 09:05.
                        String a = hourOfDay + ":" + minute;
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        Date date = null;
                        try {
                            date = sdf.parse(a);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // These formats use the default locale; 14:30 displays as "02:30 PM" in an
                        // English locale and is stored as "14:30:00".
                        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm:ss aa");
                        SimpleDateFormat serverFormat = new SimpleDateFormat("HH:mm:ss");
                        String s1 = formatter.format(date);
                        appointmentTime = serverFormat.format(date);
                        Log.d("time", appointmentTime);
                        // Replaces the date field's text with the date followed by the 12-hour
                        // time.
                        edt_date.setText(appointmentDate + " " + s1);
                        CalendarPost.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        CalendarPost.set(Calendar.MINUTE, minute);


                        Calendar now = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
                        System.out.println( df.format(now.getTime()) );


                    }
                }, currentHour, currentMinute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Handles a reason pick: stores its text and id, shows the matching charge and, when no
     * purchased package applies, fetches the service-charge breakdown for that charge.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // The position indexes reasonsList directly, the list the reasons reply filled.
        selectedItem = reasonsList.get(position).getReasonforAppointment();
        Log.d("dddd", "" + selectedItem);

        reasonId = reasonsList.get(position).getReasonforAppointmentID();
        atAppointmentReason.setText(selectedItem);
        consultation_charges.setText(selectedItem + "\nCharges(₹)");
        // A consultation with a stored charge of "null" shows 0.0 and skips the breakdown request.
        if (selectedItem.contains("Consultation")) {
            if (consultationAmount.equals("null")) {
                charges_val.setText(getString(R.string.Rs_icon) + " " + 0.0);
            } else {
                charges_val.setText(getString(R.string.Rs_icon) + " " + consultationAmount);
                double a = Double.parseDouble(consultationAmount);
                // The "#" pattern rounds to a whole number before the request; "299.6" is sent as
                // "300".
                String amount = new DecimalFormat("#").format(a);
                boolean packageStatus = PatientMenu.purchasedOrder;
                if (!packageStatus) {
                    getChargesTypes(amount);
                }
            }

        } else if (selectedItem.contains("Review")) {
            charges_val.setText(getString(R.string.Rs_icon) + " " + reviewAmount);

        } else {
            charges_val.setText(getString(R.string.Rs_icon) + " " + followUpAmount);
            // Any other reason uses the follow-up charge; null or "null" becomes 0, and "199.6"
            // rounds to "200" for the request.
            double a = (followUpAmount == null || followUpAmount.equals("null")) ? 0.0 : Double.parseDouble(followUpAmount);
            String amount = new DecimalFormat("#").format(a);
            boolean packageStatus = PatientMenu.purchasedOrder;
            if (!packageStatus) {
                getChargesTypes(amount);
            }

        }

        Log.d("dhana", "" + charges_val);
    }

    // Shows the server message and acts on the returned data type when confirmed
    public void callAlert(String msg, final String dataType) {

        // The dialog cannot be cancelled, so the only way out is the Ok button and the action it
        // runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(BookAppointment.this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // "No balance" records this screen under "activity" in the btnintent preferences
                // and opens PaytmActivity; commit writes synchronously, so the value is saved
                // before that screen starts.
                if (dataType.equals("No balance")) {
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("btnintent", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("activity", "bookAppointment");
                    editor.commit();
                    Intent intent = new Intent(BookAppointment.this, PaytmActivity.class);
                    startActivity(intent);
                } else if (dataType.equals("Appointment Booking Successfully done.")) {
                    startActivity(new Intent(BookAppointment.this, PatAppointmentList.class));
                    finish();
                } else {
                    // Any other data text only closes the progress dialog and leaves the form as
                    // it was.
                    dismissDialog();
                }

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows the wallet balance from the server; a failure with no response logs in again once and
     * retries.
     */
    public void getPaytmBalance() {
        showProgressDialog();

        String path = "https://telemed-api.example/dot/api/patient/wallet/balance";
        VolleyGetRequest request = new VolleyGetRequest(path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A successful reply clears the retry flag, so a later failure can again
                        // re-login and retry once.
                        balanceRetried = false;
                        try {
                            String balance = response.getString("data");
                            wallet_bal.setText(getString(R.string.Rs_icon) + " " + balance);
                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // An HTTP error response shows the server-down toast without retrying.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!balanceRetried) {
                    balanceRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPaytmBalance();
                        }
                    }, BookAppointment.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }
        );

        PregAppApplication.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
