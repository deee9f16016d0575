/*
 * Shows and edits a patient's profile: it loads the profile from the server into fields, computes
 * a completion percentage, and runs a rotating strip of ads. The edit link unlocks six fields.
 * Save validates four rules and posts the values as JSON, and a successful save locks the fields
 * again and reloads the profile. Tapping the photo takes or picks a picture, uploads it as a
 * multipart file and reloads the profile. Every request goes through the shared Volley queue. If a
 * request fails with no HTTP response, the screen logs in again through SessionTimeout and repeats
 * that request once, guarded by a per-request retried flag that the next response clears. Picking
 * a place fills the address text and the latitude and longitude that the save sends.
 */
package com.evlevan.dot.Patient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.CustomMultipartRequest;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.UserPicture;
import com.evlevan.dot.services.Utility;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own click events for the photo, the edit link and the save button through onClick.
 * The fields below hold view references set in onCreate, plus state that is carried from one
 * callback to the next.
 */
public class PatProfile extends BaseActivityPatient implements View.OnClickListener {

    public static String TAG_PatientProfile="Patient Profile";
    EditText name, mobile,email,husbandName,husbandMobile,myGynec,etDOB;
    EditText last_period_date,etAadhaar;
    Button save;
    TextView editProfile;
    Calendar myCalendar;
    /**
     * Replaced with a fresh list on each getAddDetails call. The pager adapter and the swipe
     * runnable both read this list.
     */
    ArrayList<AdModel> adModelArrayList=new ArrayList<>();
    AutoCompleteTextView location,state;
    AdModel adModel=new AdModel();
    private String userChoosenTask;
    /**
     * Static, so every instance of this screen shares it and it survives when the activity is
     * recreated. It holds the index of the next ad page to show.
     */
    private  static  int currentPage;
    int day,month, year;
    String img_url,advertisementUrl;
    /**
     * These stay null until a place is picked or a profile with an address is loaded.
     * validateLocation checks them and saveProfile sends them.
     */
    Double latitude,longitude;
    /**
     * Each request code has its own value, and onActivityResult tells the autocomplete, location,
     * gallery and camera results apart by these codes.
     */
    private int PICK_IMAGE_REQUEST=4;
    private int CAMERA_REQUEST=2;
    private  static final int SELECT_SINGLE_PICTURE=101;
    private static final int SELECT_MULTIPLE_PICTURE=201;
    TextInputLayout layout_Dob,layout_lastdate,layout_name,layout_location,layout_email,layout_husbandName,
            layout_husbandMobile,layout_myGnyec,layout_mobile,layout_state;
    String emailPattern ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    ImageView profilePic;
    ImageLoader img;
    String addsUrl;
    String addDesription;
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    protected static final int REQUEST_CHECK_LOCATION = 3;
    /**
     * The place data asked of the autocomplete screen. onActivityResult reads only the address and
     * the lat/lng from the result.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG,Place.Field.NAME, Place.Field.ADDRESS);
    ViewPager advertisementStrip;
    Button close_ad;
    private String imagePath;
    /**
     * Set to 1 when either photo option is chosen and reset to 0 after an upload succeeds.
     */
    public static int imageUploadFile;
    /**
     * Built in uploadProfilePic, and its build() output becomes the body of the upload request.
     */
    MultipartEntityBuilder entity;

