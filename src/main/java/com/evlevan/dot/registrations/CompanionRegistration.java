/*
 * Runs a screen where the logged-in patient adds a family member, or a member of a group when the
 * GroupId and GroupName extras arrive. The relationship list comes from the application-wide cache
 * in PregAppApplication, or is fetched and then cached. Tapping register checks the connection,
 * validates the fields in a fixed order and posts the member. A request that gets no response at
 * all triggers a session re-login through SessionTimeout and then a resend. After a successful
 * save, the family or group list screen is reopened with the same group extras.
 */
package com.evlevan.dot.registrations;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CompanionRegistration: the logged-in patient adds a family member (or a member of one of the
 * patient's groups when the GroupId and GroupName extras are given). After a successful save the
 * family list is opened again so it reloads.
 */
public class CompanionRegistration extends BaseActivity {

    TextInputLayout layout_name, layout_dob, layout_mobile;
    EditText name, dob, mobile;
    Spinner spinner_relationship;
    RadioGroup radio_gender;
    RadioButton radio_female, radio_male;
    Button register;
    /**
     * Both stay null when the screen is opened without extras; a null groupId means a plain family
     * member, and groupId is then left out of the request.
     */
    String groupId, groupName;
    /**
     * Spinner labels, kept in step with relationshipIds so that one spinner position indexes both
     * lists; index 0 is always the "Select Relationship" placeholder.
     */
    ArrayList<String> relationships = new ArrayList<>();
    /**
     * Server ids matching relationships by index; the placeholder's id is "0".
     */
    ArrayList<String> relationshipIds = new ArrayList<>();
    ArrayAdapter<String> relationshipAdapter;
    /**
     * Holds the last picked birth date, so the picker reopens on it instead of on today.
     */
    Calendar myCalendar;
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is; the same dd-MM-yyyy text is
     * what gets sent as dateOfBirth.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Allows only one re-login and refetch after a relationship request fails with no response, so
     * a lasting outage cannot loop forever.
     */
    boolean relationshipsRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companion_registration_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString("GroupId");
            groupName = extras.getString("GroupName");
        }
        if (groupName != null) {
            customActiobar(groupName);
        } else {
            customActiobar("Add Family Member");
        }

        name = (EditText) findViewById(R.id.name);
        dob = (EditText) findViewById(R.id.dob);
        mobile = (EditText) findViewById(R.id.mobile);
        layout_name = (TextInputLayout) findViewById(R.id.layout_name);
        layout_dob = (TextInputLayout) findViewById(R.id.layout_dob);
        layout_mobile = (TextInputLayout) findViewById(R.id.layout_mobile);
        spinner_relationship = (Spinner) findViewById(R.id.spinner_relationship);
        radio_gender = (RadioGroup) findViewById(R.id.radio_gender);
        radio_female = (RadioButton) findViewById(R.id.radio_female);
        radio_male = (RadioButton) findViewById(R.id.radio_male);
        register = (Button) findViewById(R.id.register);

        // Female is the default; addMember sends "Male" only when the male button is checked, and
        // "Female" otherwise.
        radio_female.setChecked(true);
        // The adapter wraps the relationships list itself, so showRelationships only has to refill
        // that list and call notifyDataSetChanged.
        relationshipAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, relationships);
        spinner_relationship.setAdapter(relationshipAdapter);
        // A cached relationship object from an earlier fetch is reused, which avoids a network
        // call on every visit.
        if (PregAppApplication.getRelationshipType() != null) {
            showRelationships(PregAppApplication.getRelationshipType());
        } else {
            getRelationshipTypes();
        }

        myCalendar = Calendar.getInstance();
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dg = new DatePickerDialog(CompanionRegistration.this, dobListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current moment keeps a birth date in the future from
                // being chosen.
                dg.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dg.show();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is validated or sent; a snackbar tells the user
                // instead.
                if (new NetworkConnectionDetector(CompanionRegistration.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    DatePickerDialog.OnDateSetListener dobListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as Calendar expects, so it goes in unchanged; the
            // picker's month 0 is formatted as "01".
            myCalendar.set(year, monthOfYear, dayOfMonth);
            dob.setText(sdf.format(myCalendar.getTime()));
        }
    };

    // Relationships are the companion types that /api/getDetails returns.
    private void showRelationships(JSONObject relationshipType) {
        // Both lists are cleared together so that they keep the same length and their indices stay
        // aligned.
        relationships.clear();
        relationshipIds.clear();
        relationships.add("Select Relationship");
        relationshipIds.add("0");
        JSONArray array = relationshipType.optJSONArray("relationshipTypes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject relation = array.optJSONObject(i);
                // Entries without a relationshipType are skipped along with their id, which keeps
                // the two lists paired.
                if (relation != null && !relation.isNull("relationshipType")) {
                    relationships.add(relation.optString("relationshipType"));
                    relationshipIds.add(relation.optString("relationshipTypeId"));
                }
            }
        }
        relationshipAdapter.notifyDataSetChanged();
        // Going back to the placeholder forces the user to pick again after the list is reloaded.
        spinner_relationship.setSelection(0);
    }

    private void getRelationshipTypes() {
        VolleyGetRequest request = new VolleyGetRequest("https://api.example/dot/api/getDetails", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any response, good or bad, resets the retry guard so that a later failure can
                // again try one re-login.
                relationshipsRetried = false;
                try {
                    // If "success" is missing, getString throws and the catch below swallows it,
                    // leaving only the placeholder in the spinner.
                    if (response.getString("success").equals("true")) {
                        // The data object is cached before it is shown, so later visits skip the
                        // fetch.
                        PregAppApplication.setRelationshipType(response.getJSONObject("data"));
                        showRelationships(response.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A networkResponse means the server answered with an error status. No response at
                // all is taken as a possible expired session: one re-login and refetch, then a
                // no-internet toast.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!relationshipsRetried) {
                    relationshipsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The refetch runs whether or not the login reports success;
                            // relationshipsRetried is still true, so a second failure ends in the
                            // toast.
                            getRelationshipTypes();
                        }
                    }, CompanionRegistration.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
    }

    /**
     * Validation stops at the first failing field, in the order name, relationship, date of birth,
     * mobile, so only one error shows at a time.
     */
    private void submitForm() {
        if (!validateName()) {
            return;
        }
        if (!validateRelationship()) {
            return;
        }
        if (!validateDob()) {
            return;
        }
        if (!validateMobile()) {
            return;
        }
        addMember();
    }

    private boolean validateName() {
        if (name.getText().toString().trim().length() == 0) {
            layout_name.setError(getString(R.string.error_name));
            name.requestFocus();
            return false;
        }
        layout_name.setErrorEnabled(false);
        return true;
    }

    private boolean validateRelationship() {
        // A position of -1 (nothing selected) or 0 (the placeholder) both fail.
        if (spinner_relationship.getSelectedItemPosition() <= 0) {
            // The error marker goes on the spinner's visible item view, which can be null, for
            // example before the adapter has any items.
            TextView errorText = (TextView) spinner_relationship.getSelectedView();
            if (errorText != null) {
                errorText.setError("");
                errorText.setTextColor(Color.RED);
            }
            showToast("Please select the relationship");
            return false;
        }
        return true;
    }

    private boolean validateDob() {
        if (dob.getText().toString().trim().isEmpty()) {
            layout_dob.setError("Please select the date of birth");
            return false;
        }
        layout_dob.setErrorEnabled(false);
        return true;
    }

    // The mobile is optional for a family member; when given it must be 10 digits not starting with 0.
    private boolean validateMobile() {
        String number = mobile.getText().toString();
        // An empty mobile passes. Otherwise it needs exactly 10 characters and no leading "0":
        // "9876543210" passes, while "0876543210" and "98765" fail.
        if (number.isEmpty() || (!number.startsWith("0") && number.length() == 10)) {
            layout_mobile.setErrorEnabled(false);
            return true;
        }
        layout_mobile.setError(getString(R.string.error_mobile));
        mobile.requestFocus();
        return false;
    }

    public void addMember() {
        // The button stays disabled until either callback runs, which blocks a second submit while
        // the request is in flight.
        showProgressDialog();
        register.setEnabled(false);
        JSONObject member = new JSONObject();
        try {
            member.put("firstName", name.getText().toString().trim());
            // The id is looked up by the same spinner position as the label, which relies on the
            // two lists staying aligned.
            member.put("relationshipTypeId", relationshipIds.get(spinner_relationship.getSelectedItemPosition()));
            member.put("relationship", spinner_relationship.getSelectedItem().toString());
            member.put("dateOfBirth", dob.getText().toString());
            member.put("gender", radio_male.isChecked() ? "Male" : "Female");
            // The mobile is sent only when one was typed, since validateMobile allows it to be
            // empty.
            if (!mobile.getText().toString().isEmpty()) {
                member.put("mobileNumber", mobile.getText().toString());
            }
            if (groupId != null) {
                member.put("groupId", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew memberRequest = new VolleyPostRequestNew("https://api.example/dot/api/patient/patientSupportCreate", member, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                register.setEnabled(true);
                try {
                    if (response.getString("success").equals("true")) {
                        showToast(getResources().getString(R.string.successfully_registered));
                        Intent intent = new Intent(CompanionRegistration.this, CompanionMemActivity.class);
                        // CLEAR_TOP brings back an existing list screen and closes the screens
                        // above it; the group extras are added so the list reopens on the same
                        // group and reloads.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (groupId != null) {
                            intent.putExtra("GroupId", groupId);
                            intent.putExtra("GroupName", groupName);
                        }
                        startActivity(intent);
                        finish();
                    } else if (!response.isNull("errors")) {
                        JSONArray eArray = new JSONArray(response.getString("errors"));
                        showToast(eArray.get(0).toString());
                    } else {
                        showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is reported to the user as a failed registration.
                    showToast(getResources().getString(R.string.registered_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                register.setEnabled(true);
                // An error status from the server gets a toast. No response at all leads to a
                // re-login and a resend of the whole request.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The resend happens only when the login reports success; addMember
                            // then rebuilds the JSON from the fields as they are now.
                            if (result) {
                                addMember();
                            }
                        }
                    }, CompanionRegistration.this);
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(memberRequest);
        memberRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
