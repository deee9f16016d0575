/*
 * Shows a patient's prescriptions in two modes chosen by a radio group: prescription records
 * grouped by issued date in an expandable list, and a grid of uploaded prescription files. Each
 * mode fetches JSON with Volley and stores the raw array in PregAppApplication. It then rebuilds
 * its models, keeping only the entries that pass the spinner's current filter, which compares
 * createdBy with the stored username. imgsLoaded records whether the file grid was the last mode
 * loaded, so a spinner change refetches that mode. On a network error with no response, each
 * loader logs in again once through SessionTimeout and then repeats itself; its retried flag is
 * cleared on the next success.
 */
package com.evlevan.dot.Patient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.PatPrescExpandableListAdapter;
import com.evlevan.dot.PatientAdapters.ReportsViewAdapter;
import com.evlevan.dot.PatientModels.GridItemModel;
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

public class PatPrescriptionFragment extends BaseFragment implements ReportsViewAdapter.ItemListener {
    /**
     * Maps each issued date to the prescription records carrying exactly that date text;
     * expandableListTitle holds the same keys in first-seen order for the adapter.
     */
    HashMap<String, List<EmrModel>> expandableListDetail;
    PatPrescExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<EmrModel> prescriptionDetailsList;
    List<String> expandableListTitle;
    RecyclerView recyclerView;
    RadioGroup radioGroup;
    ArrayList<String> arrayList1;
    RadioButton grid, gridone;
    /**
     * Filtered records from the last parse; the list-mode radio branch checks its size to choose
     * between the list and the empty text without refetching.
     */
    private List<EmrModel> prescriptionModelList = new ArrayList<>();
    String user_name, user_mobile;
    /**
     * Current spinner label; both loaders compare it by exact string, so the labels added to
     * arrayList1 and the literals in the filters must stay identical.
     */
    String patientOPID, patientId, selectedFilterVal;
    TextView empty_text;
    /**
     * Grid items that passed the filter; onItemClick indexes into this list by adapter position,
     * so every ReportsViewAdapter must be built on this same list.
     */
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    /**
     * True once the file grid has loaded; the list-mode radio branch sets it back to false, and
     * the spinner listener uses it to pick which loader to rerun.
     */
    boolean imgsLoaded = false;
    Spinner spinner_prescriptions_filter;
    ReportsViewAdapter reportsViewAdapter;
    /**
     * One-shot guards so a failed request triggers only one re-login and retry before the user
     * sees the no-internet message.
     */
    boolean uploadsRetried, prescriptionsRetried;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view1 = inflater.inflate(R.layout.pat_fragment_prescription, container, false);

        expandableListView = (ExpandableListView) view1.findViewById(R.id.expandableListView);
        recyclerView = view1.findViewById(R.id.recyclerView);
        radioGroup = view1.findViewById(R.id.radio);
        grid = view1.findViewById(R.id.radio1);
        gridone = view1.findViewById(R.id.radio2);
        empty_text = view1.findViewById(R.id.empty_text);
        spinner_prescriptions_filter = view1.findViewById(R.id.spinner_prescriptions_filter);


        // Filter labels backing the spinner adapter; the radio handler appends or removes a fourth
        // label depending on which mode is shown.
        arrayList1 = new ArrayList<>();
        arrayList1.add("All");
        arrayList1.add("Uploaded by me");
        arrayList1.add("Uploaded by Doctors");

