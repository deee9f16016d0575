/*
 * Android screen for a doctor's chat with one patient. On create it reads the patient, doctor and
 * chat-room ids from the launching intent, asks the server how many messages exist, then loads
 * messages in three-day windows that step back from today, putting each older batch in front of
 * what is already shown as the user scrolls to the top. Sending posts the encoded text, then
 * restarts this activity with the same intent so the conversation reloads. The three request kinds
 * share one lazily built Volley queue, and each has a flag that allows one re-login and retry
 * after an error with no network response.
 */
package com.evlevan.dot.Doctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.Patient.EndlessOnScrollListener;
import com.evlevan.dot.PatientModels.ChatModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.doctoradapters.DrChattingAdapter;
import com.evlevan.dot.services.ImageLoader;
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

public class DoctorChatting extends BaseActivity implements View.OnClickListener {

    public static final String TAG_Patient_Chatting = "DoctorChatting";

    /**
     * Rebuilt for every batch, holding the messages shown, oldest first.
     */
    private ArrayList<ChatModel> messagesModelList;
    String sendChatMessage;
    TextView senderMessage;
    TextView receiverMessage;
    TextView senderMessageTime;
    TextView receiverMessageTime;
    ImageView senderProfileImage;
    ImageView receiverProfileImage;
    Button send;
    EditText ChatMessage;
    LinearLayoutManager linearLayoutManager;
    String doctorId;
    String loginUserName;
    String patientId;
    String patientProfilePic;
    String isEnabled;
    ChatModel chatModel;
    String fromDate;
    String toDate;
    /**
     * Taken from the "BacktoChatlist" extra; when true, leaving this screen opens the chat list
     * first.
     */
    Boolean isChatList;
    /**
     * Static chat-room id, sent as the chatRoom query parameter when a message is posted.
     */
    public static String patientOPID;
    RequestQueue requestQueue;
    /**
     * One flag per request kind. Each is set before a re-login retry and cleared on any successful
     * response, so a second failure in a row shows the no-internet toast instead of looping.
     */
    boolean countRetried, listRetried, sendRetried;
    public static boolean isCanceled;

