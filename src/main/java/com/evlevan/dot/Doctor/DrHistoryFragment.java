/*
 * Shows a patient's medical history on a doctor's screen as a list of question-and-answer entries.
 * onCreateView attaches drHistoryAdapter, which is built over emrModels, to the RecyclerView. It
 * then reads the current patient ids from SearchPatient, shows a progress dialog and calls
 * getHistory. getHistory fetches the history with Volley and caches the returned array in
 * PregAppApplication, and getAvailableQuestions reads that cached array back into emrModels and
 * refreshes the adapter. A second loader, getHistoryFormData, turns form-style history records
 * into HistoryFormModel objects and groups them by creation date for the ExpandableListView.
 */
package com.evlevan.dot.Doctor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.PatEmrHistoryExpandableAdapter;
import com.evlevan.dot.PatientModels.HistoryFormModel;
import com.evlevan.dot.PatientModels.HistoryModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrHistoryAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.DividerItemDecoration;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrHistoryFragment extends BaseFragment {
    /**
     * Rebuilt for each creation date in getHistoryFormData, so every date key in
     * expandableListDetail maps to its own list object.
     */
    List<HistoryFormModel> historyDetailsList;
    List<String> expandableListTitle;
    /**
     * Maps each creation-date title to the forms created on that date. The expandable adapter gets
     * it together with expandableListTitle, and every title added there also gets a key here.
     */
    HashMap<String,List<HistoryFormModel>> expandableListDetail;
    HashMap<String, String> expandableListDetailHistory;
    PatEmrHistoryExpandableAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    /**
     * Holds every form record parsed from one getHistoryFormData response, in response order. It
     * is replaced with a new list at the start of each call.
     */
    private List<HistoryFormModel> historyFormList;
    /**
     * Read from SearchPatient in onCreateView and used only in the form-details request path.
     * getHistory reads SearchPatient.patientIdEmr directly instead.
     */
    String patientId;

    String patientOPID;
    RecyclerView recyclerView;
    TextView empty_text;
    DrHistoryAdapter drHistoryAdapter;
    /**
     * Created in onCreateView and stopped in onDestroyView. The requests in this class are queued
     * through PregAppApplication.
     */
    RequestQueue requestQueue;
    /**
     * One-shot retry flag for getHistory. It is set before the session-refresh retry and cleared
     * on any successful response, so two failures in a row without a response end in a toast
     * rather than repeated retries.
     */
    private boolean historyRetried;

    EmrModel emrModel;
    /**
     * Backs drHistoryAdapter. getAvailableQuestions appends to it and then calls
     * notifyDataSetChanged so the rows appear.
     */
    private List<EmrModel> emrModels = new ArrayList<EmrModel>();

    /**
     * Per-record sublists that getHistoryFormData reassigns for each form record before handing
     * them to that record's HistoryFormModel.
     */
    private List<HistoryModel> majorIllnessList = new ArrayList<>(), majorSurgeriesList = new ArrayList<>(), drugAllergiesList = new ArrayList<>();


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public DrHistoryFragment(){

    }
    /**
     * Builds the view and starts loading. The order matters: the adapter must be attached and the
     * patient ids read before getHistory runs, because its callbacks fill the adapter's list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       final View rootView = inflater.inflate(R.layout.drhistory_fragment, container, false);
       // emrModels is a field, so it outlives the view. Clearing it keeps a recreated view from
       // showing entries from an earlier load next to the new ones.
       emrModels.clear();

        // A fresh queue is made for each view and stopped again in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity());

        expandableListView=(ExpandableListView)rootView.findViewById(R.id.expandableListView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        empty_text=(TextView) rootView.findViewById(R.id.empty_text);

        // Keeps the soft keyboard hidden while this read-only screen is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        drHistoryAdapter = new DrHistoryAdapter(getActivity(), emrModels);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        // Draws a divider between rows of the vertical list.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(drHistoryAdapter);

        // Both ids come from static state in SearchPatient, so a patient must be selected there
        // before this fragment is shown.
        patientOPID = SearchPatient.getCurrentOpId();
        patientId = SearchPatient.getCurrentPatientIdEmr();

        // Dismissed in getHistory's callbacks or at the end of getAvailableQuestions.
        showProgressDialog();
        getHistory();

        return rootView;

    }
    /**
     * Fills the list from the history array cached in PregAppApplication, not from the network, so
     * getHistory must have stored it first. Each element needs a question object with a question
     * string, plus answer, dateOfAnswer and createdBy strings. Any missing key throws
     * JSONException, which the catch block handles.
     */
    public void getAvailableQuestions() {

        showProgressDialog();
        JSONArray historyData = PregAppApplication.getHistoryData();
        try{
            // An empty cached array skips the loop and shows the empty-state text instead of rows.
            if(historyData.length() > 0) {

                for (int i = 0; i < historyData.length(); i++) {
                    JSONObject responseObject = historyData.getJSONObject(i);
                    JSONObject  question = responseObject.getJSONObject("question");
                        emrModel = new EmrModel();
                        emrModel.name = question.getString("question");
                        emrModel.answer = responseObject.getString("answer");
                        emrModel.date = responseObject.getString("dateOfAnswer");
                        emrModel.createdBy = responseObject.getString("createdBy");

                        // Inserting at index i keeps the array order while the list started empty.
                        // For example, elements 0, 1 and 2 land at positions 0, 1 and 2.
                        emrModels.add(i, emrModel);

                }
                drHistoryAdapter.notifyDataSetChanged();
                dismissDialog();

            }
            else {
                dismissDialog();
                empty_text.setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e) {
            // Elements parsed before the bad one stay in emrModels. The adapter is refreshed so
            // they still show, and the empty text appears only when none were parsed.
            e.printStackTrace();
            dismissDialog();
            drHistoryAdapter.notifyDataSetChanged();
            if (emrModels.isEmpty()) {
                empty_text.setVisibility(View.VISIBLE);
            }
        }
    }

/**
 * Requests the op details of type medicalHistory for SearchPatient.patientIdEmr. On success it
 * caches the medicalHistory array and hands off to getAvailableQuestions. On failure it either
 * reports the error or refreshes the session and retries once.
 */
public void getHistory() {
    VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.example/dot/api/encounter/opDetails/" + SearchPatient.patientIdEmr +"?type=medicalHistory",
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.d("drmedicalHistory",response.toString());
                    // Cleared on every success, so a later failure without a response again gets
                    // one retry.
                    historyRetried = false;

                    // Only a response object with at least one key is processed. An empty object
                    // leaves the list as it was.
                    if (response.length() > 0) {


                        try {
                            // The dialog is closed here, then getAvailableQuestions opens it again
                            // and closes it when parsing ends.
                            dismissDialog();
                            // Throws JSONException when the response has no medicalHistory array.
                            // That path shows the empty text and skips getAvailableQuestions.
                            PregAppApplication.setHistoryData(response.getJSONArray("medicalHistory"));
                            getAvailableQuestions();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            empty_text.setVisibility(View.VISIBLE);
                        }

                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    // The fragment may have been detached while the request was in flight.
                    // getResources throws in that state, so the handler stops here.
                    if (!isAdded()) {
                        return;
                    }

                    // A non-null networkResponse means the server did reply, with an error, and
                    // that is reported as server down. With no reply at all the request is retried
                    // once after a session login.
                    if (error.networkResponse != null) {
                        showToast(getResources().getString(R.string.server_down));
                    } else if (!historyRetried) {
                        // No response: refresh the session and retry
                        historyRetried = true;
                        // Once the login succeeds, getHistory runs again with historyRetried
                        // already true. For example: a first failure without a response triggers
                        // this retry, and a second such failure reaches the no-internet toast
                        // below.
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                getHistory();
                            }
                        }, getActivity());
                    } else {
                        // Reached only when the single retry has already been spent and there was
                        // still no response.
                        showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });


    PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
}

    /**
     * Loads form details for patientId and turns each element of data into one HistoryFormModel.
     * The checkbox-style medicalHistory entries set boolean flags on the model. The
     * medicalHistoryDetails entries are split into major illness, major surgery and drug allergy
     * lists. The finished records are then grouped by creation date into titles and children for
     * the expandable list.
     */
    private void getHistoryFormData() {

        showProgressDialog();
        // A new list per call, so records from an earlier response are not mixed in.
        historyFormList = new ArrayList<>();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.example/dot/api/encounter/op/" + patientId+"/formDetails",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a response with success true is handled. A missing success key
                            // throws JSONException, which the catch at the end handles.
                            if (response.getBoolean("success")) {
                                Log.d("test","history form resp is "+response.toString());
                                dismissDialog();
                                // isNull is true both for a missing data key and for an explicit
                                // JSON null, and either case leaves the screen unchanged.
                                if(!response.isNull("data")){
                                    if (response.getJSONArray("data").length() > 0) {
                                        empty_text.setVisibility(View.GONE);
                                        for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                            // These three holders are reset for every record.
                                            // expandableListDetail is filled only by the grouping
                                            // step after this loop, so the map created for the
                                            // last record is the one that gets used.
                                            historyDetailsList=new ArrayList<>();
                                            expandableListDetail = new HashMap<>();
                                            expandableListDetailHistory = new HashMap<>();
                                            JSONObject prOb = response.getJSONArray("data").getJSONObject(i);
                                            JSONArray medHistRes = prOb.getJSONArray("medicalHistory");
                                            JSONArray medHistDetRes = prOb.getJSONArray("medicalHistoryDetails");

                                            // One model per data element. Its fields come only
                                            // from that element's medicalHistory and
                                            // medicalHistoryDetails arrays.
                                            HistoryFormModel historyFormModel = new HistoryFormModel();
                                            for (int k = 0; k < medHistRes.length(); k++) {
                                                // Overwritten by each entry, so the model keeps the
                                                // creationDate of the last medicalHistory entry.
                                                // With entries dated A then B it ends up with B, and
                                                // with an empty array it is never set.
                                                historyFormModel.setCreationDate(medHistRes.getJSONObject(k).getString("creationDate"));

                                                JSONObject med = medHistRes.getJSONObject(k);
                                                String details = med.getString("details");
                                                // Labels must match exactly, including case, and
                                                // labels with no case are skipped. Each case copies
                                                // isCheck into the matching flag; if a label
                                                // repeats, the later entry wins. A missing isCheck
                                                // throws JSONException and abandons the whole
                                                // response.
                                                switch (details) {
                                                    case "Blindness":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setBlindness(true);
                                                        } else {
                                                            historyFormModel.setBlindness(false);
                                                        }
                                                        break;
                                                    case "Deafness":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setDeafness(true);
                                                        } else {
                                                            historyFormModel.setDeafness(false);
                                                        }
                                                        break;
                                                    case "Dumbness":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setDumbness(true);
                                                        } else {
                                                            historyFormModel.setDumbness(false);
                                                        }
                                                        break;
                                                    case "Facial disformation":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setFacial_disformation(true);
                                                        } else {
                                                            historyFormModel.setFacial_disformation(false);
                                                        }
                                                        break;
                                                    case "Cleft Plate":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setCleft_plate(true);
                                                        } else {
                                                            historyFormModel.setCleft_plate(false);
                                                        }
                                                        break;
                                                    case "Stammering":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setStammering(true);
                                                        } else {
                                                            historyFormModel.setStammering(false);
                                                        }
                                                        break;
                                                    case "Handicapped legs":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setHandicapped_legs(true);
                                                        } else {
                                                            historyFormModel.setHandicapped_legs(false);
                                                        }
                                                        break;
                                                    case "Handicapped hands":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setHandicapped_hands(true);
                                                        } else {
                                                            historyFormModel.setHandicapped_hands(false);
                                                        }
                                                        break;
                                                    case "Bent Spine":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setBent_spine(true);
                                                        } else {
                                                            historyFormModel.setBent_spine(false);
                                                        }
                                                        break;
                                                    case "Diabetes":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setDiabetes(true);
                                                        } else {
                                                            historyFormModel.setDiabetes(false);
                                                        }
                                                        break;
                                                    case "Hyper Tension":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setHyper_tension(true);
                                                        } else {
                                                            historyFormModel.setHyper_tension(false);
                                                        }
                                                        break;
                                                    case "High Cholesterol":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setHigh_cholesterol(true);
                                                        } else {
                                                            historyFormModel.setHigh_cholesterol(false);
                                                        }
                                                        break;
                                                    case "Astham":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setAstham(true);
                                                        } else {
                                                            historyFormModel.setAstham(false);
                                                        }
                                                        break;
                                                    case "Single Gene Disorders":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setSingle_gene_disorders(true);
                                                        } else {
                                                            historyFormModel.setSingle_gene_disorders(false);
                                                        }
                                                        break;
                                                    case "Any Kind of Cancer":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setAny_kind_of_cancers(true);
                                                        } else {
                                                            historyFormModel.setAny_kind_of_cancers(false);
                                                        }
                                                        break;
                                                    // The occupation labels below use the same
                                                    // isCheck-to-flag mapping as the condition labels
                                                    // above.
                                                    case "Working Woman":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setWorking_women(true);
                                                        } else {
                                                            historyFormModel.setWorking_women(false);
                                                        }
                                                        break;
                                                    case "House Wife":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setHouse_wife(true);
                                                        } else {
                                                            historyFormModel.setHouse_wife(false);
                                                        }
                                                        break;
                                                    case "Travelling Job":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setTravelling_job(true);
                                                        } else {
                                                            historyFormModel.setTravelling_job(false);
                                                        }
                                                        break;
                                                    // The habit labels follow the same pattern. Any flag
                                                    // whose label is absent from the array keeps the
                                                    // model's default value.
                                                    case "Smoking":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setSmoking(true);
                                                        } else {
                                                            historyFormModel.setSmoking(false);
                                                        }
                                                        break;
                                                    case "Alcohol":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setAlcohol(true);
                                                        } else {
                                                            historyFormModel.setAlcohol(false);
                                                        }
                                                        break;
                                                    case "Narcotics":
                                                        if (med.getBoolean("isCheck")) {
                                                            historyFormModel.setNarcotics(true);
                                                        } else {
                                                            historyFormModel.setNarcotics(false);
                                                        }
                                                        break;

                                                }


                                            }

                                            // Three separate passes over medicalHistoryDetails
                                            // each keep only entries whose formDetails equals one
                                            // exact label. Major illness entries need details,
                                            // fromDate, toDate and historyDetails strings.
                                            majorIllnessList = new ArrayList<>();
                                            for (int j = 0; j < medHistDetRes.length(); j++) {
                                                HistoryModel historyModel = new HistoryModel();

                                                JSONObject med = medHistDetRes.getJSONObject(j);
                                                String details = med.getString("formDetails");
                                                if (details.equals("Major illness")) {
                                                    historyModel.setDetails(med.getString("details"));
                                                    historyModel.setFromDate(med.getString("fromDate"));
                                                    historyModel.setToDate(med.getString("toDate"));
                                                    historyModel.setHistoryDetails(med.getString("historyDetails"));

                                                    majorIllnessList.add(historyModel);
                                                }


                                            }

                                            // Same filter for the Major surgeries label, reading
                                            // the same four fields.
                                            majorSurgeriesList = new ArrayList<>();
                                            for (int j = 0; j < medHistDetRes.length(); j++) {
                                                HistoryModel historyModel = new HistoryModel();

                                                JSONObject med = medHistDetRes.getJSONObject(j);
                                                String details = med.getString("formDetails");
                                                if (details.equals("Major surgeries")) {
                                                    historyModel.setDetails(med.getString("details"));
                                                    historyModel.setFromDate(med.getString("fromDate"));
                                                    historyModel.setToDate(med.getString("toDate"));
                                                    historyModel.setHistoryDetails(med.getString("historyDetails"));

                                                    majorSurgeriesList.add(historyModel);
                                                }


                                            }

                                            // Drug allergy entries read only historyDetails and
                                            // details. Dates are not read, so those keys may be
                                            // absent.
                                            drugAllergiesList = new ArrayList<>();
                                            for (int j = 0; j < medHistDetRes.length(); j++) {
                                                HistoryModel hMode = new HistoryModel();

                                                JSONObject med = medHistDetRes.getJSONObject(j);
                                                String details = med.getString("formDetails");
                                                if (details.equals("Drug Allergies")) {
                                                    hMode.setHistoryDetails(med.getString("historyDetails"));
                                                    hMode.setDetails(med.getString("details"));
                                                    drugAllergiesList.add(hMode);
                                                }


                                            }

                                            // Each record gets the lists built for it in this
                                            // iteration, because the fields were reassigned above.
                                            historyFormModel.setMajorIllnessList(majorIllnessList);
                                            historyFormModel.setMajorSurgeriesList(majorSurgeriesList);
                                            historyFormModel.setDrugAllergiesList(drugAllergiesList);

                                            historyFormList.add(historyFormModel);
                                        }
                                        if (historyFormList.size() > 0) {
                                            empty_text.setVisibility(View.GONE);
                                            // Group the forms by their creation date
                                            List<String> keyDatesEach = new ArrayList<>();
                                            // Collects distinct creation dates in first-seen
                                            // order, using equals, so dates group only when their
                                            // strings match exactly. For example, forms dated D1,
                                            // D2 and D1 give the titles D1 and D2.
                                            for (HistoryFormModel historyFormModel : historyFormList) {

                                                Log.d("PatPrescFrag:", "" + historyFormModel.getCreationDate());
                                                if (!keyDatesEach.contains(historyFormModel.getCreationDate()))
                                                    keyDatesEach.add(historyFormModel.getCreationDate());

                                            }
                                            expandableListTitle = new ArrayList<>();
                                            for (String eachkeyDatesEach : keyDatesEach) {
                                                historyDetailsList=new ArrayList<>();
                                                // For each date, collects the forms with that exact
                                                // date. Continuing the example, the D1 group holds
                                                // forms 1 and 3 and the D2 group holds form 2.
                                                for (HistoryFormModel historyFormModel : historyFormList) {
                                                    if(eachkeyDatesEach.contentEquals(historyFormModel.getCreationDate()))
                                                        historyDetailsList.add(historyFormModel);
                                                }
                                                expandableListDetail.put(eachkeyDatesEach, historyDetailsList);
                                                expandableListTitle.add(eachkeyDatesEach);
                                                Log.d("keyDatesEach","keyDatesEach "+eachkeyDatesEach);

                                            }
                                            // Titles and the date map are passed together. Every
                                            // title has a key in expandableListDetail, so each
                                            // group has its children.
                                            expandableListAdapter = new PatEmrHistoryExpandableAdapter(getActivity(), expandableListTitle, expandableListDetail,"Doc");
                                            Log.d("PatPrescription","expandableListTitle :"+expandableListTitle);
                                            Log.d("PatPrescription","expandableListDetail :"+expandableListDetail.toString());
                                            expandableListView.setAdapter(expandableListAdapter);
                                            dismissDialog();
                                        } else {
                                            empty_text.setVisibility(View.VISIBLE);
                                            expandableListTitle = new ArrayList<>();
                                            expandableListDetail = new HashMap<>();
                                            expandableListAdapter = new PatEmrHistoryExpandableAdapter(getActivity(), expandableListTitle, expandableListDetail,"Doc");
                                            Log.d("PatPrescription","expandableListTitle :"+expandableListTitle);
                                            Log.d("PatPrescription","expandableListDetail :"+expandableListDetail.toString());
                                            expandableListView.setAdapter(expandableListAdapter);
                                            dismissDialog();
                                        }
                                    }else {
                                        // An empty data array hides the expandable list entirely
                                        // and shows only the empty-state text.
                                        empty_text.setVisibility(View.VISIBLE);
                                        expandableListView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error abandons the whole response, so records parsed before
                            // the error are not shown either.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // Stops if the fragment is no longer attached, because getResources and
                        // getContext need a host.
                        if (!isAdded()) {
                            return;
                        }

                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else {
                            // With no response, this asks for a session login. It does not
                            // re-issue this request, unlike getHistory.
                            SessionTimeout.getInstance().sessionLogin(getContext());
                        }
                    }
                });


        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
