/*
 * Runs a three-stage password change in which the user requests an OTP, verifies it, and then
 * submits a new password. Server replies to the requests toggle which of the three layouts
 * (send_otp_lay, verify_otp, lay_new_password) is visible. The mobile number is pre-filled from a
 * cached profile chosen by the stored USER_TYPE. An OTP that arrives by SMS reaches the screen as
 * a local "otp" broadcast, and the receiver writes it into the OTP field. The receivers are
 * registered in onResume, the local one is removed in onPause, and the SMS receiver and the
 * ad-rotation timer are released in onDestroy.
 */
package com.evlevan.dot.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.doctorsupport.AssistantMenu;
import com.evlevan.dot.firebase.IncomingSms;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyPostRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {

    Button changePassword,btn_send_otp,resend_text,verify;
    EditText newPassword, confirmPassword;
    TextInputLayout layout_newPassword, layout_confirmPassword, layout_mobile_number, layout_verify_otp;
    EditText edt_mobile_number, edt_verify_otp;
    private BroadcastReceiver receiver;
    /**
     * Static, so the ad position is shared by every instance of this screen and survives its
     * recreation; each new instance continues rotating from where the last one stopped.
     */
    private static int currentPage;
    JSONObject support_profile;
    String provider_support;
    RequestQueue requestQueue;
    JSONObject jsonObject, profile_data, profile_details;
    LinearLayout send_otp_lay, verify_otp, lay_new_password;
    String mobile_no;
    ViewPager advertisementStrip;
    /**
     * Replaced with a fresh list on each getAddDetails call, so this initial list only matters if
     * that method is never reached.
     */
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    String addsUrl, advertisementUrl, addDesription;
    Button close_ad;
    IntentFilter filter;
    /**
     * Created and registered at most once per instance, because onResume checks it for null;
     * onDestroy unregisters it.
     */
    IncomingSms smsActivation;
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        customActiobar(getString(R.string.change_password));

        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);
        // Every request built here goes onto this application-wide Volley queue.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();

        actionbarBack();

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
        // USER_TYPE must be present in LoginPref; any value other than Provider_Support takes the
        // doctor branch below and later routes to DrMenu.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        provider_support = sharedPref.getString("USER_TYPE", null);
        Log.d("providr", "is " + provider_support);
        if (provider_support.equals("Provider_Support")) {
            jsonObject = PregAppApplication.getDoctorSupportProfileDetails();
            try {
                JSONObject providerSupport = jsonObject.getJSONObject("providerSupport");
                // A null or absent mobile leaves the field empty so the user can type the number.
                if (!providerSupport.isNull("mobile")) {
                    edt_mobile_number.setText(providerSupport.getString("mobile"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            profile_data = PregAppApplication.getDoctorProfileDetails();
            profile_details = null;
            try {
                // The doctor profile keeps the number at provider.employee.mobile; if any level is
                // missing, the JSONException leaves the field empty.
                profile_details = profile_data.getJSONObject("provider").getJSONObject("employee");
                mobile_no = profile_details.getString("mobile");
                edt_mobile_number.setText(profile_details.getString("mobile"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fed by the local "otp" broadcast, carrying the extracted code in the "message" extra.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent filter already limits this receiver to the "otp" action; the check
                // compares it ignoring case.
                if (intent.getAction().equalsIgnoreCase("otp")) {
                    final String message = intent.getStringExtra("message");
                    Log.i("SmsReceiver acti", message);
                    Toast.makeText(context, "In change password" + message, Toast.LENGTH_SHORT).show();
                    edt_verify_otp.setText(message);
                    resend_text.setVisibility(View.GONE);
                    // Once resend is hidden, the verify button gets a layout weight of 2 so it
                    // takes over the row.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                    verify.setLayoutParams(layoutParams);
                }
            }
        };

        btn_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePassword.this).isConnectingToInternet()) {
                    // The SMS Retriever must be started before the OTP is requested so that the
                    // incoming message can be captured; the OTP request is only sent once the
                    // start succeeds.
                    Task<Void> task = SmsRetriever.getClient(ChangePassword.this).startSmsRetriever();
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // API successfully started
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
                if (new NetworkConnectionDetector(ChangePassword.this).isConnectingToInternet()) {
                    ResendOTP();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePassword.this).isConnectingToInternet()) {
                    VerifyOTP();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkConnectionDetector(ChangePassword.this).isConnectingToInternet()) {
                    submitForm();
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
        getAddDetails();
        getAds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        }
    }

    /**
     * Clears any earlier code and posts an empty body to the same endpoint as SendOtp. Unlike
     * SendOtp, it neither restarts the SMS Retriever nor changes which layout is visible.
     */
    private void ResendOTP() {
        edt_verify_otp.setText("");
        showProgressDialog();
        String url = "https://dot.example/dot/api/changePassword";
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("success").equals("true")) {

                        showToast("OTP has been sent to the mobile.");
                        dismissDialog();
                    } else {
                        dismissDialog();
                        showToast(getResources().getString(R.string.try_again) + response.getString("errorMessage"));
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
                showToast("Cannot Send SMS. Please try again later.");
            }
        });
        requestQueue.add(jsonRequest);
    }

    /**
     * Sends the typed OTP as a query parameter, and the body carries whatever the new-password
     * field currently holds. On success, only the new-password layout stays visible.
     */
    private void VerifyOTP() {
        showProgressDialog();
        String url;
        String otp = edt_verify_otp.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password",newPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The OTP text is appended exactly as typed.
        url = "https://dot.example/dot/api/validate?otp=" + otp;
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("test","res is :  "+response);

                try {
                    if (response.getString("success").equals("true")) {

                        send_otp_lay.setVisibility(View.GONE);
                        verify_otp.setVisibility(View.GONE);
                        lay_new_password.setVisibility(View.VISIBLE);
                        dismissDialog();
                    } else {
                        dismissDialog();
                        showToast(getResources().getString(R.string.try_again) + " with a valid OTP");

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
                showToast(getResources().getString(R.string.try_again));
            }
        });
        requestQueue.add(jsonRequest);
        // Replaces the default retry policy with a 0 ms initial timeout, at most one retry and the
        // default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so OTP broadcasts update the fields only while
        // the screen is in the foreground.
        LocalBroadcastManager.getInstance(ChangePassword.this).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        // Registered before super.onResume, so an OTP broadcast is handled as soon as the screen
        // returns.
        LocalBroadcastManager.getInstance(ChangePassword.this).registerReceiver(receiver, new IntentFilter("otp"));

        // Guarded by null so the system-level SMS receiver is registered once, even though
        // onResume runs after every pause.
        if (smsActivation == null) {
            smsActivation = new IncomingSms();
            filter = new IntentFilter();
            filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsActivation, filter);
        }
        super.onResume();
    }

    /**
     * On success, hides the send stage and shows the OTP stage. The password stage stays hidden
     * until VerifyOTP succeeds.
     */
    private void SendOtp() {
        showProgressDialog();
        String url = "https://dot.example/dot/api/changePassword";
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("success").equals("true")) {

                        send_otp_lay.setVisibility(View.GONE);
                        verify_otp.setVisibility(View.VISIBLE);
                        lay_new_password.setVisibility(View.GONE);
                        // onResume has already registered the receiver, and registering it again
                        // would add a second registration; unregistering first keeps exactly one.
                        LocalBroadcastManager.getInstance(ChangePassword.this).unregisterReceiver(receiver);
                        LocalBroadcastManager.getInstance(ChangePassword.this).
                                registerReceiver(receiver, new
                                        IntentFilter("otp"));
                        dismissDialog();
                    } else {
                        dismissDialog();
                        showToast(getResources().getString(R.string.try_again) + response.getString("errorMessage"));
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
                showToast("Cannot Send SMS. Please try again later.");
            }
        });
        requestQueue.add(jsonRequest);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. For
     * example, new password "abc" with an empty confirmation fails at the second check and never
     * reaches the comparison.
     */
    private void submitForm() {
        if (!validateNewPassword()) {
            return;
        }

        if (!validateConformPassword()) {
            return;
        }

        if (!comparePasswords())
            return;

        //API call
        changePassword();
    }

    private boolean validateNewPassword() {
        // Trimming only decides emptiness, so "   " is rejected; the untrimmed text is what gets
        // compared and sent.
        if (newPassword.getText().toString().trim().isEmpty()) {
            layout_newPassword.setError(getString(R.string.error_new_password));
            return false;
        } else {
            // Removes the error line left by an earlier failed attempt.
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
        // The comparison is exact and case-sensitive on untrimmed text, so "abc " and "abc" do not
        // match.
        if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
            layout_confirmPassword.setError(getString(R.string.error_compare_passwords));
            return false;
        } else {
            layout_confirmPassword.setErrorEnabled(false);
        }
        return true;
    }

    //web service
    public void changePassword() {
        // Posts the new password to the validate endpoint without the OTP query. On success, it
        // saves the password locally and returns to the menu for the user type.
        showProgressDialog();
        String url;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", newPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url = "https://dot.example/dot/api/validate";
        VolleyPostRequest jsonRequest = new VolleyPostRequest(getApplicationContext(), url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("success").equals("true")) {
                        // keep the new password before the fields are cleared
                        String savedPassword = newPassword.getText().toString();
                        newPassword.getText().clear();
                        confirmPassword.getText().clear();
                        showToast(getResources().getString(R.string.password_success));
                        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // The new password is stored as plain text under PASSWORD in the same
                        // LoginPref file that holds USER_TYPE.
                        editor.putString("PASSWORD", savedPassword);
                        editor.commit();

                        // Provider_Support users return to AssistantMenu and all others to DrMenu.
                        // CLEAR_TOP finishes the activities above the menu when that menu is
                        // already in the back stack.
                        Intent intent = new Intent(ChangePassword.this.getApplicationContext(), provider_support.equals("Provider_Support") ? AssistantMenu.class : DrMenu.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dismissDialog();
                    } else {
                        dismissDialog();
                        showToast(getResources().getString(R.string.try_again) + response.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the progress dialog and shows no message.
                dismissDialog();
            }
        });
        requestQueue.add(jsonRequest);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action-bar back arrow closes the screen without any server call.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Builds at most five ad entries from the cached advertisement array and starts a timer that
     * advances the strip. A null array gives an empty adapter, and the timer still runs.
     */
    public void getAddDetails() {

        adModelArrayList = new ArrayList<>();
        JSONArray ads = PregAppApplication.getAdvertisement();
        try {

            // With eight cached ads, only indexes 0 to 4 are shown.
            for (int i = 0; ads != null && i < 5 && i < ads.length(); i++) {

                adModel = new AdModel();
                JSONObject jsonObject = ads.getJSONObject(i);
                if (!jsonObject.isNull("file")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("file");
                    // Only ads with a file object get an image address, built from the file's
                    // newFileName; the others keep no file name.
                    advertisementUrl = "https://dot.example/dot/file/" + jsonObject1.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }

                // A missing adsUrl or adsDesc throws, and the catch below then skips the adapter
                // and timer setup entirely.
                adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                adModel.setAdsDesc(jsonObject.getString("adsDesc"));

                adModelArrayList.add(adModel);

            }
            advertisementStrip.setAdapter(new AdViewPagerAdapter(ChangePassword.this, adModelArrayList));

            // Created on the main thread during onCreate, so Update runs there. The Timer fires on
            // its own thread and only posts to this handler.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wraps and reveals the close button. With three ads, pages 0, 1 and 2 are
                    // shown; then currentPage equals 3, resets to 0, and page 0 is shown again.
                    // With no ads, the first tick already matches size 0.
                    if (currentPage == adModelArrayList.size()) {
                        close_ad.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            swipeTimer = new Timer();
            // First tick after 2500 ms, then one every 3500 ms, until onDestroy cancels the timer.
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
    protected void onDestroy() {
        // Releases the SMS receiver that onResume registered; the timer is cancelled next so that
        // no more ticks post to the handler.
        unregisterReceiver(smsActivation);
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }
}
