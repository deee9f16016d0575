/*
 * Lists the patient's chat threads with either labs or pharmacies, chosen by the "type" extra the
 * activity is started with. pharmacyLabChatList fetches one JSON array of chat groups, picks the
 * lab or pharmacy group, maps each entry into a DrChatListModel in chatList, and builds a fresh
 * PharmacyLabChatListAdapter over that list. The activity registers itself as both of the
 * adapter's click listeners. A tap on an item's image layout opens FullImageActivity, and a tap on
 * its detail layout opens PharmacyLabChatting for that thread. A fetch that fails with no HTTP
 * response gets one re-login through SessionTimeout and a repeat fetch, guarded by listRetried.
 */
package com.evlevan.dot.Patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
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
import com.evlevan.dot.PatientAdapters.PharmacyLabChatListAdapter;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctormodels.DrChatListModel;
import com.evlevan.dot.services.DividerItemDecoration;
import com.evlevan.dot.services.VolleyGetArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyLabChatList extends BaseActivity implements PharmacyLabChatListAdapter.ClickListener, PharmacyLabChatListAdapter.Click {
    RecyclerView recyclerView;
    Activity activity = PharmacyLabChatList.this;
    PharmacyLabChatListAdapter chatListAdapter;
    RequestQueue requestQueue;
    List<DrChatListModel> chatList, chatListModelLastMessage;
    DrChatListModel chatListModel;
    TextView empty_text;
    String NotificationOpID;
    /**
     * Each parsed item that has an image rewrites img_url, so it ends up holding the last such
     * URL. type comes from the launching intent and is compared against "Lab".
     */
    String img_url = null, type;
    public static String isEnabled;
    String opID;
    /**
     * Set once a re-login has been tried for a failed fetch, and cleared whenever a response
     * arrives.
     */
    boolean listRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_lab_chat_list);
        /*************************Method for custom Actionbar********************************/
        customActiobar(getString(R.string.chat_list));
        setUpPatientBottomBar(activity);
        settingsType(PatientMenu.getPatientMenu(), activity);
        chatList = new ArrayList<DrChatListModel>();
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(PharmacyLabChatList.this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Callers must supply a "type" extra, because the response handler calls type.equals with
        // no null check. Any value other than "Lab" is treated as pharmacy.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
        }
        Log.d("DrChatList", "NotificationOpID: " + NotificationOpID);
        pharmacyLabChatList();
    }

    public void pharmacyLabChatList() {
        showProgressDialog();
        String url = "https://app-server.example/dot/chat/chatList";
        Log.d("DrChatlist", "URL:  " + " " + url);

        VolleyGetArrayRequest getRequest = new VolleyGetArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        listRetried = false;
                        Log.d("DrChatlist", "response:" + response);
                        try {
                            JSONArray jsonArray = null;
                            // The response is an array of groups: index 1 holds lab chats and
                            // index 2 pharmacy chats, so a "Lab" request reads response[1]. An
                            // array with too few elements throws and ends in the catch.
                            if (response.length() > 0) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                if (type.equals("Lab")) {
                                    jsonArray = response.getJSONArray(1);
                                } else {
                                    jsonArray = response.getJSONArray(2);
                                }
                                // An empty group shows the empty text and leaves any existing
                                // adapter in place.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DrChatListModel model = new DrChatListModel();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        model.setId(jsonObject.getString("id"));
                                        model.setPatientId(jsonObject.getString("patientId"));
                                        // Lab and pharmacy entries use different key names but
                                        // fill the same model fields, so the adapter and ItemClick
                                        // handle both in the same way.
                                        if (type.equals("Lab")) {
                                            model.setPharmacyLabId(jsonObject.getString("labId"));
                                            model.setPharmacyLabName(jsonObject.getString("labName"));
                                        } else {
                                            model.setPharmacyLabId(jsonObject.getString("pharmacyId"));
                                            model.setPharmacyLabName(jsonObject.getString("pharmacyName"));
                                        }
                                        model.setPatientName(jsonObject.getString("patientName"));
                                        model.setChatRoom(jsonObject.getString("chatRoom"));
                                        model.setMessage(jsonObject.getString("message"));
                                        model.setTotalMessagesCount(jsonObject.getString("totalMessagesCount"));
                                        model.setCreatedDate(jsonObject.getString("createdDate"));
                                        model.setIsenabled(jsonObject.getString("isEnabled"));
                                        // newFileName only serves as a flag here: the text "null"
                                        // when there is no image and Java null when there is one.
                                        // The actual file name goes only into img_url.
                                        if (jsonObject.isNull("patImageFile")) {
                                            model.setNewFileName("null");

                                        } else {
                                            JSONObject imageFileObject = jsonObject.getJSONObject("patImageFile");
                                            model.setNewFileName(null);
                                            img_url = "https://app-server.example/dot/file/" + imageFileObject.getString("newFileName");
                                            Log.d("DrChatlist", "imageFileElse:" + img_url);
                                        }
                                        chatList.add(model);
                                    }
                                    // A new adapter is built over the whole chatList after each
                                    // full parse, and the activity is attached to it as both click
                                    // listeners.
                                    chatListAdapter = new PharmacyLabChatListAdapter(PharmacyLabChatList.this, chatList, opID);
                                    recyclerView.setAdapter(chatListAdapter);
                                    chatListAdapter.notifyDataSetChanged();
                                    chatListAdapter.setClickListener(PharmacyLabChatList.this);
                                    chatListAdapter.setImgClickListener(PharmacyLabChatList.this);
                                    empty_text.setVisibility(View.GONE);
                                    dismissDialog();
                                } else {
                                    empty_text.setVisibility(View.VISIBLE);
                                    dismissDialog();
                                }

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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The try-again toast shows for every failure, and the server-down toast
                        // follows it when an HTTP status came back.
                        dismissDialog();
                        showToast(getResources().getString(R.string.try_again));
                        if (error.networkResponse != null) {
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!listRetried) {
                            listRetried = true;
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    pharmacyLabChatList();
                                }
                            }, PharmacyLabChatList.this);
                        }
                    }
                });
        PregAppApplication.getInstance().getRequestQueue().add(getRequest);
        getRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Hands the URL to FullImageActivity under the "selected_gallery_image_chat" extra.
     */
    public void downloadImage(String url) {
        Log.d("Display Hos Info", "url: " + url);
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("selected_gallery_image_chat", url);
        startActivity(intent);
    }

    /**
     * Back always opens PatientMenu and finishes this screen, rather than returning to whatever
     * launched it.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        intent = new Intent(PharmacyLabChatList.this, PatientMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void ItemClicked(View view, int position) {
        // Only taps on the image layout are handled. The URL opened is img_url from parsing, not a
        // value read from the tapped item.
        if (view.getId() == R.id.imageLayout) {
            chatListModel = chatList.get(position);

            // items with an image carry a null file name, items without one the text "null"
            if (!"null".equals(chatListModel.getNewFileName())) {
                downloadImage(img_url);

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_image), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar home button only finishes this screen, unlike the back key, which
            // opens PatientMenu.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void ItemClick(View view, int position) {
        // A tap on an item's detail layout opens its conversation. It forwards the thread's lab or
        // pharmacy id and name, the patient id, the isEnabled text and the same type, plus a flag
        // marking that the chat was opened from this list.
        if (view.getId() == R.id.detail_layout) {
            chatListModel = chatList.get(position);
            Intent intent = new Intent(PharmacyLabChatList.this, PharmacyLabChatting.class);
            intent.putExtra("PHARMACY_LAB_NAME", chatListModel.getPharmacyLabName());
            intent.putExtra("PharmacyLabId", chatListModel.getPharmacyLabId());
            intent.putExtra("PatientId", chatListModel.getPatientId());
            intent.putExtra("isEnabled", chatListModel.getIsenabled());
            intent.putExtra("BacktoChatlist", true);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
}
