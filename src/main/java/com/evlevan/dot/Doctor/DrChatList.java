/*
 * Lists a doctor's chat conversations and, from a row, opens either the patient's photo or the
 * conversation itself. onCreate sets up the RecyclerView and reads the optional "opId" extra.
 * doctorChatList then fetches the rows, turns each into a DrChatListModel held in doctorChatList,
 * and hands that list to DrChatListAdapter. The adapter reports taps through ItemClicked for the
 * photo area and ItemClick for the row body, and both look up the model by the same position in
 * doctorChatList. A failed request with no server response triggers one fresh login and a reload.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.Patient.FullImageActivity;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrChatListAdapter;
import com.evlevan.dot.doctormodels.DrChatListModel;
import com.evlevan.dot.services.DividerItemDecoration;
import com.evlevan.dot.services.VolleyGetArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrChatList extends BaseActivity implements DrChatListAdapter.ClickListener,
        DrChatListAdapter.Click {

    RecyclerView recyclerView;
    /**
     * Grows on each successful load and backs both the adapter and the click handlers, so
     * positions from the adapter index straight into it.
     */
    List<DrChatListModel> doctorChatList;
    DrChatListModel drChatListModel;
    List<DrChatListModel> drChatListModelLastMessage;
    /**
     * Both are set from the "opId" extra and stay null without one. opID goes to the adapter and
     * on to the chat screen as UNREAD_OPID.
     */
    String opID, NotificationOpID;
    TextView empty_text;
    DrChatListAdapter drChatListAdapter;
    RequestQueue requestQueue;
    public static String isEnabled;
    String img_url = null;
    /**
     * Limits the re-login in the error listener to one attempt for a failing request; a received
     * response clears it again.
     */
    boolean chatListRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_chat_list);
        customActiobar(getString(R.string.chat_list));

        setUpDoctorBottomBar(DrMenu.getdrMenu(), this);
        settingsTypeDoc(DrMenu.getdrMenu(), this);

        doctorChatList = new ArrayList<>();

        requestQueue = PregAppApplication.getInstance().getRequestQueue();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = findViewById(R.id.empty_text);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(DrChatList.this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Bundle b = getIntent().getExtras();
        if(b != null) {
            opID = NotificationOpID = b.getString("opId");
        }

        Log.d("DrChatList","NotificationOpID: "+NotificationOpID);

        doctorChatList();

    }

    /**
     * Requests the chat list and fills the screen. On some errors it calls itself once more after
     * a re-login, as guarded by chatListRetried.
     */
    public void doctorChatList() {

        showProgressDialog();

        Log.d("DrChatlist","URL:   https://dot.example/dot/chat/chatList");

        VolleyGetArrayRequest stringRequest = new VolleyGetArrayRequest("https://dot.example/dot/chat/chatList", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d("DrChatlist","response:"+response);
                chatListRetried = false;

                try {

                    // Only the outer array's length is checked, but rows are read from its first
                    // element. An outer array holding one empty array therefore gives an empty
                    // list with empty_text hidden.
                    if (response.length() > 0) {

                        Map<Long, DrChatListModel> unique = new HashMap<>();

                        // Each row must carry all nine string fields read below. A missing one
                        // throws, and the catch shows a retry toast with no adapter set.
                        for (int i = 0; i < response.getJSONArray(0).length(); i++) {
                            drChatListModel = new DrChatListModel();
                            JSONArray messageArray = response.getJSONArray(0);

                            JSONObject jsonObject = messageArray.getJSONObject(i);

                            drChatListModel.setId(jsonObject.getString("id"));
                            drChatListModel.setPatientId(jsonObject.getString("patientId"));
                            drChatListModel.setDoctorId(jsonObject.getString("providerId"));
                            drChatListModel.setChatRoom(jsonObject.getString("chatRoom"));
                            drChatListModel.setMessage(jsonObject.getString("message"));
                            drChatListModel.setTotalMessagesCount(jsonObject.getString("totalMessagesCount"));
                            drChatListModel.setCreatedDate(jsonObject.getString("createdDate"));
                            drChatListModel.setPatientName(jsonObject.getString("patientName"));
                            drChatListModel.setIsenabled(jsonObject.getString("isEnabled"));

                            // A missing image is stored as the literal text "null", the value
                            // ItemClicked compares against before opening a photo.
                            if(jsonObject.isNull("patImageFile")){
                                drChatListModel.setNewFileName("null");
                            }else{
                                JSONObject imageObject = jsonObject.getJSONObject("patImageFile");
                                drChatListModel.setNewFileName(imageObject.getString("newFileName"));

                                // img_url is only logged; the full address is rebuilt from the
                                // stored file name when the photo is tapped.
                                img_url = "https://dot.example/dot/file/" + imageObject.getString("newFileName");
                                Log.d("DrChatlist", "imageFileElse:"+img_url);
                            }

                            doctorChatList.add(drChatListModel);
                        }

                        // A new adapter is built over the same list on each load, and both click
                        // listeners are attached to it.
                        drChatListAdapter = new DrChatListAdapter(DrChatList.this,doctorChatList, opID);
                        recyclerView.setAdapter(drChatListAdapter);
                        drChatListAdapter.notifyDataSetChanged();
                        drChatListAdapter.setImageClickListener(DrChatList.this);
                        drChatListAdapter.setRowClickListener(DrChatList.this);
                        empty_text.setVisibility(View.GONE);
                        dismissDialog();
                    } else {
                        empty_text.setVisibility(View.VISIBLE);
                        dismissDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showToast(getResources().getString(R.string.try_again));
                // The retry toast shows for every error. A server response adds a server-down
                // toast and skips the re-login, while an error without one gets a single login
                // attempt. The reload runs whatever that login returns.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!chatListRetried) {
                    chatListRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            doctorChatList();
                        }
                    }, DrChatList.this);
                }
            }
        });
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,1, 1.0f));
    }

    /**
     * Opens FullImageActivity with src as the "selected_gallery_image_chat" extra; the image
     * itself is not fetched here.
     */
    public void downloadImage(String src){
        Log.d("Display Hos Info", "url: " + src);
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("selected_gallery_image_chat", src);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the doctor menu and finishes this screen, without calling super.
        Intent intent = new Intent(DrChatList.this, DrMenu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only taps on imageLayout act here; any other view reported to this listener is ignored.
     */
    @Override
    public void ItemClicked(View view, int position) {
        if (view.getId() == R.id.imageLayout) {
            drChatListModel = doctorChatList.get(position);
            // Example: a row stored with "null" shows the no-image toast, while a row holding a
            // file name opens the file endpoint followed by that name.
            if(!drChatListModel.getNewFileName().equals("null")) {
                downloadImage("https://dot.example/dot/file/" + drChatListModel.getNewFileName());
            }else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_image), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void ItemClick(View view, int position) {
        // Passes the row's chat room, patient name, photo file name, both ids and enabled flag to
        // DoctorChatting, and sends BacktoChatlist as true for that screen to read.
        if (view.getId() == R.id.detail_layout) {
            drChatListModel = doctorChatList.get(position);
            Intent intent = new Intent(DrChatList.this, DoctorChatting.class);
            intent.putExtra("OP_IPID", drChatListModel.getChatRoom());
            intent.putExtra("PATIENT_NAME", drChatListModel.getPatientName());
            intent.putExtra("PATIENT_PIC", drChatListModel.getNewFileName());
            intent.putExtra("UNREAD_OPID",opID);
            intent.putExtra("DoctorId",drChatListModel.getDoctorId());
            intent.putExtra("PatientId", drChatListModel.getPatientId());
            intent.putExtra("isEnabled", drChatListModel.getIsenabled());
            intent.putExtra("BacktoChatlist",true);
            startActivity(intent);
        }
    }
}
