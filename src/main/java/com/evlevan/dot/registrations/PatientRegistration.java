/*
 * Runs a sign-up screen for a new patient, collecting name, mobile, optional email, a password
 * entered twice, an optional register key and, for a pregnant patient, the due date or the first
 * day of the last period. The two date pickers share one calendar: choosing the last-period date
 * fills in the due date, and choosing a due date clears the last-period date. Register checks the
 * connection, validates the fields in order and posts the patient without a login session. On
 * success the user goes to SmsActivation with the email and mobile; every network failure just
 * shows a server-down toast.
 */
package com.evlevan.dot.registrations;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SmsActivation;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyPostRequestWithoutSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PatientRegistration: a new patient signs up with name, mobile, email and password (plus the
 * hospital register key and, for a pregnant patient, the due date). The mobile is then verified in
 * SmsActivation. The "PatientType" extra is "Preg" or "Gynec".
 */
public class PatientRegistration extends BaseActivity {

    /**
     * Log tag used in the request's error callback.
     */
    public static final String TAG_PATIENT_REGISTRATION = "PatientRegistration";

    TextInputLayout layout_name, layout_mobile, layout_email, layout_password, layout_confirm_password,
            layout_registerKey, layout_dueDate, layout_lastDate;
    EditText name, mobile, email, password, confirm_password, registerKey, dueDate, lastDate;
    LinearLayout lay_pregnancy;
    Button register;
    /**
     * "Preg" when the PatientType extra is missing. Any other value hides the pregnancy section,
     * and signUp then sends no dates.
     */
    String patientType;
    String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * The application's shared Volley queue, taken once in onCreate.
     */
    RequestQueue requestQueue;
    /**
     * Shared by both date pickers, so each dialog opens on whichever date was picked last.
     */
    Calendar myCalendar;
    /**
     * dd-MM-yyyy with Locale.US, giving ASCII digits; the formatted text is sent as is for dueDate
     * and firstDateOfLastPeriod.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_registration_activity);
        customActiobar(getString(R.string.title_patient_registration));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        // The patient type is read before the views are bound, because it decides below whether
        // the pregnancy section is hidden.
        patientType = getIntent().getStringExtra("PatientType");
        if (patientType == null) {
            patientType = "Preg";
        }

        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.emailId);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        registerKey = (EditText) findViewById(R.id.registerKey);
        dueDate = (EditText) findViewById(R.id.duedate);
        lastDate = (EditText) findViewById(R.id.lastdate);
        lay_pregnancy = (LinearLayout) findViewById(R.id.lay_pregnancy);

        layout_name = (TextInputLayout) findViewById(R.id.layout_name);
        layout_mobile = (TextInputLayout) findViewById(R.id.layout_mobile);
        layout_email = (TextInputLayout) findViewById(R.id.layout_email);
        layout_password = (TextInputLayout) findViewById(R.id.layout_password);
        layout_confirm_password = (TextInputLayout) findViewById(R.id.layout_confirm_password);
        layout_registerKey = (TextInputLayout) findViewById(R.id.layout_registerkey);
        layout_dueDate = (TextInputLayout) findViewById(R.id.layout_dueDate);
        layout_lastDate = (TextInputLayout) findViewById(R.id.layout_lastdate);
        register = (Button) findViewById(R.id.register);

        if (!patientType.equals("Preg")) {
            lay_pregnancy.setVisibility(View.GONE);
        }

        myCalendar = Calendar.getInstance();

        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The due-date range runs from now to 280 days ahead; both bounds are read from
                // one Calendar, which is advanced between the two reads.
                Calendar c = Calendar.getInstance();
                long minDate = c.getTimeInMillis();
                c.add(Calendar.DATE, 280);
                long maxDate = c.getTimeInMillis();
                DatePickerDialog dg = new DatePickerDialog(PatientRegistration.this, dueDateListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dg.getDatePicker().setMinDate(minDate);
                dg.getDatePicker().setMaxDate(maxDate);
                dg.show();
            }
        });

        lastDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last-period range is the mirror of the due-date range: from 280 days ago up
                // to now.
                Calendar c = Calendar.getInstance();
                long maxDate = c.getTimeInMillis();
                c.add(Calendar.DATE, -280);
                long minDate = c.getTimeInMillis();
                DatePickerDialog dg = new DatePickerDialog(PatientRegistration.this, lastDateListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dg.getDatePicker().setMinDate(minDate);
                dg.getDatePicker().setMaxDate(maxDate);
                dg.show();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is validated or sent; a snackbar tells the user
                // instead.
                if (new NetworkConnectionDetector(PatientRegistration.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    DatePickerDialog.OnDateSetListener dueDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(year, monthOfYear, dayOfMonth);
            dueDate.setText(sdf.format(myCalendar.getTime()));
            // A hand-picked due date no longer matches any last-period date, so that field is
            // cleared.
            lastDate.setText("");
        }
    };

    // The due date is 280 days after the first day of the last period.
    DatePickerDialog.OnDateSetListener lastDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(year, monthOfYear, dayOfMonth);
            lastDate.setText(sdf.format(myCalendar.getTime()));
            // A clone is moved forward so that myCalendar keeps the last-period date. A period
            // that began 10 days ago gives a due date 270 days from today, inside the due-date
            // picker's range.
            Calendar due = (Calendar) myCalendar.clone();
            due.add(Calendar.DATE, 280);
            dueDate.setText(sdf.format(due.getTime()));
        }
    };

    /**
     * Fields are checked in the order name, mobile, email, password, and the first failure stops
     * the submit. The register key and the dates are not validated.
     */
    private void submitForm() {
        if (!validateName()) {
            return;
        }
        if (!validateMobile()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        signUp();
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

    private boolean validateMobile() {
        // The mobile is required here: it must be non-empty, exactly 10 characters and must not
        // start with "0", so "9876543210" passes and "0876543210" fails.
        if (!mobile.getText().toString().isEmpty() && !mobile.getText().toString().startsWith("0") && mobile.getText().toString().length() == 10) {
            layout_mobile.setErrorEnabled(false);
            return true;
        } else {
            layout_mobile.setError(getString(R.string.error_mobile));
            mobile.requestFocus();
            return false;
        }
    }

    private boolean validateEmail() {
        // An empty email passes, so email is optional; otherwise the trimmed text must match
        // emailPattern.
        if (email.getText().toString().trim().isEmpty() || email.getText().toString().trim().matches(emailPattern)) {
            layout_email.setErrorEnabled(false);
            return true;
        }
        layout_email.setError(getString(R.string.error_email));
        email.requestFocus();
        return false;
    }

    // Both passwords must be 6 to 8 characters long and match.
    private boolean validatePassword() {
        int noChars = password.getText().toString().length();
        int cnfNoChars = confirm_password.getText().toString().length();
        String pass = password.getText().toString();
        String cnfPass = confirm_password.getText().toString();
        // Length is checked before matching, and the password before its confirmation. "abc12"
        // fails on length; "abc123" against "abc124" passes length and fails as a mismatch on the
        // confirmation field.
        if (noChars <= 8 && noChars >= 6 && cnfNoChars <= 8 && cnfNoChars >= 6 && pass.equals(cnfPass)) {
            layout_password.setErrorEnabled(false);
            layout_confirm_password.setErrorEnabled(false);
            return true;
        } else if (noChars > 8 || noChars < 6) {
            layout_password.setError(getString(R.string.error_password_length));
            password.requestFocus();
        } else if (cnfNoChars > 8 || cnfNoChars < 6) {
            layout_password.setErrorEnabled(false);
            layout_confirm_password.setError(getString(R.string.error_password_length));
            confirm_password.requestFocus();
        } else {
            layout_password.setErrorEnabled(false);
            layout_confirm_password.setError(getString(R.string.error_password_match));
            confirm_password.requestFocus();
        }
        return false;
    }

    public void signUp() {
        showProgressDialog();
        // The button stays disabled until either callback runs, which blocks a duplicate sign-up.
        register.setEnabled(false);
        JSONObject patient_details = new JSONObject();
        try {
            patient_details.put("firstName", name.getText().toString().trim());
            patient_details.put("mobileNumber", mobile.getText().toString());
            patient_details.put("emailId", email.getText().toString().trim());
            patient_details.put("password", password.getText().toString());
            patient_details.put("patientType", patientType);
            // The register key is optional and is sent only when non-blank after trimming.
            if (!registerKey.getText().toString().trim().isEmpty()) {
                patient_details.put("registerKey", registerKey.getText().toString().trim());
            }
            // Dates are sent only for "Preg" and only when filled in, so either one, both or
            // neither can be present.
            if (patientType.equals("Preg")) {
                if (!dueDate.getText().toString().isEmpty()) {
                    patient_details.put("dueDate", dueDate.getText().toString());
                }
                if (!lastDate.getText().toString().isEmpty()) {
                    patient_details.put("firstDateOfLastPeriod", lastDate.getText().toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestWithoutSession patientRegRequest = new VolleyPostRequestWithoutSession(getApplicationContext(), "https://portal.example/dot/api/patient/create", patient_details, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                register.setEnabled(true);
                try {
                    String result = response.getString("success");
                    // "true" moves on to SMS verification and closes this screen. "false" shows
                    // the first entry of "errors". Any other value, or a malformed reply, is
                    // reported as a failed registration.
                    if (result.equals("true")) {
                        showToast(getResources().getString(R.string.successfully_registered));
                        Intent i = new Intent(PatientRegistration.this, SmsActivation.class);
                        // The email is trimmed as it was when sent, and the mobile is passed
                        // unchanged, so SmsActivation gets the same values the server received.
                        i.putExtra("Email", email.getText().toString().trim());
                        i.putExtra("Mobile", mobile.getText().toString());
                        startActivity(i);
                        finish();
                    } else if (result.equals("false")) {
                        JSONArray eArray = new JSONArray(response.getString("errors"));
                        showToast(eArray.get(0).toString());
                    } else {
                        showToast(getResources().getString(R.string.registered_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.registered_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error is reported as the server being down; this request does not
                // try a re-login.
                dismissDialog();
                register.setEnabled(true);
                Log.i(TAG_PATIENT_REGISTRATION, "in error listener");
                showToast(getResources().getString(R.string.server_down));
            }
        });
        requestQueue.add(patientRegRequest);
        patientRegRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
