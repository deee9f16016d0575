/*
 * Lists pharmacies near the patient in a RecyclerView. On creation it posts the patient's profile
 * coordinates and an affiliation flag to the nearby-pharmacies endpoint, then fills the list from
 * the reply. Picking a place in the Places autocomplete swaps in that place's coordinates and
 * searches again through getNearByHospitalsList. A radio change searches again by the profile or
 * the picked place, using the placeName sentinel to tell which. Both searches refill
 * nearByHospitalsList, the list the adapter and the map screen read. When a request fails with no
 * server response, they log in again once through SessionTimeout and then repeat the search. A
 * separate admin-help dialog collects a phone number and sends it in a GET request.
 */
package com.evlevan.dot.Patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.evlevan.dot.PatientAdapters.PatNearByHospitalsAdapter;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.DividerItemDecoration;
import com.evlevan.dot.services.RecyclerTouchListener;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All search state lives in fields that the view callbacks and the Volley listeners share. Volley
 * delivers results on the main thread, so searches, radio changes and place picks read and
 * overwrite the same coordinates, filter and list one after another.
 */
public class PatNearByPharmacies extends BaseFragment {

    /**
     * Bundle keys under which onCreate looks for the two optional string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LinearLayoutManager linearLayoutManager;
    TextView emptyText;
    TextView select_location,adminHelp,nearByLocationsMaps;
    LinearLayout lineaar_layout;
    RecyclerView recyclerView;
    RelativeLayout bottomLayout;
    PatNearByHospitalsAdapter patNearByHospitalsAdapter;
    NearByHospitalsBabyStoresModel patNearByHospitalBabyStoresModel;
    AutocompleteSupportFragment autocompleteFragment;
    int current_page=1;
    Boolean loading= false;
    int visibleItemCount, totalItemCount, pastVisiblesItems,totalPages=0;
    RadioGroup radioGroup;
    RadioButton rb,rb1;
    /**
     * Coordinates of the current search. getNearByHospitalsData loads them from the patient
     * profile, and a picked place overwrites them. getNearByHospitalsList and its retries reuse
     * whatever they hold.
     */
    double latitude,longitude;
    /**
     * The adapter is built with this same list instance, so the searches only clear and refill it
     * in place. If it were reassigned, the RecyclerView would keep showing the old list.
     */
    private List<NearByHospitalsBabyStoresModel> nearByHospitalsList,searchHospitalsList;
    /**
     * Sent unchanged as isAffiliated. The radio whose label matches the affiliated text sets 0,
     * and any other checked radio sets 1. The initial load uses the default 0.
     */
    int affiliationFilter;
    String mobileNo;
    /**
     * One-shot guards for the re-login retry. Each is set when the first response-less error
     * triggers a SessionTimeout login and is reset by the next successful response. A second
     * failure in a row therefore shows the no-internet toast instead of logging in again without
     * end.
     */
    boolean pharmaciesRetried, adminHelpRetried;

