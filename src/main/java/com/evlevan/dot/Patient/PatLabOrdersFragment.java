/*
 * Loads one patient's lab orders and lab report files from the server and shows them under two
 * radio tabs: an expandable list of orders grouped by date, and an image grid. Orders are fetched
 * once when the view is created. They are stored in PregAppApplication, then read back by
 * getAvailableOrders, which builds expandableListTitle and expandableListDetail for
 * LabOrdersAdapter. Report files are fetched only on the first switch to the second tab, flattened
 * into filteredList, and reused on later switches through imgsLoaded. Both requests share one
 * error rule: an HTTP error response shows a toast, and a failure with no response runs
 * SessionTimeout's Login and repeats the request when it reports success.
 */
package com.evlevan.dot.Patient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.ReportsViewAdapter;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lab Orders tab of the patient EMR. radio1 lists the lab orders of the chosen patient grouped by
 * date; radio2 shows the uploaded lab-report images and the results the labs sent back. An image
 * opens in FullImageReportsActivity.
 */
public class PatLabOrdersFragment extends BaseFragment implements ReportsViewAdapter.ItemListener {

    ExpandableListView expandableListView;
    RecyclerView recyclerView;
    RadioGroup radioGroup;
    RadioButton grid, gridone;
    TextView empty_text;
    /**
     * Orders parsed from the last orders response; its size decides between the list and
     * empty_text on the first tab.
     */
    List<EmrModel> labModelList = new ArrayList<>();
    /**
     * expandableListTitle holds each distinct creation date once, in first-seen order, and
     * expandableListDetail maps that same string to its orders; LabOrdersAdapter reaches the map
     * only through the title list, so every title must have a map entry.
     */
    List<String> expandableListTitle = new ArrayList<>();
    HashMap<String, List<EmrModel>> expandableListDetail = new HashMap<>();
    /**
     * Backs the report grid and is also the list sent to FullImageReportsActivity; onItemClick
     * indexes it by adapter position, so it must be the same list the current ReportsViewAdapter
     * was built from.
     */
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    ReportsViewAdapter reportsViewAdapter;
    /**
     * Turns true as soon as a report response arrives, even if parsing then fails, so later visits
     * to the second tab redraw filteredList instead of fetching again.
     */
    boolean imgsLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pat_lab_orders_fragment, container, false);

        expandableListView = view.findViewById(R.id.expandableListView);
        recyclerView = view.findViewById(R.id.recyclerView);
        radioGroup = view.findViewById(R.id.radio);
        grid = view.findViewById(R.id.radio1);
        gridone = view.findViewById(R.id.radio2);
        empty_text = view.findViewById(R.id.empty_text);

        // The grid has two columns in portrait and four in any other orientation, chosen when the
        // view is created.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }

        // radio1 is checked before the listener below is attached, so no onCheckedChanged fires
        // here; getAvailableOrders later reads grid.isChecked() to decide whether to show the
        // loaded orders.
        grid.setChecked(true);
        getLabOrders();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first tab only changes visibility, because the orders adapter was already
                // set when the orders arrived; an empty labModelList shows empty_text instead.
                if (group.getCheckedRadioButtonId() == R.id.radio1) {
                    recyclerView.setVisibility(View.GONE);
                    if (labModelList.size() > 0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else if (group.getCheckedRadioButtonId() == R.id.radio2) {
                    expandableListView.setVisibility(View.GONE);
                    // Files are fetched on the first visit only; that response calls showReports
                    // itself if this tab is still checked when it arrives.
                    if (!imgsLoaded) {
                        getUploadedLabReports();
                    } else {
                        showReports();
                    }
                }
            }
        });

        return view;
    }

    public void getLabOrders() {
        showProgressDialog();
        String url = "https://dot.example/dot/api/encounter/opDetails/" + PatElectronicMedicalRecords.patientIDs + "?type=orders";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        Log.d("PatLabOrders", response.toString());
                        try {
                            // A missing or null orders key is stored as an empty array, so
                            // getAvailableOrders still runs and shows empty_text instead of
                            // keeping an older list.
                            if (!response.isNull("orders")) {
                                PregAppApplication.setLabOrdersData(response.getJSONArray("orders"));
                            } else {
                                PregAppApplication.setLabOrdersData(new JSONArray());
                            }
                            getAvailableOrders();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // The error can arrive after the fragment was detached; getResources and
                        // getActivity are only reached while it is still added.
                        if (!isAdded()) {
                            return;
                        }
                        // A non-null networkResponse means the server answered with an error
                        // status, so only a toast is shown. Without one, the orders are requested
                        // again after Login reports true, and only if the fragment is still added
                        // then.
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (getActivity() != null) {
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    if (result && isAdded()) {
                                        getLabOrders();
                                    }
                                }
                            }, getActivity());
                        }
                    }
                });
        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Rebuilds the orders view from the array stored in PregAppApplication, not from the response
     * object. An entry missing any key it reads, such as order.orderCategory.categoryName, is
     * skipped alone while the loop continues.
     */
    public void getAvailableOrders() throws JSONException {
        labModelList = new ArrayList<>();
        JSONArray labOrdersData = PregAppApplication.getLabOrdersData();
        for (int i = 0; i < labOrdersData.length(); i++) {
            try {
                JSONObject lab = labOrdersData.getJSONObject(i);
                JSONObject order = lab.getJSONObject("order");
                EmrModel emrModel = new EmrModel();
                emrModel.encounterOrderId = lab.getString("encounterOrderId");
                emrModel.issuedDate = lab.getString("creationDate");
                emrModel.createdBy = lab.getString("createdBy");
                emrModel.name = order.getString("name");
                emrModel.id = order.getString("orderId");
                emrModel.category = order.getJSONObject("orderCategory").getString("categoryName");
                labModelList.add(emrModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Grouping example: orders created at A, B, A in that order give titles [A, B], with group
        // A holding two orders. Keys are compared as exact strings, so only identical
        // getIssuedDate values share a group.
        expandableListTitle = new ArrayList<>();
        expandableListDetail = new HashMap<>();
        for (EmrModel model : labModelList) {
            String date = model.getIssuedDate();
            if (!expandableListDetail.containsKey(date)) {
                expandableListDetail.put(date, new ArrayList<EmrModel>());
                expandableListTitle.add(date);
            }
            expandableListDetail.get(date).add(model);
        }
        // A new adapter is set on every load, so the list reflects the freshly built title list
        // and map rather than the previous ones.
        expandableListView.setAdapter(new LabOrdersAdapter(getActivity(), expandableListTitle, expandableListDetail));

        // Visibility is changed only while the first tab is showing, so a late orders response
        // does not cover the report grid.
        if (grid.isChecked()) {
            if (labModelList.size() > 0) {
                expandableListView.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.GONE);
            } else {
                expandableListView.setVisibility(View.GONE);
                empty_text.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the report grid: uploaded files from encounterFiles first, then lab-sent results from
     * labLink, both appended to a fresh filteredList.
     */
    private void getUploadedLabReports() {
        showProgressDialog();
        String url = "https://dot.example/dot/api/encounter/op/file/" + PatElectronicMedicalRecords.patientIDs + "/4";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        imgsLoaded = true;
                        filteredList = new ArrayList<>();
                        try {
                            // Null or missing arrays count as empty, so the grid falls back to
                            // empty_text instead of stopping at a JSONException.
                            JSONArray labReports = response.isNull("encounterFiles") ? new JSONArray() : response.getJSONArray("encounterFiles");
                            JSONArray linkLabs = response.isNull("labLink") ? new JSONArray() : response.getJSONArray("labLink");
                            // The raw encounterFiles array is also stored application-wide through
                            // setAttachmentLabs.
                            PregAppApplication.setAttachmentLabs(labReports);
                            for (int i = 0; i < labReports.length(); i++) {
                                try {
                                    JSONObject jsonObject = labReports.getJSONObject(i);
                                    JSONObject uploadedFile = jsonObject.getJSONObject("uploadedFile");
                                    GridItemModel model = new GridItemModel();
                                    model.setEncounterFileLinkId(jsonObject.getString("encounterFileLinkId"));
                                    model.setDate(uploadedFile.getString("creationDate"));
                                    // The image URL is the file host prefix plus the stored
                                    // newFileName; lab-linked files below use the same prefix.
                                    model.setImage("https://dot.example/dot/file/" + uploadedFile.getString("newFileName"));
                                    // fileTitle is optional; without it the model's title keeps
                                    // its default, and onItemClick passes that value as the title
                                    // extra.
                                    if (!jsonObject.isNull("fileTitle")) {
                                        model.setTitle(jsonObject.getString("fileTitle"));
                                    }
                                    // For uploads the category id comes from fileCategory, while
                                    // for lab links it comes from the order's orderCategory, so
                                    // both sources fill the same categoryId field.
                                    model.setCategoryId(jsonObject.getJSONObject("fileCategory").getString("fileCategoryId"));
                                    model.setCreatedBy(jsonObject.getString("createdBy"));
                                    filteredList.add(model);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Results uploaded by a lab against one of the patient's orders.
                            for (int i = 0; i < linkLabs.length(); i++) {
                                try {
                                    JSONObject jsonObject = linkLabs.getJSONObject(i);
                                    GridItemModel model = new GridItemModel();
                                    // Lab-linked results get no title or encounterFileLinkId. A
                                    // missing createdBy becomes an empty string instead of
                                    // skipping the entry, but a missing fileId or order path skips
                                    // it.
                                    model.setDate(jsonObject.getString("creationDate"));
                                    model.setImage("https://dot.example/dot/file/" + jsonObject.getJSONObject("fileId").getString("newFileName"));
                                    model.setCategoryId(jsonObject.getJSONObject("encOrderId").getJSONObject("order")
                                            .getJSONObject("orderCategory").getString("orderCategoryId"));
                                    model.setCreatedBy(jsonObject.optString("createdBy", ""));
                                    filteredList.add(model);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The grid is drawn only if the second tab is still selected; otherwise
                        // the data waits in filteredList for the next switch.
                        if (gridone.isChecked()) {
                            showReports();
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
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (getActivity() != null) {
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    if (result && isAdded()) {
                                        getUploadedLabReports();
                                    }
                                }
                            }, getActivity());
                        }
                    }
                });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds a fresh ReportsViewAdapter over filteredList with this fragment as the click
     * listener, then shows either the grid or empty_text depending on the list size.
     */
    private void showReports() {
        reportsViewAdapter = new ReportsViewAdapter(getActivity(), filteredList, PatLabOrdersFragment.this);
        recyclerView.setAdapter(reportsViewAdapter);
        if (filteredList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            empty_text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // A negative adapter position is ignored, so filteredList.get never receives an invalid
        // index.
        if (position < 0) {
            return;
        }
        GridItemModel reports = filteredList.get(position);
        Intent intent = new Intent(getActivity(), FullImageReportsActivity.class);
        intent.putExtra("title", reports.getTitle());
        intent.putExtra("position", position);
        intent.putExtra("activity", "patLab");
        // The whole filteredList is sent along with the tapped position. As an ArrayList it goes
        // through the Serializable putExtra overload, so GridItemModel must be serializable for
        // the intent to be delivered.
        intent.putExtra("selected_gallery_grid", filteredList);
        startActivity(intent);
    }

    /**
     * Lab orders grouped under their creation date.
     */
    class LabOrdersAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<String> titles;
        private HashMap<String, List<EmrModel>> details;

        LabOrdersAdapter(Context context, List<String> titles, HashMap<String, List<EmrModel>> details) {
            this.context = context;
            this.titles = titles;
            this.details = details;
        }

        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on every title having a map entry, which getAvailableOrders ensures by adding
            // both in the same step; a title without one would throw NullPointerException here.
            return details.get(titles.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return details.get(titles.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled: a passed-in convertView is reused, and only its typeface and text
            // are set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pat_lab_orders_group, parent, false);
            }
            TextView title = convertView.findViewById(R.id.lab_group_title);
            title.setTypeface(null, Typeface.BOLD);
            // The group key is the raw creationDate string; DateConverter.dateConvert formats it
            // for display only.
            title.setText(DateConverter.dateConvert((String) getGroup(groupPosition)));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pat_lab_orders_item, parent, false);
            }
            EmrModel emrModel = (EmrModel) getChild(groupPosition, childPosition);
            TextView name = convertView.findViewById(R.id.lab_name);
            TextView category = convertView.findViewById(R.id.lab_category);
            TextView createdBy = convertView.findViewById(R.id.lab_createdBy);
            name.setText(emrModel.getName());
            category.setText(emrModel.getCategory());
            // The logged-in username is read from the MyPref_Patient preferences on each bind. An
            // order whose createdBy equals it reads as created by You; a null createdBy falls to
            // the else branch and is concatenated as the text null.
            String userName = context.getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("username", null);
            if (emrModel.getCreatedBy() != null && emrModel.getCreatedBy().equals(userName)) {
                createdBy.setText("Created By : You");
            } else {
                createdBy.setText("Created By : " + emrModel.getCreatedBy());
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
