/*
 * Shows one hospital's details. It fetches the facility whose ID comes in the launching intent,
 * then fills a horizontal gallery of hospital images and a vertical list of coupons from the JSON
 * reply. onCreate starts the request and builds the lists and adapters, and the Volley callback
 * appends parsed models to those same lists and notifies the adapters. The reply also sets the
 * name and coordinates that the location menu item passes on. A reply-less failure triggers one
 * session re-login and a repeat of the request before a no-internet message is shown.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.HospitalCouponsAdapter;
import com.evlevan.dot.PatientAdapters.HospitalImagesAdapter;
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

public class DisplayHospitalnformation extends BaseActivityPatient {

    RecyclerView hospitalImageRecyclerView,hospitalCouponsRecyclerView;
    HospitalImagesAdapter hospitalImagesAdapter;
    /**
     * Backing list shared with the images adapter. It is filled in place, so the adapter sees each
     * addition once notified.
     */
    ArrayList<NearByHospitalsBabyStoresModel> hospitalImagesList;
    /**
     * The first list holds one entry per coupon. The second is flat, with one entry per coupon
     * image across all coupons.
     */
    ArrayList<NearByHospitalsBabyStoresModel> hospitalCouponsList,hospitalCouponsImagesList;
    LinearLayoutManager linearLayoutManager;
    LinearLayoutManager couponsLinearLayoutManager;

    HospitalCouponsAdapter hospitalCouponsAdapter;
    /**
     * Name and coordinates stay null until a successful reply sets them, so choosing the location
     * item earlier passes null extras.
     */
    String FacilityID,hosLatitude,hosLongitude,FacilityName;
    int number;
    RequestQueue jsonObjectRequestQueue;
    /**
     * Cleared by any successful response and set on the first reply-less error, so each run of
     * failures gets exactly one re-login attempt.
     */
    boolean sessionRetried;

    TextView couponCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_hospital_images);
        customActiobar(getResources().getString(R.string.hospital_information));
        FacilityID=getIntent().getStringExtra("FacilityIDSelected");
        // The request is started before the lists and adapters below exist. This works because
        // Volley posts the response to the main thread, so it arrives only after onCreate has
        // finished.
        getHospitalInformation(FacilityID);
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);
        couponCode=findViewById(R.id.coupon_code);
        hospitalImagesList=new ArrayList<NearByHospitalsBabyStoresModel>();
        hospitalCouponsList=new ArrayList<NearByHospitalsBabyStoresModel>();
        hospitalCouponsImagesList=new ArrayList<NearByHospitalsBabyStoresModel>();

        hospitalImageRecyclerView=(RecyclerView) findViewById(R.id.hospital_image_recyclerView);
        hospitalImageRecyclerView.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(this);
        // The reverse layout flag makes the horizontal gallery start from the right end rather
        // than the left.
        hospitalImageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        hospitalImageRecyclerView.setHasFixedSize(true);
        hospitalImageRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        hospitalImageRecyclerView.setItemAnimator(new DefaultItemAnimator());
        hospitalImagesAdapter=new HospitalImagesAdapter(this,hospitalImagesList);
        hospitalImageRecyclerView.setAdapter(hospitalImagesAdapter);

        hospitalCouponsRecyclerView=(RecyclerView) findViewById(R.id.hospital_coupon_code_recyclerView);
        hospitalCouponsRecyclerView.setHasFixedSize(true);
        couponsLinearLayoutManager=new LinearLayoutManager(this);
        hospitalCouponsRecyclerView.setLayoutManager(couponsLinearLayoutManager);
        hospitalCouponsRecyclerView.setHasFixedSize(true);
        hospitalCouponsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        hospitalCouponsRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        hospitalCouponsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        hospitalCouponsAdapter=new HospitalCouponsAdapter(this,hospitalCouponsList,hospitalCouponsImagesList);
        hospitalCouponsRecyclerView.setAdapter(hospitalCouponsAdapter);

        // A tap opens the full-image screen with the whole image list rather than the tapped item.
        // The position is used only for logging.
        hospitalImageRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, hospitalImageRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent intentinstance=new Intent(getApplicationContext(), FullImageActivity.class);
                Log.d("DisplayHospInfo", "hospitalImagesList:" + String.valueOf(hospitalImagesList.get(position) ));
                Log.d("DisplayHospInfo", "hospitalImagesList:" + hospitalImagesList.get(position).getHospitalImage());
                intentinstance.putExtra("selected_gallery_category",hospitalImagesList);
                startActivity(intentinstance);

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));


    }
    public void getHospitalInformation(String facilityId)
    {
        Log.d("DisplayHospInfo", "FacilityID: " + FacilityID);
        // The ID is appended to the path as is. A missing intent extra makes the path end in the
        // text "null".
        VolleyGetRequest volleyGetRequest=new VolleyGetRequest("https://hospital-api.example/dot/api/hospital/"+facilityId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Any response, even one reporting failure, resets the retry flag so a
                        // later network error can try re-login again.
                        sessionRetried=false;
                        String success,data;
                        try {
                            success=response.getString("success");
                            // The "data" field is read as a string and parsed again as JSON below.
                            // Its object must hold latitude, longitude, facilityName, coupons and
                            // images, or a JSONException stops parsing.
                            data=response.getString("data");
                            // Only the exact string "true" fills the screen. Any other value
                            // leaves the lists empty without a message.
                            if(success.equals("true"))
                            {
                                JSONArray pictureJsonarray;
                                JSONObject picturejsonobject;
                                JSONArray couponCodeJSONarray;
                                JSONObject couponCodeJSON;
                                JSONObject jObject = new JSONObject(data);
                                Log.d("DisplayHosInfo", "jObject: " + jObject.toString());

                                // Hospital location and name
                                NearByHospitalsBabyStoresModel hospitalsBabyStoresInfo=new NearByHospitalsBabyStoresModel();
                                hospitalsBabyStoresInfo.setHospitalLatitude(jObject.getString("latitude"));
                                hospitalsBabyStoresInfo.setHospitalLongitude(jObject.getString("longitude"));
                                hospitalsBabyStoresInfo.setFacilityName(jObject.getString("facilityName"));
                                FacilityName=hospitalsBabyStoresInfo.getFacilityName();
                                hosLatitude=hospitalsBabyStoresInfo.getHospitalLatitude();
                                hosLongitude=hospitalsBabyStoresInfo.getHospitalLongitude();
                                // Each coupon becomes one list entry, and each of its images
                                // becomes a flat entry tagged with that coupon's code. For
                                // example, coupons A with two images and B with one give 2 coupon
                                // entries and 3 image entries coded A, A, B.
                                couponCodeJSONarray = jObject.getJSONArray("coupons");
                                for(int i=0;i<couponCodeJSONarray.length();i++)
                                {
                                    NearByHospitalsBabyStoresModel couponCodeListinfo=new NearByHospitalsBabyStoresModel();
                                    couponCodeJSON = couponCodeJSONarray.getJSONObject(i);
                                    couponCodeListinfo.setHospitalCouponCode(couponCodeJSON.getString("couponCode"));
                                    Log.d("Display Hospital Info", "CouponCode:" + couponCodeListinfo.getHospitalCouponCode());
                                    pictureJsonarray = couponCodeJSON.getJSONArray("couponImage");
                                    for(int j=0;j<pictureJsonarray.length();j++)
                                    {
                                        NearByHospitalsBabyStoresModel couponImagesListinfo=new NearByHospitalsBabyStoresModel();

                                        picturejsonobject = pictureJsonarray.getJSONObject(j);
                                        couponImagesListinfo.setHospitalCouponImage(picturejsonobject.getString("newFileName"));
                                        couponImagesListinfo.setHospitalCouponCode(couponCodeListinfo.getHospitalCouponCode());
                                        Log.d("Display Hospital Info", "CoupoImages CouponCode:" + couponImagesListinfo.getHospitalCouponCode());
                                        Log.d("Display Hospital Info", "CoupoImages:" + couponImagesListinfo.getHospitalCouponImage());
                                        hospitalCouponsImagesList.add(couponImagesListinfo);


                                    }

                                    hospitalCouponsList.add(couponCodeListinfo);
                                    // The adapter is notified once per coupon, after that coupon's
                                    // images have been added.
                                    hospitalCouponsAdapter.notifyDataSetChanged();
                                    Log.d("Display Hos info", "hospitalCouponsList: " + hospitalCouponsList.toString());
                                }
                                // Gallery images are parsed only after all coupons, so a malformed
                                // coupon also leaves the gallery empty.
                                JSONArray jsonArray = jObject.getJSONArray("images");
                                for(int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject hosImages=jsonArray.getJSONObject(i);
                                    NearByHospitalsBabyStoresModel imagesInfo=new NearByHospitalsBabyStoresModel();
                                    imagesInfo.setHospitalImage(hosImages.getString("newFileName"));
                                    Log.d("Display Hospital Info", "HospitalImages:" +imagesInfo.getHospitalImage());

                                    hospitalImagesList.add(imagesInfo);
                                    hospitalImagesAdapter.notifyDataSetChanged();

                                }
                            }

                        } catch (JSONException e) {
                            // Entries added before the failing field stay in the lists, so the
                            // screen can show partial data.
                            e.printStackTrace();
                        }


                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissDialog();
                // A non-null network response means the server answered with an error status. That
                // case shows the server-down message and is not retried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else
                {
                    // First reply-less failure: re-login, then request the same facility again. If
                    // that repeat also fails with no reply, the flag is still set and the
                    // no-internet message is shown instead.
                    if (!sessionRetried) {
                        sessionRetried=true;
                        SessionTimeout sessionTimeout=SessionTimeout.getInstance();
                        sessionTimeout.Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                getHospitalInformation(FacilityID);
                            }
                        }, DisplayHospitalnformation.this);
                    } else {
                        showToast(getResources().getString(R.string.no_internet));
                    }
                }

            }
        }
        );
        // The queue is created once and reused, so the retry after re-login goes through the same
        // queue that onDestroy stops.
        if (jsonObjectRequestQueue == null) {
            jsonObjectRequestQueue = Volley.newRequestQueue(this);
        }
        jsonObjectRequestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu that holds the hospital location item handled below.
        getMenuInflater().inflate( R.menu.hospital_location, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            case  R.id.hospital_location:
                // Forwards the name and coordinates captured from the last successful reply. After
                // starting the activity, control continues to the superclass call below.
                Intent intent=new Intent(DisplayHospitalnformation.this,GetHospitalLocation.class);
                intent.putExtra("HOSPITAL_LATITUDE",hosLatitude);
                intent.putExtra("HOSPITAL_LONGITUDE",hosLongitude);
                intent.putExtra("FACILITY_NAME",FacilityName);
                startActivity(intent);


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued or retried requests do not run after
        // the activity is gone.
        if (jsonObjectRequestQueue != null) {
            jsonObjectRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Opens the full-image screen for a single image URL under its own extra key, unlike the
     * whole-list extra used when a gallery item is tapped.
     */
    public void downloadImage(String hospitalImage) {

        Log.d("Display Hos Info", "url: " + hospitalImage);
        Intent intentinstance=new Intent(getApplicationContext(), FullImageActivity.class);
        intentinstance.putExtra("selected_gallery_image", hospitalImage);
        startActivity(intentinstance);
    }
}
