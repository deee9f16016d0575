/*
 * Collects one section of a patient's medical history and posts it as JSON to the records service.
 * The section is chosen by the "type" intent extra. onCreate binds every widget, hides all seven
 * sections and shows only the one that matches type. The same type string later drives submitForm,
 * which runs that section's validator and, if it passes, calls savePatientHistory. Checkbox
 * sections send one entry per box under "medicalHistory"; the illness, surgery and drug sections
 * walk the child rows of their container and send one entry per row under "medicalHistoryDetails".
 * A response with success true reopens the records screen with tabsContainer 2 and closes this
 * activity.
 */
package com.evlevan.dot.Patient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles the save button and the four
 * date fields registered in onCreate. The expand icons and the add links use their own anonymous
 * listeners instead.
 */
public class AddPatHistory extends BaseActivity implements View.OnClickListener {

    TextView teditView;
    TextView txt_illness_from, txt_surgeries_from, txt_surgeries_to, txt_illness_to;
    private LinearLayout physicalDisabilitiesLayout, majorIllnessLayout, majorSurgeriesLayout, drugAllergiesLayout, familyHistoryLayout, occupationalHabitsLayout, socialHabitsLayout;
    private Button btn_edit;
    /**
     * Checkbox groups for the four yes/no sections. Each group's validator needs at least one of
     * its boxes checked, and savePatientHistory sends every box in the group, checked or not, as a
     * separate entry.
     */
    CheckBox blindness, deafness, dumbness, facial_disformation, cleft_plate, stammering, handicapped_legs, handicapped_hands, bent_spine;
    CheckBox diabetes, hyper_tension, high_cholesterol, astham, single_gene_disorders, any_kind_of_cancers;
    CheckBox working_women, house_wife, travelling_job;
    CheckBox smoking, alcohol, narcotics;
    /**
     * illnessformId, surgeryformId and drugformId supply the formId of the first row of their
     * section; while one of them is null, that row is sent with formId 0.
     */
    Long illnessformId, surgeryformId, drugformId, viewillnessformid, viewsurgeryformid, viewdrugformid;

    private Button btn_save;
    TextView illness_add, surgeries_add, drug_add;
    LinearLayout illness_sub_layout, surgeries_lay, drug_lay;
    /**
     * The view_ fields are scratch references. The add handlers, validators and save loop each
     * reassign them to the row being handled at that moment, so a stored value means nothing
     * between those calls.
     */
    EditText illness_info, illness_details, surgeries_info, surgeries_details, et_drug, drug_details, view_illness_info, view_drug_name, view_drug_details, view_illness_details, view_surgeries_info, view_surgeries_details;
    TextView illness_from, illness_to, surgeries_from, surgeries_to, view_illness_from, view_illness_to, view_surgeries_from, view_surgeries_to;
    /**
     * Shared by every date picker on the screen. Each picker opens at this calendar's date and
     * writes the picked date back, so the next picker, in any section, starts on the last date
     * chosen. CalendarPost is set in step with it on every pick.
     */
    final Calendar myCalendar = Calendar.getInstance();
    Calendar CalendarPost = Calendar.getInstance();
    /**
     * Section name from the "type" extra. It must match one of the exact case labels used in
     * showhideviews, submitForm and savePatientHistory, including the lowercase first letter of
     * "family Medical history".
     */
    String type;

    ImageView physical_disabilities_expand, major_illness_expand, major_surgeries_expand, drug_allergies_expand, family_history_expand, occupational_habits_expand, social_habits_expand;
    /**
     * Outer wrapper of each section. All start hidden, and only the one named by type is shown.
     */
    LinearLayout physicaldisablitiesmain, majorillnesssmain, majorsurguriesmain, drugsmain, familyhistorymain, occupationhabitsmain, socialhabitsmain;

    /**
     * Goes into the save request's URL path between the encounter prefix and saveForm.
     */
    String patientId;
    DatePickerDialog.OnDateSetListener date;
    /**
     * pickedDate holds the most recently formatted date; datefromlatest and datesurgerylates also
     * record the last illness-from and surgery-from picks made through onClick.
     */
    private String pickedDate, datefromlatest, datesurgerylates;

