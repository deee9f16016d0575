/*
 * Registers a support person: onCreate wires the form, the register button runs submitForm, which
 * checks name, mobile, email and password in that order and, when all pass, signUp posts them as
 * JSON and opens SmsActivation on success. The two date fields open pickers that share one
 * Calendar, so the date picked in one becomes the starting date of the other. getAddDetails
 * downloads adverts, fills a ViewPager with up to five of them and starts a Timer that advances
 * the strip every 2.5 seconds until onDestroy cancels it.
 */
package com.evlevan.dot.registrations;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SmsActivation;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyPostRequestWithoutSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PatientSupportRegistration: This page is used to collect informations like name,mobile, email and password for another patient registration.
 */


public class PatientSupportRegistration extends BaseActivity {

    /**
     * Index of the next advert page to show; it is static, so it is shared by every instance of
     * this screen and keeps its value when the screen is opened again.
     */
    private static int currentPage;
    String addDesription;
    String addsUrl;
    EditText dueDate, calculate_dueDate;
    TextInputLayout layout_name, layout_mobile, layout_patientMobile, layout_email, layout_registerKey, layout_dueDate
            , layout_calculate_dueDate, layout_password, layout_confirm_password;
    EditText name, mobile, patientMobile, confirm_password, password, email, registerKey;
    String supportType;
    ViewPager advertisementStrip;
    Button register, close_ad;
    String advertisementUrl;
    String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    Spinner myGynec, spinner_supportType;
    ArrayAdapter<String> supportAdapter;
    /**
     * Replaced with a new list on each getAddDetails call and filled by its response handler; the
     * advert adapter and the auto-swipe runnable both read it.
     */
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    /**
     * Reassigned to a fresh AdModel for each advert in the loop, so each list entry is a separate
     * object.
     */
    AdModel adModel = new AdModel();
    RequestQueue requestQueue;
    /**
     * Shared by both date pickers: each picker opens on this calendar's current value, and each
     * listener writes the chosen day into it before formatting.
     */
    Calendar myCalendar;
    /**
     * Created only after adverts load successfully, so it stays null if they never do; onDestroy
     * checks for that.
     */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.patient_support_registration);
        customActiobar(getString(R.string.title_support_registration));
        // Keeps the soft keyboard closed when the screen first opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);
        requestQueue = PregAppApplication.getInstance().getRequestQueue();

        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        patientMobile = (EditText) findViewById(R.id.patient_mobile);
        email = (EditText) findViewById(R.id.emailId);
        registerKey = (EditText) findViewById(R.id.registerKey);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        myGynec = (Spinner) findViewById(R.id.spinner_myGynec);
        spinner_supportType = (Spinner) findViewById(R.id.spinner_supportType);
        dueDate = (EditText) findViewById(R.id.duedate);
        calculate_dueDate = (EditText) findViewById(R.id.lastdate);

        layout_name = (TextInputLayout) findViewById(R.id.layout_name);
        layout_mobile = (TextInputLayout) findViewById(R.id.layout_mobile);
        layout_patientMobile = (TextInputLayout) findViewById(R.id.layout_Patient_mobile);
        layout_email = (TextInputLayout) findViewById(R.id.layout_email);
        layout_registerKey = (TextInputLayout) findViewById(R.id.layout_registerkey);
        layout_dueDate = (TextInputLayout) findViewById(R.id.layout_dueDate);
        layout_calculate_dueDate = (TextInputLayout) findViewById(R.id.layout_lastdate);
        layout_password = (TextInputLayout) findViewById(R.id.layout_password);
        layout_confirm_password = (TextInputLayout) findViewById(R.id.layout_confirm_password);

        register = (Button) findViewById(R.id.register);

        // Entry 0 of this array acts as the prompt; the selection listener treats position 0 as
        // "nothing chosen".
        String[] support = getResources().getStringArray(R.array.support_type);
        spinner_supportType.setSelection(0);
        supportAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, support);
        supportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_supportType.setAdapter(supportAdapter);

        spinner_supportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real choice stores the item text and shows it in a toast; the prompt at
                // position 0 stores the sentinel "0" that validateSupportType checks for.
                if (position > 0) {
                    supportType = parent.getItemAtPosition(position).toString();
                    Toast.makeText(getApplicationContext(), supportType, Toast.LENGTH_SHORT).show();
                } else {
                    supportType = String.valueOf(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        myCalendar = Calendar.getInstance();


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar months are zero-based, so month 3 here is the fourth month and month 2
                // below is the third; the time of day is left at the current time for both limits.
                DatePickerDialog dg;
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, 2016);
                c.set(Calendar.MONTH, 3);
                c.set(Calendar.DATE, 1);
                long minDate = c.getTimeInMillis();
                c = Calendar.getInstance();
                c.set(Calendar.YEAR, 2019);
                c.set(Calendar.MONTH, 2);
                c.set(Calendar.DATE, 31);
                long maxDate = c.getTimeInMillis();
                dg = new DatePickerDialog(PatientSupportRegistration.this, duedate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dg.show();
                // The limits are applied to the picker after the dialog is shown; the starting
                // date comes from myCalendar, which may already hold a date picked in the other
                // field.
                dg.getDatePicker().setMinDate(minDate);
                dg.getDatePicker().setMaxDate(maxDate);

            }
        });

        // Same range as the due-date picker, but the result goes to the second date field through
        // the lastdate listener.
        calculate_dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dg;
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, 2016);
                c.set(Calendar.MONTH, 3);
                c.set(Calendar.DATE, 1);
                long minDate = c.getTimeInMillis();
                c = Calendar.getInstance();
                c.set(Calendar.YEAR, 2019);
                c.set(Calendar.MONTH, 2);
                c.set(Calendar.DATE, 31);
                long maxDate = c.getTimeInMillis();
                dg = new DatePickerDialog(PatientSupportRegistration.this, lastdate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dg.show();
                dg.getDatePicker().setMinDate(minDate);
                dg.getDatePicker().setMaxDate(maxDate);
            }
        });

        getAddDetails();
        getAds();
    }

    /**
     * Copies the picked year, zero-based month and day into the shared calendar, then writes it
     * into the due-date field.
     */
    DatePickerDialog.OnDateSetListener duedate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateLabel();
        }
    };

    /**
     * Same as duedate but writes the result into the second date field, so both fields read the
     * one shared calendar at the moment of picking.
     */
    DatePickerDialog.OnDateSetListener lastdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateLabel1();
        }
    };

    /**
     * Formats as day-month-year with two-digit day and month, so day 5 of the first month becomes
     * "05-01" followed by the four-digit year; Locale.US keeps the digits Western whatever the
     * device locale is.
     */
    private void updateDateLabel() {
        String date = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(date, Locale.US);

        dueDate.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateDateLabel1() {
        String date1 = "dd-MM-yyyy";
        SimpleDateFormat sdf1 = new SimpleDateFormat(date1, Locale.US);

        calculate_dueDate.setText(sdf1.format(myCalendar.getTime()));
    }

    /**
     * Stops at the first failing check so only that field shows an error and takes focus; the
     * support type, patient mobile, register key and date checks are not part of this chain.
     */
    private void submitForm() {
        if (!validateName()) {
            return;
        }
        if (!validateMobile()) {
            return;
        } else if (!validateEmail()) {
            return;
        } else if (!validatePassword()) {
            return;
        } else {
            signUp();
        }
    }

    private boolean validateName() {
        // Any single character passes, including a space, because the length is checked without
        // trimming.
        if (name.getText().toString().length() == 0) {
            layout_name.setError(getString(R.string.error_name));
            name.requestFocus();
            return false;
        }

        layout_name.setErrorEnabled(false);
        return true;
    }

    private boolean validateMobile() {
        // Needs exactly 10 characters not starting with "0": "9876543210" passes, while
        // "0987654321" and the 9-character "987654321" fail.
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
        // On success focus moves to the email field; on failure the error text is shown but focus
        // is left where it was.
        if (email.getText().toString().length() > 1 && email.getText().toString().matches(emailPattern)) {
            layout_email.setErrorEnabled(false);
            email.requestFocus();
            return true;
        }
        layout_email.setError(getString(R.string.error_email));
        return false;
    }

    // Both passwords must be 6 to 8 characters long and match.
    private boolean validatePassword() {
        int noChars = password.getText().toString().length();
        int cnfNoChars = confirm_password.getText().toString().length();
        String pass = password.getText().toString();
        String cnfPass = confirm_password.getText().toString();
        // The confirm field's length is checked before the password's: if only the match fails,
        // the confirm field shows the match error; if the confirm length is fine but the password
        // length is not, the password field shows the length error; any other case shows the
        // length error on the confirm field. For example, "abc" in both fields puts the error on
        // the confirm field only.
        if (noChars <= 8 && noChars >= 6 && cnfNoChars <= 8 && cnfNoChars >= 6 && pass.equals(cnfPass)) {
            layout_password.setErrorEnabled(false);
            layout_confirm_password.setErrorEnabled(false);
            return true;
        } else if (cnfNoChars <= 8 && cnfNoChars >= 6) {
            if (noChars <= 8 && noChars >= 6) {
                if (!pass.equals(cnfPass)) {
                    layout_confirm_password.setError(getString(R.string.error_password_match));
                    confirm_password.requestFocus();
                }
            } else {
                layout_password.setErrorEnabled(true);
                password.requestFocus();
                layout_password.setError(getString(R.string.error_password_length));
            }
        } else {
            layout_confirm_password.setErrorEnabled(true);
            confirm_password.requestFocus();
            layout_confirm_password.setError(getString(R.string.error_password_length));
        }
        return false;
    }

    /**
     * Requires a non-empty value that does not start with "0"; unlike validateMobile it places no
     * limit on length.
     */
    private boolean validatePatientMobile() {
        if (!patientMobile.getText().toString().isEmpty() && !patientMobile.getText().toString().startsWith("0")) {
            layout_patientMobile.setErrorEnabled(false);
            return true;
        } else {
            layout_patientMobile.setError(getString(R.string.error_patientMobile));
            patientMobile.requestFocus();
            return false;
        }
    }

    private boolean validateRegisterKey() {
        // Trims first, so a key made only of spaces counts as empty.
        if (registerKey.getText().toString().trim().isEmpty()) {
            layout_registerKey.setError(getString(R.string.error_registerKey));
            registerKey.requestFocus();
            return false;
        } else {
            layout_registerKey.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The field is filled only through the date picker, so an empty value means no date has been
     * picked yet.
     */
    private boolean validateDueDate() {
        if (dueDate.getText().toString().trim().isEmpty()) {
            layout_dueDate.setError(getString(R.string.error_dueDate));
            dueDate.requestFocus();
            return false;
        } else {
            layout_dueDate.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateDueLastDate() {
        if (calculate_dueDate.getText().toString().trim().isEmpty()) {
            layout_calculate_dueDate.setError(getString(R.string.error_lastDate));
            calculate_dueDate.requestFocus();
            return false;
        } else {
            layout_calculate_dueDate.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateSupportType() {
        // "0" is the sentinel stored by the spinner listener when the prompt item is selected; the
        // error is drawn by recolouring and rewriting the spinner's currently shown item view.
        if (supportType.equals("0")) {
            TextView errorText = (TextView) spinner_supportType.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(getResources().getString(R.string.error_selectType));
            return false;
        }
        return true;
    }

    public void signUp() {
        // The progress dialog is dismissed in every response path, including a JSON parse failure
        // and a network error.
        showProgressDialog();
        JSONObject patient_details = new JSONObject();
        try {
            patient_details.put("supportName", name.getText().toString());
            patient_details.put("supportEmail", email.getText().toString());
            patient_details.put("supportMobile", mobile.getText().toString());
            patient_details.put("password", password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestWithoutSession patientRegRequest = new VolleyPostRequestWithoutSession(getApplicationContext(), "https://portal.example/dot/api/patient/support/create", patient_details, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server flag is compared as text, so it is read with getString and
                    // matched against "true" and "false"; any other value shows the generic
                    // failure toast.
                    String result = response.getString("success");
                    if (result.equals("true")) {
                        // The email and mobile the user typed are passed on so SmsActivation can
                        // go on with the same account.
                        Intent i = new Intent(PatientSupportRegistration.this, SmsActivation.class);
                        i.putExtra("Email", email.getText().toString());
                        i.putExtra("Mobile", mobile.getText().toString());
                        startActivity(i);
                        dismissDialog();
                        showToast(getResources().getString(R.string.successfully_registered));
                    } else if (result.equals("false")) {
                        // The errors value is read as text and parsed again into an array, and
                        // only its first message is shown; an empty array makes get(0) throw,
                        // which lands in the catch below and just closes the dialog.
                        String error = response.getString("errors");
                        JSONArray eArray = new JSONArray(error);
                        showToast(eArray.get(0).toString());
                        dismissDialog();
                    } else {
                        dismissDialog();
                        showToast(getResources().getString(R.string.registered_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Log.i("PATIENT_SUPP_REG", "in error listener");
            }
        });

        requestQueue.add(patientRegRequest);
        // The policy sets an initial timeout of 0 ms and one retry with Volley's default backoff
        // multiplier.
        patientRegRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button closes this screen and returns to the one below it on the
        // back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void getAddDetails() {
        adModelArrayList = new ArrayList<>();
        VolleyGetArrayRequest adsRequest = new VolleyGetArrayRequest("https://portal.example/dot/api/ads/Common", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // An empty array shows a try-again toast and leaves the strip without an adapter
                // and the timer unstarted.
                if (response.length() > 0) {

                    try {
                        // The whole response is stored in the application object, even the entries
                        // past the first five that are shown here.
                        PregAppApplication.setAdvertisement(response);
                        // At most five ads are shown in the strip.
                        int adCount = Math.min(5, response.length());
                        for (int i = 0; i < adCount; i++) {
                            adModel = new AdModel();
                            JSONObject jsonObject = response.getJSONObject(i);
                            // An advert without a file keeps no image URL, but adsUrl and adsDesc
                            // are required: if either is missing getString throws, the catch below
                            // stops the loop, and no adapter or timer is set up.
                            if (!jsonObject.isNull("file")) {
                                JSONObject fileObject = jsonObject.getJSONObject("file");
                                advertisementUrl = "https://portal.example/dot/file/" + fileObject.getString("newFileName");
                                adModel.setNewFileName(advertisementUrl);
                            }
                            adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                            adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                            adModelArrayList.add(adModel);
                        }
                        advertisementStrip.setAdapter(new AdViewPagerAdapter(PatientSupportRegistration.this, adModelArrayList));
                        // The Handler is created in the Volley response callback on the main
                        // thread, so the runnable it posts can safely change the ViewPager even
                        // though the Timer fires on its own thread.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Shows pages 0 up to size-1 in turn; once the index reaches the
                                // list size the close button appears and the index wraps to 0.
                                // With three adverts, ticks show 0, 1, 2, then the close button
                                // appears and page 0 shows again.
                                if (currentPage == adModelArrayList.size()) {
                                    close_ad.setVisibility(View.VISIBLE);
                                    currentPage = 0;
                                }
                                advertisementStrip.setCurrentItem(currentPage++, true);
                            }
                        };
                        swipeTimer = new Timer();
                        // Waits 2500 ms before the first tick and then repeats every 2500 ms; each
                        // tick only posts Update to the main thread.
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
                    showToast(getResources().getString(R.string.try_again));
                }
            }

        }, new Response.ErrorListener() {

            // Network failures are ignored here, so the strip simply stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(adsRequest);
        adsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it posts no more page changes once the screen is destroyed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

}
