/*
 * Shows a two-column grid of the user's family members or group members fetched from the server,
 * and lets the user attach a profile photo to one member. onCreate reads the patient type from the
 * shared profile. Type "2" loads the members of the group named in the intent extras; any other
 * type loads the user's own member list. Both fetches refill the list the adapter holds, and each
 * fetch retries once after a session renewal. The photo path runs from uploadProfilePic through
 * two choice dialogs to a camera or gallery result, which sets imagePath and sends the file as a
 * multipart upload. Every request goes through one lazily built Volley queue that onDestroy stops.
 */
package com.evlevan.dot.Patient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.CompanionMemAdapter;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.registrations.CompanionRegistration;
import com.evlevan.dot.services.CustomMultipartRequest;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.UserPicture;
import com.evlevan.dot.services.Utility;
import com.evlevan.dot.services.VolleyGetRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for the bottom bar, action bar title, toasts and the progress dialog that
 * every request handler dismisses.
 */
public class CompanionMemActivity extends BaseActivity {

    /**
     * Set to 1 when a photo source is picked in the chooser and reset to 0 only when the server
     * reports a successful upload. It is static, so every instance of this activity sees the same
     * value.
     */
    public static int imageUploadFile;

    Button btn_add_mem;
    /**
     * Holds the array read back from PregAppApplication by the most recent successful fetch.
     */
    JSONArray jsonArray_res;
    CompanionNamesModel companionNamesModel;


    SearchView searchView;
    RecyclerView recyclerView;
    CompanionMemAdapter adapter;

    /**
     * The adapter holds this same list object. It is only cleared and appended to, never replaced,
     * so the adapter keeps seeing the current rows.
     */
    private ArrayList<CompanionNamesModel> companionNamesModelList = new ArrayList<>();

    ImageView profilePic;
    /**
     * Rebuilt on each upload call; its build() supplies the body of the multipart request.
     */
    MultipartEntityBuilder entity;
    private String userChoosenTask;
    /**
     * Request codes matched in onActivityResult: 4 for the gallery picker and 2 for the camera.
     */
    private int PICK_IMAGE_REQUEST = 4;
    private int CAMERA_REQUEST = 2;
    /**
     * Id of the member whose photo is being changed; appended to the upload URL.
     */
    private String selectedPatId;

    JSONObject profile_data;
    String stringUserTypeID;

    ImageLoader img;

    /**
     * Reset to 0 at the start of each fetch and incremented each time displayProfileImage loads a
     * remote image.
     */
    int completed;

    String img_url;
    /**
     * Local file path of the chosen photo, set by the camera or gallery handler and read by
     * uploadProfileImage.
     */
    private String imagePath;

    private String patientId;

    private RequestQueue volleyQueue;
    /**
     * One-shot retry flags, one per request kind. Each is set before a session renewal and cleared
     * on any response from its request, so a later failure can retry again.
     */
    boolean uploadRetried, membersRetried, groupRetried;