    /**
     * While saving, rows are matched to these lists by index: a row whose index exists in the list
     * reuses that entry's formId, and rows past the end of the list are sent with formId 0.
     */
    private List<HistoryModel> majorIllnessList = new ArrayList<>();
    private List<HistoryModel> majorSurgeriesList = new ArrayList<>();
    private List<HistoryModel> drugAllergiesList = new ArrayList<>();
    String patientOPID, val, loginType;
    /**
     * Created on the first save and reused for later saves from this activity; stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pat_history);
        // Set custom appbar
        customActiobar("History Form");

        // When there are no extras, loginType becomes the literal four-letter string "null", not a
        // null reference.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginType = bundle.getString("EMRTYPE");
        }else {
            loginType = "null";
        }

        // The patient the records screen shows (self or a member) goes straight into the save
        // URL path.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        patientId = PatElectronicMedicalRecords.patientIDs;
        patientOPID = sharedPreferences.getString("opId", null);

        // Checkboxes of the physical-disabilities section; their validator and save branch read
        // all nine.
        blindness = (CheckBox) findViewById(R.id.cb_blindness);
        deafness = (CheckBox) findViewById(R.id.cb_deafness);
        dumbness = (CheckBox) findViewById(R.id.cb_dumbness);
        facial_disformation = (CheckBox) findViewById(R.id.cb_facial_disformation);
        cleft_plate = (CheckBox) findViewById(R.id.cb_cleft_plate);
        stammering = (CheckBox) findViewById(R.id.cb_stammering);
        handicapped_legs = (CheckBox) findViewById(R.id.cb_handicapped_legs);
        handicapped_hands = (CheckBox) findViewById(R.id.cb_handicapped_hands);
        bent_spine = (CheckBox) findViewById(R.id.cb_bent_spine);

        // Family-history checkboxes, six in all.
        diabetes = (CheckBox) findViewById(R.id.cb_diabetes);
        hyper_tension = (CheckBox) findViewById(R.id.cb_hyper_tension);
        high_cholesterol = (CheckBox) findViewById(R.id.cb_high_cholesterol);
        astham = (CheckBox) findViewById(R.id.cb_astham);
        single_gene_disorders = (CheckBox) findViewById(R.id.cb_single_gene_disorders);
        any_kind_of_cancers = (CheckBox) findViewById(R.id.cb_any_kind_of_cancers);

        // Occupation checkboxes, three in all.
        working_women = (CheckBox) findViewById(R.id.cb_working_women);
        house_wife = (CheckBox) findViewById(R.id.cb_house_wife);
        travelling_job = (CheckBox) findViewById(R.id.cb_travelling_job);


        // Social-habit checkboxes, three in all.
        smoking = (CheckBox) findViewById(R.id.cb_smoking);
        alcohol = (CheckBox) findViewById(R.id.cb_alcohol);
        narcotics = (CheckBox) findViewById(R.id.cb_narcotics);

        // Add links, and the containers that new rows are inflated into; validation and saving
        // count and walk the children of these containers.
        illness_add = (TextView) findViewById(R.id.illness_add);
        surgeries_add = (TextView) findViewById(R.id.surgeries_add);
        drug_add = (TextView) findViewById(R.id.drug_add);
        illness_sub_layout = (LinearLayout) findViewById(R.id.illness_sub_layout);
        surgeries_lay = (LinearLayout) findViewById(R.id.surgeries_sub_layout);
        drug_lay = (LinearLayout) findViewById(R.id.drug_sub_layout);

        // Fields of the first row of each list section. Validation and saving read row 0 through
        // these fields rather than through lookups on the container's first child.
        illness_info = (EditText) findViewById(R.id.et_illness);
        illness_from = (TextView) findViewById(R.id.illness_from);
        illness_to = (TextView) findViewById(R.id.illness_to);
        illness_details = (EditText) findViewById(R.id.illness_details);

        surgeries_info = (EditText) findViewById(R.id.et_surgery);
        surgeries_from = (TextView) findViewById(R.id.surgery_from);
        surgeries_to = (TextView) findViewById(R.id.surgery_to);
        // The txt_ fields use the same ids as illness_from, illness_to, surgeries_from and
        // surgeries_to, so findViewById returns the same views under a second name.
        txt_illness_from = (TextView) findViewById(R.id.illness_from);
        txt_illness_to = (TextView) findViewById(R.id.illness_to);
        txt_surgeries_from = (TextView) findViewById(R.id.surgery_from);
        txt_surgeries_to = (TextView) findViewById(R.id.surgery_to);

        surgeries_details = (EditText) findViewById(R.id.surgery_details);
        et_drug = (EditText) findViewById(R.id.et_drug);
        drug_details = (EditText) findViewById(R.id.drug_details);

        btn_save = (Button) findViewById(R.id.btn_save);

        // majorIllnessLayout, majorSurgeriesLayout and drugAllergiesLayout use the ids of the row
        // containers bound above, so their expand icons show or hide the rows themselves.
        physicalDisabilitiesLayout = (LinearLayout) findViewById(R.id.physical_disabilitiesLayout);
        majorIllnessLayout = (LinearLayout) findViewById(R.id.illness_sub_layout);
        majorSurgeriesLayout = (LinearLayout) findViewById(R.id.surgeries_sub_layout);
        drugAllergiesLayout = (LinearLayout) findViewById(R.id.drug_sub_layout);
        familyHistoryLayout = (LinearLayout) findViewById(R.id.familyHistoryLayout);
        occupationalHabitsLayout = (LinearLayout) findViewById(R.id.occupationalHabitsLayout);
        socialHabitsLayout = (LinearLayout) findViewById(R.id.socialHabitsLayout);

        physical_disabilities_expand = (ImageView) findViewById(R.id.physical_disabilities_expand);
        major_illness_expand = (ImageView) findViewById(R.id.major_illness_expand);
        major_surgeries_expand = (ImageView) findViewById(R.id.major_surgeries_expand);
        drug_allergies_expand = (ImageView) findViewById(R.id.drug_allergies_expand);
        family_history_expand = (ImageView) findViewById(R.id.family_history_expand);
        occupational_habits_expand = (ImageView) findViewById(R.id.occupational_habits_expand);
        social_habits_expand = (ImageView) findViewById(R.id.social_habits_expand);

        // These clicks go to this class's onClick. A date field opens a picker there only once the
        // first-row name of its section is filled.
        btn_save.setOnClickListener(this);
        txt_illness_from.setOnClickListener(this);
        txt_illness_to.setOnClickListener(this);
        txt_surgeries_from.setOnClickListener(this);
        txt_surgeries_to.setOnClickListener(this);


        physicaldisablitiesmain = (LinearLayout) findViewById(R.id.physicaldisablitiesmain);
        majorillnesssmain = (LinearLayout) findViewById(R.id.majorillnesssmain);
        majorsurguriesmain = (LinearLayout) findViewById(R.id.majorsurguriesmain);
        drugsmain = (LinearLayout) findViewById(R.id.drugsmain);
        familyhistorymain = (LinearLayout) findViewById(R.id.familyhistorymain);
        occupationhabitsmain = (LinearLayout) findViewById(R.id.occupationhabitsmain);
        socialhabitsmain = (LinearLayout) findViewById(R.id.socialhabitsmain);

        // Every section is hidden first, so showhideviews only has to reveal one of them.
        physicaldisablitiesmain.setVisibility(View.GONE);
        majorillnesssmain.setVisibility(View.GONE);
        majorsurguriesmain.setVisibility(View.GONE);
        drugsmain.setVisibility(View.GONE);
        familyhistorymain.setVisibility(View.GONE);
        occupationhabitsmain.setVisibility(View.GONE);
        socialhabitsmain.setVisibility(View.GONE);


        // The caller must pass a "type" extra. Without one, type stays null, and the switch on it
        // in showhideviews throws a NullPointerException, because a Java switch on a String does
        // not accept null.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            type = bun.getString("type");
            Log.d("xxtype", "ix " + type);
        }


        // Must run after all seven wrappers are hidden above; reversing the order would hide the
        // section it reveals.
        showhideviews(type);


        // Each expand icon flips its layout between VISIBLE and GONE. A layout that is INVISIBLE
        // also becomes VISIBLE, because only VISIBLE counts as shown.
        physical_disabilities_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (physicalDisabilitiesLayout.getVisibility() == View.VISIBLE) {
                    physicalDisabilitiesLayout.setVisibility(View.GONE);
                } else {
                    physicalDisabilitiesLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        major_illness_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (majorIllnessLayout.getVisibility() == View.VISIBLE) {
                    majorIllnessLayout.setVisibility(View.GONE);
                } else {
                    majorIllnessLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        major_surgeries_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (majorSurgeriesLayout.getVisibility() == View.VISIBLE) {
                    majorSurgeriesLayout.setVisibility(View.GONE);
                } else {
                    majorSurgeriesLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        drug_allergies_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drugAllergiesLayout.getVisibility() == View.VISIBLE) {
                    drugAllergiesLayout.setVisibility(View.GONE);
                } else {
                    drugAllergiesLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        family_history_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (familyHistoryLayout.getVisibility() == View.VISIBLE) {
                    familyHistoryLayout.setVisibility(View.GONE);
                } else {
                    familyHistoryLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        occupational_habits_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (occupationalHabitsLayout.getVisibility() == View.VISIBLE) {
                    occupationalHabitsLayout.setVisibility(View.GONE);
                } else {
                    occupationalHabitsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        social_habits_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialHabitsLayout.getVisibility() == View.VISIBLE) {
                    socialHabitsLayout.setVisibility(View.GONE);
                } else {
                    socialHabitsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each tap adds one more illness row to illness_sub_layout. The new row raises
        // getChildCount, and validateMajorIllness and savePatientHistory read it by its index.
        illness_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater2 = getLayoutInflater();
                // Passing the container as root attaches the new row at once, so no separate
                // addView call is needed.
                View iLIlleness_v = inflater2.inflate(R.layout.iilinesstype_layout, illness_sub_layout);

                view_illness_info = (EditText) iLIlleness_v.findViewById(R.id.et_illness);
                view_illness_from = (TextView) iLIlleness_v.findViewById(R.id.illness_from);
                view_illness_to = (TextView) iLIlleness_v.findViewById(R.id.illness_to);
                view_illness_details = (EditText) iLIlleness_v.findViewById(R.id.illness_details);


            }

        });

        // Same as the illness add link, but the rows go into surgeries_lay.
        surgeries_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater2 = getLayoutInflater();
                View iLSurgeries_v = inflater2.inflate(R.layout.surgeries_layout, surgeries_lay);

                view_surgeries_info = (EditText) iLSurgeries_v.findViewById(R.id.et_surgery);
                view_surgeries_from = (TextView) iLSurgeries_v.findViewById(R.id.surgery_from);
                view_surgeries_to = (TextView) iLSurgeries_v.findViewById(R.id.surgery_to);
                view_surgeries_details = (EditText) iLSurgeries_v.findViewById(R.id.surgery_details);

            }

        });

        // Drug rows have only a name and details, no date fields.
        drug_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater2 = getLayoutInflater();
                View iLDrugs_v = inflater2.inflate(R.layout.druglayout, drug_lay);

                view_drug_name = (EditText) iLDrugs_v.findViewById(R.id.view_drug_name);
                view_drug_details = (EditText) iLDrugs_v.findViewById(R.id.drug_details);

            }

        });
    }

    /**
     * Public, with a single View argument, which is the form Android expects of android:onClick
     * handlers declared in layouts. It removes the row that directly contains the tapped view, but
     * never the last row: with one child left, the tap does nothing.
     */
    public void onClickRemove(View view) {
        if (illness_sub_layout.getChildCount() > 1)
            illness_sub_layout.removeView((View) view.getParent());

    }

