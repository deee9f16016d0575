/*
 * Shows the patient's payment history. On creation the activity binds an empty list to a
 * RecyclerView through TransactionsAdapter. getTransactionsList then issues a GET request and
 * parses the JSON "content" array into TransactionsModel rows, tagging each one as Paytm, Preg App
 * or Referral. The adapter and the parser share transactionsModelArrayList, so rows appear once
 * the parser appends them and calls notifyDataSetChanged. A request that gets no HTTP response
 * triggers one session re-login through SessionTimeout and then a repeat of the request.
 */
package com.evlevan.dot.Patient;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.TransactionsAdapter;
import com.evlevan.dot.PatientModels.TransactionsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaytmTransactions extends BaseActivityPatient {
    TextView empty_text;
    RecyclerView recyclerView;
    ArrayList<TransactionsModel> transactionsModelArrayList;
    TransactionsModel transactionsModel;
    TransactionsAdapter transactionsAdapter;
    /**
     * Set once a re-login has been tried after a failed request, and cleared on any response that
     * arrives, so at most one re-login runs per run of failures.
     */
    boolean transactionsRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paytm_transactions);
        customActiobar(getResources().
                getString(R.string.transactions));
        setUpPatientBottomBar(PaytmTransactions.this);
        settingsType(PatientMenu.getPatientMenu(), PaytmTransactions.this);
        transactionsModelArrayList = new ArrayList<TransactionsModel>();
        transactionsModelArrayList.clear();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        empty_text = (TextView) findViewById(R.id.empty_text);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list object that onResponse fills, so new rows show once
        // notifyDataSetChanged is called.
        transactionsAdapter = new TransactionsAdapter(PaytmTransactions.this, transactionsModelArrayList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(PaytmTransactions.this);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setAdapter(transactionsAdapter);
        getTransactionsList();
    }

    public void getTransactionsList() {
        showProgressDialog();
        String url = "https://app-server.example/dot/api/patient/transactions";
        VolleyGetRequest getRequest = new VolleyGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response arrived, so a later failure may try one re-login again.
                        transactionsRetried = false;
                        // length() counts the object's keys, so an empty object shows the empty
                        // text without any parsing.
                        if(response.length()>0){
                            try {
                                // A missing "content" key throws here and goes to the catch below
                                // with no rows added.
                                JSONArray jsonArray = response.getJSONArray("content");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    transactionsModel = new TransactionsModel();
                                    // getString turns a JSON null into the text "null", which is
                                    // what this compares against. For example, chargeAmount null
                                    // with paymentAmount 250 gives an amount of "250", while a
                                    // chargeAmount of 300 is used whatever the payment amount is.
                                    if(jsonObject.getString("chargeAmount").equals("null")){
                                        transactionsModel.setTransaction_amount(jsonObject.getString("paymentAmount"));
                                    }else {
                                        transactionsModel.setTransaction_amount(jsonObject.getString("chargeAmount"));
                                    }
                                    transactionsModel.setTransaction_date(jsonObject.getString("creationDate"));
                                    transactionsModel.setWallet_balance(jsonObject.getString("walletBalance"));
                                    // The type depends on which reference is present. With no
                                    // Paytm transaction and no telemedicine record the row is a
                                    // Referral. A telemedicine record alone makes it Preg App with
                                    // that record's telemedicineId. Any Paytm record makes it
                                    // Paytm.
                                    if (jsonObject.isNull("paytmTransactionId")) {

                                        if (jsonObject.isNull("webTelemedicineId")) {
                                            transactionsModel.setTransaction_id("Referral");
                                            transactionsModel.setTransaction_type("Referral");
                                        } else {
                                            JSONObject webTelemedicineObject = jsonObject.getJSONObject("webTelemedicineId");
                                            transactionsModel.setTransaction_id(webTelemedicineObject.getString("telemedicineId"));
                                            transactionsModel.setTransaction_type("Preg App");
                                        }
                                    } else {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("paytmTransactionId");
                                        Log.d("paytm_transactions:", String.valueOf(jsonObject1));
                                        transactionsModel.setTransaction_id(jsonObject1.getString("paytmTransactionId"));
                                        transactionsModel.setTransaction_type("Paytm");

                                        // The status block is optional; without it, or without a
                                        // status id, those model fields keep whatever a new
                                        // TransactionsModel starts with.
                                        if (!jsonObject1.isNull("status")) {
                                            JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                                            if (!jsonObject2.isNull("paytmTransactionStatusId")) {
                                                transactionsModel.setTransaction_status_id(jsonObject2.getInt("paytmTransactionStatusId"));
                                            }

                                            jsonObject2.getString("paytmTransactionStatus");
                                            transactionsModel.setTransaction_status(jsonObject2.getString("description"));
                                            if (!jsonObject2.isNull("respmsg")) {
                                                jsonObject2.getString("respmsg");
                                            }
                                        }
                                    }
                                    // Inserting at index i keeps the server's order; because the
                                    // list starts empty, this is the same as appending.
                                    transactionsModelArrayList.add(i, transactionsModel);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            transactionsAdapter.notifyDataSetChanged();
                            // The empty text is only ever made visible here, never hidden again.
                            if (transactionsModelArrayList.isEmpty()) {
                                empty_text.setVisibility(View.VISIBLE);
                            }
                            dismissDialog();
                        } else {
                            empty_text.setVisibility(View.VISIBLE);
                            dismissDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // An HTTP status came back, so the server answered with an error and no
                        // re-login is tried.
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!transactionsRetried) {
                            transactionsRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getTransactionsList();
                                }
                            }, PaytmTransactions.this);
                        } else {
                            // This is a second failure in a row without a response, and it is
                            // reported as a connectivity problem.
                            showToast(getResources().getString(R.string.no_internet));
                        }

                    }
                });
        PregAppApplication.getInstance().getRequestQueue().add(getRequest);
        getRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
}
