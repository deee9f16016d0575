/*
 * Shows completed lab orders in two modes picked by a radio group: an expandable list of orders
 * grouped by patient, and a paged vertical list of uploaded report images. On create it loads the
 * first page of orders. Images are fetched only the first time the image mode is chosen, and later
 * image pages load as the user scrolls to the last row. Both fetches go through the application's
 * shared Volley queue and show a progress dialog. On a failure with no server response, each fetch
 * retries once before showing the no-internet message. Tapping an image opens the full-image
 * screen with the whole loaded image list.
 */
package com.evlevan.dot.labmodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabCompletedOrders extends BaseActivity implements LabReportsAdapter.ItemListener {

    /**
     * Maps each group key of the form "patientId,patientName" to the orders that share that
     * patient id; the adapter reads it together with expandableListTitle.
     */
    HashMap<String, List<EmrModel>> expandableListDetail;
    LabOrderAdapter expandableListAdapter;
    /**
     * Group keys in the order each patient was first seen; this order is the order of the groups
     * in the list.
     */
    List<String> expandableListTitle;
    ExpandableListView expandableListView;
    RadioGroup radioGroup;
    RadioButton gridone, grid, prescbtn, uploadbtn;
    ProgressDialog pd;
    JSONObject jsonObject1;
    String token;
    /**
     * One-based page number of the order list that the next getLabsList call requests.
     */
    int current_page = 1;
    int totalPages = 0;
    /**
     * Page state for the image list: img_page is the page to request and imgTotalPages is the
     * total from the last image response.
     */
    int img_page = 1, imgTotalPages = 0;
    /**
     * Blocks the scroll listener from requesting a second image page while one is in flight; it is
     * set before the request and cleared in the response and error handlers.
     */
    Boolean loading = false;
    int oldsize = 0;
    ImageView imgOne;
    //EMR
    EmrModel emrModel;
    /**
     * Holds every parsed order across pages; the mode toggle checks only whether it is empty to
     * choose between the list and the empty text.
     */
    private List<EmrModel> emrModels = new ArrayList<>();
    List<EmrModel> labModelList;
    List<EmrModel> labDetailsList;
    RequestQueue requestQueue;
    TextView empty_text;
    String labLinkId;
    String fileLinkId;
    //Grid Module
    RecyclerView recyclerViewGrid;
    LabReportsAdapter reportsViewAdapter;
    LinearLayoutManager linearLayoutManager;
    LinearLayoutManager linearLayoutManager1;
    /**
     * Image items gathered across all loaded pages; the adapter shows it and onItemClick indexes
     * into it, so the two must stay the same list.
     */
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    /**
     * Becomes true once an image page with content arrives; after that the mode toggle reuses
     * filteredList instead of fetching again.
     */
    boolean imgsLoaded = false;
    public String currentPhotoPath;
    public static int imageUploadFile = 0;
    ArrayList<IdNameModel> showLabsList;
    MultipartEntityBuilder entity;
    String KEY_IMAGE ="LabOrders";
    String userChoosenTask;
    String patientOPID;
    String mImageCaptureUri;
    Boolean prescriptionType;
    private int PICK_IMAGE_REQUEST = 1;
    private int CAMERA_REQUEST = 2;
    final ArrayList<File> mFile = new ArrayList<File>();
    ExpandableListView lab_exapndableListView;
    LabOrderAdapter laborderAdapter;
    /**
     * One-retry flags for the two fetches; a success clears its flag, so each later failure gets
     * its own single retry.
     */
    boolean labsRetried, imagesRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_completed_orders);
        customActiobar("Completed Orders");

        // Clears the lists so a recreated activity starts from empty lists before the first page
        // is added.
        emrModels.clear();
        labModelList = new ArrayList<>();
        labModelList.clear();
        filteredList.clear();

        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        radioGroup = (RadioGroup) findViewById(R.id.radio);
        grid = (RadioButton) findViewById(R.id.radio1);
        gridone = (RadioButton) findViewById(R.id.radio2);
        imgOne = (ImageView) findViewById(R.id.imageOne);
        recyclerViewGrid = (RecyclerView) findViewById(R.id.recyclerViewGrid);
        empty_text = (TextView) findViewById(R.id.empty_text);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager1 = new LinearLayoutManager(this);
        recyclerViewGrid.setLayoutManager(linearLayoutManager1);
        recyclerViewGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next image page only when images exist, no request is running, pages
                // remain and the last row is visible; with imgTotalPages 3, reaching the bottom on
                // page 1 requests page 2, and on page 3 nothing is requested.
                if (imgsLoaded && !loading && img_page < imgTotalPages
                        && linearLayoutManager1.findLastVisibleItemPosition() == linearLayoutManager1.getItemCount() - 1) {
                    loading = true;
                    img_page++;
                    getLabImages();
                }
            }
        });
        // The check is made before the change listener is attached, so it does not fire the
        // listener; the order list is the default mode and its data is fetched right after.
        grid.setChecked(true);
        getLabsList();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radio1 is the order-list mode; the other button shows the image list.
                if (group.getCheckedRadioButtonId() == R.id.radio1) {
                    recyclerViewGrid.setVisibility(View.GONE);
                    if (emrModels.size() > 0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }

                } else {
                    expandableListView.setVisibility(View.GONE);
                    // On the first switch to images, reset to page 1 and an empty list so the
                    // fetch starts clean.
                    if (!imgsLoaded) {
                        img_page = 1;
                        filteredList.clear();
                        getLabImages();

                    } else {
                        // On later switches, build a new adapter over the already loaded items
                        // rather than fetching again.
                        if (filteredList.size() > 0) {
                            reportsViewAdapter = new LabReportsAdapter(getApplicationContext(), filteredList, LabCompletedOrders.this);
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
    }

    private void getLabsList() {
        showProgressDialog();
        VolleyGetRequest ordersRequest = new VolleyGetRequest("https://server.example/dot/api/lab/orders/completed/pageList?pageNumber=" + current_page+"&pageSize=10",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response arrived, so the next failure is allowed its own retry.
                        labsRetried = false;
                        dismissDialog();
                        Log.d("response", response.toString());
                        // An empty JSON object is treated as no data: the dialog is closed and the
                        // views stay as they are.
                        if (response.length() > 0) {
                            try {
                                totalPages = response.getInt("totalPages");
                                // A totalPages of zero means the server has no completed orders,
                                // so the else branch shows the empty text.
                                if (totalPages != 0) {
                                    JSONArray contentArray = response.getJSONArray("content");
                                    for (int j = 0; j < contentArray.length(); j++) {
                                        Log.d("size", String.valueOf(contentArray.length()));
                                        JSONObject jsonObject = contentArray.getJSONObject(j);
                                        // Entries without encOrderId are skipped here; the image
                                        // fetch keeps only entries where that field is null.
                                        if (!jsonObject.isNull("encOrderId")) {
                                            EmrModel emrModel = new EmrModel();
                                            labDetailsList = new ArrayList<>();
                                            expandableListDetail = new HashMap<String, List<EmrModel>>();
                                            JSONObject end_order = jsonObject.getJSONObject("encOrderId");
                                            Log.d("tracer123", response.toString());
                                            JSONObject orderObj = end_order.getJSONObject("order");
                                            JSONObject catObj = orderObj.getJSONObject("orderCategory");
                                            emrModel.name = orderObj.getString("name");
                                            emrModel.category = catObj.getString("categoryName");
                                            emrModel.id = orderObj.getString("orderId");
                                            emrModel.issuedDate = end_order.getString("creationDate");
                                            emrModel.createdBy = end_order.getString("createdBy");
                                            emrModel.encLabLinkId = jsonObject.getString("encLabLinkId");
                                            emrModel.patientName = end_order.getString("commentsToUser");
                                            emrModel.patMobile = end_order.getString("imagePath");
                                            emrModel.patientId = end_order.getString("courierCharges");
                                            emrModels.add(emrModel);
                                            labModelList.add(emrModel);
                                        }
                                    }
                                    // Builds one group key per distinct id and name pair, using a
                                    // linear contains check; orders for (7, Ann), (7, Ann), (9,
                                    // Bo) give the keys "7,Ann" and "9,Bo".
                                    List<String> patientKeys = new ArrayList<>();
                                    for (EmrModel model : labModelList) {
                                        Log.d("PatPrescFrag:", "" + model.getPatientId());
                                        if (!patientKeys.contains(model.getPatientId() + "," + model.getPatientName())) {
                                            patientKeys.add(model.getPatientId() + "," + model.getPatientName());
                                        }
                                    }
                                    expandableListTitle = new ArrayList<>();
                                    for (String keyEach : patientKeys) {
                                        // The part before the first comma is the patient id, and
                                        // orders are matched on the id alone.
                                        String[] strings = keyEach.split(",");
                                        labDetailsList = new ArrayList<>();
                                        for (EmrModel model1 : labModelList) {
                                            if (strings[0].contentEquals(model1.getPatientId())) {
                                                labDetailsList.add(model1);
                                            }
                                        }
                                        expandableListDetail.put(keyEach, labDetailsList);
                                        expandableListTitle.add(keyEach);
                                        Log.d("keyDatesEach", "keyDatesEach " + keyEach);
                                    }
                                    // The adapter is rebuilt from labModelList, which keeps
                                    // growing across pages, so each page redraws every order
                                    // loaded so far.
                                    expandableListAdapter = new LabOrderAdapter(LabCompletedOrders.this, expandableListTitle, expandableListDetail);
                                    Log.d("PatPrescription", "expandableListTitle :" + expandableListTitle);
                                    Log.d("PatPrescription", "expandableListDetail :" + expandableListDetail.toString());
                                    expandableListView.setAdapter(expandableListAdapter);
                                    expandableListAdapter.notifyDataSetChanged();
                                    dismissDialog();
                                    // Pages remain: the next page is requested only when the
                                    // layout manager reports its last item as visible and no load
                                    // is in progress.
                                    if (current_page != totalPages) {
                                        int lastPosition = linearLayoutManager.getItemCount() - 1;
                                        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                                        if (!loading && lastVisiblePosition == (lastPosition)) {
                                            loading = true;
                                            oldsize = labModelList.size();
                                            current_page++;
                                            getLabsList();
                                        }
                                        loading = false;
                                    }
                                    else {
                                        // The last page has been reached, so a toast tells the
                                        // user there is nothing more to load.
                                        showToast("Thats All");
                                        dismissDialog();
                                    }
                                } else {
                                    empty_text.setVisibility(View.VISIBLE);
                                    expandableListView.setVisibility(View.GONE);

                                }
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
                Log.d("tracerErr", error.toString());
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status, so no
                // retry is made; a null one means no response came back, which is retried once
                // before the no-internet toast.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!labsRetried) {
                    labsRetried = true;
                    getLabsList();
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(ordersRequest);
        ordersRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void getLabImages() {
        showProgressDialog();
        // Requests image page img_page with ten items per page.
        VolleyGetRequest imagesRequest = new VolleyGetRequest("https://server.example/dot/api/lab/ordersImages/completed/pageList?pageNumber="+img_page+"&pageSize=10",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        imagesRetried = false;
                        // loading is cleared before parsing so the check for a further page below
                        // can fire.
                        loading = false;
                        dismissDialog();
                        Log.d("tracer", "called");
                        Log.d("res1", response.toString());
                        if (response.length() > 0) {
                            try {
                                JSONArray content1 = response.getJSONArray("content");
                                // The total is refreshed on each response, and the scroll listener
                                // compares img_page against it.
                                imgTotalPages = response.getInt("totalPages");
                                if (imgTotalPages != 0){
                                    if (content1.length() > 0) {
                                        imgsLoaded = true;
                                        recyclerViewGrid.setVisibility(View.VISIBLE);
                                        empty_text.setVisibility(View.GONE);
                                        for (int i = 0; i < content1.length(); i++) {
                                            GridItemModel gridItemModel = new GridItemModel();
                                            JSONObject objs = content1.getJSONObject(i);
                                            // Keeps only the uploaded-file records, which have a
                                            // null encOrderId; the patient fields stay unset when
                                            // the file has no patient.
                                            if (objs.isNull("encOrderId")) {
                                                gridItemModel.encLabLinkId = objs.getString("encLabLinkId");
                                                JSONObject encOrderObj = objs.getJSONObject("encOrderFileLinkId");
                                                JSONObject uploadFile = encOrderObj.getJSONObject("uploadedFile");
                                                gridItemModel.createdBy = objs.getString("createdBy");
                                                gridItemModel.date = objs.getString("creationDate");
                                                if (!encOrderObj.isNull("patient")) {
                                                    gridItemModel.patId = encOrderObj.getJSONObject("patient").getString("patientId");
                                                    gridItemModel.patName = encOrderObj.getJSONObject("patient").getString("firstName");
                                                    gridItemModel.patMobileNum = encOrderObj.getJSONObject("patient").getString("mobileNumber");
                                                }
                                                // The image address is the server file path plus the
                                                // stored newFileName of the upload.
                                                gridItemModel.setImage("https://server.example/dot/file/" + uploadFile.getString("newFileName"));
                                                filteredList.add(gridItemModel);
                                            }

                                            // The adapter is rebuilt over the whole accumulated
                                            // filteredList, so rows from earlier pages stay
                                            // visible.
                                            reportsViewAdapter = new LabReportsAdapter(LabCompletedOrders.this, filteredList, LabCompletedOrders.this);
                                            recyclerViewGrid.setAdapter(reportsViewAdapter);
                                            reportsViewAdapter.notifyDataSetChanged();

                                            dismissDialog();
                                        }
                                    } else {
                                        // totalPages is nonzero but this page has no content, so
                                        // the user is told no records were found.
                                        showToast("Records not found");
                                    }
                                    dismissDialog();
                                    // When the loaded rows do not fill the screen and the last row
                                    // is already visible, the next page is requested at once; with
                                    // page 1 of 3 and only four rows on screen, page 2 is fetched
                                    // without any scrolling.
                                    if (img_page != imgTotalPages) {
                                        int lastPosition = linearLayoutManager1.getItemCount() - 1;
                                        int lastVisiblePosition = linearLayoutManager1.findLastVisibleItemPosition();
                                        if (!loading && lastVisiblePosition == (lastPosition)) {
                                            loading = true;
                                            oldsize = filteredList.size();
                                            img_page++;
                                            getLabImages();
                                        }
                                        loading = false;
                                    }
                                    else {
                                        showToast("Thats All");
                                    }
                                }else{
                                    // A totalPages of zero means there are no images, so the empty
                                    // text replaces the list.
                                    empty_text.setVisibility(View.VISIBLE);
                                    recyclerViewGrid.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("SearchPatient", "Empty Response");
                            dismissDialog();
                            showToast("Records not found");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("tracerErr", error.toString());
                dismissDialog();
                // Undoes a scroll-triggered page step when that page has failed for good, either
                // from a server error or on the second no-response failure: if img_page went from
                // 1 to 2 and then failed, it returns to 1 so the next scroll asks for page 2
                // again. On the first no-response failure the page number is kept for the retry.
                if (loading && (error.networkResponse != null || imagesRetried)) {
                    loading = false;
                    img_page--;
                }
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!imagesRetried) {
                    imagesRetried = true;
                    getLabImages();
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(imagesRequest);
        imagesRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter built over filteredList, so it indexes the same item the
        // user tapped.
        GridItemModel item = filteredList.get(position);
        Intent intent = new Intent(this, FullImageLabmodule.class);
        intent.putExtra("title", item.getTitle());
        intent.putExtra("position", position);
        // Tells the full-image screen which caller opened it.
        intent.putExtra("activity", "LabCompleted");
        // The whole loaded list is passed as a Serializable extra; the receiver uses position to
        // pick the tapped image from it.
        intent.putExtra("selected_gallery_grid", filteredList);
        startActivity(intent);
    }
}
