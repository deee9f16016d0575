/*
 * An Android screen for entering a new pharmacy or editing an existing one: name, contact details,
 * website, delivery and discount options and enrollment tier, plus a location picked on a map. It
 * posts the whole form as JSON. The "Pharmacy" intent extra chooses new or edit mode, and in edit
 * mode a GET request fills the form and keeps the server ids and coordinates. Three sources write
 * the shared latitude/longitude fields: camera moves on the map (reverse-geocoded through
 * FetchAddressIntentService and AddressResultReceiver), the fused location client's first fix in
 * new mode, and the Places autocomplete pickers. Saving runs the validators in a fixed order and
 * stops at the first failure before it builds the request.
 */
package com.evlevan.dot.Enrollment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, map callback, Play services client callback and location
 * listener, so the lifecycle hooks below all read and write the same fields declared here.
 */
public class AddNewPharmacy extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,GoogleMap.OnMapLoadedCallback {
    LinearLayout linear_facilities, discount_layout, silver_layout;
    TextInputLayout layout_pharmAdd,layout_pharName, layout_pharmWeb, layout_pharmEmail, layout_pharmPhn, layout_authName, layout_authPhn,
            layout_minOrder, layout_rs200, layout_rs500, layout_rs1001, layout_rs1501, layout_greater2000;
    EditText edt_pharName, edt_address, edt_pharmWeb, edt_pharmEmail, edt_pharmPhn, edt_authName, edt_authPhn, edt_minOrder, edt_rs200,
            edt_rs500, edt_rs1001, edt_rs1501, edt_greater2000;
    Button save, btn_facilities;
    RadioGroup delivery_group, discount_group, enroll_group, silver_group;
    RadioButton check_homeDelivery_Yes, check_homeDelivery_No, check_cashDiscount_Yes, check_cashDiscount_No, check_enroll_Yes,
            check_enroll_No, check_silver, check_gold;
    AutocompleteSupportFragment search_location;
    /**
     * deliveryOption, discountOption and enroll hold "yes"/"no" strings set by the radio listeners
     * or loaded from the server. silver starts as the string "null", which validateEnrollment
     * treats as "no tier chosen". isAffiliated holds "0" or "1" and is parsed to an integer when
     * posting.
     */
    String deliveryOption, discountOption, enroll, silver = "null",isAffiliated;
    String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Stays the string "null" unless the edit-mode response carries a non-null addressId. It is
     * posted as it stands whenever the form is edited.
     */
    private String facilityAddressId = "null";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * PharmacyServicesId and facilityId are filled only by getUniqueIdDetails and are sent only in
     * edit mode, so the server can tell which record to update. uniqueId comes from the launching
     * intent.
     */
    private String PharmacyServicesId, facilityId,addressId,uniqueId;
    private static String TAG = "MAP LOCATION";
    ImageView transparentImageView;
    ScrollView mainScrollView;
    FrameLayout map_layout;
    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The last camera target reported by onCameraChange; it is copied into latitude/longitude on
     * every move.
     */
    private LatLng mCenterLatLong;
    private AddressResultReceiver mResultReceiver;
    /**
     * The area, city, street and address parts from the reverse-geocoding result. They are
     * overwritten by each AddressResultReceiver callback and joined by displayAddressOutput.
     */
    protected String mAreaOutput;
    protected String mCityOutput;
    protected String mStreetOutput;
    EditText mLocationAddress;
    TextView mLocationText;
    /**
     * True in new mode. It decides whether the first fused fix moves the map, whether the
     * facilities section starts open, whether the disclaimer is shown, and which coordinates are
     * posted.
     */
    boolean New;
    protected String mAddressOutput;
    Context mContext;
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    protected static final int REQUEST_CHECK_LOCATION = 3;
    TextView mLocationMarkerText;
    /**
     * latitude/longitude are the currently chosen point, overwritten by place picks, camera moves,
     * the fused fix and the edit-mode load. lat_server/long_server keep the loaded coordinates, so
     * AddPharmacy and onMapLoaded can fall back to them.
     */
    private Double latitude,longitude,lat_server, long_server;
    private String placeName;
    private CharSequence address;
    /**
     * Set when the user taps the my-location button or picks a place in the full-screen
     * autocomplete. In edit mode it makes AddPharmacy send the current coordinates, and it stops
     * onMapLoaded from recentering on the server point.
     */
    private boolean Clicked = false;

