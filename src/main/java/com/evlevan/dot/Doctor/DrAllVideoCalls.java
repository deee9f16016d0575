/*
 * Lists tele-medicine appointments fetched from the server in a RecyclerView, and opens a
 * call-info screen when a row's info view is tapped. onCreateView wires DrVideoCallAdapter to
 * idNameModelsList and calls getAllCalls, which fills that same list from the response and then
 * notifies the adapter. Whether a row shows the specialist or the patient depends on whether
 * DrCallsList.login contains "patient". A failure with no network response leads to one re-login
 * through SessionTimeout, followed by a repeat of the request.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrVideoCallAdapter;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrAllVideoCalls extends BaseFragment implements DrVideoCallAdapter.ClickListener{

    /**
     * Created in onCreateView and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    IdNameModel idNameModel;
    DrVideoCallAdapter drVideoCallAdapter;
    /**
     * The adapter is built over this list object, so rows added here appear after
     * notifyDataSetChanged without creating a new adapter.
     */
    private List<IdNameModel> idNameModelsList = new ArrayList<>();
    RecyclerView recyclerView;
    TextView empty_text;
    String patientId;
    /**
     * Set when a re-login retry starts and cleared only by a response reaching onResponse, so a
     * second missing response shows the server-down toast instead of logging in again.
     */
    private boolean sessionRetried;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dr_all_video_calls, container, false);
        // The request queue is created once and reused when the view is created again.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        empty_text = (TextView) v.findViewById(R.id.empty_text);
        // Keeps the soft keyboard hidden while this list is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        drVideoCallAdapter = new DrVideoCallAdapter(getActivity(), idNameModelsList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager adapterLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(adapterLayoutManager);
        recyclerView.setAdapter(drVideoCallAdapter);

        getAllCalls();

        return v;

    }

    public void getAllCalls(){
        showProgressDialog();
        String URL= "https://emr.example/dot/api/tele-medicine/teleAppointments-new?status=2";
        VolleyGetRequest server = new VolleyGetRequest(URL, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {
                sessionRetried = false;
                try {
                    // "success" is compared as a string, and getString turns a JSON boolean true
                    // into "true", so either form matches. Any other value, or an empty data
                    // array, shows the empty text.
                    if(object.getString("success").equals("true")){
                        JSONArray dataArray =object.getJSONArray("data");
                        if(dataArray.length()>0) {

                            for(int j=0;j< dataArray.length();j++){

                                JSONObject dataJsonObject = dataArray.getJSONObject(j);
                                IdNameModel idNameModelFirst = new IdNameModel();
                                JSONObject callObject = dataJsonObject.getJSONObject("telemedicineVM");
                                // In patient mode a row names the specialist and stores
                                // specialistId in the patientId field, leaving providerId unset.
                                // Otherwise the row names the patient and keeps the specialist as
                                // the provider. The photo is optional in both cases.
                                if (DrCallsList.login.contains("patient")) {
                                    idNameModelFirst.setName(callObject.getString("specialistName"));
                                    idNameModelFirst.setPatientId(callObject.getString("specialistId"));
                                    if(!dataJsonObject.isNull("doctorPhoto")) {
                                        JSONObject fileObject = dataJsonObject.getJSONObject("doctorPhoto");
                                        idNameModelFirst.setNewFileName(fileObject.getString("newFileName"));
                                    }
                                }
                                else{
                                    idNameModelFirst.setName(dataJsonObject.getString("firstName"));
                                    idNameModelFirst.setPatientId(dataJsonObject.getString("patientId"));
                                    idNameModelFirst.setProviderId(callObject.getString("specialistId"));
                                    if(!dataJsonObject.isNull("photo")) {
                                        JSONObject fileObject = dataJsonObject.getJSONObject("photo");
                                        idNameModelFirst.setNewFileName(fileObject.getString("newFileName"));
                                    }
                                }

                                // These fields come from the nested telemedicineVM object, and a
                                // missing key throws into the catch below.
                                idNameModelFirst.setCallsCount(callObject.getString("totalCount"));
                                idNameModelFirst.setId(callObject.getString("telemedicineId"));
                                idNameModelFirst.setDateTime(callObject.getString("appointmentStartTime"));
                                // Inserting at index j puts the new rows in response order, ahead
                                // of any rows already in the list from an earlier fetch.
                                idNameModelsList.add(j,idNameModelFirst);
                                Log.d("AllCalls","All calls:"+idNameModelFirst.getName());

                            }

                            drVideoCallAdapter.notifyDataSetChanged();
                            // The click listener is attached only after a non-empty success
                            // response.
                            drVideoCallAdapter.setClickListener(DrAllVideoCalls.this);
                            dismissDialog();

                        }else
                        {
                            dismissDialog();
                            empty_text.setVisibility(View.VISIBLE);
                        }
                    }else
                    {
                        dismissDialog();
                        empty_text.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    // A parse failure dismisses the dialog, refreshes the adapter and shows the
                    // empty text if no rows were added. Rows added before it stay in the list.
                    e.printStackTrace();
                    dismissDialog();
                    drVideoCallAdapter.notifyDataSetChanged();
                    if (idNameModelsList.isEmpty()) {
                        empty_text.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // After the dialog is dismissed, a fragment that is no longer attached stops here,
                // because the code below needs getResources and getActivity.
                if (!isAdded()) {
                    return;
                }
                // A missing network response is treated as an expired session: log in again, then
                // repeat this request once.
                if (error.networkResponse != null || sessionRetried) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    sessionRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getAllCalls();
                        }
                    }, getActivity());
                }
            }
        });
        requestQueue.add(server);

        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        server.setRetryPolicy(retryPolicy);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void ItemClicked(View view, int position) {
        if (view.getId() == R.id.calls_info) {
            idNameModel = idNameModelsList.get(position);
            Intent drCallInfo = new Intent(getActivity(), DrMissedCallInfo.class);
            drCallInfo.putExtra("patientId", idNameModel.getPatientId());
            drCallInfo.putExtra("providerId", idNameModel.getProviderId());
            drCallInfo.putExtra("callType", "all");
            getActivity().startActivity(drCallInfo);
        }
    }

}
