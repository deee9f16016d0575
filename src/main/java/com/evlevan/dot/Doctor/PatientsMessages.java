/*
 * Loads the provider's patients ten at a time into a checkable list, lets the doctor select some
 * or all of them, and posts one typed message to the selected patient ids. onCreate wires the
 * views and listeners and then calls getPatients, which appends each page to the shared patients
 * list that the adapter displays. After a page arrives, getPatients attaches a scroll listener
 * that requests the next page once the last row becomes visible. The fields current_page,
 * totalPages and loading coordinate this paging across callbacks. Every request uses one lazily
 * created Volley queue, which is stopped in onDestroy; a failure without an HTTP response can
 * trigger a single session re-login before the request is repeated.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.SearchPatientAdapter;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientsMessages extends BaseActivity {

    RecyclerView recyclerViewPat;
    LinearLayoutManager linearLayoutManager;
    /**
     * Backing list shared with patientsAdapter: getPatients appends to it, while the select-all
     * listener and the send button read and write each item's selected flag.
     */
    ArrayList<EmrModel> patients = new ArrayList<>();
    SearchPatientAdapter patientsAdapter;
    EmrModel patReqModel;
    String AcceptorReject = null;
    /**
     * One-based page number sent as pageNumber. The scroll listener increments it before a fetch,
     * and a failed load-more decrements it again so the same page can be requested later.
     */
    int current_page = 1;
    /**
     * Page count taken from the latest response; getPatients compares it with current_page to
     * decide whether another page may be loaded.
     */
    int totalPages = 0;
    EditText message;
    Button sendBtn;
    LinearLayout send_layout;
    CheckBox check_select_all;
    static public String statusId;
    Button close_add;
    TextView empty_text;
    ProgressBar progressbar;
    /**
     * Blocks further page requests while one is in flight. The scroll listener sets it, and it is
     * cleared after a successful page or when an error rolls the page back.
     */
    Boolean loading = false;
    int oldsize = 0;
    String advertisementUrl;
    ImageView advertisementStrip;
    String addDesription, addsUrl;
    RequestQueue requestQueue;
    /**
     * Each flag allows one re-login-and-retry for its request; a successful response resets it so
     * a later failure gets its own retry.
     */
    boolean patientsRetried, adsRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patients_messages_activity);
        customActiobar("Send Message");
        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(),this);
        recyclerViewPat = (RecyclerView) findViewById(R.id.recyclerViewPat);
        empty_text = (TextView) findViewById(R.id.empty_text);
        message = findViewById(R.id.message);
        sendBtn = findViewById(R.id.sendBtn);
        send_layout = findViewById(R.id.send_layout);
        check_select_all = findViewById(R.id.check_select_all);
        progressbar = findViewById(R.id.progresssbar_messages);
        recyclerViewPat.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewPat.setLayoutManager(linearLayoutManager);
        // The adapter holds this same list object, so notifyDataSetChanged after appending shows
        // the new rows without replacing the adapter.
        patientsAdapter = new SearchPatientAdapter(patients);
        recyclerViewPat.setAdapter(patientsAdapter);

        check_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both branches copy the box's state onto every patient loaded so far. Rows
                // appended by later pages keep whatever selection their new models start with.
                if(compoundButton.isChecked())
                {
                    for(EmrModel emrModel : patients)
                    {
                        emrModel.setSelected(true);
                    }
                    patientsAdapter.notifyDataSetChanged();
                }
                       else {
                    for(EmrModel emrModel : patients)
                    {
                        emrModel.setSelected(false);
                    }
                    patientsAdapter.notifyDataSetChanged();
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length message is rejected; whitespace-only text passes because the
                // text is not trimmed.
                if (message.getText().toString().length() > 0)
                {
                    JSONArray array = new JSONArray();
                    // Collects the ids of selected patients as integers, e.g. selected ids "12"
                    // and "40" give [12,40]. An id that is not numeric makes Integer.parseInt
                    // throw NumberFormatException, and an empty selection still sends an empty
                    // array.
                    for(EmrModel emrModel : patients)
                    {
                        if(emrModel.isSelected())
                        {
                            array.put(Integer.parseInt(emrModel.getId()));
                        }

                    }
                    Log.d("TAG", "Output : "+ array);
                    SendMessage(array);
                }
                else
                {
                    showToast("Please enter the message");
                }
            }
        });

        getPatients();

    }

    /**
     * Posts a body shaped like {"patientIds":[12,40],"message":"text"} to the bulk SMS endpoint.
     * On success it clears the field, closes this screen and opens DrMenu; on any other response
     * it shows a retry toast.
     */
    private void SendMessage(JSONArray patIDs)
    {
        showProgressDialog();
        JSONObject object = new JSONObject();
        try
        {
            object.put("patientIds", patIDs);
            object.put("message",message.getText().toString());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Log.d("bulksmsObject", object.toString());
        VolleyPostRequestNew volleyPostRequestNew = new VolleyPostRequestNew("https://app.example/dot/api/provider/bulksms", object, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("bulksmsresponse", response.toString());


                try {
                    // The success value is read as a string and compared with "true", so a JSON
                    // boolean true also matches. A missing key throws JSONException, which is only
                    // printed.
                    if(response.getString("success").equals("true"))
                    {
                        showToast("Message successfully sent");
                        dismissDialog();
                        message.setText("");

                        // Finishing before starting DrMenu removes this screen from the back stack
                        // after a successful send.
                        finish();
                        startActivity(new Intent(PatientsMessages.this, DrMenu.class));

                    }
                    else
                    {
                        dismissDialog();
                        showToast(getResources().getString(R.string.try_again));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showToast(getResources().getString(R.string.try_again));
                // On an error this activity is not finished, so DrMenu opens on top of it.
                startActivity(new Intent(PatientsMessages.this, DrMenu.class));
            }});
        pageRequestQueue().add(volleyPostRequestNew);
        // Zero initial timeout, at most one retry, and a backoff multiplier of 1.0.
        volleyPostRequestNew.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                (float) 1.0));
    }
    /**
     * Fetches page current_page, maps each entry to an EmrModel appended to patients, then decides
     * whether scrolling may load the next page.
     */
    private void getPatients()
    {
        showProgressDialog();

        // The first page relies only on the modal progress dialog; later pages also show the
        // inline progress bar.
        if (current_page == 1)
            progressbar.setVisibility(View.GONE);
        else
            progressbar.setVisibility(View.VISIBLE);

        // With pageSize fixed at 10, current_page 3 asks the server for its third block of ten
        // patients.
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://app.example/dot/api/provider/patients/pageList?pageNumber=" + current_page+"&pageSize=10", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                patientsRetried = false;
                dismissDialog();

                // An empty JSON object hides select-all and leaves the list and the paging state
                // unchanged.
                if(jsonObject.length() > 0)
                {

                    check_select_all.setVisibility(View.VISIBLE);
                    try
                    {
                        JSONArray jsonArray1 = jsonObject.getJSONArray("content");
                        // If content or totalPages is missing, the JSONException skips the rest of
                        // the try, and totalPages keeps its previous value.
                        totalPages = jsonObject.getInt("totalPages");

                        if(jsonArray1.length() > 0)
                        {

                            recyclerViewPat.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.GONE);
                            send_layout.setVisibility(View.VISIBLE);

                            for(int i = 0; i< jsonArray1.length(); i++)
                            {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                EmrModel emrModel1 = new EmrModel();

                                emrModel1.setName(jsonObject1.getString("firstName"));
                                emrModel1.setId(jsonObject1.getString("patientId"));
                                emrModel1.setPatMobile(jsonObject1.getString("mobileNumber"));
                                // firstName, patientId, mobileNumber and the nested status are
                                // required. A missing one throws inside the loop, which drops that
                                // entry and every later entry on the page and skips
                                // notifyDataSetChanged.
                                emrModel1.setStatus(jsonObject1.getJSONObject("status").getString("status"));

                                // The OP id comes only from the first appointment's encounter. A
                                // null appointments value, an empty array (isNull(0) is true when
                                // there is no element at index 0) or a null encounter leaves it
                                // unset.
                                if (!jsonObject1.isNull("appointments")) {
                                    JSONArray jsonArray2 = jsonObject1.getJSONArray("appointments");
                                    if (!jsonObject1.getJSONArray("appointments").isNull(0))
                                    {
                                        JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
                                        if (!jsonObject2.isNull("encounter")) {
                                            emrModel1.setPatientOPID(jsonObject2.getJSONObject("encounter").getString("opId"));

                                        }
                                    }
                                }
                                if (jsonObject1.isNull("imageFile")) {
                                    // The literal string "null" is stored when the patient has no
                                    // image.
                                    emrModel1.setNewFileName("null");
                                } else {
                                    emrModel1.setNewFileName(jsonObject1.getJSONObject("imageFile").getString("newFileName"));
                                }
                                patients.add(emrModel1);
                            }
                            patientsAdapter.notifyDataSetChanged();
                            progressbar.setVisibility(View.GONE);
                        }
                        else
                        {
                            recyclerViewPat.setVisibility(View.GONE);
                            empty_text.setVisibility(View.VISIBLE);
                            send_layout.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);

                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    progressbar.setVisibility(View.GONE);
                    // With totalPages 3, pages 1 and 2 attach a listener that can load more, and
                    // page 3 shows the final toast instead.
                    if(current_page!=totalPages)
                    {

                        // Loads the next page once the last item is visible
                        recyclerViewPat.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                // getItemCount is the adapter's total row count, not the number of
                                // visible rows. With 10 rows loaded, the next page is requested
                                // when position 9 becomes the last visible position.
                                int visibleItemCount = linearLayoutManager.getItemCount();
                                int pastVisibleItems = linearLayoutManager.findLastVisibleItemPosition();

                                if (!loading)
                                {
                                    if (pastVisibleItems == visibleItemCount - 1)
                                    {
                                        // The flag is set before the page is advanced, so further
                                        // onScrolled calls during the fetch do nothing.
                                        loading = true;
                                        oldsize = patients.size();
                                        current_page = current_page + 1;
                                        getPatients();
                                    }
                                }

                            }
                        });
                        // setOnScrollListener replaces the previous listener rather than adding
                        // another. Clearing the flag here lets the new listener trigger the next
                        // page.
                        loading = false;


                    }
                    else
                    {

                        showToast("Thats All");
                        progressbar.setVisibility(View.GONE);
                    }
                }
                else
                {
                    check_select_all.setVisibility(View.GONE);
                    Log.d("PatientMessages", "Empty Response");
                    progressbar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressbar.setVisibility(View.GONE);
                // Errors are handled in order: an HTTP response means the server is down; a
                // missing connection or an already retried request gives a try-again toast; any
                // other failure triggers one re-login and then repeats the fetch.
                if (volleyError.networkResponse != null) {
                    dismissDialog();
                    if (loading) {
                        current_page = current_page - 1;
                        loading = false;
                    }
                    showToast(getResources().getString(R.string.server_down));
                } else if (volleyError instanceof NoConnectionError || patientsRetried) {
                    dismissDialog();
                    if (loading) {
                        current_page = current_page - 1;
                        loading = false;
                    }
                    showToast(getResources().getString(R.string.try_again));
                } else {
                    // loading and current_page are left as they are here, so after the re-login
                    // the repeated call fetches the same page.
                    patientsRetried = true;
                    dismissDialog();
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPatients();
                        }
                    }, PatientsMessages.this);
                }
            }
        });
        pageRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                (float) 1.0));
    }
    /**
     * Fetches the doctor advertisements, stores the whole array in PregAppApplication, and keeps
     * the first entry's image URL, description and link.
     */
    public void getAddDetails() {
        showProgressDialog();
        RequestQueue queue = pageRequestQueue();
        VolleyGetArrayRequest volleyGetArrayRequest = new VolleyGetArrayRequest("https://app.example/dot/api/ads/Doctor", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                adsRetried = false;

                if (jsonArray.length() > 0) {
                    try {
                        PregAppApplication.setAdvertisement(jsonArray);
                        dismissDialog();

                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (!jsonObject.isNull("file")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("file");
                            // The image URL is built from the file's newFileName and loaded by
                            // Glide into advertisementStrip.
                            advertisementUrl = "https://app.example/dot/file/" + jsonObject1.getString("newFileName");
                            Glide.with(PatientsMessages.this).load(advertisementUrl).into(advertisementStrip);
                        }
                        // adsDesc and adsUrl are required. If either is missing, the exception
                        // leaves the earlier values of both fields unchanged.
                        addDesription = jsonObject.getString("adsDesc");
                        addsUrl = jsonObject.getString("adsUrl");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!adsRetried) {
                    adsRetried = true;
                    dismissDialog();
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getAddDetails();
                        }
                    }, PatientsMessages.this);
                } else {
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        });
        queue.add(volleyGetArrayRequest);
        volleyGetArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, (float) 1.0));
    }

    /**
     * Creates the queue on first use and reuses it for every request from this activity, so
     * onDestroy has a single queue to stop.
     */
    private RequestQueue pageRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where no request ever created the queue. Stopping the
        // queue halts its dispatchers, so queued requests are not processed after the activity is
        // destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
