/*
 * Shows a patient's medical-history records, filtered by who created them. onCreateView reads the
 * signed-in identity and patient id from shared preferences, takes the spinner's filter text and
 * calls getHistory. getHistory fetches the history answers, stores the returned array in
 * PregAppApplication, and then getAvailablequestions reads that array back, filters it and binds
 * it to the RecyclerView; every spinner change runs this again. getHistoryFormData is a second
 * path: it turns encounter form records into HistoryFormModel objects and groups them by creation
 * date for the ExpandableListView. onClick and the onClickRemove methods handle date pickers and
 * row removal for the form views held in fields.
 */
package com.evlevan.dot.Patient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.PatEmrHistoryAdapter;
import com.evlevan.dot.PatientAdapters.PatEmrHistoryExpandableAdapter;
import com.evlevan.dot.PatientModels.HistoryFormModel;
import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick can serve several views, telling them
 * apart by view id.
 */
public class PatHistoryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Checkbox views for the yes/no conditions whose flags getHistoryFormData copies into
     * HistoryFormModel.
     */
    private CheckBox hyper_tension, diabetes, cleft_plate, bent_spine, astham, single_gene_disorders, any_kind_of_cancers,
            high_cholesterol,blindness , dumbness, travelling_job, alcohol, house_wife, narcotics , deafness, stammering, facial_disformation
            ,working_women,handicapped_hands ,handicapped_legs, smoking;
    private TextView illiness_add, surgeries_add, drug_add;
    private EditText view_illness_info, view_surgeries_info, view_drug_name, view_illness_details, view_surgeries_details;
    TextView view_illness_from, view_illness_to, view_surgeries_to, view_surgeries_from;
    /**
     * Containers of repeatable rows; the matching onClickRemove method removes a row but always
     * leaves at least one.
     */
    private LinearLayout illness_sub_layout, surgeries_lay, drug_lay;
    /**
     * The four from/to views receive the dd-MM-yyyy text set by onClick's date pickers; empty_text
     * is the empty-state label that both fetch paths show or hide.
     */
    TextView illness_from, illness_to, surgeries_from, surgeries_to, date, empty_text;
    /**
     * Shared by all four date pickers. Each onDateSet writes the picked day back here, so the next
     * picker opens at the date last picked in any of them.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * Holds the most recently formatted date; each picker overwrites it.
     */
    private String pickedDate;
    /**
     * Gets the same year, month and day as myCalendar in every onDateSet.
     */
    private Calendar CalendarPost = Calendar.getInstance();
    Button close_illness, close_surgery, close_drug;
    private EditText view_drug_details;
    List<HistoryFormModel> historyDetailsList;
    /**
     * Grouping state built by getHistoryFormData: expandableListTitle lists distinct creation
     * dates in first-seen order, and expandableListDetail maps each date to the models that share
     * it.
     */
    HashMap<String, List<HistoryFormModel>> expandableListDetail;
    HashMap<String, String> expandableListDetailHistory;
    List<String> expandableListTitle;
    PatEmrHistoryExpandableAdapter expandableListAdapter;
