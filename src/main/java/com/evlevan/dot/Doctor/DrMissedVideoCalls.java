/*
 * Shows a list of missed telemedicine calls fetched from the server, and lets the user open a
 * call's details or call the other party back. onCreateView binds a RecyclerView to an adapter
 * over idNameModelsList and then calls getMissedCalls, which refills that list from the response
 * and registers this fragment as both adapter click listeners. ItemClicked opens a details screen.
 * ItemClick chooses a call screen from DrCallsList.login, the row and its call type, and either
 * starts it directly or first asks the server through checkPatientWallet. ItemClick stores
 * telemedecineId and callType in fields that checkPatientWallet and its callbacks later read. Each
 * request renews the session and retries once when no network response arrives.
 */
package com.evlevan.dot.Doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.Patient.PatVideoCall;
import com.evlevan.dot.Patient.PatVoiceCall;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseFragment;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrVideoMissedCallAdapter;
import com.evlevan.dot.doctormodels.IdNameModel;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrMissedVideoCalls extends BaseFragment implements
        DrVideoMissedCallAdapter.ClickListener,DrVideoMissedCallAdapter.Click{
    RecyclerView recyclerView;
    DrVideoMissedCallAdapter drVideoCallAdapter;
    /**
     * Holds the row last opened through ItemClicked; ItemClick declares its own local of the same
     * name.
     */
    IdNameModel idNameModel;
    /**
     * Handed to the adapter when it is built; getMissedCalls refills it and then notifies the
     * adapter.
     */
    List<IdNameModel> idNameModelsList = new ArrayList<>();
    RequestQueue requestQueue;
    TextView empty_text;
    /**
     * Set by ItemClick before checkPatientWallet builds its URL and picks a call screen from them.
     */
    String telemedecineId,callType;
    /**
     * These flags allow one session renewal per failing chain of requests; each is reset when its
     * request gets any response.
     */
    boolean patientsRetried = false;
    boolean walletRetried = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.missed_video_calls, container, false);
        // Keeps an existing queue and otherwise takes the app-wide one, so one queue serves both
        // requests.
        if (requestQueue == null) {
            requestQueue = PregAppApplication.getInstance().getRequestQueue();
        }
        recyclerView = (RecyclerView)rootView. findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        empty_text = rootView.findViewById(R.id.empty_text);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Click listeners are not attached here; getMissedCalls attaches them only after a
        // non-empty load.
        drVideoCallAdapter = new DrVideoMissedCallAdapter(getActivity(), idNameModelsList);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager1);
        recyclerView.setAdapter(drVideoCallAdapter);
        // Runs on every view creation, so returning to this fragment reloads the list.
        getMissedCalls();
        return rootView;

    }
    public void getMissedCalls() {
        // Every branch of both listeners below calls dismissDialog for this progress dialog.
        showProgressDialog();
        String url;
        url = "https://portal.example/dot/api/tele-medicine/missedCalls-new?status=2";
        VolleyGetRequest missedCallsRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                // Clearing the flag lets a later failure renew the session again.
                patientsRetried = false;
                Log.d("latesres","is "+response);
                try {
                    // getString turns a JSON boolean true into "true", so a boolean or a string
                    // value both pass this test.
                    if (response.getString("success").equals("true")) {
                        JSONArray json_array = response.getJSONArray("data");
                        if (json_array.length() > 0) {
                            // The list is cleared only when new items arrive; an empty result
                            // keeps earlier rows and shows the empty text.
                            idNameModelsList.clear();
                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject object = json_array.getJSONObject(i);
                                IdNameModel idNameModel = new IdNameModel();
                                // Call details live in the nested telemedicineVM object, while
                                // patient name, ids and photo are read from the outer object.
                                JSONObject callVm=  object.getJSONObject("telemedicineVM");
                                idNameModel.setId(callVm.getString("telemedicineId"));
                                idNameModel.setCallsCount(callVm.getString("totalCount"));
                                // A patient login shows the specialist as the other party and
                                // stores the email that ItemClick tests later; other logins show
                                // the patient.
                                if ( DrCallsList.login.contains("patient")){
                                    idNameModel.setName(callVm.getString("specialistName")  );
                                    idNameModel.setPatientId(callVm.getString("specialistId"));
                                    idNameModel.setEmail(callVm.getString("email"));
                                    if (!object.isNull("doctorPhoto")) {
                                        idNameModel.setNewFileName(object.getJSONObject("doctorPhoto").getString("newFileName"));
                                    }
                                } else{
                                    idNameModel.setPatientId(String.valueOf(object.getInt("patientId")));
                                    idNameModel.setOpId(object.getString("opId"));
                                    idNameModel.setName(object.getString("firstName"));
                                    idNameModel.setPatientId(object.getString("patientId"));
                                    idNameModel.setProviderId(callVm.getString("specialistId"));
                                    if (! object.isNull("photo")) {
                                        idNameModel.setNewFileName(object.getJSONObject("photo").getString("newFileName"));

                                    }
                                }
                                idNameModel.setCallType( callVm.getString("callType"));
                                idNameModel.setDateTime(callVm.getString("appointmentStartTime"));
                                // The list was cleared just before the loop, so inserting at index
                                // i appends in server order.
                                idNameModelsList.add(i, idNameModel);
                            }
                            DrMissedVideoCalls.this.drVideoCallAdapter.notifyDataSetChanged();
                            // Listeners are registered here, after rows exist, and again on each
                            // successful reload.
                            drVideoCallAdapter.setClickListener(DrMissedVideoCalls.this);
                            drVideoCallAdapter.setCallClickListener(DrMissedVideoCalls.this);
                            dismissDialog();
                        } else
                        {
                            dismissDialog();

                            empty_text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dismissDialog();
                        empty_text.setVisibility(View.VISIBLE);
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
                // getResources needs an attached fragment, so a response that arrives after the
                // fragment is detached is dropped.
                if (!isAdded()) {
                    return;
                }
                // A non-null networkResponse means the server answered with an error, so no retry
                // is made. A null one, for example from a timeout or no connection, leads to one
                // session renewal and a new request.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!patientsRetried) {
                    // No response: renew the session and retry once
                    patientsRetried = true;
                    // The success callback calls getMissedCalls again; patientsRetried stays true
                    // until a response arrives, so a second failure shows the toast.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getMissedCalls();
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.server_down));
                }

            }
        });
        requestQueue.add(missedCallsRequest);
        // The arguments are initial timeout 0 ms, one retry and a backoff multiplier of 1.0.
        missedCallsRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }
    @Override
    public void ItemClicked(View view, int position) {
        // Only the call_info view reacts; taps on other views of the row do nothing here.
        if (view.getId() == R.id.call_info) {
            idNameModel = idNameModelsList.get(position);
            Intent intent = new Intent(getActivity(), DrMissedCallInfo.class);
            intent.putExtra("patientId", idNameModel.getPatientId());
            intent.putExtra("providerId", idNameModel.getProviderId());
            // The fixed value "missed" tells the details screen what kind of call list opened it.
            intent.putExtra("callType", "missed");
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void ItemClick(View view, int position) {
        Intent intent;
        if (view.getId() == R.id.make_call) {
            IdNameModel idNameModel = idNameModelsList.get(position);
            telemedecineId =idNameModel.getId();
            callType = idNameModel.getCallType();

            // && binds tighter than ||, so this is (patient login AND row name has SUPERUSER AND
            // the email matches) OR a superUser login. For example, login "superUser" enters for
            // any row. This branch starts the call at once, without the server check.
            if (DrCallsList.login.contains("patient") && idNameModel.getName().contains("SUPERUSER") && idNameModel.getEmail().contains("superuser@portal.example")
                    || DrCallsList.login.contains("superUser")) {
                if (DrCallsList.login.contains("patient")) {
                    // contains is used, so any callType that includes "video" opens the video
                    // screen.
                    if (callType.contains("video")) {
                        Intent  callIntent = new Intent(getActivity(), PatVideoCall.class);
                        callIntent.putExtra("TeleMedicineId", telemedecineId );
                        startActivity(callIntent);
                    } else {
                        Intent  callIntent = new Intent(getActivity(), PatVoiceCall.class);
                        callIntent.putExtra("TeleMedicineId", telemedecineId );
                        startActivity(callIntent);
                    }
                } else {
                    // On the doctor side the video screen also gets PatientId, while the voice
                    // screen gets only TeleMedicineId.
                    if (callType.contains("video")) {
                        Intent  callIntent = new Intent(getActivity(), DrVideoCall.class);
                        callIntent.putExtra("TeleMedicineId", telemedecineId );
                        callIntent.putExtra("PatientId", idNameModel.getPatientId());
                        startActivity(callIntent);


                    } else {

                        Intent  callIntent = new Intent(getActivity(), DrVoiceCall.class);
                        callIntent.putExtra("TeleMedicineId", telemedecineId );
                        startActivity(callIntent);
                    }

                }
            }
            else {
                // Only an exact "doctor" login calls directly, passing the patient and op ids.
                // Every other login, including patient rows that fail the test above, goes through
                // the server check.
                if ( DrCallsList.login.equals("doctor")) {

                    // equals is used here, so callType must be exactly "video" to open the video
                    // screen.
                    if (callType.equals("video")) {
                        intent = new Intent(getActivity(), DrVideoCall.class);
                    } else {
                        intent = new Intent(getActivity(), DrVoiceCall.class);
                    }
                    intent.putExtra("PatientId", idNameModel.getPatientId());
                    intent.putExtra("OpId", idNameModel.getOpId());
                    intent.putExtra("TeleMedicineId", telemedecineId);
                    startActivity(intent);
                } else {
                    // Passes only the ids; the call id and type come from the fields set at the
                    // start of this method.
                    checkPatientWallet(idNameModel.getPatientId(), idNameModel.getOpId());
                }
            }
        }
    }

    public void  checkPatientWallet( String PatientId, String OpId) {
        showProgressDialog();
        // The check URL ends with the telemedecineId field that ItemClick set.
        String url = "https://portal.example/dot/api/tele-medicine/check/"+telemedecineId;
        // The POST is sent with a null body, so everything the check needs is in the URL.
        VolleyPostRequestNew vprn = new VolleyPostRequestNew(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        walletRetried = false;
                        // An empty JSON object only dismisses the dialog and starts nothing.
                        if (response.length() > 0) {
                            try {
                                // "true" starts the call screen; any other value shows the
                                // server's data text in a dialog.
                                if (response.getString("success").equals("true")) {
                                    if (callType.equals("video")) {
                                        Intent  callIntent;
                                        // A patient login opens the patient screens with only
                                        // TeleMedicineId; other logins also pass PatientId and
                                        // OpId from the parameters.
                                        if ( DrCallsList.login.contains("patient")) {
                                            callIntent = new Intent(getActivity(), PatVideoCall.class);
                                        }else {
                                            callIntent = new Intent(getActivity(), DrVideoCall.class);
                                            callIntent.putExtra("PatientId", PatientId);
                                            callIntent.putExtra("OpId", OpId);
                                        }
                                        callIntent.putExtra("TeleMedicineId", telemedecineId );
                                        startActivity(callIntent);


                                    } else {

                                        Intent  callIntent;
                                        if ( DrCallsList.login.contains("patient")) {
                                            callIntent = new Intent(getActivity(), PatVoiceCall.class);
                                        } else {
                                            callIntent = new Intent(getActivity(), DrVoiceCall.class);
                                            callIntent.putExtra("PatientId", PatientId);
                                            callIntent.putExtra("OpId", OpId);
                                        }
                                        callIntent.putExtra("TeleMedicineId", telemedecineId );
                                        Log.d("Jordan else", telemedecineId);
                                        startActivity(callIntent);

                                    }
                                } else {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyleRegistration);
                                    // Back and outside taps cannot close the dialog; the user must
                                    // press Ok, whose handler does nothing more than close it.
                                    builder1.setCancelable(false);
                                    builder1.setMessage( response.getString("data"));
                                    builder1.setPositiveButton(
                                            "Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                 dismissDialog();
                // Same rule as in getMissedCalls: a detached fragment drops the error.
                if (!isAdded()) {
                    return;
                }
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!walletRetried) {
                    // No response: renew the session and retry once
                    walletRetried = true;
                    // The retry passes the same ids, but it reads telemedecineId and callType from
                    // the fields at the moment it runs.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            checkPatientWallet(PatientId, OpId);
                        }
                    }, getActivity());
                } else {
                    showToast(getResources().getString(R.string.server_down));
                }
            }

        });
        requestQueue.add(vprn);
        // Uses the same retry policy as the missed-calls request.
        vprn.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }
}
