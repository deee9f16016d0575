/*
 * Takes a payment amount, asks the server for a Paytm order with a Volley POST, then hands that
 * order to the Paytm SDK and reports the result. onCreate reads the patient and package values
 * from two SharedPreferences files and the "activities" extra, and locks the amount field for the
 * package offer flow. onClick checks connectivity and a non-blank amount before startTransAction
 * builds the URL and TXN_AMOUNT from those same fields. The outcome may arrive through the SDK
 * callback or through onActivityResult with request code 2. Both show a non-cancelable dialog
 * whose OK opens PaytmActivity and finishes this screen.
 */
package com.evlevan.dot.paytmpayment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyPostRequestNew;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its text is sent as TXN_AMOUNT only outside the package offer flow; in that flow it only
     * displays the stored amount.
     */
    EditText etAmount;
    Button btnCheckout;
    WebView mWebview;
    /**
     * Assigned in startTransAction just before the request is built, so it always holds the
     * checksum endpoint for the latest click.
     */
    String URL;
    /**
     * Read from MyPref_Patient under "PatientId"; it defaults to "" and is used only in the
     * non-package URL.
     */
    String patientId;
    /**
     * Passed to startTransaction and compared in onActivityResult, whose parameter has the same
     * name, so that method must read it as this.requestCode.
     */
    final int requestCode = 2;
    /**
     * Package amount stored under "amt", default 0; it is sent only when totalAmount is empty.
     */
    int amount;
    /**
     * Comes from the "activities" intent extra; the value "offerScreen" together with
     * PatientMenu.packageOffer selects the package flow.
     */
    String activityValue;
    /**
     * Both default to 0 when the "btnintent" preferences lack them, and they go into the package
     * URL as is.
     */
    int pId;
    int pkgId;
    /**
     * Defaults to ""; a non-empty value takes precedence over amount in both onCreate and
     * startTransAction.
     */
    String totalAmount;
    /**
     * Anonymous listeners and callbacks need the Activity, and inside them "this" means the
     * listener, so they use this field.
     */
    final Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        customActiobar(getString(R.string.wallet));
        mWebview = findViewById(R.id.webview);
        etAmount = findViewById(R.id.amount);
        btnCheckout = findViewById(R.id.start_transaction);
        btnCheckout.setOnClickListener(this);
        SharedPreferences preferences = getSharedPreferences("MyPref_Patient", MODE_PRIVATE);
        patientId = preferences.getString("PatientId", "");
        SharedPreferences btnIntentPref = getSharedPreferences("btnintent", MODE_PRIVATE);
        btnIntentPref.getString("packageName", "");
        pId = btnIntentPref.getInt("pId", 0);
        // These values must be written to "btnintent" before this screen opens; nothing here
        // checks that they match each other.
        pkgId = btnIntentPref.getInt("pkgId", 0);
        totalAmount = btnIntentPref.getString("totalAmount", "");
        //getting activity value
        Bundle bundle = getIntent().getExtras();
        // The screen requires the "activities" extra: null extras throw here, and a missing key
        // throws at the equals below.
        activityValue = bundle.getString("activities");
        amount = btnIntentPref.getInt("amt", 0);
        // Example: offerScreen, packageOffer true, totalAmount "" and amt 500 make the field show
        // "500", locked. If offerScreen comes with packageOffer false, neither branch runs and the
        // field keeps its layout state.
        if (activityValue.equals("offerScreen")) {
            if (PatientMenu.packageOffer) {
                if (totalAmount.isEmpty()) {
                    etAmount.setText(String.valueOf(amount));
                    etAmount.setEnabled(false);
                    etAmount.setFocusable(false);
                } else {
                    etAmount.setText(totalAmount);
                    etAmount.setEnabled(false);
                    etAmount.setFocusable(false);
                }

            }
        } else {
            // Any other caller gets an editable field, and the typed text becomes the amount.
            etAmount.setEnabled(true);
            etAmount.setFocusable(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked first, so offline clicks only show the no-internet snackbar and
        // never reach the amount check.
        if (new NetworkConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            if (v.getId() == R.id.start_transaction) {
                // The only check is emptiness after trim, and it shows both a snackbar and a
                // toast. Any other text, numeric or not, goes on to startTransAction.
                if (etAmount.getText().toString().trim().isEmpty()) {
                    snackBarText(getResources().getString(R.string.amount_error));
                    showToast(getResources().getString(R.string.amount_error));
                }else{
                    startTransAction();
                }
            }
        } else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    public void startTransAction() {
        // Every path through the response and error listeners below calls dismissDialog, so the
        // progress dialog does not outlive the request.
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // Same test as in onCreate, so the package flow ignores the field and sends stored
            // values. Example: totalAmount "1200" sends the string "1200", while totalAmount ""
            // with amt 500 sends the integer 500.
            if (activityValue.equals("offerScreen") && PatientMenu.packageOffer) {
                if (totalAmount.isEmpty()) {
                    // Both package branches build the same URL from pId and pkgId; only the
                    // TXN_AMOUNT value differs.
                    URL = "https://server.example/dot/paytm/checksum?patientId=" + pId + "&packageId=" + pkgId;
                    Log.d("PackageURL: ", URL);
                    jsonObject.put("TXN_AMOUNT", amount);
                } else {
                    URL = "https://server.example/dot/paytm/checksum?patientId=" + pId + "&packageId=" + pkgId;
                    Log.d("PackageURL_total: ", URL);
                    jsonObject.put("TXN_AMOUNT", totalAmount);
                }
            } else {
                // The patient flow uses the string patientId from preferences and the untrimmed
                // field text.
                URL = "https://server.example/dot/paytm/checksum?patientId=" + patientId;
                Log.d("Patient id only: ", URL);
                jsonObject.put("TXN_AMOUNT", etAmount.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Creating a rest client manager and passing url as parameter.
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew(URL,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("patymres", "is " + response);
                // An empty JSON object counts as failure: the dialog is dismissed and the generic
                // error toast is shown without starting the SDK.
                if (response.length() > 0) {
                    try {
                        // All five keys must be present. A missing one throws JSONException, so
                        // the SDK never starts and the generic error is shown.
                        String orderId = response.getString("ORDER_ID");
                        String mId = response.getString("MID");
                        String txnToken = response.getString("txnToken");
                        String txnAmount = response.getString("TXN_AMOUNT");
                        String callBackUrl = response.getString("CALLBACK_URL");
                        // Server values go into the PaytmOrder constructor in this order: order
                        // id, MID, token, amount, callback URL.
                        PaytmOrder paytmOrder = new PaytmOrder(orderId, mId, txnToken, txnAmount, callBackUrl);
                        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
                            /*Call Backs*/
                            public void someUIErrorOccurred(String inErrorMessage) {
                                Log.e("clientAuthenticationFailed", inErrorMessage);
                            }

                            @Override
                            public void onTransactionResponse(Bundle bundle) {
                                // A null bundle shows nothing. A bundle without STATUS makes
                                // status null, and the equals below then throws.
                                if (bundle != null) {
                                    String status = bundle.getString("STATUS");
                                    // On failure the server's RESPMSG becomes the dialog text.
                                    if (status.equals("TXN_FAILURE")) {
                                        String failureMsg = bundle.getString("RESPMSG");
                                        /*error dialog*/
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                                        // Not cancelable, so OK is the only way out, and it always
                                        // leads to PaytmActivity.
                                        builder.setCancelable(false);
                                        builder
                                                .setMessage(failureMsg)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                                        // CLEAR_TOP removes activities above an existing
                                                        // PaytmActivity in the task; finish() also removes
                                                        // this screen.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        // create alert dialog
                                        AlertDialog alertDialog = builder.create();
                                        // show it
                                        alertDialog.show();
                                    } else if (status.equals("TXN_SUCCESS")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                                        builder.setCancelable(false);
                                        builder
                                                .setMessage("Payment done Successfully")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                });
                                        // create alert dialog
                                        AlertDialog alertDialog = builder.create();
                                        // show it
                                        alertDialog.show();
                                        showToast(getString(R.string.payment_success));
                                        Log.d("LOG", "Payment Transaction : " + bundle);
                                    } else {
                                        // Any status other than the two above is shown like a
                                        // failure, using RESPMSG.
                                        String failureMessage = bundle.getString("RESPMSG");
                                        Log.d("LOG", "Payment Failure message : " + failureMessage);

                                        /*error dialog*/
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                                        builder.setCancelable(false);
                                        builder
                                                .setMessage(failureMessage)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        // create alert dialog
                                        AlertDialog alertDialog = builder.create();
                                        // show it
                                        alertDialog.show();
                                    }
                                }
                            }

                            @Override
                            public void networkNotAvailable() {  // If network is not
                                // Like the other callbacks below, this only logs; the progress
                                // dialog was already dismissed once startTransaction returned.
                                Log.e("RESPONSE", "network not available");
                                // available

                            }

                            @Override
                            public void onErrorProceed(String s) {

                                Log.e("onErrorProceed", s);
                            }

                            @Override
                            public void clientAuthenticationFailed(String s) {
                                Log.e("clientAuthenticationFailed", s);
                            }

                            @Override
                            public void onErrorLoadingWebPage(int i, String s, String s1) {
                                Log.e("clientAuthenticationFailed", s);
                            }

                            @Override
                            public void onBackPressedCancelTransaction() {
                                Log.e("onBackPressedCancel", "Transaction");

                            }

                            @Override
                            public void onTransactionCancel(String s, Bundle bundle) {
                                // Cancellation only logs a fixed text, not the bundle, and leaves
                                // the user on this screen.
                                Log.e("transaction cancel", "bundle.toString()");

                            }


                        });
                        // Starts the SDK with request code 2. A result delivered as an activity
                        // result lands in onActivityResult, which matches on this code.
                        transactionManager.startTransaction(activity, requestCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.error));
                    }

                    // Runs right after the SDK is started, not when the payment ends, so the
                    // dialog only covers the server round trip.
                    dismissDialog();

                } else {
                    dismissDialog();
                    showToast(getString(R.string.error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A non-null networkResponse means the server answered with an error status,
                // giving the server_down toast. No response at all, such as a timeout or refused
                // connection, calls SessionTimeout's sessionLogin instead.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });

        // The request goes on the application-wide queue from PregAppApplication rather than a
        // queue owned by this Activity.
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequestNew);
        // The arguments are initial timeout 0 ms, 1 retry and backoff multiplier 1.
        volleyPostRequestNew.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /*Process payment Gateway */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 2 that carry data are handled; a null data Intent, for
        // example, falls to the generic failure toast at the end.
        if (requestCode == this.requestCode && data != null) {
            Bundle bundle = data.getExtras();
            data.getStringExtra("nativeSdkForMerchantMessage");
            String jsonData = data.getStringExtra("response");
            String status = null;
            try {
                // A missing "response" extra becomes "". Parsing "" throws, and so does a missing
                // STATUS key, so status stays null and the method returns after a toast.
                JSONObject jsonObject = new JSONObject(jsonData == null ? "" : jsonData);
                status = jsonObject.getString("STATUS");
                Log.d("v296", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status == null) {
                showToast("Payment failed, please try later");
                return;
            }
            if (status.equals("TXN_FAILURE")) {
                // RESPMSG is read from the Intent extras, not the parsed JSON. Extras exist here
                // because a non-null status required the "response" extra.
                String failureMsg = bundle.getString("RESPMSG");
                /*error dialog*/
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                builder.setCancelable(false);
                builder
                        .setMessage(failureMsg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = builder.create();
                // show it
                alertDialog.show();
            } else if (status.equals("TXN_SUCCESS")) {
                // Mirrors the success branch of onTransactionResponse, so both result paths behave
                // the same.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                builder.setCancelable(false);
                builder
                        .setMessage("Payment done Successfully")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = builder.create();
                // show it
                alertDialog.show();
                showToast(getString(R.string.payment_success));
                Log.d("LOG", "Payment Transaction : " + bundle);
            } else {
                // Any other status is shown with RESPMSG, the same as a failure.
                String failureMessage = bundle.getString("RESPMSG");
                Log.d("LOG", "Payment Failure message : " + failureMessage);
                /*error dialog*/
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                builder.setCancelable(false);
                builder
                        .setMessage(failureMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = builder.create();
                // show it
                alertDialog.show();
            }
        } else {
            // Reached for any other request code or when data is null; it logs and shows a toast
            // with no dialog or navigation.
            Log.e("v356", "payment failed");
            showToast("Payment failed, please try later");
        }
    }
}
