/*
 * Lets a doctor pick one of their hospitals, see the PRO upgrade amount for it, and pay that
 * amount through the Paytm SDK. On create the doctor profile is fetched; its response sets the
 * static doctorId, fills hospitalsList for the dropdown, preselects the first hospital and calls
 * getProAmount. The amount response sets upgradeAmount and shows or hides the amount field, the
 * refund link and the checkout button. Checkout calls startTransAction, which posts upgradeAmount
 * to the server for an order and token and hands them to a TransactionManager. Every payment
 * outcome ends in a dialog whose OK opens PaytmActivity and finishes this screen. doctorId,
 * hospitalId and upgradeAmount are filled by earlier responses and read by later requests, so
 * checkout depends on the profile and amount responses having arrived first.
 */
package com.evlevan.dot.Doctor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.HospitalsAdapter;
import com.evlevan.dot.doctormodels.HospitalModel;
import com.evlevan.dot.paytmpayment.PaytmActivity;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself for the hospital field and the checkout button, and handles dropdown
 * selections through onItemClick.
 */
public class DrSwitchToPro extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // Widgets
    AutoCompleteTextView select_hospital;

    ViewPager advertisementStrip;
    Button close_add;
    TextInputLayout amount_layout;
    TextView return_refund;
    WebView mWebview;

    /**
     * Ad models built by getAddDetails and read by the slide runnable to know when every page has
     * been shown.
     */
    ArrayList<AdModel> adModelArrayList=new ArrayList<>();
    AdModel adModel=new AdModel();

    String advertisementUrl;
    /**
     * Boxed flags from the getProAmount response; they stay null until that response has been
     * parsed.
     */
    Boolean isStatus;
    Boolean isAdvanced;
    EditText etAmount;
    Button btnCheckout;

    /**
     * Index of the next ad page to show. Being static, it is shared by every instance of this
     * screen and keeps its value between them.
     */
    private static int currentPage;
    /**
     * Provider id taken from the profile response and used as a query parameter by getProAmount
     * and startTransAction; it is static, so it outlives a single instance.
     */
    public static String doctorId;
    /**
     * upgradeAmount is the server's amount string, sent unchanged as TXN_AMOUNT at checkout.
     */
    String selectedItem, upgradeAmount;
    /**
     * Stays 0 until a hospital is preselected from the profile or picked in the dropdown.
     */
    int hospitalId;
    ArrayList<HospitalModel> hospitalsList;
    HospitalsAdapter hospitalsAdapter;
    String URL;

    /**
     * Outer activity reference for the anonymous listeners and callbacks, where this would mean
     * the inner object.
     */
    final Activity activity = this;
    /**
     * Request code handed to TransactionManager.startTransaction.
     */
    final int requestCode = 2;

    /**
     * Inflates the layout, binds views, wires listeners, starts the asynchronous profile load and
     * configures the WebView. The dropdown stays empty until the profile response arrives.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_switch_to_pro);
        customActiobar("Switch to PRO");

        // Find the views using their IDs.
        select_hospital = (AutoCompleteTextView) findViewById(R.id.select_hospital);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_add = (Button) findViewById(R.id.close_add);
        amount_layout=(TextInputLayout) findViewById(R.id.layout_amount);

        return_refund = (TextView) findViewById(R.id.return_refund);
        return_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnRefund();
            }
        });

        etAmount = (EditText) findViewById(R.id.amount);
        btnCheckout = (Button) this.findViewById(R.id.start_transaction);
        btnCheckout.setOnClickListener(this);

        // Attach the listeners to perform the actions for components.
        select_hospital.setOnClickListener(this);
        select_hospital.setOnItemClickListener(this);

        // Closing the ad strip hides both the pager and the close button itself.
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });

        // Asynchronous. It fills the hospital list and starts the first amount lookup once the
        // response arrives.
        displayProfileDetails();

        mWebview = findViewById(R.id.webview);
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        // This client replaces the one set just above and shows each load error's description as a
        // toast.
        mWebview.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle the error
                Toast.makeText(activity,description,Toast.LENGTH_SHORT). show();
            }

            // The newer overload forwards the error code, description and URL to the older one, so
            // both API levels show the same toast.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

        });
    }

    /**
     * The dropdown field and the checkout button both route here, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_hospital) {
            select_hospital.showDropDown();

        } else if (id == R.id.start_transaction) {
            startTransAction();
        }
    }

    /**
     * position is used directly as an index into hospitalsList, so this relies on the adapter
     * listing items in that list's order. Picking a hospital fetches its amount again, which
     * resets the checkout controls.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedItem= hospitalsList.get(position).getHospitalName();
        hospitalId= hospitalsList.get(position).getHospitalId();
        getProAmount(doctorId, hospitalId);
    }

    /**
     * Fetches the upgrade state for one provider and hospital pair and sets the UI from it. With
     * isAdvanced true, the button, amount field and refund link are hidden. With upgradeAmount
     * "500", the button shows and the field reads 500. With an empty value or "null", the button
     * is hidden and a pending message is shown instead.
     */
    public void getProAmount(String providerId, Integer hospitalId) {
        VolleyGetRequest volleyGetRequest= new VolleyGetRequest("https://api.service.example/portal/getProAmount?providerId=" + providerId + "&hospitalId=" + hospitalId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing success or data key throws JSONException, which is caught
                            // below and only logged, leaving the UI as it was.
                            isStatus=response.getBoolean("success");
                            Log.d("getProAmount",isStatus.toString());
                            if(isStatus){
                                // An empty data object changes nothing, so controls from an
                                // earlier hospital stay as they were.
                                if(response.getJSONObject("data").length() > 0) {
                                    JSONObject jsonDataObject = response.getJSONObject("data");
                                    isAdvanced = jsonDataObject.getBoolean("isAdvanced");
                                    upgradeAmount=jsonDataObject.getString("upgradeAmount");
                                    amount_layout.setVisibility(View.VISIBLE);
                                    return_refund.setVisibility(View.VISIBLE);
                                    if(isAdvanced){
                                        showToast(getResources().getString(R.string.already_upgraded));
                                        btnCheckout.setVisibility(View.GONE);
                                        amount_layout.setVisibility(View.GONE);
                                        return_refund.setVisibility(View.GONE);
                                    }else if(!upgradeAmount.isEmpty() && !upgradeAmount.equals("null")) {
                                        btnCheckout.setVisibility(View.VISIBLE);
                                        etAmount.setText(upgradeAmount);
                                    }else{
                                        btnCheckout.setVisibility(View.GONE);
                                        etAmount.setText(getResources().getString(R.string.pro_amount_pending));
                                    }

                                }
                            }else{
                                // A false success flag only shows a toast, leaving the current
                                // controls as they are.
                                showToast("alredy registered to pro version");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, with or without an HTTP response, is shown as a snackbar
                // with the error text.
                snackBarText(error.toString());
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(volleyGetRequest);
    }

    /**
     * Shows a progress dialog, then posts the amount and reads back the order id, merchant id,
     * transaction token, amount and callback URL to start a Paytm transaction. Each listener path
     * below dismisses the dialog. The checkout button is only made visible when upgradeAmount
     * holds a real value, which keeps the posted amount meaningful.
     */
    public void startTransAction() {
        showProgressDialog();

        JSONObject jsonParams = new JSONObject();
        try {
            URL = "https://api.service.example/portal/paytm/checksum?providerId=" + doctorId + "&hospitalId=" + hospitalId;
            jsonParams.put("TXN_AMOUNT", upgradeAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The posted body holds only TXN_AMOUNT; the provider and hospital travel in the query
        // string.
        VolleyPostRequestNew jsonObjReq = new VolleyPostRequestNew(URL, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // All five keys are required. If any is missing, getString throws, the transaction
                // is never started and the dialog is still dismissed at the end of the block.
                if (response.length() > 0) {
                    try {
                        String orderId = response.getString("ORDER_ID");
                        String mId = response.getString("MID");
                        String chksum = response.getString("txnToken");
                        String amount = response.getString("TXN_AMOUNT");
                        String callBackUrl = response.getString("CALLBACK_URL");

                        // The server's callback URL is passed as the last PaytmOrder argument.
                        String result = callBackUrl;

                        PaytmOrder paytmOrder = new PaytmOrder(orderId, mId, chksum, amount, result);

                        // The callback branches on the STATUS value: TXN_FAILURE, TXN_SUCCESS, and
                        // every other value. Each branch shows a non-cancelable dialog whose OK
                        // opens PaytmActivity and finishes this screen. A null bundle does
                        // nothing.
                        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
                            @Override
                            public void onTransactionResponse(Bundle inResponse) {
                                if (inResponse != null) {
                                    String status = inResponse.getString("STATUS");
                                    // Failure shows the gateway's RESPMSG text as the dialog
                                    // message.
                                    if (status.equals("TXN_FAILURE")) {
                                        String msg = inResponse.getString("RESPMSG");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                                        builder.setCancelable(false);
                                        builder.setMessage(msg);
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog1, int which) {
                                                Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                                // CLEAR_TOP makes an existing PaytmActivity in the
                                                // task come to the top, with the activities above it
                                                // removed, instead of stacking another copy.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else if (status.equals("TXN_SUCCESS")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                                        builder.setCancelable(false);
                                        builder.setMessage("Payment done Successfully");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog1, int which) {
                                                Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        showToast(getString(R.string.payment_success));
                                        Log.d("LOG", "Payment Transaction : " + inResponse);
                                    }
                                    else {
                                        String msg = inResponse.getString("RESPMSG");
                                        // Check logs for full error responses
                                        Log.d("LOG", "Payment Failure message : " + msg);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
                                        builder.setCancelable(false);
                                        builder.setMessage(msg);
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog1, int which) {
                                                Intent intent = new Intent(getApplicationContext(), PaytmActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            }

                            // These SDK callbacks only log. The progress dialog is already
                            // dismissed, so the user sees no message for them.
                            @Override
                            public void networkNotAvailable() {
                                Log.e("RESPONSE", "network not available");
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
                            public void someUIErrorOccurred(String s) {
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
                                Log.e("transaction cancel", s + bundle.toString());
                            }
                        });
                        // Hands control to the Paytm SDK; its result comes back through the
                        // callback above.
                        transactionManager.startTransaction(activity, requestCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the start call returns or after a JSON error, so the progress
                    // dialog never outlives this response.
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
                // A non-null networkResponse means the server answered with an HTTP error, which
                // gives the server-down toast. Anything without a response, such as a timeout or
                // no connection, goes to SessionTimeout's sessionLogin.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });

        PregAppApplication.getInstance().getRequestQueue().add(jsonObjReq);
        // Initial timeout 0 ms, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Shows the refund policy text in a dialog that can't be cancelled by back or outside touch;
     * only OK closes it.
     */
    public void returnRefund() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.returnRefund);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog1.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the doctor profile, sets doctorId, rebuilds hospitalsList, attaches the dropdown
     * adapter and preselects the first hospital. The list is recreated before the request, so the
     * dropdown is empty until the response is parsed.
     */
    public void displayProfileDetails() {
        hospitalsList = new ArrayList<>();
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.service.example/portal/api/provider/doctorProfile",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.length() > 0) {
                            try {
                                String success = response.getString("success");
                                // success is read as a string, and org.json turns a boolean true
                                // into "true", so both forms pass.
                                if (success.equals("true")) {
                                    JSONObject data = response.getJSONObject("data");


                                    JSONObject reqProvider = data.getJSONObject("provider");
                                    doctorId = reqProvider.getString("providerId");

                                    // A missing or null hospitals entry leaves the list empty.
                                    // Then the adapter is empty, nothing is preselected and no
                                    // amount is fetched.
                                    if (!data.isNull("hospitals")) {
                                        for(int i=0; i<data.getJSONArray("hospitals").length(); i++) {
                                            // Each hospital is parsed in its own try, so one
                                            // malformed entry is skipped while the rest are still
                                            // added.
                                            try {
                                                JSONObject jsonObject = data.getJSONArray("hospitals").getJSONObject(i);
                                                HospitalModel hospitalModel = new HospitalModel();
                                                hospitalModel.setHospitalId(jsonObject.getInt("hospitalId"));
                                                hospitalModel.setHospitalName(jsonObject.getString("hospitalName"));
                                                hospitalsList.add(hospitalModel);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    hospitalsAdapter = new HospitalsAdapter(DrSwitchToPro.this,
                                            android.R.layout.select_dialog_item, hospitalsList);
                                    select_hospital.setAdapter(hospitalsAdapter);

                                    // Preselect the first hospital and load its details
                                    if(hospitalsList.size()>0) {
                                        // Preselects index 0. Passing false to setText sets the
                                        // text without filtering, so the dropdown doesn't pop
                                        // open. Below API 17 the text isn't set, but hospitalId is
                                        // still taken and the amount is still fetched.
                                        HospitalModel hospitalModel = (HospitalModel) select_hospital.getAdapter().getItem(0);
                                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
                                            select_hospital.setText(hospitalModel.getHospitalName(),false);
                                        }
                                        hospitalId= hospitalModel.getHospitalId();
                                        getProAmount(doctorId, hospitalId);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so a failed profile load leaves the dropdown empty and checkout
            // hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the doctor ads, caches the raw array on the application, builds at most five AdModel
     * entries for the pager, and starts a timer that advances the pager every 2500 ms, with the
     * first step after 2500 ms.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<>();
        RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();

        VolleyGetArrayRequest addDetails = new VolleyGetArrayRequest("https://api.service.example/portal/api/ads/Doctor",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        // Dismisses the progress dialog before parsing, whatever the array holds.
                        dismissDialog();
                        if (response.length() > 0) {
                            Log.d("test", "ads response :" + response);
                            try {
                                PregAppApplication.setAdvertisement(response);
                                // Caps the strip at five: an 8-item response gives 5 pages and a
                                // 3-item one gives 3.
                                for(int i = 0; i < 5 && i < response.length(); i++) {
                                    adModel=new AdModel();
                                    JSONObject jsonObject = response.getJSONObject(i);

                                    // An ad without a file object keeps no image name and still
                                    // gets its URL and description.
                                    if (!jsonObject.isNull("file")) {
                                        JSONObject adsImage = jsonObject.getJSONObject("file");
                                        advertisementUrl = "https://api.service.example/portal/file/" +adsImage.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                    }
                                    // A missing adsUrl or adsDesc throws. The catch sits outside
                                    // the loop, so the remaining ads are skipped and the pager
                                    // adapter is never set.
                                    adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                                    adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                                    adModelArrayList.add(adModel);
                                }

                                advertisementStrip.setAdapter(new AdViewPagerAdapter(DrSwitchToPro.this, adModelArrayList));

                                // Creating a runnable for sliding images.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    @SuppressLint("WrongConstant")
                                    @Override
                                    public void run() {

                                        // Wraps around after the last page. With 3 ads, pages 0, 1
                                        // and 2 are shown; when currentPage reaches 3 the close
                                        // button appears and the index resets to 0.
                                        if(currentPage == adModelArrayList.size()) {
                                            // Show the close button once every ad has been shown.
                                            close_add.setVisibility(View.VISIBLE);
                                            currentPage = 0;
                                        }
                                        // Post-increment shows the current index and then advances
                                        // it for the next tick.
                                        advertisementStrip.setCurrentItem(currentPage++, true);
                                    }
                                };

                                // To handle an image sliding after a particular time interval.
                                Timer swipeTimer = new Timer();

                                // Post the slide update to the main thread at each interval.
                                swipeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, 2500, 2500);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            // An empty array shows a try-again toast and leaves the strip without
                            // an adapter.
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so a failed request leaves the ad strip empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(addDetails);
        // The same zero-ms initial timeout, with default retries and backoff, as the other
        // requests in this activity.
        addDetails.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
