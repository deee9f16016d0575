/*
 * Links a signed-in patient to a doctor, using one of five routes picked in a radio group: the
 * patient's own register key, a request for admin help, a doctor found near a searched place, a
 * doctor from the empanelled list, or a referred doctor given by name, hospital and mobile. The
 * radio listener only switches which sections are visible and, for the two list routes, loads
 * doctors into a dropdown. Picking a doctor there copies that doctor's register key into the
 * locked key field. On submit, validateRegisterKey checks the chosen route, and submit posts the
 * profile's mobile number with either the key or the referral details. The request queue, the
 * doctor list and its adapter, the chosen button rb and one progress dialog are shared by these
 * methods.
 */
package com.evlevan.dot.Patient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctoradapters.NearbyDocAdapter_Registration;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.registrations.PatientRegistration;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;
import com.evlevan.dot.services.VolleyPostRequestWithoutSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the action bar, toast, snackbar, progress and alert helpers used below from BaseActivity or
 * its ancestors.
 */
public class PatientAdvancedRegistration extends BaseActivity {
    RequestQueue requestQueue;
    Button submit;
    TextInputLayout layout_registerKey, layout_refer_name, layout_refer_hosp, layout_refer_mobile;
    EditText registerKey, edt_refer_name, edt_refer_mobile, edt_refer_hosp, etReferralMobile;
    RadioGroup radioGroup;
    /**
     * rb is the button last checked in radioGroup. It stays null until the user picks an option,
     * so validateRegisterKey tests it for null before submit reads rb.getId().
     */
    RadioButton rb, rb_pregnant;
    /**
     * Filled from the admin dialog just before adminHelp runs. It holds at most 10 characters
     * because of that dialog's length filter.
     */
    String adminHelpMobile;
    TextView tvSkip;
    /**
     * Reread from the cached patient profile on each submit. If the profile has no mobileNumber,
     * the exception is only printed and the field keeps its earlier value, which is null on the
     * first attempt.
     */
    String mobileForAdvRegistration;
    JSONObject profile_data;

    RelativeLayout nearaby_doctors, rlReferralLayout, ref_doc_lay;
    /**
     * Backing list for the doctor dropdown, shared by getNearByDoctors and getEmpanelledDocList.
     * Each clears it when it sends its request, so a new search replaces the previous results
     * instead of adding to them.
     */
    ArrayList<IdNameModel> doctorsList = new ArrayList<>();
    AutoCompleteTextView doctor;
    NearbyDocAdapter_Registration nearbyDocAdapter_registration;
    /**
     * Set when a dropdown entry is picked. Only the nearby-doctors picker fills doctorId; submit
     * reads neither, because it sends only the copied register key.
     */
    String doctorName, doctorId;
    /**
     * One non-cancelable progress dialog is shared by both doctor loaders. Each exit path of their
     * reply and error listeners dismisses it, because the user cannot close it.
     */
    ProgressDialog pd;