    /**
     * The embedded autocomplete fragment and the full-screen autocomplete intent both use this
     * list, so every picked place carries coordinates, a name and an address.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);

    /**
     * Binds the views, wires the listeners, picks new or edit mode from the intent and starts
     * loading the map. If Play services are present, it also builds the location client and asks
     * whether the current location is the address.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places has to be initialized before the autocomplete fragment or intent is used. The
        // check skips a second initialization when the activity is recreated.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));
        }
        setContentView(R.layout.add_new_pharmacy_activity);
        customActiobar(getResources().getString(R.string.AddNewPharmacy));
        layout_pharName = findViewById(R.id.layout_pharName);
        layout_pharmWeb = findViewById(R.id.layout_pharmWeb);
        layout_pharmEmail = findViewById(R.id.layout_pharmEmail);
        layout_pharmPhn = findViewById(R.id.layout_pharmPhn);
        layout_authName = findViewById(R.id.layout_authName);
        layout_authPhn = findViewById(R.id.layout_authPhn);
        layout_minOrder = findViewById(R.id.layout_minOrder);
        layout_rs200 = findViewById(R.id.layout_rs200);
        layout_rs500 = findViewById(R.id.layout_rs500);
        layout_rs1001 = findViewById(R.id.layout_rs1001);
        layout_rs1501 = findViewById(R.id.layout_rs1501);
        layout_greater2000 = findViewById(R.id.layout_greater2000);
        layout_pharmAdd = findViewById(R.id.layout_pharmAdd);

        edt_pharName = findViewById(R.id.edt_pharName);
        edt_address = findViewById(R.id.edt_address);
        edt_pharmWeb = findViewById(R.id.edt_pharmWeb);
        edt_pharmEmail = findViewById(R.id.edt_pharmEmail);
        edt_pharmPhn = findViewById(R.id.edt_pharmPhn);
        edt_authName = findViewById(R.id.edt_authName);
        edt_authPhn = findViewById(R.id.edt_authPhn);
        edt_minOrder = findViewById(R.id.edt_minOrder);
        edt_rs200 = findViewById(R.id.edt_rs200);
        edt_rs500 = findViewById(R.id.edt_rs500);
        edt_rs1001 = findViewById(R.id.edt_rs1001);
        edt_rs1501 = findViewById(R.id.edt_rs1501);
        edt_greater2000 = findViewById(R.id.edt_greater2000);
        search_location = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.search_location);

        linear_facilities = findViewById(R.id.linear_facilities);
        discount_layout = findViewById(R.id.discount_layout);
        silver_layout = findViewById(R.id.silver_layout);
        btn_facilities = findViewById(R.id.btn_facilities);
        save = findViewById(R.id.save);
        delivery_group = findViewById(R.id.delivery_group);
        discount_group = findViewById(R.id.discount_group);
        enroll_group = findViewById(R.id.enroll_group);
        silver_group = findViewById(R.id.silver_group);
        check_homeDelivery_Yes = findViewById(R.id.check_homeDelivery_Yes);
        check_homeDelivery_No = findViewById(R.id.check_homeDelivery_No);
        check_cashDiscount_Yes = findViewById(R.id.check_cashDiscount_Yes);
        check_cashDiscount_No = findViewById(R.id.check_cashDiscount_No);
        check_enroll_Yes = findViewById(R.id.check_enroll_Yes);
        check_enroll_No = findViewById(R.id.check_enroll_No);
        check_silver =  findViewById(R.id.check_silver);
        check_gold =  findViewById(R.id.check_gold);
        map_layout = findViewById(R.id.map_layout);
        mainScrollView = findViewById(R.id.main_scrollview);
        transparentImageView = findViewById(R.id.transparent_image);


        // The transparent image lies over the map inside the scroll view. On down and move it
        // stops the ScrollView from taking the gesture and returns false, so the touch reaches the
        // map for panning. On up it gives control back to the ScrollView and consumes the event.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

        // The "Pharmacy" extra must contain "New" or "Edit", and edit mode also loads the record
        // for uniqueId. Any other value shows a retry toast, opens EnrollmentMenu and leaves New
        // false.
        Intent intent = getIntent();
        if (intent.getStringExtra("Pharmacy").contains("New")) {
            New = true;
            uniqueId = intent.getStringExtra("UniqueId");

        } else if (intent.getStringExtra("Pharmacy").contains("Edit")) {
            New = false;
            uniqueId = intent.getStringExtra("UniqueId");
            getUniqueIdDetails();
        } else {
            showToast(getResources().getString(R.string.try_again));
            startActivity(new Intent(this, EnrollmentMenu.class));
        }

        // When editing, the facilities section starts open. In new mode it keeps its layout
        // visibility until btn_facilities toggles it.
        if (!New)
            linear_facilities.setVisibility(View.VISIBLE);

        btn_facilities.setOnClickListener(this);
        save.setOnClickListener(this);

        // The address box scrolls its own text. Its touch listener stops the parent ScrollView
        // from intercepting, so a drag inside the box scrolls the text rather than the page.
        // Returning false lets the EditText still handle the touch itself.
        edt_address.setMovementMethod(new ScrollingMovementMethod());
        edt_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Set the fields to specify which types of place data to return.
        search_location.setPlaceFields(fields);

        // Set up a PlaceSelectionListener to handle the response.
        search_location.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.e("place: ", place.toString());
                // A pick in the embedded search stores the place name (posted as cityName), its
                // coordinates and its address (posted as address2). Unlike the full-screen picker,
                // it does not set Clicked or move the map.
                placeName = place.getName().toString();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                address = place.getAddress();
                Log.d("Address: ",String.valueOf(place.getAddress()));
            }

            @Override
            public void onError(Status status) {
                Log.i("Pat Registration", "An error occurred: " + status);
            }
        });

        // Yes shows the minimum-order field and No hides it, and both clear it, so a hidden
        // minimum is posted as an empty string. check() calls from getUniqueIdDetails also fire
        // this listener, so the loaded deliveryMinimum survives only because it is filled after
        // that call.
        delivery_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.check_homeDelivery_Yes) {
                    layout_minOrder.setVisibility(View.VISIBLE);
                    edt_minOrder.setText("");
                    deliveryOption = "yes";
                } else if (group.getCheckedRadioButtonId() == R.id.check_homeDelivery_No) {
                    layout_minOrder.setVisibility(View.GONE);
                    edt_minOrder.setText(null);
                    deliveryOption = "no";
                }
            }
        });

        // Shows or hides the five discount tier fields. Hiding them does not clear them, and
        // AddPharmacy posts all five whatever the choice.
        discount_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.check_cashDiscount_Yes) {
                    discount_layout.setVisibility(View.VISIBLE);
                    discountOption = "yes";
                } else if (group.getCheckedRadioButtonId() == R.id.check_cashDiscount_No) {
                    discount_layout.setVisibility(View.GONE);
                    discountOption = "no";
                }
            }
        });

        // Yes shows the tier choices and sets isAffiliated to "0". No hides them, resets silver to
        // "null" and sets isAffiliated to "1". In edit mode the value read from the facility
        // object afterwards replaces the one set here.
        enroll_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.check_enroll_Yes) {
                    silver_layout.setVisibility(View.VISIBLE);
                    enroll = "yes";
                    isAffiliated = "0";
                } else if (group.getCheckedRadioButtonId() == R.id.check_enroll_No) {
                    silver_layout.setVisibility(View.GONE);
                    enroll = "no";
                    silver = "null";
                    isAffiliated = "1";
                }
            }
        });

        // Records the tier as "yes" for silver and "no" for gold. The value actually posted is
        // worked out again in AddPharmacy from check_silver's checked state.
        silver_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.check_silver) {
                    silver = "yes";
                } else if (group.getCheckedRadioButtonId() == R.id.check_gold) {
                    silver = "no";
                }
            }
        });

        mContext = this;
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mLocationMarkerText = (TextView) findViewById(R.id.locationMarkertext);
        mLocationAddress = (EditText) findViewById(R.id.Address);
        mLocationText = (TextView) findViewById(R.id.Locality);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Tapping the locality text opens the full-screen place picker, the same screen the "No"
        // answer in the location dialog opens.
        mLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutocompleteActivity();
            }
        });
        // getMapAsync calls onMapReady later. The receiver's Handler is created on the main thread
        // in onCreate, so onReceiveResult runs there and can update views.
        mapFragment.getMapAsync(this);
        mResultReceiver = new AddressResultReceiver(new Handler());


        // Location permission is requested only when AppUtils reports location as disabled, and
        // the answer arrives in onRequestPermissionsResult under code 121. The client built here
        // is connected in onStart, which runs after onCreate.
        if (checkPlayServices()) {
            if (!AppUtils.isLocationEnabled(mContext)) {
                String[] permissionstatus = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissionstatus, 121);
            }

            // Building the GoogleApi client
            buildGoogleApiClient();
            // "Yes" keeps whatever location the map and the fused fix supply, and "No" opens the
            // full-screen picker so the user can search for the address.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
            alertDialog.setTitle("The current Location is your Address?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openAutocompleteActivity();
                }
            });
            alertDialog.show();
        } else {
            Toast.makeText(mContext, "Location not supported in this device", Toast.LENGTH_SHORT).show();
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // When permission is granted, the system location settings open. A denial shows a
            // toast and asks again unless the user chose not to be asked, and an empty result from
            // a cancelled request counts as a denial.
            case 121: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("FineLocation", "Permission granted.");
                    // On grant, the system location settings screen opens. Its result returns to
                    // onActivityResult under REQUEST_CHECK_LOCATION, where it is only logged.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_CHECK_LOCATION);
                } else {
                    // Permission denied: tell the user and ask again unless they chose not to be asked.
                    Toast.makeText(this, "You didn't give permission to access device location", Toast.LENGTH_LONG).show();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        String[] permissionstatus = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                        ActivityCompat.requestPermissions(this, permissionstatus, 121);
                    }
                }
                return;
            }
        }
    }

    /**
     * Fetches the record for uniqueId and fills the form. Fields are filled only when success is
     * "true" and data.pharm is not null. The radio groups are checked from the option strings,
     * which fires their listeners, and the facility ids and coordinates are kept. A "false"
     * response toasts either message or the first entry of errors.
     */
    private void getUniqueIdDetails() {
        showProgressDialog();
        String URL = "https://portal.example/app/api/lab/details?uniqueId=" + uniqueId;
        VolleyGetRequest request = new VolleyGetRequest(URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Resp ", response.toString());
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        dismissDialog();
                        JSONObject dataObject = response.getJSONObject("data");
                        if (!dataObject.isNull("pharm")) {
                            JSONObject pharmObject = dataObject.getJSONObject("pharm");
                            // The id is read as an int and kept as a string, and is sent back in
                            // that form in edit-mode posts.
                            PharmacyServicesId = String.valueOf(pharmObject.getInt("pharmacyServicesId"));
                            SetData(pharmObject, edt_authName, null, "authName", true);
                            SetData(pharmObject, edt_authPhn, null, "authMobile", true);
                            if (!pharmObject.isNull("deliveryOption"))
                                deliveryOption = pharmObject.getString("deliveryOption");
                            // Options are matched with contains, so any value that includes "yes"
                            // selects Yes. A missing option leaves the field null and selects No.
                            if (deliveryOption != null && deliveryOption.contains("yes")) {
                                delivery_group.check(R.id.check_homeDelivery_Yes);

                            } else {
                                delivery_group.check(R.id.check_homeDelivery_No);
                            }
                            if (!pharmObject.isNull("discountOption")) {
                                discountOption = pharmObject.getString("discountOption");
                            }
                            // The five discount amounts are copied in only when the option
                            // includes "yes". Otherwise the fields keep whatever they already
                            // held.
                            if (discountOption != null && discountOption.contains("yes")) {
                                SetData(pharmObject, edt_rs200, null, "discount500", true);
                                SetData(pharmObject, edt_rs500, null, "discount1000", true);
                                SetData(pharmObject, edt_rs1001, null, "discount1500", true);
                                SetData(pharmObject, edt_rs1501, null, "discount2000", true);
                                SetData(pharmObject, edt_greater2000, null, "discountAbove2000", true);
                                discount_group.check(R.id.check_cashDiscount_Yes);

                            } else {
                                discount_group.check(R.id.check_cashDiscount_No);
                            }
                            // Enrollment counts as yes only when pregEnroll includes "yes" and
                            // silverGold is present. A silverGold that includes "yes" then selects
                            // silver, and any other value selects gold.
                            enroll = pharmObject.getString("pregEnroll");
                            if (enroll.contains("yes") && !pharmObject.isNull("silverGold")) {
                                silver = pharmObject.getString("silverGold");
                                enroll_group.check(R.id.check_enroll_Yes);
                                if (silver.contains("yes")) {
                                    silver_group.check(R.id.check_silver);
                                } else {
                                    silver_group.check(R.id.check_gold);
                                }
                            } else {
                                enroll_group.check(R.id.check_enroll_No);
                            }

                            //deliveryMinimum
                            SetData(pharmObject, edt_minOrder, null, "deliveryMinimum", true);

                            // facility, facilityAddress, facilityId, isAffiliated, latitude and
                            // longitude are read with get calls, so a missing key throws into the
                            // catch and skips the rest of the fill. isAffiliated is read after
                            // enroll_group.check, so the server value wins over the one set by the
                            // listener.
                            JSONObject facilityObject = pharmObject.getJSONObject("facility");
                            JSONObject facilityAddressObject = facilityObject.getJSONObject("facilityAddress");
                            facilityId = String.valueOf(facilityObject.getInt("facilityId"));
                            if (!facilityAddressObject.isNull("addressId"))
                                facilityAddressId = String.valueOf(facilityAddressObject.getInt("addressId"));

                            isAffiliated = String.valueOf(facilityObject.getInt("isAffiliated"));
                            SetData(facilityObject, edt_pharName, null, "facilityName", true);
                            SetData(facilityAddressObject, edt_pharmPhn, null, "contactNumber", true);
                            SetData(facilityAddressObject, edt_pharmEmail, null, "email", true);
                            SetData(facilityAddressObject, edt_pharmWeb, null, "website", true);
                            // address1 fills the address box that validateAddress checks. address2
                            // only goes into the embedded search field's text.
                            SetData(facilityAddressObject, mLocationAddress, null, "address1", true);
                            if (!facilityAddressObject.isNull("address2")) {
                                search_location.setText(facilityAddressObject.getString("address2"));
                            } else {
                                search_location.setText("");
                            }
                            // The coordinates are stored twice: as the current choice, and as the
                            // saved baseline that onMapLoaded recenters on and AddPharmacy falls
                            // back to.
                            lat_server = latitude = facilityAddressObject.getDouble("latitude");
                            long_server = longitude = facilityAddressObject.getDouble("longitude");

                        }

                    } else if (success.equals("false")) {
                        if (response.isNull("errors")) {
                            showToast(response.getString("message"));
                            dismissDialog();
                        } else {
                            JSONArray jsonArray = new JSONArray(response.getString("errors"));
                            showToast(jsonArray.get(0).toString());
                            dismissDialog();
                        }
                    }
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
        // add it to the RequestQueue
        RequestQueue mRequestQueue = getRequestQueue();
        mRequestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Created lazily by the first request and stopped and dropped in onDestroy, so the GET and the
     * POST share one queue for each activity instance.
     */
    private RequestQueue sRequestQueue;

    private RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sRequestQueue;
    }

