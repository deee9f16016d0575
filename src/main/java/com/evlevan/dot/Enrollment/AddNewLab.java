/*
 * Collects a lab's details, contact person, enrollment options and map position, and posts them to
 * the AddNewLab endpoint, either as a new lab or as an update of one loaded by its unique id. The
 * map's camera centre is the lab position. Every camera change stores latitude and longitude and,
 * unless keepAddress says the address text is already right, starts FetchAddressIntentService,
 * whose result returns through AddressResultReceiver to fill the address field and cityName. A new
 * lab starts from the device location or a place search. An edit loads the stored lab, fills the
 * form and moves the map there. Radio groups hold their choices as "yes"/"no" strings that
 * validation and the request body read.
 */
package com.evlevan.dot.Enrollment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a new lab or edits an enrolled one, depending on the "Lab" extra ("New" or "Edit" with the
 * lab's "UniqueId"). The position is the map centre, moved by the device location or a place
 * search, and the address is filled in by reverse geocoding the centre.
 */
public class AddNewLab extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "AddNewLab";
    /**
     * Request code matched in onActivityResult for the place search.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Request code matched in onRequestPermissionsResult for the location prompt.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 121;

    TextInputLayout layout_labName, layout_labPhn, layout_labEmail, layout_labWeb, layout_labAdd, layout_authName,
            layout_authPhn, layout_discount;
    EditText edt_labName, edt_labPhn, edt_labEmail, edt_labWeb, mLocationAddress, edt_address2, edt_authName,
            edt_authPhn, edt_discount;
    RadioGroup collection_group, discount_group, enroll_group, silver_group;
    LinearLayout silver_layout;
    TextView mLocationText;
    ImageView transparentImageView;
    ScrollView mainScrollView;
    Button save;

    private GoogleMap mMap;
    private AddressResultReceiver mResultReceiver;
    /**
     * True for a new lab. False in edit mode, where the request body carries the stored ids and no
     * disclaimer is shown.
     */
    private boolean New;
    /**
     * Set just before a programmatic move whose address is already known (a place search or a
     * loaded lab), so the next camera change skips reverse geocoding. The camera listener clears
     * it.
     */
    private boolean keepAddress = false;
    /**
     * labServicesId, facilityId and facilityAddressId are set only by fillForm in edit mode.
     * cityName is set only by a reverse geocode result.
     */
    private String uniqueId, labServicesId, facilityId, facilityAddressId, cityName;
    /**
     * Each stays null until its radio group is checked, by the user or by fillForm.
     * validateEnrollment requires all of them except silver, which it requires only when enroll is
     * "yes".
     */
    private String homeCollection, discountOption, enroll, silver;
    /**
     * Boxed so that null means no position yet. validateLocation rejects the form until both are
     * set.
     */
    private Double latitude, longitude;
    private RequestQueue mRequestQueue;

    /**
     * Fields requested from the place search. onActivityResult reads the address and LatLng.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_lab_screen);
        customActiobar("Add New Lab");

        layout_labName = findViewById(R.id.layout_labName);
        layout_labPhn = findViewById(R.id.layout_labPhn);
        layout_labEmail = findViewById(R.id.layout_labEmail);
        layout_labWeb = findViewById(R.id.layout_labWeb);
        layout_labAdd = findViewById(R.id.layout_labAdd);
        layout_authName = findViewById(R.id.layout_authName);
        layout_authPhn = findViewById(R.id.layout_authPhn);
        layout_discount = findViewById(R.id.layout_discount);
        edt_labName = findViewById(R.id.edt_labName);
        edt_labPhn = findViewById(R.id.edt_labPhn);
        edt_labEmail = findViewById(R.id.edt_labEmail);
        edt_labWeb = findViewById(R.id.edt_labWeb);
        mLocationAddress = findViewById(R.id.Address);
        edt_address2 = findViewById(R.id.edt_address2);
        edt_authName = findViewById(R.id.edt_authName);
        edt_authPhn = findViewById(R.id.edt_authPhn);
        edt_discount = findViewById(R.id.edt_discount);
        collection_group = findViewById(R.id.collection_group);
        discount_group = findViewById(R.id.discount_group);
        enroll_group = findViewById(R.id.enroll_group);
        silver_group = findViewById(R.id.silver_group);
        silver_layout = findViewById(R.id.silver_layout);
        mLocationText = findViewById(R.id.Locality);
        transparentImageView = findViewById(R.id.transparent_image);
        mainScrollView = findViewById(R.id.main_scrollview);
        save = findViewById(R.id.save);

        // Lets the map take drag gestures inside the scrolling form
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Interception stays disallowed for every action except ACTION_UP, so a finger on
                // the map keeps the scroll view from taking the drag until it lifts. Returning
                // false leaves the event unconsumed, so views beneath the overlay still receive
                // it.
                mainScrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });

        collection_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the Yes button, including -1 from a cleared group, records
                // "no".
                homeCollection = checkedId == R.id.check_homeCollection_Yes ? "yes" : "no";
            }
        });
        discount_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                discountOption = checkedId == R.id.check_discount_Yes ? "yes" : "no";
                // The discount amount field shows only while the discount option is yes.
                layout_discount.setVisibility(discountOption.equals("yes") ? View.VISIBLE : View.GONE);
            }
        });
        enroll_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                enroll = checkedId == R.id.check_enroll_Yes ? "yes" : "no";
                silver_layout.setVisibility(enroll.equals("yes") ? View.VISIBLE : View.GONE);
                // clearCheck fires the silver listener with -1, which matches neither button and
                // leaves silver unchanged. That is why silver is set to null explicitly
                // afterwards.
                if (enroll.equals("no")) {
                    silver_group.clearCheck();
                    silver = null;
                }
            }
        });
        silver_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Silver maps to "yes" and gold to "no". A -1 from clearCheck changes nothing.
                if (checkedId == R.id.check_silver) {
                    silver = "yes";
                } else if (checkedId == R.id.check_gold) {
                    silver = "no";
                }
            }
        });

        mLocationText.setOnClickListener(this);
        save.setOnClickListener(this);

        // Places must be initialised before the Autocomplete intent is built.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));
        }
        // The Handler is created on the main thread here, so address results are delivered on it
        // and can update the views.
        mResultReceiver = new AddressResultReceiver(new Handler());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later and asynchronously, so mMap may still be null when a location or
        // loaded data arrives. moveMap and fillForm check for that.
        mapFragment.getMapAsync(this);

        Intent intent = getIntent();
        String mode = intent.getStringExtra("Lab");
        uniqueId = intent.getStringExtra("UniqueId");
        // Any mode other than "Edit", including a missing extra, is treated as a new lab.
        if ("Edit".equals(mode)) {
            New = false;
            getUniqueIdDetails();
        } else {
            New = true;
            // For a new lab the user picks the starting position: Yes tries the device location,
            // No opens the place search.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
            alertDialog.setTitle("The current Location is your Address?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showMyLocation();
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
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Locality:
                openAutocompleteActivity();
                break;
            case R.id.save:
                validateForm();
                break;
        }
    }

    /************************************************* Map ***********************************************/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Fires after the camera moves, whether the user or moveMap moved it. The stored position
        // always follows the centre, even when geocoding is skipped.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;
                // A one-shot skip: it is cleared here, so only the first camera change after a
                // programmatic move keeps the address text.
                if (keepAddress) {
                    keepAddress = false;
                    return;
                }
                // A Location with an empty provider only carries the coordinates to the geocoding
                // service.
                Location location = new Location("");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                startIntentService(location);
            }
        });
        // The my-location layer is turned on only if permission was already granted.
        if (hasLocationPermission()) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // In edit mode the data may arrive before the map. fillForm then only stores the position,
        // and this moves the camera there without overwriting the loaded address.
        if (!New && latitude != null && longitude != null) {
            keepAddress = true;
            moveMap(latitude, longitude);
        }
    }

    /**
     * Stores the position even when the map is not ready, so validation and the request body still
     * see it. When the map exists, the camera animates to that point at zoom 17.
     */
    private void moveMap(double lat, double lng) {
        latitude = lat;
        longitude = lng;
        if (mMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lng)).zoom(17f).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Either fine or coarse location counts as granted.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void showMyLocation() {
        if (!hasLocationPermission()) {
            // Only fine location is requested. The answer arrives in onRequestPermissionsResult,
            // which calls this method again if permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
        try {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // getLastLocation can return null when no fix is known. The toast then
                            // asks the user to search instead.
                            if (location != null) {
                                // keepAddress is not set, so the camera change from this move
                                // reverse geocodes the device position into the address field.
                                moveMap(location.getLatitude(), location.getLongitude());
                            } else {
                                showToast("Location not available, search your address");
                            }
                        }
                    });
        } catch (Exception e) {
            // Any failure thrown while asking for the location is logged and reported the same way
            // as a missing fix.
            Log.e(TAG, "Location not available", e);
            showToast("Location not available, search your address");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array counts as denied, and the place search opens as the fallback.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMyLocation();
            } else {
                showToast("You didn't give permission to access device location");
                openAutocompleteActivity();
            }
        }
    }

    private void openAutocompleteActivity() {
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed search leaves the form and the map as they were.
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE && resultCode == RESULT_OK && intent != null) {
            Place place = Autocomplete.getPlaceFromIntent(intent);
            Log.d("PlaceAddress", String.valueOf(place.getAddress()));
            // The address field takes the place's own address. cityName is not touched here and
            // keeps its last geocoded value, or null.
            mLocationAddress.setText(place.getAddress());
            if (place.getLatLng() != null) {
                // keepAddress stops the camera change from this move replacing that address with a
                // reverse geocoded one.
                keepAddress = true;
                moveMap(place.getLatLng().latitude, place.getLatLng().longitude);
            }
        }
    }

    /**
     * Hands the location and mResultReceiver to FetchAddressIntentService under these extra keys.
     * Results come back in AddressResultReceiver.
     */
    protected void startIntentService(Location location) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.evlevan.dot.RECEIVER", mResultReceiver);
        intent.putExtra("com.evlevan.dot.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Code 0 carries an address; anything else only an error text
            if (resultCode == 0 && resultData != null) {
                // The geocoded address replaces whatever the user typed in the address field, and
                // the city is kept for the request body.
                mLocationAddress.setText(resultData.getString("com.evlevan.dot.RESULT_DATA_KEY"));
                cityName = resultData.getString("com.evlevan.dot.LOCATION_DATA_CITY");
            } else {
                Log.d(TAG, "No address: " + (resultData == null ? "" : resultData.getString("com.evlevan.dot.RESULT_DATA_KEY")));
            }
        }
    }

    /************************************************* Load for edit ***********************************************/

    private void getUniqueIdDetails() {
        showProgressDialog();
        String url = ServerRequests.BASE_URL + ServerRequests.GetUniqueIdDetails + Uri.encode(uniqueId);
        VolleyGetRequest request = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("Resp ", response.toString());
                try {
                    // Only a "lab" object inside data fills the form. A null or absent lab leaves
                    // the form blank without any message.
                    if (response.getString("success").equals("true")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        if (!dataObject.isNull("lab")) {
                            fillForm(dataObject.getJSONObject("lab"));
                        }
                    } else if (response.isNull("errors")) {
                        showToast(response.getString("message"));
                    } else {
                        // The first entry of the errors array is shown. An empty array makes
                        // get(0) throw, and the catch only prints it.
                        JSONArray jsonArray = new JSONArray(response.getString("errors"));
                        showToast(jsonArray.get(0).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // No re-login or retry happens here: a response means the server-down text is
                // shown, otherwise the try-again text.
                showToast(getResources().getString(error.networkResponse != null ? R.string.server_down : R.string.try_again));
            }
        });
        getRequestQueue().add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Lazily creates one queue that the load and save requests share. onDestroy stops it and drops
     * it.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * Order matters: each check() fires its group's listener, which sets the matching string field
     * and toggles the discount and silver sections. Enroll is checked before silver so the silver
     * section is already shown. A missing labServicesId, facility or facilityAddress throws, and
     * the caller's catch leaves the remaining fields unfilled.
     */
    private void fillForm(JSONObject lab) throws JSONException {
        labServicesId = String.valueOf(lab.getInt("labServicesId"));
        setData(lab, edt_authName, "authName");
        setData(lab, edt_authPhn, "authMobile");
        collection_group.check("yes".equals(lab.optString("homeCollection")) ? R.id.check_homeCollection_Yes : R.id.check_homeCollection_No);
        discount_group.check("yes".equals(lab.optString("discountOption")) ? R.id.check_discount_Yes : R.id.check_discount_No);
        setData(lab, edt_discount, "discount");
        if ("yes".equals(lab.optString("pregEnroll"))) {
            enroll_group.check(R.id.check_enroll_Yes);
            // A null silverGold leaves silver unset, so validation asks for the enrollment type
            // again.
            if (!lab.isNull("silverGold")) {
                silver_group.check("yes".equals(lab.getString("silverGold")) ? R.id.check_silver : R.id.check_gold);
            }
        } else {
            enroll_group.check(R.id.check_enroll_No);
        }

        JSONObject facility = lab.getJSONObject("facility");
        JSONObject facilityAddress = facility.getJSONObject("facilityAddress");
        facilityId = String.valueOf(facility.getInt("facilityId"));
        // facilityAddressId stays null when the stored address has no id.
        if (!facilityAddress.isNull("addressId")) {
            facilityAddressId = String.valueOf(facilityAddress.getInt("addressId"));
        }
        setData(facility, edt_labName, "facilityName");
        setData(facilityAddress, edt_labPhn, "contactNumber");
        setData(facilityAddress, edt_labEmail, "email");
        setData(facilityAddress, edt_labWeb, "website");
        setData(facilityAddress, mLocationAddress, "address1");
        setData(facilityAddress, edt_address2, "address2");
        // The map moves only when both coordinates exist. Otherwise the lab has no position until
        // the user moves the map.
        if (!facilityAddress.isNull("latitude") && !facilityAddress.isNull("longitude")) {
            latitude = facilityAddress.getDouble("latitude");
            longitude = facilityAddress.getDouble("longitude");
            // If the map is not ready yet, onMapReady moves it later from these stored values.
            if (mMap != null) {
                keepAddress = true;
                moveMap(latitude, longitude);
            }
        }
    }

    private void setData(JSONObject jsonObject, EditText editText, String tag) throws JSONException {
        // A JSON null or an absent key becomes an empty field rather than the text "null".
        editText.setText(jsonObject.isNull(tag) ? "" : jsonObject.getString(tag));
    }

    /************************************************* Save ***********************************************/

    private void validateForm() {
        // Checks run top to bottom and stop at the first failure, so only that field shows its
        // error and takes focus. The address-text check comes before the position check, and both
        // phone numbers follow the ten-digit rule.
        if (!validateRequired(edt_labName, layout_labName, getString(R.string.error_name))
                || !validateMobile(edt_labPhn, layout_labPhn)
                || !validateEmail()
                || !validateRequired(mLocationAddress, layout_labAdd, "Select the location")
                || !validateWebsite()
                || !validateLocation()
                || !validateRequired(edt_authName, layout_authName, getString(R.string.error_name))
                || !validateMobile(edt_authPhn, layout_authPhn)
                || !validateEnrollment()) {
            return;
        }
        // Only a new lab must accept the disclaimer. Cancel just closes it and keeps the form.
        if (New) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Disclaimer");
            alertDialog.setMessage("The Information provided above is correct and we are willing to be enlisted in PregApp as per their terms and conditions.");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    addLab();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            addLab();
        }
    }

    private boolean validateRequired(EditText editText, TextInputLayout layout, String error) {
        if (editText.getText().toString().trim().isEmpty()) {
            layout.setError(error);
            editText.requestFocus();
            return false;
        }
        layout.setErrorEnabled(false);
        return true;
    }

    private boolean validateMobile(EditText editText, TextInputLayout layout) {
        String number = editText.getText().toString().trim();
        // Exactly ten digits with no leading 0: "9123456789" passes, while "0912345678" and
        // "912345678" fail.
        if (number.length() != 10 || number.startsWith("0") || !number.matches("\\d+")) {
            layout.setError(getString(R.string.error_mobile));
            editText.requestFocus();
            return false;
        }
        layout.setErrorEnabled(false);
        return true;
    }

    private boolean validateEmail() {
        // An empty email fails the pattern, so the email is required.
        if (!Patterns.EMAIL_ADDRESS.matcher(edt_labEmail.getText().toString().trim()).matches()) {
            layout_labEmail.setError(getString(R.string.error_email));
            edt_labEmail.requestFocus();
            return false;
        }
        layout_labEmail.setErrorEnabled(false);
        return true;
    }

    private boolean validateWebsite() {
        String site = edt_labWeb.getText().toString().trim();
        // The website is optional: empty passes, and anything else must match WEB_URL.
        if (!site.isEmpty() && !Patterns.WEB_URL.matcher(site).matches()) {
            layout_labWeb.setError(getString(R.string.error_website));
            edt_labWeb.requestFocus();
            return false;
        }
        layout_labWeb.setErrorEnabled(false);
        return true;
    }

    private boolean validateLocation() {
        if (latitude == null || longitude == null) {
            showToast("Select Location");
            return false;
        }
        return true;
    }

    /**
     * Checked in form order: home collection, discount, enrollment, then the enrollment type when
     * enrollment is yes.
     */
    private boolean validateEnrollment() {
        if (homeCollection == null) {
            showToast("Select Home Sample Collection");
            return false;
        }
        if (discountOption == null) {
            showToast("Select Discount");
            return false;
        }
        if (enroll == null) {
            showToast("Select Enrollment");
            return false;
        }
        if (enroll.equals("yes") && silver == null) {
            showToast("Select Enrollment Type");
            return false;
        }
        return true;
    }

    private void addLab() {
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // Only an edit sends the stored ids that identify the lab being updated.
            if (!New) {
                jsonObject.put("labServicesId", labServicesId);
                jsonObject.put("facilityId", facilityId);
                jsonObject.put("facilityAddressId", facilityAddressId);
            }
            jsonObject.put("authName", edt_authName.getText().toString().trim());
            jsonObject.put("authMobile", edt_authPhn.getText().toString().trim());
            jsonObject.put("homeCollection", homeCollection);
            jsonObject.put("discountOption", discountOption);
            // discount is sent empty unless the discount option is yes, even if the field still
            // holds text.
            jsonObject.put("discount", discountOption.equals("yes") ? edt_discount.getText().toString().trim() : "");
            jsonObject.put("pregEnroll", enroll);
            // org.json removes a key that is put with null. So silverGold is omitted when
            // enrollment is no, and the same happens to facilityAddressId and cityName when they
            // are null.
            jsonObject.put("silverGold", enroll.equals("yes") ? silver : null);
            jsonObject.put("facilityName", edt_labName.getText().toString().trim());
            // The lab name is sent as both facilityName and description.
            jsonObject.put("description", edt_labName.getText().toString().trim());
            jsonObject.put("address1", mLocationAddress.getText().toString().trim());
            jsonObject.put("address2", edt_address2.getText().toString().trim());
            jsonObject.put("cityName", cityName);
            jsonObject.put("website", edt_labWeb.getText().toString().trim());
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("contactNumber", edt_labPhn.getText().toString().trim());
            jsonObject.put("email", edt_labEmail.getText().toString().trim());
            // isAffiliated is the inverse of enrollment: yes gives 0, no gives 1.
            jsonObject.put("isAffiliated", enroll.equals("yes") ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "object: " + jsonObject);

        VolleyPostRequestNew request = new VolleyPostRequestNew(Request.Method.POST, ServerRequests.BASE_URL + ServerRequests.AddNewLab, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        try {
                            if (response.getString("success").equals("true")) {
                                showToast(response.getString("message"));
                                // CLEAR_TOP returns to an existing EnrollmentMenu and removes the
                                // activities above it. finish then closes this screen.
                                startActivity(new Intent(AddNewLab.this, EnrollmentMenu.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else if (!response.isNull("errors")) {
                                JSONArray jsonArray = new JSONArray(response.getString("errors"));
                                showToast(jsonArray.get(0).toString());
                            } else {
                                showToast(response.getString("message"));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showToast(getResources().getString(error.networkResponse != null ? R.string.server_down : R.string.try_again));
            }
        });
        getRequestQueue().add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    protected void onDestroy() {
        // Stops the queue and sets it to null, so a later getRequestQueue call would build a fresh
        // one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
