/*
 * Shows a doctor the patient requests fetched from the server, lets them accept or reject one, and
 * rotates an ad strip above the list. onCreate wires the views and the adapter, then starts the ad
 * load and the request-list load. A row's yes or no button reaches ItemClicked or ItemClick. These
 * store the chosen request id and action in fields, confirm in a dialog, then call
 * AcceptOrRejectPatient, and a successful action reloads the list two seconds later. Both server
 * calls log in again through SessionTimeout and retry once when no network response arrives, and
 * onDestroy stops the ad timer and the activity's request queue.
 */
package com.evlevan.dot.Doctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.PatientRequestAdapter;
import com.evlevan.dot.doctormodels.PatReqModel;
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
 * Serves as both click callbacks of PatientRequestAdapter, and registers itself with the adapter
 * after each successful load.
 */
public class PatientRequests extends BaseActivity implements PatientRequestAdapter.Click, PatientRequestAdapter.ClickListener {

    RecyclerView recyclerViewReq;
    /**
     * The adapter is built over this same list instance, so getPatientReq only clears, appends and
     * notifies; it must never replace the list.
     */
    ArrayList<PatReqModel> patReqModels = new ArrayList<>();
    /**
     * Scratch holder, replaced with a fresh object for each parsed row so that every list entry is
     * distinct.
     */
    PatReqModel patReqModel;
    PatientRequestAdapter patientRequestAdapter;
    /**
     * AcceptorReject holds the path segment "accept" or "reject" that ItemClicked or ItemClick set
     * before AcceptOrRejectPatient builds its URL from it.
     */
    String AcceptorReject = null,addDesription,addsUrl,advertisementUrl;
    /**
     * Index of the next ad page to show. It is static, so its value is shared by every instance of
     * this activity.
     */
    private static int currentPage = 0;
    ViewPager advertisementStrip;
    TextView empty_text;
    /**
     * Provider request id of the row whose button was last pressed, read back through
     * selectedRequestId() when the accept/reject URL is built.
     */
    public static String selectedRequestId;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    Button close_add;
    private RequestQueue requestQueue;
    private Timer adTimer;
    /**
     * Separate once-only retry flags, so a login retry on the list load does not use up the retry
     * of an accept/reject call, or the reverse.
     */
    private boolean reqRetried, acceptRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_requests);

        customActiobar("Patient Requests");
        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        recyclerViewReq = (RecyclerView) findViewById(R.id.recyclerViewReq);
        empty_text = (TextView) findViewById(R.id.empty_text);

        close_add = findViewById(R.id.close_add);
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                close_add.setVisibility(View.GONE);
            }
        });

        // The adapter is attached right away over the still-empty list, so the rows appear once
        // the load callback adds data and notifies.
        recyclerViewReq.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewReq.setLayoutManager(layoutManager);

        patientRequestAdapter = new PatientRequestAdapter(this, patReqModels);
        recyclerViewReq.setAdapter(patientRequestAdapter);

        // Both loads call showProgressDialog, and each response path dismisses it.
        getAddDetails();
        getPatientReq();
    }

    /**
     * Reloads the whole request list. It runs from onCreate, from a dialog's Cancel, after a
     * successful accept/reject, and again after a login retry.
     */
    public void getPatientReq() {
        showProgressDialog();
        // Clearing and notifying before the request goes out removes stale rows right away, so a
        // failed reload leaves the list empty instead of outdated.
        patReqModels.clear();
        patientRequestAdapter.notifyDataSetChanged();
        VolleyGetRequest getRequest = new VolleyGetRequest("https://clinic-server.example/dot/api/provider/requests",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Resp ", response.toString());
                        // A response arrived, so the retry flag is reset and a later failure can
                        // try a login retry again.
                        reqRetried = false;
                        JSONArray jsonArray;
                        try {

                            // The server sends success as a value compared as the string "true" or
                            // "false". Any other value falls through both branches and leaves the
                            // progress dialog showing.
                            if (response.getString("success").equals("true")) {
                                dismissDialog();
                                jsonArray = response.getJSONArray("data");

                                if (jsonArray.length() > 0) {
                                    recyclerViewReq.setVisibility(View.VISIBLE);
                                    empty_text.setVisibility(View.GONE);

                                    // getString and getJSONObject throw JSONException when a key
                                    // is missing. That jumps to the catch below, which shows
                                    // try_again, and any rows already added stay in the list
                                    // without a notify.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        patReqModel = new PatReqModel();
                                        String creationDate, providerRequestId, firstName, age, mobileNumber, emailId, address,
                                                providerRequestStatusId, providerRequestStatusName;

                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        providerRequestId = obj.getString("providerRequestId");
                                        creationDate = obj.getString("creationDate");

                                        JSONObject patient = obj.getJSONObject("patient");
                                        firstName = patient.getString("firstName");
                                        age = patient.getString("age");
                                        mobileNumber = patient.getString("mobileNumber");
                                        emailId = patient.getString("emailId");
                                        address = patient.getString("address");
                                        if (patient.isNull("imageFile")) {
                                            // A patient without an image is marked with the
                                            // literal string "null". Otherwise only newFileName is
                                            // stored, and the full file URL built below is only
                                            // logged.
                                            patReqModel.setImg_url("null");
                                        }
                                        else {
                                            JSONObject imageFile = patient.getJSONObject("imageFile");
                                            patReqModel.setImg_url(imageFile.getString("newFileName"));
                                            String img_url = "https://clinic-server.example/dot/file/" + imageFile.getString("newFileName");
                                            Log.d("DrRequests", "imageFileElse:" + img_url);
                                        }


                                        JSONObject patientProviderRequestStatus = obj.getJSONObject("providerRequestStatus");
                                        providerRequestStatusId = patientProviderRequestStatus.getString("providerRequestStatusId");
                                        providerRequestStatusName = patientProviderRequestStatus.getString("providerRequestStatusName");
                                        patReqModel.setProviderRequestId(providerRequestId);
                                        patReqModel.setCreatedDate(creationDate);
                                        patReqModel.setPatient(firstName);
                                        patReqModel.setPat_age(age);
                                        patReqModel.setMobileNumber(mobileNumber);
                                        patReqModel.setEmailId(emailId);
                                        patReqModel.setAddress(address);
                                        patReqModel.setProviderRequestStatusId(providerRequestStatusId);
                                        patReqModel.setProviderRequestStatusName(providerRequestStatusName);
                                        patReqModels.add(patReqModel);
                                    }
                                    // The listeners are set again on every successful load, after
                                    // the rows are added, so the buttons only take effect once
                                    // data exists.
                                    patientRequestAdapter.setClickListener(PatientRequests.this);
                                    patientRequestAdapter.setRejectClickListener(PatientRequests.this);
                                    patientRequestAdapter.notifyDataSetChanged();
                                } else {
                                    recyclerViewReq.setVisibility(View.GONE);
                                    empty_text.setVisibility(View.VISIBLE);
                                    empty_text.setText(getResources().getString(R.string.no_requests));
                                    showToast("No Requests Yet");
                                }
                            } else if (response.getString("success").equals("false")) {
                                if(response.isNull("errors")) {
                                    showToast(response.getString("message"));
                                    dismissDialog();
                                }
                                else {
                                    // errors is read as a string and parsed into a JSONArray, and
                                    // only its first entry is shown. An empty array makes get(0)
                                    // throw JSONException, which goes to the catch.
                                    JSONArray jsonArray2 = new JSONArray(response.getString("errors"));
                                    showToast(jsonArray2.get(0).toString());
                                    dismissDialog();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("JsonException", e.toString());
                            e.printStackTrace();
                            dismissDialog();
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!reqRetried) {
                            // No network response: treat as an expired session, log in again and retry once
                            reqRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    getPatientReq();
                                }
                            }, PatientRequests.this);
                        } else {
                            // After the single retry fails, the flag resets so that the next call
                            // made by the user gets its own login retry.
                            reqRetried = false;
                            showToast(getResources().getString(R.string.server_down));
                        }
                        // Runs on every error path. On the retry path, getPatientReq shows the
                        // dialog again once login succeeds.
                        dismissDialog();
                    }
                });
        // One queue is created lazily per activity and reused by both calls. onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(getRequest);
        // The policy gives an initial timeout of 0, one retry and a backoff multiplier of 1.0.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }

    /**
     * Posts to the provider request endpoint with the id and action in the path and a null body.
     * selectedRequestId and AcceptorReject must be set beforehand, which ItemClicked and ItemClick
     * do before they show the dialog.
     */
    public void AcceptOrRejectPatient() {

        VolleyPostRequestNew acceptRejectRequest = new VolleyPostRequestNew(Request.Method.POST, "https://clinic-server.example/dot/api/provider/request/" + selectedRequestId() + "/" + AcceptorReject, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("postreqstatusId", selectedRequestId());
                        // Cleared on any response, so each new action starts with a fresh login
                        // retry.
                        acceptRetried = false;
                        dismissDialog();
                        Log.d("response:", response.toString());
                        try {
                            String success = response.getString("success");
                            String message = response.getString("message");
                            Log.d("message", message);
                            if (success.equals("true")) {
                                dismissDialog();


                                // The text joins the action word and "ed", for example "accept"
                                // becomes "Patient Request has been accept ed".
                                showToast("Patient Request has been " + AcceptorReject + " ed");
                                // The refresh waits 2000 ms after the toast, then reloads the list
                                // through getPatientReq, which clears the rows and shows the
                                // progress dialog.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getPatientReq();
                                    }
                                }, 2000);
                            } else
                                Toast.makeText(getApplicationContext(), "Try Again!!!", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!acceptRetried) {
                            // No network response: treat as an expired session, log in again and retry once
                            acceptRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    // The retry reads the same fields again, so a row tapped
                                    // during the login changes which request is sent.
                                    AcceptOrRejectPatient();
                                }
                            }, PatientRequests.this);
                        } else {
                            acceptRetried = false;
                            showToast(getResources().getString(R.string.server_down));
                        }

                    }
                });
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(acceptRejectRequest);
        acceptRejectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }



    /**
     * Loads the doctor ads, keeps the full array in PregAppApplication, and shows at most the
     * first five in the strip.
     */
    public void getAddDetails() {
        showProgressDialog();
        // A new list instance is made on each call. The adapter built later in the callback gets
        // the filled list.
        adModelArrayList = new ArrayList<>();

            // This request goes on the application-wide queue, not the activity's own queue, so
            // onDestroy's requestQueue.stop() does not cancel it.
            VolleyGetArrayRequest getRequest = new VolleyGetArrayRequest("https://clinic-server.example/dot/api/ads/Doctor",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if(response.length()>0) {
                                try {
                                PregAppApplication.setAdvertisement(response);
                                dismissDialog();
                                    // The loop is limited by both 5 and the array length. With 8
                                    // ads, entries 0 to 4 are used, and with 3 ads, entries 0 to
                                    // 2.
                                    for(int i =0; i< 5 && i < response.length(); i++) {
                                        adModel = new AdModel();
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // An ad without a file keeps whatever image field a fresh
                                        // AdModel starts with. The URL and the description are
                                        // always read, and a missing key throws into the catch.
                                        if (!jsonObject.isNull("file")) {
                                            JSONObject fileobj = jsonObject.getJSONObject("file");
                                            advertisementUrl = "https://clinic-server.example/dot/file/" + fileobj.getString("newFileName");
                                            adModel.setNewFileName(advertisementUrl);
                                        }
                                        adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                                        adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                                        adModelArrayList.add(adModel);
                                    }
                                    advertisementStrip.setAdapter(new AdViewPagerAdapter(PatientRequests.this, adModelArrayList));
                                    // Rotate the ad strip every 2.5 seconds; show the close button after a full cycle
                                    final Handler handler = new Handler();
                                    // Trace with 3 ads: ticks show pages 0, 1 and 2. The fourth
                                    // tick finds currentPage equal to 3, shows the close button,
                                    // resets to 0 and shows page 0.
                                    final Runnable updateRunnable = new Runnable() {
                                        public void run() {
                                            if (currentPage == adModelArrayList.size()) {
                                                close_add.setVisibility(View.VISIBLE);
                                                currentPage = 0;
                                            }
                                            advertisementStrip.setCurrentItem(currentPage++, true);
                                        }
                                    };
                                    // Cancelling any earlier timer first means a repeated ad load
                                    // never leaves two timers turning the strip.
                                    if (adTimer != null) adTimer.cancel();
                                    adTimer = new Timer();
                                    adTimer.schedule(new TimerTask() {
                                        public void run() {
                                            // Timer runs on its own background thread, so the page
                                            // change is posted to the Handler created in this
                                            // response callback, which runs on the main thread.
                                            handler.post(updateRunnable);
                                        }
                                    }, 2500, 2500);
                                } catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }else{
                                // An empty ad array only shows try_again, and the strip keeps no
                                // adapter.
                                showToast(getResources().getString(R.string.try_again));
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            PregAppApplication.getInstance().getRequestQueue().add(getRequest);
            getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }


    /**
     * The timer is cancelled first so that it stops posting page changes to the Handler once the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (adTimer != null) adTimer.cancel();
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Returns the static id set by the last row tap.
     */
    private String selectedRequestId() {
        return selectedRequestId;
    }

    @Override
    public void ItemClicked(View view, int position) {
        // This callback acts only on the yes button, which accepts. Other views are ignored.
        if (view.getId() == R.id.yes) {
            // position indexes patReqModels directly, so it must match the list the adapter last
            // showed.
            PatReqModel patReqM = patReqModels.get(position);
            selectedRequestId = patReqM.getProviderRequestId();
            Log.d("statusyes", patReqM.getProviderRequestId());
            AcceptorReject = "accept";
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            // The dialog cannot be cancelled, so the user must press Ok, which sends the action,
            // or Cancel, which reloads the list.
            builder.setCancelable (false);
            builder.setTitle("Accept Patient");
            builder.setMessage("Please Click on Ok to Accept the Patient");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AcceptOrRejectPatient();
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    getPatientReq();
                }
            });
            builder.show();
        }
    }

    @Override
    public void ItemClick(View view, int position) {
        // This callback acts only on the no button, which rejects. Apart from the action word and
        // the texts, it follows the same steps as ItemClicked.
        if (view.getId() == R.id.no) {
            PatReqModel patReqM = patReqModels.get(position);
            selectedRequestId = patReqM.getProviderRequestId();
            Log.d("statusno", patReqM.getProviderRequestId());
            AcceptorReject = "reject";
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setCancelable (false);
            builder.setTitle("Reject Patient");
            builder.setMessage("Please Click on Ok to Reject the Patient");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AcceptOrRejectPatient();
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Cancel reloads the full list from the server, not just closing the dialog.
                    getPatientReq();
                }
            });
            builder.show();

        }
    }




}
