/*
 * Fetches the current patient's vital signs and shows them in an expandable list grouped by
 * creation date, filtered by who uploaded them. onCreateView reads the login and patient
 * preferences, sets up the filter spinner and calls getVitals. getVitals requests the vitals for
 * the id held in PatElectronicMedicalRecords.patientIDs and stores the returned array in
 * PregAppApplication. getAvailableVitals reads that array back, filters it, keeps the highest
 * encounter id per date and vital sign, and builds the titles and map handed to
 * PatVitalsExpandableAdapter. The preferences must be read before the first fetch, because the
 * filters compare each record's createdBy with user_mobile.
 */
package com.evlevan.dot.Patient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.PatientAdapters.PatVitalsExpandableAdapter;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatVitalsFragment extends BaseFragment {

    ExpandableListView expandableListView;
    PatVitalsExpandableAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * Maps each creation date, used as a group title, to the vitals listed under it; rebuilt from
     * scratch on every call to getAvailableVitals.
     */
    HashMap<String, List<EmrModel>> expandableListDetail;
    List<EmrModel> vitalsDetailsList;
    /**
     * Key is creationDate + "_" + vitalSignId, and the value is the largest encounterVitalsignId
     * seen for that key.
     */
    HashMap<String, String> expandableListDetailVitalSign;
    private List<EmrModel> vitalsList;
    int leftMargin = 10;
    int topMargin = 10;
    int rightMargin = 80;
    int bottomMargin = 10;
    JSONArray jsonArray;
    TextView empty_text;
    TableLayout tl;
    TextView date;
    String[] filterType = {"All", "Uploaded by me", "Uploaded by Doctors"};
    Spinner spinner_vitals_filter;
    /**
     * Holds the spinner text; getAvailableVitals compares it with the exact filter labels, so any
     * other text adds no records unless it is "All".
     */
    String selectedFilterVal;
    String pulse_value;
    String pulse_text;

    /**
     * user_mobile holds the login USER_NAME and is compared with each record's createdBy to tell
     * the user's own uploads from others.
     */
    String user_name, user_mobile;
    String patientOPID;
    String patientId;
    /**
     * Allows only one re-login and retry per failure run; a successful response clears it.
     */
    boolean vitalsRetried;

    private String mParam1;
    private String mParam2;

    public PatVitalsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.pat_fragment_vitals, container, false);

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        empty_text = (TextView) rootView.findViewById(R.id.empty_text);
        spinner_vitals_filter = (Spinner) rootView.findViewById(R.id.spinner_vitals_filter);

        user_mobile = getContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_NAME", null);
        Log.d("usermobile","is "+user_mobile);

        SharedPreferences pref = getContext().getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        user_name = pref.getString("username", null);

        patientOPID = pref.getString("opId", null);
        patientId = pref.getString("PatientId", null);

        // The dialog opened here is closed by the response, error and parsing paths below.
        showProgressDialog();


        Log.d("test", "companion names val is in vitals form is " + PatElectronicMedicalRecords.ComapanionNames);
        Log.d("test", "companion Id  val is in vitals form is" + PatElectronicMedicalRecords.patientIDs);

        // These labels must match the strings tested in getAvailableVitals exactly, or that filter
        // never matches.
        List<String> values = new ArrayList<String>();
        values.add("All");
        values.add("Uploaded by me");
        values.add("Uploaded by Doctors");
        values.add("Uploaded by DocAssist");


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, values);
        spinner_vitals_filter.setAdapter(adapter);
        spinner_vitals_filter.setVisibility(View.VISIBLE);


        spinner_vitals_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFilterVal = "The city is " + parent.getItemAtPosition(position).toString();

                Toast.makeText(parent.getContext(), selectedFilterVal, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Log.d("Item", "Clicked");
        // Before the user picks anything, the selection is position 0, "All", so the first load
        // shows every record.
        selectedFilterVal = spinner_vitals_filter.getSelectedItem().toString();
        getVitals();


        // A Spinner keeps a single listener, so this one replaces the toast listener set above,
        // and every new selection fetches again with the chosen filter.
        spinner_vitals_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFilterVal = spinner_vitals_filter.getSelectedItem().toString();
                getVitals();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    /**
     * Queues a GET for the patient's vitals and hands a non-empty reply on to getAvailableVitals
     * through PregAppApplication's stored array.
     */
    public void getVitals() {
      String url = "https://dot.example/dot/api/"+"encounter/opDetails/"+PatElectronicMedicalRecords.patientIDs +"?type=vitals";
       

        // prepare the Request
        VolleyGetRequest getRequest = new VolleyGetRequest(url,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clearing the flag on success means a later failure can again trigger one
                        // re-login and retry.
                        vitalsRetried = false;

                        Log.d("venkyvitals", response.toString());
                        dismissDialog();

                        // An empty JSON object leaves the list as it was and only closes the
                        // dialog.
                        if (response.length() > 0) {

                            try {
                                JSONArray vitalSigns = response.getJSONArray("vitalSigns");
                                // Stored in the application object because getAvailableVitals
                                // reads its input from there rather than taking a parameter.
                                PregAppApplication.setVitalsData(vitalSigns);
                                dismissDialog();
                                getAvailableVitals();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissDialog();
                            }



                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // getResources throws when the fragment is no longer attached, so a reply
                        // arriving after it is detached is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // A network response means the server answered with an error status. No
                        // response is treated as an expired session: it logs in again and repeats
                        // the request once.
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!vitalsRetried) {
                            vitalsRetried = true;
                            // After a successful login the same request is sent again; with
                            // vitalsRetried now true, a second failure without a response shows
                            // the no-internet message.
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getVitals();
                                }
                            }, getActivity());
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                }
        );
        PregAppApplication.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Turns the stored vitals array into the grouped list for the adapter: filter by uploader,
     * keep one record per date and vital sign, then group by date.
     */
    public void getAvailableVitals() {
        vitalsList = new ArrayList<>();

        Log.d("test", "selected filter val is:  "+  selectedFilterVal);
        try {

            jsonArray = PregAppApplication.getVitalsData();

            // An empty array only shows the empty text; the adapter keeps what it last showed.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    EmrModel emrModel = new EmrModel();
                    // These are recreated for every record, so only the instances made on the last
                    // pass are used below; they start empty for the grouping.
                    vitalsDetailsList = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    expandableListDetailVitalSign = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    emrModel.setCreatedBy(jsonObject.getString("createdBy"));
                    emrModel.setEncounterVitalsignId(jsonObject.getString("encounterVitalsignId"));
                    emrModel.setValue1(jsonObject.getString("value1"));
                    emrModel.setCreationDate(jsonObject.getString("creationDate"));

                    JSONObject vitalSign = jsonObject.getJSONObject("vitalsign");

                    emrModel.setVitalSignId(vitalSign.getString("vitalSignId"));
                    emrModel.setVitalsign(vitalSign.getString("vitalSign"));

                    // providerSupport can be JSON null; a mobile is copied only when it holds an
                    // object.
                    if(!jsonObject.isNull("providerSupport")) {
                        JSONObject providerSupport = jsonObject.getJSONObject("providerSupport");
                        emrModel.setMobile(providerSupport.getString("mobile"));
                    }

                    // Filter rules: "All" keeps everything, "Uploaded by me" keeps records whose
                    // createdBy equals user_mobile, and the two other filters keep records created
                    // by someone else, split by whether providerSupport is present.
                    if (selectedFilterVal.equals("All")) {
                        vitalsList.add(emrModel);
                    }
                    else {
                        if (selectedFilterVal.equals("Uploaded by me")) {
                            if (user_mobile.equals(jsonObject.getString("createdBy"))) {
                                   vitalsList.add(emrModel);
                            }
                        } else if (selectedFilterVal.equals("Uploaded by Doctors")) {
                            Log.d("xxlog", String.valueOf(jsonObject.getString("providerSupport").equals("null")));
                            // A JSON null read with getString comes back as the text "null", which
                            // is how a missing provider is detected here.
                            if (!user_mobile.equals(jsonObject.getString("createdBy")) && jsonObject.getString("providerSupport").equals("null")) {
                                vitalsList.add(emrModel);
                            }
                        } else if (selectedFilterVal.equals("Uploaded by DocAssist")) {
                            boolean noProviderSupport = jsonObject.getString("providerSupport").equals("null");
                            Log.d("xxlogs", String.valueOf(!noProviderSupport));
                            // For example, a record created by another user with a providerSupport
                            // object counts as DocAssist, while the same record with a null
                            // providerSupport counts as Doctors.
                            if (!user_mobile.equals(jsonObject.getString("createdBy")) && !jsonObject.getString("providerSupport").equals("null")) {
                                vitalsList.add(emrModel);
                            }
                        }
                    }
                }
                dismissDialog();


                if (vitalsList.size()>0) {
                    empty_text.setVisibility(View.GONE);
                    // Dates keep the order in which they first appear in the response, with
                    // duplicates dropped, and that order becomes the group order.
                    List<String> keyDates = new ArrayList<>();

                    for (EmrModel emrModel : vitalsList) {

                        if(!keyDates.contains(emrModel.getCreationDate())) {
                            keyDates.add(emrModel.getCreationDate());
                        }

                    }



                    // keep the highest encounter vital sign id per date and vital sign
                    for (EmrModel emrModel : vitalsList)
                    {
                        if (!expandableListDetailVitalSign.containsKey(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId()))
                        {
                            expandableListDetailVitalSign.put(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId(), emrModel.getEncounterVitalsignId());
                        }
                        else
                        {
                            // Scans the key set for the matching key and replaces the stored id
                            // only when the new one is numerically larger; for example, ids "12"
                            // then "15" for key "D_3" leave "15".
                            for(String key: expandableListDetailVitalSign.keySet())
                            {
                                if(key.equals(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId()))
                                {
                                    int EncounterVitalsign= Integer.parseInt(expandableListDetailVitalSign.get(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId()));
                                    int latest= Integer.parseInt(emrModel.getEncounterVitalsignId());
                                    if(latest>EncounterVitalsign)
                                    {
                                        expandableListDetailVitalSign.put(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId(), emrModel.getEncounterVitalsignId());
                                    }
                                }
                            }

                        }

                    }


                    // Builds the list that feeds the groups by checking each filtered record
                    // against the id stored for its date and vital sign.
                    List<EmrModel> vitalsDetailsL = new ArrayList<>();
                    for (EmrModel emrModel : vitalsList)
                    {
                        if (expandableListDetailVitalSign.containsKey(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId()))
                        {
                            String temp = expandableListDetailVitalSign.get(emrModel.getCreationDate() + "_" + emrModel.getVitalSignId());
                            if(emrModel.getEncounterVitalsignId() == temp)
                            {
                                vitalsDetailsL.add(emrModel);
                            }

                        }

                    }


                    expandableListTitle = new ArrayList<>();

                    // Every date in keyDates gets an entry, holding each kept record whose
                    // creation date equals that date.
                    for (String strT: keyDates)
                    {

                        vitalsDetailsList = new ArrayList<>();
                        for (EmrModel emodel: vitalsDetailsL)
                        {
                            if (strT.contentEquals(emodel.getCreationDate()))
                            {
                                vitalsDetailsList.add(emodel);

                            }
                        }

                        expandableListDetail.put(strT,vitalsDetailsList);
                        expandableListTitle.add(strT);
                        Log.d("keyDatesEach", "keyDatesEach "+strT);
                    }


                    for(String stringExpandT : expandableListTitle)
                    {
                        Log.d("expandableListTitleEach", "expandableListTitleEach "+stringExpandT);
                    }


                    // The adapter also receives this fragment along with the titles and the
                    // per-date map.
                    expandableListAdapter = new PatVitalsExpandableAdapter(getActivity(), expandableListTitle, expandableListDetail, this);
                    expandableListView.setAdapter(expandableListAdapter);



                }

                else {
                    // When the filter leaves nothing, an empty adapter replaces the old list and
                    // the empty text is shown.
                    expandableListTitle = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    expandableListAdapter = new PatVitalsExpandableAdapter(getActivity(), expandableListTitle, expandableListDetail, this);
                    expandableListView.setAdapter(expandableListAdapter);
                    empty_text.setVisibility(View.VISIBLE);
                    dismissDialog();

                }
                dismissDialog();
            }
            else {
                empty_text.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        }

        catch (JSONException exception) {
            exception.printStackTrace();
            dismissDialog();
        }

    }
}
