/*
 * Shows the pharmacy's name, mobile and address from the server and lets the user edit the name
 * and address. onCreate locks the fields and starts the load. The edit icon unlocks them and
 * raises the keyboard; Save checks connectivity, checks that neither field is blank after
 * trimming, posts both values, and on success locks the form and reloads it. Both requests handle
 * errors the same way. An error with an HTTP response is reported as server down, the first error
 * without one logs in again via SessionTimeout and reruns the request, and a second one gives up.
 */
package com.evlevan.dot.pharmacy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pharmacy's profile: name, mobile and address. Edit unlocks the name and the address, and
 * Save posts them to the edit endpoint and reloads the profile.
 */
public class PharmacyProfile extends BaseActivity implements View.OnClickListener {

    public static String TAG_PharmacyProfile = "Pharmacy Profile";
    EditText name, mobile, address;
    TextInputLayout layout_name, layout_address;
    ImageView editProfile;
    Button save;
    /**
     * One-shot retry flags, one for save and one for load; each is cleared by any successful
     * response to its request.
     */
    boolean saveRetried, profileRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacy_profile_screen);
        customActiobar("Pharmacy Profile");

        name = findViewById(R.id.pharmacy_name);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        layout_name = findViewById(R.id.layout_name);
        layout_address = findViewById(R.id.layout_address);
        editProfile = findViewById(R.id.edit_profile);
        save = findViewById(R.id.save);

        editProfile.setOnClickListener(this);
        save.setOnClickListener(this);

        // The form is locked before the load, so the loaded values appear read-only.
        setEditable(false);
        displayProfileDetails();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_profile:
                // The fields are enabled before requestFocus, because a disabled or unfocusable
                // view cannot take focus.
                setEditable(true);
                name.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard for the name field that has just been focused.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;

            case R.id.save:
                // Connectivity is checked before validation, so an offline tap shows only the
                // snackbar.
                if (new NetworkConnectionDetector(this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    private void setEditable(boolean editable) {
        name.setEnabled(editable);
        name.setFocusable(editable);
        name.setFocusableInTouchMode(editable);
        address.setEnabled(editable);
        address.setFocusable(editable);
        address.setFocusableInTouchMode(editable);
        // Mobile is disabled in both states, so this form never makes it editable.
        mobile.setEnabled(false);
        // The edit icon is made INVISIBLE, which keeps its space, while Save is made GONE, which
        // frees its space.
        editProfile.setVisibility(editable ? View.INVISIBLE : View.VISIBLE);
        save.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void submitForm() {
        // Name is checked first, and the method returns at the first blank field, so only one
        // error shows at a time. A name of "  " trims to empty and fails. A field that passes has
        // any earlier error cleared with setErrorEnabled(false).
        if (name.getText().toString().trim().isEmpty()) {
            layout_name.setError(getString(R.string.error_name));
            name.requestFocus();
            return;
        }
        layout_name.setErrorEnabled(false);
        if (address.getText().toString().trim().isEmpty()) {
            layout_address.setError("Enter the address");
            address.requestFocus();
            return;
        }
        layout_address.setErrorEnabled(false);
        saveProfile();
    }

    public void saveProfile() {
        showProgressDialog();
        JSONObject obj = new JSONObject();
        try {
            // Both values are sent trimmed, and mobile is not part of the request.
            obj.put("pharmacyName", name.getText().toString().trim());
            obj.put("pharmacyAddress", address.getText().toString().trim());
        } catch (JSONException je) {
            je.printStackTrace();
        }

        VolleyPostRequestNew vprn = new VolleyPostRequestNew(Request.Method.POST, ServerRequests.EditPharmacyProfile, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        saveRetried = false;
                        dismissDialog();
                        try {
                            // Success needs a non-empty reply whose success field reads "true" as
                            // text. The form is then locked and reloaded from the server instead
                            // of keeping the typed values.
                            if (object.length() > 0 && object.getString("success").equals("true")) {
                                setEditable(false);
                                displayProfileDetails();
                                Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                if (volleyError.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!saveRetried) {
                    saveRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            saveProfile();
                        }
                    }, PharmacyProfile.this);
                } else {
                    // After its one retry, a final failure is shown as no internet rather than try
                    // again.
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(vprn);
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    public void displayProfileDetails() {
        showProgressDialog();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(ServerRequests.getPharmacyProfile,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        profileRetried = false;
                        dismissDialog();
                        if (jsonObject.length() > 0) {
                            try {
                                if (jsonObject.getString("success").equals("true")) {
                                    JSONObject object = jsonObject.getJSONObject("data");
                                    // Null fields show as empty text; only the address is trimmed.
                                    name.setText(object.isNull("pharmacyName") ? "" : object.getString("pharmacyName"));
                                    mobile.setText(object.isNull("pharmacyMobile") ? "" : object.getString("pharmacyMobile"));
                                    address.setText(object.isNull("pharmacyAddress") ? "" : object.getString("pharmacyAddress").trim());
                                } else {
                                    // On failure, the errors field is read as a string, parsed as
                                    // a JSON array, and its first entry is shown. An empty array
                                    // makes get(0) throw JSONException, which is only printed.
                                    JSONArray array = new JSONArray(jsonObject.getString("errors"));
                                    showToast(array.get(0).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty reply leaves the fields as they were and is only logged.
                            Log.d(TAG_PharmacyProfile, "Response Empty");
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
                    }, PharmacyProfile.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen, and super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
