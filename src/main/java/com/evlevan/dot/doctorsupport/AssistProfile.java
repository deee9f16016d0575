/*
 * An activity screen that loads the provider-support profile from the server into name, mobile and
 * gender fields, and lets the user unlock name and gender for editing and post them back. onCreate
 * binds the views and starts getProfileDetails. onClick handles the edit, photo and save taps, but
 * only while a connection is reported. submitForm checks the name, then the gender, before
 * saveProfile posts. The fetched data is also handed to PregAppApplication, and its list name is
 * written to the "MyPref" shared preferences. A save that fails with no network response triggers
 * one session login and a repeat of saveProfile, guarded by saveRetried.
 */
package com.evlevan.dot.doctorsupport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.Utility;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistProfile extends BaseActivity implements View.OnClickListener {
    TextInputLayout layout_name, layout_mobile, layout_email;
    EditText name, mobile, email;
    TextView editProfile;
    /**
     * Request code given to startActivityForResult for the gallery picker, so its result can be
     * told apart from the camera's code 2.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton, rbMale, rbFemale;
    Button save, upload;
    String KEY_IMAGE = "image";
    private int CAMERA_REQUEST = 2;
    /**
     * Records which chooser option was tapped; it is set even when the permission check fails and
     * no intent is started.
     */
    private String userChoosenTask;
    Boolean flag_edit = false, flag_profile = false;
    /**
     * Set to true just before the login-and-retry and reset on every successful save response, so
     * each failing save chain gets at most one automatic retry.
     */
    boolean saveRetried = false;
    MultipartEntityBuilder entity;
    ArrayList<File> mFile = new ArrayList<File>();
    /**
     * Set to 1 by both photo options; being static, its value belongs to the class rather than to
     * one activity instance.
     */
    public static int imageUploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist__profile);
        customActiobar(getString(R.string.profile));

        name = (EditText) findViewById(R.id.assist_name);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.emailId);

        layout_name = (TextInputLayout) findViewById(R.id.layout_name);
        layout_mobile = (TextInputLayout) findViewById(R.id.layout_mobile);
        layout_email = (TextInputLayout) findViewById(R.id.layout_email);

        radioSexGroup = (RadioGroup) findViewById(R.id.radioGroup);

        rbMale = (RadioButton) findViewById(R.id.male);
        rbFemale = (RadioButton) findViewById(R.id.female);

        save = (Button) findViewById(R.id.save_details);


        editProfile = (TextView) findViewById(R.id.edit_profile);
        editProfile.setOnClickListener(this);


        save.setOnClickListener(this);
        // The profile fetch starts on every creation and, unlike the click actions, is not gated
        // by the connectivity check.
        getProfileDetails();
    }

    @Override
    public void onClick(View view) {
        // The connectivity check wraps every branch, so with no connection edit, photo and save
        // all do nothing beyond the snackbar.
        if (new NetworkConnectionDetector(this).isConnectingToInternet()) {
            switch (view.getId()) {
                case R.id.edit_profile:
                    // Entering edit mode hides the edit link, forces the keyboard open, makes the
                    // name focusable, enables both gender buttons and shows save; mobile and email
                    // stay as they were. saveProfile's success handler reverses these steps.
                    editProfile.setVisibility(View.INVISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    name.requestFocus();
                    name.setFocusable(true);
                    name.setFocusableInTouchMode(true);
                    rbFemale.setEnabled(true);
                    rbMale.setEnabled(true);
                    radioSexGroup.setFocusable(true);
                    radioSexGroup.setFocusableInTouchMode(true);
                    save.setVisibility(View.VISIBLE);
                    break;
                case R.id.profilePic:
                    // The profile flag is cleared before the chooser dialog opens.
                    flag_profile = false;
                    showFileChooser();
                    break;
                case R.id.save_details:
                    submitForm();
                    break;
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }

    }

    /************************************************* Form Validation ***********************************************/

    private boolean validateName() {
        // No trimming is done, so a name of only spaces has a length above zero and passes.
        if (name.getText().toString().length() == 0) {
            layout_name.setError(getString(R.string.error_name));
            name.requestFocus();
            return false;
        } else {
            layout_name.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateGender() {
        // RadioGroup reports -1 when no button is checked.
        if (radioSexGroup.getCheckedRadioButtonId() == -1) {
            showToast("Please Select Gender");
            return false;
        }
        return true;
    }


    // Submitting Form
    private void submitForm() {
        // Name is checked first, so when both fail only the name error appears; the gender toast
        // shows only once the name is filled.
        if (!validateName()) {
            return;
        }
        if (!validateGender()) {
            return;
        } else {
            saveProfile();
        }

    }

    // Method to take pic from camera
    private void cameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The captured image comes back through the activity result tagged with CAMERA_REQUEST.
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    // Activity to get images from Gallery
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);

    }

    // Function to show File Choose from Gallery or Camera
    private void showFileChooser() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                boolean result = Utility.checkPermission(AssistProfile.this);
                // Options are matched by comparing their labels with the same literals used in the
                // array, so changing a label in options means changing the comparison too.
                if (options[item].equals("Take Photo")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Take Photo";
                    // When Utility.checkPermission returns false, the intent is not started, but
                    // imageUploadFile and userChoosenTask have already been set.
                    if (result)
                        cameraIntent();
                } else if (options[item].equals("Choose from Gallery")) {
                    imageUploadFile = 1;
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();
                }


            }
        });
        builder.show();
    }

    /************************************************* Get Profile Details ***********************************************/
    public void getProfileDetails() {
        VolleyGetRequest getProfileDetails = new VolleyGetRequest("https://portal.example/app/api/providerSupport/profile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("xxx", response.toString());
                // An empty JSON object skips all handling, including dismissDialog.
                if (response.length() > 0) {
                    try {
                        if (response.getString("success").equals("true")) {


                            JSONObject dataObject = response.getJSONObject("data");


                            // The whole data object is stored application-wide and read back,
                            // because listName is taken from this outer object while dataObject is
                            // reassigned below to the nested providerSupport object.
                            PregAppApplication.setDoctorSupportProfileDetails(dataObject);
                            JSONObject profileDetails;
                            profileDetails = PregAppApplication.getDoctorSupportProfileDetails();
                            SharedPreferences.Editor edit;


                            dataObject = dataObject.getJSONObject("providerSupport");
                            if (!dataObject.isNull("name")) {
                                name.setText(dataObject.getString("name"));

                            }
                            if (!dataObject.isNull("mobile")) {
                                mobile.setText(dataObject.getString("mobile"));

                            }

                            // Gender "1" checks male and "0" checks female; any other value leaves
                            // both buttons as they were.
                            if (!dataObject.isNull("gender")) {
                                if (!dataObject.isNull("gender")) {
                                    if (dataObject.getString("gender").equals("1")) {
                                        rbMale.setChecked(true);
                                    } else if (dataObject.getString("gender").equals("0")) {
                                        rbFemale.setChecked(true);
                                    }
                                }

                            }


                            // Store the user name in shared preferences
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            edit = settings.edit();
                            edit.putString("username", profileDetails.getString("listName"));

                            // commit writes the username synchronously before the dialog is
                            // dismissed.
                            edit.commit();

                            dismissDialog();

                        } else {
                            // The errors field is parsed from its string form and only the first
                            // entry is shown. Any exception here or above, such as a missing key
                            // or an empty errors array, goes to the catch, which only prints the
                            // trace, so dismissDialog is not reached on that path.
                            JSONArray errors = new JSONArray(response.getString("errors"));
                            showToast(errors.get(0).toString());
                            dismissDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(getProfileDetails);
        // The policy sets a 0 ms initial timeout with Volley's default retry count and backoff
        // multiplier; it is applied after the request is queued.
        getProfileDetails.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /************************************************* Save Profile ***********************************************/
    /*  POST METHOD FOR UPDATING DOCTOR SUPPORT PROFILE. */

    public void saveProfile() {

        // Every response path below dismisses this dialog; a session retry calls saveProfile
        // again, which opens a new one.
        showProgressDialog();
        JSONObject saveprofileObject = new JSONObject();// json object to pass the data


        int selectedId = radioSexGroup.getCheckedRadioButtonId();
        Log.d("profileForm", String.valueOf(selectedId));
        // When called through submitForm, validateGender has ensured selectedId is not -1, so a
        // checked button is found.
        radioSexButton = (RadioButton) findViewById(selectedId);
        try {
            saveprofileObject.put("listName", name.getText().toString());
            // The sex value comes from the checked button's label: "Female" sends "0" and any
            // other label, such as "Male", sends "1", matching the 1/0 gender mapping read in
            // getProfileDetails. A JSONException is ignored, so the object is posted as far as it
            // was built.
            if (radioSexButton.getText().equals("Female")) {
                saveprofileObject.put("sex", "0");
            } else
                saveprofileObject.put("sex", "1");
        } catch (JSONException e) {
        }
        Log.d("saveprofileObject", saveprofileObject.toString());
        VolleyPostRequestNew saveProfileRequest = new VolleyPostRequestNew(Request.Method.POST,
                "https://portal.example/app/api/providerSupport/edit", saveprofileObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("res:", response.toString());
                // Any response clears the retry guard, so a later failure may retry once again.
                saveRetried = false;
                if (response.length() > 0) {
                    try {
                        // A response whose success is not "true" closes the dialog with no message
                        // and leaves edit mode on.
                        if (response.getString("success").equals("true")) {
                            editProfile.setVisibility(View.VISIBLE);
                            name.setFocusable(false);
                            name.setFocusableInTouchMode(false);
                            rbFemale.setEnabled(false);
                            rbMale.setEnabled(false);
                            save.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                } else {
                    // An empty JSON response is reported as a prompt to retry.
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status; that
                // case shows the server-down message and is never retried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {

                    // A failure with no network response is treated as an expired session. The
                    // session login is redone and saveProfile runs again once, which opens another
                    // progress dialog and posts the current form state.
                    if (!saveRetried) {
                        saveRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                saveProfile();
                            }
                        }, AssistProfile.this);
                    } else {
                        // A second failure without a network response, after the one retry, is
                        // reported as no internet.
                        showToast(getResources().getString(R.string.no_internet));
                    }
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(saveProfileRequest);
        saveProfileRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