        final ArrayAdapter adp = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                arrayList1);
        spinner_prescriptions_filter.setAdapter(adp);

        //Check display orientation
        int orientation = getActivity().getResources().getConfiguration().orientation;

        // Portrait lays out the file grid in two columns; any other orientation uses four.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }

        // Checked before the radio listener is attached, so it triggers no reload; list mode is
        // the starting state and matches the getPrescriptions call below.
        grid.setChecked(true);
        SharedPreferences sharedPreferences_login_pref = getContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        user_mobile = sharedPreferences_login_pref.getString("USER_NAME", null);

        Log.d("test","login pref user mobile is "+user_name);


        // The patient username read here is what the filters compare against each entry's
        // createdBy; opId and PatientId are read from the same preferences.
        SharedPreferences sharedPreferences_pref = getContext().getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        user_name = sharedPreferences_pref.getString("username", null);
        patientOPID = sharedPreferences_pref.getString("opId", null);
        patientId = sharedPreferences_pref.getString("PatientId", null);
        Log.d("test","pat pref user name is "+user_name);
        // Read before the first load because getAvailablePrescriptions filters on it; right after
        // setAdapter the selection is the first label, "All".
        selectedFilterVal = spinner_prescriptions_filter.getSelectedItem().toString();

        Log.d("test", "companion names val is in prescription form is "+PatElectronicMedicalRecords.ComapanionNames);
        Log.d("test", "companion Id  val is in prescription form is"+PatElectronicMedicalRecords.patientIDs);
        getPrescriptions();



        // Each new filter triggers a fresh network fetch of whichever mode was last loaded, not a
        // re-filter of cached data.
        spinner_prescriptions_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedFilterVal = spinner_prescriptions_filter.getSelectedItem().toString();

                if (imgsLoaded) {
                    getUploadedPrescriptions();
                } else {
                    getPrescriptions();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // List mode: removes the extra label, which has no matching branch in
                // getAvailablePrescriptions, re-sets the adapter so the spinner sees the change,
                // and shows the already parsed records without a new request.
                if (group.getCheckedRadioButtonId() == R.id.radio1) {
                    imgsLoaded = false;
                    arrayList1.remove("Uploaded by DocAssist");
                    spinner_prescriptions_filter.setAdapter(adp);
                    recyclerView.setVisibility(View.GONE);
                    if (prescriptionModelList.size() > 0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else if (group.getCheckedRadioButtonId() == R.id.radio2) {
                    expandableListView.setVisibility(View.GONE);
                    arrayList1.add("Uploaded by DocAssist");

                    if (!imgsLoaded) {
                        getUploadedPrescriptions();
                    } else {
                        if (filteredList.size() > 0) {
                            reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, PatPrescriptionFragment.this);
                            recyclerView.setAdapter(reportsViewAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                        } else {
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
// Listview Group expanded listener
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collapsed listener
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {


            }
        });

        // Listview on child click listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                return false;
            }
        });

        return view1;


    }

    /**
     * Fetches the files attached to PatElectronicMedicalRecords.patientIDs and fills filteredList
     * with the ones that pass the spinner filter. On success it builds one GridItemModel per entry
     * and binds a new ReportsViewAdapter. An empty filter result still binds an adapter, over an
     * empty list, so earlier items disappear.
     */
    private void getUploadedPrescriptions() {
        showProgressDialog();
        filteredList = new ArrayList<>();
        filteredList.clear();

        SharedPreferences sharedPreferences_patPref = getContext().getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        String patientId = sharedPreferences_patPref.getString("PatientId", null);

        // Both the id segment and the trailing path segment come from static or fixed values, not
        // from the patientId read just above.
        String url_ = "https://dot.example/dot/api/encounter/op/file/" + PatElectronicMedicalRecords.patientIDs + "/5";

        VolleyGetRequest volleyGetReq_FileUpload = new VolleyGetRequest(url_,
                new Response.Listener<JSONObject>()

                {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A successful reply clears the retry guard, so a later failure may again
                        // trigger one re-login.
                        uploadsRetried = false;
                        dismissDialog();
                        imgsLoaded = true;
                        Log.d("robinyyyPresc", response.toString());
                        // An empty JSON object leaves the grid and empty text as they were; the
                        // dialog is already dismissed above.
                        if (response.length() > 0) {
                            try {
                                // The array is stored on the application object first and read
                                // back, so the loop below works on the stored copy.
                                PregAppApplication.setAttachments(response.getJSONArray("encounterFiles1"));
                                JSONArray jsonArray_ = PregAppApplication.getAttachments();

                                if(jsonArray_.length() > 0){
                                    recyclerView.setVisibility(View.VISIBLE);
                                    empty_text.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray_.length(); i++) {
                                        // Per-entry try: an entry missing encounterFileLinkId,
                                        // fileCategory, uploadedFile or createdBy, or with a
                                        // non-numeric link id, is skipped alone and the rest still
                                        // load.
                                        try {
                                            JSONObject jsonObject1 = jsonArray_.getJSONObject(i);
                                            GridItemModel gridItemModel = new GridItemModel();
                                            int encounterFileLinkId = jsonObject1.getInt("encounterFileLinkId");
                                            JSONObject fileCategory = jsonObject1.getJSONObject("fileCategory");
                                            JSONObject uploadedFile = jsonObject1.getJSONObject("uploadedFile");
                                            gridItemModel.setEncounterFileLinkId(jsonObject1.getString("encounterFileLinkId"));
                                            gridItemModel.setDate(uploadedFile.getString("creationDate"));
                                            gridItemModel.setCreatedBy(jsonObject1.getString("createdBy"));
                                            // The displayed image URL is the file server base
                                            // joined with the stored file name from uploadedFile.
                                            gridItemModel.setImage("https://dot.example/dot/file/" + uploadedFile.getString("newFileName"));

                                            // fileTitle may be null
                                            if (!jsonObject1.isNull("fileTitle")) {
                                                gridItemModel.setTitle(jsonObject1.getString("fileTitle"));
                                            }
                                            gridItemModel.setCategoryId(fileCategory.getString("fileCategoryId"));

                                            // With user "p1", entries by p1, by "d1" with
                                            // providerSupport null, and by "d2" with
                                            // providerSupport set: "All" keeps three, "Uploaded by
                                            // me" keeps the first, "Uploaded by Doctors" keeps the
                                            // second, and "Uploaded by DocAssist" keeps the third.
                                            if (selectedFilterVal.equals("All")) {
                                                filteredList.add(gridItemModel);
                                            } else if (selectedFilterVal.equals("Uploaded by me")) {
                                                if (user_name.equals(jsonObject1.getString("createdBy"))) {
                                                    filteredList.add(gridItemModel);
                                                }
                                            } else if (selectedFilterVal.equals("Uploaded by Doctors")) {
                                                if (!user_name.equals(jsonObject1.getString("createdBy"))) {
                                                    // getString turns a JSON null into the text "null",
                                                    // so the string comparison is how a missing
                                                    // providerSupport is detected.
                                                    if (jsonObject1.getString("providerSupport").equals("null")) {
                                                        filteredList.add(gridItemModel);
                                                    }
                                                }
                                            } else if (selectedFilterVal.equals("Uploaded by DocAssist")) {
                                                if (!user_name.equals(jsonObject1.getString("createdBy"))) {
                                                    if (!jsonObject1.getString("providerSupport").equals("null")) {
                                                        filteredList.add(gridItemModel);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A new adapter is bound each time rather than updating the
                                    // old one, because filteredList was replaced at the start of
                                    // the method.
                                    if (filteredList.size() > 0) {
                                        empty_text.setVisibility(View.GONE);
                                        reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, PatPrescriptionFragment.this);
                                        recyclerView.setAdapter(reportsViewAdapter);
                                        reportsViewAdapter.notifyDataSetChanged();
                                        dismissDialog();
                                    } else {
                                        // No entry passed the filter: an empty adapter clears the
                                        // old thumbnails and the empty text is shown.
                                        filteredList = new ArrayList<>();
                                        empty_text.setVisibility(View.VISIBLE);
                                        reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, PatPrescriptionFragment.this);
                                        recyclerView.setAdapter(reportsViewAdapter);
                                        reportsViewAdapter.notifyDataSetChanged();
                                        dismissDialog();
                                    }
                                }else {
                                    Log.d("prescriptions", "no prescriptions");
                                    dismissDialog();
                                    empty_text.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissDialog();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // The isAdded check comes before getResources and showToast, which need the fragment
            // attached to an activity.
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                // A non-null networkResponse means the server answered with an error status,
                // reported as server down; a null one means no reply, which gets one re-login and
                // retry.
                if (error.networkResponse != null)
                    showToast(getResources().getString(R.string.server_down));
                else if (!uploadsRetried) {
                    uploadsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getUploadedPrescriptions();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }
        );

        // Adding request to request queue
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetReq_FileUpload);
        // DefaultRetryPolicy arguments are initial timeout in milliseconds, maximum retries and
        // backoff multiplier: 0 ms, one retry, multiplier 1.0.
        RetryPolicy mRetryPolicy = new DefaultRetryPolicy(
                0,
                1,
                1.0f);
        volleyGetReq_FileUpload.setRetryPolicy(mRetryPolicy);

    }

    /**
     * Fetches the prescription records for PatElectronicMedicalRecords.patientIDs and hands
     * parsing to getAvailablePrescriptions through the array stored on PregAppApplication. Its
     * error handling mirrors getUploadedPrescriptions, with its own retry guard. The request goes
     * through addToRequestQueue and keeps the default retry policy.
     */
    public void getPrescriptions() {
        String url = "https://dot.example/dot/api/encounter/opDetails/" + PatElectronicMedicalRecords.patientIDs+"?type=prescriptions";


        VolleyGetRequest getRequest = new VolleyGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        prescriptionsRetried = false;
                        Log.d("robinpresc", response.toString());
                        dismissDialog();
                        if (response.length() > 0) {
                            try {
                                // A reply without a "prescriptions" array throws here and is only
                                // logged, so the list keeps whatever it showed before.
                                PregAppApplication.setPrescriptionsData(response.getJSONArray("prescriptions"));
                                getAvailablePrescriptions();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissDialog();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!prescriptionsRetried) {
                    prescriptionsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPrescriptions();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(getRequest);

    }

    /**
     * Parses the stored prescription array into EmrModel records, keeps those that pass the
     * spinner filter and groups them by issued date into the expandable list. Any missing required
     * key aborts the whole rebuild through the outer catch, unlike the per-entry catch used for
     * files.
     */
    public void getAvailablePrescriptions() {
        prescriptionModelList = new ArrayList<>();

        try {
            JSONArray prescriptionJsonArray = PregAppApplication.getPrescriptionsData();

            Log.d("TEST", "json array in Presc is : " + prescriptionJsonArray.length());
            if (prescriptionJsonArray.length() > 0) {

                for (int j = 0; j < prescriptionJsonArray.length(); j++) {
                    EmrModel emr = new EmrModel();
                    prescriptionDetailsList = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    // issuedDate, noOfDays, quantity, prescriptionPath and createdBy are required;
                    // drug, dosageCategory and perOral are read only when present and not null.
                    JSONObject jsonObjectReadRecord = prescriptionJsonArray.getJSONObject(j);

                    emr.setIssuedDate(jsonObjectReadRecord.getString("issuedDate"));
                    emr.setNoOfDays(jsonObjectReadRecord.getInt("noOfDays"));
                    if (!jsonObjectReadRecord.isNull("drug")) {
                        emr.setDrugName(jsonObjectReadRecord.getJSONObject("drug").getString("drugName"));
                    }
                    emr.setDrugQuantity(jsonObjectReadRecord.getString("quantity"));
                    // The prescriptionPath value is stored in the model's special-instructions
                    // field, which is what the list adapter receives.
                    emr.setSpecialInstructions(jsonObjectReadRecord.getString("prescriptionPath"));
                    emr.setCreatedBy(jsonObjectReadRecord.getString("createdBy"));


                    if (jsonObjectReadRecord.has("dosageCategory") && !jsonObjectReadRecord.isNull("dosageCategory")) {
                        emr.setDosage(jsonObjectReadRecord.getJSONObject("dosageCategory").getString("dosageCategory"));
                    }
                    if (!jsonObjectReadRecord.isNull("perOral")) {
                        emr.setPerOralValue(jsonObjectReadRecord.getJSONObject("perOral").getString("perOralName"));
                    }

                    // Only three labels are handled here; any other filter value, such as
                    // "Uploaded by DocAssist", keeps no records and leads to the empty text.
                    if (selectedFilterVal.equals("All")) {
                        prescriptionModelList.add(emr);
                    } else if (selectedFilterVal.equals("Uploaded by me")) {
                        if (user_name.equals(jsonObjectReadRecord.getString("createdBy"))) {
                            prescriptionModelList.add(emr);
                        }
                    } else if (selectedFilterVal.equals("Uploaded by Doctors")) {
                        if (!user_name.equals(jsonObjectReadRecord.getString("createdBy"))) {
                            prescriptionModelList.add(emr);
                        }
                    }
                }

                if (prescriptionModelList.size() > 0) {
                    empty_text.setVisibility(View.GONE);
                    // Collects distinct issued dates in first-seen order: records dated A, B, A
                    // give keys [A, B], and A's group gets records 0 and 2.
                    List<String> keyDatesList = new ArrayList<String>();
                    for (EmrModel prescriptionModel : prescriptionModelList) {
                        Log.d("PatPrescFrag:", prescriptionModel.getIssuedDate() + "");
                        if (!keyDatesList.contains(prescriptionModel.getIssuedDate())) {
                            keyDatesList.add(prescriptionModel.getIssuedDate());
                        }
                    }
                    expandableListTitle = new ArrayList<>();
                    for (String keydateEach : keyDatesList) {
                        prescriptionDetailsList = new ArrayList<>();
                        for (EmrModel prescriptionModel : prescriptionModelList) {
                            // contentEquals compares the full date text, so two entries for the
                            // same day with different time text form separate groups.
                            if (keydateEach.contentEquals(prescriptionModel.getIssuedDate())) {
                                prescriptionDetailsList.add(prescriptionModel);
                            }
                        }
                        expandableListDetail.put(keydateEach, prescriptionDetailsList);
                        expandableListTitle.add(keydateEach);
                        Log.d("keyDatesEach", "keyDatesEach " + keydateEach);

                    }

                    expandableListAdapter = new PatPrescExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    Log.d("PatPrescription", "expandableListTitle :" + expandableListTitle);
                    Log.d("PatPrescription", "expandableListDetail :" + expandableListDetail.toString());
                    expandableListView.setAdapter(expandableListAdapter);
                    dismissDialog();

                } else {
                    empty_text.setVisibility(View.VISIBLE);
                    expandableListTitle = new ArrayList<>();
                    expandableListDetail = new HashMap<>();
                    expandableListAdapter = new PatPrescExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
                    Log.d("PatPrescription", "expandableListTitle :" + expandableListTitle);
                    Log.d("PatPrescription", "expandableListDetail :" + expandableListDetail.toString());
                    expandableListView.setAdapter(expandableListAdapter);
                    dismissDialog();
                }
                dismissDialog();
            } else {
                empty_text.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
        }
    }

    /**
     * Opens the full-screen viewer at the tapped position with the whole filtered list, so the
     * viewer can page through the same items the grid showed. The list goes as a Serializable
     * extra, so GridItemModel must be serializable; the "patPres" tag identifies the caller to the
     * viewer.
     */
    @Override
    public void onItemClick(View view, int position) {
        GridItemModel ls = filteredList.get(position);
        Intent intent = new Intent(getActivity(), FullImageReportsActivity.class);
        intent.putExtra("title", ls.getTitle());
        intent.putExtra("position", position);
        intent.putExtra("activity", "patPres");
        intent.putExtra("selected_gallery_grid", filteredList);
        startActivity(intent);
    }
}
