/*
 * Shows and extends a chat thread between the patient and one lab or pharmacy, chosen by the
 * "type" extra ("Lab", or anything else for pharmacy). onCreate reads the ids from the intent
 * extras and makes sure a session exists, starting a login and waiting 1000 ms when
 * Login.sessionId is null. It then calls getChatMessagesCount, which asks the server for the
 * thread's total message count. If that total is above zero, getChatList fetches messages by date
 * window, stepping the window back in time when a window is empty or the list is scrolled to the
 * top, until the running fetched count matches the total. Each page is put in front of
 * messagesModelList and shown through a freshly built adapter, while sending puts the typed text
 * into a POST URL and, on success, relaunches this activity with the same intent so the thread
 * reloads.
 */
package com.evlevan.dot.Patient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.evlevan.dot.PatientModels.ChatModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.pharmacy.PharmacyChattingAdapter;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the send button's click listener; the date window, counters and loading flag
 * below are state shared between the request callbacks and the scroll listener.
 */
public class PharmacyLabChatting extends BaseActivity implements View.OnClickListener {


    /**
     * Whole conversation shown, oldest first; each fetched page is put in front of it and the list
     * is rebuilt as a new ArrayList, and it is cleared after a successful send.
     */
    private ArrayList<ChatModel> messagesModelList;
    ChatModel chatModel;
    public static boolean isCanceled;

    EditText ChatMessage;
    Button send;

    SharedPreferences prefs;
    String toDate, fromDate;
    Date fromDateTime;
    RecyclerView recyclerView;
    /**
     * Static, so the value persists across instances; when an intent carries no extras these keep
     * whatever an earlier launch set.
     */
    public static String patientId;
    String img_url;
    String doctorName;
    String doctorPic;
    String type;
    RelativeLayout relativeLayout;
    ProgressDialog pd;
    /**
     * Only assigned in the branch where the LabPharmacyChatActivity extra is absent or not a chat
     * marker and a session already exists.
     */
    public static String patientOPID;
    public static String pharmacyLabName;
    public static String pharmacyLabId;
    PharmacyChattingAdapter pharmaChattingAdapter;
    LinearLayoutManager linearLayoutManager;
    RelativeLayout bottomlay;
    ArrayList<ChatModel> history = new ArrayList<>();

    /**
     * responseCount is the running total of messages received across all weeklyChat pages;
     * messageCountData is the total reported by messagesCount. Paging continues while they differ,
     * e.g. a total of 12 with a first page of 5 leaves 7 to fetch from older windows.
     */
    int responseCount=0,messageCountData=0;

    public static final String TAG_Patient_Chatting = "PharmacyChatting";
    String loginUserName;

    String sendChatMessage;
    Context context;

    ImageLoader img;
    /**
     * Calendar starting at now; onCreate moves it back three days to build the first window, so it
     * no longer holds the current time afterwards.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Day-month-year format used both to put dates into the weeklyChat URL path and to parse
     * fromDate back when stepping to an older window.
     */
    SimpleDateFormat  df = new SimpleDateFormat("dd-MM-yyyy");

    TextView senderMessage,receiverMessage,senderMessageTime,receiverMessageTime;
    ImageView senderProfileImage,receiverProfileImage;

