/*
 * Verifies a phone number with a one-time code. The screen starts in one of two modes: with a
 * "FromLogin" extra it goes straight to code entry, and otherwise the user types an email and taps
 * send. Send starts the Play services SMS Retriever and then posts a resend request. Once sending
 * is confirmed, a local receiver for action "otp" puts the broadcast message into the code field
 * and submits it. Verification is a GET with the code in the URL path, and success leads through a
 * non-cancelable dialog to Login. The local receiver is registered only while resumed, and the
 * system receiver for SMS_RETRIEVED lives until onDestroy.
 */
package com.evlevan.dot.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evlevan.dot.R;
import com.evlevan.dot.firebase.IncomingSms;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsActivation extends BaseActivity implements View.OnClickListener {
    EditText otp_value, enter_email;
    Button verify_otp, send_otp, resend_otp;
    String otpCode, emailId, mobile_from_reg, email_from_reg, fromLogin;
    TextView success_text,mobile_text;
    /**
     * Registered with the system for SMS_RETRIEVED in the first onResume and unregistered in
     * onDestroy.
     */
    IncomingSms smsActivation;
    IntentFilter filter;
    /**
     * Listens for local broadcasts with action "otp". It is created in onCreate but registered
     * only in onResume or after a successful resend.
     */
    private BroadcastReceiver receiver;
    public static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activation);
        customActiobar("Verification");
        otp_value = (EditText) findViewById(R.id.otp_value);
        enter_email = (EditText) findViewById(R.id.enter_email);
        verify_otp = (Button) findViewById(R.id.verify);
        success_text = (TextView) findViewById(R.id.login_successText);
        resend_otp = (Button) findViewById(R.id.resend_text);
        send_otp = (Button) findViewById(R.id.send_otp);
        mobile_text=(TextView)findViewById(R.id.mobile_text);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any non-null value switches the screen into code-entry mode.
            fromLogin = extras.getString("FromLogin");

            email_from_reg = extras.getString("Email");
            mobile_from_reg = extras.getString("Mobile");
            // When present, this number is shown on screen and also used later as the identifier
            // in resendOtp.
            if(mobile_from_reg != null){
                mobile_text.setText(getString(R.string.mobile_text)+" "+mobile_from_reg);

            }else {
                mobile_text.setVisibility(View.GONE);
            }
            if (fromLogin != null) {
                // Hiding send_otp also marks code-entry mode; onResume checks its visibility to
                // decide whether to start listening.
                enter_email.setVisibility(View.GONE);
                send_otp.setVisibility(View.GONE);
                otp_value.setVisibility(View.VISIBLE);
                verify_otp.setVisibility(View.VISIBLE);
                success_text.setVisibility(View.VISIBLE);
                resend_otp.setVisibility(View.VISIBLE);
            }
        }

        verify_otp.setOnClickListener(this);
        send_otp.setOnClickListener(this);
        resend_otp.setOnClickListener(this);


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is only ever registered with a filter for action "otp", so this
                // check passes for every broadcast it gets.
                if (intent.getAction().equalsIgnoreCase("otp")) {
                    final String message = intent.getStringExtra("message");
                    Log.i("SmsReceiver acti", message);
                    otp_value.setText(message);
                    // The progress dialog is shown only on this automatic path. It is dismissed
                    // when the verify response parses or the request fails.
                    showProgressDialog();
                    // Runs the same path as tapping verify, so an empty message only sets an error
                    // on the field.
                    submitOtp();
                }

            }
        };
    }


    /**
     * An empty field sets an error and sends no request.
     */
    public void submitOtp() {
        if (otp_value.getText().toString().isEmpty()) {
            otp_value.setError(getString(R.string.enter_otp));
        } else {

            // Disabled so repeated taps cannot queue duplicate requests. The response and error
            // listeners both enable it again.
            verify_otp.setEnabled(false);
            verifyOtp();

        }
    }

    public void verifyOtp() {
        // The code is added to the path as typed; for example, "123456" gives
        // ".../activateSMS/123456".
        otpCode = otp_value.getText().toString();
        final String verifyUrl = "https://app.example/dot/api/activateSMS/" + otpCode;
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Enabled first, so the button stays usable even if parsing below throws.
                    verify_otp.setEnabled(true);
                    // Android's JSONObject.getString turns a boolean into text, so both true and
                    // "true" pass. A missing key throws and goes to the catch.
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        showToast("Successfully Verified");
                        AlertDialog.Builder builder = new AlertDialog.Builder(SmsActivation.this);
                        builder.setTitle(getString(R.string.successfully_registered));
                        // Not cancelable, so the only way out of the dialog is OK, which leads to
                        // Login.
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.welcome_message));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(SmsActivation.this, Login.class);
                                // If a Login is already in the back stack, CLEAR_TOP removes the
                                // activities above it. finish() then removes this screen in every
                                // case.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
                        builder.show();
                    } else {
                        // In case of failure to verify
                        String message = response.getString("message");
                        showToast(message);
                    }
                    dismissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Enables the button again and closes any progress dialog the automatic path
                // opened.
                verify_otp.setEnabled(true);
                dismissDialog();

            }
        };
        VolleyGetRequest getRequest = new VolleyGetRequest(verifyUrl, responseListener, errorListener);
        requestQueue.add(getRequest);
    }

    public void resendOtp() {
        // A mobile number from registration takes priority over the typed email. Either value is
        // sent under the "email" key.
        if (mobile_from_reg == null) {
            emailId = enter_email.getText().toString();
        } else {
            emailId = mobile_from_reg;
        }
        JSONObject jsonBody = new JSONObject();

        // The key is a non-null literal, so put is not expected to throw here.
        try {
            jsonBody.put("email",emailId);
        } catch (JSONException e) {

        }

        String resendUrl = "https://app.example/dot/api/resendSMS/";
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        showToast("Otp code sent");
                        // "data" holds the number the code was sent to; it is shown only when no
                        // number came from registration.
                        String mobileNumber = response.getString("data");
                        if (mobile_from_reg == null) {
                            mobile_text.setText(getString(R.string.mobile_text)+" "+mobileNumber);
                            mobile_text.setVisibility(View.VISIBLE);
                        }
                        otp_value.setVisibility(View.VISIBLE);
                        verify_otp.setVisibility(View.VISIBLE);
                        // Unregistering first keeps the receiver from being registered twice,
                        // which would deliver each broadcast twice. Unregistering a receiver that
                        // is not registered does nothing.
                        LocalBroadcastManager.getInstance(SmsActivation.this).unregisterReceiver(receiver);
                        LocalBroadcastManager.getInstance(SmsActivation.this).registerReceiver(receiver, new IntentFilter("otp"));

                    } else {
                        showToast("Error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("Cannot Send SMS. Please try again later.");

            }
        };
        VolleyPostRequestNew resendRequest = new VolleyPostRequestNew(resendUrl, jsonBody,responseListener, errorListener);
        requestQueue.add(resendRequest);


    }


    @Override
    public void onClick(View v) {
        // Connectivity is checked before any button action; when offline, only a snackbar is
        // shown.
        NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(SmsActivation.this);
        if (networkConnectionDetector.isConnectingToInternet()) {
            switch (v.getId()) {
                case R.id.verify:
                    submitOtp();
                    break;
                case R.id.send_otp:
                    if (enter_email.getText().toString().isEmpty()) {
                        enter_email.setError(getString(R.string.enter_your_mailid));
                    } else {
                        // The retriever is started before the request, so it is already listening
                        // when the SMS arrives. If it fails to start, no request is sent.
                        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
                        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                resendOtp();
                            }
                        });
                        task.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                showToast("Cannot Send SMS. Please try again later.");
                            }
                        });
                    }
                    break;
                case R.id.resend_text:
                    // Unlike send, this does not start the SMS Retriever.
                    resendOtp();
                    break;
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onResume() {
        // The null check keeps the system receiver to one registration per activity instance
        // across repeated resumes.
        if (smsActivation == null) {
            smsActivation = new IncomingSms();
            filter = new IntentFilter();
            filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsActivation, filter);
        }
        // Send being gone means code-entry mode. In that mode the retriever is started here and
        // the local receiver is registered once it succeeds. In email mode, registration happens
        // only after a successful resend.
        int visibility = send_otp.getVisibility();
        if (visibility == View.GONE) {
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LocalBroadcastManager.getInstance(SmsActivation.this).registerReceiver(receiver, new IntentFilter("otp"));
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    showToast("Cannot Send SMS. Please try again later.");
                }
            });
        }

        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-fill while the screen is paused; onResume registers the receiver again only
        // in code-entry mode.
        LocalBroadcastManager.getInstance(SmsActivation.this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(smsActivation);
        super.onDestroy();
    }
}