    /**
     * Holds the literal text "null" until a place is picked. The radio listener checks for it to
     * choose between the profile-location search and a search around the picked place.
     */
    String placeName="null";
    /**
     * The selection callback reads only the place's name and coordinates, and both are among the
     * fields requested here.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);
    List<NearByHospitalsBabyStoresModel> getAllLatLng;

    public static final String TAG="PatNearByPharm";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no argument Bundle both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view= inflater.inflate(R.layout.pat_near_by_hospitals, container, false);

        // Both lists must exist before the adapter is created below, since the adapter is handed
        // nearByHospitalsList directly.
        nearByHospitalsList =new ArrayList<>();
        searchHospitalsList =new ArrayList<>();

        emptyText= view.findViewById(R.id.empty_text);
        select_location= view.findViewById(R.id.select_location);
        radioGroup = view.findViewById(R.id.affiliated);
        nearByLocationsMaps=view.findViewById(R.id.near_by_hospital_maps);
        adminHelp= view.findViewById(R.id.adminHelp);
        lineaar_layout=view.findViewById(R.id.lineaar_layout);

        getAllLatLng=new ArrayList<>();

        select_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reveals lineaar_layout. Nothing in this class hides it again.
                lineaar_layout.setVisibility(View.VISIBLE);
            }
        });

        recyclerView= view.findViewById(R.id.recyclerView);
        // The autocomplete widget is a child fragment declared in this layout, so it is looked up
        // through the child fragment manager. The layout must contain it, because it is used later
        // without a null check.
        autocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.search_hospital);

        recyclerView.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // adding divider line
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        patNearByHospitalsAdapter =new PatNearByHospitalsAdapter(getActivity(), nearByHospitalsList);
        recyclerView.setAdapter(patNearByHospitalsAdapter);

        // The first load runs before the radio and place listeners are attached. It searches with
        // affiliationFilter at its default 0 around the profile coordinates.
        getNearByHospitalsData();

        rb1 = view.findViewById( R.id.affiliated_location );
        // rb1 is checked before the change listener is registered, so this default selection does
        // not start a second fetch.
        rb1.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rb = group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, and then no search runs.
                if (null != rb && checkedId > -1) {

                    // Example: after a place is picked, choosing the non-affiliated radio sets the
                    // filter to 1 and calls getNearByHospitalsList with that place's latitude and
                    // longitude. With no place picked, the same choice goes to
                    // getNearByHospitalsData and the profile location.
                    if(rb.getText().toString().equals("Affiliated To PREG")){
                        affiliationFilter=0;
                        showToast("selected Pharmacies Affiliated to PREG");
                        if(placeName.contains("null")) {

                            getNearByHospitalsData();
                        }
                        else {

                            Log.d("placename",placeName);
                            getNearByHospitalsList();
                        }

                    }
                    else {
                        showToast("selected Pharmacies Non-Affiliated to PREG");
                        affiliationFilter=1;
                        if(placeName.contains("null")) {

                            getNearByHospitalsData();
                        }
                        else {

                            Log.d("placename",placeName);
                            getNearByHospitalsList();
                        }
                    }

                }

            }

        });

        nearByLocationsMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getActivity(),GetHospitalsMaps.class);
                // The list is an ArrayList, which is Serializable. It is sent as it stands at
                // click time, so tapping before a search returns passes an empty or partial list.
                i.putExtra("mylist", (Serializable) nearByHospitalsList);
                startActivity(i);
            }
        });



        adminHelp.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v)

            {
                adminAlert();

            }

        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
               // position indexes nearByHospitalsList, the instance the adapter draws from, so the
               // tapped row and the model match.
               patNearByHospitalBabyStoresModel= nearByHospitalsList.get(position);

               if(affiliationFilter==0) {

                   Intent nearByHospitalDetailsIntent = new Intent(getActivity(), NearByHospitalDetails.class);
                   nearByHospitalDetailsIntent.putExtra("FacilityIDSelected", "https://app-server.example/api/pharmform/"+patNearByHospitalBabyStoresModel.getFacilityId());
                   nearByHospitalDetailsIntent.putExtra("type", "Pharmacy");

                   // Both filter cases open the facility's form page, built from its facility id,
                   // through ACTION_VIEW so the system chooses an app to show it.
                   String url = "https://app-server.example/api/pharmform/"+ patNearByHospitalBabyStoresModel.getFacilityId();
                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   startActivity(browserIntent);

               }

               else {

                   Intent nearByHospitalDetailsIntent = new Intent(getActivity(), NearByHospitalDetails.class);
                   nearByHospitalDetailsIntent.putExtra("FacilityIDSelected", "https://app-server.example/api/pharmform/" + patNearByHospitalBabyStoresModel.getFacilityId());
                   nearByHospitalDetailsIntent.putExtra("type", "Pharmacy");

                   String url = "https://app-server.example/api/pharmform/" + patNearByHospitalBabyStoresModel.getFacilityId();
                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   startActivity(browserIntent);
               }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        autocompleteFragment.setPlaceFields(fields);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // The picked place replaces the profile coordinates and moves placeName off its
                // sentinel, so later radio changes search around this place.
                placeName = place.getName().toString();
                latitude=place.getLatLng().latitude;
                longitude=place.getLatLng().longitude;

                // The filter is taken from the radio's current state rather than the stored field,
                // which keeps the request and the visible selection in step.
                if(rb1.isChecked()){

                    affiliationFilter=0;
                    getNearByHospitalsList();
                }
                else {
                    affiliationFilter=1;
                    getNearByHospitalsList();
                }

            }

            @Override
            public void onError(@NonNull Status status) {
                // Place lookup errors are only logged, and the previous results stay on screen.
                Log.i("Offer Seats Fragment", "An error occurred: " + status);
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null before onAttach and after onDetach, so calls outside that window do
        // nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Searches around the latitude and longitude fields as they stand, either a picked place or
     * the profile location stored earlier, using the current affiliationFilter. It first clears
     * the list and notifies the adapter, so old results vanish while the progress dialog shows.
     */
    public void getNearByHospitalsList(){
        showProgressDialog();
        nearByHospitalsList.clear();
        patNearByHospitalsAdapter.notifyDataSetChanged();
        JSONObject jsonObject=new JSONObject();

        try {

            // The request body has exactly these three keys: isAffiliated, latitude and longitude.
            jsonObject.put("isAffiliated", affiliationFilter);
            jsonObject.put("latitude",latitude);
            jsonObject.put("longitude", longitude);

            Log.d("NearByHospList", "jsonObject: "+jsonObject.toString());
        } catch (JSONException e) {
            // JSONObject.put with a double throws only for NaN or infinite values. In that case
            // the remaining keys are left out of the body.
            e.printStackTrace();
        }

        // The queue is the shared application-wide queue, not one created per request.
        RequestQueue queue= PregAppApplication.getInstance().getRequestQueue();

        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew(
                "https://app-server.example/api/nearbyPharms",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful response re-arms the one-shot re-login retry for the next
                // failure.
                pharmaciesRetried = false;
                dismissDialog();
                Log.d(TAG, "response:" + response.toString());
                Boolean success = false;
                try {
                    // Only a success value reading as "true" fills the list. Any other value just
                    // dismisses the dialog and leaves the list empty.
                    success = response.getString("success").equals("true");
                    if (success == true) {

                        JSONArray content_array = response.getJSONArray("data");
                        Log.d("PatBabyStores", "content_array: "+content_array.length());

                        // An empty data array hides the list and shows an empty-state message. The
                        // message depends on which radio is checked when the response arrives.
                        if(content_array.length()>0) {
                            for (int i = 0; i < content_array.length(); i++) {
                                JSONObject childJSONObject = content_array.getJSONObject(i);
                                // Entries whose pharm key is missing or null are skipped. Inside a
                                // kept entry, facility, facilityAddress and every field read below
                                // are required. A missing one throws JSONException, which ends the
                                // loop, and entries parsed before it stay in the list.
                                if(!childJSONObject.isNull("pharm")) {
                                    JSONObject pharmObject = childJSONObject.getJSONObject("pharm");
                                    JSONObject facilityObject = pharmObject.getJSONObject("facility");
                                    JSONObject facilityAddressObject=facilityObject.getJSONObject("facilityAddress");

                                    NearByHospitalsBabyStoresModel patNearByHospitalsModel = new NearByHospitalsBabyStoresModel();

                                    patNearByHospitalsModel.setFacilityName(facilityObject.getString("facilityName"));
                                    // Numbers are stored as strings. For example, a latitude of
                                    // 12.5 becomes "12.5" and a facilityId of 42 becomes "42".
                                    patNearByHospitalsModel.setHospitalLatitude(String.valueOf(facilityAddressObject.getDouble("latitude")));
                                    patNearByHospitalsModel.setHospitalLongitude(String.valueOf(facilityAddressObject.getDouble("longitude")));
                                    patNearByHospitalsModel.setFacilityId(String.valueOf(facilityObject.getInt("facilityId")));
                                    patNearByHospitalsModel.setContactNumber(facilityAddressObject.getString("contactNumber"));
                                    patNearByHospitalsModel.setEmail(facilityAddressObject.getString("email"));
                                    patNearByHospitalsModel.setAddress1(facilityAddressObject.getString("address1"));
                                    patNearByHospitalsModel.setAddress2(facilityAddressObject.getString("address2"));
                                    patNearByHospitalsModel.setCityName(facilityAddressObject.getString("cityName"));
                                    patNearByHospitalsModel.setStateCode(facilityAddressObject.getString("stateCode"));
                                    patNearByHospitalsModel.setZipCode(facilityAddressObject.getString("zipCode"));

                                    nearByHospitalsList.add(patNearByHospitalsModel);
                                }
                                // Runs once per entry, skipped ones included, so the list becomes
                                // visible after the first iteration.
                                patNearByHospitalsAdapter.notifyDataSetChanged();
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        }else{

                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            if(rb1.isChecked())
                            emptyText.setText(getResources().getString(R.string.no_nearby_pharmacies));
                            else
                                emptyText.setText(getResources().getString(R.string.no_nearby_non_aff_pharmacies));

                        }
                    } else if (success == false) {
                        dismissDialog();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();
            // A non-null networkResponse means the server answered with an error status, which
            // shows the server-down toast with no retry. With no response at all, the first
            // failure logs in again through SessionTimeout and repeats the search, and a second
            // failure shows the no-internet toast.
            if (error.networkResponse!=null){
                showToast(getResources().getString(R.string.server_down));


            } else if (!pharmaciesRetried) {
                pharmaciesRetried = true;
                SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                    @Override
                    public void onSuccess(boolean result) {
                        // The repeat runs while the guard is still set, so if it also fails it
                        // ends in the toast rather than another login.
                        getNearByHospitalsList();
                    }
                }, getActivity());
            } else {
                showToast(getResources().getString(R.string.no_internet));
            }



            }
        });

