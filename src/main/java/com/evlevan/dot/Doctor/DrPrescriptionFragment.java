/*
 * Shows a doctor one patient's prescriptions in two views picked by a radio group: an expandable
 * list of prescription records grouped by issued date, and a grid of uploaded prescription files.
 * On creation the fragment calls getPresciptions, which stores the returned array in
 * PregAppApplication and then calls showPrescriptions to build the date groups for the list
 * adapter. The grid data is fetched only when the grid option is first chosen, by
 * getUploadedPrescriptions; after that, imgsLoaded makes later switches reuse filteredList. Both
 * fetches handle failure the same way: if the server answered, a toast is shown; if there was no
 * response at all, the fragment logs in again and retries once, guarded by a per-request flag.
 * Tapping a grid item opens the full-image activity with the whole filteredList.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class DrPrescriptionFragment extends BaseFragment implements ReportsViewAdapter.ItemListener {
    /**
     * Set once the uploaded-files request gets a response; while it is false, choosing the grid
     * option starts that request instead of reusing filteredList.
     */
    boolean imgsLoaded=false;
    /**
     * One-shot retry flags, one per request: each is set before the re-login retry and cleared on
     * any successful response, so a run of failures with no response gets one retry and then the
     * no-internet toast.
     */
    private boolean uploadedRetried=false;
    private boolean presRetried=false;
    RequestQueue requestQueue;
    RecyclerView recyclerView;
    ReportsViewAdapter reportsViewAdapter;
    /**
     * Flat list of all prescription records parsed by showPrescriptions; its size decides whether
     * list mode shows the expandable list or the empty text.
     */
    private List<EmrModel> prescriptionModelList;
    DrPrescriptionAdapter drPrescriptionAdapter;
    EmrModel emrModel;
    String patientOPID;
    RadioGroup radioGroup;
    RadioButton listRadio,gridRadio;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    /**
     * Maps each distinct issued-date string to the records issued on that date; its keys are the
     * same strings as in expandableListTitle, which sets the group order.
     */
    HashMap<String,List<EmrModel>> expandableListDetail;
    List<EmrModel> prescriptionDetailsList;
    /**
     * Grid items built from the uploaded files; the grid adapter and onItemClick share this list,
     * and the click handler indexes it by adapter position.
     */
    ArrayList<GridItemModel> filteredList=new ArrayList<>();
    TextView empty_text;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drprescription_fragment, container, false);
        prescriptionModelList = new ArrayList<>();
        prescriptionModelList.clear();

        requestQueue= PregAppApplication.getInstance().getRequestQueue();
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
        expandableListView=(ExpandableListView)view.findViewById(R.id.expandableListView);
        radioGroup=(RadioGroup)view.findViewById(R.id.radio);
        listRadio=(RadioButton)view.findViewById(R.id.radio1);
        gridRadio=(RadioButton)view.findViewById(R.id.radio2);
        empty_text=(TextView)view.findViewById(R.id.empty_text);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int orientation = getActivity().getResources().getConfiguration().orientation;

        // Two grid columns in portrait and four in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        }
        patientOPID = SearchPatient.getCurrentOpId();
        // List mode is checked before the listener below is attached, so this first selection does
        // not fire it and does not start the uploaded-files request.
        listRadio.setChecked(true);
        // This dialog is closed by the response or error handler of getPresciptions.
        showProgressDialog();
        getPresciptions();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // List option: hide the grid, then show the expandable list only if records were
                // parsed; otherwise show the empty text.
                if (group.getCheckedRadioButtonId() == R.id.radio1) {
                    recyclerView.setVisibility(View.GONE);
                    if (prescriptionModelList.size() > 0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    }else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else{
                    expandableListView.setVisibility(View.GONE);
                    // First grid selection: fetch the files; the response handler fills and shows
                    // the grid itself.
                    if(!imgsLoaded) {
                        getUploadedPrescriptions();
                    }else{
                        // Later grid selections rebuild the adapter from the cached filteredList
                        // without a network call.
                        Log.d("filterlist",String.valueOf(filteredList.size()));
                        if(filteredList.size()>0) {
                            reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, DrPrescriptionFragment.this);
                            recyclerView.setAdapter(reportsViewAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                        }
                        else{
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }}
            }
        });
        return view;
    }


    /**
     * Fetches the patient's uploaded files, using SearchPatient.patientIdEmr and a fixed trailing
     * path segment, and turns each entry into a GridItemModel in filteredList.
     */
    private void getUploadedPrescriptions() {
        showProgressDialog();
        // Cleared on every call, including the retry after re-login, so items from an earlier call
        // are not appended twice.
        filteredList.clear();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-server.example/clinic/api/encounter/op/file/" + SearchPatient.patientIdEmr + "/5",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Set as soon as any response arrives, even an empty one, so later grid
                        // switches use the cached list rather than fetching again.
                        imgsLoaded=true;
                        uploadedRetried=false;
                        if (response.length() > 0) {
                            try {
                                // The files array is stored in the application object and read
                                // back from there for parsing.
                                PregAppApplication.setAttachments(response.getJSONArray("encounterFiles1"));
                                JSONArray jsonArray = PregAppApplication.getAttachments();
                                try {
                                    if (jsonArray.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        empty_text.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                                            Log.d("encount","Jih :  "+jsonobject.getString("encounterFileLinkId"));
                                            GridItemModel item = new GridItemModel();
                                            // getJSONObject throws JSONException if either nested
                                            // object is missing; the catch below only logs it.
                                            JSONObject fileCategory = jsonobject.getJSONObject("fileCategory");
                                            JSONObject uploadedFile = jsonobject.getJSONObject("uploadedFile");
                                            item.setDate(uploadedFile.getString("creationDate"));
                                            // Image URL is the server file path plus the stored
                                            // file name.
                                            item.setImage("https://clinic-server.example/clinic/file/" + uploadedFile.getString("newFileName"));
                                            // fileTitle is optional; when it is null the item's
                                            // title stays unset.
                                            if (!jsonobject.isNull("fileTitle"))
                                                item.setTitle(jsonobject.getString("fileTitle"));
                                            item.setCategoryId(fileCategory.getString("fileCategoryId"));
                                            item.setEncounterFileLinkId(jsonobject.getString("encounterFileLinkId"));
                                            filteredList.add(item);
                                        }
                                        reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, DrPrescriptionFragment.this);
                                        recyclerView.setAdapter(reportsViewAdapter);
                                        reportsViewAdapter.notifyDataSetChanged();
                                        dismissDialog();
                                    }else {
                                        Log.d("prescriptions","no prescriptions");
                                        dismissDialog();
                                        empty_text.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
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
                // The dialog is dismissed first, then the handler stops if the fragment has been
                // detached, because getResources and getActivity below need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                // A networkResponse means the server answered with an error, so it is reported as
                // server-down and no re-login is tried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!uploadedRetried) {
                    // No response at all: log in again and retry once
                    uploadedRetried = true;
                    // After login the whole method runs again; the boolean result is not checked.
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
        });

        requestQueue.add(volleyGetRequest);
        // Initial timeout 0 with Volley's default retry count and backoff multiplier.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Parses PregAppApplication.getPrescriptionsData into EmrModels, appends them to
     * prescriptionModelList, then groups them by issued date for the adapter. Example: records
     * issued on dates A, B, A give titles [A, B], with A mapped to two records and B to one, in
     * the order each date was first seen.
     */
    public void showPrescriptions(){
        showProgressDialog();
        try {
            JSONArray jsonArray=PregAppApplication.getPrescriptionsData();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                        EmrModel emrModel = new EmrModel();
                        prescriptionDetailsList=new ArrayList<>();
                        expandableListDetail= new HashMap<>();
                        JSONObject obj = jsonArray.getJSONObject(i);
                            emrModel.setId(obj.getString("prescriptionId"));
                            emrModel.setCreatedBy(obj.getString("createdBy"));
                            emrModel.setIssuedDate(obj.getString("issuedDate"));
                            // getInt throws if noOfDays is not numeric; the outer catch logs it
                            // and dismisses the dialog.
                            emrModel.setNoOfDays(obj.getInt("noOfDays"));
                            // drug, dosageCategory and perOral are optional; org.json isNull is
                            // also true for absent keys, so their fields stay unset when missing
                            // or null.
                            if (!obj.isNull("drug")) {
                                JSONObject drugObject = obj.getJSONObject("drug");
                                emrModel.setDrugName(drugObject.getString("drugName"));
                            }
                            emrModel.setDrugQuantity(obj.getString("quantity"));
                            // The prescriptionPath value is stored as the special instructions.
                            emrModel.setSpecialInstructions(obj.getString("prescriptionPath"));
                            if (obj.has("dosageCategory") && !obj.isNull("dosageCategory")) {
                                JSONObject dosageCategoryObj = obj.getJSONObject("dosageCategory");
                                emrModel.setDosage(dosageCategoryObj.getString("dosageCategory"));
                            }
                            if (!obj.isNull("perOral")) {
                                JSONObject perOralObj = obj.getJSONObject("perOral");
                                emrModel.setPerOralValue(perOralObj.getString("perOralName"));
                            }
                            prescriptionModelList.add(emrModel);
                    }
                // Distinct dates are kept in first-seen order using List.contains, so the group
                // order follows the server's record order.
                List<String> listOfDistinctDates = new ArrayList<>();
                for(EmrModel main:prescriptionModelList){
                    if (!listOfDistinctDates.contains(main.getIssuedDate())){
                        listOfDistinctDates.add(main.getIssuedDate());
                    }
                }
                expandableListTitle = new ArrayList<>();
                for (String issuedDate : listOfDistinctDates){
                    prescriptionDetailsList=new ArrayList<>();
                    for (EmrModel model : prescriptionModelList){
                        // Each date's group gets every record whose issued date has the same text,
                        // in list order.
                        if (issuedDate.contentEquals(model.getIssuedDate())){
                            prescriptionDetailsList.add(model);
                        }
                    }
                    expandableListDetail.put(issuedDate,prescriptionDetailsList);
                    expandableListTitle.add(issuedDate);
                }
                drPrescriptionAdapter = new DrPrescriptionAdapter(getActivity(), expandableListTitle, expandableListDetail);
                expandableListView.setAdapter(drPrescriptionAdapter);
                dismissDialog();
            }else {
                // With no records, only the empty text is made visible here.
                empty_text.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        }catch (JSONException e){
            e.printStackTrace();
            dismissDialog();
        }

    }



    @Override
    public void onItemClick(View view, int position) {
        // The position indexes filteredList directly; this is valid because the grid adapter is
        // built from this same list.
        GridItemModel itemModel = filteredList.get(position);
        Intent in = new Intent(getActivity(), FullImageReportsActivity.class);
        in.putExtra("title", itemModel.getTitle());
        // The full list and the tapped position go to the viewer so it can start at the chosen
        // image; "docPres" tells it which screen opened it.
        in.putExtra("position", position);
        in.putExtra("activity", "docPres");
        in.putExtra("selected_gallery_grid", filteredList);
        startActivity(in);

    }
    /**
     * Requests the patient's prescription records, stores the "prescriptions" array in
     * PregAppApplication and renders it with showPrescriptions.
     */
    public void getPresciptions() {
        String url = "https://clinic-server.example/clinic/api/encounter/opDetails/" + SearchPatient.patientIdEmr + "?type=prescriptions";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("venkyprescriptions",response.toString());
                        presRetried=false;
                        if (response.length() > 0) {
                            try {
                                // The dialog is closed before showPrescriptions, which opens and
                                // closes its own.
                                dismissDialog();
                                PregAppApplication.setPrescriptionsData(response.getJSONArray("prescriptions"));
                                showPrescriptions();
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
                // Stop if the fragment is detached, because getResources and getActivity below
                // need it attached.
                if (!isAdded()) {
                    return;
                }
                // The server answered with an error, so it is reported as server-down with no
                // re-login; with no response at all, one re-login and retry is made.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!presRetried) {
                    // No response at all: log in again and retry once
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
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
