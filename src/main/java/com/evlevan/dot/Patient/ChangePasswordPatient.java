/*
 * Drives a three-step screen that shows one section at a time: send OTP, enter OTP, then set a new
 * password, each revealed by the success branch of the previous server request. Every button
 * checks connectivity first, then posts through the shared Volley queue behind a progress dialog
 * that each response or error callback dismisses. OTP text reaches the entry field through a local
 * broadcast receiver, registered in onResume and removed in onPause alongside a receiver for the
 * SMS Retriever action. Up to five cached advertisements rotate in a pager driven by a timer that
 * onDestroy cancels.
 */
package com.evlevan.dot.Patient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.firebase.IncomingSms;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyPostRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient password change: send an OTP to the registered mobile, verify it, then set the new
 * password. The new password is kept in LoginPref and the patient returns to PatientMenu.
 */
public class ChangePasswordPatient extends BaseActivity {

    Button changePassword, btn_send_otp, resend_text, verify;
    EditText newPassword, confirmPassword;
    TextInputLayout layout_newPassword, layout_confirmPassword, layout_mobile_number, layout_verify_otp;
    EditText edt_mobile_number, edt_verify_otp;
    LinearLayout send_otp_lay, verify_otp, lay_new_password;
    /**
     * Copies an incoming OTP into the entry field; active only between onResume and onPause.
     */
    private BroadcastReceiver receiver;
    /**
     * Static, so the pager position is shared by every instance of this screen and carries over
     * when it is reopened; the ad runnable reads and advances it.
     */
    private static int currentPage;
    RequestQueue requestQueue;
    ViewPager advertisementStrip;
    Button close_ad;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel;
    String advertisementUrl;
    /**
     * Recreated on each onResume and unregistered in onPause, so every registration has a matching
     * unregistration.
     */
    IncomingSms smsActivation;
    /**
     * Stays null when no ads load; onDestroy cancels it only when set.
     */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_patient);
        customActiobar(getString(R.string.change_password));

        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);

        send_otp_lay = (LinearLayout) findViewById(R.id.send_otp_lay);
        verify_otp = (LinearLayout) findViewById(R.id.verify_otp);
        lay_new_password = (LinearLayout) findViewById(R.id.lay_new_password);

        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        changePassword = (Button) findViewById(R.id.change_password);

        layout_mobile_number = (TextInputLayout) findViewById(R.id.layout_mobile_number);
        layout_verify_otp = (TextInputLayout) findViewById(R.id.layout_verify_otp);
        edt_mobile_number = (EditText) findViewById(R.id.edt_mobile_number);
        edt_verify_otp = (EditText) findViewById(R.id.edt_verify_otp);

        layout_newPassword = (TextInputLayout) findViewById(R.id.layout_new_password);
        layout_confirmPassword = (TextInputLayout) findViewById(R.id.layout_confirm_password);
        btn_send_otp = (Button) findViewById(R.id.btn_send_otp);
        resend_text = (Button) findViewById(R.id.resend_text);
        verify = (Button) findViewById(R.id.verify);

        // A stored mobile number only prefills the field; when none is saved the field is left as
        // laid out.
        SharedPreferences sharedPref = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        String mobile = sharedPref.getString("mobileNumberv", null);
        if (mobile != null) {
            edt_mobile_number.setText(mobile);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts with action "otp", compared case-insensitively, are handled; the
                // message extra goes into the OTP field as-is.
                if (intent.getAction().equalsIgnoreCase("otp")) {
                    final String message = intent.getStringExtra("message");
                    Log.i("SmsReceiver acti", message);
                    edt_verify_otp.setText(message);
                }
            }
        };

        btn_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePasswordPatient.this).isConnectingToInternet()) {
                    // The SMS Retriever is started before the OTP request so it is already
                    // listening when the message arrives; if it cannot start, no OTP is requested
                    // and only a toast is shown.
                    Task<Void> task = SmsRetriever.getClient(ChangePasswordPatient.this).startSmsRetriever();
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            SendOtp();
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Fail to start API
                            showToast("Cannot Send SMS. Please try again later.");
                        }
                    });
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        resend_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePasswordPatient.this).isConnectingToInternet()) {
                    // Resending clears the old OTP but does not restart the SMS Retriever, unlike
                    // the first send.
                    edt_verify_otp.setText("");
                    SendOtp();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePasswordPatient.this).isConnectingToInternet()) {
                    // A blank or whitespace-only OTP sets an error and sends nothing; otherwise
                    // any earlier error is cleared before verifying.
                    if (edt_verify_otp.getText().toString().trim().isEmpty()) {
                        layout_verify_otp.setError(getString(R.string.enter_otp));
                    } else {
                        layout_verify_otp.setErrorEnabled(false);
                        VerifyOTP();
                    }
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePasswordPatient.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
        getAddDetails();
        getAds();
    }

    /**
     * Posts an empty JSON body; success hides the send section and shows only the OTP entry
     * section, failure appends the server's errorMessage to the retry text.
     */
    private void SendOtp() {
        showProgressDialog();
        String url = "https://dot.example/dot/api/changePassword";
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    // getString turns a JSON boolean true into "true", so either form matches; a
                    // missing success key throws and is only logged, leaving the sections as they
                    // were.
                    if (response.getString("success").equals("true")) {
                        showToast("OTP has been sent to the mobile.");
                        send_otp_lay.setVisibility(View.GONE);
                        verify_otp.setVisibility(View.VISIBLE);
                        lay_new_password.setVisibility(View.GONE);
                    } else {
                        showToast(getResources().getString(R.string.try_again) + response.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status,
                // reported as server trouble; null means no response arrived, reported as no
                // connection.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(jsonRequest);
        // Initial timeout 0 ms, one retry and the default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void VerifyOTP() {
        showProgressDialog();
        // The trimmed OTP is URL-encoded into the query string, so spaces or ampersands cannot
        // break the URL; the body carries whatever the still-hidden new-password field holds.
        String otp = edt_verify_otp.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", newPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://dot.example/dot/api/validate?otp=" + Uri.encode(otp);
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    // Success moves to the last step by showing only the new-password section;
                    // failure keeps the OTP section so the user can retry or resend.
                    if (response.getString("success").equals("true")) {
                        send_otp_lay.setVisibility(View.GONE);
                        verify_otp.setVisibility(View.GONE);
                        lay_new_password.setVisibility(View.VISIBLE);
                    } else {
                        showToast(getResources().getString(R.string.try_again) + " with a valid OTP");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(jsonRequest);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Checks run in order and stop at the first failure, so one tap shows one error: with both
     * fields blank only the new-password error appears.
     */
    private void submitForm() {
        if (!validateNewPassword()) {
            return;
        }
        if (!validateConformPassword()) {
            return;
        }
        if (!comparePasswords()) {
            return;
        }
        changePassword();
    }

    private boolean validateNewPassword() {
        if (newPassword.getText().toString().trim().isEmpty()) {
            layout_newPassword.setError(getString(R.string.error_new_password));
            return false;
        } else {
            layout_newPassword.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateConformPassword() {
        if (confirmPassword.getText().toString().trim().isEmpty()) {
            layout_confirmPassword.setError(getString(R.string.error_confirm_password));
            return false;
        } else {
            layout_confirmPassword.setErrorEnabled(false);
        }
        return true;
    }

    private boolean comparePasswords() {
        // Comparison uses the untrimmed text while the blank checks trim, so "abc " and "abc" both
        // pass as non-blank yet fail to match.
        if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
            layout_confirmPassword.setError(getString(R.string.error_compare_passwords));
            return false;
        } else {
            layout_confirmPassword.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Posts only the password, with no OTP in the URL, to the same validate endpoint used for the
     * OTP check.
     */
    public void changePassword() {
        showProgressDialog();
        // Captured before the request because the success branch clears the field before the
        // password is stored.
        final String password = newPassword.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://dot.example/dot/api/validate";
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    if (response.getString("success").equals("true")) {
                        newPassword.getText().clear();
                        confirmPassword.getText().clear();
                        showToast(getResources().getString(R.string.password_success));
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit();
                        editor.putString("PASSWORD", password);
                        // commit writes synchronously, so the stored password is saved before the
                        // next screen starts.
                        editor.commit();

                        Intent intent = new Intent(ChangePasswordPatient.this, PatientMenu.class);
                        // CLEAR_TOP brings an existing PatientMenu forward and removes activities
                        // above it in the task; finish also removes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(getResources().getString(R.string.try_again) + response.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        requestQueue.add(jsonRequest);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void getAddDetails() {
        // Reset on each call; with no cached ads the method returns before setting an adapter or
        // starting the timer.
        adModelArrayList = new ArrayList<>();
        JSONArray advertisement = PregAppApplication.getAdvertisement();
        if (advertisement == null) {
            return;
        }
        try {
            // At most five entries are used; with three cached ads the loop runs for i = 0, 1 and
            // 2.
            for (int i = 0; i < 5 && i < advertisement.length(); i++) {
                adModel = new AdModel();
                JSONObject jsonObject = advertisement.getJSONObject(i);
                // An entry whose file is null or absent keeps its file name unset; otherwise the
                // URL is built from the nested file object's newFileName.
                if (!jsonObject.isNull("file")) {
                    advertisementUrl = "https://dot.example/dot/file/" + jsonObject.getJSONObject("file").getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }
                // A missing adsUrl or adsDesc throws JSONException, which ends the loop early and
                // skips both the adapter and the timer.
                adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }
            advertisementStrip.setAdapter(new AdViewPagerAdapter(ChangePasswordPatient.this, adModelArrayList));

            // Created on the UI thread in onCreate, so Update runs there although the Timer fires
            // on its own background thread, as pager calls require.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wrap-around: with three ads pages 0, 1 and 2 are shown, then currentPage
                    // reaches 3, the close button appears and paging restarts at 0; with an empty
                    // list this happens on the first tick.
                    if (currentPage == adModelArrayList.size()) {
                        close_ad.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            swipeTimer = new Timer();
            // First tick after 2500 ms, then every 3500 ms.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 3500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
        smsActivation = new IncomingSms();
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Android 13 and later take an explicit exported flag; the SMS Retriever broadcast comes
        // from Google Play services outside the app, so this receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsActivation, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsActivation, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(smsActivation);
    }

    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            // Stops further ticks so no new pager updates are scheduled once the screen is
            // destroyed.
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button simply finishes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
