/*
 * Lists hospitals near either the patient's profile coordinates or a place picked through Places
 * autocomplete, filtered by an affiliation flag taken from a radio group. Both loaders post the
 * same isAffiliated, latitude and longitude body to one endpoint and refill one shared list that
 * the adapter, the map screen and the row-click handler all read. Which loader a radio change uses
 * depends on placeName, which stays "null" until a place is chosen and goes back to it when the
 * search is cleared. Each request kind renews the session and retries once when it fails without
 * an HTTP response. A separate dialog collects a phone number and sends an admin-help GET request.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class PatNearByHospitals extends BaseFragment {

    public static final String TAG = "PatNearByHos";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The one list instance handed to the adapter; loaders clear and refill it in place instead of
     * reassigning it, so the adapter and the map intent keep seeing the current rows.
     */
    private List<NearByHospitalsBabyStoresModel> nearByHospitalsList;
    List<NearByHospitalsBabyStoresModel> getAllLatLng;

    RecyclerView recyclerView;
    int current_page = 1;
    Boolean loading = false;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    int totalPages = 0;
    LinearLayoutManager linearLayoutManager;
    LinearLayout lineaar_layout;
    PatNearByHospitalsAdapter patNearByHospitalsAdapter;
    NearByHospitalsBabyStoresModel patNearByHospitalBabyStoresModel;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    TextView emptyText, nearByLocationsMaps, adminHelp,select_location;
    String mobileNo;
    private List<NearByHospitalsBabyStoresModel> searchHospitalsList;
    RadioGroup radioGroup;
    RadioButton rb,rb1;
    AutocompleteSupportFragment autocompleteFragment;
    /**
     * Holds the literal "null" while no place is selected. onPlaceSelected replaces it and the
     * clear button restores it, and the radio listener tests it to choose between profile-based
     * and place-based reloads.
     */
    String placeName = "null";
    /**
     * Coordinates sent with every hospital request. getNearByHospitalsData overwrites them from
     * the profile and onPlaceSelected overwrites them from the chosen place, so
     * getNearByHospitalsList reuses whichever was stored last.
     */
    double latitude;
    double longitude;
    RelativeLayout bottomLayout;
    /**
     * One flag per request kind. Each is set just before a session renewal and cleared by any
     * response that reaches the success listener, so a kind renews at most once between two
     * successful responses.
     */
    boolean hospitalsListRetried, hospitalsDataRetried, adminHelpRetried;

    /**
     * 0 means affiliated and 1 means non-affiliated, sent as "isAffiliated". As an int field it
     * starts at 0.
     */
    int affiliationFilter;

    /**
     * onPlaceSelected reads getName and getLatLng, so NAME and LAT_LNG must stay in this list.
     * ADDRESS is requested but not read in this class.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);


    public PatNearByHospitals() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pat_near_by_hospitals, container, false);
        nearByHospitalsList = new ArrayList<>();
        searchHospitalsList = new ArrayList<>();
        emptyText = view.findViewById(R.id.empty_text);
        select_location = view.findViewById(R.id.select_location);
        radioGroup = view.findViewById(R.id.affiliated);
        nearByLocationsMaps = view.findViewById(R.id.near_by_hospital_maps);
        adminHelp = view.findViewById(R.id.adminHelp);
        lineaar_layout = view.findViewById(R.id.lineaar_layout);
        getAllLatLng = new ArrayList<>();

        // Only reveals the location panel; nothing in this class hides it again.
        select_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineaar_layout.setVisibility(View.VISIBLE);
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        // The autocomplete widget is a child fragment declared in this layout with id
        // search_hospital; if it is absent the lookup yields null and the calls on it below throw.
        autocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.search_hospital);

        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // Binds the adapter to the list created above; later rows appear only because the loaders
        // mutate this same object.
        patNearByHospitalsAdapter = new PatNearByHospitalsAdapter(getActivity(), nearByHospitalsList);
        recyclerView.setAdapter(patNearByHospitalsAdapter);


        // Initial load uses the patient's profile coordinates because no place has been chosen
        // yet.
        getNearByHospitalsData();

        rb1= view.findViewById(R.id.affiliated_location);
        // The change listener is attached further down, so this initial check does not fire it.
        // The first load is therefore only the call above, which runs with affiliationFilter still at
        // its default of 0 (affiliated).
        rb1.setChecked(true);

        autocompleteFragment.setPlaceFields(fields);


        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                // Both branches reload through the same call. They differ only in the
                // affiliationFilter value sent as "isAffiliated".
                placeName = place.getName().toString();
                // Coordinates are stored before reloading because getNearByHospitalsList reads the
                // fields, not the Place. They are also reused by later radio changes while
                // placeName is not "null".
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                if (rb1.isChecked()) {
                    affiliationFilter = 0;
                    getNearByHospitalsList();

                } else {
                    affiliationFilter = 1;
                    getNearByHospitalsList();
                }
            }


            @Override
            public void onError(Status status) {
                Log.i("Offer Seats Fragment", "An error occurred: " + status);
            }
        });
        View viewSearch = autocompleteFragment.getView();
        // Replacing the library's clear-button listener removes its default clearing, so this
        // handler empties the text and hides the button itself, then reloads around the profile
        // coordinates.
        viewSearch.findViewById(R.id.places_autocomplete_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the sentinel makes later radio changes reload with profile coordinates
                // again.
                placeName = "null";
                autocompleteFragment.setText("");
                v.setVisibility(View.GONE);
                if (rb1.isChecked()) {
                    affiliationFilter = 0;
                    getNearByHospitalsData();
                } else {
                    affiliationFilter = 1;
                    getNearByHospitalsData();
                }
            }
        });


        // Chooses the filter by the checked button's visible text, so the layout label must equal
        // "Affiliated To PREG" exactly. Example: with a place chosen, checking the other button
        // sets affiliationFilter to 1 and calls getNearByHospitalsList with the stored place
        // coordinates.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                rb = group.findViewById(checkedId);

                // A cleared group reports checkedId -1, and findViewById then yields null, so both
                // checks keep that case from reloading.
                if (rb != null && checkedId > -1) {
                    if (rb.getText().toString().equals("Affiliated To PREG")) {
                        affiliationFilter = 0;
                        showToast("selected Hospitals Affiliated to PREG");
                        if (placeName.contains("null")) {
                            getNearByHospitalsData();
                        } else {
                            android.util.Log.d("placename", placeName);
                            getNearByHospitalsList();
                        }

                    } else {
                        showToast("selected Hospitals Non-Affiliated to PREG");
                        affiliationFilter = 1;
                        if (placeName.contains("null")) {
                            getNearByHospitalsData();
                        } else {
                            android.util.Log.d("placename", placeName);
                            getNearByHospitalsList();
                        }
                    }
                }
            }
        });

        nearByLocationsMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the list as it is at tap time; because each loader clears it before its
                // request, a tap during loading hands over an empty list.
                Intent intent = new Intent(getActivity(), GetHospitalsMaps.class);
                intent.putExtra("mylist", (Serializable) nearByHospitalsList);
                startActivity(intent);
            }
        });

        adminHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminAlert();
            }
        });





        // The position comes from the RecyclerView and indexes nearByHospitalsList directly, which
        // matches because the adapter renders that same list.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                patNearByHospitalBabyStoresModel = nearByHospitalsList.get(position);

                // affiliationFilter is read at click time. It matches the listed rows because it is
                // set before each reload and only changes together with one.
                if (affiliationFilter == 0) {
                    Intent intent1 = new Intent(getActivity(), NearByHospitalDetails.class);
                    // The form URL is built by appending the row's facility id to the fixed form
                    // path; the same string is parsed for the browser intent below.
                    intent1.putExtra("FacilityIDSelected", "https://backend.example/dot/api/form/" + patNearByHospitalBabyStoresModel.getFacilityId());
                    intent1.putExtra("type", "Hospital");
                    // Affiliated hospitals open their form page in the browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/dot/api/form/" + patNearByHospitalBabyStoresModel.getFacilityId()));
                    startActivity(browserIntent);
                } else {


                    patNearByHospitalBabyStoresModel = nearByHospitalsList.get(position);
                    // Non-affiliated rows open the in-app details screen with the bare facility id
                    // instead of a URL.
                    Intent intent1 = new Intent(getActivity(), DisplayHospitalnformation.class);

                    intent1.putExtra("FacilityIDSelected", patNearByHospitalBabyStoresModel.getFacilityId());
                    startActivity(intent1);



                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        return view;

    }

    /**
     * Forwards a URI to the host activity; after onDetach clears mListener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Hosting is only possible in an activity that implements OnFragmentInteractionListener; any
     * other host makes attachment throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    /**
     * Loads hospitals around the coordinates last stored by onPlaceSelected, filtered by
     * affiliationFilter. The list is emptied first, so on a failed or unsuccessful response it stays
     * empty.
     */
    public void getNearByHospitalsList() {
        // Clearing and notifying before the request removes the previous rows at once, so the list
        // shows nothing until this response is parsed.
        showProgressDialog();
        nearByHospitalsList.clear();
        patNearByHospitalsAdapter.notifyDataSetChanged();
        JSONObject jsonObject = new JSONObject();
        // put throws only for NaN or infinite doubles; in that case the body is sent with the keys
        // added before the failure.
        try {
            jsonObject.put("isAffiliated", affiliationFilter);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            Log.d("NearByHospList", "jsonObject: " + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The application-wide queue is used so requests outlive this method and share one
        // dispatcher.
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew("https://backend.example/dot/api/nearbyHospitals", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Reset on any response so a later network failure may renew the session again.
                hospitalsListRetried = false;

                dismissDialog();

                android.util.Log.d(TAG, "response:" + response.toString());

                try {
                    // getString coerces a JSON boolean true to "true", so either a boolean or a
                    // string value passes this test.
                    if (response.getString("success").equals("true")) {
                        JSONArray content_array = response.getJSONArray("data");
                        android.util.Log.d("PatBabyStores", "content_array: " + content_array.length());
                        if (content_array.length() > 0) {
                            for (int i = 0; i < content_array.length(); i++) {
                                JSONObject contentObject = content_array.getJSONObject(i);
                                NearByHospitalsBabyStoresModel nearByHospitalsmodel = new NearByHospitalsBabyStoresModel();
                                // A null or absent uniqueId leaves the name with a trailing space;
                                // for example facilityName "City Care" with uniqueId 12 becomes
                                // "City Care 12".
                                String unique = contentObject.isNull("uniqueId") ? "" : String.valueOf(contentObject.getInt("uniqueId"));
                                nearByHospitalsmodel.setFacilityName(contentObject.getString("facilityName") + " " + unique);
                                nearByHospitalsmodel.setHospitalLatitude(contentObject.getString("latitude"));
                                nearByHospitalsmodel.setHospitalLongitude(contentObject.getString("longitude"));
                                nearByHospitalsmodel.setFacilityId(contentObject.getString("facilityId"));
                                nearByHospitalsmodel.setContactNumber(contentObject.getString("contactNumber"));
                                nearByHospitalsmodel.setEmail(contentObject.getString("email"));
                                nearByHospitalsmodel.setAddress1(contentObject.getString("address1"));
                                nearByHospitalsmodel.setAddress2(contentObject.getString("address2"));
                                nearByHospitalsmodel.setCityName(contentObject.getString("cityName"));
                                nearByHospitalsmodel.setStateCode(contentObject.getString("stateCode"));
                                // getString throws on a missing key, which ends the loop in the
                                // catch below. Rows parsed before the failing item stay listed,
                                // and the failing item and those after it are dropped.
                                nearByHospitalsmodel.setZipCode(contentObject.getString("zipCode"));

                                nearByHospitalsList.add(nearByHospitalsmodel);

                                // The adapter is notified after each item, not once after the
                                // loop.
                                patNearByHospitalsAdapter.notifyDataSetChanged();
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // An empty "data" array swaps the list for the empty-state text.
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            // The empty-state message follows the radio button's state when the
                            // response arrives, not affiliationFilter.
                            if (rb1.isChecked()) {
                                emptyText.setText(getResources().getString(R.string.no_nearby_hospitals));
                            } else {
                                emptyText.setText(getResources().getString(R.string.no_nearby_non_aff_hospitals));
                            }
                        }
                    } else {
                        // Any other success value only closes the dialog; the list stays cleared
                        // and the empty text keeps its earlier state.
                        dismissDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();

                // A failure that carried an HTTP response is reported as the server being down. A
                // failure with no response at all is treated as an expired session: the session is
                // renewed and the same request is sent again once.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!hospitalsListRetried) {
                    hospitalsListRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The retry re-runs the whole method, so it clears the list again and
                            // uses the latitude, longitude and affiliationFilter current at that
                            // moment.
                            getNearByHospitalsList();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });

        // The retry policy is attached after the request is queued.
        requestQueue.add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }


    public void getNearByHospitalsData() {
        // Unlike getNearByHospitalsList, this clears the list before showing the progress dialog;
        // both do so before sending.
        nearByHospitalsList.clear();
        patNearByHospitalsAdapter.notifyDataSetChanged();
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        JSONObject profileJsonObject = PregAppApplication.getPatientProfileDetails();

        try {
            // getDouble accepts numbers or numeric strings. If a profile coordinate is missing,
            // the throw skips every put, so the request goes out with an empty body and the fields
            // keep their previous values.
            latitude = profileJsonObject.getDouble("latitude");
            longitude = profileJsonObject.getDouble("longitude");

            jsonObject.put("isAffiliated", affiliationFilter);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            android.util.Log.d("NearByHosp Data", "jsonObject: " + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured before the request so the listener can log the round-trip time; it is
        // effectively final, which lets the anonymous class read it.
        long start_time = System.currentTimeMillis();

        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew("https://backend.example/dot/api/nearbyHospitals", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hospitalsDataRetried = false;
                long end_time = System.currentTimeMillis();
                long total_time = end_time - start_time;
                System.out.println("Total elapsed response time in mseconds: " + total_time);


                dismissDialog();

                android.util.Log.d(TAG, "response:" + response.toString());

                try {
                    if (response.getString("success").equals("true")) {
                        JSONArray content_array = response.getJSONArray("data");
                        if (content_array.length() > 0) {
                            for (int i = 0; i < content_array.length(); i++) {
                                JSONObject contentObject = content_array.getJSONObject(i);
                                NearByHospitalsBabyStoresModel nearByHospitalsmodel = new NearByHospitalsBabyStoresModel();
                                String unique = contentObject.isNull("uniqueId") ? "" : String.valueOf(contentObject.getInt("uniqueId"));
                                nearByHospitalsmodel.setFacilityName(contentObject.getString("facilityName") + " " + unique);
                                nearByHospitalsmodel.setHospitalLatitude(contentObject.getString("latitude"));
                                nearByHospitalsmodel.setHospitalLongitude(contentObject.getString("longitude"));
                                nearByHospitalsmodel.setFacilityId(contentObject.getString("facilityId"));
                                nearByHospitalsmodel.setContactNumber(contentObject.getString("contactNumber"));
                                nearByHospitalsmodel.setEmail(contentObject.getString("email"));
                                nearByHospitalsmodel.setAddress1(contentObject.getString("address1"));
                                nearByHospitalsmodel.setAddress2(contentObject.getString("address2"));
                                nearByHospitalsmodel.setCityName(contentObject.getString("cityName"));
                                nearByHospitalsmodel.setStateCode(contentObject.getString("stateCode"));
                                nearByHospitalsmodel.setZipCode(contentObject.getString("zipCode"));

                                nearByHospitalsList.add(nearByHospitalsmodel);

                                patNearByHospitalsAdapter.notifyDataSetChanged();
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // The dialog is dismissed again here although the listener already
                            // dismissed it above.
                            dismissDialog();
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            // As in the place-based loader, the message follows rb1 at response
                            // time.
                            if (rb1.isChecked()) {
                                emptyText.setText(getResources().getString(R.string.no_nearby_hospitals));
                            } else {
                                emptyText.setText(getResources().getString(R.string.no_nearby_non_aff_hospitals));
                            }
                        }
                    } else {
                        dismissDialog();
                    }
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
                } else if (!hospitalsDataRetried) {
                    hospitalsDataRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // Retries by re-reading the profile coordinates, not by resending the
                            // earlier body.
                            getNearByHospitalsData();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });

        requestQueue.add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    /**
     * Requests admin help for mobileNo, which adminAlert must set first. The number is URI-encoded
     * into the path, and a retry after session renewal resends the same stored value.
     */
    public void adminHelp() {

        String url = "https://backend.example/dot/api/adminHelp/" + Uri.encode(mobileNo);

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                adminHelpRetried = false;
                try {
                    // Only a success of "true" shows the confirmation dialog; its Ok button just
                    // closes it because the listener is empty.
                    if (response.getString("success").equals("true")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage("Our Admin team will contact you soon")
                                .setTitle("Thank you")

                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });


                        AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.show();
                    } else {
                        // Any other success value asks the user to try again; a JSONException
                        // shows nothing.
                        showToast(getResources().getString(R.string.try_again));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure first toasts the Volley message and then one of the three outcomes
                // below.
                showToast(error.getMessage());
                // As in the list requests, a failure without an HTTP response renews the session
                // and repeats this call once with the same mobileNo.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!adminHelpRetried) {
                    adminHelpRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            adminHelp();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });

        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    public void adminAlert() {
        // Builds a dialog whose only content is a phone-number field. The number is read from it
        // when Ok is pressed, and adminHelp is then called.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyleRegistration);
        LinearLayout lila1 = new LinearLayout(getActivity());
        lila1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lprams.setMargins(50, 10, 50, 10);
        final EditText edittext = new EditText(getActivity());
        lila1.addView(edittext, lprams);
        builder.setView(lila1);
        edittext.setPadding(10, 10, 10, 10);
        edittext.setInputType(InputType.TYPE_CLASS_PHONE);
        edittext.setHintTextColor(getResources().getColor(R.color.text_color));
        edittext.setTextColor(getResources().getColor(R.color.primary_darklight));
        edittext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
        edittext.setHint("Enter Your Phone Number");
        // Caps input at 10 characters; TYPE_CLASS_PHONE only picks the keyboard, and the sole
        // check before sending is the non-empty test below.
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        builder.setMessage("Admin Help");
        // The empty handlers make the builder create both buttons; the positive one gets its real
        // listener after show().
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
        // getButton returns the button only after show(), which is why the listener is replaced
        // here and not on the builder.
        mAlertDialog.show();
        // Replaces the default positive handler so the dialog stays open on empty input
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = false;
                // Whitespace counts as input, so only a truly empty field keeps the dialog open.
                if (edittext.getText().toString().length() == 0) {
                    showToast("Please enter Mobile Number");
                } else {
                    // Stored in the field because adminHelp and its retry read mobileNo, not the
                    // EditText.
                    mobileNo = edittext.getText().toString();
                    adminHelp();
                    wantToCloseDialog = true;
                }


                if (wantToCloseDialog)
                    mAlertDialog.dismiss();
            }
        });

    }


    /**
     * Callback the host activity must implement for onAttach to accept it; onButtonPressed
     * delivers URIs through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
