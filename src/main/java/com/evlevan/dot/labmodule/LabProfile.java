/*
 * Shows and edits a lab's profile. On creation it fetches the profile and fills the name, mobile
 * and address fields; the edit button unlocks the name field and reveals save, and save validates
 * and then posts the name and address. Tapping the picture offers camera or gallery: the image is
 * previewed, written or resolved to a file path in imagePath, and sent as a multipart upload. The
 * address field opens Places autocomplete, whose result fills the address text and the latitude
 * and longitude fields. All three network calls share one pattern: a failure with no server
 * response triggers one session re-login and a resend, guarded by its own retry flag, and a reply
 * clears that flag.
 */
package com.evlevan.dot.labmodule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.CustomMultipartRequest;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.UserPicture;
import com.evlevan.dot.services.Utility;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabProfile extends BaseActivity implements View.OnClickListener {

    public static String TAG_LabProfile = "Lab Profile";
    /**
     * Set only by the autocomplete handler in onActivityResult, which sets both in the same step.
     * They stay null until a place is picked, and validateLocation is the only reader.
     */
    Double latitude, longitude;
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    EditText name, mobile;
    AutoCompleteTextView location;
    TextInputLayout layout_name, layout_mobile, layout_location;
    ImageView  profilePic, editProfile;
    Button save;
    /**
     * Place fields requested from autocomplete. LAT_LNG must be among them, because Places returns
     * null for fields it was not asked for, and onActivityResult passes getLatLng through
     * requireNonNull.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);
    private String imagePath;
    MultipartEntityBuilder entity;
    private String userChoosenTask;
    /**
     * Request codes must differ from each other and from REQUEST_CODE_AUTOCOMPLETE (1) and
     * REQUEST_CHECK_LOCATION (3), so that onActivityResult can tell the results apart. Here
     * gallery is 4 and camera is 2.
     */
    private int PICK_IMAGE_REQUEST = 4;
    private int CAMERA_REQUEST = 2;
    /**
     * Set to 1 when a photo source is picked and back to 0 after a successful upload. Because it
     * is static, one value is shared by every instance and outlives this screen.
     */
    public static int imageUploadFile;
    protected static final int REQUEST_CHECK_LOCATION = 3;
    ImageLoader img;
    String img_url;
    /**
     * One flag per request type: upload, save and profile fetch. Each allows a single re-login and
     * resend after a failure that has no network response. The next reply to that request clears
     * it.
     */
    boolean uploadRetried, saveRetried, profileRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_profile);
        customActiobar(getResources().getString(R.string.profile_lab));

        name = findViewById(R.id.lab_name);
        mobile = findViewById(R.id.mobile);
        location = findViewById(R.id.location);

        profilePic = findViewById(R.id.profilePic);
        editProfile = findViewById(R.id.edit_profile);
        save = findViewById(R.id.save);

        layout_name = findViewById(R.id.layout_name);
        layout_mobile = findViewById(R.id.layout_mobile);
        layout_location = findViewById(R.id.layout_location);

        profilePic.setOnClickListener(this);
        editProfile.setOnClickListener(this);
        save.setOnClickListener(this);

        // Fetches the profile at once, so the fields fill as soon as the screen opens. The
        // progress dialog it shows stays up until the response or the error arrives.
        displayProfileDetails();

        // The address is chosen through Places autocomplete rather than typed. The pick comes back
        // in onActivityResult under REQUEST_CODE_AUTOCOMPLETE.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAutocompleteActivity();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profilePic:
                showFileChooser();
                break;

            case R.id.save:

                // Checked before validation, so a tap while offline shows a message and sends
                // nothing.
                if (new NetworkConnectionDetector(this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.edit_profile:
                // Edit mode makes the name editable with the keyboard forced open, keeps the
                // address disabled and shows save. A successful saveProfile reverses each of these
                // steps.
                editProfile.setVisibility(View.INVISIBLE);
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                name.setEnabled(true);
                name.requestFocus();
                name.setFocusable(true);
                name.setFocusableInTouchMode(true);
                location.setEnabled(false);
                location.requestFocus();
                location.setFocusable(false);
                location.setFocusableInTouchMode(false);

                save.setVisibility(View.VISIBLE);
                break;

        }

    }


    private void showFileChooser() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(LabProfile.this);

        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked once per choice. When it returns false neither intent starts, but
                // imageUploadFile and userChoosenTask are still set.
                boolean result = Utility.checkPermission(LabProfile.this);
                if (options[which].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    if (result) {
                        cameraIntent();
                    }

                } else if (options[which].equals("Choose from Gallery")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();
                }
            }
        });
        builder.show();
    }

    private void openAutocompleteActivity() {
        // An autocomplete intent can only be built after Places has been initialized with the API
        // key. The check skips initialization when it has already happened.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));
        }
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_PICK limited to image types, wrapped in a chooser so the user picks which app
        // supplies the image.
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK results are acted on. The request code then decides what happens: 1 fills
        // the address and coordinates, 3 is only logged, and 4 and 2 pass the image on to upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                Log.d("PlaceAddress", String.valueOf(place.getAddress()));
                location.setText("");
                location.setText(place.getAddress());
                // requireNonNull throws if the place has no coordinates. The longitude read relies
                // on that same non-null LatLng.
                latitude = Objects.requireNonNull(place.getLatLng()).latitude;
                longitude = place.getLatLng().longitude;
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(intent);
            } else if (requestCode == REQUEST_CHECK_LOCATION) {
                Log.d("settings location", resultCode + "data:" + intent);
            } else if (resultCode == RESULT_CANCELED) {
                // The user canceled the operation.
            } else if (requestCode == PICK_IMAGE_REQUEST) {
                onSelectFromGalleryResult(intent);
            } else if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult(intent);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onCaptureImageResult(Intent data) {
        // Without an output URI, the camera app returns only a small bitmap in the "data" extra,
        // so this is a preview-size image. It is re-encoded as JPEG at quality 90 before being
        // written.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The file name is the current epoch milliseconds, for example 1700000000000.jpg, in the
        // external storage root. Its path becomes imagePath for the upload.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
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
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only when the file was written; a failed write leaves preview and upload alone.
        profilePic.setImageBitmap(thumbnail);
        imagePath = destination.toString();
        uploadProfilePic();

    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Uri imageUri = data.getData();
        Bitmap userPic = null;
        // If decoding fails, the preview keeps its old image, but the path is still resolved and
        // the upload still starts.
        try {
            UserPicture picObject = new UserPicture(imageUri, getContentResolver());
            userPic = picObject.getBitmap();
            profilePic.setImageBitmap(userPic);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The upload works from a file path, not a URI, so the content URI is converted here
        // first.
        imagePath = getPath(imageUri);
        uploadProfilePic();
    }

    /**
     * Resolves a content URI to a file path by reading MediaStore's DATA column from the first row
     * of a query. If the query gives no cursor, it falls back to the URI's own path. A null URI
     * shows a retry toast and returns null.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        if (uri == null) {
            Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            Log.d("PatProfile", "Failed to parse image path from image URI " + uri);
            return null;
        }
        // managedQuery ties the cursor to this activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return uri.getPath();
    }

    /**
     * Uploads the file at imagePath as the "profileImage" multipart part. imagePath
     * must already be set by the camera or gallery handler.
     */
    public void uploadProfilePic() {
        // The dialog opened here is closed by the response handler or by a final error branch. The
        // re-login branch leaves it open while the resend runs.
        showProgressDialog();
        File file = new File(imagePath);
        FileBody fb = new FileBody(file);
        try {
            entity = MultipartEntityBuilder.create().addPart("profileImage", fb);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }


        CustomMultipartRequest customMultipartRequest = new CustomMultipartRequest("https://clinic-api.example/service/api/patient/upload",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network response means the server answered with an error, so it is
                        // reported. No response is treated as an expired session: the user is
                        // logged in again and the same upload is resent once.
                        if (volleyError.networkResponse != null) {
                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!uploadRetried) {
                            uploadRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    uploadProfilePic();
                                }
                            }, LabProfile.this);
                        } else {
                            dismissDialog();
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Cleared on any reply, so a later network failure can again re-login and resend
                // once.
                uploadRetried = false;
                // The progress dialog is closed here, on a parsed response. The error path
                // leaves it open only for the resend.
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(s);
                    // When "success" is "true", the profile is reloaded from the server and
                    // imageUploadFile is reset to 0. Any other value only shows a retry toast.
                    if (object.getString("success").equals("true")) {
                        displayProfileDetails();
                        imageUploadFile = 0;
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try again ", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                    showToast(getString(R.string.try_again));
                }

            }

        }, entity.build());
        // Queued on the app-wide Volley queue, which by default delivers both listeners on the
        // main thread, so they can touch views directly.
        PregAppApplication.getInstance().getRequestQueue().add(customMultipartRequest);
    }

    /**
     * Stops at the first failing check, so only one error shows at a time: the name is checked
     * first, then the address text.
     */
    private void submitForm() {
        if (!validateName()) {
            return;
        }
        if (!validateAddress()) {
            return;
        }
        saveProfile();

    }

    private boolean validateName() {
        // Only an empty string fails. Whitespace passes: for example, two spaces have length 2.
        if (name.getText().toString().length() == 0) {
            layout_name.setError(getString(R.string.error_name));
            name.requestFocus();
            return false;
        } else {
            // A passing name clears any error left on the layout by an earlier attempt.
            layout_name.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateAddress() {
        // Checks the visible address text, not the coordinates. An address filled from the server
        // therefore passes without a fresh autocomplete pick.
        if (location.getText().toString().isEmpty()) {
            showToast("select location");
            layout_location.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateLocation() {
        // Fails only when both coordinates are null. They are set together, so after any
        // successful pick neither is null.
        if (latitude == null && longitude == null) {
            showToast("Select Location");
            return false;
        }
        return true;
    }


    public void saveProfile() {
        showProgressDialog();
        // The body carries only the name and address text, for example {"labName":"City
        // Lab","labAddress":"12 Main St"}. Mobile and coordinates are not included.
        JSONObject obj = new JSONObject();
        try {
            obj.put("labName", name.getText().toString());
            obj.put("labAddress", location.getText().toString());
            Log.d("dev", "obj val is:  " + obj.toString());

        } catch (JSONException je) {

        }

        VolleyPostRequestNew vprn = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-api.example/service/api/lab/edit", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        saveRetried = false;
                        // An empty reply object shows a retry toast. A non-empty one is acted on
                        // only when "success" is "true", and the dialog is closed in both cases.
                        if (object.length() > 0) {
                            try {
                                String success = object.getString("success");
                                Log.d(TAG_LabProfile, "resp: " + success);
                                if (success.equals("true")) {
                                    // Leaves edit mode by undoing what the edit button set up. The
                                    // profile is then reloaded, so the fields show the values the
                                    // server stored.
                                    editProfile.setVisibility(View.VISIBLE);
                                    name.setEnabled(false);
                                    name.setFocusable(false);
                                    name.setFocusableInTouchMode(false);
                                    location.setEnabled(false);
                                    location.setFocusable(false);
                                    location.setFocusableInTouchMode(false);
                                    save.setVisibility(View.GONE);
                                    dismissDialog();
                                    displayProfileDetails();
                                    Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismissDialog();

                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                            dismissDialog();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is closed first. A resend opens its own dialog through saveProfile.
                dismissDialog();
                if (volleyError.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    if (!saveRetried) {
                        saveRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                saveProfile();
                            }
                        }, LabProfile.this);
                    } else {
                        showToast(getResources().getString(R.string.no_internet));
                    }
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
    }

    /**
     * Fetches the profile and fills the fields. Name and mobile are set only when their key is
     * present and not null, so earlier text otherwise stays. The address is trimmed, or blanked
     * when null. The picture is set to the bundled logo on every successful load. Called at
     * creation, after an upload succeeds and after a save succeeds.
     */
    public void displayProfileDetails() {
        showProgressDialog();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://clinic-api.example/service/api/lab/profile",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        profileRetried = false;
                        if (jsonObject.length() > 0) {
                            try {
                                String success = jsonObject.getString("success");
                                if (success.equals("true")) {
                                    JSONObject object = jsonObject.getJSONObject("data");
                                    try {
                                        if (!object.isNull("labName")) {
                                            name.setText(object.getString("labName"));
                                        }
                                        if (!object.isNull("labMobile")) {
                                            mobile.setText(object.getString("labMobile"));
                                        }
                                        if (!object.isNull("labAddress")) {
                                            location.setText(object.getString("labAddress").trim());
                                        } else {
                                            location.setText("");
                                        }
                                        profilePic.setImageResource(R.drawable.dot_logo);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dismissDialog();
                                } else {
                                    // On failure, the "errors" value is read as a string, parsed
                                    // as a JSON array, and only its first entry is shown. For
                                    // example, ["Not found"] shows Not found.
                                    JSONArray array = new JSONArray(jsonObject.getString("errors"));
                                    showToast(array.get(0).toString());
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
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!profileRetried) {
                    profileRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            displayProfileDetails();
                        }
                    }, LabProfile.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count and the
        // backoff multiplier, here 0, 1 and 1.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1));
    }

    /**
     * Loads img_url into the picture through ImageLoader unless the URL contains the text "null",
     * in which case the default profile image is shown. Any exception, including one from a null
     * img_url, is swallowed and the picture is left as it was.
     */
    public void displayProfileImage() {
        Log.d("TAG", "img_url: " + img_url);
        try {
            if (img_url.contains("null") != true) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, profilePic);
            } else {
                profilePic.setImageResource(R.mipmap.profile_pic);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen. Every item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
