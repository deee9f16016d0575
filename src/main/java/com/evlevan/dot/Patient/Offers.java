/*
 * Fetches the patient profile with one Volley GET, stores its data object application-wide and
 * turns the hospital packages in it into RecyclerView rows. getOfferDetails clears both lists,
 * shows a progress dialog and queues the request. Its listener dismisses the dialog and fills
 * offerList with one OfferModel per package that has details, or shows the NoPkg message when the
 * package array is empty. onResume repeats the fetch once offers have been loaded, and onDestroy
 * stops the request queue that is created on demand.
 */
package com.evlevan.dot.Patient;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.OffersAdapter;
import com.evlevan.dot.PatientModels.OfferModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends BaseActivityPatient {

    RecyclerView offer_recycler;

    OffersAdapter offerAdapter;

    LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for the adapter; cleared before every fetch and refilled by the listener, so a
     * reload replaces rows instead of appending them.
     */
    List<OfferModel> offerList;
    List<OfferModel> chargesList;
    ArrayList<Integer> packageIds = new ArrayList<>();
    /**
     * Collects the admPackage id of each parsed package; cleared at the start of each non-empty
     * package array.
     */
    ArrayList<Integer> packageDetIds = new ArrayList<>();
    TextView NoPkg;
    /**
     * Created on the first fetch, reused for reloads from onResume, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        customActiobar(getString(R.string.offers));

        NoPkg = (TextView) findViewById(R.id.NoPkg);
        offer_recycler = (RecyclerView) findViewById(R.id.offers_recycler);
        linearLayoutManager = new LinearLayoutManager(Offers.this);
        offer_recycler.setLayoutManager(linearLayoutManager);

        //Divider for recyclerview
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(offer_recycler.getContext(),
                DividerItemDecoration.VERTICAL);
        offer_recycler.addItemDecoration(dividerItemDecoration);
        offerList = new ArrayList<>();
        chargesList = new ArrayList<>();
        offerList.clear();
        chargesList.clear();
        getOfferDetails();
    }

    //Call Profile api

    /**
     * Get offer details.
     */
    private void getOfferDetails() {
        // Every response path dismisses this dialog; a non-empty response does so before parsing,
        // so a JSONException cannot leave it open.
        showProgressDialog();

        if (offerList.size() > 0) {
            offerList.clear();
        }
        if (chargesList.size() > 0) {
            chargesList.clear();
        }

        String url = "https://api.example/dot/api/patient/profile";

        VolleyGetRequest profileRequest = new VolleyGetRequest(url, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // length() counts the keys of the JSON object; a response with no keys is only
                // logged.
                if (response.length() > 0) {
                    dismissDialog();
                    try {
                        String success = response.getString("success");
                        // getString returns a JSON boolean true as "true", so a boolean flag and a
                        // string flag both match.
                        if (success.equals("true")) {
                            Log.d("xxc", String.valueOf(success));

                            JSONObject data = response.getJSONObject("data");
                            // The data object is stored before any package is parsed, so it is
                            // kept even when parsing below throws.
                            PregAppApplication.setPatProfileCompleteDetails(data);
                            JSONObject patients = data.getJSONObject("patients");
                            if (!data.isNull("patientPackageDetails")) {
                                JSONArray packageList = data.getJSONArray("patientPackageDetails");
                                if (packageList.length() > 0) {
                                    for (int i = 0; i < packageList.length(); i++) {
                                        JSONObject packageProfile = packageList.getJSONObject(i);
                                        if (!packageProfile.isNull("patientPackageDetails")) {
                                            JSONObject packageDet = packageProfile.getJSONObject("patientPackageDetails");

                                            OfferModel packageModel = new OfferModel();
                                        }
                                    }
                                }
                            }

                            // A missing hospitalPackageDetails key throws JSONException and ends
                            // with "Unable to load offers"; an empty array shows the NoPkg message
                            // instead.
                            JSONArray packageList = data.getJSONArray("hospitalPackageDetails");
                            Log.d("chgfy", "is " + packageList);
                            if (packageList.length() > 0) {

                                packageDetIds.clear();
                                packageIds.clear();
                                NoPkg.setVisibility(View.GONE);
                                offer_recycler.setVisibility(View.VISIBLE);
                                for (int i = 0; i < packageList.length(); i++) {

                                    JSONObject hospitalPackage = packageList.getJSONObject(i);

                                    Log.d("profilexddsd", "is " + packageList.length());
                                    // Entries with a null hospitalPackageDet are skipped but leave
                                    // the recycler visible, so a response holding only such
                                    // entries shows an empty list, not the NoPkg message.
                                    if (!hospitalPackage.isNull("hospitalPackageDet")) {
                                        NoPkg.setVisibility(View.GONE);
                                        offer_recycler.setVisibility(View.VISIBLE);
                                        JSONObject packageProfile = hospitalPackage.getJSONObject("hospitalPackageDet");

                                        Log.d("profilexdds", "is " + packageProfile);

                                        // packageDet, hospital and provider are required; if any
                                        // of them is missing, a JSONException stops parsing at
                                        // this package.
                                        JSONObject packageDetails = packageProfile.getJSONObject("packageDet");
                                        JSONObject hospital = packageProfile.getJSONObject("hospital");
                                        JSONObject doctor = packageProfile.getJSONObject("provider");
                                        Log.d("profilexddskl", "is " + packageProfile.getJSONObject("provider").getString("listName"));
                                        OfferModel packageModel = new OfferModel();

                                        //Speciality of the doctor
                                        if (!doctor.isNull("specialityType")) {
                                            JSONObject specialityType = doctor.getJSONObject("specialityType");
                                            if (!specialityType.isNull("speciality")) {
                                                packageModel.setSpeciality(specialityType.getString("speciality"));
                                            }
                                        }
                                        packageModel.setPackageid(packageProfile.getInt("admPackage"));
                                        packageDetIds.add(packageProfile.getInt("admPackage"));
                                        // Each model receives the same packageDetIds list, which
                                        // at this call holds this package's id and those of all
                                        // earlier ones; after packages 4, 7 and 9 it reads [4, 7,
                                        // 9].
                                        packageModel.setPackagedetId(packageDetIds);
                                        Log.d("purids", "is " + packageDetIds);
                                        packageModel.setPatientid(patients.getInt("patientId"));
                                        packageModel.setAmount(packageDetails.getInt("amount"));
                                        packageModel.setOffername(packageDetails.getString("packageName"));
                                        packageModel.setStartDate(packageDetails.getString("fromDate"));
                                        packageModel.setEndDate(packageDetails.getString("toDate"));
                                        // The outer entry's boolean "type" becomes the purchase
                                        // status, and its "branch" array becomes the charge list.
                                        packageModel.setPurchaseStatus(hospitalPackage.getBoolean("type"));
                                        packageModel.setHospitalName(hospital.getString("hospitalName"));
                                        packageModel.setDoctorName(doctor.getString("listName"));
                                        packageModel.setChargeList(hospitalPackage.getJSONArray("branch"));
                                        offerList.add(packageModel);


                                    }

                                    //Offers adapter
                                    offerAdapter = new OffersAdapter(Offers.this, offerList);
                                    // Attached after every entry, so the rows parsed so far stay
                                    // visible even if a later entry throws.
                                    offer_recycler.setAdapter(offerAdapter);
                                    offerAdapter.notifyDataSetChanged();
                                }


                            } else {
                                showToast("don't have package");
                                offer_recycler.setVisibility(View.GONE);
                                NoPkg.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // On failure the server's "errors" value is parsed as a JSON array,
                            // and only its first message is shown.
                            JSONArray errorJsonArray = new JSONArray(response.getString("errors"));
                            showToast(errorJsonArray.get(0).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("Unable to load offers");
                    }

                } else {
                    Log.d("Login", "Response Empty");
                    dismissDialog();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Response Listener error
                dismissDialog();
                showToast("Unable to load offers");
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Offers.this);
        }
        //Adding service to server hit
        requestQueue.add(profileRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches only when offers were already shown; after a NoPkg response the list stays
        // empty, so returning to the screen does not refetch.
        if (offerList.size() > 0) {
            offerList.clear();
            chargesList.clear();
            getOfferDetails();

        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads, so no further requests are processed once the
            // screen is destroyed.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
