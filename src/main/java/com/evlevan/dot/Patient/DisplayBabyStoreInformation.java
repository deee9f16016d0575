/*
 * Shows a baby store's details for the facility id passed in the "FacilityIDSelected" extra.
 * onCreate sets up a reversed horizontal image strip and a vertical coupon list, then requests the
 * facility record. The reply's "data" is parsed as an object: its name and coordinates are kept in
 * fields for the location menu item. Each coupon adds one entry to babystoresCouponsList and one
 * entry per coupon image to babyStoresCouponsImagesList, tagged with that coupon's code, and each
 * store image goes to babyStoresImagesList. Tapping an image opens FullImageActivity. A connection
 * failure with no server response re-logs in and repeats once, guarded by babyStoreRetried.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.BabyStoresCouponsAdapter;
import com.evlevan.dot.PatientAdapters.BabyStoresImagesAdapter;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.DividerItemDecoration;
import com.evlevan.dot.services.RecyclerTouchListener;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient side Baby Stores Information Class.
 */
public class DisplayBabyStoreInformation extends BaseActivityPatient {
    RecyclerView babyStoresImageRecyclerView,babyStoresCouponsRecyclerView;
    BabyStoresImagesAdapter babyStoresImagesAdapter;
    BabyStoresCouponsAdapter babyStoresCouponsAdapter;
    /**
     * babyStoresCouponsImagesList is flat across all coupons; an image is linked to its coupon
     * only through the coupon code copied into it.
     */
    ArrayList<NearByHospitalsBabyStoresModel> babyStoresImagesList,babyStoresCouponsImagesList;
    ArrayList<NearByHospitalsBabyStoresModel> babystoresCouponsList;
    LinearLayoutManager linearLayoutManager,couponsLinearLayoutManager;
    /**
     * hosLongitude, hosLatitude and FacilityName stay null until a successful response fills them,
     * and the location menu item forwards whatever they hold at that moment.
     */
    String hosLongitude;
    String hosLatitude;
    String FacilityName;
    String FacilityID;
    RequestQueue requestQueueForBabyStore;
    boolean babyStoreRetried;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.display_baby_store_info);
        customActiobar(getResources().getString(R.string.baby_store_information));
        setUpPatientBottomBar(DisplayBabyStoreInformation.this);
        settingsType(PatientMenu.getPatientMenu(), DisplayBabyStoreInformation.this);
        babyStoresImagesList = new ArrayList<>();
        babystoresCouponsList = new ArrayList<>();
        babyStoresCouponsImagesList  = new ArrayList<>();

        babyStoresImageRecyclerView = findViewById(R.id.baby_store_image_recyclerView);
        babyStoresImageRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(DisplayBabyStoreInformation.this);
        // reverseLayout true lays the items out from the end, so the first image sits at the far
        // edge of the strip.
        babyStoresImageRecyclerView.setLayoutManager(new LinearLayoutManager(DisplayBabyStoreInformation.this, LinearLayoutManager.HORIZONTAL, true));
        babyStoresImageRecyclerView.setHasFixedSize(true);
        babyStoresImageRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        babyStoresImageRecyclerView.setItemAnimator(new DefaultItemAnimator());
        babyStoresImagesAdapter = new BabyStoresImagesAdapter(DisplayBabyStoreInformation.this, babyStoresImagesList);
        babyStoresImageRecyclerView.setAdapter(babyStoresImagesAdapter);


        babyStoresCouponsRecyclerView = findViewById(R.id.baby_store_coupon_code_recyclerView);
        babyStoresCouponsRecyclerView.setHasFixedSize(true);
        couponsLinearLayoutManager = new LinearLayoutManager(DisplayBabyStoreInformation.this);
        babyStoresCouponsRecyclerView.setLayoutManager(couponsLinearLayoutManager);
        babyStoresCouponsRecyclerView.setHasFixedSize(true);
        babyStoresCouponsRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        babyStoresCouponsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        babyStoresCouponsAdapter = new BabyStoresCouponsAdapter(DisplayBabyStoreInformation.this, babystoresCouponsList,babyStoresCouponsImagesList);
        babyStoresCouponsRecyclerView.setAdapter(babyStoresCouponsAdapter);


        FacilityID = getIntent().getStringExtra("FacilityIDSelected");
        getBabyStoreInformation(FacilityID);
        // The tapped position is not used: the whole image list is sent as a Serializable extra
        // under "selected_gallery_category".
        babyStoresImageRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(DisplayBabyStoreInformation.this, babyStoresImageRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
                intent.putExtra("selected_gallery_category", babyStoresImagesList);
                startActivity(intent);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
    /**
     * Called from onCreate with the extra, and again on retry with the FacilityID field, which the
     * log line also reads rather than the parameter.
     */
    public void getBabyStoreInformation(String facilityId) {
        Log.d("DisplayHospInfo", "FacilityID: " + FacilityID);
        String getBabyStore_Info = "https://dot.example/dot/api/hospital/" +facilityId ;
        VolleyGetRequest getRequest = new VolleyGetRequest(getBabyStore_Info,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        babyStoreRetried = false;
                        try {
                            String success = response.getString("success");
                            // "data" is read before "success" is checked, so a reply without it
                            // throws and shows the server-down toast even when success is not
                            // "true"; its text is then parsed again as an object.
                            String data = response.getString("data");
                            // Any other success value shows nothing and leaves both lists empty,
                            // with no message.
                            if (success.equals("true")) {
                                JSONObject jObject = new JSONObject(data);
                                Log.d("DisplayHosInfo", "jObject: " + jObject.toString());
                                NearByHospitalsBabyStoresModel hospInfoModel = new NearByHospitalsBabyStoresModel();
                                hospInfoModel.setHospitalLatitude(jObject.getString("latitude"));
                                hospInfoModel.setHospitalLongitude(jObject.getString("longitude"));
                                hospInfoModel.setFacilityName(jObject.getString("facilityName"));
                                FacilityName = hospInfoModel.getFacilityName();
                                hosLatitude = hospInfoModel.getHospitalLatitude();
                                hosLongitude = hospInfoModel.getHospitalLongitude();
                                JSONArray couponarray = jObject.getJSONArray("coupons");
                                // For example, coupon A with two images and coupon B with one give
                                // a coupon list [A, B] and a coupon-image list of three entries
                                // tagged A, A, B.
                                for (int i = 0; i < couponarray.length(); i++) {
                                    NearByHospitalsBabyStoresModel hospInfoModel1 = new NearByHospitalsBabyStoresModel();
                                    JSONObject babyStoreObject = couponarray.getJSONObject(i);
                                    hospInfoModel1.setHospitalCouponCode(babyStoreObject.getString("couponCode"));
                                    Log.d("Display BbayStoreInfo", "CouponCode:" + hospInfoModel1.getHospitalCouponCode());
                                    // A coupon without "couponImage" throws, ending the coupon
                                    // loop and skipping the store images below.
                                    JSONArray couponImagearray = babyStoreObject.getJSONArray("couponImage");
                                    for(int j=0;j<couponImagearray.length();j++){
                                        NearByHospitalsBabyStoresModel couponImageObject = new NearByHospitalsBabyStoresModel();
                                        JSONObject couponImageObj=couponImagearray.getJSONObject(j);
                                        couponImageObject.setHospitalCouponImage(couponImageObj.getString("newFileName"));
                                        couponImageObject.setHospitalCouponCode(hospInfoModel1.getHospitalCouponCode());
                                        Log.d("Display Hospital Info", "CoupoImages CouponCode:" + couponImageObject.getHospitalCouponCode());
                                        Log.d("Display Hospital Info", "CoupoImages:" + couponImageObject.getHospitalCouponImage());
                                        babyStoresCouponsImagesList.add(couponImageObject);
                                    }

                                    babystoresCouponsList.add(hospInfoModel1);
                                    // The adapter is notified once per coupon, after that coupon's
                                    // images are already in the shared image list.
                                    babyStoresCouponsAdapter.notifyDataSetChanged();
                                    Log.d("Display baby info", "baby storeCouponsList: " + babystoresCouponsList.toString());
                                }

                                // Store images are parsed only after every coupon succeeds, so any
                                // coupon parse error leaves the image strip empty.
                                JSONArray jArrayImages = jObject.getJSONArray("images");
                                for (int j = 0; j < jArrayImages.length(); j++) {
                                    JSONObject babyStoreObject = jArrayImages.getJSONObject(j);
                                    NearByHospitalsBabyStoresModel hospInfoModel1 = new NearByHospitalsBabyStoresModel();
                                    hospInfoModel1.setHospitalImage(babyStoreObject.getString("newFileName"));
                                    Log.d("Display BabyStore Info", "babyStore Images:" + hospInfoModel1.getHospitalImage());
                                    babyStoresImagesList.add(hospInfoModel1);
                                    babyStoresImagesAdapter.notifyDataSetChanged();
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(getResources().getString(R.string.server_down));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry flag is not reset on this path; only a response clears it, giving at
                // most one automatic repeat per failure run.
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    // some other issue like Connection closed: renew the session
                    // and make the service call again
                    if (!babyStoreRetried) {
                        babyStoreRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                // The repeat reads the FacilityID field, which still holds the id
                                // from the launching intent.
                                getBabyStoreInformation(FacilityID);
                            }
                        }, DisplayBabyStoreInformation.this);
                    } else {
                        showToast(getResources().getString(R.string.server_down));
                    }
                }

            }
        });

        if (requestQueueForBabyStore == null) {
            requestQueueForBabyStore = Volley.newRequestQueue(this);
        }
        requestQueueForBabyStore.add(getRequest);
        // The first argument is the initial timeout in milliseconds, here 0, with Volley's default
        // retry count and backoff multiplier.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * option menu for action bar.
     *
     * @param menu all the menus.
     * @return true to show the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hospital_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button closes the screen instead of passing the event on.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.hospital_location:
                // Opens the map screen with the coordinates and name saved from the last
                // successful response, which are null if none has arrived.
                Intent intent = new Intent(DisplayBabyStoreInformation.this, GetHospitalLocation.class);
                intent.putExtra("HOSPITAL_LATITUDE", hosLatitude);
                intent.putExtra("HOSPITAL_LONGITUDE", hosLongitude);
                intent.putExtra("FACILITY_NAME",FacilityName);
                startActivity(intent);
                // falls through to the superclass as well
            default:
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
    /**
     * Opens one image by URL under "selected_gallery_image", unlike the strip's click handler,
     * which sends the whole list under a different key.
     */
    public void downloadImage(String url){
        Log.d("Display baby Info" , "url: " +url);
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("selected_gallery_image", url);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatch threads along with the activity.
        if (requestQueueForBabyStore != null) {
            requestQueueForBabyStore.stop();
        }
        super.onDestroy();
    }
}
