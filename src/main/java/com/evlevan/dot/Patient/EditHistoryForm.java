/*
 * Loads a patient's filled history form from the Gson JSON extra, shows its four tick-box sections
 * and its illness, surgery and drug-allergy rows, and lets the user edit and save them. showData
 * fills the views from the model once in onCreate; after that the views, not the model, hold the
 * edited values, and sectionBody reads them back at save time. Saving builds pendingSections, and
 * saveSection sends one section at a time, starting the next only from the previous section's
 * success callback. The requestQueue is created on the first save and stopped in onDestroy.
 */
package com.evlevan.dot.Patient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.evlevan.dot.PatientModels.HistoryFormModel;
import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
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
 * Edits one filled history form, passed as Gson JSON of HistoryFormModel in the
 * "historyFormModel" extra. Save posts every section through editForm, one request per section,
 * then opens the History tab of the EMR.
 */
public class EditHistoryForm extends BaseActivity {

    /**
     * Section names: each is the type query parameter of its request URL and the formDetails value
     * of every entry sent, and pendingSections holds them.
     */
    static final String PHYSICAL = "Physical disabilities";
    static final String FAMILY = "family Medical history";
    static final String OCCUPATIONAL = "Occupational details";
    static final String SOCIAL = "Social Habits";
    static final String ILLNESS = "Major illness";
    static final String SURGERIES = "Major surgeries";
    static final String DRUGS = "Drug Allergies";

    // Labels as the server stores them, in the same order as the check boxes below.
    static final String[] PHYSICAL_LABELS = {"Blindness", "Deafness", "Dumbness", "Facial DisFormation", "Cleft Plate",
            "Stammering", "Handicapped Legs", "Handicapped Hands", "Bent Spine"};
    /**
     * checkArray reads boxes[i] for every index of a label array, so each check-box array needs at
     * least as many entries as its label array.
     */
    static final String[] FAMILY_LABELS = {"Diabetes", "Hyper Tension", "High Cholesterol", "Astham",
            "Single Gene Disorders", "Any Kind of Cancer"};
    static final String[] OCCUPATIONAL_LABELS = {"Working Woman", "House Wife", "Travelling Job"};
    static final String[] SOCIAL_LABELS = {"Smoking", "Alcohol", "Narcotics"};

