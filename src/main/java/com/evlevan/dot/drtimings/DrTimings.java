/*
 * Fetches the dates on which a doctor profile is unavailable and lists them. onCreate binds the
 * views and sets up a vertical RecyclerView whose DrTimingsAdapter holds the same
 * drTimingsModelClsArrayList object as this activity, then calls getNewData. getNewData sends a
 * GET request. Its success callback refills that shared list from the JSON body and notifies the
 * adapter; its error callback only shows a retry toast. Because the adapter keeps a reference to
 * the list, the list has to be changed in place and never replaced with a new one.
 */
package com.evlevan.dot.drtimings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrTimings extends BaseActivity {
    DrTimingsAdapter drTimingsAdapter;
    RecyclerView recyclerView;
    Integer hospitalId;
    /**
     * Filled only here and read by the adapter through the same reference, so each change needs a
     * notify call on drTimingsAdapter before the rows redraw.
     */
    ArrayList<DrTimingsModelCls> drTimingsModelClsArrayList = new ArrayList<>();
    TextView txt_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_timings);
        customActiobar("Profile Timings");
        recyclerView = (RecyclerView) findViewById(R.id.dr_availableTimes);
        txt_no_data=(TextView)findViewById(R.id.txt_no_data);
        // Falls back to 0 when the launching intent carries no "hospitalId" extra.
        hospitalId=getIntent().getIntExtra("hospitalId",0);
        Log.d("test","hospital id in Dt Timings are"+hospitalId);
        // The adapter has to exist before getNewData runs, because the response callback calls
        // notifyDataSetChanged on it.
        drTimingsAdapter = new DrTimingsAdapter(this,drTimingsModelClsArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(drTimingsAdapter);
        getNewData();
    }

    /**
     * Clears the shared list and queues the request, then returns at once; the list is filled
     * later, when Volley delivers the response on the main thread.
     */
    public void getNewData() {
        if(drTimingsModelClsArrayList.size()>0){
            drTimingsModelClsArrayList.clear();
        }
        VolleyGetRequest stringRequest = new VolleyGetRequest("https://api.example/dot/api/provider/doctorProfile",
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A body with zero keys counts as no data, so the placeholder text shows
                        // and the list hides. Any non-empty body shows the list, even if the
                        // parsing below adds nothing.
                        if(response.length()>0) {
                            txt_no_data.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            try {
                                Log.d("newdv", "reesponse is " + response.toString());
                                // getString turns a JSON boolean true into the text "true", so the
                                // check passes for a boolean or a string flag; any other value
                                // skips parsing and the adapter refresh.
                                if (response.getString("success").equals("true")) {
                                    JSONObject jsonObject = response.getJSONObject("data");
                                    Log.d("dataa", jsonObject.toString());
                                    // A missing or JSON-null unAvailableDates skips the loop, and
                                    // the refresh below then shows an empty list.
                                    if (!jsonObject.isNull("unAvailableDates")) {
                                        JSONArray unavailableDates = jsonObject.getJSONArray("unAvailableDates");
                                        for (int i = 0; i < unavailableDates.length(); i++) {
                                            DrTimingsModelCls drTimingsModelCls = new DrTimingsModelCls();
                                            JSONObject unavailableDate = unavailableDates.getJSONObject(i);
                                            drTimingsModelCls.setAvailabilityDate(unavailableDate.getString("availabilityDate"));
                                            Log.d("rating", "Empty  " + unavailableDate.getString("availabilityDate"));
                                            // getString turns a JSON null into the text "null",
                                            // which the adapter shows as absent for the whole day;
                                            // "session1" and "session2" are the other values the
                                            // adapter handles.
                                            drTimingsModelCls.setAvailable(unavailableDate.getString("available"));
                                            Log.d("availables", "are "+unavailableDate.getString("available"));
                                            drTimingsModelClsArrayList.add(drTimingsModelCls);
                                            Log.d("sizearr", "are "+drTimingsModelClsArrayList.size());
                                        }
                                    }
                                    // Sits inside the try after the loop, so a JSONException from
                                    // any entry jumps to the catch and this refresh does not run.
                                    drTimingsAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            txt_no_data.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves the list and the visibility of both views as
                        // they were.
                        showToast(getResources().getString(R.string.try_again));
                    }
                }
        );
        // The request only starts once it is added to this queue; the callbacks above fire after
        // that.
        PregAppApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
