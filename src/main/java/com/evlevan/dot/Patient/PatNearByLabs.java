/*
 * Lists labs near the patient in a RecyclerView, fetched from a nearbyLabs POST endpoint that
 * takes an isAffiliated flag and a latitude/longitude pair. The first load, and any reset after
 * the search is cleared, uses coordinates from the stored patient profile through
 * getNearByBabyStoresData; picking a place in the autocomplete widget switches to that place's
 * coordinates through getNearByBabyStoresList. The radio group, the clear button and place
 * selection each set affiliationFilter before calling one of these two fetchers, and both fetchers
 * clear and refill the single list the adapter displays. Tapping a row opens that lab's form
 * through an ACTION_VIEW intent, the maps link hands a copy of the current rows to a map screen,
 * and an admin-help dialog sends a phone number to a GET endpoint. A request that fails with no
 * server response renews the session and is sent again once.
 */
package com.evlevan.dot.Patient;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.evlevan.dot.PatientAdapters.PatNearByBabyStoresAdapter;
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
 * The hosting Context must implement OnFragmentInteractionListener, because onAttach throws a
 * RuntimeException for any other host.
 */
public class PatNearByLabs extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The adapter is built with this exact list instance. Both fetchers clear and refill it in
     * place rather than replacing it, so the adapter always reads the current rows and a row
     * position is a direct index into it.
     */
    private List<NearByHospitalsBabyStoresModel> nearByBabyStoresList;
    TextView nearByLocationsMaps, emptyText, select_location, adminHelp;
    RadioGroup radioGroup;
    /**
     * rb is the button found in the last radio change. rb1 is the affiliated button, and its
     * checked state decides the filter on place selection and on clear, and the wording of the
     * empty-list text.
     */
    RadioButton rb, rb1;
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME,
            Place.Field.ADDRESS);
    /**
     * Holds the model of the last tapped row. Its facility id builds the lab form address.
     */
    NearByHospitalsBabyStoresModel patNearByHospitalBabyStoresModel;
    /**
     * Refilled from nearByBabyStoresList on each tap of the maps link, so the map screen gets a
     * snapshot of the rows at that moment.
     */
    List<NearByHospitalsBabyStoresModel> getAllLatLng;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    public static final String TAG = "PatNearByBaby";
    AutocompleteSupportFragment autocompleteFragment;
    RecyclerView recyclerView;
    PatNearByBabyStoresAdapter patNearByBabyStoresAdapter;
    LinearLayout lineaar_layout;
    /**
     * Hold the coordinates of the latest request. getNearByBabyStoresData overwrites them from the
     * profile, onPlaceSelected overwrites them from the chosen place, and getNearByBabyStoresList
     * sends them as they stand.
     */
    double longitude, latitude;

    public PatNearByLabs() {
    }

    /**
     * Stores both strings in the arguments Bundle, which onCreate reads back. Fragment arguments
     * survive a system recreation, so the values do too.
     */
    public static PatNearByLabs newInstance(String param1, String param2) {
        PatNearByLabs fragment = new PatNearByLabs();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * affiliationFilter is sent as isAffiliated: 0 for affiliated labs, 1 for non-affiliated. Both
     * fetch methods read it, so every caller sets it before fetching. It starts at 0, so the first
     * load asks for affiliated labs.
     */
    int affiliationFilter;

    /**
     * With no arguments Bundle, mParam1 and mParam2 stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pat_near_by_baby_store, container, false);
        // search_baby_store must be an AutocompleteSupportFragment in the inflated layout.
        // Otherwise the clear-button lookup and the setPlaceFields setup below fail.
        autocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.search_baby_store);
        emptyText = view.findViewById(R.id.empty_text);
        select_location = view.findViewById(R.id.select_location);
        adminHelp = view.findViewById(R.id.adminHelp);
        lineaar_layout = view.findViewById(R.id.lineaar_layout);
        radioGroup = view.findViewById(R.id.affiliated);
        // lineaar_layout is only ever made visible, here; nothing in this class hides it again.
        select_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineaar_layout.setVisibility(View.VISIBLE);
            }
        });
        nearByLocationsMaps = view.findViewById(R.id.near_by_babystores_maps);
        getAllLatLng = new ArrayList<>();
        nearByBabyStoresList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager1);
        patNearByBabyStoresAdapter = new PatNearByBabyStoresAdapter(getActivity(), nearByBabyStoresList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // adding inbuilt divider line
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // attaching recycler adapter with recycler view
        recyclerView.setAdapter(patNearByBabyStoresAdapter);
        // The first load uses the profile coordinates and affiliationFilter 0.
        getNearByBabyStoresData();
        rb1 = view.findViewById(R.id.affiliated_location);
        // rb1 is checked before radioGroup's change listener is registered below. Because of this
        // order, startup shows no toast and sends no second request. Moving this line after that
        // registration would fire both.
        rb1.setChecked(true);
        // The clear button drops the searched place. placeName goes back to the "null" marker, so
        // later radio changes use profile coordinates. The button then hides itself, and the list
        // reloads around the profile with the filter that matches rb1.
        autocompleteFragment.getView().findViewById(R.id.places_autocomplete_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeName = "null";
                autocompleteFragment.setText("");
                view.setVisibility(View.GONE);
                if (rb1.isChecked()) {
                    affiliationFilter = 0;
                    getNearByBabyStoresData();
                } else {
                    affiliationFilter = 1;
                    getNearByBabyStoresData();

                }
            }
        });
        // Checking a button reloads the list for the new filter. The request follows placeName:
        // with no searched place the profile coordinates are used. Otherwise the last selected
        // place's coordinates are used, which are still in latitude and longitude, because only
        // getNearByBabyStoresData overwrites them and it runs only when placeName is the marker.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rb = (RadioButton) group.findViewById(checkedId);
                // When the group is cleared, checkedId is -1 and no view is found, so the guard
                // skips the reload. Any checked button whose text is not exactly Affiliated To
                // PREG is treated as non-affiliated.
                if (rb != null && checkedId > -1) {
                    if (rb.getText().toString().equals("Affiliated To PREG")) {
                        affiliationFilter = 0;
                        showToast("selected Labs Affiliated to PREG");
                        if (placeName.contains("null")) {
                            getNearByBabyStoresData();
                        } else {
                            Log.d("placename", placeName);
                            getNearByBabyStoresList();
                        }
                    } else {
                        showToast("selected Labs Non-Affiliated to PREG");
                        affiliationFilter = 1;
                        if (placeName.contains("null")) {
                            getNearByBabyStoresData();
                        } else {
                            Log.d("placename", placeName);
                            getNearByBabyStoresList();
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes nearByBabyStoresList, the same list instance handed to the
                // adapter in onCreateView. The clicked row and the model therefore stay in step.
                patNearByHospitalBabyStoresModel = nearByBabyStoresList.get(position);
                if (affiliationFilter == 0) {
                    Intent intent = new Intent(getActivity(), NearByHospitalDetails.class);
                    intent.putExtra("FacilityIDSelected", "https://api.provider.example/dot/api/labform/" + patNearByHospitalBabyStoresModel.getFacilityId());
                    intent.putExtra("type", "Lab");
                    // The lab form address ends in the facility id, so facilityId 42 gives a path
                    // ending in labform/42. Any app that handles ACTION_VIEW for an https address
                    // opens it.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.provider.example/dot/api/labform/" + patNearByHospitalBabyStoresModel.getFacilityId()));
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent(getActivity(), NearByHospitalDetails.class);
                    intent.putExtra("FacilityIDSelected", "https://api.provider.example/dot/api/labform/" + patNearByHospitalBabyStoresModel.getFacilityId());
                    intent.putExtra("type", "Lab");
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.provider.example/dot/api/labform/" + patNearByHospitalBabyStoresModel.getFacilityId()));
                    startActivity(intent1);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        nearByLocationsMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps the map list equal to the rows on screen; without it, each
                // tap would append the whole list again. The list goes into the intent as a
                // Serializable extra, so its models are serialized rather than shared with the map
                // screen.
                getAllLatLng.clear();
                for (NearByHospitalsBabyStoresModel item : nearByBabyStoresList) {
                    getAllLatLng.add(item);
                    Log.d("nearbyallmaps", String.valueOf(getAllLatLng));
                }
                Intent intent = new Intent(getActivity(), GetBabyStoresMaps.class);
                intent.putExtra("mylist", (Serializable) getAllLatLng);
                startActivity(intent);
            }
        });
        adminHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the admin-help dialog by hand: a vertical LinearLayout with 50-pixel side
                // margins wraps one EditText that uses the phone keypad.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyleRegistration);
                final LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.setMargins(50, 10, 50, 10);
                final EditText edittext = new EditText(getActivity());
                layout.addView(edittext, lp);
                mBuilder.setView(layout);
                edittext.setPadding(10, 10, 10, 10);
                edittext.setInputType(InputType.TYPE_CLASS_PHONE);
                edittext.setHintTextColor(getResources().getColor(R.color.text_color));
                edittext.setTextColor(getResources().getColor(R.color.primary_darklight));
                edittext.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                edittext.setHint("Enter Your Phone Number");
                // Input is capped at 10 characters. The only check, in the positive button's handler
                // below, is that it is not empty, so 1 to 10 characters are accepted.
                edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                mBuilder.setMessage("Admin Help");
                // This listener is empty. The handler that actually runs is attached to the same
                // button after show() below.
                mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                final AlertDialog mAlertDialog = mBuilder.create();
                mAlertDialog.show();
                // getButton returns the button only after show(), so the listener is attached
                // here. Replacing the button's own click listener also stops the dialog from
                // closing by itself. An empty number therefore keeps the dialog open with a toast,
                // while a filled number closes it and calls adminHelp with mobileNo.
                Button theButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                theButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean wantToCloseDialog = false;
                        if (edittext.getText().toString().length() == 0) {
                            showToast("Please enter Mobile Number");
                        } else {
                            wantToCloseDialog = true;
                            mobileNo = edittext.getText().toString();
                            adminHelp();
                        }
                        if (wantToCloseDialog) {
                            mAlertDialog.dismiss();
                        }
                    }
                });
            }
        });
        autocompleteFragment.setPlaceFields(fields);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // getName and getLatLng are only filled because NAME and LAT_LNG are in fields,
                // which is passed to setPlaceFields just above. Removing either field breaks these
                // lines.
                placeName = place.getName().toString();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                // The filter is read from rb1 at selection time, and the fetch sends the
                // coordinates stored just above. While placeName stays set, later radio changes
                // reuse those same coordinates.
                if (rb1.isChecked()) {
                    affiliationFilter = 0;
                    getNearByBabyStoresList();
                } else {
                    affiliationFilter = 1;
                    getNearByBabyStoresList();
                }
            }

            @Override
            public void onError(@NonNull Status status) {
                // A failed selection only logs. placeName and the coordinates keep their previous
                // values, and the list is not reloaded.
                Log.i("Offer Seats Fragment", "An error occurred: " + status);
            }
        });
        return view;
    }

    /**
     * Forwards uri to the host set in onAttach. After onDetach, mListener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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
        // Dropping the reference stops onButtonPressed from calling a host the fragment has left.
        mListener = null;
    }

    int current_page = 1;
    Boolean loading = false;
    int totalPages = 0;
    /**
     * One flag per request kind records that a session renewal and resend has already been tried.
     * Each flag returns to false only when a response arrives. After two no-response failures in a
     * row, later no-response failures of that kind go straight to the no-internet toast until a
     * response comes back.
     */
    boolean labsListRetried, labsDataRetried, adminHelpRetried;
    /**
     * placeName holds the literal text "null" when no searched place is active. The radio listener
     * tests for it with contains(), and the clear button puts it back.
     */
    String mobileNo, placeName = "null";

    /**
     * Fetches labs around whatever is already in latitude and longitude, normally a place set by
     * onPlaceSelected; unlike getNearByBabyStoresData, it does not read the profile. Old rows are
     * removed and the adapter is told before the request goes out, so the list is empty while the
     * progress dialog shows.
     */
    public void getNearByBabyStoresList() {
        nearByBabyStoresList.clear();
        patNearByBabyStoresAdapter.notifyDataSetChanged();
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // With affiliationFilter 1 and a place at 12.9, 77.6, the body is
            // {"isAffiliated":1,"latitude":12.9,"longitude":77.6}.
            jsonObject.put("isAffiliated", affiliationFilter);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            Log.d("NearByBaby", "jsonObject: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue queue = PregAppApplication.getInstance().getRequestQueue();
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew(
                "https://api.provider.example/dot/api/nearbyLabs", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        labsListRetried = false;
                        dismissDialog();
                        // dismissDialog runs before this check, so the progress dialog closes even
                        // for a late response. The rest is skipped on a detached fragment, where
                        // getResources would throw.
                        if (!isAdded()) {
                            return;
                        }
                        Log.d(TAG, "response:" + response.toString());
                        try {
                            // Only a success string of true fills the list. Any other value leaves
                            // the list empty and the empty text unchanged. A missing success or
                            // data key throws into the catch below.
                            if (response.getString("success").equals("true")) {
                                JSONArray content_array = response.getJSONArray("data");
                                Log.d("PatBabyStores", "content_array: " + content_array.length());
                                if (content_array.length() > 0) {
                                    for (int i = 0; i < content_array.length(); i++) {
                                        JSONObject jsonObject = content_array.getJSONObject(i);
                                        // Entries whose lab is missing or null are skipped. Each
                                        // kept entry needs lab.facility.facilityAddress with every
                                        // key read below. One missing key throws and ends the
                                        // loop; entries added before it stay in the list.
                                        if (jsonObject.isNull("lab")) {
                                        } else {
                                            JSONObject facility = jsonObject.getJSONObject("lab").getJSONObject("facility");
                                            JSONObject facilityAddress = facility.getJSONObject("facilityAddress");
                                            NearByHospitalsBabyStoresModel nearByHospitalsBabyStoresModel = new NearByHospitalsBabyStoresModel();
                                            nearByHospitalsBabyStoresModel.setFacilityName(facility.getString("facilityName"));
                                            nearByHospitalsBabyStoresModel.setHospitalLatitude(String.valueOf(facilityAddress.getDouble("latitude")));
                                            nearByHospitalsBabyStoresModel.setHospitalLongitude(String.valueOf(facilityAddress.getDouble("longitude")));
                                            nearByHospitalsBabyStoresModel.setFacilityId(String.valueOf(facility.getInt("facilityId")));
                                            nearByHospitalsBabyStoresModel.setContactNumber(facilityAddress.getString("contactNumber"));
                                            nearByHospitalsBabyStoresModel.setEmail(facilityAddress.getString("email"));
                                            nearByHospitalsBabyStoresModel.setAddress1(facilityAddress.getString("address1"));
                                            nearByHospitalsBabyStoresModel.setAddress2(facilityAddress.getString("address2"));
                                            nearByHospitalsBabyStoresModel.setCityName(facilityAddress.getString("cityName"));
                                            nearByHospitalsBabyStoresModel.setStateCode(facilityAddress.getString("stateCode"));
                                            nearByHospitalsBabyStoresModel.setZipCode(facilityAddress.getString("zipCode"));
                                            nearByBabyStoresList.add(nearByHospitalsBabyStoresModel);
                                        }
                                        // These lines run for every entry, skipped ones included.
                                        // A non-empty data array therefore always shows the list
                                        // and hides the empty text, even when no entry had a lab
                                        // and the list stays empty.
                                        patNearByBabyStoresAdapter.notifyDataSetChanged();
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An empty data array shows the empty text instead of the
                                    // list. The wording depends on rb1: one message for affiliated
                                    // labs, another for non-affiliated.
                                    recyclerView.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    if (rb1.isChecked()) {
                                        emptyText.setText(getResources().getString(R.string.no_nearby_babystores));
                                    } else {
                                        emptyText.setText(getResources().getString(R.string.no_nearby_non_aff_babystores));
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
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                // A non-null networkResponse means the server answered with an error status, so
                // only a toast is shown. With no response at all, the session is renewed and the
                // same request is sent again once.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!labsListRetried) {
                    labsListRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getNearByBabyStoresList();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        queue.add(volleyPostRequestNew);
        int socketTimeout = 0;
        // Volley is given one retry with an initial timeout of 0 ms and the default backoff
        // multiplier. This retry is separate from the single session-renewal resend in the error
        // listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        volleyPostRequestNew.setRetryPolicy(policy);
    }

    /**
     * Sends the same request and parses the response the same way as getNearByBabyStoresList. The
     * difference is that the coordinates come from the stored patient profile and overwrite
     * latitude and longitude first.
     */
    public void getNearByBabyStoresData() {
        nearByBabyStoresList.clear();
        patNearByBabyStoresAdapter.notifyDataSetChanged();
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        JSONObject patientprofileDetails = PregAppApplication.getPatientProfileDetails();
        try {
            // latitude is read first, so a profile with no numeric latitude skips every put, and
            // the body goes out as an empty object {}. A missing longitude leaves latitude
            // updated, but the body is still empty because the puts come after both reads.
            latitude = patientprofileDetails.getDouble("latitude");
            longitude = patientprofileDetails.getDouble("longitude");
            jsonObject.put("isAffiliated", affiliationFilter);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            Log.d("NearByBaby", "jsonObject: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue queue = PregAppApplication.getInstance().getRequestQueue();
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew(
                "https://api.provider.example/dot/api/nearbyLabs", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        labsDataRetried = false;
                        dismissDialog();
                        if (!isAdded()) {
                            return;
                        }
                        Log.d(TAG, "response:" + response.toString());
                        // An empty response object skips parsing entirely, leaving the list
                        // cleared and the list and empty-text visibility as they were.
                        if (response.length() > 0) {
                            try {
                                if (response.getString("success").equals("true")) {
                                    JSONArray content_array = response.getJSONArray("data");
                                    Log.d("PatBabyStores", "content_array: " + content_array.length());
                                    if (content_array.length() > 0) {
                                        for (int i = 0; i < content_array.length(); i++) {
                                            JSONObject jsonObject = content_array.getJSONObject(i);
                                            // Same rule as the list request: null-lab entries are
                                            // skipped, and the view update below runs once per
                                            // entry.
                                            if (jsonObject.isNull("lab")) {

                                            } else {
                                                JSONObject facility = jsonObject.getJSONObject("lab").getJSONObject("facility");
                                                JSONObject facilityAddress = facility.getJSONObject("facilityAddress");
                                                NearByHospitalsBabyStoresModel nearByHospitalsBabyStoresModel = new NearByHospitalsBabyStoresModel();
                                                nearByHospitalsBabyStoresModel.setFacilityName(facility.getString("facilityName"));
                                                nearByHospitalsBabyStoresModel.setHospitalLatitude(String.valueOf(facilityAddress.getDouble("latitude")));
                                                nearByHospitalsBabyStoresModel.setHospitalLongitude(String.valueOf(facilityAddress.getDouble("longitude")));
                                                nearByHospitalsBabyStoresModel.setFacilityId(String.valueOf(facility.getInt("facilityId")));
                                                nearByHospitalsBabyStoresModel.setContactNumber(facilityAddress.getString("contactNumber"));
                                                nearByHospitalsBabyStoresModel.setEmail(facilityAddress.getString("email"));
                                                nearByHospitalsBabyStoresModel.setAddress1(facilityAddress.getString("address1"));
                                                nearByHospitalsBabyStoresModel.setAddress2(facilityAddress.getString("address2"));
                                                nearByHospitalsBabyStoresModel.setCityName(facilityAddress.getString("cityName"));
                                                nearByHospitalsBabyStoresModel.setStateCode(facilityAddress.getString("stateCode"));
                                                nearByHospitalsBabyStoresModel.setZipCode(facilityAddress.getString("zipCode"));
                                                nearByBabyStoresList.add(nearByHospitalsBabyStoresModel);
                                            }
                                            patNearByBabyStoresAdapter.notifyDataSetChanged();
                                            emptyText.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);

                                        }
                                    } else {
                                        emptyText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        // The wording follows rb1, which always moves together
                                        // with affiliationFilter in this class.
                                        if (rb1.isChecked()) {
                                            emptyText.setText(getResources().getString(R.string.no_nearby_babystores));
                                        } else {
                                            emptyText.setText(getResources().getString(R.string.no_nearby_non_aff_babystores));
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

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!labsDataRetried) {
                    // Same rule as the list request: a failure with no response renews the session
                    // and calls this method again once. The coordinates are re-read from the profile
                    // each time.
                    labsDataRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getNearByBabyStoresData();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        queue.add(volleyPostRequestNew);
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        volleyPostRequestNew.setRetryPolicy(policy);
    }


    /**
     * Puts mobileNo into the last path segment of a GET request. Uri.encode escapes characters the
     * phone keypad allows, so 12+34 becomes 12%2B34. No progress dialog is shown. mobileNo is read
     * at call time, so the session-renewal resend sends the number last set by the dialog.
     */
    public void adminHelp() {
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(
                "https://api.provider.example/dot/api/adminHelp/" + Uri.encode(mobileNo),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        adminHelpRetried = false;
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // A success of true opens a non-cancelable thank-you dialog whose Ok
                            // button only closes it; any other value shows the try-again toast. A
                            // missing success key only prints the exception, and the user sees no
                            // message.
                            if (response.getString("success").equals("true")) {

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                builder.setMessage("Our Admin team will contact you soon")
                                        .setTitle("Thank you")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                showToast(getResources().getString(R.string.try_again));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // The raw error message is toasted first, then one of the messages below, so each
                // failure shows two toasts in turn.
                showToast(error.getMessage());
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!adminHelpRetried) {
                    // A failure with no response renews the session and resends once with the same
                    // mobileNo. A failure with a response shows the server-down toast.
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
        RequestQueue queue = PregAppApplication.getInstance().getRequestQueue();
        queue.add(volleyGetRequest);
        int socketTimeout = 0;
        // Same policy as the lab requests: one Volley retry with an initial timeout of 0 ms,
        // separate from the session-renewal resend.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        volleyGetRequest.setRetryPolicy(policy);
    }

    /**
     * The host activity implements this interface. onAttach casts the context to it, and
     * onButtonPressed passes the given uri to onFragmentInteraction.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
