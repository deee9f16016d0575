/*
 * Shows one report image in a zoomable view, taken either from a single chat image URL or from an
 * entry of a passed list of grid items, and lets the user save it, delete it, or forward it to a
 * lab or pharmacy. onCreate reads intent extras and patient preferences, then ChangeImage loads
 * the image and wires the save button for that source. The menu chosen from the caller's
 * "activity" tag leads to deleteLabReport, getLabsList or getPharmaciesList. The two list requests
 * fill shared lists that the chooser dialogs later index by the tapped row before posting the
 * forward request. The field position is shared by the menu actions, the delete URL and the swipe
 * handler, so it must always point at the item on screen.
 */
package com.evlevan.dot.Patient;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.PatientModels.GridItemModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FullImageReportsActivity is used to show the selected report image
 * and to save, delete or forward it.
 */
public class FullImageReportsActivity extends BaseActivity {

    PhotoView photoView;
    /**
     * Index into gridItems of the item on screen; the delete URL, the forward ids, the menu choice
     * and the fling handler all read it.
     */
    public int position=0;
    public String imageUrl="";
    /**
     * When non-null, ChangeImage shows this URL and ignores gridItems and position for the picture
     * itself.
     */
    public String chatImageUrl="";
    TextView save;
    public String title="";
    /**
     * Caller tag from the intent; it picks the menu in onCreateOptionsMenu and the tab opened
     * after a delete.
     */
    public String activity="";
    /**
     * Deserialized from the intent extra; it is indexed by position, so position must stay within
     * its size.
     */
    ArrayList<GridItemModel> gridItems;
    /**
     * When non-null, deleteLabReport sends it as opId; otherwise patientId is sent as patId.
     */
    String patientsOPID;
    String patientId;
    /**
     * Compared with an item's createdBy to decide whether the delete menu is offered.
     */
    String user_name;
    /**
     * Both lists are refilled by their list request and then read by index in the chooser dialogs,
     * so dialog row n maps to list entry n.
     */
    ArrayList<IdNameModel> pharmaciesList;
    ArrayList<IdNameModel>showLabsList;