    String patientName;
    DrChattingAdapter doctorChattingAdapter;
    ConstraintLayout constraintLayout;
    Date fromDateTime;
    /**
     * Zero only for the first list request, which is the only one that shows the blocking progress
     * dialog.
     */
    int olderPage;
    /**
     * Running total of messages received over all windows, compared with messageCountData to
     * decide whether older windows are still worth asking for.
     */
    int responseCount = 0;
    /**
     * Total message count reported by the count endpoint.
     */
    int messageCountData = 0;
    public static int updateFrequency = 10000;
    ProgressDialog pd, dialog;
    RecyclerView recyclerView;
    Intent intent;
    String NotificationMessage;//notification msg;
    String img_url;
    SharedPreferences prefs;
    ImageLoader img;
    /**
     * True while a scroll-triggered older page is being fetched, so repeated top-of-list scroll
     * events start only one request.
     */
    Boolean loading = false;
    ProgressBar progressBar;
    Calendar cal = Calendar.getInstance();
    /**
     * Date format for the fromDate/toDate path segments of the weekly chat URL, and for parsing
     * them back when stepping to older windows.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_chatting);
        setUpDoctorBottomBar(DrMenu.getdrMenu(),this);
        settingsTypeDoc(DrMenu.getdrMenu(),this);
        chatModel = new ChatModel();
        // The first window runs from three days ago up to today. cal is moved back, so
        // fromDateTime holds the start of that window.
        toDate = df.format(cal.getTime());
        cal.add(Calendar.DATE, -3);
        fromDate = df.format(cal.getTime());
        fromDateTime = cal.getTime();
        Log.d("datetimess", "are " + fromDate + " " + toDate);
        pd = new ProgressDialog(DoctorChatting.this);
        messagesModelList = new ArrayList<>();
        dialog = new ProgressDialog(DoctorChatting.this);
        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        senderMessage = (TextView) findViewById(R.id.sender_message);
        receiverMessage = (TextView) findViewById(R.id.receiver_message);
        senderMessageTime = (TextView) findViewById(R.id.sender_message_time);
        receiverMessageTime = (TextView) findViewById(R.id.receiver_message_time);
        senderProfileImage = (ImageView) findViewById(R.id.senderProfile_image);
        receiverProfileImage = (ImageView) findViewById(R.id.receiverProfile_image);
        send = (Button) findViewById(R.id.send_message);
        ChatMessage = (EditText) findViewById(R.id.chatText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        // Anchors the list to the bottom, so the newest messages are visible when the list loads.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        //login user type
        prefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        // Falls back to the literal "USER_NAME" when nothing is stored. The value is handed to the
        // adapter with each message list.
        loginUserName = prefs.getString("USER_NAME", "USER_NAME");

        //get opId passed in the intent
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            patientOPID = bundle.getString("opId");
        }
        isEnabled = bundle.getString("isEnabled");
        isChatList = bundle.getBoolean("BacktoChatlist");
        doctorId = bundle.getString("DoctorId");
        patientId = bundle.getString("PatientId");
        patientName = bundle.getString("patientName");
        String activityValue = bundle.getString("activityValue");
        Log.d("axcv","is "+patientName);
        NotificationMessage = bundle.getString("PatientChatActivity");

        // A launch from a chat notification uses the "patientImage"/"opId" extras. Any other
        // launch uses "OP_IPID", "PATIENT_NAME" and "PATIENT_PIC".
        if (NotificationMessage != null && NotificationMessage.equals("PatientChat")) {
            if (patientName != null) {
                patientName = intent.getExtras().getString("patientName");
            }
            Log.d("axcv12","is "+patientName);
            patientProfilePic = intent.getExtras().getString("patientImage");
            img_url = "https://dot.server.example/dot/file/" + patientProfilePic;
            doctorId = intent.getExtras().getString("DoctorId");
            patientId = intent.getExtras().getString("PatientId");
            patientOPID = intent.getExtras().getString("opId");
            Log.d("PatChatting", "doctorPic:" + patientProfilePic);
            // Any text containing "Enabled" allows sending in onClick, so a notification launch
            // can send until a list response overwrites isEnabled.
            isEnabled = "isEnabled";

            // With no session, a login is started and the count request is delayed by 1000 ms so
            // it runs after the login has had time to finish.
            if (Login.sessionId == null) {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        getChatMessagesCount();
                    }
                }, 1000);

            } else {
                getChatMessagesCount();
            }
        }
        else {
            if (Login.sessionId != null) {
                patientOPID = intent.getExtras().getString("OP_IPID");
                patientName = intent.getExtras().getString("PATIENT_NAME");
                patientProfilePic = intent.getExtras().getString("PATIENT_PIC");
                Log.d("DrChatting", "patientProfilePic" + patientProfilePic);
                getChatMessagesCount();
                Log.d("PatChatting", "patientOPID" + patientOPID);
            } else {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                Handler handler = new Handler();
                // The extras are read inside the delayed task, so until it runs patientProfilePic
                // is still null in this path.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        patientOPID = intent.getExtras().getString("OP_IPID");
                        patientName = intent.getExtras().getString("PATIENT_NAME");
                        patientProfilePic = intent.getExtras().getString("PATIENT_PIC");
                        Log.d("DrChatting", "patientProfilePic" + patientProfilePic);
                        getChatMessagesCount();
                    }
                }, 1000);
            }
        }

        // Concatenating a null picture name gives text ending in "null", which sends the check
        // below to the placeholder image.
        img_url = "https://dot.server.example/dot/file/" + patientProfilePic;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView senderProfile = (ImageView) toolbar.findViewById(R.id.sender_pic);
        title.setText(patientName);
        Log.d("axcv123","is "+patientName);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);


        // Any failure while loading the toolbar picture is ignored, leaving the view as it was.
        try {
            if (!img_url.contains("null")) {
                img=new ImageLoader(DoctorChatting.this);
                img.DisplayImage(img_url, senderProfile);
            } else {
                senderProfile.setImageResource(R.mipmap.sender_pic);
            }
        } catch (Exception e) {

        }

        send.setOnClickListener(this);

        // Consumes the Enter key-down so it does nothing in the message box. Sending happens only
        // through the button.
        ChatMessage.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    return true;
                }
                return false;
            }
        });



    }

    /**
     * Asks for the total number of messages between this patient and this doctor. Only a "success"
     * of "true" with a count above zero goes on to getChatList; a zero count shows a toast, and
     * any other reply is ignored.
     */
    public void getChatMessagesCount() {
        VolleyGetRequest jr = new VolleyGetRequest("https://dot.server.example/dot/chat/messagesCount?patientId=" + patientId + "&providerId=" + doctorId
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                countRetried = false;
                try {
                    String responseSuccess = response.getString("success");
                    if (responseSuccess.equals("true")) {
                        chatModel.setData(response.getString("data"));
                        messageCountData = Integer.parseInt(chatModel.getData());
                        if (messageCountData > 0) {
                            getChatList();
                        } else {
                            Toast.makeText(DoctorChatting.this, "There is no chat list", Toast.LENGTH_SHORT).show();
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
                // Errors that carry a server response, and connection failures, count as the
                // server being down. Any other error is taken as an expired session: log in again
                // once and repeat this request.
                if (error.networkResponse != null || error instanceof NoConnectionError) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!countRetried) {
                    countRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatMessagesCount();
                        }
                    }, DoctorChatting.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        getQueue().add(jr);

        // Zero initial timeout, with Volley's default retry count and backoff multiplier; the list
        // and send requests use the same policy.
        jr.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Fetches one fromDate..toDate window. A non-empty reply is placed before the existing list,
     * and if the total is still short of messageCountData, a scroll-to-top listener fetches the
     * next older window. An empty reply moves straight to the previous window without waiting for
     * a scroll.
     */
    public void getChatList() {

        if (olderPage == 0) {
            pd = new ProgressDialog(DoctorChatting.this,
                    R.style.MyAlertDialogStyle);
            pd.show();
            pd.setCancelable(false);
        }
        String url = "https://dot.server.example/dot/chat/weeklyChat/" + fromDate + "/" + toDate + "?patientId=" + patientId + "&providerId=" + doctorId;
        VolleyGetArrayRequest jr = new VolleyGetArrayRequest(url
                , new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                listRetried = false;
                // Counted before parsing, so a batch that fails to parse still adds to the total.
                responseCount = responseCount + response.length();
                if (response.length() > 0) {
                    try {
                        List<ChatModel> olderMessages = new ArrayList<ChatModel>();
                        List<ChatModel> allMessages = new ArrayList<ChatModel>();

                        for (int i = 0; i < response.length(); i++) {
                            ChatModel message = new ChatModel();
                            JSONObject contact = response.getJSONObject(i);
                            Log.d("repsomsg","is "+contact.getString("message"));
                            message.setMessage(contact.getString("message"));
                            // Overwritten by every message, so the value from the last message in
                            // the batch decides whether sending is allowed.
                            isEnabled = contact.getString("isEnabled");
                            message.setCreatedDate(contact.getString("createdDate"));
                            JSONObject userobj = contact.getJSONObject("user");
                            message.setUsername(userobj.getString("username"));
                            // A missing picture is stored as the text "null", which keeps the
                            // field non-null for the adapter.
                            if (contact.isNull("patImageFile")) {
                                message.setImageFile("null");
                            } else {
                                JSONObject imgFile = contact.getJSONObject("patImageFile");
                                message.setImageFile(imgFile.getString("newFileName"));

                            }

                            olderMessages.add(message);
                        }

                        // older messages go before the ones already loaded
                        allMessages.addAll(olderMessages);
                        allMessages.addAll(messagesModelList);

                        messagesModelList = new ArrayList<>();
                        messagesModelList.addAll(allMessages);

                        doctorChattingAdapter = new DrChattingAdapter(DoctorChatting.this,
                                messagesModelList, loginUserName);
                        recyclerView.setAdapter(doctorChattingAdapter);
                        doctorChattingAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Some messages have arrived but fewer than the reported total, so a scroll
                    // listener is installed. Clearing first keeps only one listener attached.
                    if (messageCountData != responseCount && responseCount != 0) {
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new EndlessOnScrollListener() {
                            @Override
                            public void onScrolledToTop() {
                                if (loading == false) {
                                    loading = true;
                                    try {
                                        Date date = df.parse(fromDate);
                                        // Moves the window back. If fromDate was day D, the next
                                        // window is D-4 through D-1, so it does not overlap the
                                        // one just loaded. For example, a first window of T-3..T
                                        // is followed by T-7..T-4.
                                        toDate = df.format(date.getTime() - 24 * 60 * 60 * 1000);
                                        fromDate = df.format(date.getTime() - 3 * 24 * 60 * 60 * 1000);
                                        if (messageCountData != responseCount) {
                                            // Marks the request as an older page so getChatList
                                            // does not open another blocking dialog.
                                            olderPage = 1;
                                            getChatList();
                                        } else {
                                            loading = false;
                                            if (pd.isShowing()) {
                                                pd.dismiss();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                } else {

                                    // A scroll arriving while a fetch is running leaves loading
                                    // set, unless everything has already been received.
                                    if (messageCountData == responseCount) {
                                        loading = false;
                                    }

                                }
                            }

                            @Override
                            public void onScrolledToEnd() {
                                // Reaching the bottom clears the flag, so the next scroll to the
                                // top can fetch again.
                                loading = false;
                            }
                        });
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        loading = false;
                    } else {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        loading = false;
                    }

                } else {
                    // Empty window after some messages have already come in, with more still
                    // expected: step back one window at once.
                    if (responseCount < messageCountData && responseCount != 0) {
                        dismissDialog();
                        try {
                            Date date = df.parse(fromDate);
                            toDate = df.format(date.getTime() - 24 * 60 * 60 * 1000);
                            fromDate = df.format(date.getTime() - 3 * 24 * 60 * 60 * 1000);
                            getChatList();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        // Nothing has been received yet in any window, so keep stepping back.
                        // olderPage is set so these repeated calls add no new dialogs.
                        if (responseCount == 0) {
                            try {
                                Date date = df.parse(fromDate);
                                toDate = df.format(date.getTime() - 24 * 60 * 60 * 1000);
                                fromDate = df.format(date.getTime() - 3 * 24 * 60 * 60 * 1000);
                                olderPage = 1;
                                getChatList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            loading = false;
                        }

                    }

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

                // Unlike the count request, a connection failure without a server response is
                // treated as a possible session expiry here and retried once after re-login.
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
                    }, DoctorChatting.this);
                } else {
                    loading = false;
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        getQueue().add(jr);

        jr.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    /**
     * Creates the queue on first use and reuses it for every request from this screen.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue so queued requests are not dispatched after the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Posts the message in the URL query (chatRoom and the already encoded text) with an empty
     * JSON body. On success the screen restarts itself with its own launch intent, which runs the
     * count and list loading again and shows the new message.
     */
    public void sendMessage() {
        showProgressDialog();
        JSONObject params = new JSONObject();
        VolleyPostRequest jr = new VolleyPostRequest(getApplicationContext(), "https://dot.server.example/dot/chat?chatRoom=" +patientOPID+"&message="+sendChatMessage, params
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                sendRetried = false;
                Log.d("chatresponses", "lklvl" + response.toString());
                dismissDialog();

                try {
                    String successResponse = response.getString("success");
                    String message = response.getString("message");
                    Log.d("printmsg","is "+message);
                    if (successResponse.equals("true")) {
                        ChatMessage.setText(" ");
                        messagesModelList.clear();
                        // The flag is added to the original launch intent before it is reused to
                        // start a fresh copy of this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        // This server reply is treated like a success: the message is kept and the
                        // screen reloads. Any other failure shows the server's errorMessage.
                        if (successResponse.equals("false")&& message.equals("the push notification cannot be send as the user logged out.")) {
                            ChatMessage.setText(" ");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Please try again" + response.getString("errorMessage"),Toast.LENGTH_SHORT).show();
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
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!sendRetried) {
                    sendRetried = true;
                    // After a re-login the same sendChatMessage is posted again. The retry flag
                    // stops a second automatic attempt.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            sendMessage();
                        }
                    }, DoctorChatting.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });

        getQueue().add(jr);
        jr.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    //Button Click
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_message) {
            // Only text that is not empty is sent. A single space still counts as text.
            if (!(ChatMessage.getText().toString().isEmpty())) {

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                // Encoded because the text goes into the query string. For example, "a&b" becomes
                // "a%26b", so it cannot split into a separate parameter.
                sendChatMessage = Uri.encode(ChatMessage.getText().toString());
                // isEnabled comes from the latest list batch, or is set to "isEnabled" on a
                // notification launch. Either value containing "Enabled" allows sending.
                if (isEnabled.contains("Enabled") || isEnabled == "Enabled") {
                    sendMessage();
                } else {
                    showToast("Patient has been transfered.Cannot send messages to this patient");
                }

            } else {
                Toast.makeText(DoctorChatting.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Goes back to the chat list only when the launcher asked for it; otherwise this screen
        // just closes.
        if (isChatList) {
            startActivity(new Intent(DoctorChatting.this, DrChatList.class));
        }
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow behaves the same as the back button.
            case android.R.id.home:
                if (isChatList) {
                    startActivity(new Intent(this, DrChatList.class));
                }
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


}
