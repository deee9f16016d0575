/*
 * Shows the user's groups in a two-column grid and lets them create a new group. onCreate starts
 * the groups request and then binds a GroupsAdapter to the list field; the response handler later
 * fills that same list and notifies the adapter. Creating a group goes through a dialog that posts
 * the name, and a successful save recreates the activity, which reloads the list from the server.
 * A failed list request that gets no HTTP reply triggers one session login and reload, limited by
 * a static flag.
 */
package com.evlevan.dot.institutional;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.GroupsAdapter;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionalGroups extends BaseActivity {
Activity  activity=this;

    Button btnCreateGroup;
    RecyclerView recyclerView;
    GroupsAdapter adapter;
    /**
     * Groups array read back from application-wide storage; each element becomes one
     * CompanionNamesModel.
     */
    JSONArray jsonArray_res;

    /**
     * Backing list shared with the adapter; getAllCompanionMembers replaces it before the adapter
     * is built, and the response handler appends to it.
     */
    private ArrayList<CompanionNamesModel> companionNamesModelList;
    CompanionNamesModel companionNamesModel;
    /**
     * Static so its value survives recreate(), which builds a new instance: it allows one
     * login-and-reload per run of failures, and any successful response clears it.
     */
    static boolean membersRetried;

    public InstitutionalGroups() {
        companionNamesModelList = new ArrayList<>();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institutional_groups);
        customActiobar(getResources().getString(R.string.my_groups));

        btnCreateGroup = (Button) findViewById(R.id.btn_create_group);
        recyclerView = findViewById(R.id.companion_recyclerView);

        btnCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addGroup();
            }
        });

        // Two columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(InstitutionalGroups.this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // Must run before the adapter is created: it swaps in a fresh list right away, and the
        // adapter must hold that new list so the later response, delivered by Volley on the main
        // thread after onCreate returns, fills what the grid displays.
        getAllCompanionMembers();
        adapter = new GroupsAdapter(activity,companionNamesModelList);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Builds a custom dialog; Cancel closes it, and Submit checks the name and sends it.
     */
    public void addGroup()
    {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_group, null);

        EditText etn_groupName = dialogView.findViewById(R.id.edt_groupname);

        Button submit = (Button)dialogView.findViewById(R.id.buttonSubmit);
        Button btn_cancel = (Button)dialogView.findViewById(R.id.buttonCancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog stays open on an empty name so the user can correct it; a name of
                // only spaces has a nonzero length and is sent as is.
                Boolean wantToCloseDialog = true;
                if (etn_groupName.getText().toString().length() == 0) {
                    showToast("Please Enter Group Name");
                    etn_groupName.setError("Please Enter Group Name");
                    wantToCloseDialog = false;
                }

                else
                {
                    // The dialog closes right after the request is queued, without waiting for the
                    // server reply.
                    createGroup(etn_groupName.getText().toString());
                }

                if(wantToCloseDialog)
                    dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();

    }

    /**
     * On success it reloads the screen; each reply shows a toast with the server's message or
     * errors, and a transport failure shows the generic retry text.
     */
    public void createGroup(String name)
    {
        // the group name is sent as a query parameter, so it is URL-encoded
        VolleyPostRequestNew postRequest=new VolleyPostRequestNew(Request.Method.POST,
                "https://backend.example/dot/api/patient/saveGroup?groupName=" + Uri.encode(name),
                null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject successResponse) {


                try{
                    // Android's getString turns a boolean into text, so both true and "true"
                    // match.
                    if(successResponse.getString("success").equals("true"))
                    {
                         showToast(successResponse.getString("message"));
                        // Turning off both transitions makes recreate() look like an in-place
                        // refresh; the new instance fetches the list again in its onCreate.
                        overridePendingTransition(0, 0);
                        recreate();
                    } else {
                        showToast(successResponse.getString("errors"));

                    }

                }
                catch (JSONException je)
                {
                    // A reply missing success, message or errors is only logged, and the user sees
                    // nothing.
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getResources().getString(R.string.try_again));
            }
        });

        PregAppApplication.getInstance().addToRequestQueue(postRequest);

    }
    /**
     * Fetches the patient data, stores its data object and groups array in the application, then
     * turns each group into a model.
     */
    private void getAllCompanionMembers() {
        companionNamesModelList = new ArrayList<>();
        VolleyGetRequest jsObjRequest = new VolleyGetRequest("https://backend.example/dot/api/patient/getPatientsList",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject successResponse) {
                        membersRetried = false;
                        dismissDialog();
                        try {
                            Log.d("responsefam", String.valueOf(successResponse));
                            if (successResponse.getBoolean("success")) {
                                // The whole data object and its groups array are kept for other
                                // screens; the groups are read back from there below.
                                PregAppApplication.setCompanionTypeData(successResponse.getJSONObject("data"));
                                PregAppApplication.setGroupsData(successResponse.getJSONObject("data").getJSONArray("groups"));


                                jsonArray_res=PregAppApplication.getGroupsData();
                                companionNamesModel = new CompanionNamesModel();
                                try {
                                    if (jsonArray_res != null) {
                                        for (int k = 0; k < jsonArray_res.length(); k++) {
                                            JSONObject jsonObject = jsonArray_res.getJSONObject(k);
                                            companionNamesModel = new CompanionNamesModel();
                                            // isNull is true for absent keys and JSON null, so
                                            // such fields stay unset instead of throwing. Example:
                                            // {"groupId": 5, "groupName": null} gives a model with
                                            // group id "5" and no name.
                                            if (!jsonObject.isNull("patientId")) {
                                                companionNamesModel.setPatientId(jsonObject.getString("patientId"));

                                            }

                                            Log.d("second PatientIT","is "+jsonObject.optString("patientId"));

                                            if (!jsonObject.isNull("groupId")) {
                                                companionNamesModel.setGroupId(jsonObject.getString("groupId"));

                                            }
                                            if (!jsonObject.isNull("groupName")) {
                                                companionNamesModel.setGroupName(jsonObject.getString("groupName"));

                                            }
                                            companionNamesModelList.add(companionNamesModel);
                                        }
                                        // One notify after the loop refreshes the grid for all
                                        // appended items.
                                        adapter.notifyDataSetChanged();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // When success is false, the server message is shown and the list
                                // stays empty.
                                showToast(successResponse.getString("message"));
                            }
                            dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError errorResponse) {

                dismissDialog();

                // A networkResponse means the server answered with an error status; when there is
                // none, no HTTP reply came, and that is first handled as an expired session.
                if (errorResponse.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!membersRetried) {
                    membersRetried = true;
                    // After login the activity recreates; the flag stays true in the new instance,
                    // so a second failure with no reply shows the no-internet message instead of
                    // looping.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            overridePendingTransition(0, 0);
                            recreate();
                            getAllCompanionMembers();
                        }
                    }, InstitutionalGroups.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(jsObjRequest);
        // Zero millisecond initial timeout, at most one retry, default backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }




}