    /**
     * Read only in showData; after that the edits live in the views.
     */
    HistoryFormModel historyFormModel;
    /**
     * Built in onCreate in the order of the label arrays and of the boolean arrays in showData.
     */
    CheckBox[] physicalBoxes, familyBoxes, occupationalBoxes, socialBoxes;
    LinearLayout illness_container, surgeries_container, drug_container;
    /**
     * Rows shown in the three containers, in the same order as the container children; rowArray
     * takes each row's formId from here by child index.
     */
    List<HistoryModel> illnessList, surgeriesList, drugsList;
    Button btn_save;
    String patientId;
    /**
     * Sections still to send in the current save; a section is removed only when the server
     * reports success, and saveForm replaces the list on every save.
     */
    List<String> pendingSections = new ArrayList<>();
    /**
     * Format of the dates shown in the date fields and sent as fromDate and toDate; Locale.US
     * keeps ASCII digits whatever the device language.
     */
    SimpleDateFormat postFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Created on the first save and reused for later sections and retries.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_history_form);
        customActiobar("History Form");

        // Null when the preference has no PatientId; the value goes into the request URL as is.
        patientId = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("PatientId", null);
        String json = getIntent().getStringExtra("historyFormModel");
        // Gson returns null for a null extra, so an empty model is used instead and showData falls
        // back to empty lists for any null list.
        historyFormModel = new Gson().fromJson(json, HistoryFormModel.class);
        if (historyFormModel == null) {
            historyFormModel = new HistoryFormModel();
        }

        physicalBoxes = new CheckBox[]{findViewById(R.id.cb_blindness), findViewById(R.id.cb_deafness), findViewById(R.id.cb_dumbness),
                findViewById(R.id.cb_facial_disformation), findViewById(R.id.cb_cleft_plate), findViewById(R.id.cb_stammering),
                findViewById(R.id.cb_handicapped_legs), findViewById(R.id.cb_handicapped_hands), findViewById(R.id.cb_bent_spine)};
        familyBoxes = new CheckBox[]{findViewById(R.id.cb_diabetes), findViewById(R.id.cb_hyper_tension), findViewById(R.id.cb_high_cholesterol),
                findViewById(R.id.cb_astham), findViewById(R.id.cb_single_gene_disorders), findViewById(R.id.cb_any_kind_of_cancers)};
        occupationalBoxes = new CheckBox[]{findViewById(R.id.cb_working_women), findViewById(R.id.cb_house_wife), findViewById(R.id.cb_travelling_job)};
        socialBoxes = new CheckBox[]{findViewById(R.id.cb_smoking), findViewById(R.id.cb_alcohol), findViewById(R.id.cb_narcotics)};
        illness_container = (LinearLayout) findViewById(R.id.illness_container);
        surgeries_container = (LinearLayout) findViewById(R.id.surgeries_container);
        drug_container = (LinearLayout) findViewById(R.id.drug_container);
        btn_save = (Button) findViewById(R.id.btn_save);

        // Must run after the views are found, since it fills them and creates the three lists that
        // saveForm reads.
        showData();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when a connection exists; otherwise it shows a snackbar and the
                // button stays enabled.
                if (new NetworkConnectionDetector(EditHistoryForm.this).isConnectingToInternet()) {
                    saveForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    private void showData() {
        HistoryFormModel m = historyFormModel;
        // Values are listed in the order of physicalBoxes; setChecked pairs them by index.
        setChecked(physicalBoxes, new boolean[]{m.isBlindness(), m.isDeafness(), m.isDumbness(), m.isFacial_disformation(),
                m.isCleft_plate(), m.isStammering(), m.isHandicapped_legs(), m.isHandicapped_hands(), m.isBent_spine()});
        setChecked(familyBoxes, new boolean[]{m.isDiabetes(), m.isHyper_tension(), m.isHigh_cholesterol(), m.isAstham(),
                m.isSingle_gene_disorders(), m.isAny_kind_of_cancers()});
        setChecked(occupationalBoxes, new boolean[]{m.isWorking_women(), m.isHouse_wife(), m.isTravelling_job()});
        setChecked(socialBoxes, new boolean[]{m.isSmoking(), m.isAlcohol(), m.isNarcotics()});

        // A null list from the model becomes an empty list, so the later isEmpty checks never see
        // null.
        illnessList = m.getMajorIllnessList() != null ? m.getMajorIllnessList() : new ArrayList<HistoryModel>();
        surgeriesList = m.getMajorSurgeriesList() != null ? m.getMajorSurgeriesList() : new ArrayList<HistoryModel>();
        drugsList = m.getDrugAllergiesList() != null ? m.getDrugAllergiesList() : new ArrayList<HistoryModel>();
        addRows(illness_container, illnessList, true);
        addRows(surgeries_container, surgeriesList, true);
        addRows(drug_container, drugsList, false);
        // A section with no rows is hidden and is never sent by saveForm.
        findViewById(R.id.illness_section).setVisibility(illnessList.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.surgeries_section).setVisibility(surgeriesList.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.drug_section).setVisibility(drugsList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setChecked(CheckBox[] boxes, boolean[] values) {
        // Loops over boxes.length, so values must have at least as many entries.
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setChecked(values[i]);
        }
    }

    /**
     * Adds one row per model, in list order, so child i of the container belongs to rows.get(i);
     * no row is added or removed later, and rowArray depends on that.
     */
    private void addRows(LinearLayout container, List<HistoryModel> rows, boolean withDates) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (HistoryModel model : rows) {
            // Inflated with attachToRoot false so the container's layout params apply, while
            // addView below does the attaching.
            View row = inflater.inflate(R.layout.edit_history_row, container, false);
            ((EditText) row.findViewById(R.id.et_history_name)).setText(textOf(model.getHistoryDetails()));
            ((EditText) row.findViewById(R.id.et_history_details)).setText(textOf(model.getDetails()));
            // Illness and surgery rows get editable from and to dates; drug rows hide the date
            // block and send no dates.
            if (withDates) {
                TextView from = row.findViewById(R.id.txt_history_from);
                TextView to = row.findViewById(R.id.txt_history_to);
                from.setText(textOf(model.getFromDate()));
                to.setText(textOf(model.getToDate()));
                from.setOnClickListener(dateClick);
                to.setOnClickListener(dateClick);
            } else {
                row.findViewById(R.id.lay_history_dates).setVisibility(View.GONE);
            }
            container.addView(row);
        }
    }

    /**
     * Stored values may be missing or the text null; both show as an empty field.
     */
    private String textOf(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    /**
     * One listener is shared by every from and to field; the clicked view itself receives the
     * chosen date.
     */
    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Calendar c = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(EditHistoryForm.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    Calendar picked = Calendar.getInstance();
                    // The picker's month is zero-based like Calendar's, so it is passed unchanged;
                    // the formatted text is what rowArray later sends.
                    picked.set(year, month, dayOfMonth);
                    ((TextView) view).setText(postFormat.format(picked.getTime()));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // The picker opens on today and cannot go past today, so no future date can be chosen.
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            dialog.show();
        }
    };

    private void saveForm() {
        // A fresh list is built on each save, so after a failure every section, including ones
        // already saved, is sent again.
        pendingSections = new ArrayList<>();
        // The four tick-box sections are always sent, but list sections are sent only when they
        // have rows; with no surgeries and no allergies the list is the four tick sections plus
        // Major illness.
        pendingSections.add(PHYSICAL);
        pendingSections.add(FAMILY);
        pendingSections.add(OCCUPATIONAL);
        pendingSections.add(SOCIAL);
        if (!illnessList.isEmpty()) {
            pendingSections.add(ILLNESS);
        }
        if (!surgeriesList.isEmpty()) {
            pendingSections.add(SURGERIES);
        }
        if (!drugsList.isEmpty()) {
            pendingSections.add(DRUGS);
        }
        // Stays disabled until the chain finishes or fails, so a second tap cannot start a
        // parallel chain.
        btn_save.setEnabled(false);
        showProgressDialog();
        // Only the first section is sent here; each success callback sends the next one.
        saveSection(pendingSections.get(0));
    }

    /**
     * Any section other than the six named ones falls to the else branch and is sent as drug
     * allergies; tick sections go under medicalHistory and row sections under
     * medicalHistoryDetails.
     */
    private JSONObject sectionBody(String section) throws JSONException {
        JSONObject body = new JSONObject();
        if (section.equals(PHYSICAL)) {
            body.put("medicalHistory", checkArray(section, PHYSICAL_LABELS, physicalBoxes));
        } else if (section.equals(FAMILY)) {
            body.put("medicalHistory", checkArray(section, FAMILY_LABELS, familyBoxes));
        } else if (section.equals(OCCUPATIONAL)) {
            body.put("medicalHistory", checkArray(section, OCCUPATIONAL_LABELS, occupationalBoxes));
        } else if (section.equals(SOCIAL)) {
            body.put("medicalHistory", checkArray(section, SOCIAL_LABELS, socialBoxes));
        } else if (section.equals(ILLNESS)) {
            body.put("medicalHistoryDetails", rowArray(section, illness_container, illnessList, true));
        } else if (section.equals(SURGERIES)) {
            body.put("medicalHistoryDetails", rowArray(section, surgeries_container, surgeriesList, true));
        } else {
            body.put("medicalHistoryDetails", rowArray(section, drug_container, drugsList, false));
        }
        return body;
    }

    // Every option is sent with its isCheck, so unticked boxes are stored as unticked.
    private JSONArray checkArray(String section, String[] labels, CheckBox[] boxes) throws JSONException {
        // Example: Social Habits with only Alcohol ticked gives three entries, Smoking false,
        // Alcohol true and Narcotics false, each with formDetails Social Habits.
        JSONArray array = new JSONArray();
        for (int i = 0; i < labels.length; i++) {
            JSONObject obj = new JSONObject();
            obj.put("formDetails", section);
            obj.put("details", labels[i]);
            obj.put("isCheck", boxes[i].isChecked());
            array.put(obj);
        }
        return array;
    }

    /**
     * Reads the rows from the views, not the model, so the user's edits are sent; rows must match
     * the container children by index for the formId lookup.
     */
    private JSONArray rowArray(String section, LinearLayout container, List<HistoryModel> rows, boolean withDates) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Name and dates are trimmed and left out when blank, while details is sent untrimmed
            // and always, possibly as an empty string.
            String name = ((EditText) row.findViewById(R.id.et_history_name)).getText().toString().trim();
            String details = ((EditText) row.findViewById(R.id.et_history_details)).getText().toString();
            JSONObject obj = new JSONObject();
            obj.put("formDetails", section);
            if (!name.isEmpty()) {
                obj.put("historyDetails", name);
            }
            if (withDates) {
                String from = ((TextView) row.findViewById(R.id.txt_history_from)).getText().toString().trim();
                String to = ((TextView) row.findViewById(R.id.txt_history_to)).getText().toString().trim();
                if (!from.isEmpty()) {
                    obj.put("fromDate", from);
                }
                if (!to.isEmpty()) {
                    obj.put("toDate", to);
                }
            }
            obj.put("details", details);
            // A null formId is sent as 0.
            Long formId = rows.get(i).getFormId();
            obj.put("formId", formId != null ? formId : 0);
            array.put(obj);
        }
        return array;
    }

    /**
     * Sends one section and, on success, chains to the next from the response callback; a failure
     * stops the chain and re-enables Save.
     */
    private void saveSection(final String section) {
        JSONObject body;
        // If the body cannot be built, the whole save stops here and no request is sent.
        try {
            body = sectionBody(section);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            btn_save.setEnabled(true);
            return;
        }
        // The section name is URL-encoded, so Major illness becomes Major%20illness in the type
        // parameter.
        String url = "https://records.example/dot/api/encounter/op/" + patientId + "/editForm?type=" + Uri.encode(section);
        VolleyPostRequestNew request = new VolleyPostRequestNew(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("EditHistoryForm", section + " : " + response);
                try {
                    if (response.getString("success").equals("true")) {
                        // Removing by value and then reading index 0 sends the sections in the
                        // order saveForm added them.
                        pendingSections.remove(section);
                        if (pendingSections.isEmpty()) {
                            dismissDialog();
                            showToast(response.optString("message", "History updated"));
                            // All sections are saved, so this opens the EMR screen on tab index 2
                            // and closes the editor.
                            Intent intent = new Intent(EditHistoryForm.this, PatElectronicMedicalRecords.class);
                            intent.putExtra("tabsContainer", 2);
                            startActivity(intent);
                            finish();
                        } else {
                            saveSection(pendingSections.get(0));
                        }
                    } else {
                        // A reply whose success is not true stops the chain; the remaining
                        // sections stay pending until the next save rebuilds the list.
                        dismissDialog();
                        btn_save.setEnabled(true);
                        showToast(response.optString("message", getResources().getString(R.string.try_again)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    btn_save.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A reply from the server counts as a server error; an error with no response at
                // all leads to a fresh login through SessionTimeout.
                if (error.networkResponse != null) {
                    btn_save.setEnabled(true);
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // After a successful login the same section is sent again and the
                            // chain continues from there; if the login fails, Save is enabled
                            // again.
                            if (result) {
                                showProgressDialog();
                                saveSection(section);
                            } else {
                                btn_save.setEnabled(true);
                            }
                        }
                    }, EditHistoryForm.this);
                }
            }
        });
        // Created once with the application context and reused for every section and retry.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
        // Zero initial timeout and one retry, with Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected void onDestroy() {
        // Null when Save was never pressed; stopping halts the queue's dispatchers.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the editor without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