    @Override
    protected void onDestroy() {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
            sRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * With isEditText true it copies the value into the EditText; otherwise it sets the CheckBox
     * from a boolean. A missing or JSON-null key clears the EditText if one was passed and leaves
     * the CheckBox alone. For example, {"email":null} clears edt_pharmEmail. A value that is not a
     * boolean is logged and skipped.
     */
    public void SetData(JSONObject jsonObject, EditText editText, CheckBox checkBox, String tag, boolean isEditText) {
        if (!jsonObject.isNull(tag)) {
            try {
                if (isEditText)
                    editText.setText(jsonObject.getString(tag));
                else
                    checkBox.setChecked(jsonObject.getBoolean(tag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (editText != null)
                editText.setText("");
        }
    }

    /**
     * Sets the radio button from a boolean value. A missing or JSON-null key leaves the button
     * unchanged.
     */
    public void SetData(JSONObject jsonObject, RadioButton radioButton, String tag) {
        if (!jsonObject.isNull(tag)) {
            try {
                radioButton.setChecked(jsonObject.getBoolean(tag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The facilities button turns GONE into VISIBLE, and any other visibility, INVISIBLE included,
     * into GONE. Save starts validation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facilities:
                if (linear_facilities.getVisibility() == View.GONE)
                    linear_facilities.setVisibility(View.VISIBLE);
                else
                    linear_facilities.setVisibility(View.GONE);
                break;

            case R.id.save:

                validateForm();
                break;

            default:
                break;
        }
    }

    /**
     * Runs the checks in this order and stops at the first failure, so only one error shows and
     * focus moves to that field. In new mode a non-cancelable disclaimer must be confirmed before
     * posting. Edits post straight away.
     */
    private void validateForm() {
        if (!validateName()) {
            return;
        }
        else if(!validateMobile()){
            return;
        }else if(!validateEmail()){
            return;
        }else if(!validateAddress()){
            return;
         } else if(!validateWebsite()){
            return;
        }else if(!validateLocation()){
            return;
        }else if (!validateAuthMobile()) {
            return;
        } else if (!validateEnrollment()) {
            return;
        } else {
            if (New) {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Disclaimer");
                alertDialog.setMessage("The Information provided above is correct and we are willing to be enlisted in PregApp as per their terms and conditions.");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddPharmacy();
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                AddPharmacy();
            }
        }
    }

    /**
     * enroll stays null until an enrollment radio is chosen or a record is loaded. Yes also needs
     * a tier. For example, enroll "yes" with silver still "null" shows "Select Enrollment Type".
     */
    private boolean validateEnrollment() {
        Log.d("enrollValue", enroll + " enroll");
            if (enroll == null || enroll.equals("null")) {
                showToast("Select Enrollment");
                return false;
            }
        if (enroll.contains("yes")) {
            if (silver.equals("null")) {
                showToast("Select Enrollment Type");
                return false;
            }
        }
        return true;
    }

    /**
     * The authorised person's mobile must be non-empty and must not start with "0". Length and
     * digits are not checked here, so "12" passes and "0987654321" fails.
     */
    private boolean validateAuthMobile() {
        if (edt_authPhn.getText().toString().isEmpty() || edt_authPhn.getText().toString().startsWith("0")) {
            layout_authPhn.setError(getString(R.string.error_mobile));
            edt_authPhn.requestFocus();
            return false;
        } else {
            layout_authPhn.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Fails only when both coordinates are null. They start null, and any place pick, camera move,
     * fused fix or edit-mode load sets them.
     */
    private boolean validateLocation() {
        if (latitude == null && longitude == null) {
            showToast("Select Location");
            return false;
        }
        return true;
    }

    /**
     * The website is optional: empty text passes, and otherwise the whole text must match
     * Patterns.WEB_URL.
     */
    private boolean validateWebsite() {
        if (!edt_pharmWeb.getText().toString().isEmpty()) {
            if (!Patterns.WEB_URL.matcher(edt_pharmWeb.getText().toString()).matches()) {
                layout_pharmWeb.setError(getString(R.string.error_website));
                edt_pharmWeb.requestFocus();
                return false;
            }
        }
        return true;
    }

    /*Validating name*/
    private boolean validateName() {
        // Only checks for non-empty text, so a name of spaces passes.
        if (edt_pharName.getText().toString().length() == 0) {
            layout_pharName.setError(getString(R.string.error_name));
            edt_pharName.requestFocus();
            return false;
        } else {
            layout_pharName.setErrorEnabled(false);
        }
        return true;
    }

    /*Validating mobile number*/
    private boolean validateMobile() {
        // Same rule as the authorised mobile: non-empty and not starting with "0".
        if (edt_pharmPhn.getText().toString().isEmpty() || edt_pharmPhn.getText().toString().startsWith("0")) {
            layout_pharmPhn.setError(getString(R.string.error_mobile));
            edt_pharmPhn.requestFocus();
            return false;
        } else {
            layout_pharmPhn.setErrorEnabled(false);
        }
        return true;
    }

    /*Validating email address*/
    private boolean validateEmail() {
        // Email is required here: empty text fails, as does any text that does not fully match
        // emailPattern.
        if (edt_pharmEmail.getText().toString().length() > 0 && (edt_pharmEmail.getText().toString().matches(emailPattern))) {
            layout_pharmEmail.setErrorEnabled(false);
            return true;
        } else {
            layout_pharmEmail.setError(getString(R.string.error_email));
            edt_pharmEmail.requestFocus();
        }
        return false;
    }

    private boolean validateAddress() {

         // Needs the address box to be non-empty. Reverse geocoding, the full-screen picker or the
         // edit-mode load fills it.
         if (mLocationAddress.getText().toString().length() == 0) {
            showToast("select location");
             mLocationAddress.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The tier is worked out again from check_silver, so a form not enrolled in either tier still
     * sends "no" unless check_silver is still checked. Edit mode adds the three server ids.
     * description repeats the facility name. address2 and cityName come only from the embedded
     * search; if it was never used they are null, and put with a null value leaves those keys out.
     */
    private void AddPharmacy() {
        if (check_silver.isChecked()) {
            silver = "yes";
        } else {
            silver = "no";
        }
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!New) {
                jsonObject.put("pharmacyServicesId", PharmacyServicesId);
                jsonObject.put("facilityId", facilityId);
                jsonObject.put("facilityAddressId",facilityAddressId);

            }
            jsonObject.put("authName", edt_authName.getText().toString());
            jsonObject.put("authMobile", edt_authPhn.getText().toString());
            jsonObject.put("deliveryOption", deliveryOption);
            jsonObject.put("deliveryMinimum", edt_minOrder.getText().toString());
            jsonObject.put("discountOption", discountOption);
            jsonObject.put("discount500", edt_rs200.getText().toString());
            jsonObject.put("discount1000", edt_rs500.getText().toString());
            jsonObject.put("discount1500", edt_rs1001.getText().toString());
            jsonObject.put("discount2000", edt_rs1501.getText().toString());
            jsonObject.put("discountAbove2000", edt_greater2000.getText().toString());
            jsonObject.put("pregEnroll", enroll);
            jsonObject.put("silverGold", silver);
            jsonObject.put("facilityName", edt_pharName.getText().toString());
            jsonObject.put("description", edt_pharName.getText().toString());
            jsonObject.put("address1", mLocationAddress.getText().toString());
            jsonObject.put("address2", address);
            jsonObject.put("cityName", placeName);
            jsonObject.put("website", edt_pharmWeb.getText().toString());

            // New mode, or an edit after a my-location tap or full-screen pick, sends the current
            // point. Otherwise the current point is sent only if it is non-zero and both
            // coordinates differ from the server's; else the server pair is sent. For example,
            // server 12.9/77.5 and map 12.9/77.6 sends 12.9/77.5, because the latitude matches.
            if((!New && Clicked)|| New){
                jsonObject.put("latitude",latitude);
                jsonObject.put("longitude",longitude);
            } else if(latitude != 0.0 && longitude != 0.0 && !lat_server.equals(latitude) && !long_server.equals(longitude)) {
                jsonObject.put("latitude",latitude);
                jsonObject.put("longitude",longitude);
            } else {
                jsonObject.put("latitude",lat_server);
                jsonObject.put("longitude",long_server);
            }

            jsonObject.put("contactNumber", edt_pharmPhn.getText().toString());
            jsonObject.put("email", edt_pharmEmail.getText().toString());
            // Posted as the integer 0 or 1 parsed from the string kept in isAffiliated.
            jsonObject.put("isAffiliated", Integer.valueOf(isAffiliated));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("object:", jsonObject.toString());

        String url = "https://portal.example/app/api/lab/createPharm";
        // On "true" it toasts the message and opens EnrollmentMenu with CLEAR_TOP, which removes
        // activities above an existing EnrollmentMenu. Any other success value only dismisses the
        // progress dialog, without a message.
        VolleyPostRequestNew mVolleyPost = new VolleyPostRequestNew(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response", response.toString());
                dismissDialog();
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        showToast(response.getString("message"));
                        startActivity(new Intent(AddNewPharmacy.this, EnrollmentMenu.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } catch (JSONException ex) {
                    dismissDialog();
                    ex.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        });

        // add it to the RequestQueue
        RequestQueue mRequestQueue = getRequestQueue();
        mRequestQueue.add(mVolleyPost);
        mVolleyPost.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Each camera move clears the map, takes the target as the chosen coordinates and
     * reverse-geocodes it, so dragging the map sets the location. The my-location handler sets
     * Clicked and returns false, so the default recentering still runs. Without location
     * permission, the button and onMapLoaded are never set up.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "OnMapReady");
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.d("Camera postion change" + "", cameraPosition + "");
                mCenterLatLong = cameraPosition.target;

                mMap.clear();

                try {

                    Location mLocation = new Location("");
                    mLocation.setLatitude(mCenterLatLong.latitude);
                    mLocation.setLongitude(mCenterLatLong.longitude);

                    startIntentService(mLocation);
                    latitude = mCenterLatLong.latitude;
                    longitude = mCenterLatLong.longitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Clicked = true;
                return false;
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMapLoadedCallback(this);

    }

    /**
     * With permission it drops any existing updates from this listener, then asks for
     * high-accuracy fixes every 10 s (5 s at the fastest). onLocationChanged removes the updates
     * after its first call, so each connection gives at most one fix.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            LocationRequest request = new LocationRequest();
            request.setInterval(10000);
            request.setFastestInterval(5000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away. onConnected then runs again and asks for a fresh fix.
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    /**
     * Only new mode moves the map to the fix; edits keep the loaded point. Updates are removed
     * after the first callback, even when location is null.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {

            if (location != null) {
                if (New) {
                    changeMap(location);
                }

            }

            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The client is connected in onStart and disconnected in onStop, so each return to the
     * foreground runs onConnected again and asks for another fix.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {

                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Needs location permission and a ready map. It animates to the fix at zoom 19 and tilt 70,
     * turns on the my-location layer, stores the coordinates and starts reverse geocoding. The
     * animation also fires onCameraChange, which geocodes the camera target as well.
     */
    private void changeMap(Location location) {

        Log.d(TAG, "Reaching map" + mMap);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // check if map is created successfully or not
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng latLong = new LatLng(location.getLatitude(), location.getLongitude());


            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLong).zoom(19f).tilt(70).build();

            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            latitude = location.getLatitude();
            longitude = location.getLongitude();


            startIntentService(location);
        } else {
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        }

    }
    /**
     * Runs only when at least one of address, area or city is non-null. Null parts become "" and
     * all four are joined with single spaces, street last. For example, address "12 Main" with
     * city "Town" and the rest null gives "12 Main  Town ". The empty strings stay in the fields
     * until the next result.
     */
    protected void displayAddressOutput() {
        try {

           if(mAreaOutput !=null || mAddressOutput !=null || mCityOutput !=null) {
               mLocationAddress.setText("");
               if(mAddressOutput == null) {
                   mAddressOutput = "";
               }
               if(mAreaOutput == null) {
                   mAreaOutput = "";
               }
               if(mCityOutput == null) {
                   mCityOutput = "";
               }
               if(mStreetOutput == null) {
                   mStreetOutput = "";
               }
               mLocationAddress.setText(mAddressOutput + " " + mAreaOutput + " " + mCityOutput + " "+ mStreetOutput);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives reverse-geocoding results through a main-thread Handler, so the address box can be
     * updated directly.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and shows the address.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // resultCode is not checked, so whatever strings arrive under these keys are stored
            // and shown.
            mAddressOutput = resultData.getString("com.evlevan.dot.RESULT_DATA_KEY");
            mAreaOutput = resultData.getString("com.evlevan.dot.LOCATION_DATA_AREA");
            mCityOutput = resultData.getString("com.evlevan.dot.LOCATION_DATA_CITY");
            // The value under the LOCATION_DATA_STREET key is stored as mStreetOutput and shown
            // last.
            mStreetOutput = resultData.getString("com.evlevan.dot.LOCATION_DATA_STREET");

            displayAddressOutput();

        }
    }

    /**
     * Sends the shared receiver and the location as extras under the keys the receiver and service
     * use. Each call is a separate request, so quick camera moves can start several, and whichever
     * result arrives last sets the address box.
     */
    protected void startIntentService(Location mLocation) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.evlevan.dot.RECEIVER", mResultReceiver);
        intent.putExtra("com.evlevan.dot.LOCATION_DATA_EXTRA", mLocation);
        startService(intent);
    }

    /**
     * Opens the full-screen place search with the same field list. Its result comes back to
     * onActivityResult under REQUEST_CODE_AUTOCOMPLETE.
     */
    private void openAutocompleteActivity() {
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
    }

    /**
     * A successful pick sets Clicked, fills the address box and animates the camera to the place.
     * That move fires onCameraChange, which sets latitude/longitude from the new target and
     * reverse-geocodes it, so the geocoder's text can replace the picked address. The my-location
     * layer is turned on only when permission is held.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == RESULT_OK) {
                Clicked = true;
                Place place = Autocomplete.getPlaceFromIntent(intent);
                Log.d("PlaceAddress", String.valueOf(place.getAddress()));
                mLocationAddress.setText("");
                mLocationAddress.setText(place.getAddress());
                LatLng latLong = place.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLong).zoom(100).tilt(70).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            Autocomplete.getStatusFromIntent(intent);
        }  else if (requestCode == REQUEST_CHECK_LOCATION) {
            Log.d("settings location", resultCode + "data:" + intent);
        }
    }


    /**
     * In edit mode, before any user pick, it centers on the loaded server point once the map
     * finishes loading. The resulting camera move resets latitude/longitude to that point. If the
     * detail response arrives after the map has loaded, lat_server is still null here and the map
     * is not recentered.
     */
    @Override
    public void onMapLoaded() {
        if(mMap !=null && !New && !Clicked && lat_server != null && long_server != null) {
            showToast("On map loaded");
            LatLng latLong;

            Log.d("latLongServer",  lat_server+","+long_server);
            Log.d("latLong",  latitude+","+longitude);

            latLong = new LatLng(lat_server, long_server);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLong).zoom(100).tilt(70).build();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}