    /**
     * Taken from the intent extras for type "2" users and forwarded to the registration screen.
     */
    String groupName,groupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companion_mem);

        // If patientType is absent or JSON null, the user is treated as type "1", which selects
        // the personal member list below.
        profile_data = PregAppApplication.getPatientProfileDetails();
        if (!profile_data.isNull("patientType")) {
            try {
                JSONObject jsonObject = profile_data.getJSONObject("patientType");
                stringUserTypeID = jsonObject.getString("typeId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            stringUserTypeID = "1";
        }

        // Both fetch methods clear companionNamesModelList before the adapter is built below.
        // The adapter is therefore handed the same list object that the response handlers later
        // fill. The responses arrive asynchronously, after onCreate has created the adapter.
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(),this);
        // In the group branch, missing extras mean no title is set and nothing is fetched.
        if(stringUserTypeID.equals("2")){
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                groupName = extras.getString("GroupName");
                groupId = extras.getString("GroupId");
                customActiobar(groupName);
                getAllGroupMembers(groupId);
            }
        }else {
            customActiobar("My Family");
            getAllCompanionMembers();
        }


        recyclerView = (RecyclerView) findViewById(R.id.companion_recyclerView);
        btn_add_mem = (Button) findViewById(R.id.btn_add);

        // Span count 2 lays the member cards out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CompanionMemAdapter(this, companionNamesModelList);
        recyclerView.setAdapter(adapter);

        btn_add_mem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stringUserTypeID.equals("2")) {
                    // Passes the group extras on, so the registration screen receives the same
                    // group id and name shown here.
                    startActivity(new Intent(CompanionMemActivity.this, CompanionRegistration.class).putExtra("GroupId", groupId).putExtra("GroupName", groupName));
                }else{
                    startActivity(new Intent(CompanionMemActivity.this, CompanionRegistration.class));
                }
            }
        });

        // Stays null when the preference was never stored; here it is only logged.
        patientId = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE).getString("PatientId", null);
        Log.d("patId", "is " + patientId);

    }

    /**
     * Builds the queue on first use and reuses it afterwards. Because the fetches and the upload
     * share it, stopping it in onDestroy ends any requests still pending.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if at least one request was made.
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Filters only when a query is submitted, not while typing. Returning false leaves the
     * SearchView to apply its default submit handling.
     */
    private void searchViews(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
    }


    /**
     * Fetches the user's own member list and rebuilds the grid. Each entry becomes one model
     * carrying its id, first name and stored image file name, in server order.
     */
    private void getAllCompanionMembers() {

        completed = 0;

        // Clearing before the request matters on a retry after session renewal: without it, the
        // old rows and the refetched rows would both be shown.
        companionNamesModelList.clear();
        VolleyGetRequest jsonObjReq = new VolleyGetRequest("https://api.example/dot/api/patient/getPatientsList",
                new Response.Listener<JSONObject>() {
                    @SuppressWarnings("unused")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response of any kind clears the retry flag, so a later network
                            // failure may renew the session again.
                            membersRetried = false;
                            Log.d("responsefam", String.valueOf(response));
                            // When success is false, the server's message is shown and the list
                            // stays empty.
                            if (response.getBoolean("success")) {
                                // The whole data object and its patients array are stored in
                                // PregAppApplication first. The loop then reads the array back
                                // from there.
                                PregAppApplication.setCompanionTypeData(response.getJSONObject("data"));
                                PregAppApplication.setPatientsData(response.getJSONObject("data").getJSONArray("patients"));
                                jsonArray_res = PregAppApplication.getPatientsData();
                                Log.d("jaRes", "is " + jsonArray_res);
                                companionNamesModel = new CompanionNamesModel();


                                Log.d("jaRes", "is " + jsonArray_res);

                                try {
                                    if(jsonArray_res!=null) {
                                        // Fields that are missing or JSON null are left unset on
                                        // the model rather than filled with defaults.
                                        for (int i = 0; i < jsonArray_res.length(); i++) {

                                            JSONObject jsonObject = jsonArray_res.getJSONObject(i);
                                            companionNamesModel = new CompanionNamesModel();

                                            if (!jsonObject.isNull("patientId")) {
                                                companionNamesModel.setPatientId(jsonObject.getString("patientId"));
                                            }
                                            Log.d("second PatientIT", "is " + jsonObject.optString("patientId"));

                                            if (!jsonObject.isNull("firstName")) {
                                                companionNamesModel.setFirstName(jsonObject.getString("firstName"));
                                            }
                                            Log.d("second PatientName", "is " + jsonObject.optString("firstName"));
                                            // The file name is taken only when imageFile is
                                            // present and has a non-null newFileName. An entry
                                            // without it still gets a card.
                                            if (!jsonObject.isNull("imageFile")) {

                                                JSONObject imageFile = jsonObject.getJSONObject("imageFile");

                                                Log.d("secondjs", "is " + imageFile);

                                                if (!imageFile.isNull("newFileName")) {
                                                    Log.d("secondjss", "is " + imageFile.getString("newFileName"));
                                                    companionNamesModel.setNewFileName(imageFile.getString("newFileName"));
                                                }
                                            }

                                            companionNamesModelList.add(companionNamesModel);

                                        }

                                        // notifying list adapter about
                                        // data changes
                                        // so that it renders the list view with
                                        // updated data
                                        adapter.notifyDataSetChanged();

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                showToast(response.getString("message"));
                            }

                            // The progress dialog is dismissed on success, on a server refusal
                            // and, in the catch below, on malformed JSON.
                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error, so only a
                // toast is shown. With no response at all, the session is renewed and the same
                // fetch is issued once more.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!membersRetried) {
                    membersRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getAllCompanionMembers();
                        }
                    }, CompanionMemActivity.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        RequestQueue requestQueue = getVolleyQueue();
        // Initial timeout 0 ms, one retry and a backoff multiplier of 1.0. The retry timeout is
        // therefore 0 + 0 × 1.0 = 0, the same as the first attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        requestQueue.add(jsonObjReq);
    }

    /**
     * Same flow as getAllCompanionMembers, but scoped to one group. The rows are stored as group
     * members data, and a separate retry flag is used.
     */
    private void getAllGroupMembers(String groupId) {

        completed = 0;

        companionNamesModelList.clear();
        // The id is appended as-is; for example, groupId "7" requests getPatientsList?groupId=7.
        VolleyGetRequest jsonObjReq = new VolleyGetRequest("https://api.example/dot/api/patient/getPatientsList?groupId=" + groupId,
                new Response.Listener<JSONObject>() {
                    @SuppressWarnings("unused")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Uses groupRetried, so a retry spent by the personal list does not
                            // block a group retry, and the reverse.
                            groupRetried = false;
                            Log.d("responsegroupmemb", String.valueOf(response));
                            if (response.getBoolean("success")) {
                                PregAppApplication.setCompanionTypeData(response.getJSONObject("data"));
                                // Group rows go to the group members store, so the patients data
                                // used by the personal list is not overwritten.
                                PregAppApplication.setGroupsMembersData(response.getJSONObject("data").getJSONArray("patients"));
                                jsonArray_res = PregAppApplication.getGroupsMembersData();
                                Log.d("jaRes", "is " + jsonArray_res);
                                companionNamesModel = new CompanionNamesModel();


                                Log.d("jaRes", "is " + jsonArray_res);

                                try {
                                    if(jsonArray_res!=null) {
                                        for (int i = 0; i < jsonArray_res.length(); i++) {

                                            JSONObject jsonObject = jsonArray_res.getJSONObject(i);
                                            companionNamesModel = new CompanionNamesModel();

                                            if (!jsonObject.isNull("patientId")) {
                                                companionNamesModel.setPatientId(jsonObject.getString("patientId"));
                                            }
                                            Log.d("second PatientIT", "is " + jsonObject.optString("patientId"));

                                            if (!jsonObject.isNull("firstName")) {
                                                companionNamesModel.setFirstName(jsonObject.getString("firstName"));
                                            }
                                            Log.d("second PatientName", "is " + jsonObject.optString("firstName"));
                                            if (!jsonObject.isNull("imageFile")) {

                                                JSONObject imageFile = jsonObject.getJSONObject("imageFile");

                                                Log.d("secondjs", "is " + imageFile);

                                                if (!imageFile.isNull("newFileName")) {
                                                    Log.d("secondjss", "is " + imageFile.getString("newFileName"));
                                                    companionNamesModel.setNewFileName(imageFile.getString("newFileName"));
                                                }
                                            }

                                            companionNamesModelList.add(companionNamesModel);

                                        }

                                        // notifying list adapter about
                                        // data changes
                                        // so that it renders the list view with
                                        // updated data
                                        adapter.notifyDataSetChanged();

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                showToast(response.getString("message"));
                            }

                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!groupRetried) {
                    groupRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The retry reuses the groupId passed to this call, which here matches
                            // the field set in onCreate.
                            getAllGroupMembers(groupId);
                        }
                    }, CompanionMemActivity.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        RequestQueue requestQueue = getVolleyQueue();
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        requestQueue.add(jsonObjReq);
    }

    /**
     * Stores the target view and member id in fields before any dialog opens. The camera and
     * gallery callbacks run later and read these fields to show the preview and build the upload
     * URL.
     */
    public void uploadProfilePic(ImageView profilePic, String selectedPatId) {

        this.profilePic = profilePic;
        this.selectedPatId = selectedPatId;

        chooseAction();
    }

    private void chooseAction() {

        final CharSequence[] items = {"Upload Profile Pic", "Prescription"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please make selection");

        // The positive button leads to photo selection; the negative button opens the electronic
        // medical records screen.
        builder.setPositiveButton("Upload Profile Pic", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFileChooser();
            }
        });

        builder.setNegativeButton("Prescription", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {


                Intent i = new Intent(CompanionMemActivity.this ,PatElectronicMedicalRecords.class);
                startActivity(i);


            }
        });

        builder.show();

    }

    /**
     * Both choices set the same flag and remember the choice. If the permission check fails,
     * nothing launches now; onRequestPermissionsResult later relaunches the remembered choice.
     */
    private void showFileChooser() {

        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Utility.checkPermission(CompanionMemActivity.this);

                // These labels must match the strings compared in onRequestPermissionsResult, or a
                // granted permission would not relaunch anything.
                if (items[item].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Gallery")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();


                }
            }
        });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the preview and upload state stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                onSelectFromGalleryResult(data);

            } else if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult(data);

            }
        }
    }

    /**
     * The camera returns only a small bitmap in the "data" extra. It is compressed to JPEG at
     * quality 90 and written to external storage, because the upload sends a file path, not a
     * bitmap.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file name is the current time in milliseconds plus ".jpg", so successive captures
        // get distinct names.
        File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            // On a write failure, a toast is shown and the method returns before the preview is
            // set or an upload starts.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            return;
        }
        profilePic.setImageBitmap(thumbnail);
        // The upload is only reached once the file exists, so imagePath always points to a written
        // file here.
        imagePath = f.toString();


        uploadProfileImage();


    }

    /**
     * The preview bitmap is decoded through UserPicture. If decoding fails, the error is only
     * logged, and path lookup and upload still go ahead.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Uri selectedImageUri = data.getData();
        try {
            UserPicture userPicture = new UserPicture(selectedImageUri, getContentResolver());
            Bitmap myBitmap = userPicture.getBitmap();
            profilePic.setImageBitmap(myBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null path stops here; getPath has already shown the try-again toast in the null-URI
        // case.
        imagePath = getPath(selectedImageUri);
        if (imagePath == null) {
            return;
        }

        uploadProfileImage();


    }

    /**
     * Sends the file at imagePath as the "profileImage" part to the member upload endpoint for
     * selectedPatId. It opens a progress dialog that both listeners close. On a network failure
     * with no response, it renews the session and calls itself once more.
     */
    public void uploadProfileImage() {
        showProgressDialog();

        File file = new File(imagePath);
        FileBody fileBody = new FileBody(file);


        try {
            entity = MultipartEntityBuilder.create()

                    .addPart("profileImage", fileBody);

            Log.d("xcvaa", "s " + imagePath + " " + entity);
            Log.d("selectedPatId", "s " + selectedPatId);

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        // The URL is the base address, then ServerRequests.uploadfamilymemberPic, then the member
        // id.
        CustomMultipartRequest uploadRequest = new CustomMultipartRequest("https://api.example/dot"+ServerRequests.uploadfamilymemberPic + selectedPatId,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("fammembe", "s " + error);

                        dismissDialog();
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!uploadRetried) {
                            // no server response: renew the session and try once more
                            uploadRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    uploadProfileImage();
                                }
                            }, CompanionMemActivity.this);
                        } else {
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }

                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.d("bnm", "s " + s);
                        // Any response clears the retry flag, so a later failed upload can renew
                        // the session again.
                        uploadRetried = false;

                        dismissDialog();

                        try {
                            JSONObject object = new JSONObject(s);

                            // success is read as a string; JSONObject.getString turns a JSON
                            // boolean true into "true", so both forms match.
                            if (object.getString("success").equals("true")) {
                                Log.d("bnmsd", "s " + object.getString("message"));
                                // The upload flag is reset only on success. A refusal leaves it at
                                // 1.
                                imageUploadFile = 0;
                                Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getApplicationContext(), "Please try again ", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            showToast(getString(R.string.try_again));
                        }

                    }

                }, entity.build());

        RequestQueue requestQueue = getVolleyQueue();
        // Same policy as the fetches: zero timeout and one retry.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        requestQueue.add(uploadRequest);

    }

    /**
     * Resolves a content URI to a file path through the media store's DATA column. A null URI
     * shows a toast and returns null. If the query gives no cursor, it falls back to the URI's own
     * path.
     */
    public String getPath(Uri uri) {


        if (uri == null) {
            Toast.makeText(getApplicationContext(),R.string.try_again,Toast.LENGTH_LONG).show();
            Log.d("PatProfile", "Failed to parse image path from image URI " + uri);
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is projected, so the cursor holds just the file path.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage permission request is handled. When the first result is granted, the
        // remembered choice is relaunched; when it is denied, nothing happens.
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Gallery"))
                        galleryIntent();
                }
                break;
        }
    }

    /**
     * Results return to onActivityResult under CAMERA_REQUEST (2).
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);

        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    /**
     * Inflates the search menu and wires its action view to search().
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The search field starts collapsed to its icon until the user opens it.
        searchView.setIconified(true);
        search(searchView);
        return true;
    }

    /**
     * Filters the adapter on every keystroke. Returning true marks the change as handled; submit
     * is left to the default handling.
     */
    public void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * Loads img_url into profilePic through ImageLoader. Any URL containing the text "null" is
     * treated as having no image, and the bundled placeholder is shown instead.
     */
    public void displayProfileImage() {

        Log.d("TAG", "img_url: " + img_url);
        try {
            // For example, a URL ending in "/null" shows the placeholder and does not increment
            // completed.
            if (!img_url.contains("null")) {

                // Counts only the loads that go through ImageLoader.
                completed++;

                img = new ImageLoader(this);
                Log.d("TAGa", "img_url: " + img);
                img.DisplayImage(img_url, profilePic);
            } else {
                profilePic.setImageResource(R.mipmap.profile_pic);
            }
        } catch (Exception ex) {

        }
    }
}
