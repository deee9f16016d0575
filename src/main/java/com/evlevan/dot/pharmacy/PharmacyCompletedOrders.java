/*
 * Shows a pharmacy's completed orders in two tabs picked by a radio group: typed prescriptions
 * grouped by patient in an expandable list, and uploaded prescription images in a paged recycler
 * list. onCreate starts the prescription fetch at once, while the image fetch runs the first time
 * the image tab is chosen; later switches reuse the rows already held in filteredList. The
 * prescription fetch requests its pages back to back until current_page reaches totalPages. The
 * image fetch asks for the next page only when the user scrolls to the last row. Both fetches
 * retry once on errors that carry no server response, each with its own flag, and tapping an image
 * opens a full-screen viewer over all loaded images.
 */
package com.evlevan.dot.pharmacy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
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
import com.evlevan.dot.labmodule.FullImageLabmodule;
import com.evlevan.dot.labmodule.LabReportsAdapter;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the reports adapter's item listener so taps on image rows come back to onItemClick.
 */
public class PharmacyCompletedOrders extends BaseActivity implements LabReportsAdapter.ItemListener{
    ExpandableListView expandableListView;
    RequestQueue requestQueue;
    List<String> expandableListTitle;
    PharmacyPrescriptionAdapter pharmacyprescAdapter;
    List<EmrModel> prescriptionDetailsList;
    /**
     * Scratch holder for the nested order object being parsed; both response handlers overwrite it
     * for each entry.
     */
    JSONObject jsonObject1;
    HashMap<String, List<EmrModel>> expandableListDetail;
    /**
     * Every prescription parsed from every page fetched so far; it is never cleared between pages,
     * so each regrouping covers all loaded pages.
     */
    private List<EmrModel> prescriptionModelList;
    Boolean prescriptionType;
    RadioGroup radioGroup;
    RadioButton prescbtn,uploadbtn;
    LinearLayoutManager linearLayoutManager;
    TextView empty_text;
    /**
     * 1-based page number requested next and the total page count the server reported for typed
     * prescriptions, at 10 rows per page.
     */
    int current_page=1,totalPages=0;
    /**
     * Same paging pair for the image list, advanced by the scroll listener rather than
     * automatically.
     */
    int img_page=1,imgTotalPages=0;
    /**
     * Set while an image page is in flight so repeated scroll events at the bottom don't start
     * duplicate requests.
     */
    Boolean loading=false;
    int oldsize=0;
    /**
     * Image rows accumulated across pages; it backs the adapter and is passed to the viewer, so a
     * recycler position indexes it directly.
     */
    ArrayList<GridItemModel> filteredList=new ArrayList<>();
    /**
     * Becomes true once an image page has parsed, after which choosing the image tab reuses
     * filteredList instead of fetching again.
     */
    boolean imgsLoaded=false;
    /**
     * Each turns true after one automatic retry of its request that got no server response, and is
     * reset by the next successful response.
     */
    boolean listRetried, imgsRetried;
    RecyclerView recyclerView;
    LabReportsAdapter reportsViewAdapter;
    ProgressBar progressbar;
    String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phar_completedorders);
        customActiobar("Completed Orders");
        recyclerView=findViewById(R.id.recyclerView);
        expandableListView=findViewById(R.id.expandableListView);
        radioGroup=findViewById(R.id.radio);
        prescbtn=findViewById(R.id.radio1);
        uploadbtn=findViewById(R.id.radio2);
        empty_text=findViewById(R.id.empty_text);
        progressbar=findViewById(R.id.progresssbar_patients);
        // The queue comes from the application object, so requests are shared with the rest of the
        // app rather than tied to this screen.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        prescriptionModelList = new ArrayList<>();
        prescriptionModelList.clear();
        filteredList.clear();
        linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only prescriptions are fetched here; images wait until the second tab is picked.
        getPrescriptionsList();
        // This runs before the listener is attached, so the initial selection doesn't trigger the
        // tab-switch logic below.
        prescbtn.setChecked(true);
        if(prescbtn.isChecked()) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Prescription tab: the expandable list shows only when at least one prescription
                // has parsed, otherwise the empty message shows.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio1) {
                    recyclerView.setVisibility(View.GONE);
                    if (prescriptionModelList.size()>0) {
                        expandableListView.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.GONE);
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else {
                    expandableListView.setVisibility(View.GONE);
                    // The first visit to the image tab clears rows and restarts at page 1 before
                    // fetching; later visits rebuild the adapter from the cached rows with no
                    // request.
                    if (!imgsLoaded) {
                        filteredList.clear();
                        img_page = 1;
                        getPrescriptionImges();
                    } else {
                        Log.d("filterlist", String.valueOf(filteredList.size()));
                        if (filteredList.size() > 0) {
                            reportsViewAdapter = new LabReportsAdapter(PharmacyCompletedOrders.this, filteredList, PharmacyCompletedOrders.this);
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
    }
    /**
     * Fetches page current_page of completed typed prescriptions, appends them to
     * prescriptionModelList, regroups everything by patient, then recurses for the next page until
     * the last one.
     */
    private void getPrescriptionsList() {
        showProgressDialog();
        // Page number and a fixed page size of 10 go in the query string, so page 2 covers rows 11
        // to 20.
        String uriString="https://dot.example/dot/api/pharm/presc/completed/pageList?pageNumber="+current_page+"&pageSize="+10;
        VolleyGetRequest prescriptionsRequest = new VolleyGetRequest(uriString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any successful reply re-arms the single retry for a later network
                        // failure.
                        listRetried = false;
                        Log.d("venky",response.toString());
                        dismissDialog();
                        // length() counts the reply's top-level keys, so an empty object takes the
                        // "No Patients Registered" branch.
                        if (response.length()>0) {
                            try {
                                JSONArray respArray = response.getJSONArray("content");
                                if (respArray.length()>0){
                                    // totalPages is read only when content has entries; an empty
                                    // content array shows "Records not found" instead.
                                    totalPages = response.getInt("totalPages");
                                    if(totalPages!=0) {
                                        for (int i = 0; i < respArray.length(); i++) {
                                            JSONObject prescriptionREsp = respArray.getJSONObject(i);
                                            // Only entries with a non-null encPrescId are typed
                                            // prescriptions; other entries are skipped without
                                            // stopping the loop.
                                            if (!prescriptionREsp.isNull("encPrescId")) {
                                                jsonObject1 = prescriptionREsp.getJSONObject("encPrescId");
                                                EmrModel prescriptionmodel = new EmrModel();
                                                prescriptionDetailsList = new ArrayList<EmrModel>();
                                                expandableListDetail = new HashMap<String, List<EmrModel>>();
                                                // These getString/getInt calls throw JSONException
                                                // when a key is missing, which drops the rest of the
                                                // page into the catch below.
                                                prescriptionmodel.setCreatedBy(jsonObject1.getString("createdBy"));
                                                prescriptionmodel.setIssuedDate(jsonObject1.getString("issuedDate"));
                                                prescriptionmodel.setNoOfDays(jsonObject1.getInt("noOfDays"));
                                                prescriptionmodel.setDrugName(jsonObject1.getJSONObject("drug").getString("drugName"));
                                                prescriptionmodel.setDrugQuantity(jsonObject1.getString("quantity"));
                                                // The prescriptionPath value is what gets stored as
                                                // the model's special instructions.
                                                prescriptionmodel.setSpecialInstructions(jsonObject1.getString("prescriptionPath"));
                                                // Patient and encounter are optional; without them
                                                // the model keeps no patient fields.
                                                if (!jsonObject1.isNull("patient")) {
                                                    prescriptionmodel.setPatientId(jsonObject1.getJSONObject("patient").getString("patientId"));
                                                    prescriptionmodel.setPatientName(jsonObject1.getJSONObject("patient").getString("firstName"));
                                                    prescriptionmodel.setPatMobile(jsonObject1.getJSONObject("patient").getString("mobileNumber"));
                                                }
                                                if (!jsonObject1.isNull("encounter"))
                                                    prescriptionmodel.setPatientOPID(jsonObject1.getJSONObject("encounter").getString("opId"));
                                                if (jsonObject1.has("dosageCategory") && !jsonObject1.isNull("dosageCategory"))
                                                    prescriptionmodel.setDosage(jsonObject1.getJSONObject("dosageCategory").getString("dosageCategory"));
                                                // perOral has no null check, so an entry lacking it
                                                // ends parsing of this page.
                                                prescriptionmodel.setPerOralValue(jsonObject1.getJSONObject("perOral").getString("perOralName"));
                                                prescriptionModelList.add(prescriptionmodel);
                                                Log.d("venkat", prescriptionmodel.getDrugName() + "\n" + prescriptionmodel.getPerOralValue() + "\n" + prescriptionmodel.getNoOfDays() + "\n" + prescriptionmodel.getDosage() + "\n" + prescriptionmodel.getSpecialInstructions() + "\n" + prescriptionmodel.getCreatedBy() + "\n" + prescriptionmodel.getIssuedDate());
                                            }
                                        }
                                        // Group prescriptions by "patientId,patientName"
                                        List<String> patientKeys = new ArrayList<>();
                                        // Builds one key per distinct "patientId,patientName"
                                        // pair, keeping first-seen order; for example entries
                                        // P1/Asha, P1/Asha, P2/Ravi give keys "P1,Asha" and
                                        // "P2,Ravi".
                                        for (EmrModel emrModel : prescriptionModelList) {
                                            if (!patientKeys.contains(emrModel.getPatientId() + "," + emrModel.getPatientName()))
                                                patientKeys.add(emrModel.getPatientId() + "," + emrModel.getPatientName());
                                        }
                                        Log.d("venky", "key dates  is:  " + patientKeys.size());
                                        expandableListTitle = new ArrayList<String>();
                                        for (String key : patientKeys) {
                                            // Only the part before the first comma, the patient
                                            // id, is used for matching below.
                                            String[] str = key.split(",");
                                            prescriptionDetailsList = new ArrayList<EmrModel>();
                                            for (EmrModel prescgetmodel : prescriptionModelList) {
                                                // Matching is by id alone, so in the example above
                                                // key "P1,Asha" gets both P1 entries and "P2,Ravi"
                                                // gets one.
                                                if (str[0].equals(String.valueOf(prescgetmodel.getPatientId()))) {
                                                    prescriptionDetailsList.add(prescgetmodel);
                                                }
                                            }
                                            // The key doubles as the group title shown by the
                                            // adapter and as the lookup key for its children.
                                            expandableListDetail.put(key, prescriptionDetailsList);
                                            expandableListTitle.add(key);
                                        }
                                        // A new adapter is built after every page from the whole
                                        // accumulated list, so the view grows as pages arrive.
                                        pharmacyprescAdapter = new PharmacyPrescriptionAdapter(PharmacyCompletedOrders.this, expandableListTitle, expandableListDetail);
                                        expandableListView.setAdapter(pharmacyprescAdapter);
                                        pharmacyprescAdapter.notifyDataSetChanged();
                                        dismissDialog();

                                        // With totalPages 3, pages 1 and 2 each trigger the next
                                        // request and page 3 ends with the "Thats All" toast.
                                        if (current_page != totalPages) {
                                            oldsize = prescriptionModelList.size();
                                            current_page++;
                                            getPrescriptionsList();
                                        }
                                        else {
                                            showToast("Thats All");
                                            dismissDialog();
                                        }
                                    }
                                    else {
                                        // A zero totalPages means no data, so the empty message
                                        // replaces the list.
                                        empty_text.setVisibility(View.VISIBLE);
                                        expandableListView.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    showToast("Records not found");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("Unable to load records");
                            }
                        }
                        else {
                            Log.d("SearchPatient", "Empty Response");
                            dismissDialog();
                            showToast("No Patients Registered");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("venkye",error.toString());
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status, which
                // is reported without retrying.
                if(error.networkResponse != null ) {
                    showToast(getResources().getString(R.string.server_down));
                }
                else if (!listRetried)
                {
                    listRetried = true;
                    getPrescriptionsList();
                    return;
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(prescriptionsRequest);
        // Replaces Volley's retry policy with a 0 ms initial timeout and the default retry count
        // and backoff multiplier.
        prescriptionsRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Fetches page img_page of completed uploaded-image orders, appends them to filteredList and
     * arms the scroll listener that asks for the next page.
     */
    private void getPrescriptionImges()
    {
        showProgressDialog();
        String uriString="https://dot.example/dot/api/pharm/prescImages/completed/pageList?pageNumber="+img_page+"&pageSize="+10;
        VolleyGetRequest jsonObjectRequest = new VolleyGetRequest(uriString, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                imgsRetried = false;
                dismissDialog();
                Log.d("venkat", "called");
                Log.d("res", response.toString());
                if (response.length()>0) {
                    try {
                        JSONArray respArray = response.getJSONArray("content");
                        // imgsLoaded is set as soon as the page count parses, even when no image
                        // rows follow.
                        imgTotalPages = response.getInt("totalPages");
                        imgsLoaded=true;
                        if (imgTotalPages!=0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                            for (int i = 0; i < respArray.length(); i++) {
                                GridItemModel item = new GridItemModel();
                                JSONObject response1 = respArray.getJSONObject(i);
                                // The inverse test from the prescription fetch: only entries
                                // without encPrescId are uploaded images and are read from
                                // encPrescFileLinkId.
                                if (response1.isNull("encPrescId")) {
                                    jsonObject1 = response1.getJSONObject("encPrescFileLinkId");
                                    JSONObject uploadedResp= jsonObject1.getJSONObject("uploadedFile");
                                    // Creator and date come from the outer entry, while patient
                                    // details come from the nested link object.
                                    item.createdBy=response1.getString("createdBy");
                                    item.date=response1.getString("creationDate");
                                    if (!jsonObject1.isNull("patient")) {
                                        item.patId=jsonObject1.getJSONObject("patient").getString("patientId");
                                        item.patName=jsonObject1.getJSONObject("patient").getString("firstName");
                                        item.patMobileNum=jsonObject1.getJSONObject("patient").getString("mobileNumber");
                                    }
                                    // The image URL joins the file endpoint with the stored file
                                    // name from uploadedFile.
                                    item.setImage("https://dot.example/dot/file/"+ uploadedResp.getString("newFileName"));
                                    filteredList.add(item);
                                }
                                // The adapter is rebuilt after each entry, so on return it holds
                                // every row loaded so far.
                                reportsViewAdapter = new LabReportsAdapter(PharmacyCompletedOrders.this, filteredList,PharmacyCompletedOrders.this);
                                recyclerView.setAdapter(reportsViewAdapter);
                                reportsViewAdapter.notifyDataSetChanged();
                            }
                            progressbar.setVisibility(View.GONE);
                            // More pages remain, so a scroll listener is installed;
                            // setOnScrollListener replaces any earlier one, keeping only one
                            // active.
                            if (img_page != imgTotalPages) {
                                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                    }

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // The next page loads when the last visible position
                                        // equals itemCount - 1; with 10 rows that is position 9.
                                        int total =linearLayoutManager.getItemCount();
                                        int lastVisible =linearLayoutManager.findLastVisibleItemPosition();
                                        if (!loading && lastVisible == total - 1) {
                                            loading = true;
                                            // oldsize records the row count before the append that
                                            // the next page will make.
                                            oldsize = filteredList.size();
                                            img_page++;
                                            getPrescriptionImges();
                                        }
                                    }
                                });
                                // Clearing the flag here, after the page arrived, lets the newly
                                // installed listener fire again.
                                loading = false;
                            } else {
                                // On the last page loading stays true, so the listener left from
                                // the prior page never requests again.
                                showToast("Thats All");
                                progressbar.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // A zero page count shows the empty message in place of the recycler.
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        showToast("Unable to load records");
                    }
                } else {
                    Log.d("SearchPatient", "Empty Response");
                    dismissDialog();
                    showToast("Records Not Found");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("venkye",error.toString());
                dismissDialog();
                // Same error rule as the prescription fetch, using imgsRetried so the image
                // request gets its own single retry.
                if(error.networkResponse != null ) {
                    showToast(getResources().getString(R.string.server_down));
                }
                else if (!imgsRetried)
                {
                    imgsRetried = true;
                    getPrescriptionImges();
                    return;
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
        // Same policy as the prescription request: 0 ms initial timeout with the default retry
        // count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen; the call still falls through to the base
        // class.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(View view, int position) {
        // Positions match filteredList because the recycler's adapter is always built from this
        // same list.
        GridItemModel selectedgallerylist = filteredList.get(position);
        Intent i = new Intent(this, FullImageLabmodule.class);
        i.putExtra("title", selectedgallerylist.getTitle());
        i.putExtra("position", position);
        i.putExtra("activity", "PharmacyCompleted");
        // The full image list and the tapped position are passed so the viewer can start on this
        // image; the "activity" extra tells it which screen opened it.
        i.putExtra("selected_gallery_grid", filteredList);
        startActivity(i);
    }
}
