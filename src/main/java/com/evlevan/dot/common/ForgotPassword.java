/*
 * Runs a two-step password reset built on BaseActivity helpers for the action bar, progress
 * dialog, snackbar and toast. Submit stores the typed mobile number in loginId and calls
 * forgotPassword with no code. Reset calls it with the trimmed code, so it reuses whichever number
 * Submit last stored. forgotPassword disables both buttons for the length of the request, and
 * either callback turns them back on. A successful first step locks the mobile field and reveals
 * the reset section, and each result appears in a modal dialog.
 */
package com.evlevan.dot.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyPostRequestWithoutSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password: the registered mobile number is posted and the server texts a code; the code
 * and a new password are then posted. The server's message is shown each time, and after the new
 * password is set OK returns to Login.
 */
public class ForgotPassword extends BaseActivity {

    EditText edt_mobile, edt_otp, edt_new_password, edt_confirm_password;
    TextInputLayout layout_mobile, layout_otp, layout_new_password, layout_confirm_password;
    LinearLayout lay_reset_password;
    Button submit, reset;
    RequestQueue requestQueue;
    /**
     * loginId is assigned only by the Submit handler. The Reset request therefore carries the
     * number from the last Submit that passed validation, not whatever the mobile field holds now.
     */
    String loginId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);
        customActiobar(getString(R.string.forgot_password));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The queue comes from the application singleton, so requests sent here share it with the
        // rest of the app.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        edt_mobile = (EditText) findViewById(R.id.edt_forgot_mobile);
        layout_mobile = (TextInputLayout) findViewById(R.id.layout_forgot_mobile);
        edt_otp = (EditText) findViewById(R.id.edt_forgot_otp);
        layout_otp = (TextInputLayout) findViewById(R.id.layout_forgot_otp);
        edt_new_password = (EditText) findViewById(R.id.edt_forgot_new_password);
        layout_new_password = (TextInputLayout) findViewById(R.id.layout_forgot_new_password);
        edt_confirm_password = (EditText) findViewById(R.id.edt_forgot_confirm_password);
        layout_confirm_password = (TextInputLayout) findViewById(R.id.layout_forgot_confirm_password);
        lay_reset_password = (LinearLayout) findViewById(R.id.lay_reset_password);
        submit = (Button) findViewById(R.id.btn_forgot_submit);
        reset = (Button) findViewById(R.id.btn_forgot_reset);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so with no network only the snackbar
                // appears and field errors are not updated.
                if (new NetworkConnectionDetector(ForgotPassword.this).isConnectingToInternet()) {
                    if (validateMobile()) {
                        loginId = edt_mobile.getText().toString();
                        forgotPassword(null);
                    }
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ForgotPassword.this).isConnectingToInternet()) {
                    // && short-circuits here: when the code is empty, the password fields are
                    // neither checked nor cleared of old errors.
                    if (validateOtp() && validatePasswords()) {
                        forgotPassword(edt_otp.getText().toString().trim());
                    }
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    private boolean validateMobile() {
        // The entry must be non-blank and exactly 10 characters as typed. The length is counted on
        // the untrimmed text, so any spaces count toward the 10.
        if (edt_mobile.getText().toString().trim().isEmpty() || edt_mobile.getText().toString().length() != 10) {
            layout_mobile.setError(getString(R.string.error_username));
            edt_mobile.requestFocus();
            return false;
        }
        layout_mobile.setErrorEnabled(false);
        return true;
    }

    private boolean validateOtp() {
        if (edt_otp.getText().toString().trim().isEmpty()) {
            layout_otp.setError(getString(R.string.enter_otp));
            edt_otp.requestFocus();
            return false;
        }
        layout_otp.setErrorEnabled(false);
        return true;
    }

    private boolean validatePasswords() {
        if (edt_new_password.getText().toString().trim().isEmpty()) {
            layout_new_password.setError(getString(R.string.error_new_password));
            return false;
        }
        layout_new_password.setErrorEnabled(false);
        // The confirmation must match exactly, without trimming, so "abc1" and "abc1 " fail. The
        // new password's emptiness test trims, but the value sent to the server is untrimmed.
        if (!edt_confirm_password.getText().toString().equals(edt_new_password.getText().toString())) {
            layout_confirm_password.setError(getString(R.string.error_compare_passwords));
            return false;
        }
        layout_confirm_password.setErrorEnabled(false);
        return true;
    }

    /**
     * Without an otp the server sends the code; with it, the code and the new password are
     * checked and the password is changed.
     */
    public void forgotPassword(final String otp) {
        // Both buttons stay disabled until a callback runs, so a second tap cannot send a
        // duplicate request while one is pending.
        showProgressDialog();
        submit.setEnabled(false);
        reset.setEnabled(false);
        JSONObject params = new JSONObject();
        try {
            params.put("loginId", loginId);
            // Sending only loginId asks for a code, and adding otp and password turns the call
            // into the reset. A JSONException here is only printed, and the request still goes out
            // with whatever fields were already put.
            if (otp != null) {
                params.put("otp", otp);
                params.put("password", edt_new_password.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestWithoutSession forgotRequest = new VolleyPostRequestWithoutSession(getApplicationContext(), "https://portal.example/dot/api/forgot", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                submit.setEnabled(true);
                reset.setEnabled(true);
                try {
                    String message = response.getString("message");
                    // "success" is read with getString, so a JSON boolean true and the string
                    // "true" both compare equal. A missing "message" or "success" key throws, and
                    // the user then sees the try-again toast instead of a dialog.
                    if (response.getString("success").equals("true")) {
                        if (otp == null) {
                            // After the first step succeeds, the number field is locked so it
                            // keeps matching loginId. Submit becomes a resend of the code, and the
                            // code and password fields appear.
                            edt_mobile.setEnabled(false);
                            submit.setText("Resend OTP");
                            lay_reset_password.setVisibility(View.VISIBLE);
                            showMessage(message, false);
                        } else {
                            // Only a successful reset passes true, so only then does pressing Ok
                            // close this screen.
                            showMessage(message, true);
                        }
                    } else {
                        showMessage(message, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network or HTTP error produces the same server-down toast, and no text
                // from the error is shown.
                dismissDialog();
                submit.setEnabled(true);
                reset.setEnabled(true);
                showToast(getResources().getString(R.string.server_down));
            }
        });
        requestQueue.add(forgotRequest);
        // The arguments are an initial timeout of 0 ms, one retry, and the default backoff
        // multiplier.
        forgotRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void showMessage(String message, final boolean backToLogin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this, R.style.MyAlertDialogStyleRegistration);
        // The dialog is not cancelable, so back presses and outside taps do not close it; only Ok
        // does.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (backToLogin) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
