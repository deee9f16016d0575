/*
 * Collects a hospital's enrollment details in a long scrolling form with an embedded map, then
 * posts them as one JSON object, either to create a record or to update one loaded by unique id.
 * onCreate picks the mode from the launching intent. In edit mode getUniqueIdDetails fills the
 * widgets through the SetData overloads and stores the server's coordinates. The position can come
 * from a device location update, camera drags, the my-location button or Places autocomplete; all
 * of these write the shared latitude and longitude, while AddressResultReceiver writes the
 * reverse-geocoded text into mLocationAddress. Saving runs validateForm and then AddHospital,
 * where Clicked and lat_server decide which coordinates go out.
 */
package com.evlevan.dot.Enrollment;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the form's click handler, the map callback target, the location client's
 * callback and the fused location listener at once. Callbacks from the map, the location client
 * and the form therefore all read and write the same coordinate, mode and address fields.
 */
public class AddNewHospital extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMapLoadedCallback {

    private static String TAG = "MAP LOCATION";
    /**
     * Request code passed with the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the runtime fine-location permission; onRequestPermissionsResult acts only
     * when this value comes back.
     */
    private static final int REQUEST_LOCATION = 121;
    EditText edt_hospWeb, edt_hospEmail, edt_hospName, edt_hospPhn, edt_hospAdmnInCharge, edt_hospChief, edt_hospSeniorGynec, edt_hospDutyDoc, edt_hospNeoNatologist, edt_hospPaediatrician, edt_hospPhysiotherapist, edt_hospInfantMasseur, edt_nurses, edt_staff, edt_helpers, edt_generalWards, edt_deluxeRooms, edt_acRooms, edt_icuBeds, edt_iccuBeds, edt_nicuBeds;
    EditText edt_address;
    TextInputLayout layout_hospWeb, layout_hospEmail, layout_hospName, layout_hospPhn, layout_hospAdmnInCharge, layout_hospChief, layout_hospSeniorGynec, layout_hospDutyDoc, layout_hospNeoNatologist, layout_hospPaediatrician, layout_hospPhysiotherapist, layout_hospInfantMasseur, layout_Add, layout_nurses, layout_staff, layout_helpers, layout_generalWards, layout_deluxeRooms, layout_acRooms, layout_icuBeds, layout_iccuBeds, layout_nicuBeds;
    LinearLayout linear_facilities;
    RadioButton check_multiSpeciality, check_superSpeciality, check_genNursingHome;
    CheckBox check_major, check_minor, check_laborRooms, check_cghsstate, check_firesafety, check_iso, check_AmbulanceInHouse, check_AmbulanceOutSourcing, check_incubators, check_nebulizers, check_PharmacyInHouse, check_PharmacyOutSourcing, check_PathlabInHouse, check_PathlabOutSourcing;
    Button btn_facilities, save;
    /**
     * Mode flag. It is true when the intent asked for a new record, and false for an edit or when
     * the intent matched neither mode. It decides whether AddHospital adds ids, whether a device
     * location update moves the map, and whether a disclaimer is shown.
     */
    boolean New;
    String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    AutocompleteSupportFragment autocompleteFragment;
    /**
     * uniqueId comes from the intent; the other three are read by getUniqueIdDetails and sent back
     * by AddHospital only in edit mode. In new mode they stay null and are never put.
     */
    private String uniqueId, facilityAddressId, facilityId, facilityServicesId;
    /**
     * Place fields requested both by the embedded autocomplete fragment and by the full-screen
     * autocomplete intent.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);
    /**
     * latitude and longitude hold the position to send and are overwritten by every camera change,
     * device location update and fragment pick. lat_server and long_server are assigned only when
     * the edit record loads and never afterwards, so AddHospital can compare the two pairs.
     */
    private Double latitude, longitude, lat_server, long_server;
    /**
     * Set only by the embedded fragment's listener and sent as cityName; while it is null,
     * JSONObject.put removes the key instead of storing a null.
     */
    private String placeName;
    private CharSequence address;
    Context mContext;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the full-screen autocomplete started by openAutocompleteActivity and
     * matched in onActivityResult.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    private AddressResultReceiver mResultReceiver;
    /**
     * Parts of the reverse-geocoded address delivered through AddressResultReceiver;
     * displayAddressOutput replaces nulls with empty strings before joining them.
     */
    protected String mAddressOutput, mAreaOutput, mCityOutput, mStreetOutput;
    SupportMapFragment mapFragment;
    /**
     * Last camera target reported by onCameraChange; it feeds both the address lookup and the
     * shared coordinates.
     */
    private LatLng mCenterLatLong;
    EditText mLocationAddress;
    TextView mLocationText, mLocationMarkerText;
    /**
     * Request code for the system location-settings screen opened after the permission is granted;
     * onActivityResult only logs its result.
     */
    protected static final int REQUEST_CHECK_LOCATION = 3;
    MultipartEntityBuilder entity;
    /**
     * Becomes true once the user picks a position on purpose, through the my-location button or a
     * full-screen autocomplete result. In edit mode it makes AddHospital send the current
     * coordinates as they are, and it stops onMapLoaded from recentring on the stored point.
     */
    private boolean Clicked = false;
    FrameLayout map_layout;
    /**
     * Transparent overlay above the map; its touch listener keeps the outer scroll view from
     * taking map drags.
     */
    ImageView transparentImageView;
    ScrollView mainScrollView;
    /**
     * Created lazily by hospitalRequestQueue and shared by the fetch and the submit request;
     * onDestroy stops it.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places must be initialized before the autocomplete fragment or intent is used. The check
        // skips a second initialization when the process already did one.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));
        }
        setContentView(R.layout.add_new_hospital_activity);
        customActiobar(getResources().getString(R.string.AddNewHospital));

        save = (Button) findViewById(R.id.save);
        btn_facilities = (Button) findViewById(R.id.btn_facilities);
        linear_facilities = (LinearLayout) findViewById(R.id.linear_facilities);
        check_multiSpeciality = (RadioButton) findViewById(R.id.check_multiSpeciality);
        check_superSpeciality = (RadioButton) findViewById(R.id.check_superSpeciality);
        check_genNursingHome = (RadioButton) findViewById(R.id.check_genNursingHome);
        check_major = (CheckBox) findViewById(R.id.check_major);
        check_minor = (CheckBox) findViewById(R.id.check_minor);
        check_laborRooms = (CheckBox) findViewById(R.id.check_laborRooms);
        check_cghsstate = (CheckBox) findViewById(R.id.check_cghsstate);
        check_firesafety = (CheckBox) findViewById(R.id.check_firesafety);
        check_iso = (CheckBox) findViewById(R.id.check_iso);
        check_AmbulanceInHouse = (CheckBox) findViewById(R.id.check_AmbulanceInHouse);
        check_AmbulanceOutSourcing = (CheckBox) findViewById(R.id.check_AmbulanceOutSourcing);
        check_incubators = (CheckBox) findViewById(R.id.check_incubators);
        check_nebulizers = (CheckBox) findViewById(R.id.check_nebulizers);
        check_PharmacyInHouse = (CheckBox) findViewById(R.id.check_PharmacyInHouse);
        check_PharmacyOutSourcing = (CheckBox) findViewById(R.id.check_PharmacyOutSourcing);
        check_PathlabInHouse = (CheckBox) findViewById(R.id.check_PathlabInHouse);
        check_PathlabOutSourcing = (CheckBox) findViewById(R.id.check_PathlabOutSourcing);
        edt_address = (EditText) findViewById(R.id.edt_address);
        edt_hospName = (EditText) findViewById(R.id.edt_hospName);
        edt_hospWeb = (EditText) findViewById(R.id.edt_hospWeb);
        edt_hospEmail = (EditText) findViewById(R.id.edt_hospEmail);
        edt_hospPhn = (EditText) findViewById(R.id.edt_hospPhn);
        edt_hospChief = (EditText) findViewById(R.id.edt_hospChief);
        edt_hospSeniorGynec = (EditText) findViewById(R.id.edt_hospSeniorGynec);
        edt_hospDutyDoc = (EditText) findViewById(R.id.edt_hospDutyDoc);
        edt_hospNeoNatologist = (EditText) findViewById(R.id.edt_hospNeoNatologist);
        edt_hospPaediatrician = (EditText) findViewById(R.id.edt_hospPaediatrician);
        edt_hospPhysiotherapist = (EditText) findViewById(R.id.edt_hospPhysiotherapist);
        edt_hospInfantMasseur = (EditText) findViewById(R.id.edt_hospInfantMasseur);
        edt_hospAdmnInCharge = (EditText) findViewById(R.id.edt_hospAdmnInCharge);
        edt_nurses = (EditText) findViewById(R.id.edt_nurses);
        edt_staff = (EditText) findViewById(R.id.edt_staff);
        edt_helpers = (EditText) findViewById(R.id.edt_helpers);
        edt_generalWards = (EditText) findViewById(R.id.edt_generalWards);
        edt_deluxeRooms = (EditText) findViewById(R.id.edt_deluxeRooms);
        edt_acRooms = (EditText) findViewById(R.id.edt_acRooms);
        edt_icuBeds = (EditText) findViewById(R.id.edt_icuBeds);
        edt_iccuBeds = (EditText) findViewById(R.id.edt_iccuBeds);
        edt_nicuBeds = (EditText) findViewById(R.id.edt_nicuBeds);


        layout_hospWeb = (TextInputLayout) findViewById(R.id.layout_hospWeb);
        layout_hospEmail = (TextInputLayout) findViewById(R.id.layout_hospEmail);
        layout_hospName = (TextInputLayout) findViewById(R.id.layout_hospName);
        layout_hospPhn = (TextInputLayout) findViewById(R.id.layout_hospPhn);
        layout_hospAdmnInCharge = (TextInputLayout) findViewById(R.id.layout_hospAdmnInCharge);
        layout_hospChief = (TextInputLayout) findViewById(R.id.layout_hospChief);
        layout_hospSeniorGynec = (TextInputLayout) findViewById(R.id.layout_hospSeniorGynec);
        layout_hospDutyDoc = (TextInputLayout) findViewById(R.id.layout_hospDutyDoc);
        layout_hospNeoNatologist = (TextInputLayout) findViewById(R.id.layout_hospNeoNatologist);
        layout_hospPaediatrician = (TextInputLayout) findViewById(R.id.layout_hospPaediatrician);
        layout_hospPhysiotherapist = (TextInputLayout) findViewById(R.id.layout_hospPhysiotherapist);
        layout_hospInfantMasseur = (TextInputLayout) findViewById(R.id.layout_hospInfantMasseur);
        layout_Add = (TextInputLayout) findViewById(R.id.layout_Add);
        layout_nurses = (TextInputLayout) findViewById(R.id.layout_nurses);
        layout_staff = (TextInputLayout) findViewById(R.id.layout_staff);
        layout_helpers = (TextInputLayout) findViewById(R.id.layout_helpers);
        layout_generalWards = (TextInputLayout) findViewById(R.id.layout_generalWards);
        layout_deluxeRooms = (TextInputLayout) findViewById(R.id.layout_deluxeRooms);
        layout_acRooms = (TextInputLayout) findViewById(R.id.layout_acRooms);
        layout_icuBeds = (TextInputLayout) findViewById(R.id.layout_icuBeds);
        layout_iccuBeds = (TextInputLayout) findViewById(R.id.layout_iccuBeds);
        layout_nicuBeds = (TextInputLayout) findViewById(R.id.layout_nicuBeds);
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.search_location);

        btn_facilities.setOnClickListener(this);
        save.setOnClickListener(this);

        map_layout = (FrameLayout) findViewById(R.id.map_layout);
        mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        // While a finger is down or moving on the overlay, the scroll view is told not to
        // intercept. Returning false leaves the event to the map underneath, so dragging pans the
        // map instead of scrolling the form. On release, interception is allowed again and the
        // event is consumed.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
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

        // ScrollingMovementMethod lets the multi-line address scroll inside its own box.
        edt_address.setMovementMethod(new ScrollingMovementMethod());
        edt_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch asks the parent not to intercept, so the inner scroll is not taken
                // by the form. Returning false lets the text field still handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        Intent intent = getIntent();
        // "New" is tested before "Edit", so an extra containing both words is treated as new. Only
        // the edit branch starts the fetch of the existing record; its Volley response is
        // delivered on the main thread after onCreate returns.
        if (intent.getStringExtra("Hospital").contains("New")) {
            New = true;
            uniqueId = intent.getStringExtra("UniqueId");
        } else if (intent.getStringExtra("Hospital").contains("Edit")) {
            New = false;
            uniqueId = intent.getStringExtra("UniqueId");
            getUniqueIdDetails();
        } else {
            showToast(getResources().getString(R.string.try_again));
            startActivity(new Intent(AddNewHospital.this, EnrollmentMenu.class));
        }

        // In edit mode the facilities section starts expanded; in new mode it keeps its layout
        // visibility until btn_facilities toggles it.
        if (!New) {
            linear_facilities.setVisibility(View.VISIBLE);
        }
        autocompleteFragment.setPlaceFields(fields);
        // Picking a place in the embedded fragment stores its name, coordinates and address, but
        // it neither moves the map nor sets Clicked. In edit mode AddHospital therefore still
        // applies the stored-versus-current comparison to these coordinates.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.e("place: ", place.toString());
                // Name, coordinates and address are all in the requested field list, so the Place
                // carries them.
                placeName = place.getName().toString();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                address = place.getAddress();
                Log.d("Address: ", String.valueOf(place.getAddress()));

            }

            @Override
            public void onError(Status status) {
                Log.i("Pat Registration", "An error occurred: " + status);
            }
        });

        mContext = this;
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mLocationMarkerText = (TextView) findViewById(R.id.locationMarkertext);
        mLocationAddress = (EditText) findViewById(R.id.Address);
        mLocationText = (TextView) findViewById(R.id.Locality);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        mLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutocompleteActivity();
            }
        });

        // onMapReady runs later, once the map is available; until then mMap is null, and
        // onMapLoaded and changeMap check for that.
        mapFragment.getMapAsync(this);
        // The handler is created on the main thread here, so address results are delivered on it
        // and can update the views directly.
        mResultReceiver = new AddressResultReceiver(new Handler());

        // Location setup runs only when Play services is available; otherwise the client is never
        // built and mGoogleApiClient stays null.
        if (checkPlayServices()) {

            // The permission is requested when location is off or fine location is not granted; a
            // grant then leads onRequestPermissionsResult to open the location settings.
            if (!AppUtils.isLocationEnabled(mContext) || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Runtime permission to access device location
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }

            // The client is only built here. onStart, which follows onCreate, connects it, and
            // onConnected then asks for location updates.
            buildGoogleApiClient();
            // Asks whether the current position is the hospital's address. Yes only closes the
            // dialog and keeps the device-based position; No opens the full-screen autocomplete to
            // choose another place.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
            alertDialogBuilder.setTitle("The current Location is your Address?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openAutocompleteActivity();

                }
            });
            alertDialogBuilder.show();

        } else {
            // Without Play services no client or dialog exists, so the position can come only from
            // camera moves or autocomplete.
            Toast.makeText(mContext, "Location not supported in this device", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the fine-location request is handled. An empty grant array, as on a cancelled
        // request, is treated like a denial.
        if (requestCode == REQUEST_LOCATION) {
            // Check if the only required permission has been granted
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Location permission has been granted, open the location settings
                Log.d("FineLocation", "Permission granted.");
                // After a grant, the system location settings screen opens under
                // REQUEST_CHECK_LOCATION, whose result is only logged.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CHECK_LOCATION);
            } else {
                Toast.makeText(this, "You didn't give permission to access device location", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the record for uniqueId and copies its nested hosp, facility and facilityAddress
     * objects into the form. The progress dialog shown first is dismissed on the success, "false"
     * and network-error paths.
     */
    private void getUniqueIdDetails() {
        showProgressDialog();
        // The unique id is appended to the details endpoint as its only query parameter.
        String url = "https://dot.example/dot/api/lab/details?uniqueId=" + uniqueId;
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Log.d("Resp ", object.toString());
                try {
                    // success is read with getString, which turns a boolean true into "true", so
                    // both a string and a boolean from the server match.
                    String success = object.getString("success");
                    if (success.equals("true")) {
                        dismissDialog();
                        JSONObject dataObj = object.getJSONObject("data");
                        // A null or missing hosp leaves every field as the layout created it,
                        // though the dialog is still dismissed.
                        if (!dataObj.isNull("hosp")) {
                            JSONObject hospObj = dataObj.getJSONObject("hosp");
                            // facility and facilityAddress are read with getJSONObject, so a
                            // missing one throws into the catch below, after any earlier steps
                            // have already run.
                            JSONObject facilityObj = hospObj.getJSONObject("facility");
                            JSONObject addressObj = facilityObj.getJSONObject("facilityAddress");

                            SetData(facilityObj, edt_hospName, null, "facilityName", true);
                            // Ids are read as ints and kept as strings; AddHospital puts them back
                            // as strings.
                            facilityAddressId = String.valueOf(addressObj.getInt("addressId"));
                            facilityId = String.valueOf(facilityObj.getInt("facilityId"));
                            // address2 is the free-text address in edt_address, while address1 is
                            // the map-derived line in mLocationAddress; both go back under the
                            // same keys on save.
                            SetData(addressObj, edt_address, null, "address2", true);
                            if (!addressObj.isNull("address1")) {
                                mLocationAddress.setText(addressObj.getString("address1"));
                            } else {
                                mLocationAddress.setText("");
                            }
                            SetData(addressObj, edt_hospPhn, null, "contactNumber", true);
                            SetData(addressObj, edt_hospEmail, null, "email", true);
                            SetData(addressObj, edt_hospWeb, null, "website", true);
                            // Each coordinate is copied twice: latitude and longitude can change
                            // later, while lat_server and long_server keep this value for
                            // AddHospital's comparison.
                            latitude = addressObj.getDouble("latitude");
                            lat_server = addressObj.getDouble("latitude");
                            longitude = addressObj.getDouble("longitude");
                            long_server = addressObj.getDouble("longitude");
                            // Called directly so that a map that is already set up moves to the
                            // stored point now. When mMap is still null the call does nothing, and
                            // the map's own loaded callback can do the move later.
                            onMapLoaded();
                            facilityServicesId = String.valueOf(hospObj.getInt("facilityServicesId"));

                            SetData(hospObj, edt_hospChief, null, "chiefMedicalOfficer", true);
                            SetData(hospObj, edt_hospSeniorGynec, null, "seniorGynecologist", true);
                            SetData(hospObj, edt_hospDutyDoc, null, "dutyDoctor", true);
                            SetData(hospObj, edt_nurses, null, "qualifiedNurses", true);
                            SetData(hospObj, edt_staff, null, "supportStaff", true);
                            SetData(hospObj, edt_helpers, null, "helpersWardboys", true);
                            SetData(hospObj, edt_hospAdmnInCharge, null, "administrativeIncharge", true);

                            SetData(hospObj, edt_generalWards, null, "generalWardsBeds", true);
                            SetData(hospObj, edt_deluxeRooms, null, "deluxeRoomsBeds", true);
                            SetData(hospObj, edt_acRooms, null, "acRoomsBeds", true);
                            SetData(hospObj, edt_icuBeds, null, "icuBeds", true);
                            SetData(hospObj, edt_iccuBeds, null, "iccuBeds", true);
                            SetData(hospObj, edt_nicuBeds, null, "niclBeds", true);

                            // Check boxes pass a null EditText and false. getBoolean accepts a
                            // JSON boolean or a "true"/"false" string, which matches the strings
                            // AddHospital sends.
                            SetData(hospObj, null, check_major, "operationEquippedMajor", false);
                            SetData(hospObj, null, check_minor, "operationEquippedMinor", false);
                            SetData(hospObj, null, check_laborRooms, "operationEquippedLaborRooms", false);

                            SetData(hospObj, edt_hospNeoNatologist, null, "visitingNeoNatalogist", true);
                            SetData(hospObj, edt_hospPaediatrician, null, "visitingPediatrician", true);
                            SetData(hospObj, edt_hospPhysiotherapist, null, "visitingPhysiotherapist", true);
                            SetData(hospObj, edt_hospInfantMasseur, null, "visitingInfantMasseur", true);

                            SetData(hospObj, null, check_firesafety, "recognitionFireSafety", false);
                            SetData(hospObj, null, check_AmbulanceInHouse, "ambulanceInhouse", false);
                            SetData(hospObj, null, check_AmbulanceOutSourcing, "ambulanceOutsourcing", false);
                            SetData(hospObj, null, check_incubators, "additionalServicesIncubators", false);
                            SetData(hospObj, null, check_nebulizers, "additionalServicesNebulizers", false);

                            SetData(hospObj, null, check_PharmacyInHouse, "pharmacyInhouse", false);
                            SetData(hospObj, null, check_PharmacyOutSourcing, "pharmacyOutsourcing", false);

                            SetData(hospObj, null, check_PathlabInHouse, "pathlabInhouse", false);
                            SetData(hospObj, null, check_PathlabOutSourcing, "pathlabOutsourcing", false);

                            SetData(hospObj, null, check_cghsstate, "recognitionCghsState", false);
                            SetData(hospObj, null, check_iso, "recognitionIsoNabhJclNabl", false);

                            // Radio buttons use the three-argument overload, which leaves the
                            // button unchanged when the key is null.
                            SetData(hospObj, check_multiSpeciality, "multispeciality");
                            SetData(hospObj, check_superSpeciality, "superSpeciality");
                            SetData(hospObj, check_genNursingHome, "generalNursingHome");


                        }

                    } else if (success.equals("false")) {
                        // Without an errors entry the server's message is shown.
                        if (object.isNull("errors")) {
                            showToast(object.getString("message"));
                            dismissDialog();
                        } else {
                            // Otherwise the errors value is read as a string, parsed as a JSON
                            // array, and only its first element is shown.
                            JSONArray errorArray = new JSONArray(object.getString("errors"));
                            showToast(errorArray.get(0).toString());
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
        RequestQueue requestQueue = hospitalRequestQueue();
        requestQueue.add(volleyGetRequest);
        // The retry policy is set after the request is queued: an initial timeout of 0 ms with the
        // default retry count and backoff multiplier.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fills one widget from the value under key. When isEditText is true, the text field gets the
     * value as a string; otherwise the check box gets it as a boolean, and the other widget
     * argument may be null. A null or missing key clears a text field but leaves a check box as it
     * was. A value of the wrong type is only printed, and the widget stays untouched;
     * {"icuBeds":4} shows "4".
     */
    public void SetData(JSONObject jsonObj, EditText editText, CheckBox checkBox, String key, boolean isEditText) {
        if (!jsonObj.isNull(key)) {
            try {
                if (isEditText) {
                    editText.setText(jsonObj.getString(key));
                } else {
                    checkBox.setChecked(jsonObj.getBoolean(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (editText != null) {
                editText.setText("");
            }
        }
    }

    /**
     * Radio-button variant: a boolean or a "true"/"false" string checks or unchecks the button. A
     * null or missing key, or a value of any other type, leaves it as it was.
     */
    public void SetData(JSONObject jsonObj, RadioButton radioButton, String key) {
        if (!jsonObj.isNull(key)) {
            try {
                radioButton.setChecked(jsonObj.getBoolean(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facilities:
                // The toggle switches only between VISIBLE and GONE, so a section starting
                // INVISIBLE becomes VISIBLE on the first tap.
                if (linear_facilities.getVisibility() == View.GONE) {
                    linear_facilities.setVisibility(View.VISIBLE);
                } else {
                    linear_facilities.setVisibility(View.GONE);
                }
                break;
            case R.id.save:
                validateForm();
                break;
        }
    }


    /**
     * Validators run in a fixed order and the first failure stops the chain, so only one error is
     * flagged per tap. For example, an empty name together with a bad phone number shows only the
     * name error.
     */
    private void validateForm() {
        if (!validateName()) {
            return;
        }
        if (!validateMobile()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validateAddress()) {
            return;
        }
        if (!validateLocation()) {
            return;
        }

        if (!validateWebsite()) {
            return;
        }

        // New records need confirmation in a non-cancelable disclaimer dialog whose OK button
        // submits; edits are submitted directly.
        if (New) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Disclaimer");
            builder.setMessage("The Information provided above is correct and we are willing to be enlisted in PregApp as per their terms and conditions.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AddHospital();
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        else {
            AddHospital();
        }
    }



    /**
     * The website is optional: empty text passes, and anything else must match Android's WEB_URL
     * pattern.
     */
    private boolean validateWebsite() {
        if (!edt_hospWeb.getText().toString().isEmpty()) {
            if (!Patterns.WEB_URL.matcher(edt_hospWeb.getText().toString()).matches()) {
                layout_hospWeb.setError(getString(R.string.error_website));
                edt_hospWeb.requestFocus();
                return false;
            }
        }
        return true;
    }

    private boolean validateLocation() {
        // Fails only while both coordinates are still null; any camera change, location update or
        // place pick sets them.
        if ((latitude == null) && (longitude == null)) {
            showToast("Select Location");
            return false;
        }

        return true;
    }

    /**
     * Only an empty name fails; text made only of spaces passes.
     */
    private boolean validateName() {
        if (edt_hospName.getText().toString().length() == 0) {
            layout_hospName.setError(getString(R.string.error_name));
            edt_hospName.requestFocus();
            return false;
        } else {
            layout_hospName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateMobile() {
        // Rejects an empty number or one starting with 0: "0987654321" fails while "9876543210"
        // passes. Length and characters are not checked here.
        if (edt_hospPhn.getText().toString().isEmpty() || edt_hospPhn.getText().toString().startsWith("0")) {

            layout_hospPhn.setError(getString(R.string.error_mobile));
            edt_hospPhn.requestFocus();
            return false;
        } else {
            layout_hospPhn.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail() {
        // The email is required and must match emailPattern. On success the error is cleared and
        // focus moves to the email field; on failure the error is set without moving focus.
        if (edt_hospEmail.getText().toString().length() > 0 && edt_hospEmail.getText().toString().matches(emailPattern)) {
            layout_hospEmail.setErrorEnabled(false);
            edt_hospEmail.requestFocus();
        } else {
            layout_hospEmail.setError(getString(R.string.error_email));
            return false;
        }

        return true;
    }

    private boolean validateAddress() {
        // Checks the map-derived address line in mLocationAddress, filled by reverse geocoding,
        // autocomplete or the loaded record, not the free-text edt_address.
        if (mLocationAddress.getText().toString().length() == 0) {

            showToast("select location");
            mLocationAddress.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds the full request body from the form and posts it to the create endpoint in both
     * modes. Edit mode differs only by the three ids and by the coordinate choice below.
     */
    private void AddHospital() {
        showProgressDialog();
        // Radio buttons go out as 1 or 0 integers, while check boxes go out as "true" or "false"
        // strings.
        int multiSpeciality, superSpeciality, generalNursingHome;
        if (check_multiSpeciality.isChecked()) {
            multiSpeciality = 1;
        } else {
            multiSpeciality = 0;
        }
        if (check_superSpeciality.isChecked()) {
            superSpeciality = 1;
        } else {
            superSpeciality = 0;
        }
        if (check_genNursingHome.isChecked()) {
            generalNursingHome = 1;
        } else {
            generalNursingHome = 0;
        }

        JSONObject facilityObj = new JSONObject();
        try {
            // These ids exist only after getUniqueIdDetails succeeded; while one is null, put
            // removes that key.
            if (!New) {
                facilityObj.put("facilityServicesId", facilityServicesId);
                facilityObj.put("facilityId", facilityId);
                facilityObj.put("facilityAddressId", facilityAddressId);
            }

            facilityObj.put("facilityName", edt_hospName.getText().toString());
            // isAffiliated is always 0 from this screen.
            facilityObj.put("isAffiliated", 0);
            facilityObj.put("email", edt_hospEmail.getText().toString());
            facilityObj.put("contactNumber", edt_hospPhn.getText().toString());

            // The condition reduces to New || Clicked, so new records and deliberate picks send
            // the current pair as it is. Otherwise, with stored 18.5, 73.8 and a camera drag to
            // 18.6, 73.8, the current pair is sent. If the current latitude or longitude is
            // exactly 0.0, the stored pair is sent.
            if (!New && Clicked || New) {
                facilityObj.put("latitude", latitude);
                facilityObj.put("longitude", longitude);
            } else {
                // Send the new position only if it is set and differs from the stored one
                if (latitude != 0.0){
                    if (longitude != 0.0){
                        if (!lat_server.equals(latitude) || !long_server.equals(longitude)) {
                            facilityObj.put("latitude", latitude);
                            facilityObj.put("longitude", longitude);
                        }else {
                            facilityObj.put("latitude", lat_server);
                            facilityObj.put("longitude", long_server);
                        }
                    }else {
                        facilityObj.put("latitude", lat_server);
                        facilityObj.put("longitude", long_server);
                    }

                }else {
                    facilityObj.put("latitude", lat_server);
                    facilityObj.put("longitude", long_server);
                }
            }

            facilityObj.put("website", edt_hospWeb.getText().toString());
            // placeName comes only from the embedded fragment, so a position chosen any other way
            // leaves cityName at its last fragment value or absent.
            facilityObj.put("cityName", placeName);
            facilityObj.put("address2", edt_address.getText().toString());
            facilityObj.put("address1", mLocationAddress.getText().toString());
            // description repeats the hospital name.
            facilityObj.put("description", edt_hospName.getText().toString());
            facilityObj.put("recognitionIsoNabhJclNabl", (String.valueOf(check_iso.isChecked())));
            facilityObj.put("recognitionCghsState", (String.valueOf(check_cghsstate.isChecked())));
            // Count fields go through number(): empty text becomes a JSON null, and digits become
            // an Integer.
            facilityObj.put("helpersWardboys", number(edt_helpers));
            facilityObj.put("pathlabOutsourcing", (String.valueOf(check_PathlabOutSourcing.isChecked())));
            facilityObj.put("pathlabInhouse", (String.valueOf(check_PathlabInHouse.isChecked())));
            facilityObj.put("pharmacyOutsourcing", (String.valueOf(check_PharmacyOutSourcing.isChecked())));
            facilityObj.put("pharmacyInhouse", (String.valueOf(check_PharmacyInHouse.isChecked())));
            facilityObj.put("additionalServicesNebulizers", (String.valueOf(check_nebulizers.isChecked())));
            facilityObj.put("additionalServicesIncubators", (String.valueOf(check_incubators.isChecked())));
            facilityObj.put("ambulanceOutsourcing", (String.valueOf(check_AmbulanceOutSourcing.isChecked())));
            facilityObj.put("ambulanceInhouse", (String.valueOf(check_AmbulanceInHouse.isChecked())));
            facilityObj.put("recognitionFireSafety", (String.valueOf(check_firesafety.isChecked())));
            facilityObj.put("chiefMedicalOfficer", edt_hospChief.getText().toString());
            facilityObj.put("seniorGynecologist", edt_hospSeniorGynec.getText().toString());
            facilityObj.put("dutyDoctor", edt_hospDutyDoc.getText().toString());
            facilityObj.put("qualifiedNurses", number(edt_nurses));
            facilityObj.put("supportStaff", number(edt_staff));
            facilityObj.put("administrativeIncharge", edt_hospAdmnInCharge.getText().toString());
            // The three type flags are independent, so more than one can be 1 if the layout lets
            // several radio buttons be checked.
            facilityObj.put("multispeciality", multiSpeciality);
            facilityObj.put("superSpeciality", superSpeciality);
            facilityObj.put("generalNursingHome", generalNursingHome);
            facilityObj.put("generalWardsBeds", number(edt_generalWards));
            facilityObj.put("deluxeRoomsBeds", number(edt_deluxeRooms));
            facilityObj.put("acRoomsBeds", number(edt_acRooms));
            facilityObj.put("icuBeds", number(edt_icuBeds));
            facilityObj.put("iccuBeds", number(edt_iccuBeds));
            facilityObj.put("niclBeds", number(edt_nicuBeds));
            facilityObj.put("operationEquippedMajor", (String.valueOf(check_major.isChecked())));
            facilityObj.put("operationEquippedMinor", (String.valueOf(check_minor.isChecked())));
            facilityObj.put("operationEquippedLaborRooms", (String.valueOf(check_laborRooms.isChecked())));
            facilityObj.put("visitingNeoNatalogist", (edt_hospNeoNatologist.getText().toString()));
            facilityObj.put("visitingPediatrician", (edt_hospPaediatrician.getText().toString()));
            facilityObj.put("visitingPhysiotherapist", (edt_hospPhysiotherapist.getText().toString()));
            facilityObj.put("visitingInfantMasseur", (edt_hospInfantMasseur.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("object:", facilityObj.toString());

        VolleyPostRequestNew newRequest = new VolleyPostRequestNew(Request.Method.POST,
                "https://dot.example/dot/api/lab/create",
                facilityObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        dismissDialog();
                        try {
                            // Only a success of "true" shows the message and navigates; any other
                            // answer just closes the dialog and keeps the form.
                            if (response.getString("success").equals("true")) {
                                showToast(response.getString("message"));
                                // If EnrollmentMenu is already in the task,
                                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above it,
                                // including this one.
                                startActivity(new Intent(AddNewHospital.this, EnrollmentMenu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        } catch (JSONException e) {
                            dismissDialog();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                    }
                });
        RequestQueue requestQueue = hospitalRequestQueue();
        requestQueue.add(newRequest);
        // Same retry policy as the fetch: an initial timeout of 0 ms with the default retry count
        // and backoff multiplier, set after queueing.
        newRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Creates the queue on first use with the application context and returns the same instance
     * afterwards.
     */
    private RequestQueue hospitalRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A queue that was never created is skipped; a created one is stopped when the activity is
        // destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /** A count field: left empty it is sent as no value. */
    private Object number(EditText editText) {
        String text = editText.getText().toString();
        // "12" gives 12 and "" gives JSONObject.NULL. Unlike a Java null, that keeps the key with
        // a JSON null value.
        return text.isEmpty() ? JSONObject.NULL : Integer.valueOf(text);
    }

    /**
     * Stores the map and installs the camera and my-location listeners. Only with a location
     * permission does it enable the my-location button and register the loaded callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.d(TAG, "OnMapReady");
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // After each camera change the chosen point follows the centre: overlays are cleared, a
        // reverse geocode of the new centre starts, and latitude and longitude are overwritten.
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
        // Tapping the my-location button marks the position as chosen. Returning false keeps the
        // default move to the device location, and that move then reaches onCameraChange.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Clicked = true;
                return false;
            }
        });

        // Without either location permission the method stops here. The my-location button stays
        // off and the loaded callback is not registered, so in edit mode only the direct call from
        // getUniqueIdDetails can recentre.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMapLoadedCallback(this);
    }

    /**
     * Runs after the client connects. With a location permission, it asks for high-accuracy
     * updates every 10 s, no faster than every 5 s.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        try {
            // Updates for this listener are removed before the new request; a failure of either
            // call is only printed.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // After a suspension the client reconnects, which runs onConnected and requests updates
        // again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // Only new records move the map to the device location. In both modes updates are
            // removed after the first callback, so one location is used per connection.
            if (location != null && New) {
                changeMap(location);
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the client without connecting it, with this activity as connection callback and
     * failure listener for the location API.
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
            // Connects on every start; when the client was never built, the resulting exception is
            // printed and ignored.
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a connected client is disconnected; onStart connects it again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Returns true only on SUCCESS. A user-recoverable code also shows the Play services error
        // dialog but still returns false, so onCreate skips location setup for this run.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Moves the camera to a device location at zoom 19 and tilt 70, turns on the my-location
     * layer, records the location as the current coordinates and starts its address lookup.
     * Without a location permission nothing happens.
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
            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            // These values are set before the animation ends; when the camera stops,
            // onCameraChange writes the camera centre into them again.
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
     * Receives the reverse-geocoding result. As an inner class it writes the activity's address
     * fields directly and then calls displayAddressOutput.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Bundle.getString returns null for a missing key, and displayAddressOutput handles
            // that.
            mAddressOutput = resultData.getString("com.evlevan.dot.RESULT_DATA_KEY");
            mAreaOutput = resultData.getString("com.evlevan.dot.LOCATION_DATA_AREA");
            mCityOutput = resultData.getString("com.evlevan.dot.LOCATION_DATA_CITY");
            mStreetOutput = resultData.getString("com.evlevan.dot.LOCATION_DATA_STREET");
            displayAddressOutput();

        }

    }

    /**
     * Writes the joined address only when at least one of address, area or city is non-null; a
     * street alone is ignored. Nulls become empty strings and the four parts are joined with
     * single spaces. So address "X", null area, city "Y" and null street give "X  Y ", with a
     * double space and a trailing space.
     */
    protected void displayAddressOutput() {
        try {
            if (mAreaOutput != null || mAddressOutput != null || mCityOutput != null) {
                mLocationAddress.setText("");
                if (mAddressOutput == null) {
                    mAddressOutput = "";
                }
                if (mAreaOutput == null) {
                    mAreaOutput = "";
                }
                if (mCityOutput == null) {
                    mCityOutput = "";
                }
                if (mStreetOutput == null) {
                    mStreetOutput = "";
                }
                mLocationAddress.setText(mAddressOutput + " " + mAreaOutput + " " + mCityOutput + " " + mStreetOutput);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the location and mResultReceiver to FetchAddressIntentService as extras. Each camera
     * change or location update therefore starts one lookup, and the result returns to
     * onReceiveResult.
     */
    protected void startIntentService(Location mLocation) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.evlevan.dot.RECEIVER", mResultReceiver);
        intent.putExtra("com.evlevan.dot.LOCATION_DATA_EXTRA", mLocation);
        startService(intent);
    }

    /**
     * Opens full-screen Places autocomplete for the same three fields as the embedded fragment;
     * the chosen place comes back in onActivityResult.
     */
    private void openAutocompleteActivity() {
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the position is marked as chosen, the place's address is shown, and the
        // camera animates there. latitude and longitude are not set here; they follow from
        // onCameraChange when the camera stops.
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                Clicked = true;
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.d("PlaceAddress", String.valueOf(place.getAddress()));
                mLocationAddress.setText("");
                mLocationAddress.setText(place.getAddress());
                LatLng latLong = place.getLatLng();

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLong).zoom(100f).tilt(70).build();
                // Without any location permission the address text changes but the camera stays,
                // so the coordinates keep their previous value.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // RESULT_ERROR shows the status message, or the retry text when that message is
                // null.
                Status status = Autocomplete.getStatusFromIntent(data);
                showToast(status.getStatusMessage() != null ? status.getStatusMessage() : getResources().getString(R.string.try_again));
            }
        } else if (requestCode == REQUEST_CHECK_LOCATION) {
            Log.d("settings location", resultCode + "data:" + data);
        }
    }

    /**
     * Recentres on the stored point only in edit mode, only when the map exists, no position was
     * chosen, and the server coordinates are loaded. It is reached both from the map's loaded
     * callback and from getUniqueIdDetails, which covers either order in which map and data
     * arrive.
     */
    @Override
    public void onMapLoaded() {
        if (mMap != null) {
            if (!New) {
                if (!Clicked && lat_server != null && long_server != null) {
                    showToast("On map loaded");
                    Log.d("latLongServer", lat_server + "," + long_server);
                    Log.d("latLong", latitude + "," + longitude);
                    LatLng EditLatLong = new LatLng(lat_server, long_server);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(EditLatLong).zoom(100f).tilt(70).build();
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mMap.setMyLocationEnabled(true);
                    mMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }
            }
        }
    }
}