    TextInputLayout layout_Aadhaar,layout_registerKey;
    EditText registerKey;
    public  static  final  String IMAGE_TYPE="image/*";
    /**
     * Counts the filled profile items for the completion bar. displayProfileDetails resets it to
     * zero, and both that method and displayProfileImage raise it.
     */
    int completed;
    ProgressBar progress_completed;
    TextView percentage_txt;
    Timer swipeTimer;
    /**
     * One retry guard per request kind. Each is set before the single re-login retry and cleared
     * when any response arrives.
     */
    boolean uploadRetried, saveRetried, adsRetried, profileRetried;
    public PatProfile() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_profile);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        customActiobar(getString(R.string.profile));
        this.setUpPatientBottomBar(this);
        this.settingsType(PatientMenu.getPatientMenu(),this);

        name = (EditText) findViewById(R.id.name_profile);
        mobile = (EditText) findViewById(R.id.mobile);
        email=(EditText)findViewById(R.id.emailId);
        husbandName=(EditText)findViewById(R.id.husbandName);
        husbandMobile=(EditText)findViewById(R.id.husbandMobile);
        myGynec=(EditText)findViewById(R.id.myGynec);
        etDOB=(EditText)findViewById(R.id.dob);
        layout_location=(TextInputLayout)findViewById(R.id.layout_location);
        location=(AutoCompleteTextView)findViewById(R.id.location);
        etAadhaar=(EditText)findViewById(R.id.aadhaarnumber);
        layout_Aadhaar=(TextInputLayout)findViewById(R.id.layout_aadhaar);
        layout_name=(TextInputLayout)findViewById(R.id.layout_name);
        layout_mobile=(TextInputLayout)findViewById(R.id.layout_mobile);
        layout_email=(TextInputLayout)findViewById(R.id.layout_email);
        layout_husbandMobile=(TextInputLayout)findViewById(R.id.layout_husbandMobile);
        layout_husbandName=(TextInputLayout)findViewById(R.id.layout_husbandName);
        layout_myGnyec=(TextInputLayout)findViewById(R.id.layout_myGynec);
        layout_Dob=(TextInputLayout)findViewById(R.id.layout_dob);
        layout_lastdate=(TextInputLayout)findViewById(R.id.layout_lastdate);
        layout_state=(TextInputLayout)findViewById(R.id.layout_state);
        state=(AutoCompleteTextView)findViewById(R.id.state);

        save = (Button) findViewById(R.id.save);
        editProfile = (TextView) findViewById(R.id.edit_profile);
        profilePic=(ImageView)findViewById(R.id.profilePic);
        advertisementStrip=(ViewPager)findViewById(R.id.pregadds_viewPager);
        close_ad=(Button)findViewById(R.id.close_add);
        progress_completed=(ProgressBar)findViewById(R.id.progress_completed);
        percentage_txt=(TextView)findViewById(R.id.percentage_txt);

        profilePic.setOnClickListener(this);
        editProfile.setOnClickListener(this);
        save.setOnClickListener(this);
        // The calendar starts at the current date, and day, month and year keep a copy of it taken
        // at creation.
        myCalendar = Calendar.getInstance();
        year = myCalendar.get(Calendar.YEAR);
        month = myCalendar.get(Calendar.MONTH);
        day = myCalendar.get(Calendar.DAY_OF_MONTH);

        // The Places SDK must be initialized before an autocomplete intent is built. The check
        // skips the step when an earlier screen has already done it.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));
        }

        // With a session id already present, the profile and ads load at once. Otherwise the
        // screen logs in first and loads them only when the login reports success.
        if(Login.sessionId != null){

            if (new NetworkConnectionDetector(PatProfile.this).isConnectingToInternet()) {
                displayProfileDetails();
                getAddDetails();
                getAds();

            } else {

                snackBarText(getResources().getString(R.string.no_internet));

            }


        }
        else{

            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                @Override
                public void onSuccess(boolean result) {

                    if(result){

                        if (new NetworkConnectionDetector(PatProfile.this).isConnectingToInternet()) {
                            displayProfileDetails();
                            getAddDetails();
                            getAds();

                        } else {

                            snackBarText(getResources().getString(R.string.no_internet));

                        }

                    }

                    else{

                        showToast(getResources().getString(R.string.try_again));
                    }
                }
            },this);

        }


        advertisementStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(addDesription=="null"){

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://"+addsUrl));
                    startActivity(i);
                }
                else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            PatProfile.this);
                    builder.setCancelable(false);
                    builder.setMessage(addDesription);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }

            }
        });

       // Tapping the location opens the full-screen place search instead of free typing. The
       // chosen place comes back through onActivityResult.
       location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAutocompleteActivity();
            }
        });

    }

    private void updateDateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
    }

    /**
     * Stores the picked date in myCalendar. monthOfYear is zero-based, the same convention
     * Calendar.MONTH uses, so it passes straight through.
     */
    DatePickerDialog.OnDateSetListener etdob = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateLabel();
        }

    };

    @Override
    public void onClick(View v) {

        // profilePic is the last case, so it needs no break.
        switch (v.getId()) {

            case R.id.save:

                // Connectivity is checked before anything is validated. When offline, only the
                // snackbar appears.
                if (new NetworkConnectionDetector(PatProfile.this).isConnectingToInternet()) {
                    submitForm();

                } else {

                    snackBarText(getResources().getString(R.string.no_internet));

                }


                break;


            case R.id.edit_profile:

                // Enters edit mode: the link is hidden, the keyboard is forced open, and name,
                // Aadhaar, husband name, husband mobile, email and location are enabled. Each
                // requestFocus call moves the focus along, so location, the last one, ends up
                // holding it.
                editProfile.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                name.setEnabled(true);
                name.requestFocus();
                name.setFocusable(true);
                name.setFocusableInTouchMode(true);
                etAadhaar.setEnabled(true);
                etAadhaar.requestFocus();
                etAadhaar.setFocusable(true);
                etAadhaar.setFocusableInTouchMode(true);
                husbandName.setEnabled(true);
                husbandName.requestFocus();
                husbandName.setFocusable(true);
                husbandName.setFocusableInTouchMode(true);
                husbandMobile.setEnabled(true);
                husbandMobile.requestFocus();
                husbandMobile.setFocusable(true);
                husbandMobile.setFocusableInTouchMode(true);
                email.setEnabled(true);
                email.requestFocus();
                email.setFocusable(true);
                email.setFocusableInTouchMode(true);
                location.setEnabled(true);
                location.requestFocus();
                location.setFocusable(true);
                location.setFocusableInTouchMode(true);
                // saveProfile hides this button again after a successful save.
                save.setVisibility(View.VISIBLE);

                break;

            case R.id.profilePic:

                showFileChooser();

        }

    }

    /**
     * Offers the two photo sources. The option text is compared as a string to pick the action, so
     * the labels here and the checks below must match.
     */
    private void showFileChooser() {

        final CharSequence[] options = { "Take Photo", "Choose from Gallery" };
        AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(PatProfile.this);


        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // When checkPermission returns false, the choice is still saved in
                // userChoosenTask. onRequestPermissionsResult then starts the same action once
                // access is granted.
                boolean result= Utility.checkPermission(PatProfile.this);

                if (options[which].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    if (result) {
                        cameraIntent();
                    }

                }

                else if (options[which].equals("Choose from Gallery")){

                    imageUploadFile=1;
                    userChoosenTask ="Choose from Gallery";
                    if(result)
                    {galleryIntent();}



                }

            }

        });

        builder.show();

    }



    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column of the first row.
     * With no cursor it falls back to the URI's own path, and a null URI shows a toast and returns
     * null.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            Toast.makeText(getApplicationContext(),R.string.try_again,Toast.LENGTH_LONG).show();
            Log.d("PatProfile", "Failed to parse image path from image URI " + uri);
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if( cursor != null ) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. Within those, the request code routes to the place
        // result, a logged location-settings result, the gallery handler or the camera handler.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {

                Place place = Autocomplete.getPlaceFromIntent(data);

                Log.d("PlaceAddress", String.valueOf(place.getAddress()));

              location.setText("");
               location.setText(place.getAddress());

                // requireNonNull throws if the place has no coordinates. LAT_LNG is in the
                // requested fields, so the result is expected to carry them.
                latitude= Objects.requireNonNull(place.getLatLng()).latitude;
                longitude=place.getLatLng().longitude;

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {

                Autocomplete.getStatusFromIntent(data);

            } else if (requestCode == REQUEST_CHECK_LOCATION) {

                Log.d("settings location", resultCode + "data:" + data);

            } else if (resultCode == RESULT_CANCELED) {
                // The user canceled the operation.
            } else if (requestCode == PICK_IMAGE_REQUEST) {

                onSelectFromGalleryResult(data);

            } else if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult(data);
            }

        }

    }

    private void onCaptureImageResult(Intent data) {
        // The camera intent is started without an output URI, so the result carries only a small
        // bitmap in the "data" extra. That bitmap is compressed here as a JPEG at quality 90.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file is named after the current time in milliseconds at the root of external
        // storage, so each capture gets a new file.
        File destination = new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On a write failure the method returns before the preview and the upload, and
            // imagePath keeps its earlier value.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        profilePic.setImageBitmap(thumbnail);

        // uploadProfilePic reads imagePath, so the path must be set before the call.
        imagePath = destination.toString();

        uploadProfilePic();
    }

    private void onSelectFromGalleryResult(Intent data) {

        // A failure to decode the preview is only logged. The path lookup and the upload still go
        // ahead with the same URI.
        Uri imageUri = data.getData();
        try {
            UserPicture userPic = new UserPicture(imageUri, getContentResolver());
            Bitmap bitmap = userPic.getBitmap();

            profilePic.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }

        imagePath = getPath(imageUri);

        uploadProfilePic();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage permission code is handled. A grant resumes the photo action chosen
        // earlier, and a denial does nothing.
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(userChoosenTask.equals("Take Photo"))
                    {cameraIntent();

                    }
                    else if(userChoosenTask.equals("Choose from Gallery"))
                    {
                        galleryIntent();
                    }
                }
                break;
        }

    }

    /**
     * No output file is given, so the result holds only the thumbnail that onCaptureImageResult
     * expects.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(takePictureIntent,CAMERA_REQUEST);
    }

    /**
     * Asks for any image type through a chooser. The result returns under PICK_IMAGE_REQUEST.
     */
    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType(IMAGE_TYPE);
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"),PICK_IMAGE_REQUEST);
    }

    /**
     * Sends the file at imagePath as a multipart request. Whichever listener runs, it dismisses
     * the progress dialog shown here.
     */
    public void uploadProfilePic() {

        showProgressDialog();

        File destination = new File(imagePath);

        FileBody imgBody = new FileBody(destination);

        try {

            // The file goes in a form part named "profileImage".
            entity = MultipartEntityBuilder.create().addPart(
                    "profileImage", imgBody);

        } catch (NoSuchMethodError error) {

            error.printStackTrace();
        }

        CustomMultipartRequest customMultipartRequest = new CustomMultipartRequest("https://portal.example/dot/api/patient/upload",

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network response means the server answered with an error, so no retry
                        // happens. With no response at all, the first failure logs in again and
                        // uploads once more, and a second one shows no_internet.
                        if (error.networkResponse != null) {

                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));

                        } else if (!uploadRetried) {

                            uploadRetried = true;
                            dismissDialog();
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    // The upload is repeated whatever the login returns.
                                    // uploadRetried stays true until a response arrives, so this
                                    // repeat happens only once.
                                    uploadProfilePic();
                                }
                            }, PatProfile.this);

                        } else {

                            dismissDialog();
                            showToast(getResources().getString(R.string.no_internet));

                        }

                    }

                }, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Clearing the flag lets a later failure get its own retry.
                uploadRetried = false;
                dismissDialog();

                try {
                    final JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");

                    // "success" is compared as a string. On "true" the profile is reloaded so the
                    // new picture and the completion bar show, and imageUploadFile goes back to 0.
                    if (success.equals("true")) {

                        displayProfileDetails();
                        imageUploadFile = 0;
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } else
                    {
                        Toast.makeText(getApplicationContext(), "Please try again ", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while reading the response, such as a body that is not JSON,
                    // starts a session login and asks the user to try again.
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                    showToast(getString(R.string.try_again));
                }


            }
        }, entity.build());

        PregAppApplication.getInstance().getRequestQueue().add(customMultipartRequest);

    }


    /**
     * Runs the four checks in order and stops at the first failure, leaving that field's error or
     * toast showing. An empty name, for example, stops before the location is looked at. Only when
     * all four pass does saveProfile run.
     */
    private void submitForm() {

        if (!validateName()) {
            return;
        }
        else if(!validateAddress())
        {return;}
        else if(!validateLocation()) {
            return;
          }
        else if(!validateAadhaar()) {
            return;

        }

        saveProfile();

    }



    /**
     * Only the length is checked: 11 characters fail, while 12 or more pass.
     */
    private boolean validateAadhaar() {

        if(etAadhaar.getText().toString().length()<12){

            layout_Aadhaar.setError(getString(R.string.error_aadhaar));
            etAadhaar.requestFocus();

            return false;

        }
        layout_Aadhaar.setErrorEnabled(false);
        return true;
    }

    /**
     * The text is not trimmed, so a name of only spaces passes, unlike in validateHusbandName.
     */
    private boolean validateName() {

        if (name.getText().toString().length() == 0) {

            layout_name.setError(getString(R.string.error_name));
            name.requestFocus();
            return false;
        } else {

            layout_name.setErrorEnabled(false);

        }

        return true;
    }

    /**
     * Fails on empty text or on any value that starts with "0".
     */
    private boolean validateMobile() {
        if (mobile.getText().toString().isEmpty()
                || mobile.getText().toString().startsWith("0")) {

            layout_mobile.setError(getString(R.string.error_mobile));

            mobile.requestFocus();

            return false;

        } else {

            layout_mobile.setErrorEnabled(false);

        }

        return true;
    }

    /**
     * The text is trimmed first, so whitespace alone counts as empty.
     */
    private boolean validateHusbandName() {
        String name = husbandName.getText().toString().trim();

        if (name.isEmpty()) {

            layout_husbandName.setError(getString(R.string.error_husbandName));
            husbandName.requestFocus();
            return false;

        } else {

            layout_husbandName.setErrorEnabled(false);

        }

        return true;
    }

    private boolean validateHusbandMobile() {
        if (husbandMobile.getText().toString().isEmpty()
                || husbandMobile.getText().toString().startsWith("0")) {

            layout_husbandMobile.setError(getString(R.string.error_husbandMobile));

            husbandMobile.requestFocus();

            return false;

        } else {

            layout_husbandMobile.setErrorEnabled(false);

        }

        return true;
    }

    /**
     * Empty text or a mismatch with emailPattern fails. Focus moves to the field only when the
     * check passes.
     */
    private boolean validateEmail() {
        if (email.getText().toString().length() > 0) {
            if (!email.getText().toString().matches(emailPattern)) {
                layout_email.setError(getString(R.string.error_email));
                return false;
            } else {

                layout_email.setErrorEnabled(false);

            }

        } else {
            layout_email.setError(getString(R.string.error_email));
            return false;
        }
        email.requestFocus();
        return true;
    }

    /**
     * Checks the DOB field, trimmed, and reports the due-date error on the DOB layout.
     */
    private boolean validateDueDate() {
        if (etDOB.getText().toString().trim().isEmpty()) {
            layout_Dob.setError(getString(R.string.error_dueDate));

            etDOB.requestFocus();

            return false;

        } else {

            layout_Dob.setErrorEnabled(false);

        }

        return true;
    }

    private boolean validateMyGynec() {
        if (myGynec.getText().toString().length() == 0) {

            layout_myGnyec.setError(getString(R.string.error_mygynec));
            myGynec.requestFocus();
            return false;
        } else {

            layout_myGnyec.setErrorEnabled(false);

        }

        return true;
    }

    /**
     * Checks only the visible address text and reports the problem with a toast. The coordinates
     * are checked separately by validateLocation.
     */
    private boolean validateAddress() {

        if(location.getText().toString().isEmpty()) {
            showToast("select location");
            layout_location.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Fails only when both coordinates are null. Both are set together when a place is picked or a
     * profile address loads.
     */
    private boolean validateLocation() {

        if (latitude==null && longitude==null) {
            showToast("Select Location");
            return false;
        }

        return true;
    }

    /**
     * Full-screen place search that returns the address, name and coordinates listed in fields.
     */
    private void openAutocompleteActivity() {
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);

    }

    /**
     * Posts the edited fields as a JSON object. Its callbacks either lock the form or report the
     * error.
     */
    public void saveProfile() {

        showProgressDialog();

        JSONObject json = new JSONObject();


        try {

            json.put("firstName", name.getText().toString());
            json.put("husbandOrMother", husbandName.getText().toString());
            json.put("emergencyContactNumber", husbandMobile.getText().toString());
            json.put("address", location.getText().toString());
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("aadharNumber",etAadhaar.getText().toString());
            json.put("emailId", email.getText().toString());

        } catch (JSONException e) {


        }
        VolleyPostRequestNew edit = new VolleyPostRequestNew(Request.Method.POST,"https://portal.example/dot/api/patient/edit", json,


                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        saveRetried = false;
                        // An empty JSON object counts as a failed save.
                        if (response.length() > 0) {

                            try {


                                String resp = response.getString("success");

                                Log.d(TAG_PatientProfile, "resp: " + resp);

                                // On success the six fields unlocked by edit mode are disabled
                                // again, save is hidden, and the profile is reloaded so the
                                // completion bar updates.
                                if (resp.equals("true")) {

                                    editProfile.setVisibility(View.VISIBLE);
                                    name.setEnabled(false);
                                    name.setFocusable(false);
                                    name.setFocusableInTouchMode(false);

                                    etAadhaar.setEnabled(false);
                                    etAadhaar.setFocusable(false);
                                    etAadhaar.setFocusableInTouchMode(false);

                                    husbandName.setEnabled(false);
                                    husbandName.setFocusable(false);
                                    husbandName.setFocusableInTouchMode(false);

                                    husbandMobile.setEnabled(false);
                                    husbandMobile.setFocusable(false);
                                    husbandMobile.setFocusableInTouchMode(false);

                                    email.setEnabled(false);
                                    email.setFocusable(false);
                                    email.setFocusableInTouchMode(false);

                                    location.setEnabled(false);
                                    location.setFocusable(false);
                                    location.setFocusableInTouchMode(false);

                                    save.setVisibility(View.GONE);
                                    dismissDialog();

                                    displayProfileDetails();
                                   Toast.makeText(getApplicationContext(),"Profile Updated Successfully",Toast.LENGTH_SHORT).show();

                                } else {
                                    // "errors" holds the text of a JSON array, and only its first
                                    // entry is shown.
                                    showToast(new JSONArray(response.getString("errors")).get(0).toString());
                                }

                            } catch (final JSONException e) {

                                e.printStackTrace();
                            }

                            // Dismisses the dialog on the error-message and parse-failure paths as
                            // well.
                            dismissDialog();

                        } else {

                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();

                            dismissDialog();


                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();

                // The retry rule is the same as for the upload. A server error shows server_down.
                // The first failure with no response logs in and saves again, and a repeated one
                // shows no_internet.
                if (error.networkResponse != null) {

                    showToast(getResources().getString(R.string.server_down));

                } else if (!saveRetried) {
                    saveRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            saveProfile();
                        }
                    }, PatProfile.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }


        });

        PregAppApplication.getInstance().getRequestQueue().add(edit);
    }




    /**
     * Fetches the profile, fills the fields, caches two values in preferences and updates the
     * completion bar. The same reload runs after a save and after a photo upload.
     */
    public void displayProfileDetails() {
        // Reset on every load so that repeated reloads do not add to the old count.
        completed=0;

        showProgressDialog();

        VolleyGetRequest displayProfileDetails = new VolleyGetRequest("https://portal.example/dot/api/patient/profile",

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        profileRetried = false;
                        dismissDialog();


                        if (response.length() > 0) {

                            try {

                                String resp = response.getString("success");

                                if (resp.equals("true")) {

                                    JSONObject profileDetails;

                                    JSONObject obj_profile = response
                                            .getJSONObject("data");


                                    // The patient object is stored in the app-wide holder and read
                                    // back from it, so profileDetails below is whatever that
                                    // holder returns.
                                    PregAppApplication
                                            .setPatientProfileDetails(obj_profile
                                                    .getJSONObject("patients"));

                                    profileDetails = PregAppApplication
                                            .getPatientProfileDetails();

                                    // Any package details turn on the static packageOffer flag in
                                    // PatientMenu. Nothing here turns it off.
                                    if(!obj_profile.isNull("hospitalPackageDet")){
                                        PatientMenu.packageOffer=true;
                                        obj_profile.getJSONArray("hospitalPackageDet");

                                    }



                                    // Caches the name as "username" and the emergency number in
                                    // "MyPref_Patient", each set to null when missing. commit
                                    // writes them at once, before the fields are filled.
                                    SharedPreferences sharedPreferences = getApplicationContext()
                                            .getSharedPreferences(
                                                    "MyPref_Patient",
                                                    MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                    if (!profileDetails.isNull("firstName")) {

                                        editor.putString(
                                                "username",
                                                profileDetails.getString("firstName"));
                                    } else {

                                        editor.putString("username", null);
                                    }

                                    // The emergency number counts toward completion only when it
                                    // is present and non-empty.
                                    if (!profileDetails.isNull("emergencyContactNumber") &&
                                            !profileDetails.getString("emergencyContactNumber").isEmpty()) {

                                        completed=completed+1;

                                        husbandMobile.setText(profileDetails.getString("emergencyContactNumber"));
                                        editor.putString(
                                                "emergencyContactNumber",
                                                profileDetails.getString("emergencyContactNumber"));

                                    } else {

                                        editor.putString("emergencyContactNumber", null);
                                    }

                                    editor.commit();

                                    // A JSONException inside this block skips every remaining
                                    // field and the completion bar, but keeps the fields already
                                    // set. An address stored without a latitude is one such case.
                                    try {

                                        if (!profileDetails.isNull("doctor")) {

                                            completed=completed+1;

                                            JSONObject doctor = profileDetails.getJSONObject("doctor");

                                            myGynec.setText(doctor.getString("listName"));

                                        }

                                        if (!profileDetails.isNull("firstName")){

                                            completed=completed+1;

                                            name.setText(profileDetails.getString("firstName"));

                                        }

                                        // Email, address, state and Aadhaar fill their fields but
                                        // do not count toward completion.
                                        if (!profileDetails.isNull("emailId")) {

                                            email.setText(profileDetails.getString("emailId"));

                                        } else
                                        {
                                            email.setText("");

                                        }

                                        if (!profileDetails.isNull("mobileNumber")){

                                            completed=completed+1;

                                            mobile.setText(profileDetails.getString("mobileNumber"));

                                        }


                                        if (!profileDetails.isNull("husbandOrMother") &&
                                                !profileDetails.getString("husbandOrMother").isEmpty()){

                                            completed=completed+1;

                                            husbandName.setText(profileDetails.getString("husbandOrMother"));

                                        }

                                        if (!profileDetails.isNull("address")) {

                                            location.setText(profileDetails.getString("address").trim());
                                            // getDouble throws if the address has no coordinates,
                                            // which ends this block through the catch below.
                                            latitude=profileDetails.getDouble("latitude");
                                            longitude=profileDetails.getDouble("longitude");

                                        } else
                                        {
                                            location.setText("");

                                        }

                                        if (!profileDetails.isNull("state")) {

                                            JSONObject states = profileDetails.getJSONObject("state");
                                            state.setText(states.getString("stateName"));

                                        }

                                        if (!profileDetails.isNull("aadharNumber")){

                                            etAadhaar.setText(profileDetails.getString("aadharNumber"));

                                        }



                                        // searchIndex is a path appended to the portal base.
                                        // displayProfileImage runs right away, so its count is
                                        // included in the percentage below.
                                        if (!profileDetails.isNull("searchIndex")) {

                                            img_url = "https://portal.example/dot" +profileDetails.getString("searchIndex");

                                            displayProfileImage();
                                        }

                                        // Number of fields counted towards profile completion
                                        double x;
                                        // The total is 7 items when the last-period field is
                                        // visible and 6 otherwise: the five counted above plus the
                                        // picture, plus one for the visible field. For example, 4
                                        // of 6 gives 4/6*100 = 66.67, which rounds to 67. Because
                                        // x is a double, the division does not truncate to an
                                        // integer.
                                        if(layout_lastdate.getVisibility()==View.VISIBLE){

                                            x=7.0;
                                        }
                                        else
                                        {
                                            x=6.0;
                                        }

                                        Log.d("completion:","x:"+x+"  completion:"+completed+"percentage:"+Math.round((completed/x)*100));

                                        progress_completed.setProgress((int) Math.round((completed/x)*100));
                                        // mutate gives this bar its own drawable state, so the
                                        // blue filter does not tint other views that share the
                                        // drawable.
                                        Drawable progressDrawable = progress_completed.getProgressDrawable().mutate();
                                        progressDrawable.setColorFilter(getApplicationContext().getResources().getColor(R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
                                        progress_completed.setProgressDrawable(progressDrawable);

                                        percentage_txt.setText("Profile Completion "+String.valueOf(Math.round((completed/x)*100))+" % " );
                                    } catch (JSONException e) {

                                        e.printStackTrace();

                                    }

                                } else {

                                    // A server-reported failure shows the first entry of the
                                    // errors array.
                                    JSONArray errorsArray = new JSONArray(response.getString("errors"));

                                    showToast(errorsArray.get(0).toString());

                                    dismissDialog();


                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }


                        } else {

                            Log.d("Login", "Response Empty");

                            dismissDialog();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();
                // Only a failure with no response is retried, and only once per run of failures.
                // Server errors and repeated failures show try_again.
                if (error.networkResponse == null && !profileRetried) {
                    profileRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            displayProfileDetails();
                        }
                    }, PatProfile.this);
                } else {
                    showToast(getResources().getString(R.string.try_again));
                }

            }
        });

        PregAppApplication.getInstance().getRequestQueue().add(displayProfileDetails);

        // Sets a 0 ms initial timeout, one retry and a backoff multiplier of 1.0 on the request,
        // after it has been queued.
        displayProfileDetails.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1.0f));

    }

    /**
     * Any URL that contains the text "null" anywhere shows the bundled placeholder and does not
     * count. Any other URL counts once and is loaded by ImageLoader. Every exception is swallowed,
     * which leaves the current picture in place.
     */
    public void displayProfileImage() {

        Log.d("TAG","img_url: "+img_url);

        try{

            if (!img_url.contains("null")) {

                completed=completed+1;

                img = new ImageLoader(this);
                img.DisplayImage(img_url, profilePic);
            } else {

                profilePic.setImageResource(R.mipmap.profile_pic);
            }
        }
        catch (Exception e){}
    }

    /**
     * Loads the patient ads into the pager and starts the automatic swipe.
     */
    public void getAddDetails() {

        adModelArrayList = new ArrayList<AdModel>();


        RequestQueue queue = PregAppApplication.getInstance().getRequestQueue();

        VolleyGetArrayRequest jsonreq = new VolleyGetArrayRequest("https://portal.example/dot/api/ads/Patient",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        adsRetried = false;
                        if (response.length() > 0) {


                            try {

                                // The whole array is stored app-wide, but only the first five
                                // entries are shown.
                                PregAppApplication.setAdvertisement(response);

                                // At most five ads are shown
                                for (int i = 0; i < 5 && i < response.length(); i++) {

                                    adModel = new AdModel();

                                    JSONObject imgObj = response.getJSONObject(i);

                                    // An ad without a file gets no image URL on its model.
                                    if (!imgObj.isNull("file")) {

                                        JSONObject imgObj1 = imgObj.getJSONObject("file");
                                        advertisementUrl = "https://portal.example/dot/file/" +imgObj1.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                    }

                                    // getString throws if adsUrl or adsDesc is missing. That ends
                                    // the loop before the adapter and timer are set up.
                                    adModel.setAdsUrl(imgObj.getString("adsUrl"));
                                    adModel.setAdsDesc(imgObj.getString("adsDesc"));

                                    adModelArrayList.add(adModel);

                                }

                                AdViewPagerAdapter adViewPagerAdapter = new AdViewPagerAdapter(PatProfile.this,adModelArrayList);

                                advertisementStrip.setAdapter(adViewPagerAdapter);
                                // The Handler is bound to the thread of this callback, and Volley
                                // delivers callbacks on the main thread, so Update changes the
                                // pager on the UI thread. The timer thread only posts to it.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // Wraps around the list. With 3 ads, pages 0, 1 and 2 show
                                        // on the first three ticks. On the fourth tick currentPage
                                        // is 3, so the close button appears, page 0 shows and
                                        // currentPage becomes 1.
                                        if (currentPage==adModelArrayList.size()) {
                                            close_ad.setVisibility(View.VISIBLE);
                                            currentPage = 0;
                                        }
                                        advertisementStrip.setCurrentItem(currentPage++, true);
                                    }
                                };
                                // The first swipe comes after 2.5 s and then every 2.5 s.
                                // swipeTimer holds the timer from the latest response, and that is
                                // the one onDestroy cancels.
                                swipeTimer = new Timer();
                                swipeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, 2500, 2500);


                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        } else {

                            // An empty ad list is reported as a failure.
                            showToast(getResources().getString(R.string.try_again));

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Same retry rule as the other requests: a server error shows server_down, the
                // first failure with no response logs in and loads again, and a second one shows
                // no_internet.
                if (error.networkResponse != null) {

                    showToast(getResources().getString(R.string.server_down));

                } else if (!adsRetried) {

                    adsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getAddDetails();
                        }
                    }, PatProfile.this);
                } else {

                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });
        queue.add(jsonreq);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button returns to PatientMenu, and CLEAR_TOP removes the screens above
        // it.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this,PatientMenu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onBackPressed(){
        // Goes back to PatientMenu the same way the home button does, then super.onBackPressed
        // finishes this screen.
        Intent intent = new Intent(this,PatientMenu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the ad timer so it no longer posts page changes. The timer is null when no ads
        // were loaded.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }


}