    AutocompleteSupportFragment autocompleteFragment, autocompleteFragmentDoctors;
    LinearLayout fragment_doctors_layout;
    String placeName, placeNameDoctor;
    /**
     * latDoctor and longDoctor hold the coordinates of the place picked in the doctors search box.
     * getNearByDoctors reads them from these fields, not from parameters.
     */
    Double latitude, longitude, latDoctor, longDoctor;
    /**
     * Limits Places results to coordinates, name and address. onPlaceSelected relies on LAT_LNG
     * and NAME being in this list, because the Places SDK fills only the fields that are
     * requested.
     */
    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_advanced_registration);
        customActiobar(getResources().getString(R.string.adv_registration));

        // Uses the application-wide Volley queue, so every request made by this screen goes
        // through one queue.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        submit = findViewById(R.id.submit);

        registerKey = (EditText) findViewById(R.id.registerKey);
        layout_registerKey = findViewById(R.id.layout_registerkey);
        radioGroup = findViewById(R.id.help_pickdr_text);
        nearaby_doctors = findViewById(R.id.nearaby_doctors);
        ref_doc_lay = findViewById(R.id.ref_doc_lay);
        fragment_doctors_layout = findViewById(R.id.fragment_doctors_layout);
        rlReferralLayout = findViewById(R.id.referral_layout);
        tvSkip = findViewById(R.id.skip);
        doctor = findViewById(R.id.search_doctor);

        layout_refer_name = findViewById(R.id.layout_refer_name);
        layout_refer_hosp = findViewById(R.id.layout_refer_hosp);
        layout_refer_mobile = findViewById(R.id.layout_refer_mobile);
        edt_refer_name = findViewById(R.id.edt_refer_name);
        edt_refer_mobile = findViewById(R.id.edt_refer_mobile);
        edt_refer_hosp = findViewById(R.id.edt_refer_hosp);
        etReferralMobile = findViewById(R.id.reference_mobile);

        // Skip only hides the referral block. It does not change the chosen option or any field
        // value.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReferralLayout.setVisibility(View.GONE);
            }
        });

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The guard keeps the Places SDK from being initialized again each time this activity
            // is created. Initialization must happen before the autocomplete fragment below is
            // used.
            Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));
        }

        // The fragment comes from the layout inflated by setContentView above, so this lookup must
        // stay after that call.
        autocompleteFragmentDoctors = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.search_location_doctors);

        // Specify the types of place data to return.
        autocompleteFragmentDoctors.setPlaceFields(fields);

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragmentDoctors.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The name and coordinates are stored before the request is made, because
                // getNearByDoctors builds its body from latDoctor and longDoctor.
                placeNameDoctor = place.getName().toString();
                latDoctor = place.getLatLng().latitude;
                longDoctor = place.getLatLng().longitude;
                getNearByDoctors();
            }

            @Override
            public void onError(Status status) {
                // A failed or cancelled place search is only logged. No doctor request is sent.
                Log.i("Dr Reg", "An error occurred: " + status);
            }
        });

        // The listener only arranges the UI and loads lists. Nothing reaches the link endpoint
        // until submit is pressed.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            rb = group.findViewById(checkedId);
            // A cleared check reports -1. findViewById then matches no view, so rb becomes null,
            // the layout stays as it was, and a later submit asks the user to pick an option.
            if (rb == null || checkedId <= -1) {
                return;
            }
            // Own-key route: the key field is emptied and made editable, which drops any key
            // copied from an earlier doctor pick.
            if (rb.getId() == R.id.havekey) {
                layout_registerKey.setVisibility(View.VISIBLE);
                ref_doc_lay.setVisibility(View.GONE);
                registerKey.setText("");
                registerKey.setEnabled(true);
                nearaby_doctors.setVisibility(View.GONE);
            } else if (rb.getId() == R.id.admin_help) {
                layout_registerKey.setVisibility(View.GONE);
                nearaby_doctors.setVisibility(View.GONE);
                ref_doc_lay.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PatientAdvancedRegistration.this, R.style.MyAlertDialogStyleRegistration);
                LinearLayout lay = new LinearLayout(PatientAdvancedRegistration.this);
                lay.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Margins are in pixels, 50 on the left and right and 10 on the top and bottom,
                // around the number field.
                params.setMargins(50, 10, 50, 10);

                final EditText content = new EditText(PatientAdvancedRegistration.this);
                lay.addView(content, params);
                builder.setView(lay);
                content.setPadding(10, 10, 10, 10);
                content.setInputType(InputType.TYPE_CLASS_PHONE);
                content.setHintTextColor(getResources().getColor(R.color.text_color));
                content.setTextColor(getResources().getColor(R.color.primary_darklight));
                content.setBackground(getResources().getDrawable(R.drawable.custom_edittext));
                builder.setMessage("Admin Help?");
                content.setHint("Enter Your Phone Number");
                // Caps the typed number at 10 characters. An 11th keystroke is dropped by the
                // filter.
                content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                // The empty listener is given only so the dialog creates a positive button, whose
                // click handler is replaced below.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                final AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
                // getButton returns the button only after show() has run, which is why the handler
                // is attached after that call.
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // Own click handler so the dialog stays open until a number is entered
                button.setOnClickListener(view -> {
                    Boolean wantToCloseDialog = false;
                    // Only emptiness is checked, so any 1 to 10 characters the phone keypad allows
                    // are accepted and sent.
                    if (content.getText().toString().length() == 0) {
                        showToast("Please enter Mobile Number");
                        wantToCloseDialog = false;

                    } else {
                        // The phone number is stored in adminHelpMobile, and adminHelp() appends
                        // that value to the request path.
                        adminHelpMobile = content.getText().toString();
                        adminHelp();
                        wantToCloseDialog = true;
                    }
                    if (wantToCloseDialog)
                        mAlertDialog.dismiss();
                });
            } else if (rb.getId() == R.id.get_nearby) {
                // Nearby route: the old list, the picked doctor and the key are cleared, and the
                // place search is shown. The key field stays visible but disabled, so a key can
                // only arrive through a dropdown pick.
                if (nearbyDocAdapter_registration != null) {
                    nearbyDocAdapter_registration.clear();
                }
                doctorsList.clear();
                doctor.setText("");
                registerKey.setText("");
                layout_registerKey.setVisibility(View.VISIBLE);
                ref_doc_lay.setVisibility(View.GONE);
                fragment_doctors_layout.setVisibility(View.VISIBLE);
                nearaby_doctors.setVisibility(View.VISIBLE);
                registerKey.setEnabled(false);
            } else if (rb.getId() == R.id.empanelled_doc) {
                if (nearbyDocAdapter_registration != null) {
                    nearbyDocAdapter_registration.clear();
                }
                doctor.setText("");
                registerKey.setText("");
                layout_registerKey.setVisibility(View.VISIBLE);
                fragment_doctors_layout.setVisibility(View.GONE);
                nearaby_doctors.setVisibility(View.VISIBLE);
                registerKey.setEnabled(false);
                ref_doc_lay.setVisibility(View.GONE);
                getEmpanelledDocList();
            } else if (rb.getId() == R.id.refer_doc) {
                layout_registerKey.setVisibility(View.GONE);
                fragment_doctors_layout.setVisibility(View.GONE);
                nearaby_doctors.setVisibility(View.GONE);
                ref_doc_lay.setVisibility(View.VISIBLE);
            }
        });

        //click listener for the submit button in layout
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on each press, before validation, so an offline user
                // sees the no-internet snackbar even when fields are empty.
                final NetworkConnectionDetector connectionDetector = new NetworkConnectionDetector(PatientAdvancedRegistration.this);
                Boolean isInternetPresent = connectionDetector.isConnectingToInternet();

                if (isInternetPresent) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        // Created last in onCreate, but the loaders are called only from listener callbacks that
        // fire after onCreate returns, so pd is set by the time they call show().
        pd = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        pd.setMessage("Searching for Doctors.....");
        pd.setCancelable(false);
    }

    //validation for the registerKey id entered and submit form
    public void submitForm() {
        // Each failed check shows its own message and stops here, so submit runs only when rb is
        // set and is not the admin-help option.
        if (!validateRegisterKey()) {
            return;
        }
        submit();
    }

    //creating a post request to send the json object
    private void submit() {
        // The dialog opened here is closed by dismissDialog on each response branch, in the JSON
        // catch and in the error listener.
        showProgressDialog();
        JSONObject js = new JSONObject();
        profile_data = PregAppApplication.getPatientProfileDetails();
        try {
            // Reads the patient's mobile number from the cached profile. It is sent with every
            // route as the account to link.
            mobileForAdvRegistration = PregAppApplication.getPatientProfileDetails().getString("mobileNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("mobileNumber", mobileForAdvRegistration);
            // All three key routes send the key field as registerKey. For the nearby and
            // empanelled routes, that text came from a dropdown pick.
            if (rb.getId() == R.id.havekey) {
                js.put("registerKey", registerKey.getText().toString());
            }else if (rb.getId() == R.id.get_nearby) {
                js.put("registerKey", registerKey.getText().toString());
            } else if (rb.getId() == R.id.empanelled_doc) {
                js.put("registerKey", registerKey.getText().toString());
            }else if (rb.getId() == R.id.refer_doc) {
                // The referral route sends no key. The doctor's mobile, hospital and name go under
                // the keys prefix, bloodGroup and middleName, next to mobileNumber.
                js.put("prefix", edt_refer_mobile.getText().toString());
                js.put("bloodGroup", edt_refer_hosp.getText().toString());
                js.put("middleName", edt_refer_name.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("object", String.valueOf(js));
        VolleyPostRequest volleyPostRequest = new VolleyPostRequest(getApplicationContext(),"https://app.example/api/patient/link", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result;
                try {
                    Log.d("response", String.valueOf(response));
                    // The reply's success field decides the outcome: true shows a non-cancelable
                    // success dialog, false shows the server's message as a toast, and any other
                    // value shows a generic failure alert.
                    result = response.getString("success");
                    if (result.equals("true")) {
                        dismissDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(PatientAdvancedRegistration.this);
                        builder.setTitle(getString(R.string.successfully_registered));
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.successfully_registered_patient));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK opens Login. Because the dialog is non-cancelable, back or
                                // outside taps cannot close it, so this button is the only way
                                // out.
                                final Intent intent = new Intent(PatientAdvancedRegistration.this, Login.class);
                                startActivity(intent);
                            }
                        });
                        builder.show();

                    } else if (result.equals("false")) {
                        showToast(response.getString("message"));
                        dismissDialog();
                    } else {
                        dismissDialog();
                        alertBox(PatientAdvancedRegistration.this, null, getString(R.string.registered_failed));
                    }
                } catch (JSONException e) {
                    // Reached when success is missing, or when false comes without a message: the
                    // toast call throws before its dismissDialog, so this branch closes the
                    // progress dialog instead.
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures close the progress dialog and log a line. No message
                // is shown to the user.
                dismissDialog();
                Log.i(PatientRegistration.TAG_PATIENT_REGISTRATION, "in error listener");
            }
        });


        requestQueue.add(volleyPostRequest);

        // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier. The doctor loaders and adminHelp use the same policy.
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    //registerKey input validation
    private boolean validateRegisterKey() {
        // Null means no option has been chosen yet, or the check was cleared.
        if (rb == null){
            snackBarText("Please select one option");
            return false;
        }
        // Admin help never passes validation. Its request was already sent from the dialog when
        // the option was picked, and pressing submit only repeats that a key is needed.
        if (rb.getId() == R.id.admin_help) {
            snackBarText("Doctor register key is mandatory to Register. Soon our Admin team will contact you");
            return false;
        }
        else if (rb.getId() == R.id.refer_doc) {
            return validateReferDetails();
        }else {
            // For the key routes, an empty key field blocks submit. Because the nearby and
            // empanelled routes disable that field, choosing one of them without picking a doctor
            // fails here with the key error.
            if (registerKey.getText().toString().isEmpty() && (rb.getId() == R.id.empanelled_doc || rb.getId() == R.id.havekey || rb.getId() == R.id.get_nearby)) {
                snackBarText("Doctor Register key is mandatory. Please Enter Register key");
                layout_registerKey.setError(getString(R.string.error_registerKey));
                registerKey.requestFocus();
                return false;
            } else {
                // Clears an error left on the key field by an earlier failed attempt.
                layout_registerKey.setErrorEnabled(false);
            }

        }
        return true;
    }

    /**
     * Checks name, then hospital, then mobile, and stops at the first empty one, so only that
     * field shows an error and takes focus. Only emptiness is tested: a single space counts as
     * filled.
     */
    private boolean validateReferDetails() {
        if (edt_refer_name.getText().toString().isEmpty()) {
            layout_refer_name.setError(getString(R.string.error_doc_name));
            edt_refer_name.requestFocus();
            return false;
        }
        else {
            layout_refer_name.setErrorEnabled(false);
        }
        if (edt_refer_hosp.getText().toString().isEmpty()) {
            layout_refer_hosp.setError(getString(R.string.error_hosp_name));
            edt_refer_hosp.requestFocus();
            return false;
        }
        else {
            layout_refer_hosp.setErrorEnabled(false);
        }
        if (edt_refer_mobile.getText().toString().isEmpty()) {
            layout_refer_mobile.setError(getString(R.string.error_mobile));
            edt_refer_mobile.requestFocus();
            return false;
        }
        else {
            layout_refer_mobile.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * This is called only after a non-empty number was entered in the admin dialog.
     */
    public void adminHelp() {
        // The number is put into the URL path as typed, so entering 12345 requests
        // .../adminHelp/12345. The request has no body.
        VolleyGetRequest getRequest = new VolleyGetRequest("https://app.example/api/adminHelp/" + adminHelpMobile,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A success value of true shows a thank-you dialog whose Ok button
                            // only closes it. Any other value asks the user to try again.
                            String result = response.getString("success");
                            if (result.equals("true")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(PatientAdvancedRegistration.this);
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
                            } else {
                                showToast(getResources().getString(R.string.try_again));
                            }
                        } catch (JSONException e) {
                            // A reply without a success field is only logged, and no message is
                            // shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show Volley's error text as a toast.
                showToast(error.getMessage());
            }
        });
        requestQueue.add(getRequest);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    //To get nearby doctors
    public void getNearByDoctors() {
        // Shown before the request and dismissed on every exit of the reply and error listeners
        // below, since the user cannot cancel it.
        pd.show();
        // Cleared when the request is sent, so results for a newly picked place replace those of
        // the previous place.
        doctorsList.clear();
        Log.d("NearBy_Doctors", "latitude:" + latDoctor);
        Log.d("NearBy_Doctors", "longitude:" + longDoctor);
        JSONObject js = new JSONObject();
        try {
            js.put("latitude", latDoctor);
            js.put("longitude", longDoctor);
            Log.d("NearBy_Doctors", js.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries only the two coordinates and is sent through the sessionless post
        // variant.
        VolleyPostRequestWithoutSession volleyPostRequest = new VolleyPostRequestWithoutSession(getApplicationContext(),"https://app.example/api/provider/nearbyDoctors", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result;
                try {
                    result = response.getString("success");
                    Log.d("response", String.valueOf(response));
                    if (result.equals("true")) {
                        JSONArray data = response.getJSONArray("data");
                        // An empty data array shows the not-available message and closes the
                        // dialog without building an adapter.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                // Every field is read with getString, so an entry missing any key
                                // throws and ends parsing. Entries added before it remain: for
                                // example, if the third entry lacks zipCode, the dropdown keeps
                                // the first two and the catch closes the dialog.
                                JSONObject jsonObject = data.getJSONObject(i);
                                IdNameModel doctors = new IdNameModel();
                                doctors.setId(jsonObject.getString("providerId"));
                                doctors.setName(jsonObject.getString("listName"));
                                doctors.setAddress(jsonObject.getString("address1"));
                                doctors.setZipcode(jsonObject.getString("zipCode"));
                                doctors.setQualification(jsonObject.getString("qualification"));
                                doctors.setExperience(jsonObject.getString("experience"));
                                doctors.setNewFileName(jsonObject.getString("profileImage"));
                                doctors.setRegesterKey(jsonObject.getString("registerKey"));
                                doctorsList.add(doctors);
                                // The adapter is rebuilt over the whole list on each pass, so
                                // after the last pass it shows every parsed doctor. The touch and
                                // focus listeners below open the list by calling showDropDown
                                // directly.
                                nearbyDocAdapter_registration = new NearbyDocAdapter_Registration(PatientAdvancedRegistration.this, android.R.layout.simple_spinner_item, doctorsList);
                                nearbyDocAdapter_registration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                doctor.setThreshold(0);
                                doctor.setAdapter(nearbyDocAdapter_registration);
                                nearbyDocAdapter_registration.notifyDataSetChanged();
                                if(pd!=null) {
                                    pd.dismiss();
                                }
                                // Returning false lets the touch carry on to the text view, so it
                                // still takes focus and places the cursor while the list opens.
                                doctor.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        doctor.showDropDown();
                                        return false;
                                    }
                                });

                                doctor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        if (b) {
                                            doctor.showDropDown();
                                        }
                                    }
                                });
                                // Picking a doctor copies its register key into the disabled key
                                // field, which is what submit sends, and shows the doctor's name
                                // in the search box.
                                doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                        IdNameModel doctors1 = (IdNameModel) adapterView.getAdapter().getItem(position);
                                        doctorName = doctors1.getName();
                                        doctorId = doctors1.getId();
                                        registerKey.setText(doctors1.getRegesterKey());
                                        doctor.setText(doctorName);
                                        Log.d("All doctors", "doctorId : " + doctorId);
                                    }
                                });
                            }
                        } else {
                            showToast(getString(R.string.doctors_not_available));
                            if(pd!=null) {
                                pd.dismiss();
                            }
                        }
                    } else {
                        // A success value other than true shows try-again and closes the dialog.
                        showToast(getString(R.string.try_again));
                        if(pd!=null) {
                            pd.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(pd!=null) {
                        pd.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(pd!=null) {
                    pd.dismiss();
                }
            }
        });
        requestQueue.add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    //Getting list of the approved and empanelled doctors list
    private void getEmpanelledDocList() {
        pd.show();
        doctorsList.clear();

        // A GET with no location or body. Unlike the nearby search, it fetches the full empanelled
        // list each time the option is chosen.
        VolleyGetRequest getRequest = new VolleyGetRequest("https://app.example/api/provider/empanelledDoc",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String result;
                        try {
                            result = response.getString("success");
                            Log.d("response", String.valueOf(response));
                            if (result.equals("true")) {
                                JSONArray data = response.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        IdNameModel doctors = new IdNameModel();
                                        // Only listName and registerKey are required. The other
                                        // fields are copied only when present and not JSON null,
                                        // so a doctor without an address still appears, and an
                                        // entry lacking registerKey ends parsing.
                                        doctors.setName(jsonObject.getString("listName"));
                                        if (!jsonObject.isNull("address1")) {
                                            doctors.setAddress(jsonObject.getString("address1"));
                                        }
                                        if (!jsonObject.isNull("zipCode")) {
                                            doctors.setZipcode(jsonObject.getString("zipCode"));
                                        }
                                        if (!jsonObject.isNull("qualification")) {
                                            doctors.setQualification(jsonObject.getString("qualification"));
                                        }
                                        if (!jsonObject.isNull("experience")) {
                                            doctors.setExperience(jsonObject.getString("experience"));
                                        }
                                        if (!jsonObject.isNull("profileImage")) {
                                            doctors.setNewFileName(jsonObject.getString("profileImage"));
                                        }
                                        doctors.setRegesterKey(jsonObject.getString("registerKey"));
                                        doctorsList.add(doctors);
                                        // As in the nearby loader, the adapter covers the whole
                                        // list parsed so far, and the dialog is closed once the
                                        // first entry is added.
                                        nearbyDocAdapter_registration = new NearbyDocAdapter_Registration(PatientAdvancedRegistration.this, android.R.layout.simple_spinner_item, doctorsList);
                                        nearbyDocAdapter_registration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        doctor.setThreshold(0);
                                        doctor.setAdapter(nearbyDocAdapter_registration);
                                        nearbyDocAdapter_registration.notifyDataSetChanged();
                                        if(pd!=null) {
                                            pd.dismiss();
                                        }
                                        doctor.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                doctor.showDropDown();
                                                return false;
                                            }
                                        });

                                        doctor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View view, boolean b) {
                                                if (b) {
                                                    doctor.showDropDown();
                                                }
                                            }
                                        });
                                        doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                                // Unlike the nearby picker, this one does not set
                                                // doctorId. Submit sends only the copied key in
                                                // either case.
                                                IdNameModel doctors1 = (IdNameModel) adapterView.getAdapter().getItem(position);
                                                doctorName = doctors1.getName();
                                                registerKey.setText(doctors1.getRegesterKey());
                                                doctor.setText(doctorName);
                                            }
                                        });
                                    }
                                } else {
                                    showToast(getString(R.string.doctors_not_available));
                                    if(pd!=null) {
                                        pd.dismiss();
                                    }
                                }
                            } else {
                                showToast(getString(R.string.try_again));
                                if(pd!=null) {
                                    pd.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(pd!=null) {
                                pd.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only close the progress dialog. No message is shown.
                if(pd!=null) {
                    pd.dismiss();
                }
            }
        });
        requestQueue.add(getRequest);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