    /**
     * Same rule for surgery rows: at least one row always stays in surgeries_lay.
     */
    public void onClickRemoveSurgeries(View view) {
        if (surgeries_lay.getChildCount() > 1)
            surgeries_lay.removeView((View) view.getParent());
    }

    /**
     * Same rule for drug rows in drug_lay.
     */
    public void onClickRemoveDrug(View view) {
        if (drug_lay.getChildCount() > 1)
            drug_lay.removeView((View) view.getParent());
    }

    /**
     * Shows the wrapper for the section named by type. A name that matches no case leaves all
     * sections hidden, and submitForm will then neither validate nor save.
     */
    private void showhideviews(String type) {
        switch (type) {
            case "Physical disabilities":
                physicaldisablitiesmain.setVisibility(View.VISIBLE);
                break;
            case "Major illness":
                majorillnesssmain.setVisibility(View.VISIBLE);
                break;
            case "Major surgeries":
                majorsurguriesmain.setVisibility(View.VISIBLE);
                break;
            case "Drug Allergies":
                drugsmain.setVisibility(View.VISIBLE);
                break;
            case "family Medical history":
                familyhistorymain.setVisibility(View.VISIBLE);
                break;
            case "Occupational details":
                occupationhabitsmain.setVisibility(View.VISIBLE);
                break;
            case "Social Habits":
                socialhabitsmain.setVisibility(View.VISIBLE);
                break;
        }

    }