    Activity activity = PharmacyLabChatting.this;
    String NotificationMessage;
    Intent intent;
    RequestQueue requestQueue;
    /**
     * Set while a scroll-triggered page request is pending so further top scrolls don't start a
     * second one; cleared when a page is handled or a request finally fails.
     */
    Boolean loading = false;
    /**
     * Each allows one re-login and retry of its request after an error with no network response; a
     * successful response resets it.
     */
    boolean countRetried, listRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pharmacy_chatting_new);
        customActiobar(getString(R.string.chat_list));
        setUpPatientBottomBar(activity);
        settingsType(PatientMenu.getPatientMenu(),activity);
        // Used by sendMessage; the two GET requests fetch the queue from PregAppApplication again
        // when they are added.
        requestQueue = PregAppApplication.getInstance().getRequestQueue();


        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        bottomlay = (RelativeLayout) findViewById(R.id.bottomLayput);
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The same four keys are read again below when the LabPharmacyChatActivity extra marks a
        // lab or pharmacy chat.
        if (bundle != null) {
            patientId = bundle.getString("PatientId");
            type = bundle.getString("type");
            Log.d("ferty","is "+type);
            pharmacyLabName = bundle.getString("PHARMACY_LAB_NAME");
            pharmacyLabId = bundle.getString("PharmacyLabId");
        }

        // Selects between the two branches below: LabChat or PharmacyChat re-read the ids, while
        // any other value or null takes the path that also records patientOPID.
        NotificationMessage=bundle.getString("LabPharmacyChatActivity");
        Log.d("PatChatting", "NotificationMessage"+NotificationMessage);
        Log.d("PatChatting", "Login.sessionId"+Login.sessionId);

        if (NotificationMessage != null
                && ((NotificationMessage.equals("LabChat"))||(NotificationMessage.equals("PharmacyChat")))) {

                patientId = bundle.getString("PatientId");
                type = bundle.getString("type");
                pharmacyLabName = bundle.getString("PHARMACY_LAB_NAME");
                pharmacyLabId = bundle.getString("PharmacyLabId");
                Log.d("PatChatting", "doctorPic:" + doctorPic);

                // Without a session, sessionLogin is started and the count request is posted 1000
                // ms later on the main thread; if it still fails with no network response, its
                // error listener tries one more login.
                if (Login.sessionId == null) {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getChatMessagesCount();
                        }
                    }, 1000);
                } else {

                    getChatMessagesCount();
                }
        }
       else {
            // Same session handling as above, but here the current OP id from PatientMenu is also
            // stored in the static patientOPID.
            if (Login.sessionId != null) {

                patientOPID = PatientMenu.getCurrentOpId();

                 getChatMessagesCount();

                Log.d("PatChatting", "patientOPID" + patientOPID);

            } else {

                SessionTimeout.getInstance().sessionLogin(getApplicationContext());

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                         getChatMessagesCount();
                    }
                }, 1000);

            }
        }
        // With img_url null here, the condition below is false and the toolbar shows the default
        // sender_pic; any exception from image loading is ignored.
        img_url = null;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView senderView = (ImageView) toolbar.findViewById(R.id.sender_pic);


        title.setText(pharmacyLabName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);
        try {
            if(img_url != null && !img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, senderView);
            }
            else {
                senderView.setImageResource(R.mipmap.sender_pic);
            }
        }catch (Exception e){
        }

        // Toggles the soft keyboard with SHOW_IMPLICIT as the screen opens; onClick toggles it
        // again before sending.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        // Holds the count response's data string so it can be parsed into messageCountData.
        chatModel = new ChatModel();
        // First window runs from three days ago to today, both formatted by df; with today as the
        // 10th, fromDate is the 7th. getChatList reads these fields from a response callback, so
        // they and messagesModelList must be set before any response is handled.
        toDate = df.format(cal.getTime());
        cal.add(Calendar.DATE, -3);
        fromDate = df.format(cal.getTime());
        fromDateTime = cal.getTime();
                 messagesModelList = new ArrayList<>();
                senderMessage = (TextView) findViewById(R.id.sender_message);
                receiverMessage = (TextView) findViewById(R.id.receiver_message);
                senderMessageTime = (TextView) findViewById(R.id.sender_message_time);
                receiverMessageTime = (TextView) findViewById(R.id.receiver_message_time);
                senderProfileImage = (ImageView) findViewById(R.id.senderProfile_image);
                receiverProfileImage = (ImageView) findViewById(R.id.receiverProfile_image);

                send = (Button) findViewById(R.id.send_message);
                ChatMessage = (EditText) findViewById(R.id.chatText);

                recyclerView = (RecyclerView) findViewById(R.id.pharma_recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages, at the bottom of the list, in view when
        // the adapter is replaced.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);

                prefs = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                // Falls back to the literal "USER_NAME" when no name is stored; it is passed to
                // each PharmacyChattingAdapter built in getChatList.
                loginUserName = prefs.getString("USER_NAME", "USER_NAME");

        send.setOnClickListener(this);

            // This offline check only shows a snackbar; the count request started above is not
            // cancelled.
            NetworkConnectionDetector connectionDetector = new NetworkConnectionDetector(this);
        if (!connectionDetector.isConnectingToInternet()) {

            Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
            snackbar.show();

            View view = snackbar.getView();
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();
        }

        // Enter key presses in the message box are consumed and show a toast instead of inserting
        // a newline or sending; only the send button sends.
        ChatMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Toast.makeText(PharmacyLabChatting.this, "HI", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Asks messagesCount for the thread total and, when the server reports success with a number
     * above zero, chains into getChatList; a zero count shows no_messages and loads nothing.
     */
    public void getChatMessagesCount(){
        String url ;
        // type "Lab" sends labId; every other type sends pharmId with the same id value.
        if(type.equals("Lab")) {
             url="https://api.clinic.example/service/chat/messagesCount?patientId=" + patientId +"&labId="+ pharmacyLabId;
        }
        else {
             url="https://api.clinic.example/service/chat/messagesCount?patientId=" + patientId +"&pharmId="+ pharmacyLabId;
        }
        showProgressDialog();

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Reset so a later failure of this request can again trigger one re-login.
                countRetried = false;

                dismissDialog();
                try {
                    String success = response.getString("success");

                    if(success.equals("true")){

                        chatModel.setData(response.getString("data"));
                        // The data field is read as an integer string, e.g. "12" gives
                        // messageCountData 12.
                        messageCountData=Integer.parseInt(chatModel.getData());

                        if(messageCountData>0)
                        {
                            getChatList();
                        }else{
                            showToast(getResources().getString(R.string.no_messages));
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A networkResponse means the server answered with an error status, shown as
                // server_down; no response at all triggers a single re-login followed by a fresh
                // count request, and a second such failure shows no_internet.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));

                } else if (!countRetried) {
                    countRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatMessagesCount();
                        }
                    }, PharmacyLabChatting.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });

        // Adding request to requestQueue
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        // DefaultRetryPolicy takes the initial timeout in ms, maximum retries and backoff
        // multiplier, here 0, 1 and 1.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /**
     * Fetches the messages between fromDate and toDate, puts them in front, and decides whether to
     * keep paging. Its callbacks move fromDate and toDate back and call this method again, so the
     * window fields always describe the latest request.
     */
    public void getChatList() {

        String url;

        if(type.equals("Lab")) {
         url="https://api.clinic.example/service/chat/weeklyChat/"
                + fromDate + "/" + toDate + "?patientId=" + patientId + "&labId=" + pharmacyLabId;
        }else{
         url="https://api.clinic.example/service/chat/weeklyChat/"
                + fromDate + "/" + toDate + "?patientId=" + patientId + "&pharmId=" + pharmacyLabId;
        }
        showProgressDialog();

        VolleyGetArrayRequest volleyGetRequest = new VolleyGetArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                listRetried = false;
                // Counted before the empty check, so an empty page leaves the total unchanged.
                responseCount+=response.length();
                if (response.length()>0){
                    dismissDialog();
                    List<ChatModel> dataModelList = new ArrayList<>();
                    try {
                        // Each item needs message, createdDate and a user object with username; a
                        // missing one throws JSONException and the whole page is left out of the
                        // list while still counted in responseCount.
                        for (int i = 0; i < response.length(); i++) {

                            ChatModel model = new ChatModel();
                            JSONObject obj = response.getJSONObject(i);
                            model.setMessage(obj.getString("message"));
                            model.setCreatedDate(obj.getString("createdDate"));
                            JSONObject objUser = obj.getJSONObject("user");
                            model.setUsername(objUser.getString("username"));
                            // A null imageFile is stored as the string "null"; otherwise its
                            // newFileName is stored.
                            if (obj.isNull("imageFile")){
                                model.setImageFile("null");
                            }else {
                                JSONObject objImage = obj.getJSONObject("imageFile");
                                model.setImageFile(objImage.getString("newFileName"));
                            }
                            dataModelList.add(model);
                        }

                        // Each page comes from an older window, so it goes in front: existing [m4,
                        // m5] plus page [m1, m2, m3] gives [m1, m2, m3, m4, m5].
                        List<ChatModel> modelList = new ArrayList<>();
                        modelList.addAll(dataModelList);
                        modelList.addAll(messagesModelList);

                        messagesModelList=new ArrayList<>();
                        messagesModelList.addAll(modelList);
                        // A new adapter is built over the whole list each time rather than
                        // notifying inserts on the old one.
                        pharmaChattingAdapter = new PharmacyChattingAdapter(PharmacyLabChatting.this,messagesModelList,loginUserName);
                        recyclerView.setAdapter(pharmaChattingAdapter);
                        pharmaChattingAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Fewer messages fetched than the total, so older windows remain; clearing
                    // first keeps exactly one scroll listener attached.
                    if(messageCountData!=responseCount&&responseCount!=0) {

                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new EndlessOnScrollListener() {
                            @Override
                            public void onScrolledToEnd() {
                                dismissDialog();

                                loading = false;
                            }

                            @Override
                            public void onScrolledToTop() {
                                // Ignored while a page is loading, so one top scroll starts one
                                // request.
                                if (!loading) {
                                    loading = true;
                                    try {
                                        // Steps the window back to the three days before the old
                                        // fromDate: a window from the 7th to the 10th becomes the
                                        // 4th to the 6th, so windows never overlap. The first
                                        // window spans four days, later ones three.
                                        Date date = df.parse(fromDate);
                                        // One day is 86,400,000 ms and three days 259,200,000 ms,
                                        // both within int range before widening to long.
                                        long fromTime = date.getTime() - 1 * 24 * 60 * 60 * 1000;
                                        toDate = df.format(fromTime);

                                        long fromTime3 = date.getTime() - 3 * 24 * 60 * 60 * 1000;

                                        fromDate = df.format(fromTime3);

                                        // Checked again here because responseCount may have caught
                                        // up since this listener was installed.
                                        if(messageCountData!=responseCount) {
                                            getChatList();
                                            dismissDialog();
                                        }else {
                                            loading=false;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                else {
                                    // While a request is flagged as loading, matching totals
                                    // release the flag since nothing remains to fetch.
                                    if (messageCountData == responseCount) {
                                        loading = false;

                                    }
                                }
                            }
                        });
                        // Page handled and listener installed, so the next top scroll can request
                        // again.
                        loading = false;
                    }
                    else {
                        loading=false;
                    }

                }else{
                    // Empty window: if some messages were already fetched and more remain, step
                    // back three days and request again without waiting for a scroll.
                    if(responseCount<messageCountData&&responseCount!=0)
                    {
                        dismissDialog();
                        try {
                            Date date = df.parse(fromDate);
                            long fromTime = date.getTime() - 1 * 24 * 60 * 60 * 1000;
                            toDate = df.format(fromTime);

                            long fromTime3 = date.getTime() - 3 * 24 * 60 * 60 * 1000;

                            fromDate = df.format(fromTime3);

                            getChatList();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }else  if(responseCount==0)
                    {
                        // Nothing fetched yet either, so the window keeps stepping back until one
                        // returns messages; each call shows the progress dialog again.
                        dismissDialog();
                        try {
                            Date date = df.parse(fromDate);
                            long fromTime = date.getTime() - 1 * 24 * 60 * 60 * 1000;
                            toDate = df.format(fromTime);

                            long fromTime3 = date.getTime() - 3 * 24 * 60 * 60 * 1000;

                            fromDate = df.format(fromTime3);

                            getChatList();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }else{
                        // An empty window after all messages were fetched ends paging.
                        loading=false;
                        dismissDialog();
                    }

                }

                dismissDialog();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // Same error split as the count request; loading is cleared on the final outcomes
                // so a later top scroll can try again, but stays set while the single re-login
                // retry is pending.
                if (error.networkResponse != null) {
                    loading = false;
                    showToast(getResources().getString(R.string.server_down));

                } else if (!listRetried) {
                    listRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatList();
                        }
                    }, PharmacyLabChatting.this);
                } else {
                    loading = false;
                    showToast(getResources().getString(R.string.no_internet));
                }

            }
        });

        // Adding request to requestQueue
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        // Same retry settings as the count request.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
    }

    /**
     * Closes the activity directly without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, also just finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.send_message) {
          // Only an empty string is rejected; text made of spaces passes and is sent.
          if (!ChatMessage.getText().toString().isEmpty()) {
              InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
              imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

              // Percent-encode the whole message so it stays a single query parameter
              sendChatMessage = Uri.encode(ChatMessage.getText().toString());

              // The encoded text is kept in sendChatMessage, which sendMessage reads when building
              // its URL.
              NetworkConnectionDetector connectionDetector = new NetworkConnectionDetector(this);
              if (connectionDetector.isConnectingToInternet()) {

                  sendMessage();
              } else {
                  Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
                  snackbar.show();

                  View view = snackbar.getView();
                  TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                  tv.setTextColor(Color.YELLOW);
                  tv.setGravity(Gravity.CENTER_HORIZONTAL);
                  snackbar.show();
              }
          }else{
              Toast.makeText(this, "Please Enter Text", Toast.LENGTH_SHORT).show();
          }
      }
    }
    /**
     * Posts an empty JSON body; patient id, encoded message and lab or pharmacy id all travel in
     * the query string, picked by type as in the GET requests.
     */
    public void sendMessage() {
        showProgressDialog();
        String url;
        if(type.equals("Lab")) {
           url = "https://api.clinic.example/service/chat?patientId=" + patientId +
                   "&message=" + sendChatMessage +"&labId="+pharmacyLabId;
        }else {
           url = "https://api.clinic.example/service/chat?patientId=" + patientId +
                   "&message=" + sendChatMessage +"&pharmId="+pharmacyLabId;
        }
        JSONObject jsonObject = new JSONObject();
        VolleyPostRequest request = new VolleyPostRequest(getApplicationContext(), url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("chat response","lklvl"+response.toString());
                    try {
                        String success = response.getString("success");
                        String message = response.getString("message");
                        // On success the activity restarts from its own launch intent, so the
                        // extras and ids stay the same and onCreate reloads the thread, including
                        // the new message, from the server.
                        if (success.equals("true")){
                            ChatMessage.setText(" ");
                            messagesModelList.clear();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                         }
                         else if(success.equals("false") && message.equals("the push notification cannot be send as the user logged out.")){
                            // This specific false result is handled like success and restarts the
                            // screen; any other result shows try_again and keeps the typed text.
                            ChatMessage.setText(" ");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                          }else {
                            showToast(getResources().getString(R.string.try_again));
                          }
                        // Reached after every parsed response; the JSONException path dismisses
                        // the dialog separately.
                        dismissDialog();
                    } catch (JSONException e) {
                        dismissDialog();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the two GET requests, a failed send does not attempt a re-login; the
                    // text stays in the box for another try.
                    dismissDialog();
                    showToast(getResources().getString(R.string.try_again));
                }
            });

            requestQueue.add(request);
        // Same retry settings as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        }

}