    /**
     * method for initialising intialisations
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_reports);

        customActiobar(getResources().getString(R.string.download_image));
        photoView = (PhotoView) findViewById(R.id.full_image_view);
        save = (TextView) findViewById(R.id.save_image);
        Intent intent = this.getIntent(); // The intent was passed to the activity

        pharmaciesList=new ArrayList<>();

        // getExtras() is dereferenced directly, so the starting intent must carry extras or this
        // throws; missing string keys just yield null.
        title=intent.getExtras().getString("title");

        // Any of these preference values is null when the key was never stored.
        SharedPreferences sharedprefs_pat = getSharedPreferences("MyPref_Patient", MODE_PRIVATE);
        patientsOPID = sharedprefs_pat.getString("opId", null);
        patientId = sharedprefs_pat.getString("PatientId", null);
        user_name = sharedprefs_pat.getString("username", null);
        imageUrl=intent.getExtras().getString("selected_gallery_image");
        chatImageUrl=intent.getExtras().getString("selected_gallery_image_chat");
        // getInt yields 0 when the key is absent, so the first grid item is shown by default.
        position=intent.getExtras().getInt("position");
        activity=intent.getExtras().getString("activity");


        // Null when the extra is absent, which is only harmless while chatImageUrl is set and no
        // menu path reads gridItems.
        gridItems= (ArrayList<GridItemModel>) getIntent().getSerializableExtra("selected_gallery_grid");


        ChangeImage(position);
    }

    /**
     * Loads the hospital's pharmacies and offers to forward the prescription to one of them.
     */
    private void getPharmaciesList(){

        // Replaced on each call so a repeated menu tap does not append duplicate pharmacies.
        pharmaciesList=new ArrayList<>();

        showProgressDialog();

        // SearchPatient.hospitalId is appended to the query as it stands, with no encoding.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/pharm/pharmacyList?hospitalId="+SearchPatient.hospitalId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    // getString throws JSONException when "success" is absent; the catch below
                    // swallows it and no dialog appears.
                    if (response.getString("success").equals("true")) {
                        if (!(response.isNull("data"))) {

                            // Each entry must carry pharmacyId and pharmacyName, or the
                            // JSONException ends the loop and no chooser is shown.
                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                IdNameModel idNameModel = new IdNameModel();
                                idNameModel.setId(response.getJSONArray("data").getJSONObject(i).getString("pharmacyId"));
                                idNameModel.setName(response.getJSONArray("data").getJSONObject(i).getString("pharmacyName"));
                                pharmaciesList.add(idNameModel);
                            }
                            Log.d("ReportsLog","tesy values are:  "+pharmaciesList.toString());
                            if(pharmaciesList.size()>0) {
                                // The prescription id sent on forwarding is the encounter file
                                // link id of the item currently shown.
                                ShowPharmcyAlert("image",gridItems.get(position).getEncounterFileLinkId());
                            }else{
                                showToast("No pharmacies are there under your registered Hospital");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

         Log.d("ReportsResp", "Response fir lab list is :  :" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only close the progress dialog; the user gets no message.
                dismissDialog();
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
    }


    /**
     * Loads the hospital's labs and offers to forward the order to one of them.
     */
    private void getLabsList(){

        showProgressDialog();
        // Replaced on each call so a repeated menu tap starts from an empty list.
        showLabsList=new ArrayList<>();

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://backend.example/dot/api/lab/labList?hospitalId="+SearchPatient.hospitalId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    if (response.getString("success").equals("true")) {
                        if (!(response.isNull("data"))) {

                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                IdNameModel idNameModel = new IdNameModel();
                                idNameModel.setId(response.getJSONArray("data").getJSONObject(i).getString("labId"));
                                idNameModel.setName(response.getJSONArray("data").getJSONObject(i).getString("labName"));
                                showLabsList.add(idNameModel);
                            }
                            Log.d("ReportsLog","tesy values are:  "+showLabsList.toString());
                            // With at least one lab, a confirmation dialog comes first and
                            // ShowLabAlert opens only after Ok.
                            if(showLabsList.size()>0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(FullImageReportsActivity.this, R.style.MyAlertDialogStyleRegistration);

                                builder.setCancelable(false);
                                builder.setMessage("Do you want to forward this order to Lab");

                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // The order id forwarded is the encounter file link id of
                                        // the item at the current position.
                                        ShowLabAlert("image",gridItems.get(position).getEncounterFileLinkId());
                                    }
                                });

                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                // Create the alert dialog using the builder class
                                AlertDialog dialogi = builder.create();


                                // Display the alert dialog on screen
                                dialogi.show();

                            }else{
                                showToast("No labs are there under your registered Hospital");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("ReportsResp", "Response fir lab list is :  :" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only close the progress dialog; nothing is shown to the user.
                dismissDialog();

            }
        });

        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
    }

    /**
     *method for changing Images
     * @param position
     */
    public void ChangeImage(int position){

        // The chat URL wins over the grid list whenever it is non-null, so swiping does not change
        // the picture in that mode.
        if(chatImageUrl!=null){

            String img_url=chatImageUrl;
            Log.d("Full Image", "img_url: " + img_url);

            showProgressDialog();

            customActiobar(title);

            // Glide loads asynchronously, so the progress dialog closed just below is dismissed
            // before the image has arrived.
            Glide.with(this)
                    .load(img_url)

                    .into(photoView);

            dismissDialog();

            // Save the displayed image to the gallery
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until Glide has delivered a bitmap, or if the drawable is of another kind,
                    // saving is refused and the user is asked to retry.
                    if (!(photoView.getDrawable() instanceof BitmapDrawable)) {
                        Toast.makeText(getApplicationContext(),"Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap icon = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
                    // Writes the bitmap into the device's image store with the given title and
                    // description.
                    MediaStore.Images.Media.insertImage(getContentResolver(), icon, "PregApp", "Image");


                    Toast.makeText(getApplicationContext(),"Image saved to Gallery", Toast.LENGTH_SHORT).show();
                }
            });



        }else {

            // Throws if gridItems is null or position is out of range.
            final GridItemModel gridItemModel = gridItems.get(position);

            final String img_url = gridItemModel.getImage();
            Log.d("Full Image Activity", "img_url: " + img_url);

            showProgressDialog();

            customActiobar(gridItemModel.getTitle());

            Glide.with(this)
                    .load(img_url)

                    .into(photoView);
            Log.d("idint", " val" + photoView);

            dismissDialog();

            // Download the image from its URL and save it to the gallery
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // img_url is captured per call, so the listener saves the item that was on
                    // screen when it was set.
                    new DownloadImageTask().execute(img_url);


                }
            });
        }
    }

    /**
     * methood to handle options
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The lab, pharmacy and delete items only exist in the menus that onCreateOptionsMenu
        // inflates for matching caller tags.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                deleteLabReport();
                return true;
            case R.id.add_to_lab:
                //getLabsList
                getLabsList();
                return true;

            case R.id.add_to_pharmacy:
                //get pharmaciesList
                getPharmaciesList();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * method to delete lab reports
     */
    private void deleteLabReport() {

        // params example: opId "12" gives "?opId=12"; with opId null and patientId "7" it gives
        // "?patId=7".
        showProgressDialog();

        String params;

        if(patientsOPID!=null){
            params="?opId="+patientsOPID;
        }else{
            params="?patId="+patientId;
        }

        Log.d("qwert", "delete URL is :  https://backend.example/dot/api/encounter/op/"+patientsOPID+"/order/" + gridItems.get(position).getEncounterFileLinkId());
        Log.d("bnml", "is /api/encounter/opDetails/order/"+ gridItems.get(position).getEncounterFileLinkId()+"/image"+params);


        // DELETE with no body, addressed by the encounter file link id of the current item plus
        // the params suffix.
        JsonObjectRequest newOPRequest = new JsonObjectRequest(Request.Method.DELETE, "https://backend.example/dot/api/encounter/opDetails/order/" + gridItems.get(position).getEncounterFileLinkId()+"/image"+params, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responsetxt) {

                        dismissDialog();
                        Log.d("onResponserty", responsetxt.toString());
                        // optString returns an empty string when "success" is missing, so a reply
                        // without it is treated as a failure and its message is shown.
                        if (!responsetxt.optString("success").equals("true")) {
                            showToast(responsetxt.optString("message"));
                            return;
                        }
                        Toast.makeText(getApplicationContext(),"Record Deleted Successfully ", Toast.LENGTH_SHORT).show();
                        // After a delete the records screen is reopened on tab 1 for "patPres" and
                        // tab 3 otherwise, and this screen closes; activity must be non-null here.
                        if(activity.equals("patPres")){
                            Intent intent=new Intent(FullImageReportsActivity.this,PatElectronicMedicalRecords.class).putExtra("tabsContainer",1);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent=new Intent(FullImageReportsActivity.this,PatElectronicMedicalRecords.class).putExtra("tabsContainer",3);
                            startActivity(intent);
                            finish();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();

                Log.e("onErrorResponse", error.toString());
            }
        }){
            // Each request carries the stored session id as its Cookie header and asks for JSON.
            public Map<String, String> getHeaders() throws AuthFailureError {
                String cookie = Login.sessionId;
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest"); //set xml http request.....
                headers.put("Accept", "application/json"); //default
                headers.put("Cookie", cookie);
                return headers;
            }

            // Turns an error response body into the VolleyError message, decoded with the charset
            // named in the response headers.
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    VolleyError error = null;
                    try {
                        String volleyerror =new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                        error = new VolleyError(volleyerror);
                    } catch (UnsupportedEncodingException e) {
                        // If that charset is not supported, the exception text becomes the message
                        // instead.
                        return new VolleyError(e.getMessage());
                    }
                    return error;
                }
                // Without a response body the original error is passed through unchanged.
                return volleyError;
            }




        };

        PregAppApplication.getInstance().addToRequestQueue(newOPRequest);

        // Replaces the default policy with an initial timeout of 0 ms and the default retry count
        // and backoff multiplier.
        newOPRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    /**
     * this method is used for creating Option menus.
     * @param menu
     * @return
     */
    //to create options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Caller tags are checked before gridItems is touched, so only the remaining tags need a
        // valid list item; delete is offered only to the item's creator.
        if(activity.equals("docPres")){
            getMenuInflater().inflate(R.menu.add_to_pharmacy_menu, menu);
        }else if(activity.equals("docLab")){
            getMenuInflater().inflate(R.menu.add_to_lab, menu);
        }else if(activity.equals("MyGynec")){
            getMenuInflater().inflate(R.menu.menu_item, menu);
        }else if(gridItems.get(position).getCreatedBy().equals(user_name)){
            getMenuInflater().inflate(R.menu.delete_menu, menu);
        }else{
            getMenuInflater().inflate(R.menu.menu_item, menu);
        }


        return true;

    }

    /**
     * Builds the name array in the same order as showLabsList, so the tapped index "which" maps
     * straight back to the lab id to send.
     */
    private void ShowLabAlert(final String type, final String labEncounterId){

        final ArrayList<String> labModel = new ArrayList<>();

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(FullImageReportsActivity.this, R.style.MyAlertDialogStyle);

        for (int i = 0; i < showLabsList.size(); i++) {

            labModel.add(showLabsList.get(i).getName());

        }

        String[] labList = labModel.toArray(new String[labModel.size()]);



        builderSingle.setCancelable(false);
        // add a list
        builderSingle.setItems(labList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.d("ReportsSel","selected position is :  "+which+" phara,mcies  id is :  "+showLabsList.get(which).getId());
                // type is passed through unchanged and becomes one segment of the forward URL.
                uploadLabReportToLabs(type,showLabsList.get(which).getId(),labEncounterId);
            }
        });

        AlertDialog dialogChoose=builderSingle.create();

        dialogChoose.show();
    }

    /**
     * Two steps: a confirmation dialog, and only after Ok a chooser listing pharmaciesList by
     * name.
     */
    public void ShowPharmcyAlert(final String type, final String prescriptionId){

        final ArrayList<String> pharmacyModel = new ArrayList<>();



        AlertDialog.Builder pharmacyListDialogbuilder=new AlertDialog.Builder(FullImageReportsActivity.this, R.style.MyAlertDialogStyle);

        AlertDialog.Builder builder = new AlertDialog.Builder(FullImageReportsActivity.this, R.style.MyAlertDialogStyleRegistration);

        builder.setCancelable(false);
        builder.setMessage("Do You want to forward the Prescription to pharmacy");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Names are collected only when Ok is tapped, in list order, so chooser row n is
                // pharmaciesList entry n.
                for(int i = 0; i < pharmaciesList.size(); i++){

                    pharmacyModel.add(pharmaciesList.get(i).getName());

                }

                String[] pharmacyNames = pharmacyModel.toArray(new String[pharmacyModel.size()]);

                pharmacyListDialogbuilder.setCancelable(false);
                // add a list
                pharmacyListDialogbuilder.setItems(pharmacyNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d("ReportsSel","selected position is :  "+which+" phara,mcies  id is :  "+pharmaciesList.get(which).getId());
                        uploadPrescriptionToPharmacy(type,pharmaciesList.get(which).getId(),prescriptionId);
                    }
                });

                AlertDialog dialogChoose=pharmacyListDialogbuilder.create();

                dialogChoose.show();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                // Also closes the activity's progress dialog in case one is still showing.
                dismissDialog();

            }
        });

        // Create the alert dialog using the builder class
        AlertDialog dialog = builder.create();


        // Display the alert dialog on screen
        dialog.show();

     }


    /**
     * method for uploading report to pharmacy
     * @param type
     * @param pharmacyId
     */
    private void uploadPrescriptionToPharmacy(final String type, final String pharmacyId, String prescriptionId){
        showProgressDialog();

        // Path order is pharmacy id, prescription id, then type, with an empty JSON body.
        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew("https://backend.example/dot/api/encounter/op/presc/"+pharmacyId+"/"+prescriptionId+"/"+type, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();


                Log.d("ReportsLog","test resp for cancelling order is :  "+response.toString());

                try {
                    // Shows the server's message whatever the outcome; a reply without "message"
                    // shows nothing.
                    showToast(response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(volleyPostRequest);

        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    //uploadLabReportToLabs

    /**
     * method for uploading lab reports
     * @param type
     * @param labId
     */
    private void uploadLabReportToLabs(final String type, final String labId, String labEncounterId){
        showProgressDialog();

        // Path order here is order id, type, then lab id, unlike the pharmacy route.
        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew("https://backend.example/dot/api/encounter/op/lab/"+labEncounterId+"/"+type+"/"+labId, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();


                Log.d("ReportsLog","test resp for cancelling order is :  "+response.toString());

                try {
                    // The server's message is shown as a toast; a reply without "message" shows
                    // nothing.
                    Toast.makeText(FullImageReportsActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(volleyPostRequest);

        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * class for get the images from server and save them to the gallery
     */
    private class DownloadImageTask extends AsyncTask<String, Void, String> {
        /**
         * Progress dialog shown while the download and save run.
         */
        private ProgressDialog mDialog;

        protected void onPreExecute(){
            // Indeterminate progress dialog opened on the main thread before the background work
            // starts.
            mDialog = ProgressDialog.show(FullImageReportsActivity.this,"Please wait...", "Retrieving data ...", true);
        }


        /**
         * Returns "true" only when the bitmap decodes and the image store returns a location; any
         * other outcome returns null.
         */
        protected String doInBackground(String... urls) {
            String urldisplay = urls[0];
            String saved = null;
            try {
                java.io.InputStream in = new java.net.URL(urldisplay).openStream();
                Bitmap icon;
                try {
                    // decodeStream returns null for data that is not an image, which then counts
                    // as a failed save.
                    icon = BitmapFactory.decodeStream(in);
                } finally {
                    // The stream is closed even if decoding throws.
                    in.close();
                }

                // insertImage returns null when the store rejects the image, so a failed insert is
                // not reported as saved.
                if (icon != null && MediaStore.Images.Media.insertImage(getContentResolver(), icon, "PregApp", "Image") != null) {
                    saved="true";
                }

            } catch (Exception e) {
                Log.e("Error", "image download error");
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                saved=null;
            }

            mDialog.dismiss();
            return saved;
        }

        protected void onPostExecute(String result) {

            // A null result, from any failure above, leads to the retry toast.
            if(result != null && result.contains("true")){
                Toast.makeText(getApplicationContext(),"Image saved to Gallery", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Please try again", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * A fling counts only if it travels more than 60 pixels along an axis and moves faster than
     * 100 pixels per second along it.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private GestureDetector gdt = new GestureDetector(new GestureListener());

    /**
     * inside class for handling the swiping actions
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

     @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

         // Right-to-left fling advances and wraps: with 5 items, position 4 becomes 5 and resets
         // to 0.
         if(e1.getX()-e2.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){
             // do left swipe
             position=position+1;

              if(position==gridItems.size()){
                  position=0;
              }

             ChangeImage(position);

             return true;

         }else if (e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){
             // Left-to-right fling goes back and wraps: with 5 items, position 0 becomes -1 and
             // resets to 4.
             position=position-1;
             if(position<0){
                 position=gridItems.size()-1;
             }
             ChangeImage(position);
             return true;
         }else if(e1.getY()-e2.getY()>SWIPE_MIN_DISTANCE && Math.abs(velocityY)>SWIPE_THRESHOLD_VELOCITY) {
             //up swipe
             return true;

         }else if(e2.getY()-e1.getY()>SWIPE_MIN_DISTANCE && Math.abs(velocityY)>SWIPE_THRESHOLD_VELOCITY) {

             // Vertical flings are consumed without changing the image.
             return true;
         }
         // Movements below both thresholds are left to other handlers.
         return false;
        }
    }
}
