/*
 * Shows a selected patient's lab orders in two modes chosen by a radio group: an expandable list
 * of orders grouped by issue date, and a grid of uploaded or linked lab report images.
 * onCreateView builds the views and immediately starts getLabOrders, whose response is stored in
 * PregAppApplication and then turned into list groups by getAvailableOrders. The grid data is
 * fetched lazily by getUploadedLabOrders the first time the grid radio is picked, and is cached in
 * filteredList behind the imgsLoaded flag. Both fetches share one pattern: an error without a
 * server response triggers a single re-login through SessionTimeout, then the same request again.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Patient.FullImageReportsActivity;
import com.evlevan.dot.PatientAdapters.ReportsViewAdapter;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrLabOrderAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrLabOrdersFragment extends BaseFragment implements ReportsViewAdapter.ItemListener {
    /**
     * Flat list of all parsed orders; its size decides whether list mode shows the expandable list
     * or the empty text.
     */
    private List<EmrModel> emrModels = new ArrayList<EmrModel>();
    /**
     * labModelList collects the same orders as emrModels for grouping; labDetailsList is rebuilt
     * for each date group.
     */
    List<EmrModel> labModelList,labDetailsList;
    RequestQueue requestQueue;
    EmrModel emrModel;
    String patientOPID;
    /**
     * Maps each issue date string to the orders issued at exactly that string; its keys match the
     * entries of expandableListTitle.
     */
    HashMap<String, List<EmrModel>> expandableListDetail;
    List<String> expandableListTitle;
    DrLabOrderAdapter expandableListAdapter,drLabOrderAdapter;
    ExpandableListView expandableListView;
    RadioGroup radioGroup;
    RadioButton listRadio,gridRadio;
    RecyclerView recyclerView,recyclerViewGrid;
    TextView empty_text;
    ReportsViewAdapter reportsViewAdapter;
    /**
     * Grid items, with uploaded files first and linked lab files after; onItemClick indexes it by
     * adapter position, so its order must match the adapter's.
     */
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    /**
     * Set once the uploads response arrives and reset on a parse failure; while true, selecting
     * the grid reuses filteredList instead of fetching again.
     */
    boolean imgsLoaded = false;
    /**
     * One-shot re-login guards, one per request; each is set before the re-login and cleared on
     * the next response, so a failing request is retried at most once between responses.
     */
    boolean labOrdersRetried = false, uploadsRetried = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drlaborders_fragment, container, false);
        labModelList = new ArrayList<EmrModel>();
        emrModels.clear();
        // Fragment-owned queue used only for the uploads fetch and stopped in onDestroyView;
        // getLabOrders goes through the application-wide queue instead.
        requestQueue = Volley.newRequestQueue(getActivity());
        expandableListView = view.findViewById(R.id.expandableListView);
        radioGroup = view.findViewById(R.id.radio);
        listRadio = view.findViewById(R.id.radio1);
        gridRadio = view.findViewById(R.id.radio2);
        recyclerViewGrid = view.findViewById(R.id.recyclerViewGrid);
        empty_text = view.findViewById(R.id.empty_text);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        patientOPID = SearchPatient.getCurrentOpId();

        // Two grid columns in portrait and four in any other orientation, chosen once at view
        // creation.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            recyclerViewGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        else {
            recyclerViewGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }

        // List mode is checked before the listener is attached, so this initial selection does not
        // trigger onCheckedChanged.
        listRadio.setChecked(true);

        // Starts the orders fetch; the list stays empty until its response has been parsed by
        // getAvailableOrders.
        getLabOrders();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (group.getCheckedRadioButtonId() == R.id.radio1) {
                    // List mode hides the grid and shows the expandable list only when at least
                    // one order was parsed, otherwise the empty text.
                    recyclerViewGrid.setVisibility(View.GONE);
                    if (emrModels.size() > 0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else {
                    // Grid mode fetches from the server on its first visit; later visits rebuild
                    // the adapter from the cached filteredList.
                    expandableListView.setVisibility(View.GONE);
                    if (!imgsLoaded) {
                        getUploadedLabOrders();
                    } else {
                        if (filteredList.size() > 0) {
                            reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, DrLabOrdersFragment.this);
                            recyclerViewGrid.setAdapter(reportsViewAdapter);
                            recyclerViewGrid.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                        } else {
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerViewGrid.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        return view;
    }

    private void getUploadedLabOrders() {
        // Clearing first keeps a repeated fetch, such as the re-login retry, from appending
        // duplicates.
        showProgressDialog();
        filteredList.clear();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-api.example/dot/api/encounter/op/file/" + SearchPatient.patientIdEmr + "/4",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Marked loaded as soon as any response arrives, even an empty one, so an
                        // empty result is not fetched again on the next grid selection.
                        imgsLoaded = true;
                        uploadsRetried = false;
                        if (response.length() > 0) {
                            try {
                                JSONArray labReports, linkLabs;
                                JSONObject fileCategory, uploadedFile, jsonObject;
                                String labId;
                                // encounterFiles is written to PregAppApplication and the grid
                                // then reads it back from there; a missing encounterFiles or
                                // labLink key throws JSONException, handled by the catch below.
                                PregAppApplication.setAttachmentLabs(response.getJSONArray("encounterFiles"));
                                labReports = PregAppApplication.getAttachmentLabs();
                                Log.d("devtag123", response.getJSONArray("labLink").toString());
                                linkLabs = response.getJSONArray("labLink");

                                // The empty text is shown only when both arrays are empty; one
                                // non-empty array is enough for the grid.
                                if (labReports.length() <= 0 && linkLabs.length() <= 0) {
                                    Log.d("LabOrders", "No Uploaded LabOrders");
                                    dismissDialog();
                                    empty_text.setVisibility(View.VISIBLE);
                                    recyclerViewGrid.setVisibility(View.GONE);
                                } else {
                                    recyclerViewGrid.setVisibility(View.VISIBLE);
                                    empty_text.setVisibility(View.GONE);
                                    for (int i = 0; i < labReports.length(); i++) {
                                        jsonObject = labReports.getJSONObject(i);
                                        GridItemModel model = new GridItemModel();
                                        // getInt throws JSONException if encounterFileLinkId is
                                        // not numeric, which sends the whole grid into the catch
                                        // path.
                                        labId = String.valueOf(jsonObject.getInt("encounterFileLinkId"));
                                        fileCategory = jsonObject.getJSONObject("fileCategory");
                                        uploadedFile = jsonObject.getJSONObject("uploadedFile");
                                        model.setDate(uploadedFile.getString("creationDate"));
                                        model.setImage("https://clinic-api.example/dot/file/" + uploadedFile.getString("newFileName"));
                                        // fileTitle is optional; a JSON null leaves the model's
                                        // title unset, and that title is what onItemClick passes
                                        // on.
                                        if (!jsonObject.isNull("fileTitle"))
                                            model.setTitle(jsonObject.getString("fileTitle"));
                                        model.setCategoryId(fileCategory.getString("fileCategoryId"));
                                        model.setEncounterFileLinkId(jsonObject.getString("encounterFileLinkId"));
                                        model.setCreatedBy(jsonObject.getString("createdBy"));
                                        filteredList.add(model);
                                    }
                                    // Linked lab files carry less data: date, image URL and the
                                    // category id from encOrderId.order.orderCategory, with no
                                    // title, link id or creator.
                                    if (linkLabs.length() > 0){
                                        for (int i = 0; i < linkLabs.length(); i++) {
                                            jsonObject = linkLabs.getJSONObject(i);
                                            GridItemModel model = new GridItemModel();
                                            JSONObject orderCategory = jsonObject.getJSONObject("encOrderId").getJSONObject("order").getJSONObject("orderCategory");
                                            uploadedFile = jsonObject.getJSONObject("fileId");
                                            model.setDate(jsonObject.getString("creationDate"));
                                            model.setImage("https://clinic-api.example/dot/file/" + uploadedFile.getString("newFileName"));
                                            model.setCategoryId(orderCategory.getString("orderCategoryId"));
                                            filteredList.add(model);
                                        }
                                    }
                                    // A new adapter is built over filteredList each time;
                                    // positions follow insertion order, so 3 uploaded files and 2
                                    // linked files put the uploads at 0 to 2 and the linked files
                                    // at 3 and 4.
                                    reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, DrLabOrdersFragment.this);
                                    recyclerViewGrid.setAdapter(reportsViewAdapter);
                                    reportsViewAdapter.notifyDataSetChanged();
                                    dismissDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Resetting imgsLoaded lets the next grid selection try the fetch
                                // again after a malformed response; items added before the failure
                                // stay in filteredList until that fetch clears it.
                                imgsLoaded = false;
                                dismissDialog();
                                empty_text.setVisibility(View.VISIBLE);
                                recyclerViewGrid.setVisibility(View.GONE);
                            }
                        } else {
                            dismissDialog();
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerViewGrid.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is dismissed before the isAdded check, so it closes
                        // even when the fragment has been detached; the steps after it need
                        // resources and the activity.
                        dismissDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // A server reply or an earlier retry ends in a server-down toast; a
                        // failure with no response at all re-logs in once and then calls this
                        // method again.
                        if (error.networkResponse != null || uploadsRetried) {
                            showToast(getResources().getString(R.string.server_down));
                        } else {
                            uploadsRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getUploadedLabOrders();
                                }
                            }, getActivity());
                        }
                    }
                });
        requestQueue.add(volleyGetRequest);
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    /**
     * Fetches the patient's encounter orders and hands the orders array to getAvailableOrders
     * through PregAppApplication; no progress dialog is opened here, and the dismiss in the
     * response closes any dialog already open.
     */
    public void getLabOrders() {
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-api.example/dot/api/encounter/opDetails/" + SearchPatient.patientIdEmr + "?type=orders",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("devtaglab", response.toString());
                        labOrdersRetried = false;
                        dismissDialog();
                        // An empty response object leaves the list and the empty text untouched.
                        if (response.length() > 0) {
                            try {
                                PregAppApplication.setLabOrdersData(response.getJSONArray("orders"));
                                getAvailableOrders();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissDialog();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // Same one-shot re-login pattern as the uploads fetch, guarded by
                        // labOrdersRetried.
                        if (error.networkResponse != null || labOrdersRetried) {
                            showToast(getResources().getString(R.string.server_down));
                        } else {
                            labOrdersRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getLabOrders();
                                }
                            }, getActivity());
                        }
                    }
                });
        // Queued on the application's shared queue, so stopping this fragment's requestQueue in
        // onDestroyView does not cancel it.
        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
    }

    /**
     * Turns the stored orders array into list groups: each order becomes an EmrModel, then orders
     * are bucketed by the exact creationDate string, with dates kept in first-seen order. For
     * example, orders issued at A, B, A give titles [A, B], with A mapped to the first and third
     * orders and B to the second. Dates that differ in any character, such as seconds, form
     * separate groups.
     */
    public void getAvailableOrders() {
        showProgressDialog();
        String date, categoryName;
        JSONArray labOrdersData = PregAppApplication.getLabOrdersData();
        JSONObject lab, labOrder;
        try {
            if (labOrdersData.length() > 0) {
                for (int i = 0; i < labOrdersData.length(); i++) {
                    lab = labOrdersData.getJSONObject(i);
                    emrModel = new EmrModel();
                    labDetailsList = new ArrayList<EmrModel>();
                    // A new map is created on every pass; the one left after the loop is the one
                    // filled by the grouping below.
                    expandableListDetail = new HashMap<String, List<EmrModel>>();
                    emrModel.encounterOrderId = lab.getString("encounterOrderId");
                    emrModel.issuedDate = lab.getString("creationDate");
                    emrModel.createdBy = lab.getString("createdBy");
                    labOrder = lab.getJSONObject("order");
                    categoryName = labOrder.getJSONObject("orderCategory").getString("categoryName");
                    emrModel.name = labOrder.getString("name");
                    emrModel.category = categoryName;
                    emrModel.id = labOrder.getString("orderId");
                    // Inserts at index i; emrModels is cleared in onCreateView, so for a single
                    // call this matches appending in response order.
                    emrModels.add(i, emrModel);
                    labModelList.add(emrModel);
                }
                List<String> keyDates = new ArrayList<>();
                for (EmrModel model : labModelList) {
                    date = model.getIssuedDate();
                    Log.d("PatPrescFrag:", date + "");
                    // The contains check keeps each date once while preserving first-seen order,
                    // which becomes the group order shown.
                    if (!keyDates.contains(date))
                        keyDates.add(date);
                }
                expandableListTitle = new ArrayList<>();
                for (String keyDatesEach : keyDates) {
                    labDetailsList = new ArrayList<EmrModel>();
                    for (EmrModel model : labModelList) {
                        // contentEquals compares the characters of both strings, so grouping is an
                        // exact text match.
                        if (keyDatesEach.contentEquals(model.getIssuedDate())) {
                            labDetailsList.add(model);
                        }
                    }
                    expandableListDetail.put(keyDatesEach, labDetailsList);
                    expandableListTitle.add(keyDatesEach);
                    Log.d("keyDatesEach", "keyDatesEach " + keyDatesEach);
                }
                // Built only after all groups exist; expandableListTitle gives the group order and
                // expandableListDetail the children of each group.
                expandableListAdapter = new DrLabOrderAdapter(getActivity(), expandableListTitle, expandableListDetail);
                Log.d("PatPrescription", "expandableListTitle :" + expandableListTitle);
                Log.d("PatPrescription", "expandableListDetail :" + expandableListDetail.toString());
                expandableListView.setAdapter(expandableListAdapter);
                dismissDialog();
            } else {
                // An empty orders array shows the empty text, and the expandable list keeps
                // whatever adapter it already had.
                empty_text.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or malformed field aborts the whole build; orders parsed before the
            // failure stay in emrModels and labModelList, but no adapter is set.
            empty_text.setVisibility(View.VISIBLE);
            dismissDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops only the fragment's own queue, which carries the uploads request.
        requestQueue.stop();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from ReportsViewAdapter and indexes filteredList directly, so the adapter
        // must be built over this same list.
        GridItemModel reports = filteredList.get(position);
        Intent fullScreenIntent = new Intent(getActivity(), FullImageReportsActivity.class);
        fullScreenIntent.putExtra("title", reports.getTitle());
        fullScreenIntent.putExtra("position", position);
        fullScreenIntent.putExtra("activity", "docLab");
        // The whole list travels with the clicked position; an ArrayList goes through putExtra as
        // a Serializable, so GridItemModel has to be serializable for this to work.
        fullScreenIntent.putExtra("selected_gallery_grid", filteredList);
        startActivity(fullScreenIntent);
    }
}
