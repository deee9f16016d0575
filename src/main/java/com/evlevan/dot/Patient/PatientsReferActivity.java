/*
 * Lets a patient refer a friend by mobile number, either picked from contacts or typed in, and
 * posts it to the referral endpoint. The radio group chooses the mode: in contacts mode the field
 * cannot take focus, so tapping it launches the contact picker, and in manual mode the field is
 * editable and capped at 10 characters. The picker result is reduced to digits and written into
 * the field. The Refer button validates the number before referPatient sends it; a successful
 * reply opens PatientMenu and closes this screen.
 */
package com.evlevan.dot.Patient;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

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
import com.evlevan.dot.services.VolleyPostRequestNew;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientsReferActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept for alertBox calls made inside the anonymous Volley listeners.
     */
    private Activity activity = this;
    EditText mobile_num;
    TextInputLayout layout_mobile;
    Button refer_friends;
    RadioGroup radioGroup;
    /**
     * Starts as the contacts label, so a tap on the field opens the picker until another option is
     * chosen.
     */
    String selected_item;
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity is started.
     */
    ActivityResultLauncher<Intent> pickContactLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Handle the Intent
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        Uri uri = data.getData();
                        // The picked URI is for one phone entry, and only its first row is read.
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();

                        String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        cursor.close();

                        // "\\D" removes every non-digit, so "+1 (555) 010-2000" becomes
                        // "15550102000".
                        mobile_num.setText(number.replaceAll("\\D", ""));
                    }

                }

            });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patients_refer);

        customActiobar("Refer Friends");
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(),this);

        mobile_num = findViewById(R.id.ref_mobile_num);
        layout_mobile = findViewById(R.id.layout_mobile_num);
        refer_friends = findViewById(R.id.refer_patient);
        radioGroup = findViewById(R.id.radioGroup);
        selected_item = getResources().getString(R.string.select_from_contacts);

        refer_friends.setOnClickListener(this);
        mobile_num.setOnClickListener(this);

        // Switching mode clears the field, so a number entered in one mode never carries over to
        // the other.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton radioButton;
                // get selected radio button from radioGroup
                int id = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                radioButton = findViewById(id);

                selected_item = radioButton.getText().toString();
                if(selected_item.equals(getResources().getString(R.string.select_from_contacts))) {
                    mobile_num.setFocusable(false);
                    mobile_num.setFocusableInTouchMode(false);
                    // Contacts mode allows 13 characters for numbers with country-code digits; the
                    // filter also applies when setText inserts the picked number, so longer digit
                    // strings are cut off.
                    mobile_num.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
                    if (mobile_num.getText().toString().length() > 0) {
                        mobile_num.getText().clear();
                    }

                }
                else if(selected_item.equals(getResources().getString(R.string.add_contact))) {

                    mobile_num.setFocusable(true);
                    mobile_num.setFocusableInTouchMode(true);
                    mobile_num.setEnabled(true);
                    // With this 10-character cap and the minimum of 10 in validateMobileNum, a
                    // typed number must be exactly 10 characters long.
                    mobile_num.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

                    if (mobile_num.getText().toString().length() > 0) {
                        mobile_num.getText().clear();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ref_mobile_num:

                // Focus is turned off so the tap opens the picker instead of the keyboard.
                if(selected_item.equals(getResources().getString(R.string.select_from_contacts))) {
                    mobile_num.setFocusable(false);
                    mobile_num.setFocusableInTouchMode(false);

                    Uri contactUri = Uri.parse("content://contacts");
                    Intent intent = new Intent(Intent.ACTION_PICK, contactUri);
                    // Setting the phone content type makes the picker return phone entries, whose
                    // rows have the NUMBER column read in the result callback.
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    pickContactLauncher.launch(intent);
                }
                else {
                    mobile_num.setFocusable(true);
                    mobile_num.setFocusableInTouchMode(true);
                    mobile_num.setEnabled(true);
                }
                break;

            case R.id.refer_patient:
                checkForm();
                break;

            default:
                break;

        }
    }

    private void checkForm() {
        if (!validateMobileNum())
        {
            return;
        }
        referPatient();
    }

    private boolean validateMobileNum()
    {
        // Rejects an empty value, a leading zero or fewer than 10 characters; "0123456789" fails
        // and "9123456789" passes.
        if (mobile_num.getText().toString().isEmpty() || mobile_num.getText().toString().startsWith("0") || mobile_num.getText().toString().length() < 10)
        {
            layout_mobile.setError(getString(R.string.error_mobile));
            mobile_num.requestFocus();
            return false;
        }

        // Removes any earlier error shown under the field once the number is accepted.
        layout_mobile.setErrorEnabled(false);
        return true;
    }

    private void referPatient() {

        showProgressDialog();

        // The number travels in the mobile query parameter, encoded with Uri.encode, and the POST
        // body is an empty JSON object.
        VolleyPostRequestNew patientsRequest = new VolleyPostRequestNew(Request.Method.POST,"https://dot.example/dot/api/" +"patient/saveReferral?mobile="+ Uri.encode(mobile_num.getText().toString()),new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                Log.d("res:", " res available  "+response.toString() );
                if(response.length()>0){

                    try {
                        // getString turns a boolean true into "true", so this works whether
                        // success comes back as a string or a boolean.
                        if(response.getString("success").equals("true")) {
                           String message = response.getString("message");
                            showToast(message) ;
                            startActivity(new Intent(PatientsReferActivity.this,PatientMenu.class));
                            finish();
                        }

                        else {
                            String message = response.getString("message");

                            // For validation failures the server's errors array is shown as raw
                            // JSON text, both in a toast and in an alert.
                            if (message.equals("Validation Errors")) {
                                showToast(response.getJSONArray("errors").toString());
                                alertBox(activity, "Alert", response.getJSONArray("errors").toString());
                            }
                            else {
                                showToast(message);
                                alertBox(activity, "Alert", message);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                else {

                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_SHORT).show();


                }
                dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {

                    showToast(getResources().getString(R.string.server_down));
                }
                else{
                    // With no network response the session is renewed, but unlike the vitals
                    // screen the referral is not sent again.
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());

                }

            }
        });



        PregAppApplication.getInstance().getRequestQueue().add(patientsRequest);
        // The policy sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        patientsRequest.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
