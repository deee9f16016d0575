/*
 * Lets the signed-in doctor or assistant refer a patient by name and mobile number, and lists the
 * referrals made under that user's own mobile number. onCreate reads the referrer's mobile from
 * preferences that depend on the user type, then loads the list. A valid form submission posts the
 * referral and, on success, clears the form and reloads the list. Both requests share one Volley
 * queue, and the inner adapter reads the shared referrals list directly. When a request fails
 * without any server response, it may call SessionTimeout's Login once and reissue itself from the
 * callback, guarded by its own retried flag.
 */
package com.evlevan.dot.Doctor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A doctor, or the doctor's assistant, refers a patient by mobile number and name, and sees the
 * status of the referrals made so far.
 */
public class DrReferPatientsActivity extends BaseActivity implements View.OnClickListener {

    EditText refName, refMobile;
    TextInputLayout layout_name, layout_mobile;
    Button referPatient;
    RecyclerView referralsList;
    TextView empty_text;
    ReferralsAdapter adapter;
    /**
     * Backing list for the adapter. Each status response clears and refills it, and nothing else
     * writes to it.
     */
    ArrayList<JSONObject> referrals = new ArrayList<>();
    /**
     * True when the login's USER_TYPE is "Provider_Support". It chooses which preferences hold the
     * referrer mobile and which refer URL is used.
     */
    boolean isAssistant;
    String referrerMobile;
    RequestQueue queue;
    /**
     * Each flag allows one re-login retry for its request after a failure with no server response.
     * Only a successful response of that same request resets it, so once set it stays set across
     * later failures until a success arrives.
     */
    boolean referRetried, statusRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_refer_patients_screen);
        customActiobar("Refer Patients");

        refName = findViewById(R.id.ref_name);
        refMobile = findViewById(R.id.ref_mobile_num);
        layout_name = findViewById(R.id.layout_name);
        layout_mobile = findViewById(R.id.layout_mobile_num);
        referPatient = findViewById(R.id.refer_patient);
        referralsList = findViewById(R.id.referrals_list);
        empty_text = findViewById(R.id.empty_text);

        referralsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReferralsAdapter();
        referralsList.setAdapter(adapter);
        referPatient.setOnClickListener(this);

        // An absent USER_TYPE gives "", which counts as not an assistant.
        String userType = getSharedPreferences("LoginPref", MODE_PRIVATE).getString("USER_TYPE", "");
        isAssistant = userType.equals("Provider_Support");
        // Assistants and doctors keep their mobile under different preference files and keys. A
        // missing value leaves referrerMobile empty, and the status URL then ends with an empty
        // mobile.
        if (isAssistant) {
            referrerMobile = getSharedPreferences("MyPref_Docsupport", MODE_PRIVATE).getString("userMobile", "");
        } else {
            SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            referrerMobile = prefs.getString("mobileNumberv", "");
        }

        queue = Volley.newRequestQueue(this);
        // The list is loaded once at start. Later reloads happen only after a successful referral
        // or a re-login retry.
        getReferralStatus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refer_patient) {
            // && short-circuits, so a bad name stops before the mobile is checked and only the
            // first invalid field takes focus.
            if (validateName() && validateMobileNum()) {
                referPatient();
            }
        }
    }

    private boolean validateName() {
        if (refName.getText().toString().trim().isEmpty()) {
            layout_name.setError(getString(R.string.error_name));
            refName.requestFocus();
            return false;
        }
        layout_name.setErrorEnabled(false);
        return true;
    }

    private boolean validateMobileNum() {
        String number = refMobile.getText().toString().trim();
        // After trimming, the number must be exactly ten digits and must not start with 0:
        // "9876543210" passes, while "0987654321" and "98765-4321" fail.
        if (number.length() != 10 || number.startsWith("0") || !number.matches("\\d+")) {
            layout_mobile.setError(getString(R.string.error_mobile));
            refMobile.requestFocus();
            return false;
        }
        layout_mobile.setErrorEnabled(false);
        return true;
    }

    private void referPatient() {
        showProgressDialog();
        String mobile = refMobile.getText().toString().trim();
        String name = refName.getText().toString().trim();
        // Mobile and name travel as URL text, each passed through Uri.encode. The mobile is
        // appended straight after the endpoint, and the posted body is an empty JSON object.
        String url = (isAssistant ? ServerRequests.DoctorSupportReferralPat : ServerRequests.BASE_URL + ServerRequests.DocRefer)
                + Uri.encode(mobile) + "&name=" + Uri.encode(name);
        VolleyPostRequestNew referRequest = new VolleyPostRequestNew(Request.Method.POST, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        referRetried = false;
                        dismissDialog();
                        Log.d("refer", response.toString());
                        try {
                            // getString throws if "success" is missing. The catch then only prints
                            // the exception, and the dialog is already dismissed.
                            if (response.getString("success").equals("true")) {
                                showToast(response.optString("message", "Referred successfully"));
                                refName.setText("");
                                refMobile.setText("");
                                // Reloads the list so the new referral shows with its server
                                // status.
                                getReferralStatus();
                            } else if (!response.isNull("errors")) {
                                showToast(errorText(response));
                            } else {
                                showToast(response.optString("message", getString(R.string.try_again)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A failure that carries an HTTP response means the server answered, so no
                // re-login is tried.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!referRetried && !(error instanceof TimeoutError)) {
                    referRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The result flag is not checked. The referral is resent from the
                            // current form text, which is still there because it is cleared only
                            // on success.
                            referPatient();
                        }
                    }, DrReferPatientsActivity.this);
                } else {
                    showToast(getString(R.string.try_again));
                }
            }
        });
        queue.add(referRequest);
        referRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    private String errorText(JSONObject response) throws JSONException {
        // The errors value is read as a string and parsed as a JSON array. Its first element is
        // shown, and an empty array falls back to "message", which optString turns into "" when
        // absent.
        JSONArray errors = new JSONArray(response.getString("errors"));
        return errors.length() > 0 ? errors.get(0).toString() : response.optString("message");
    }

    private void getReferralStatus() {
        showProgressDialog();
        VolleyGetRequest statusRequest = new VolleyGetRequest(ServerRequests.BASE_URL + ServerRequests.DocReferStatus + Uri.encode(referrerMobile),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        statusRetried = false;
                        dismissDialog();
                        // The list is cleared before parsing, so a response whose success is not
                        // "true", or one without data, empties the list. A JSONException mid-loop
                        // keeps the items added before it.
                        referrals.clear();
                        try {
                            if (response.getString("success").equals("true")) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    referrals.add(data.getJSONObject(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        // The empty text shows whenever the list ends empty, whether there are no
                        // referrals or the response failed.
                        empty_text.setVisibility(referrals.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!statusRetried) {
                    statusRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getReferralStatus();
                        }
                    }, DrReferPatientsActivity.this);
                } else {
                    showToast(getString(R.string.try_again));
                }
            }
        });
        queue.add(statusRequest);
        statusRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers as the activity is destroyed.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each referral JSON object to one dr_refer_status_item row, reading the outer referrals
     * list by position.
     */
    class ReferralsAdapter extends RecyclerView.Adapter<ReferralsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dr_refer_status_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject referral = referrals.get(position);
            // The isNull guards matter because optString on a JSON null yields the text "null". An
            // absent or null name, status or creationDate shows as empty.
            holder.name.setText(referral.isNull("name") ? "" : referral.optString("name"));
            holder.mobile.setText(referral.optString("mobile", ""));
            holder.status.setText(referral.isNull("status") ? "" : referral.optString("status"));
            holder.date.setText(referral.isNull("creationDate") ? "" : referral.optString("creationDate"));
        }

        @Override
        public int getItemCount() {
            return referrals.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, mobile, status, date;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.referral_name);
                mobile = view.findViewById(R.id.referral_mobile);
                status = view.findViewById(R.id.referral_status);
                date = view.findViewById(R.id.referral_date);
            }
        }
    }
}
