/*
 * Activity for a lab user with two tabs. The first lists received lab orders grouped under each
 * patient in an expandable list, and the second lists received order images in a RecyclerView.
 * onCreate reads labId from preferences and loads the first page of orders; the radio group swaps
 * the views and loads images on the first visit to that tab. showFileChooser stores labLinkId,
 * then the camera or gallery result sets imagePath and calls uploadLabReportToPat. Page counters,
 * the accumulated lists and the retry flags are shared fields that the asynchronous Volley
 * callbacks read and write.
 */
package com.evlevan.dot.labmodule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.CustomMultipartRequest;
import com.evlevan.dot.services.Utility;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabModule extends BaseActivity implements LabReportsAdapter.ItemListener{

    /**
     * labModelList collects every parsed order across all loaded pages and feeds the grouping;
     * labDetailsList is rebuilt for each patient group.
     */
    List<EmrModel> labDetailsList,labModelList;
    List<String> expandableListTitle;
    /**
     * Maps a "patientId,patientName" key to that patient's orders. expandableListTitle holds the
     * same keys in display order.
     */
    HashMap<String, List<EmrModel>> expandableListDetail;
    LabOrderAdapter expandableListAdapter;
    /**
     * Receives the same orders as labModelList. Its size only decides whether the orders tab shows
     * the list or the empty text.
     */
    private List<EmrModel> emrModels = new ArrayList<>();
    ExpandableListView lab_exapndableListView,expandableListView;
    EmrModel emrModel;
    Boolean prescriptionType;
    String token,labId,patientOPID,labLinkId;
    ProgressDialog pd;
    RequestQueue requestQueue;
    LabReportsAdapter reportsViewAdapter;
    JSONObject jsonObject1;
    RadioGroup radioGroup;
    RadioButton grid,gridone,prescbtn,uploadbtn;
    ImageView imgOne;
    RecyclerView recyclerViewGrid;
    TextView empty_text;
    /**
     * current_page is the 1-based page sent to the orders endpoint, and totalPages is the count
     * from the last orders response.
     */
    int current_page = 1,totalPages = 0;
    /**
     * Same pair for the images endpoint.
     */
    int img_page = 1,imgTotalPages = 0;
    Boolean loading = false;
    int oldsize = 0;
    LinearLayoutManager linearLayoutManager,linearLayoutManager1;
    ArrayList<GridItemModel> filteredList = new ArrayList<>();
    /**
     * Set once a non-empty images page arrives, so later switches to the images tab rebuild from
     * cached filteredList instead of fetching again.
     */
    boolean imgsLoaded = false;
    /**
     * Name of the multipart part that carries the uploaded report file.
     */
    String KEY_IMAGE = "LabOrders",fileLinkId;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private int PICK_IMAGE_REQUEST = 1,CAMERA_REQUEST = 2;
    public static int imageUploadFile = 0;
    /**
     * Remembers the chosen dialog option so onRequestPermissionsResult can launch it after the
     * permission is granted.
     */
    String userChoosenTask ;
    public String currentPhotoPath;
    final ArrayList<File> mFile = new ArrayList<>();
    /**
     * Absolute path of the file to upload. Both result handlers set it before calling
     * uploadLabReportToPat.
     */
    String imagePath;
    MultipartEntityBuilder entity;
    ArrayList<IdNameModel> showLabsList;
    /**
     * Each flag allows one automatic re-send after an error without a network response. A
     * successful response clears the flag so later failures can retry again.
     */
    boolean labsRetried, imagesRetried, uploadRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_prescriptions);
        customActiobar("Received Orders");

        // labId is null when the preference is absent, and that value is what startCall sends.
        SharedPreferences shared_pref = getApplicationContext().getSharedPreferences("MyPref_lab", Context.MODE_PRIVATE);
        labId = shared_pref.getString("labId",null);
        emrModels.clear();
        labModelList = new ArrayList<>();
        labModelList.clear();
        filteredList.clear();
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        expandableListView = findViewById(R.id.expandableListView);
        radioGroup = findViewById(R.id.radio);
        grid = findViewById(R.id.radio1);
        gridone = findViewById(R.id.radio2);
        imgOne = findViewById(R.id.imageOne);
        recyclerViewGrid = findViewById(R.id.recyclerViewGrid);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager1 = new LinearLayoutManager(this);
        empty_text = findViewById(R.id.empty_text);
        // Only linearLayoutManager1 is attached to a view. The paging checks below query
        // linearLayoutManager instead.
        recyclerViewGrid.setLayoutManager(linearLayoutManager1);
        // The orders tab is checked before the listener is registered, so this initial state does
        // not fire onCheckedChanged.
        grid.setChecked(true);
        // Only orders are fetched at startup. Images wait until the second tab is chosen.
        getLabsList();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                // radio1 is the orders tab. Any other checked id is treated as the images tab.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio1) {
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
                    // First visit resets to page 1 and clears the list before fetching. Later
                    // visits reuse filteredList with a fresh adapter.
                    if (imgsLoaded == false){
                        img_page = 1;
                        filteredList.clear();
                        getLabImages();
                    }else {
                        if (filteredList.size() > 0) {
                            reportsViewAdapter = new LabReportsAdapter(LabModule.this, filteredList,LabModule.this);
                            recyclerViewGrid.setAdapter(reportsViewAdapter);
                            recyclerViewGrid.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                        }else {
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerViewGrid.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
    /**
     * Requests one page of received orders, appends it to the accumulated lists, regroups
     * everything by patient and rebinds the expandable list.
     */
    private void getLabsList() {
        showProgressDialog();
        // For example, with current_page 2 the query is "?pageNumber=2&pageSize=10".
        VolleyGetRequest request = new VolleyGetRequest("https://labserver.example/dot/api/lab/orders/received/pageList" + "?pageNumber="+current_page+"&pageSize=10", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared on success so a later connection failure still gets its one retry.
                labsRetried = false;
                dismissDialog();

                Log.d("response",response.toString());
                if (response.length() > 0) {
                    try {
                        EmrModel model;
                        totalPages = response.getInt("totalPages");
                        JSONArray jsonArray = response.getJSONArray("content");
                        // A totalPages of 0 means the lab has no orders, so only the empty text is
                        // shown.
                        if (totalPages != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.d("size", String.valueOf(jsonArray.length()));
                                JSONObject patDetails = jsonArray.getJSONObject(i);
                                // Entries without encOrderId are skipped. The labDetailsList and
                                // expandableListDetail assigned here are replaced by the grouping
                                // step below.
                                if (!patDetails.isNull("encOrderId")) {
                                    model = new EmrModel();
                                    labDetailsList = new ArrayList<>();
                                    expandableListDetail = new HashMap<String, List<EmrModel>>();
                                    JSONObject encOrder = patDetails.getJSONObject("encOrderId");
                                    Log.d("venky123",response.toString());
                                    JSONObject order = encOrder.getJSONObject("order");
                                    JSONObject orderCategory = order.getJSONObject("orderCategory");
                                    model.name = order.getString("name");
                                    model.category = orderCategory.getString("categoryName");
                                    model.id = order.getString("orderId");
                                    model.issuedDate = encOrder.getString("creationDate");
                                    model.createdBy = encOrder.getString("createdBy");
                                    model.encLabLinkId = patDetails.getString("encLabLinkId");
                                    // The patient name, mobile and id come from the order's
                                    // commentsToUser, imagePath and courierCharges keys. The
                                    // grouping below matches on that id.
                                    model.patientName = encOrder.getString("commentsToUser");
                                    model.patMobile = encOrder.getString("imagePath");
                                    model.patientId = encOrder.getString("courierCharges");
                                    // Lists are never cleared between pages, so each page adds to
                                    // everything loaded before.
                                    emrModels.add(model);
                                    labModelList.add(model);
                                }
                            }

                            // Builds unique "id,name" keys in first-seen order. Orders for 7/Ann,
                            // 7/Ann and 9/Bo give the keys "7,Ann" and "9,Bo".
                            List<String> patientKeys = new ArrayList<>();
                            for (EmrModel entry : labModelList) {
                                Log.d("PatPrescFrag:",""+entry.getPatientId());
                                if (!patientKeys.contains(entry.getPatientId()+","+entry.getPatientName())) {
                                    patientKeys.add(entry.getPatientId()+","+entry.getPatientName());
                                }
                            }
                            expandableListTitle = new ArrayList<>();
                            expandableListDetail = new HashMap<String, List<EmrModel>>();

                            for (String entry : patientKeys) {
                                // Only idAndName[0] is used for matching, so a group takes every
                                // order with that id whatever its name.
                                String[] idAndName = entry.split(",");
                                labDetailsList = new ArrayList<>();
                                for (EmrModel datumModel : labModelList) {
                                    if (idAndName[0].contentEquals(datumModel.getPatientId())) {
                                        labDetailsList.add(datumModel);
                                    }
                                }
                                expandableListDetail.put(entry, labDetailsList);
                                expandableListTitle.add(entry);
                                Log.d("keyDatesEach", "keyDatesEach " + entry);
                            }
                            // The adapter is rebuilt from the whole accumulated list on every
                            // page, not only the new one.
                            expandableListAdapter = new LabOrderAdapter(LabModule.this, expandableListTitle, expandableListDetail);
                            Log.d("PatPrescription", "expandableListTitle :"+expandableListTitle);
                            Log.d("PatPrescription", "expandableListDetail :"+expandableListDetail.toString());
                            expandableListView.setAdapter(expandableListAdapter);
                            expandableListAdapter.notifyDataSetChanged();
                            dismissDialog();
                            // linearLayoutManager holds no views, so getItemCount gives 0 and
                            // findLastVisibleItemPosition gives -1. The test then passes and the
                            // next page is requested at once, which chains until current_page
                            // equals totalPages.
                            if (current_page != totalPages) {
                                int totalItemCount = linearLayoutManager.getItemCount();
                                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                if (!loading && lastVisibleItemPosition == totalItemCount - 1) {

                                    loading = true;
                                    oldsize = labModelList.size();
                                    current_page++;
                                    getLabsList();
                                }
                                // The request is asynchronous, so this reset runs right after
                                // queueing and the flag only guards within this callback.
                                loading = false;
                            } else {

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
                    Log.d("SearchPatient", "Empty Response");
                    dismissDialog();
                    showToast("No Patients Registered");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("venkye", error.toString());
                dismissDialog();
                // An error that carries an HTTP response means the server answered and is reported
                // as down. An error with no response is retried once and then reported as no
                // internet.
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
        requestQueue.add(request);
        // One Volley retry with a backoff multiplier of 1.0, so the timeout does not grow between
        // attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }
    /**
     * Requests one page of received order images, appends the entries to filteredList and rebinds
     * the RecyclerView. Paging follows the same rules as getLabsList, using img_page and
     * imgTotalPages.
     */
    private void getLabImages() {
        showProgressDialog();
        VolleyGetRequest request = new VolleyGetRequest("https://labserver.example/dot/api/lab/ordersImages/received/pageList" + "?pageNumber="+img_page+"&pageSize=10", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                imagesRetried = false;
                dismissDialog();
                Log.d("venkat", "called");
                Log.d("res1",response.toString());
                if (response.length() > 0) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("content");
                        // An empty content array leaves imgsLoaded false and changes no views, so
                        // the next tab switch fetches again.
                        if (jsonArray.length() > 0) {
                            imgTotalPages = response.getInt("totalPages");
                            imgsLoaded = true;
                            if (imgTotalPages != 0) {
                                recyclerViewGrid.setVisibility(View.VISIBLE);
                                empty_text.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GridItemModel model = new GridItemModel();
                                    JSONObject patDetails = jsonArray.getJSONObject(i);
                                    // Only entries with a null encOrderId are image uploads. The
                                    // rest are skipped here.
                                    if (patDetails.isNull("encOrderId")){
                                        model.encLabLinkId = patDetails.getString("encLabLinkId");
                                        JSONObject encOrderFileLinkId = patDetails.getJSONObject("encOrderFileLinkId");
                                        JSONObject uploadedFile = encOrderFileLinkId.getJSONObject("uploadedFile");
                                        model.createdBy = patDetails.getString("createdBy");
                                        model.date = patDetails.getString("creationDate");
                                        // Patient details are optional. When patient is null,
                                        // patId, patName and patMobileNum stay unset on the model.
                                        if (!encOrderFileLinkId.isNull("patient")) {
                                            model.patId = encOrderFileLinkId.getJSONObject("patient").getString("patientId");
                                            model.patName = encOrderFileLinkId.getJSONObject("patient").getString("firstName");
                                            model.patMobileNum = encOrderFileLinkId.getJSONObject("patient").getString("mobileNumber");
                                        }
                                        // The image URL is the server's file path followed by the
                                        // stored newFileName.
                                        model.setImage("https://labserver.example/dot/file/" + uploadedFile.getString("newFileName"));
                                        filteredList.add(model);
                                    }
                                    // The adapter is rebuilt after each array element, so the last
                                    // rebuild of the loop holds the whole page.
                                    reportsViewAdapter = new LabReportsAdapter(LabModule.this, filteredList,LabModule.this);
                                    recyclerViewGrid.setAdapter(reportsViewAdapter);
                                    reportsViewAdapter.notifyDataSetChanged();
                                    dismissDialog();
                                }
                                dismissDialog();
                                // Same paging chain as the orders list, driven by img_page and
                                // imgTotalPages.
                                if (img_page != imgTotalPages) {
                                    int totalItemCount = linearLayoutManager.getItemCount();
                                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                    if (!loading && lastVisibleItemPosition == totalItemCount - 1) {

                                        loading = true;
                                        oldsize = filteredList.size();
                                        img_page++;
                                        getLabImages();
                                    }
                                    loading = false;
                                } else {

                                    showToast("Thats All");
                                }
                            } else {
                                empty_text.setVisibility(View.VISIBLE);
                                recyclerViewGrid.setVisibility(View.GONE);
                            }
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
                Log.d("venkye", error.toString());
                dismissDialog();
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
        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }
    /**
     * Remembers encLabLinkId for the upload URL, then offers a camera capture or a gallery pick.
     */
    public void showFileChooser(String encLabLinkId) {
        labLinkId = encLabLinkId;
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(LabModule.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When the check returns false nothing is launched here. The choice saved in
                // userChoosenTask lets onRequestPermissionsResult start it after the grant.
                final boolean result = Utility.checkPermission(LabModule.this);
                if (options[item].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();

                } else if (options[item].equals("Choose from Gallery")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();

                }
            }
        });
        builder.show();
    }
    private void cameraIntent() {
        // No output Uri is given, so the camera returns only a small thumbnail bitmap in the
        // "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // The pick intent is wrapped in a chooser, and its result comes back under
        // PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    /**
     * Creates an empty uniquely named .jpg in the app's external pictures directory and records
     * its path in currentPhotoPath. The name is "JPEG_", then a yyyyMMdd_HHmmss stamp, "_", and
     * digits that createTempFile adds.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. Otherwise the request code picks the handler.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult(data);
            }
        }
    }
    private void onSelectFromGalleryResult(Intent data) {
        imagePath = getPath(data.getData());
        // getPath returns null for a missing Uri and has already shown a toast, so no upload
        // starts.
        if (imagePath == null) {
            return;
        }
        uploadLabReportToPat();
    }
    /**
     * Sends the file at imagePath as a single multipart part named KEY_IMAGE to the report
     * endpoint for labLinkId. imagePath and labLinkId must be set first.
     */
    public void uploadLabReportToPat() {
        showProgressDialog();
        try {
            entity = MultipartEntityBuilder.create();
            File file = new File(imagePath);
            FileBody fileBody = new FileBody(file);
            Log.d("FileBody",""+fileBody.getFilename());
            Log.d("FileBodyString",""+fileBody);
            entity.addPart(KEY_IMAGE, fileBody);
        }catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        CustomMultipartRequest multipartRequest = new CustomMultipartRequest("https://labserver.example/dot/api/lab/report/"+ labLinkId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // With no network response, the code logs in again once through SessionTimeout and
                // repeats the whole upload on success. A second such failure shows the no-internet
                // message.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!uploadRetried) {
                    uploadRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            uploadLabReportToPat();
                        }
                    }, LabModule.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                uploadRetried = false;
                Log.d("Resp ", s.toString());

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String success = jsonObject.getString("success");
                    // success is compared as a string. Any value other than "true" or "false"
                    // changes nothing.
                    if (success.equals("true")) {
                        dismissDialog();
                        showToast("Successfully uploaded files");
                    } else if (success.equals("false")) {
                        dismissDialog();
                        showToast(jsonObject.getString("message"));
                        dismissDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                    showToast(getString(R.string.try_again));
                }
            }
        }, entity.build());
        PregAppApplication.getInstance().getRequestQueue().add(multipartRequest);
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Compresses the thumbnail as JPEG at quality 90 and writes it to the external storage root as
     * "<millis>.jpg", then uploads that file.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo = null;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            // The stream is closed here and again in finally. A second close on FileOutputStream
            // does nothing.
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.try_again));
            // On a write failure the method returns early, so no upload is attempted.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.try_again));
            return;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        imagePath = destination.toString();
        uploadLabReportToPat();
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. When the query
     * gives no cursor it falls back to the Uri's own path, and a null Uri yields null after a
     * toast.
     */
    public String getPath(Uri imageUri) {
        if (imageUri == null) {
            Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            Log.d("AddPrescription", "Failed to parse image path from image URI " + imageUri);
        } else {
            Cursor cursor = null;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed
            // here.
            cursor = managedQuery(imageUri, filePathColumn, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else
                return imageUri.getPath();
        }
        return null;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the storage permission request is handled. A grant resumes the option the user
            // picked in showFileChooser.
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Gallery"))
                        galleryIntent();
                }
                break;
            }
        }
    }

    /**
     * Posts labId and the patient id to create a call. On success it opens LabVoiceCall with the
     * returned telemedicineId, the patient id and the name, then closes this activity.
     */
    public void startCall(String name, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("labId",labId);
            jsonObject.put("patientId",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("test","json obj is  : "+jsonObject);
        VolleyPostRequestNew vprn = new VolleyPostRequestNew("https://labserver.example/dot/api/tele-medicine/callCreate", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("test","response is "+response);
                try {
                    if (response.getBoolean("success")){
                        String telemedicineId = response.getJSONObject("data").getString("telemedicineId");
                        startActivity(new Intent(LabModule.this, LabVoiceCall.class)
                                .putExtra("telemedicineId",telemedicineId)
                                .putExtra("patId",id)
                                .putExtra("patName",name));
                        finish();
                    }else {
                        showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getResources().getString(R.string.try_again));
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The home button goes to LabMenu explicitly. With no break, control then falls
            // through to the superclass handler.
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(),LabMenu.class));
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The following lines still open
        // LabMenu.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),LabMenu.class));
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes filteredList, so it must match the list the adapter was built from.
        GridItemModel item = filteredList.get(position);
        Intent intent = new Intent(LabModule.this, FullImageLabmodule.class);
        intent.putExtra("title", item.getTitle());
        intent.putExtra("position", position);
        intent.putExtra("activity", "LabRecieved");
        // The whole image list is passed with the position so the full-screen view can page
        // through it.
        intent.putExtra("selected_gallery_grid", filteredList);
        startActivity(intent);
    }
}