        queue.add(volleyPostRequest);
        // Retry policy arguments: an initial timeout of 0 ms, at most 1 retry, and a backoff
        // multiplier of 1.0.
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
    }

    /**
     * Searches around the patient's profile location. It stores those coordinates into the
     * latitude and longitude fields, so later searches and retries reuse them until a place is
     * picked.
     */
    public void getNearByHospitalsData(){
        nearByHospitalsList.clear();
        patNearByHospitalsAdapter.notifyDataSetChanged();
        showProgressDialog();
        JSONObject jsonObject=new JSONObject();
        // The profile JSON is supplied by the application class. This method only reads its
        // latitude and longitude.
        JSONObject patientProfileDetails = PregAppApplication.getPatientProfileDetails();

        try {

            // If the profile lacks either key, the JSONException skips the rest of the try block.
            // The request is then sent without the filter or coordinates that were not yet put.
            latitude=patientProfileDetails.getDouble("latitude");
            longitude =patientProfileDetails.getDouble("longitude");

            jsonObject.put("isAffiliated", affiliationFilter);
            jsonObject.put("latitude",latitude);
            jsonObject.put("longitude", longitude);

            Log.d("NearByHosp Data", "jsonObject: "+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // startTime is never reassigned, so the anonymous listener can capture it. The response
        // handler prints the round-trip time in milliseconds to standard output.
        long startTime = System.currentTimeMillis();

        RequestQueue queue= PregAppApplication.getInstance().getRequestQueue();

        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew(
                "https://app-server.example/api/nearbyPharms",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Re-arms the one-shot retry guard, the same flag that getNearByHospitalsList
                // uses.
                pharmaciesRetried = false;

                long totaltime = System.currentTimeMillis() - startTime;
                System.out.
                        println("Total elapsed response time in mseconds: " + totaltime);
                dismissDialog();

                Log.d(TAG, "response:" + response.toString());
                Boolean success = false;
                try {
                    // The same success rule applies: only "true" fills the list, and every other
                    // value just dismisses the dialog.
                    success = response.getString("success").equals("true");
                    if (success == true) {

                        JSONArray content_array = response.getJSONArray("data");

                        if(content_array.length()>0) {

                            for (int i = 0; i < content_array.length(); i++) {
                                JSONObject childJSONObject = content_array.getJSONObject(i);
                                // The entry parsing matches getNearByHospitalsList. Null or
                                // missing pharm entries are skipped, and any missing nested key
                                // ends the loop with a JSONException.
                                if(!childJSONObject.isNull("pharm")) {
                                    JSONObject pharmObject = childJSONObject.getJSONObject("pharm");
                                    JSONObject facilityObject = pharmObject.getJSONObject("facility");
                                    JSONObject facilityAddressObject=facilityObject.getJSONObject("facilityAddress");

                                    NearByHospitalsBabyStoresModel patNearByHospitalsModel = new NearByHospitalsBabyStoresModel();

                                    patNearByHospitalsModel.setFacilityName(facilityObject.getString("facilityName"));
                                    patNearByHospitalsModel.setHospitalLatitude(String.valueOf(facilityAddressObject.getDouble("latitude")));
                                    patNearByHospitalsModel.setHospitalLongitude(String.valueOf(facilityAddressObject.getDouble("longitude")));
                                    patNearByHospitalsModel.setFacilityId(String.valueOf(facilityObject.getInt("facilityId")));
                                    patNearByHospitalsModel.setContactNumber(facilityAddressObject.getString("contactNumber"));
                                    patNearByHospitalsModel.setEmail(facilityAddressObject.getString("email"));
                                    patNearByHospitalsModel.setAddress1(facilityAddressObject.getString("address1"));
                                    patNearByHospitalsModel.setAddress2(facilityAddressObject.getString("address2"));
                                    patNearByHospitalsModel.setCityName(facilityAddressObject.getString("cityName"));
                                    patNearByHospitalsModel.setStateCode(facilityAddressObject.getString("stateCode"));
                                    patNearByHospitalsModel.setZipCode(facilityAddressObject.getString("zipCode"));

                                    nearByHospitalsList.add(patNearByHospitalsModel);
                                }

                                patNearByHospitalsAdapter.notifyDataSetChanged();
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            }

                        }else{
                            dismissDialog();
                            emptyText.setVisibility(View.VISIBLE);

                            recyclerView.setVisibility(View.GONE);
                            // The empty-state text depends on the radio checked when the reply
                            // arrives, not on the filter that was sent.
                            if(rb1.isChecked())
                                emptyText.setText(getResources().getString(R.string.no_nearby_pharmacies));
                            else
                                emptyText.setText(getResources().getString(R.string.no_nearby_non_aff_pharmacies));

                        }

                    } else if (success == false) {

                        dismissDialog();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();
                // The error rules match the other search: a server error status shows a toast, and
                // no response triggers one re-login before the no-internet toast.
                if (error.networkResponse!=null){
                    showToast(getResources().getString(R.string.server_down));


                } else if (!pharmaciesRetried) {
                    pharmaciesRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The repeat after re-login calls getNearByHospitalsList, which sends
                            // the coordinates this method just stored from the profile, so it
                            // searches the same spot.
                            getNearByHospitalsList();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        queue.add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
    }

    /**
     * Sends the phone number held in mobileNo as a path segment of a GET request. A success value
     * of "true" shows a thank-you dialog, and any other value shows a try-again toast. Uri.encode
     * escapes characters that are not allowed in a path, while digits pass through unchanged.
     */
    public void adminHelp(){

        String reqUrl="https://app-server.example/api/adminHelp/" + Uri.encode(mobileNo);
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(
                reqUrl,  new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                // A successful response re-arms this request's own retry guard, which is separate
                // from the search guard.
                adminHelpRetried = false;

                try {
                    if (response.getString("success").equals("true")) {
                        // The thank-you dialog cannot be cancelled by tapping outside or pressing
                        // back, so only its OK button closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Our Admin team will contact you soon")
                                .setTitle("Thank you")
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        showToast(getResources().getString(R.string.try_again));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error rules match the searches: a server error status shows a toast, and no
                // response triggers one re-login and a repeat.
                if (error.networkResponse!=null){
                    showToast(getResources().getString(R.string.server_down));


                } else if (!adminHelpRetried) {
                    adminHelpRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The repeat reads mobileNo again, which still holds the number that
                            // was entered.
                            adminHelp();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }




            }
        });

        RequestQueue queue = PregAppApplication.getInstance().getRequestQueue();
        queue.add(volleyGetRequest);
        // Same policy as the searches: a 0 ms initial timeout, 1 retry and a backoff multiplier of
        // 1.0.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Builds a phone-number prompt in code, a vertical LinearLayout holding one EditText, and
     * sends the number through adminHelp when OK is pressed with a non-empty entry.
     */
    public void adminAlert() {
        final EditText edittext;

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyleRegistration);

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, not density-independent units.
        layoutParams.setMargins(50,10,50,10);
        edittext = new EditText(getActivity());
        layout.addView(edittext,layoutParams);
        builder.setView(layout);
        edittext.setPadding(10,10,10,10);
        // Shows the phone keyboard. The LengthFilter below stops input at 10 characters, so longer
        // numbers cannot be typed.
        edittext.setInputType(InputType.TYPE_CLASS_PHONE);
        edittext.setHintTextColor(getResources().getColor(R.color.text_color));
        edittext.setTextColor(getResources().getColor(R.color.primary_darklight));
        edittext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
        edittext.setHint("Enter Your Phone Number");
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(10);
        edittext.setFilters(filterArray);

        builder.setMessage("Admin Help");

        // Placeholder listeners. AlertDialog dismisses itself on any of its buttons by default, so
        // Cancel just closes the dialog, and OK's behavior is replaced after showing.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final androidx.appcompat.app.AlertDialog mAlertDialog = builder.create();

        // getButton returns the button only after the dialog has been shown, so the override must
        // come after show.
        mAlertDialog.show();

        // overriding the positive button keeps the dialog open when the number is empty
        Button b = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                // Only an empty entry is rejected. Any 1 to 10 characters are accepted and sent.
                if((edittext.getText().toString().length()==0)){
                    showToast("Please enter Mobile Number");
                    wantToCloseDialog=false;
                }else {
                    // Stored in a field because adminHelp and its re-login retry both read the
                    // number from there.
                    mobileNo =edittext.getText().toString();
                    adminHelp();
                    wantToCloseDialog=true;
                }
                if(wantToCloseDialog)
                    mAlertDialog.dismiss();
            }
        });
    }
}