RelativeLayout layout;
    /**
     * The fragment's own Volley queue, created per view and stopped in onDestroyView.
     */
    RequestQueue requestQueue;
    /**
     * Limits getHistory to one re-login retry after a connection-level failure; it is cleared
     * again by any successful response.
     */
    boolean historyRetried;
    /**
     * selectedFilterVal is the spinner's current text, compared against "All", "Uploaded by me"
     * and "Uploaded by Doctors"; any other text matches no branch, so no record is added.
     * user_mobile is the login identity compared with each answer's createdBy.
     */
    private String selectedFilterVal,user_name , patientId, user_mobile;
    EmrModel emrModel;
    /**
     * Rebuilt from the stored history array on every getAvailablequestions call.
     */
    private List<EmrModel> emrModels;
    private Spinner spinner_history_filter;
    PatEmrHistoryAdapter patHistoryAdapter;
    RecyclerView recyclerView;
    LinearLayout historyFormWholeLayout;
    ExpandableListView expandableListView;
    /**
     * These three lists are recreated for each data record in getHistoryFormData and handed to
     * that record's model, so they end up holding the last record's lists.
     */
    private List<HistoryModel> majorIllnessList = new ArrayList<>();
    private List<HistoryModel> majorSurgeriesList = new ArrayList<>();
    private List<HistoryModel> drugAllergiesList = new ArrayList<>();
    private List<HistoryFormModel> historyFormList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the host attaches it.
        View view = inflater.inflate(R.layout.pat_fragment_history, container, false);
        // A new queue is created each time the view is created; onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        spinner_history_filter = view.findViewById(R.id.spinner_history_filter);
        empty_text = view.findViewById(R.id.empty_text);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip a
        // full relayout on updates.
        recyclerView.setHasFixedSize(true);
        empty_text = view.findViewById(R.id.empty_text);
        spinner_history_filter = view.findViewById(R.id.spinner_history_filter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Draws a divider between rows in the vertical list.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        expandableListView = view.findViewById(R.id.expandableListView);

        empty_text = view.findViewById(R.id.empty_text);
        spinner_history_filter = view.findViewById(R.id.spinner_history_filter);
        // The USER_NAME value from LoginPref becomes user_mobile. getAvailablequestions compares
        // it with each answer's createdBy to separate the user's own entries from the doctors'
        // entries; it is null if nothing was stored.
        SharedPreferences pref = getContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        user_mobile = pref.getString("USER_NAME", null);

        // The patient preferences supply username and PatientId. patientId feeds
        // getHistoryFormData's request, while getHistory uses
        // PatElectronicMedicalRecords.patientIDs instead.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        user_name = sharedPreferences.getString("username", null);
        patientId = sharedPreferences.getString("PatientId", null);

        // The filter is read before the first fetch so that getAvailablequestions has a value to
        // compare. The spinner must already hold items, because getSelectedItem() returns null
        // otherwise and toString() would throw.
        selectedFilterVal = spinner_history_filter.getSelectedItem().toString();
        // The dialog opened here is closed by getHistory's callbacks or by getAvailablequestions.
        showProgressDialog();
        Log.d("test", "companion names val is in history form is "+ PatElectronicMedicalRecords.ComapanionNames);
        Log.d("test", "companion Id  val is in history form is"+ PatElectronicMedicalRecords.patientIDs);
        getHistory();

        // Android usually delivers one onItemSelected for the initial selection after layout, so
        // history may be fetched a second time right after the call above. Each later change
        // fetches again with the new filter.
        spinner_history_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text is re-read instead of using position, so the same string comparisons in
                // getAvailablequestions apply.
                selectedFilterVal = spinner_history_filter.getSelectedItem().toString();
                getHistory();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        return view;

    }

    @Override
    public void onDestroyView() {
        // Only the fragment's own queue is stopped here; the requests in this class are added to
        // PregAppApplication's queue instead. The null check and reset make a second call do
        // nothing.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }


    /**
     * Fetches encounter form records for patientId and builds one HistoryFormModel per record.
     * Each record's medicalHistory array sets boolean condition flags, and its
     * medicalHistoryDetails array is split by formDetails into illness, surgery and drug-allergy
     * lists. The models are then grouped by creationDate and bound to the expandable list.
     */
    private void getHistoryFormData(){
        showProgressDialog();
        // A fresh list on each call keeps models from an earlier fetch from carrying over.
        historyFormList = new ArrayList<>();
        String url = "https://dot.example/dot/api/encounter/op/" + patientId + "/formDetails";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(
                url ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultSet) {
                        try {
                            // A missing "success" key throws JSONException, which is caught below,
                            // and the views stay unchanged.
                            if (resultSet.getBoolean("success"))
                            {
                                Log.d("test", "history form resp is "+ resultSet.toString());
                                dismissDialog();
                                // isNull is true both for an absent "data" key and for JSON null;
                                // in either case nothing is rebound, though the dialog was already
                                // dismissed.
                                if (!resultSet.isNull("data")){
                                    if (resultSet.getJSONArray("data").length() > 0){
                                        empty_text.setVisibility(View.GONE);
                                        for (int i = 0; i < resultSet.getJSONArray("data").length(); i++){
                                            // All three are recreated for every record, so after
                                            // the loop they hold what the last iteration created;
                                            // expandableListDetail is filled by the grouping step
                                            // afterwards.
                                            historyDetailsList = new ArrayList<>();
                                            expandableListDetail = new HashMap<>();
                                            expandableListDetailHistory = new HashMap<>();
                                            JSONObject emrData = resultSet.getJSONArray("data").getJSONObject(i);
                                            // Both arrays are required. A record missing either
                                            // one throws, which aborts the whole parse, and
                                            // nothing is bound.
                                            JSONArray medicalHistory   = emrData.getJSONArray("medicalHistory");
                                            JSONArray medicalHistoryDetails  = emrData.getJSONArray("medicalHistoryDetails");
                                            // One model per data record, filled by both loops
                                            // below.
                                            HistoryFormModel historyFormModel = new HistoryFormModel();
                                            for (int j =0; j < medicalHistory.length(); j++){
                                                // creationDate is set from each medicalHistory item
                                                // in turn, so the record is grouped under the last
                                                // item's date. A record with an empty medicalHistory
                                                // gets no date from here.
                                                historyFormModel.setCreationDate(medicalHistory.getJSONObject(j).getString("creationDate"));
                                                JSONObject innerObject = medicalHistory.getJSONObject(j);
                                                // Matches the exact, case-sensitive label text.
                                                // Labels not listed here are ignored and leave that
                                                // flag at the model's default. Each case copies
                                                // isCheck into the matching flag, and a missing
                                                // isCheck throws JSONException.
                                                switch (innerObject.getString("details")) {
                                                    case "Blindness":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setBlindness(true);
                                                        }else {
                                                            historyFormModel.setBlindness(false);
                                                        }
                                                        break;
                                                    case "Deafness":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setDeafness(true);
                                                        }else {
                                                            historyFormModel.setDeafness(false);
                                                        }
                                                        break;
                                                    case "Dumbness":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setDumbness(true);
                                                        }else {
                                                            historyFormModel.setDumbness(false);

                                                        }
                                                        break;
                                                    case "Facial disformation":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setFacial_disformation(true);
                                                        }else {
                                                            historyFormModel.setFacial_disformation(false);
                                                        }
                                                        break;
                                                    case "Cleft Plate":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setCleft_plate(true);
                                                        }else {
                                                            historyFormModel.setCleft_plate(false);

                                                        }
                                                        break;
                                                    case "Stammering":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setStammering(true);
                                                        }else {
                                                            historyFormModel.setStammering(false);

                                                        }
                                                        break;
                                                    case "Handicapped legs":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setHandicapped_legs(true);
                                                        }else {
                                                            historyFormModel.setHandicapped_legs(false);

                                                        }
                                                        break;
                                                    case "Handicapped hands":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setHandicapped_hands(true);
                                                        }else {
                                                            historyFormModel.setHandicapped_hands(false);

                                                        }
                                                        break;
                                                    case "Bent Spine":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setBent_spine(true);
                                                        }else {
                                                            historyFormModel.setBent_spine(false);

                                                        }
                                                        break;
                                                    case "Diabetes":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setDiabetes(true);
                                                        }else {
                                                            historyFormModel.setDiabetes(false);

                                                        }
                                                        break;
                                                    case "Hyper Tension":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setHyper_tension(true);
                                                        }else {
                                                            historyFormModel.setHyper_tension(false);
                                                        }
                                                        break;
                                                    case "High Cholesterol":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setHigh_cholesterol(true);
                                                        }else {
                                                            historyFormModel.setHigh_cholesterol(false);
                                                        }
                                                        break;
                                                    case "Astham":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setAstham(true);
                                                        }else {
                                                            historyFormModel.setAstham(false);
                                                        }
                                                        break;
                                                    case "Single Gene Disorders":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setSingle_gene_disorders(true);
                                                        }else {
                                                            historyFormModel.setSingle_gene_disorders(false);
                                                        }
                                                        break;
                                                    case "Any Kind of Cancer":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setAny_kind_of_cancers(true);
                                                        }else {
                                                            historyFormModel.setAny_kind_of_cancers(false);
                                                        }
                                                        break;
                                                    case "Working Woman":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setWorking_women(true);
                                                        }else {
                                                            historyFormModel.setWorking_women(false);
                                                        }
                                                        break;

                                                    case "House Wife":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setHouse_wife(true);
                                                        }else {
                                                            historyFormModel.setHouse_wife(false);
                                                        }
                                                        break;



                                                    case "Travelling Job":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setTravelling_job(true);
                                                        }else {
                                                            historyFormModel.setTravelling_job(false);
                                                        }
                                                        break;

                                                    case "Smoking":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setSmoking(true);
                                                        }else {
                                                            historyFormModel.setSmoking(false);
                                                        }
                                                        break;
                                                    case "Alcohol":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setAlcohol(true);
                                                        }else {
                                                            historyFormModel.setAlcohol(false);
                                                        }
                                                        break;
                                                    case "Narcotics":
                                                        if (innerObject.getBoolean("isCheck")) {
                                                            historyFormModel.setNarcotics(true);
                                                        }else {
                                                            historyFormModel.setNarcotics(false);
                                                        }
                                                        break;
                                                }
                                            }
                                            // medicalHistoryDetails is scanned three times, once
                                            // per category label; entries whose formDetails
                                            // matches none of the three are dropped. Major-illness
                                            // entries need details, fromDate, toDate and
                                            // historyDetails.
                                            majorIllnessList = new ArrayList<>();
                                            for (int k = 0; k < medicalHistoryDetails.length(); k++) {
                                                HistoryModel historyModel = new HistoryModel();
                                                JSONObject innerObject = medicalHistoryDetails.getJSONObject(k);
                                                if (innerObject.getString("formDetails").equals("Major illness")) {
                                                    historyModel.setDetails(innerObject.getString("details"));
                                                    historyModel.setFromDate(innerObject.getString("fromDate"));
                                                    historyModel.setToDate(innerObject.getString("toDate"));
                                                    historyModel.setHistoryDetails(innerObject.getString("historyDetails"));
                                                    majorIllnessList.add(historyModel);
                                                    // opId comes from the encounter of each
                                                    // major-illness entry that has one, so with several
                                                    // entries the last one wins. Records with no such
                                                    // entry get no opId here.
                                                    if (!innerObject.isNull("encounter")){
                                                        historyFormModel.setOpId(innerObject.getJSONObject("encounter").getString("opId"));
                                                    }
                                                }
                                            }
                                            // Surgery entries take the same four fields as
                                            // illnesses but set no opId.
                                            majorSurgeriesList = new ArrayList<>();
                                            for (int l = 0; l < medicalHistoryDetails.length(); l++) {
                                                HistoryModel historyModel = new HistoryModel();
                                                JSONObject innerObject = medicalHistoryDetails.getJSONObject(l);
                                                if (innerObject.getString("formDetails").equals("Major surgeries")) {
                                                    historyModel.setDetails(innerObject.getString("details"));
                                                    historyModel.setFromDate(innerObject.getString("fromDate"));
                                                    historyModel.setToDate(innerObject.getString("toDate"));
                                                    historyModel.setHistoryDetails(innerObject.getString("historyDetails"));
                                                    majorSurgeriesList.add(historyModel);
                                                }
                                            }
                                            // Drug-allergy entries read only historyDetails and
                                            // details, with no dates.
                                            drugAllergiesList = new ArrayList<>();
                                            Log.d("test", "drug allergies size before is   " + drugAllergiesList.size());
                                            for (int m = 0; m < medicalHistoryDetails.length(); m++) {
                                                HistoryModel historyModel = new HistoryModel();
                                                JSONObject innerObject = medicalHistoryDetails.getJSONObject(m);
                                                if (innerObject.getString("formDetails").equals("Drug Allergies")) {
                                                    historyModel.setHistoryDetails(innerObject.getString("historyDetails"));
                                                    historyModel.setDetails(innerObject.getString("details"));
                                                    drugAllergiesList.add(historyModel);
                                                }
                                            }
                                            Log.d("test", "drug allergies size after is   " + drugAllergiesList.size());

                                            // The record's three lists are attached before the
                                            // filter decides whether the record is kept.
                                            historyFormModel.setMajorIllnessList(majorIllnessList);
                                            historyFormModel.setMajorSurgeriesList(majorSurgeriesList);
                                            historyFormModel.setDrugAllergiesList(drugAllergiesList);
                                            // "All" and "Uploaded by me" keep every record, with
                                            // no createdBy check here. "Uploaded by Doctors"
                                            // replaces historyFormList with a new empty list on
                                            // every record, so after the loop it is empty and the
                                            // empty-state branch below runs. For example, three
                                            // records give three models under "All" and none under
                                            // "Uploaded by Doctors".
                                            if (selectedFilterVal.equals("All") || selectedFilterVal.equals("Uploaded by me")) {
                                                historyFormList.add(historyFormModel);
                                            } else if (selectedFilterVal.equals("Uploaded by Doctors")) {
                                                historyFormList = new ArrayList<>();
                                            }
                                        }
                                        // Groups the kept models by creation date for the
                                        // expandable list.
                                        if (historyFormList.size() > 0) {
                                            empty_text.setVisibility(View.GONE);
                                            // Collects distinct dates in first-seen order. For
                                            // example, dates A, B, A give [A, B].
                                            List<String> keyDatesList = new ArrayList<>();
                                            for (HistoryFormModel historyFormModel : historyFormList) {
                                                Log.d("PatPrescFrag:", ""+historyFormModel.getCreationDate());
                                                if (!keyDatesList.contains(historyFormModel.getCreationDate())){
                                                    keyDatesList.add(historyFormModel.getCreationDate());
                                                }
                                            }
                                            expandableListTitle = new ArrayList<>();
                                            // For each distinct date, gathers every model with
                                            // exactly that text, so A, B, A become A→[first,
                                            // third] and B→[second]. Dates that differ in any
                                            // character form separate groups.
                                            for (String keyDatesEach : keyDatesList){
                                                historyDetailsList = new ArrayList<>();
                                                for (HistoryFormModel historyFormModel : historyFormList){
                                                    if (keyDatesEach.contentEquals(historyFormModel.getCreationDate())){
                                                        historyDetailsList.add(historyFormModel);
                                                    }
                                                }
                                                expandableListDetail.put(keyDatesEach, historyDetailsList );
                                                expandableListTitle.add(keyDatesEach);
                                                Log.d("keyDatesEach", "keyDatesEach "+keyDatesEach);
                                            }

                                            // The adapter receives the ordered titles and the date
                                            // map. Group order comes from expandableListTitle,
                                            // because HashMap keeps no order.
                                            expandableListAdapter = new PatEmrHistoryExpandableAdapter(getActivity(),
                                                    expandableListTitle, expandableListDetail, "Patient");
                                            Log.d("PatPrescription", "expandableListTitle :"+ expandableListTitle);
                                            Log.d("PatPrescription", "expandableListDetail :"+ expandableListDetail.toString());
                                            expandableListView.setAdapter(expandableListAdapter);
                                            dismissDialog();
                                        }else {
                                            empty_text.setVisibility(View.VISIBLE);
                                            expandableListTitle = new ArrayList<>();
                                            expandableListDetail = new HashMap<>();
                                            expandableListAdapter = new PatEmrHistoryExpandableAdapter(getActivity(),
                                                    expandableListTitle, expandableListDetail, "Patient");
                                            Log.d("PatPrescription", "expandableListTitle :"+ expandableListTitle);
                                            Log.d("PatPrescription", "expandableListDetail :"+ expandableListDetail.toString());
                                            expandableListView.setAdapter(expandableListAdapter);
                                            dismissDialog();
                                        }
                                    }else {
                                        // For an empty data array only the empty label is shown;
                                        // any adapter set earlier stays attached.
                                        empty_text.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // On malformed JSON the stack trace is printed, and any partly built
                            // fields keep their values.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed first; the isAdded check follows because
                        // getResources and getContext need the fragment to be attached.
                        dismissDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // A non-null networkResponse means the server answered with an error
                        // status, which shows the server_down toast. A null response means no HTTP
                        // reply arrived, and that case goes to the session login.
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else {
                            SessionTimeout.getInstance().sessionLogin(getContext());
                        }

                    }
                }
        );
        // The request goes to the application-wide queue, not to this fragment's requestQueue.
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        // Replaces the retry policy after queuing, with an initial timeout of 0 ms and Volley's
        // default retry count and backoff multiplier.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Fetches medical-history answers for PatElectronicMedicalRecords.patientIDs. On success it
     * stores the array in PregAppApplication and renders it through getAvailablequestions; on a
     * connection-level failure it logs in again and retries once. Each call sends a new request,
     * so overlapping calls (for example from the spinner) can answer in any order, and the last
     * response to arrive is what stays displayed.
     */
    public void getHistory() {
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(
                "https://dot.example/dot/api/encounter/opDetails/" + PatElectronicMedicalRecords.patientIDs +
                        "?type=medicalHistory", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resultSet) {
                // Clearing the flag gives a later failure its own single retry.
                historyRetried = false;
                Log.d("venkymedicalHistory", resultSet.toString());
                // length() counts the object's keys, so an empty object skips rendering and only
                // dismisses the dialog.
                if (resultSet.length() > 0) {
                    try {
                        dismissDialog();
                        // A missing medicalHistory key throws; the exception is caught and the
                        // list is not refreshed.
                        PregAppApplication.setHistoryData(resultSet.getJSONArray("medicalHistory"));
                        // getAvailablequestions reads the array back from PregAppApplication
                        // rather than taking it as a parameter, so it renders whatever was stored
                        // last.
                        getAvailablequestions();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // Returns before touching resources or the activity once the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                // A server error status shows server_down and is not retried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!historyRetried) {
                    // Log in, then send the request again once.
                    historyRetried = true;
                    // onSuccess calls getHistory whatever its boolean is. Because historyRetried
                    // is already true, a second connection failure shows no_internet instead of
                    // logging in again.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getHistory();
                        }
                    }, getActivity());
                } else {
                    // Reached only after the one retry has already failed at connection level.
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });
        // This request goes through the application-wide queue.
        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
    }

    /**
     * Rebuilds emrModels from the stored array, applies the spinner filter and binds a new
     * adapter. Every item needs question.question, answer, dateOfAnswer, createdBy and
     * encounterMedhistoryQuestionId; if any is missing, JSONException aborts the loop and the list
     * is not rebound.
     */
    public void getAvailablequestions() {
        emrModels = new ArrayList<>();
        emrModels.clear();
        // Null when nothing has been stored yet, which shows the empty label.
        JSONArray array = PregAppApplication.getHistoryData();
        if (array != null) {
            Log.d("test", "history data is " + array);
            try {
                if (array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject innerObject = array.getJSONObject(i);
                        JSONObject question = innerObject.getJSONObject("question");
                        emrModel = new EmrModel();
                        emrModel.setName(question.getString("question"));
                        emrModel.setAnswer(innerObject.getString("answer"));
                        emrModel.setDate(innerObject.getString("dateOfAnswer"));
                        emrModel.setCreatedBy(innerObject.getString("createdBy"));
                        emrModel.setId(innerObject.getString("encounterMedhistoryQuestionId"));
                        // The three filters split on createdBy. For example, with user_mobile U
                        // and creators [U, D, U], "Uploaded by me" keeps 2, "Uploaded by Doctors"
                        // keeps 1 and "All" keeps 3.
                        if (selectedFilterVal.equals("All")) {
                            emrModels.add(emrModel);
                        } else if (selectedFilterVal.equals("Uploaded by me")) {
                            // Exact string comparison, so "Uploaded by me" and "Uploaded by
                            // Doctors" are complementary and together cover what "All" shows.
                            if (user_mobile.equals(innerObject.getString("createdBy"))) {
                                emrModels.add(emrModel);
                            }
                        } else if (selectedFilterVal.equals("Uploaded by Doctors")) {
                            if (!user_mobile.equals(innerObject.getString("createdBy"))) {
                                emrModels.add(emrModel);
                            }
                        }

                    }


                    // A new adapter is built each time rather than updating the old one. The empty
                    // branch binds an empty adapter so that stale rows are cleared.
                    if (emrModels.size() > 0) {
                        empty_text.setVisibility(View.GONE);
                        patHistoryAdapter = new PatEmrHistoryAdapter(getActivity(), emrModels);
                        recyclerView.setAdapter(patHistoryAdapter);
                    } else {
                        emrModels = new ArrayList<>();
                        empty_text.setVisibility(View.VISIBLE);
                        patHistoryAdapter = new PatEmrHistoryAdapter(getActivity(), emrModels);
                        recyclerView.setAdapter(patHistoryAdapter);
                    }
                    patHistoryAdapter.notifyDataSetChanged();

                    // Closes the dialog shown in onCreateView once the list is bound.
                    dismissDialog();

                } else {
                    // An empty stored array shows only the empty label, and any adapter set
                    // earlier stays attached.
                    dismissDialog();
                    empty_text.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dismissDialog();
            empty_text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {


        // Branches on the clicked view's id; ids not listed here are ignored.
        switch (v.getId()) {


            // The picker opens at myCalendar's date. monthOfYear is zero-based like
            // Calendar.MONTH, so it is set directly. Day 7 with monthOfYear 2 formats as "07-03-"
            // followed by the four-digit year.
            case R.id.illness_from:
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        CalendarPost.set(Calendar.YEAR, year);
                        CalendarPost.set(Calendar.MONTH, monthOfYear);
                        CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Locale.US keeps the digits ASCII whatever the device locale is.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        pickedDate = sdf.format(myCalendar.getTime());
                        Log.d("venky ", "d" + pickedDate);
                        illness_from.setText(pickedDate);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                Log.d("test","tyme is "+ System.currentTimeMillis());
                datePickerDialog1.show();
                break;
            // Logs the illness row count only; nothing is saved here.
            case R.id.btn_save: {
                Log.d("test", "child count is  " + illness_sub_layout.getChildCount());


            }
            break;


            // Same flow as illness_from, writing into illness_to; the shared myCalendar means the
            // next picker opens at this date.
            case R.id.illness_to:
                DatePickerDialog datePickerDialog1to = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        CalendarPost.set(Calendar.YEAR, year);
                        CalendarPost.set(Calendar.MONTH, monthOfYear);
                        CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        pickedDate = sdf.format(myCalendar.getTime());
                        Log.d("venky ", "d" + pickedDate);
                        illness_to.setText(pickedDate);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                Log.d("test","tyme is "+ System.currentTimeMillis());
                datePickerDialog1to.show();
                break;
            // Same flow, writing the surgery start date into surgeries_from.
            case R.id.surgery_from:
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        CalendarPost.set(Calendar.YEAR, year);
                        CalendarPost.set(Calendar.MONTH, monthOfYear);
                        CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        pickedDate = sdf.format(myCalendar.getTime());
                        Log.d("venky ", "d" + pickedDate);
                        surgeries_from.setText(pickedDate);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                Log.d("test","tyme is "+ System.currentTimeMillis());
                datePickerDialog2.show();
                break;
            // Same flow, writing the surgery end date into surgeries_to.
            case R.id.surgery_to:
                DatePickerDialog datePickerDialog1toSurgery = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        CalendarPost.set(Calendar.YEAR, year);
                        CalendarPost.set(Calendar.MONTH, monthOfYear);
                        CalendarPost.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        pickedDate = sdf.format(myCalendar.getTime());
                        Log.d("venky ", "d" + pickedDate);
                        surgeries_to.setText(pickedDate);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                Log.d("test","tyme is "+ System.currentTimeMillis());
                datePickerDialog1toSurgery.show();
                break;


        }

    }

    /**
     * arg0 is the clicked control inside a row, and its parent row is removed from
     * illness_sub_layout. The count check keeps the last row: with 3 rows one is removed, and with
     * 1 row nothing happens.
     */
    public void onClickRemoveIllness(View arg0) {
        if (illness_sub_layout.getChildCount() > 1) {
            illness_sub_layout.removeView((View) arg0.getParent());
        }
    }

    /**
     * Same rule for surgery rows: the clicked control's parent is removed only while more than one
     * row remains.
     */
    public void onClickRemoveSurgeries(View arg0) {
        if (surgeries_lay.getChildCount() > 1) {
            surgeries_lay.removeView((View) arg0.getParent());
        }
    }
    /**
     * Same rule for drug rows in drug_lay.
     */
    public void onClickRemoveDrug(View arg0) {
        if (drug_lay.getChildCount() > 1) {
            drug_lay.removeView((View) arg0.getParent());
        }
    }

    /**
     * Recursively enables or disables a view and every nested descendant, depth-first, setting the
     * children before the group itself. A plain view simply gets setEnabled; for example, a layout
     * holding one row of two fields is updated in the order fields, row, layout.
     */
    private void enableViews(View v, boolean enabled) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                enableViews(child, enabled);

            }
        }
        v.setEnabled(enabled);
    }

}