    /**
     * The toolbar home arrow opens the records screen with tabsContainer 2. Unlike a successful
     * save, it does not finish this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(AddPatHistory.this, PatElectronicMedicalRecords.class).putExtra("tabsContainer", 2));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the validator for the section named by type and saves only when it passes; each
     * validator shows its own toast when it fails. An unmatched type returns without doing
     * anything.
     */
    private void submitForm(String type) {
        switch (type) {
            case "Physical disabilities":
                if (!validatePhysicalDisabilities()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Major illness":
                if (!validateMajorIllness()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Major surgeries":
                if (!validateMajorSurgeries()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Drug Allergies":
                if (!validateDrugAllergies()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "family Medical history":
                if (!validateFamilyHistory()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Occupational details":
                if (!validateOccupationalHabits()) {
                    return;
                }
                savePatientHistory(type);
                break;
            case "Social Habits":
                if (!validateSocialHabits()) {
                    return;
                }
                savePatientHistory(type);
                break;
        }

    }


    /**
     * Passes when at least one of the three social-habit boxes is checked; otherwise it shows a
     * toast and blocks the save.
     */
    private boolean validateSocialHabits() {
        if (!smoking.isChecked() && !alcohol.isChecked() && !narcotics.isChecked()) {
            showToast("Please select your social habits");
            return false;
        }

        return true;
    }

    /**
     * Passes when at least one of the six family-history boxes is checked.
     */
    private boolean validateFamilyHistory() {
        if (!diabetes.isChecked() && !hyper_tension.isChecked() && !high_cholesterol.isChecked() && !astham.isChecked() && !single_gene_disorders.isChecked() && !any_kind_of_cancers.isChecked()) {
            showToast("Please select your Family History");
            return false;
        }

        return true;
    }

    /**
     * Checks the drug rows in order and stops at the first row with an empty name, showing a
     * toast. Details are never required, and an empty container passes because the loop never
     * runs.
     */
    private boolean validateDrugAllergies() {
        View v1;

        for (int i = 0; i < drug_lay.getChildCount(); i++) {
            Log.d("test", "get child count is " + drug_lay.getChildCount());
            JSONObject draginfo = new JSONObject();
            v1 = drug_lay.getChildAt(i);
            // Looked up inside child i, so each later row is checked against its own name field.
            view_drug_name = v1.findViewById(R.id.view_drug_name);
            view_drug_details = v1.findViewById(R.id.drug_detailsext);

            // Row 0 is checked through et_drug, the first-row field bound in onCreate, rather than
            // through child 0's own lookup.
            if (i == 0) {
                if (et_drug.getText().toString().isEmpty()) {
                    showToast("Please fill your Drug Allergy details with dates");
                    return false;
                }
            } else {
                if (view_drug_name.getText().toString().isEmpty()) {
                    showToast("Please fill your Drug Allergy detailswith dates");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Every surgery row needs a name, a from date and a to date; details are optional. The first
     * row with a missing value stops the check and shows a toast.
     */
    private boolean validateMajorSurgeries() {
        View v3;

        for (int i = 0; i < surgeries_lay.getChildCount(); i++) {
            v3 = surgeries_lay.getChildAt(i);
            view_surgeries_info = v3.findViewById(R.id.et_surgery);
            view_surgeries_from = v3.findViewById(R.id.surgery_from);
            view_surgeries_to = v3.findViewById(R.id.surgery_to);
            view_surgeries_details = v3.findViewById(R.id.surgery_details);


            if (i == 0) {
                // Dates reach these fields only through the pickers, so an empty date means that
                // row's picker was never completed.
                if (surgeries_info.getText().toString().isEmpty() || surgeries_from.getText().toString().isEmpty() || surgeries_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major Surgery details");
                    return false;
                }
            } else {
                if (view_surgeries_info.getText().toString().isEmpty() || view_surgeries_from.getText().toString().isEmpty() || view_surgeries_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major Surgery details");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Passes when at least one of the nine disability boxes is checked.
     */
    private boolean validatePhysicalDisabilities() {
        if (!blindness.isChecked() && !deafness.isChecked() && !dumbness.isChecked() && !facial_disformation.isChecked() && !cleft_plate.isChecked() && !stammering.isChecked() && !handicapped_legs.isChecked() && !handicapped_hands.isChecked() && !bent_spine.isChecked()) {
            showToast("Please select your Physical Disabilities");
            return false;
        }
        return true;
    }

    /**
     * Same rule as for surgeries: every illness row needs a name, a from date and a to date, and
     * details are optional.
     */
    private boolean validateMajorIllness() {
        View v2;
        for (int i = 0; i < illness_sub_layout.getChildCount(); i++) {
            JSONObject jsonobjectentry = new JSONObject();
            v2 = illness_sub_layout.getChildAt(i);
            view_illness_info = v2.findViewById(R.id.et_illness);
            view_illness_from = v2.findViewById(R.id.illness_from);
            view_illness_to = v2.findViewById(R.id.illness_to);
            view_illness_details = v2.findViewById(R.id.illness_details);


            // Row 0 is read through the fields bound in onCreate; later rows are read through the
            // views found inside that child.
            if (i == 0) {
                if (illness_info.getText().toString().isEmpty() || illness_from.getText().toString().isEmpty() || illness_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major illness details with dates");
                    return false;
                }
            } else {
                if (view_illness_info.getText().toString().isEmpty() || view_illness_from.getText().toString().isEmpty() || view_illness_to.getText().toString().isEmpty()) {
                    showToast("Please fill your Major illness details with dates");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Passes when at least one of the three occupation boxes is checked.
     */
    private boolean validateOccupationalHabits() {
        if (!working_women.isChecked() && !house_wife.isChecked() && !travelling_job.isChecked()) {
            showToast("Please select your Occupational habits");
            return false;
        }
        return true;
    }

    /**
     * Builds the request body for the section named by type and posts it. Checkbox sections fill
     * "medicalHistory" with one object per box, and list sections fill "medicalHistoryDetails"
     * with one object per row. A JSONException stops the building partway, but the request is
     * still sent with whatever was put so far.
     */
    private void savePatientHistory(String type) {

        final JSONObject jobj = new JSONObject();
        JSONArray jarray = new JSONArray();


        // One object per checkbox, numbered 1 to 21 across the four checkbox sections. Each branch
        // fills only its own range, so the others stay empty and are never sent.
        JSONObject jsonobjectentry1 = new JSONObject();
        JSONObject jsonobjectentry2 = new JSONObject();
        JSONObject jsonobjectentry3 = new JSONObject();
        JSONObject jsonobjectentry4 = new JSONObject();
        JSONObject jsonobjectentry5 = new JSONObject();
        JSONObject jsonobjectentry6 = new JSONObject();
        JSONObject jsonobjectentry7 = new JSONObject();
        JSONObject jsonobjectentry8 = new JSONObject();
        JSONObject jsonobjectentry9 = new JSONObject();
        JSONObject jsonobjectentry10 = new JSONObject();
        JSONObject jsonobjectentry11 = new JSONObject();
        JSONObject jsonobjectentry12 = new JSONObject();
        JSONObject jsonobjectentry13 = new JSONObject();
        JSONObject jsonobjectentry14 = new JSONObject();
        JSONObject jsonobjectentry15 = new JSONObject();
        JSONObject jsonobjectentry16 = new JSONObject();
        JSONObject jsonobjectentry17 = new JSONObject();
        JSONObject jsonobjectentry18 = new JSONObject();
        JSONObject jsonobjectentry19 = new JSONObject();
        JSONObject jsonobjectentry20 = new JSONObject();
        JSONObject jsonobjectentry21 = new JSONObject();

        View v2;
        View v3;
        View v1;


        try {
            if (type.equals("Physical disabilities")) {
                jsonobjectentry1.put("formDetails", "Physical disabilities");
                jsonobjectentry1.put("details", "Blindness");
                // Every box is sent with isCheck true or false, so the server receives the whole
                // group. For example, with only Deafness ticked the array holds nine entries: the
                // second has isCheck true and the other eight have false.
                if (blindness.isChecked()) {
                    jsonobjectentry1.put("isCheck", true);
                } else {
                    jsonobjectentry1.put("isCheck", false);
                }
                jarray.put(jsonobjectentry1);


                jsonobjectentry2.put("formDetails", "Physical disabilities");
                jsonobjectentry2.put("details", "Deafness");
                if (deafness.isChecked()) {
                    jsonobjectentry2.put("isCheck", true);
                } else {
                    jsonobjectentry2.put("isCheck", false);
                }
                jarray.put(jsonobjectentry2);

                jsonobjectentry3.put("formDetails", "Physical disabilities");
                jsonobjectentry3.put("details", "Dumbness");
                if (dumbness.isChecked()) {
                    jsonobjectentry3.put("isCheck", true);
                } else {
                    jsonobjectentry3.put("isCheck", false);
                }
                jarray.put(jsonobjectentry3);

                jsonobjectentry4.put("formDetails", "Physical disabilities");
                jsonobjectentry4.put("details", "Facial DisFormation");
                if (facial_disformation.isChecked()) {
                    jsonobjectentry4.put("isCheck", true);
                } else {
                    jsonobjectentry4.put("isCheck", false);
                }
                jarray.put(jsonobjectentry4);

                jsonobjectentry5.put("formDetails", "Physical disabilities");
                jsonobjectentry5.put("details", "Cleft Plate");
                if (cleft_plate.isChecked()) {
                    jsonobjectentry5.put("isCheck", true);
                } else {
                    jsonobjectentry5.put("isCheck", false);
                }
                jarray.put(jsonobjectentry5);

                jsonobjectentry6.put("formDetails", "Physical disabilities");
                jsonobjectentry6.put("details", "Stammering");
                if (stammering.isChecked()) {
                    jsonobjectentry6.put("isCheck", true);
                } else {
                    jsonobjectentry6.put("isCheck", false);
                }
                jarray.put(jsonobjectentry6);

                jsonobjectentry7.put("formDetails", "Physical disabilities");
                jsonobjectentry7.put("details", "Handicapped Legs");
                if (handicapped_legs.isChecked()) {
                    jsonobjectentry7.put("isCheck", true);
                } else {
                    jsonobjectentry7.put("isCheck", false);
                }
                jarray.put(jsonobjectentry7);

                jsonobjectentry8.put("formDetails", "Physical disabilities");
                jsonobjectentry8.put("details", "Handicapped Hands");
                if (handicapped_hands.isChecked()) {
                    jsonobjectentry8.put("isCheck", true);
                } else {
                    jsonobjectentry8.put("isCheck", false);
                }
                jarray.put(jsonobjectentry8);

                jsonobjectentry9.put("formDetails", "Physical disabilities");
                jsonobjectentry9.put("details", "Bent Spine");
                if (bent_spine.isChecked()) {
                    jsonobjectentry9.put("isCheck", true);
                } else {
                    jsonobjectentry9.put("isCheck", false);
                }

                jarray.put(jsonobjectentry9);
                // The array is put once per branch, after all of its entries have been added.
                jobj.put("medicalHistory", jarray);
            } else if (type.equals("family Medical history")) {
                /* family Medical history  Start*/
                jsonobjectentry10.put("formDetails", "family Medical history");
                // Same pattern for family history: six entries share this formDetails label, one
                // for each box.
                jsonobjectentry10.put("details", "Diabetes");
                if (diabetes.isChecked()) {
                    jsonobjectentry10.put("isCheck", true);
                } else {
                    jsonobjectentry10.put("isCheck", false);
                }
                jarray.put(jsonobjectentry10);

                jsonobjectentry11.put("formDetails", "family Medical history");
                jsonobjectentry11.put("details", "Hyper Tension");
                if (hyper_tension.isChecked()) {
                    jsonobjectentry11.put("isCheck", true);
                } else {
                    jsonobjectentry11.put("isCheck", false);
                }
                jarray.put(jsonobjectentry11);

                jsonobjectentry12.put("formDetails", "family Medical history");
                jsonobjectentry12.put("details", "High Cholesterol");
                if (high_cholesterol.isChecked()) {
                    jsonobjectentry12.put("isCheck", true);
                } else {
                    jsonobjectentry12.put("isCheck", false);
                }
                jarray.put(jsonobjectentry12);

                jsonobjectentry13.put("formDetails", "family Medical history");
                jsonobjectentry13.put("details", "Astham");
                if (astham.isChecked()) {
                    jsonobjectentry13.put("isCheck", true);
                } else {
                    jsonobjectentry13.put("isCheck", false);
                }
                jarray.put(jsonobjectentry13);

                jsonobjectentry14.put("formDetails", "family Medical history");
                jsonobjectentry14.put("details", "Single Gene Disorders");
                if (single_gene_disorders.isChecked()) {
                    jsonobjectentry14.put("isCheck", true);
                } else {
                    jsonobjectentry14.put("isCheck", false);
                }
                jarray.put(jsonobjectentry14);

                jsonobjectentry15.put("formDetails", "family Medical history");
                jsonobjectentry15.put("details", "Any Kind of Cancer");
                if (any_kind_of_cancers.isChecked()) {
                    jsonobjectentry15.put("isCheck", true);
                } else {
                    jsonobjectentry15.put("isCheck", false);
                }
                jarray.put(jsonobjectentry15);

                jobj.put("medicalHistory", jarray);

            } else if (type.equals("Occupational details")) {
                /* Occupational details  Start*/
                jsonobjectentry16.put("formDetails", "Occupational details");
                // Three occupation entries, in the order working woman, house wife, travelling
                // job.
                jsonobjectentry16.put("details", "Working Woman");
                if (working_women.isChecked()) {
                    jsonobjectentry16.put("isCheck", true);
                } else {
                    jsonobjectentry16.put("isCheck", false);
                }
                jarray.put(jsonobjectentry16);

                jsonobjectentry17.put("formDetails", "Occupational details");
                jsonobjectentry17.put("details", "House Wife");
                if (house_wife.isChecked()) {
                    jsonobjectentry17.put("isCheck", true);
                } else {
                    jsonobjectentry17.put("isCheck", false);
                }
                jarray.put(jsonobjectentry17);

                jsonobjectentry18.put("formDetails", "Occupational details");
                jsonobjectentry18.put("details", "Travelling Job");
                if (travelling_job.isChecked()) {
                    jsonobjectentry18.put("isCheck", true);
                } else {
                    jsonobjectentry18.put("isCheck", false);
                }
                jarray.put(jsonobjectentry18);
                jobj.put("medicalHistory", jarray);

            } else if (type.equals("Social Habits")) {
                /* Social Habits  Start*/
                jsonobjectentry19.put("formDetails", "Social Habits");
                // Three entries. With only Alcohol checked, the array reads Smoking false, Alcohol
                // true, Narcotics false.
                jsonobjectentry19.put("details", "Smoking");
                if (smoking.isChecked()) {
                    jsonobjectentry19.put("isCheck", true);
                } else {
                    jsonobjectentry19.put("isCheck", false);
                }
                jarray.put(jsonobjectentry19);

                jsonobjectentry20.put("formDetails", "Social Habits");
                jsonobjectentry20.put("details", "Alcohol");
                if (alcohol.isChecked()) {
                    jsonobjectentry20.put("isCheck", true);
                } else {
                    jsonobjectentry20.put("isCheck", false);
                }
                jarray.put(jsonobjectentry20);

                jsonobjectentry21.put("formDetails", "Social Habits");
                jsonobjectentry21.put("details", "Narcotics");
                if (narcotics.isChecked()) {
                    jsonobjectentry21.put("isCheck", true);
                } else {
                    jsonobjectentry21.put("isCheck", false);
                }
                jarray.put(jsonobjectentry21);
                jobj.put("medicalHistory", jarray);
            } else if (type.equals("Major illness")) {
                /* Major illness  Start*/

                JSONArray illndiseases = new JSONArray();

                // One JSON object per child row of illness_sub_layout, kept in display order.
                for (int k = 0; k < illness_sub_layout.getChildCount(); k++) {
                    JSONObject jsonobjectentry = new JSONObject();
                    v2 = illness_sub_layout.getChildAt(k);
                    view_illness_info = v2.findViewById(R.id.et_illness);
                    view_illness_from = v2.findViewById(R.id.illness_from);
                    view_illness_to = v2.findViewById(R.id.illness_to);
                    view_illness_details = v2.findViewById(R.id.illness_details);
                    // formDetails is always set. historyDetails, fromDate and toDate are added
                    // only when their trimmed text is non-empty, while details is always present
                    // and falls back to an empty string.
                    jsonobjectentry.put("formDetails", "Major illness");
                    // The first row takes its values from the fields bound in onCreate and its
                    // formId from illnessformId.
                    if (k == 0) {
                        if (!illness_info.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("historyDetails", illness_info.getText().toString());
                        }
                        if (!illness_from.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("fromDate", illness_from.getText().toString());
                        }
                        if (!illness_to.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("toDate", illness_to.getText().toString());
                        }
                        if (!illness_details.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("details", illness_details.getText().toString());
                        } else {
                            jsonobjectentry.put("details", "");
                        }
                        // formId is the Long when set and the int 0 otherwise; both serialise as a
                        // plain JSON number.
                        if (illnessformId != null) {
                            jsonobjectentry.put("formId", illnessformId);
                        } else {
                            jsonobjectentry.put("formId", 0);
                        }
                    } else {
                        // A later row whose index exists in majorIllnessList is sent with that
                        // entry's formId. For example, with three entries in the list, rows 1 and
                        // 2 reuse the ids of entries 1 and 2, and a fourth row at index 3 gets 0L.
                        if (majorIllnessList.size() > k) {
                            if (!view_illness_info.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("historyDetails", view_illness_info.getText().toString());
                            }
                            if (!view_illness_from.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("fromDate", view_illness_from.getText().toString());
                            }
                            Log.d("qiop", "is " + view_illness_from.getText().toString());
                            if (!view_illness_to.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("toDate", view_illness_to.getText().toString());
                            }
                            // Unlike the name and date checks, details are tested without trim, so
                            // details made only of spaces are sent unchanged.
                            if (!view_illness_details.getText().toString().isEmpty()) {
                                jsonobjectentry.put("details", view_illness_details.getText().toString());
                            } else {
                                jsonobjectentry.put("details", "");
                            }

                            jsonobjectentry.put("formId", majorIllnessList.get(k).getFormId());

                        } else {
                            if (!view_illness_info.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("historyDetails", view_illness_info.getText().toString());
                            }
                            if (!view_illness_from.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("fromDate", view_illness_from.getText().toString());
                            }
                            Log.d("qiop", "is " + view_illness_from.getText().toString());
                            if (!view_illness_to.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("toDate", view_illness_to.getText().toString());
                            }
                            if (!view_illness_details.getText().toString().isEmpty()) {
                                jsonobjectentry.put("details", view_illness_details.getText().toString());
                            } else {
                                jsonobjectentry.put("details", "");
                            }
                            // 0 is sent for rows with no matching list entry.
                            jsonobjectentry.put("formId", 0L);
                        }
                    }
                    illndiseases.put(jsonobjectentry);
                }

                // List sections use the key medicalHistoryDetails rather than medicalHistory.
                jobj.put("medicalHistoryDetails", illndiseases);


            } else if (type.equals("Major surgeries")) {
                /* Major surgeries  Start*/

                JSONArray surgerylist = new JSONArray();

                // Same structure as the illness loop: one object per child of surgeries_lay, with
                // optional name and dates, and details that are always present.
                for (int j = 0; j < surgeries_lay.getChildCount(); j++) {
                    JSONObject jsonobjectentry = new JSONObject();
                    v3 = surgeries_lay.getChildAt(j);
                    view_surgeries_info = v3.findViewById(R.id.et_surgery);
                    view_surgeries_from = v3.findViewById(R.id.surgery_from);
                    view_surgeries_to = v3.findViewById(R.id.surgery_to);
                    view_surgeries_details = v3.findViewById(R.id.surgery_details);
                    jsonobjectentry.put("formDetails", "Major surgeries");
                    if (j == 0) {
                        if (!surgeries_info.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("historyDetails", surgeries_info.getText().toString());
                        }
                        if (!surgeries_from.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("fromDate", surgeries_from.getText().toString());
                        }
                        if (!surgeries_to.getText().toString().trim().isEmpty()) {
                            jsonobjectentry.put("toDate", surgeries_to.getText().toString());
                        }
                        if (!surgeries_details.getText().toString().isEmpty()) {
                            jsonobjectentry.put("details", surgeries_details.getText().toString());
                        } else {
                            jsonobjectentry.put("details", "");
                        }
                        // The first surgery row uses surgeryformId, or 0 while it is null.
                        if (surgeryformId != null) {
                            jsonobjectentry.put("formId", surgeryformId);
                        } else {
                            jsonobjectentry.put("formId", 0);
                        }
                    } else {
                        // A later row reuses the formId of the majorSurgeriesList entry at the
                        // same index; rows past the end of the list send 0L.
                        if (majorSurgeriesList.size() > j) {
                            if (!view_surgeries_info.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("historyDetails", view_surgeries_info.getText().toString());
                            }
                            if (!view_surgeries_from.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("fromDate", view_surgeries_from.getText().toString());
                            }
                            if (!view_surgeries_to.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("toDate", view_surgeries_to.getText().toString());
                            }
                            if (!view_surgeries_details.getText().toString().isEmpty()) {
                                jsonobjectentry.put("details", view_surgeries_details.getText().toString());
                            } else {
                                jsonobjectentry.put("details", "");
                            }
                            jsonobjectentry.put("formId", majorSurgeriesList.get(j).getFormId());
                        } else {
                            if (!view_surgeries_info.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("historyDetails", view_surgeries_info.getText().toString());
                            }
                            if (!view_surgeries_from.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("fromDate", view_surgeries_from.getText().toString());
                            }
                            if (!view_surgeries_to.getText().toString().trim().isEmpty()) {
                                jsonobjectentry.put("toDate", view_surgeries_to.getText().toString());
                            }
                            if (!view_surgeries_details.getText().toString().isEmpty()) {
                                jsonobjectentry.put("details", view_surgeries_details.getText().toString());
                            } else {
                                jsonobjectentry.put("details", "");
                            }
                            jsonobjectentry.put("formId", 0L);
                        }
                    }
                    surgerylist.put(jsonobjectentry);
                }
                jobj.put("medicalHistoryDetails", surgerylist);
            } else if (type.equals("Drug Allergies")) {
                /* Drug Allergies  Start*/

                JSONArray drugarry = new JSONArray();

                // Drug rows are sent with a name and details only; fromDate and toDate never
                // appear.
                for (int i = 0; i < drug_lay.getChildCount(); i++) {
                    Log.d("test", "get child count is " + drug_lay.getChildCount());
                    JSONObject drugobject = new JSONObject();
                    v1 = drug_lay.getChildAt(i);
                    view_drug_name = v1.findViewById(R.id.view_drug_name);
                    view_drug_details = v1.findViewById(R.id.drug_detailsext);
                    drugobject.put("formDetails", "Drug Allergies");

                    if (i == 0) {
                        if (!et_drug.getText().toString().trim().isEmpty()) {
                            drugobject.put("historyDetails", et_drug.getText().toString());
                        }

                        if (!drug_details.getText().toString().isEmpty()) {
                            drugobject.put("details", drug_details.getText().toString());
                        } else {
                            drugobject.put("details", "");
                        }
                        // The first drug row uses drugformId, or 0 while it is null.
                        if (drugformId != null) {
                            drugobject.put("formId", drugformId);
                        } else {
                            drugobject.put("formId", 0);
                        }
                    } else {
                        // Same index rule against drugAllergiesList as for the other two lists.
                        if (drugAllergiesList.size() > i) {
                            if (!view_drug_name.getText().toString().trim().isEmpty()) {
                                drugobject.put("historyDetails", view_drug_name.getText().toString());
                            }

                            if (!view_drug_details.getText().toString().isEmpty()) {
                                drugobject.put("details", view_drug_details.getText().toString());
                            } else {
                                drugobject.put("details", "");
                            }
                            drugobject.put("formId", drugAllergiesList.get(i).getFormId());
                        } else {
                            if (!view_drug_name.getText().toString().trim().isEmpty()) {
                                drugobject.put("historyDetails", view_drug_name.getText().toString());
                            }

                            if (!view_drug_details.getText().toString().isEmpty()) {
                                drugobject.put("details", view_drug_details.getText().toString());
                            } else {
                                drugobject.put("details", "");
                            }
                            drugobject.put("formId", 0L);
                        }
                    }
                    drugarry.put(drugobject);
                }

                jobj.put("medicalHistoryDetails", drugarry);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        Log.d("testnmlll", "final obj is :  " + jobj.toString());
        // The progress dialog is dismissed by both the success listener and the error listener.
        showProgressDialog();
        // POST with the patient id in the URL path and type=add in the query string.
        VolleyPostRequestNew saveRequest = new VolleyPostRequestNew(com.android.volley.Request.Method.POST, "https://records.example/dot/api/encounter/op/" + patientId + "/saveForm?type=add", jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        Log.d("histf", "is https://records.example/dot/api/encounter/op/" + patientId + "/saveForm?type=add");
                        try {
                            // Only a response with success true shows the server message and
                            // leaves the screen. Any other response just closes the progress
                            // dialog. A response with no "success" key makes getBoolean throw a
                            // JSONException, which is caught and logged.
                            if (response.getBoolean("success")) {
                                showToast(response.getString("message"));
                                // Finishing after starting the records screen means Back does not
                                // return to the submitted form.
                                startActivity(new Intent(AddPatHistory.this, PatElectronicMedicalRecords.class).putExtra("tabsContainer", 2));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("test", "response is  :  " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        dismissDialog();
                        // Every network or server error shows the same string resource, whatever
                        // the cause.
                        showToast(getResources().getString(R.string.server_down));
                    }
                });

        // Zero retries, so a POST that times out is not sent again automatically; the default
        // timeout and backoff multiplier are kept.
        saveRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AddPatHistory.this);
        }
        requestQueue.add(saveRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity is destroyed; with no save attempted,
        // the queue is still null and nothing needs stopping.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Also has the View-argument shape of an android:onClick handler. It opens a picker on
     * myCalendar's date and writes the chosen date, formatted as yyyy-MM-dd, into the tapped view,
     * which must be a TextView. Unlike the matching onClick case, it does not require the illness
     * name to be filled first.
     */
    public void onClickIllnessFrom(View view) {

        DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {


            public void onDateSet(DatePicker v, int year, int month, int date) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker and Calendar both number months from zero, so month passes straight
                // through: March arrives as 2, and the formatter prints it as 03.
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, date);
                CalendarPost.set(Calendar.YEAR, year);
                CalendarPost.set(Calendar.MONTH, month);
                CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                String myFormat = "yyyy-MM-dd";
                // Locale.US keeps the digits and separators in ASCII whatever the device locale
                // is.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                pickedDate = sdf.format(myCalendar.getTime());
                Log.d("picker ", "d" + pickedDate);
                // view is the tapped field, captured by the listener, so the date goes back into
                // the same field that opened the picker.
                TextView tv = (TextView) view;
                tv.setText(pickedDate);
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        Log.d("test", "tyme is " + System.currentTimeMillis());

        dialog.show();
    }

    /**
     * Same as onClickIllnessFrom; the picked date goes into whichever TextView was tapped.
     */
    public void onClickIllnessTo(View view) {
        DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker v, int year, int month, int date) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, date);
                CalendarPost.set(Calendar.YEAR, year);
                CalendarPost.set(Calendar.MONTH, month);
                CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                pickedDate = sdf.format(myCalendar.getTime());
                Log.d("picker ", "d" + pickedDate);
                TextView tv = (TextView) view;
                tv.setText(pickedDate);
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        Log.d("test", "tyme is " + System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Same picker flow for a surgery from-date field, sharing myCalendar with the illness pickers.
     */
    public void onSurgeriesFrom(View view) {

        DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker v, int year, int month, int date) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, date);
                CalendarPost.set(Calendar.YEAR, year);
                CalendarPost.set(Calendar.MONTH, month);
                CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                pickedDate = sdf.format(myCalendar.getTime());
                Log.d("picker ", "d" + pickedDate);
                TextView tv = (TextView) view;
                tv.setText(pickedDate);
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        Log.d("test", "tyme is " + System.currentTimeMillis());

        dialog.show();
    }

    /**
     * Same picker flow for a surgery to-date field.
     */
    public void onSurgeriesTo(View view) {


        DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker v, int year, int month, int date) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, date);
                CalendarPost.set(Calendar.YEAR, year);
                CalendarPost.set(Calendar.MONTH, month);
                CalendarPost.set(Calendar.DAY_OF_MONTH, date);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                pickedDate = sdf.format(myCalendar.getTime());
                Log.d("picker ", "d" + pickedDate);
                TextView tv = (TextView) view;
                tv.setText(pickedDate);
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        Log.d("test", "tyme is " + System.currentTimeMillis());
        dialog.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                Log.d("test", "child count is  " + illness_sub_layout.getChildCount());
                // Uses the type read from the extras in onCreate, so the save button handles the
                // same section that showhideviews revealed.
                submitForm(type);
                break;

            case R.id.illness_from:
                // A from date can be picked only once the first row's illness name is filled;
                // otherwise a toast asks for the name first.
                if (!illness_info.getText().toString().trim().isEmpty()) {
                    DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {


                        public void onDateSet(DatePicker v, int year, int month, int date) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, date);
                            CalendarPost.set(Calendar.YEAR, year);
                            CalendarPost.set(Calendar.MONTH, month);
                            CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                            String myFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            pickedDate = sdf.format(myCalendar.getTime());
                            // datefromlatest is stored with the same string as pickedDate.
                            datefromlatest = sdf.format(myCalendar.getTime());
                            Log.d("picker ", "d" + pickedDate);
                            illness_from.setText(pickedDate);
                        }
                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    Log.d("test", "tyme is " + System.currentTimeMillis());
                    dialog.show();
                } else {
                    showToast("Please fill your Major illness details first");

                }
                break;

            case R.id.illness_to:
                // The to date has the same precondition: the first row's illness name must be
                // filled.
                if (!illness_info.getText().toString().trim().isEmpty()) {
                    DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker v, int year, int month, int date) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, date);
                            CalendarPost.set(Calendar.YEAR, year);
                            CalendarPost.set(Calendar.MONTH, month);
                            CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                            String myFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            pickedDate = sdf.format(myCalendar.getTime());
                            Log.d("picker ", "d" + pickedDate);
                            illness_to.setText(pickedDate);
                            Log.d("rtghu ", "d" + illness_to.getText().toString());
                        }
                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    Log.d("test", "tyme is " + System.currentTimeMillis());
                    dialog.show();
                } else {
                    showToast("Please fill your Major illness details first");
                }
                break;

            case R.id.surgery_from:
                // Same rule for surgeries: the first row's surgery name must be filled before a
                // date can be picked.
                if (!surgeries_info.getText().toString().trim().isEmpty()) {
                    DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {


                        public void onDateSet(DatePicker v, int year, int month, int date) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, date);
                            CalendarPost.set(Calendar.YEAR, year);
                            CalendarPost.set(Calendar.MONTH, month);
                            CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                            String myFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            pickedDate = sdf.format(myCalendar.getTime());
                            // datesurgerylates is stored with the same string as pickedDate.
                            datesurgerylates = sdf.format(myCalendar.getTime());
                            Log.d("picker ", "d" + pickedDate);
                            surgeries_from.setText(pickedDate);
                        }
                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    Log.d("test", "tyme is " + System.currentTimeMillis());
                    dialog.show();
                } else {
                    showToast("Please fill your Major surgery details first");

                }
                break;
            case R.id.surgery_to:
                // The surgery to date has the same precondition as the from date.
                if (!surgeries_info.getText().toString().trim().isEmpty()) {
                    DatePickerDialog dialog = new DatePickerDialog(AddPatHistory.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker v, int year, int month, int date) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, date);
                            CalendarPost.set(Calendar.YEAR, year);
                            CalendarPost.set(Calendar.MONTH, month);
                            CalendarPost.set(Calendar.DAY_OF_MONTH, date);
                            String myFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            pickedDate = sdf.format(myCalendar.getTime());
                            Log.d("picker ", "d" + pickedDate);
                            surgeries_to.setText(pickedDate);
                        }
                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    Log.d("test", "tyme is " + System.currentTimeMillis());
                    dialog.show();
                } else {
                    showToast("Please fill your Major surgery details first");
                }
                break;
        }
    }


}
