/*
 * Shows a patient's uploaded prescription files as a 2- or 4-column image grid and can build a
 * date-grouped expandable list of prescriptions. onCreateView reads the patient identifiers from
 * SearchPatient and the user type from LoginPref, then calls getSupportUploadedPrescriptions,
 * whose response fills filteredList and a ReportsViewAdapter; the adapter's item callback opens
 * FullImageReportsActivity with that list. getPresciptions fetches prescriptions, stores them in
 * PregAppApplication and calls getDrugsList, which reads them back and groups them by issued date.
 * Both requests handle errors the same way: a server error shows a toast, and a failure with no
 * network response triggers one re-login through SessionTimeout before the request repeats.
 */
package com.evlevan.dot.doctorsupport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.Patient.FullImageReportsActivity;
import com.evlevan.dot.PatientAdapters.ReportsViewAdapter;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrPrescriptionAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistPrescriptionFragment extends BaseFragment implements ReportsViewAdapter.ItemListener {
    RecyclerView recyclerView;
    ReportsViewAdapter reportsViewAdapter;
    /**
     * Shared by the grid adapter, onItemClick and the full-image intent. It is cleared at the
     * start of each upload fetch and refilled from the response.
     */
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    boolean imgsLoaded = false;
    TextView empty_text;
    ExpandableListView expandableListView;
    DrPrescriptionAdapter drPrescriptionAdapter;
    EmrModel emrModel;
    List<String> expandableListTitle;
    List<EmrModel> prescriptionDetailsList;
    HashMap<String, List<EmrModel>> expandableListDetail;
    String patientIdEmr, patientOPID, provider_support, patientID;
    RequestQueue requestQueue;
    /**
     * One flag per request. Each allows a single re-login retry after a failure with no network
     * response, and the next successful response resets it.
     */
    boolean uploadedRetried = false;
    boolean presRetried = false;
    /**
     * Collects parsed prescriptions for getDrugsList, which groups them by issued date.
     */
    private List<EmrModel> prescriptionModelList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assist_description, container, false);
        prescriptionModelList = new ArrayList<>();
        prescriptionModelList.clear();
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        empty_text = (TextView) view.findViewById(R.id.empty_text);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        }

        // Patient identifiers come from SearchPatient's static getters: patientID addresses the
        // uploaded-file request and patientIdEmr the prescriptions request.
        patientOPID = SearchPatient.getCurrentOpId();
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(
                "LoginPref", Context.MODE_PRIVATE);
        // USER_TYPE is null when the preference is absent; here it is only logged.
        provider_support = sharedPreferences.getString("USER_TYPE", null);
        Log.d("providr", "is " + provider_support);
        patientID = SearchPatient.getPatientID();
        Log.d("PatientId", "is " + patientID);
        patientIdEmr = SearchPatient.getCurrentPatientIdEmr();
        Log.d("PatientIdEMr", "is " + patientIdEmr);
        Log.d("PatientOPId", "is " + patientOPID);




        getSupportUploadedPrescriptions();

        // The expandable prescription list starts hidden; the upload response switches only the
        // file grid and the empty text.
        expandableListView.setVisibility(View.GONE);


        return view;
    }


    private void getSupportUploadedPrescriptions() {


        showProgressDialog();
        // Clearing first keeps a repeated call, such as the retry after re-login, from appending
        // the same files twice.
        filteredList.clear();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-server.example/dot/api/providerSupport/op/file/" + patientID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("XXData", response.toString());
                // A successful reply resets the retry flag, so a later failure can again try one
                // re-login.
                uploadedRetried = false;
                imgsLoaded = true;
                // An empty JSON object skips parsing and only dismisses the dialog, leaving the
                // grid and the empty text as they were.
                if (response.length() > 0) {
                    try {
                        // The encounterFiles1 array is stored in PregAppApplication and read back
                        // from there. A missing key throws, and the outer catch dismisses the
                        // dialog.
                        PregAppApplication.setAttachments(response.getJSONArray("encounterFiles1"));
                        JSONArray Attachments = PregAppApplication.getAttachments();

                        try {
                            if (Attachments.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                empty_text.setVisibility(View.GONE);

                                // Each attachment becomes a GridItemModel: creation date and image
                                // URL from uploadedFile, an optional title, the category id from
                                // fileCategory, and the link id. A missing uploadedFile or
                                // fileCategory object throws, which ends the loop and skips
                                // building the adapter.
                                for (int i = 0; i < Attachments.length(); i++) {
                                    JSONObject obj = Attachments.getJSONObject(i);
                                    Log.d("encount", "Jih :  " + obj.getString("encounterFileLinkId"));
                                    GridItemModel gridItemModel = new GridItemModel();
                                    JSONObject fileCategory = obj.getJSONObject("fileCategory");
                                    JSONObject uploadedFile = obj.getJSONObject("uploadedFile");
                                    gridItemModel.setDate(uploadedFile.getString("creationDate"));
                                    // The image URL is the file-server base plus the stored
                                    // newFileName.
                                    gridItemModel.setImage("https://clinic-server.example/dot/file/" + uploadedFile.getString("newFileName"));
                                    if (!obj.isNull("fileTitle")) {
                                        gridItemModel.setTitle(obj.getString("fileTitle"));
                                    }
                                    gridItemModel.setCategoryId(fileCategory.getString("fileCategoryId"));
                                    gridItemModel.setEncounterFileLinkId(obj.getString("encounterFileLinkId"));
                                    filteredList.add(gridItemModel);

                                }

                                // A new adapter is built on every load, pointing at filteredList,
                                // with this fragment as its item listener.
                                reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, AssistPrescriptionFragment.this);
                                recyclerView.setAdapter(reportsViewAdapter);
                                reportsViewAdapter.notifyDataSetChanged();
                                dismissDialog();
                            } else {
                                Log.d("prescriptions", "no prescriptions");
                                dismissDialog();
                                empty_text.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }

                }

                // Runs after every successful reply, so the dialog also closes in the empty and
                // failed-parse cases.
                dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A detached fragment cannot read resources or start a re-login with its activity,
                // so after the dialog is dismissed the error is dropped.
                if (!isAdded()) {
                    return;
                }

                // A non-null networkResponse means the server answered with an error, which is
                // reported without retrying. No response at all leads to one re-login through
                // SessionTimeout and a repeat of the request, and a second such failure shows the
                // no-internet message.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!uploadedRetried) {
                    uploadedRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getSupportUploadedPrescriptions();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(volleyGetRequest);
        // The arguments are an initial timeout of 0 ms, at most one Volley retry, and a backoff
        // multiplier of 1.0.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }


    /**
     * Rebuilds the expandable list from the prescriptions array that getPresciptions stored in
     * PregAppApplication. The whole build sits in one try, so a missing required key
     * (prescriptionId, createdBy, issuedDate, noOfDays, quantity or prescriptionPath) abandons it
     * and only closes the dialog.
     */
    public void getDrugsList() {
        showProgressDialog();
        try {
            JSONArray prescriptionsData = PregAppApplication.getPrescriptionsData();
            if (prescriptionsData.length() > 0) {
                for (int i = 0; i < prescriptionsData.length(); i++) {
                    EmrModel emrModel = new EmrModel();
                    prescriptionDetailsList = new ArrayList<>();
                    // Both collections get fresh objects on each pass, so after the loop
                    // expandableListDetail is an empty map that the grouping below fills.
                    expandableListDetail = new HashMap<>();

                    JSONObject emrObject = prescriptionsData.getJSONObject(i);
                    emrModel.setId(emrObject.getString("prescriptionId"));
                    emrModel.setCreatedBy(emrObject.getString("createdBy"));
                    emrModel.setIssuedDate(emrObject.getString("issuedDate"));
                    emrModel.setNoOfDays(emrObject.getInt("noOfDays"));

                    if (!emrObject.isNull("drug")) {
                        JSONObject drug = emrObject.getJSONObject("drug");
                        emrModel.setDrugName(drug.getString("drugName"));
                    }

                    emrModel.setDrugQuantity(emrObject.getString("quantity"));
                    // The special-instructions field is filled from prescriptionPath.
                    emrModel.setSpecialInstructions(emrObject.getString("prescriptionPath"));
                    if (emrObject.has("dosageCategory") && !emrObject.isNull("dosageCategory")) {
                        JSONObject dosageCategoryObj = emrObject.getJSONObject("dosageCategory");
                        emrModel.setDosage(dosageCategoryObj.getString("dosageCategory"));
                    }
                    // isNull is also true for a missing key, so an absent perOral or drug object
                    // is skipped; dosageCategory is checked with has as well.
                    if (!emrObject.isNull("perOral")) {
                        JSONObject perOralObj = emrObject.getJSONObject("perOral");
                        emrModel.setPerOralValue(perOralObj.getString("perOralName"));
                    }
                    prescriptionModelList.add(emrModel);

                }
                // Group the prescriptions by their issued date
                List<String> issuedDates = new ArrayList<>();
                // Collects distinct issued dates in first-seen order. For example, prescriptions
                // dated d1, d2, d1 give titles [d1, d2], with d1 mapped to the first and third
                // prescriptions and d2 to the second.
                for (EmrModel emrModel : prescriptionModelList) {
                    if (!issuedDates.contains(emrModel.getIssuedDate())) {
                        issuedDates.add(emrModel.getIssuedDate());
                    }
                }

                expandableListTitle = new ArrayList<>();
                for (String date : issuedDates) {
                    prescriptionDetailsList = new ArrayList<>();
                    for (EmrModel emrModel : prescriptionModelList) {
                        // Dates are grouped by exact string match, so two issuedDate strings that
                        // differ in any character form separate groups.
                        if (date.contentEquals(emrModel.getIssuedDate())) {
                            prescriptionDetailsList.add(emrModel);
                        }
                    }

                    expandableListDetail.put(date, prescriptionDetailsList);

                    expandableListTitle.add(date);


                }
                // The adapter receives the ordered titles and the map from date to prescriptions;
                // each title is a key in that map.
                drPrescriptionAdapter = new DrPrescriptionAdapter(getActivity(), expandableListTitle, expandableListDetail);
                expandableListView.setAdapter(drPrescriptionAdapter);

                dismissDialog();
            } else {
                // With no prescriptions only the empty text is shown; the expandable list keeps
                // its current visibility.
                empty_text.setVisibility(View.VISIBLE);

                dismissDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes filteredList, the same list the grid adapter shows.
        GridItemModel gridModel = filteredList.get(position);
        Intent intent = new Intent(getActivity(), FullImageReportsActivity.class);
        intent.putExtra("title", gridModel.getTitle());
        intent.putExtra("position", position);
        intent.putExtra("activity", "docPres");
        // The whole list is sent as a Serializable ArrayList, so its elements must be serializable
        // for the intent to be delivered.
        intent.putExtra("selected_gallery_grid", filteredList);
        startActivity(intent);
    }

    /**
     * Fetches the patient's prescriptions by patientIdEmr and passes them to getDrugsList through
     * PregAppApplication. It opens no progress dialog itself, while getDrugsList opens and closes
     * its own.
     */
    public void getPresciptions() {

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-server.example/dot/api/encounter/opDetails/" + patientIdEmr + "?type=prescriptions", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiprescriptions", response.toString());
                presRetried = false;
                // An empty JSON object is ignored, leaving any open dialog and the list untouched.
                if (response.length() > 0) {
                    try {
                        dismissDialog();
                        PregAppApplication.setPrescriptionsData(response.getJSONArray("prescriptions"));
                        getDrugsList();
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

                // Handles errors the same way as the uploaded-file request, with presRetried
                // limiting it to one re-login and repeat.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!presRetried) {
                    presRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPresciptions();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }


}
