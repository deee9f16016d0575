/*
 * Shows a patient's recorded vital signs as an expandable list grouped by date, with the newest
 * value of each sign per day. onCreateView reads the user type from the "LoginPref" preferences
 * and the patient ids from SearchPatient, then passes one of two endpoints to getVitals. On
 * success the "vitalSigns" array is stored in PregAppApplication. getAvailableVitals reads it
 * back, parses it into EmrModel items and hands date titles and per-date lists to
 * DrVitalsExpandableAdapter. A progress dialog covers the request and the parsing. A separate
 * path, submitForm, checks seven entry fields in order and then builds a JSON payload with
 * saveVitals.
 */
package com.evlevan.dot.Doctor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrVitalsExpandableAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrVitalsFragment extends BaseFragment {

    /**
     * Entry fields read by the validators and by saveVitals; submitForm reaches saveVitals only
     * when every one of them is non-empty.
     */
    EditText pulse, respiration, temperature, weight, height, sistolic, diastolic;
    Button save;
    TextView date;
    TableLayout tl;

    /**
     * Reused as the per-date list while grouping, so after grouping it holds the list for the last
     * date.
     */
    List<EmrModel> vitalsDetailsList;
    /**
     * Every parsed vitals entry, in response order; each grouping step in getAvailableVitals
     * iterates over it.
     */
    private List<EmrModel> vitalsList;
    ExpandableListView expandableListView;
    DrVitalsExpandableAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Maps a date to the latest vitals of that date; it is handed to the adapter together with
     * expandableListTitle, which holds the same date strings as keys.
     */
    HashMap<String, List<EmrModel>> expandableListDetail;
    /**
     * Key is creationDate + "_" + vitalSignId and value is the largest encounterVitalsignId seen
     * for that pair, e.g. "D_7" -> "15".
     */
    HashMap<String,String> expandableListDetailVitalSign;
    /**
     * Created in onCreateView and stopped in onDestroyView.
     */
    RequestQueue requestQueue;
    String patientOPID, patientIdEmr, patientID;
    String provider_support;
    TextView empty_text;
    /**
     * The array that getVitals stored, read back at the start of getAvailableVitals.
     */
    JSONArray jsonArray;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DrVitalsFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drvitals_fragment, container, false);

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        vitalsList = new ArrayList<>();
        vitalsList.clear();
        SharedPreferences msharedPreferences = getActivity().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        provider_support = msharedPreferences.getString("USER_TYPE", null);
        Log.d("providr", "is "+provider_support);

        empty_text=(TextView) rootView.findViewById(R.id.empty_text);

        requestQueue = Volley.newRequestQueue(getActivity());

        // Ids of the patient chosen in SearchPatient; which one goes into the URL depends on the
        // user type.
        patientOPID = SearchPatient.getCurrentOpId();
        patientIdEmr = SearchPatient.getCurrentPatientIdEmr();
        patientID = SearchPatient.getPatientID();

        Log.d("providrpat", "is "+patientID);

        // Dismissed by the listeners in getVitals when the request completes or fails.
        showProgressDialog();

        // Provider-support users fetch vitals by patientID; every other user type fetches the
        // encounter's vitals by patientIdEmr.
        if (provider_support.equals("Provider_Support")) {
            getVitals("https://dot.example/dot/api/providerSupport/op/vitalSign/" + patientID);
        } else {
            getVitals("https://dot.example/dot/api/encounter/opDetails/" + patientIdEmr + "?type=vitals");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still pending after the view
            // is torn down are not processed.
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    /**
     * Checks fields in display order and stops at the first empty one, so only that field gets an
     * error. Example: pulse filled and respiration empty sets the respiration error, leaves
     * temperature onward unchecked and skips saveVitals and the toast.
     */
    private void submitForm() {
        if (!validatePulse()) {
            return;
        }

        if (!validateRespiration()) {
            return;
        }

        if (!validateTemperature()) {
            return;
        }

        if (!validateWeight()) {
            return;
        }

        if (!validateHeight()) {
            return;
        }
        if (!validateBpSistolic()) {
            return;
        }
        if (!validateBpDiastolic()) {
            return;
        }

        saveVitals();

        Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern as the six validators below: empty text sets the field's error message from
     * resources and fails, while any text, even spaces, passes and clears an earlier error.
     */
    private boolean validatePulse() {
        if (pulse.getText().length() == 0) {
            pulse.setError(getString(R.string.error_pulse));
            return false;
        }

        pulse.setError(null);
        return true;
    }

    private boolean validateRespiration() {
        if (respiration.getText().length() == 0) {
            respiration.setError(getString(R.string.error_respiration));
            return false;
        }

        respiration.setError(null);
        return true;
    }

    private boolean validateTemperature() {
        if (temperature.getText().length() == 0) {
            temperature.setError(getString(R.string.error_temperature));
            return false;
        }

        temperature.setError(null);
        return true;
    }

    private boolean validateWeight() {
        if (weight.getText().length() == 0) {
            weight.setError(getString(R.string.error_weight));
            return false;
        }

        weight.setError(null);
        return true;
    }

    private boolean validateHeight() {
        if (height.getText().length() == 0) {
            height.setError(getString(R.string.error_height));
            return false;
        }

        height.setError(null);
        return true;
    }

    private boolean validateBpSistolic() {
        if (sistolic.getText().length() == 0) {
            sistolic.setError(getString(R.string.error_bpsistolic));
            return false;
        }

        sistolic.setError(null);
        return true;
    }

    private boolean validateBpDiastolic() {
        if (diastolic.getText().length() == 0) {
            diastolic.setError(getString(R.string.error_bpdiastolic));
            return false;
        }

        diastolic.setError(null);
        return true;
    }

    // Builds the vitals payload locally; it is not sent anywhere
    public void saveVitals() {
        JSONObject vitalsMainObject = new JSONObject();
        try {
            vitalsMainObject.put("", pulse.getText().toString());
            vitalsMainObject.put("", respiration.getText().toString());
            vitalsMainObject.put("", temperature.getText().toString());
            vitalsMainObject.put("", weight.getText().toString());
            vitalsMainObject.put("", height.getText().toString());
            vitalsMainObject.put("", sistolic.getText().toString());
            vitalsMainObject.put("", diastolic.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to url on the fragment's queue. A non-empty response is cached in
     * PregAppApplication and then rendered by getAvailableVitals.
     */
    public void getVitals(String url) {
            final VolleyGetRequest jsonObjReq = new VolleyGetRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("venkyvenky",""+ response.toString());
                            JSONArray result;
                            try {
                                // An empty JSON object skips parsing entirely.
                                if(response.length()>0){
                                    dismissDialog();
                                    // Throws JSONException when "vitalSigns" is missing or is not
                                    // an array; the catch logs it and closes the dialog.
                                    result = response.getJSONArray("vitalSigns");
                                    PregAppApplication.setVitalsData(result);
                                    getAvailableVitals();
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
                    // The dialog is closed first so it does not linger. The UI work is skipped
                    // once the fragment is detached, since getResources and getActivity need an
                    // attached host.
                    if (!isAdded()) {
                        return;
                    }
                    // A networkResponse means the server answered with an error status; without
                    // one there was no answer at all.
                    if (error.networkResponse != null) {
                        showToast(getResources().getString(R.string.server_down));
                    } else {
                        // No response from the server: treated as an expired session
                        SessionTimeout.getInstance().sessionLogin(getActivity());
                    }
                }
            });
            requestQueue.add(jsonObjReq);
        // Initial timeout 0 ms, one retry, backoff multiplier 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1,1.0f));

    }

    /**
     * Parses the cached array into vitalsList and keeps the newest entry per date and vital sign.
     * It groups those entries by date in first-seen order and binds them to the list; an empty
     * array shows empty_text instead.
     */
    public void getAvailableVitals() {
        // Shown again for the parsing; both branches and the catch close it.
        showProgressDialog();

        try {
            jsonArray = PregAppApplication.getVitalsData();

            int length = jsonArray.length();
            if(length>0) {
                for(int i=0; i<jsonArray.length(); i++){
                    final EmrModel vitals = new EmrModel();
                    // These are recreated on every pass, so after the loop they are fresh empty
                    // containers that the grouping steps fill.
                    vitalsDetailsList = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    expandableListDetailVitalSign = new HashMap<>();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    vitals.setCreatedBy(jsonObject.getString("createdBy"));
                    vitals.setEncounterVitalsignId(jsonObject.getString("encounterVitalsignId"));
                    vitals.setValue1(jsonObject.getString("value1"));
                    vitals.setCreationDate(jsonObject.getString("creationDate"));
                    // Each entry nests its sign id and name under "vitalsign". A missing key
                    // throws JSONException and stops the whole list from being built.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("vitalsign");
                    vitals.setVitalSignId(jsonObject1.getString("vitalSignId"));
                    vitals.setVitalsign(jsonObject1.getString("vitalSign"));

                    vitalsList.add(vitals);
                }

                // The order in which dates first appear becomes the order of the groups on screen.
                List<String> keyDates = new ArrayList<>();

                for(EmrModel item:vitalsList){
                    //put dates to list removing duplicates
                    if(!keyDates.contains(item.getCreationDate())){
                        //put date to list
                        keyDates.add(item.getCreationDate());
                    }
                }

                // Ids are parsed as ints so they compare as numbers. Example: two pulse entries on
                // one date with ids "9" and "15" keep "15", whereas a text comparison would rank
                // "9" higher.
                for(EmrModel item:vitalsList){
                    //Map date and vitalSignId to the highest encounterVitalsignId
                    if(!expandableListDetailVitalSign.containsKey(item.getCreationDate()+"_"+item.getVitalSignId())){
                        expandableListDetailVitalSign.put(item.getCreationDate()+"_"+item.getVitalSignId(),item.getEncounterVitalsignId());
                    }else{
                        // Walks the keys to find the one already known to exist; only that
                        // matching key triggers the id comparison.
                        for(String pKey:expandableListDetailVitalSign.keySet()){
                            if(pKey.equals(item.getCreationDate()+"_"+item.getVitalSignId())){
                                int eStrOld = Integer.parseInt(expandableListDetailVitalSign.get(item.getCreationDate()+"_"+item.getVitalSignId()));
                                int eStrCurrent = Integer.parseInt(item.getEncounterVitalsignId());

                                if(eStrCurrent>eStrOld)
                                    expandableListDetailVitalSign.put(item.getCreationDate()+"_"+item.getVitalSignId() ,item.getEncounterVitalsignId());
                            }
                        }

                    }
                }

                //Keep only the latest entry of each vital sign per day

                List<EmrModel> latestVitals = new ArrayList<>();

                for(EmrModel item:vitalsList){

                        // The loop above added every item's key, so this check passes for each
                        // item.
                        if(expandableListDetailVitalSign.containsKey(item.getCreationDate()+"_"+item.getVitalSignId())){
                            String vitalSignD = expandableListDetailVitalSign.get(item.getCreationDate()+"_"+item.getVitalSignId());

                            if(item.getEncounterVitalsignId() == vitalSignD){
                                latestVitals.add(item);
                            }
                        }
                }

                expandableListTitle = new ArrayList<>();

                // Example: dates A and B with latest entries A-pulse, B-pulse and A-weight give
                // titles [A, B], with A -> [pulse, weight] and B -> [pulse].
                for (String keyDate : keyDates) {
                    vitalsDetailsList = new ArrayList<>();

                    for (EmrModel item : latestVitals) {
                        if (keyDate.contentEquals(item.getCreationDate())) {
                            vitalsDetailsList.add(item);
                        }
                    }

                    expandableListDetail.put(keyDate, vitalsDetailsList);

                    expandableListTitle.add(keyDate);

                    Log.d("keyDatesEach", "keyDatesEach " + keyDate);
                }

                for(String item:expandableListTitle){
                    Log.d("expandableListTitleEach","expandableListTitleEach "+item);
                }

                // The adapter receives the title list and the map keyed by those same date
                // strings.
                expandableListAdapter = new DrVitalsExpandableAdapter(getActivity(), expandableListTitle, expandableListDetail);
                expandableListView.setAdapter(expandableListAdapter);

                dismissDialog();


            }else{
                // With no entries the list gets no adapter, and the empty message is shown
                // instead.
                empty_text.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        }catch (JSONException e){
            e.printStackTrace();
            dismissDialog();
        }

    }

}
