package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.SmsActivation;
import com.evlevan.dot.doctoradapters.DoctorSpecialityAdapter;
import com.evlevan.dot.doctormodels.SpecialityModel;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyPostRequestWithoutSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DrPreRegistration: a doctor signs up with name, mobile, email, password and speciality. The
 * mobile is then verified in SmsActivation.
 */
public class DrPreRegistration extends BaseActivity {

    TextInputLayout layout_name, layout_mobile, layout_email, layout_password, layout_confirm_password, layout_speciality;
    EditText name, mobile, email, password, confirm_password;
    AutoCompleteTextView select_speciality;
    Button register;
    ArrayList<SpecialityModel> specialitiesList = new ArrayList<>();
    DoctorSpecialityAdapter specialityAdapter;
    String specialityId;
    String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_pre_registration);
        customActiobar(getString(R.string.title_doctor_registration));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        requestQueue = Volley.newRequestQueue(this);

        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.emailId);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        select_speciality = (AutoCompleteTextView) findViewById(R.id.select_speciality);
        layout_name = (TextInputLayout) findViewById(R.id.layout_name);
        layout_mobile = (TextInputLayout) findViewById(R.id.layout_mobile);
        layout_email = (TextInputLayout) findViewById(R.id.layout_email);
        layout_password = (TextInputLayout) findViewById(R.id.layout_password);
        layout_confirm_password = (TextInputLayout) findViewById(R.id.layout_confirm_password);
        layout_speciality = (TextInputLayout) findViewById(R.id.layout_speciality);
        register = (Button) findViewById(R.id.register);

        select_speciality.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (specialityAdapter != null) {
                    select_speciality.showDropDown();
                }
                return false;
            }
        });
        select_speciality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpecialityModel model = (SpecialityModel) parent.getAdapter().getItem(position);
                specialityId = model.getSpecialityId();
                layout_speciality.setErrorEnabled(false);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(DrPreRegistration.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        displaySpecialities();
    }

    private void displaySpecialities() {
        specialitiesList = new ArrayList<>();
        VolleyGetArrayRequest getArrayRequest = new VolleyGetArrayRequest("https://backend.example/dot/admData/specialities", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject parentJsonObject = response.getJSONObject(i);
                        SpecialityModel specialityModel = new SpecialityModel();
                        specialityModel.setSpecialityId(parentJsonObject.getString("specialityId"));
                        specialityModel.setSpeciality(parentJsonObject.getString("speciality"));
                        specialitiesList.add(specialityModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                specialityAdapter = new DoctorSpecialityAdapter(DrPreRegistration.this, android.R.layout.simple_dropdown_item_1line, specialitiesList);
                select_speciality.setAdapter(specialityAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getResources().getString(R.string.server_down));
            }
        });
        requestQueue.add(getArrayRequest);
        getArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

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
        if (!validateSpeciality()) {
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
        if (email.getText().toString().trim().matches(emailPattern)) {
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

    // The typed text must be one of the listed specialities.
    private boolean validateSpeciality() {
        String typed = select_speciality.getText().toString().trim();
        specialityId = null;
        for (SpecialityModel model : specialitiesList) {
            if (model.getSpeciality().equalsIgnoreCase(typed)) {
                specialityId = model.getSpecialityId();
            }
        }
        if (specialityId == null) {
            layout_speciality.setError("Please select your speciality");
            select_speciality.requestFocus();
            return false;
        }
        layout_speciality.setErrorEnabled(false);
        return true;
    }

    public void signUp() {
        showProgressDialog();
        register.setEnabled(false);
        JSONObject doctor_details = new JSONObject();
        try {
            doctor_details.put("listName", name.getText().toString().trim());
            doctor_details.put("mobile", mobile.getText().toString());
            doctor_details.put("email", email.getText().toString().trim());
            doctor_details.put("password", password.getText().toString());
            doctor_details.put("specialityId", specialityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestWithoutSession doctorRegRequest = new VolleyPostRequestWithoutSession(getApplicationContext(), "https://portal.example/dot/api/provider/create", doctor_details, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                register.setEnabled(true);
                try {
                    String result = response.getString("success");
                    if (result.equals("true")) {
                        showToast(getResources().getString(R.string.successfully_registered));
                        Intent i = new Intent(DrPreRegistration.this, SmsActivation.class);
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
                dismissDialog();
                register.setEnabled(true);
                showToast(getResources().getString(R.string.server_down));
            }
        });
        requestQueue.add(doctorRegRequest);
        doctorRegRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
