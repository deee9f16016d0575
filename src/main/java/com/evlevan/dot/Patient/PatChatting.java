/*
 * Runs a patient's chat screen with one doctor: it reads the chat room, patient and doctor ids
 * from the launching intent or the current session, asks the server how many messages exist, and
 * then loads the history backwards in date windows until it has that many. onCreate picks the ids
 * and starts getChatMessagesCount. That method calls getChatList, which calls itself or installs a
 * scroll listener that pages further back. responseCount, messageCountData, fromDate, toDate,
 * loading and olderPage are shared by these callbacks and move together. Sending a message posts
 * it and then restarts the activity with its own intent, so the history is reloaded from scratch.
 */
package com.evlevan.dot.Patient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.evlevan.dot.PatientAdapters.PatChattingAdapter;
import com.evlevan.dot.PatientModels.ChatModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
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

public class PatChatting extends BaseActivityPatient implements View.OnClickListener {

    public static final String TAG_Patient_Chatting = "PatientChatting";
    RelativeLayout relativeLayout;
    /**
     * Static, so these ids are shared by every instance of this activity and keep their values
     * across the restarts that sendMessage and getChatMessagesCountRefresh trigger; the request
     * URLs below read them directly.
     */
    public static String patientOPID, patientId, doctorId;
    Button send;
    RecyclerView recyclerView;
    PatChattingAdapter patientChattingAdapter;
    ChatModel chatModel;
    String img_url, doctorPic, doctorName, loginUserName, NotificationMessage;
    Intent intent;
    TextView senderMessage, senderMessageTime, receiverMessage, receiverMessageTime;
    Context context;
    ImageView senderProfileImage, receiverProfileImage;
    ProgressDialog pd;
    EditText ChatMessage;
    ImageLoader img;
    RequestQueue requestQueue;
    public static boolean isCanceled = false;
    private ArrayList<ChatModel> messagesModelList;
    LinearLayoutManager linearLayoutManager;
    String sendChatMessage;
    SharedPreferences prefs;
    ArrayList<ChatModel> history = new ArrayList<>();
    /**
     * Running total of messages received across all getChatList responses, compared against
     * messageCountData to decide whether older windows still need loading.
     */
    int responseCount = 0;
    /**
     * Total message count reported by the count endpoint; paging stops once responseCount reaches
     * it.
     */
    int messageCountData = 0;
    /**
     * Bounds of the current history window, in the df format, sent as path segments of the
     * weeklyChat URL and parsed back with df whenever the window is stepped into the past.
     */
    String fromDate, toDate;
    /**
     * Set while a scroll-triggered page load is pending, so that repeated onScrolledToTop
     * callbacks do not start overlapping requests.
     */
    Boolean loading = false;
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    Date fromDateTime;
    /**
     * Stays 0 until a window is stepped back; getChatList shows the progress dialog only while it
     * is 0, so later page loads run without one.
     */
    int olderPage;
    /**
     * Each flag allows one re-login-and-retry for its request type; it is cleared again on the
     * next successful response so a later failure can retry once more.
     */
    boolean countRetried, listRetried;

    /**
     * The extras are read in one of three ways: opened from a doctor-chat notification, opened
     * with a session, or opened without a session. Only the notification branch reads opId from
     * its own keys. The other two take it from PatientMenu.getCurrentOpId().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);
        intent = getIntent();
        Bundle bundle1 = intent.getExtras();
        if (bundle1 != null)
            patientOPID = bundle1.getString("opId");
        doctorId = bundle1.getString("DoctorId");
        NotificationMessage = bundle1.getString("PatientChatActivity");
        Log.d("PatChatting", "NotificationMessage" + NotificationMessage);
        Log.d("PatChatting", "Login.sessionId" + Login.sessionId);
        // A notification supplies every id and the doctor details under its own extra keys
        // ("doctorName", "doctorImage"), unlike the menu path, which uses "DOCTOR_NAME" and
        // "DOCTOR_IMAGE".
        if (NotificationMessage != null && NotificationMessage.equals("DoctorChat")) {
            doctorName = intent.getExtras().getString("doctorName");
            doctorPic = intent.getExtras().getString("doctorImage");
            patientId = intent.getExtras().getString("PatientId");
            doctorId = intent.getExtras().getString("DoctorId");
            patientOPID = intent.getExtras().getString("opId");
            Log.d("PatChatting", "doctorPic:" + patientId);
            // Without a session, sessionLogin is started and the count request is posted one
            // second later. That request is timed by the delay, not by the login finishing, so a
            // slower login can make it go out without a session.
            if (Login.sessionId == null) {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getChatMessagesCount();
                    }
                }, 1000);
            } else {
                getChatMessagesCount();
            }
        } else {
            // With a session, the chat room comes from the currently selected op id in
            // PatientMenu, and the patient id comes from the extras.
            if (Login.sessionId != null) {
                patientOPID = PatientMenu.getCurrentOpId();
                doctorName = intent.getExtras().getString("DOCTOR_NAME");
                doctorPic = intent.getExtras().getString("DOCTOR_IMAGE");
                patientId = intent.getExtras().getString("PatientId");
                PregAppApplication.getPatientProfileDetails();
                getChatMessagesCount();
                Log.d("PatChatting", "patientOPID" + patientId);
            } else {
                // Without a session on the menu path, only the doctor details come from the
                // extras. The op id and patient id are read after the one-second delay, the
                // patient id from the cached profile, and a missing profile ends the load with a
                // toast.
                doctorName = intent.getExtras().getString("DOCTOR_NAME");
                doctorPic = intent.getExtras().getString("DOCTOR_IMAGE");
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        patientOPID = PatientMenu.getCurrentOpId();
                        //from patient profile
                        JSONObject patientProfile = PregAppApplication.getPatientProfileDetails();
                        if (patientProfile == null) {
                            showToast(getResources().getString(R.string.try_again));
                            return;
                        }
                        try {
                            patientId = patientProfile.getString("patientId");
                            getChatMessagesCount();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(getResources().getString(R.string.try_again));
                        }
                    }
                }, 1000);
            }
        }
        // If doctorPic is null, string concatenation turns it into the literal text "null", so the
        // contains("null") check below shows the bundled placeholder instead of trying to load a
        // file called "null".
        img_url = "https://api.example/dot/file/" + doctorPic;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        TextView head_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView doctor_pic = (ImageView) toolbar.findViewById(R.id.sender_pic);
        head_title.setText("Dr." + doctorName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);//used back arrow
        try {
            if (!img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, doctor_pic);
            } else {
                doctor_pic.setImageResource(R.mipmap.sender_pic);
            }
        } catch (Exception e) {

        }
        // Forces the soft keyboard open so the user can type straight away.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        chatModel = new ChatModel();
        // Builds the first window. toDate is today; cal is then moved back three days for
        // fromDate. Each later step sets toDate to the day before fromDate and fromDate three days
        // before the old fromDate, so the windows do not overlap: with today as day 10, they run
        // 7–10, then 4–6, then 1–3.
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
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        // Fills the list from the bottom, so the newest messages, which come last in the list, are
        // in view when the screen opens.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        prefs = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        // The stored login user name is passed to the adapter with every message list; "USER_NAME"
        // is used when nothing was saved.
        loginUserName = prefs.getString("USER_NAME", "USER_NAME");
        send.setOnClickListener(this);
        NetworkConnectionDetector connectionDetector = new NetworkConnectionDetector(this);
        boolean isInternetConnecting = connectionDetector.isConnectingToInternet();
        // Only warns when offline; the count request started above is still sent and will fail
        // through its error listener.
        if (!isInternetConnecting) {

            Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
            snackbar.show();
            View view = snackbar.getView();
            TextView mainTextView = (TextView) (view.findViewById(R.id.snackbar_text));
            mainTextView.setTextColor(Color.YELLOW);
            mainTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();
        }
        // Enter presses are consumed and only show a toast, so no newline is typed; messages go
        // out only through the send button.
        ChatMessage.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    Toast.makeText(PatChatting.this, "HI", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * First step of loading. It asks the server for the total number of messages between this
     * patient and doctor. A positive count starts getChatList, and zero only shows a toast.
     */
    public void getChatMessagesCount() {

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.example/dot/chat/messagesCount" + "?patientId=" + patientId + "&providerId=" + doctorId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        countRetried = false;
                        try {
                            String success = response.getString("success");
                            if (success.equals("true")) {
                                chatModel.setData(response.getString("data"));
                                // The count arrives as a string in "data"; it is stored on
                                // chatModel and parsed back into an int, and getChatList keeps
                                // paging until responseCount reaches this value.
                                messageCountData = Integer.parseInt(chatModel.getData());
                                if (messageCountData > 0) {
                                    getChatList();
                                } else {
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
                // An HTTP response, a missing connection or a timeout is reported as server down.
                // Any other failure is treated as an expired session: one re-login is attempted
                // and the count request is repeated after it succeeds.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!countRetried) {
                    countRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatMessagesCount();
                        }
                    }, PatChatting.this);
                } else {
                    showToast(getResources().getString(R.string.server_down));
                }
            }
        });
        requestQueue.add(volleyGetRequest);
        // The retry policy uses an initial timeout of 0 ms, one retry and the default backoff
        // multiplier.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads one date window of history and merges it in front of the messages already shown. It
     * then decides from responseCount and messageCountData whether to wait for the user to scroll
     * up, step back at once, or stop. It calls itself directly on empty windows and through the
     * scroll listener for older pages.
     */
    public void getChatList() {
        if (olderPage == 0) {
            pd = new ProgressDialog(PatChatting.this, R.style.MyAlertDialogStyle);
            pd.show();
            pd.setCancelable(false);
        }
        Log.d("xxchat", " i= " + olderPage);
        VolleyGetArrayRequest getArrayRequest = new VolleyGetArrayRequest("https://api.example/dot/chat/weeklyChat" + "/" + fromDate + "/" + toDate + "?patientId=" + patientId + "&providerId=" + doctorId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        listRetried = false;
                        // Counts every message received so far, including this page, so later
                        // checks compare the full loaded total against the server's count.
                        responseCount = responseCount + response.length();
                        Log.d("xxchat", " responseCount= " + responseCount + "MessageCount= " + messageCountData);
                        if (response.length() > 0) {
                            try {
                                List<ChatModel> msglist = new ArrayList<ChatModel>();
                                List<ChatModel> msglistArray = new ArrayList<ChatModel>();
                                for (int i = 0; i < response.length(); i++) {
                                    ChatModel chat = new ChatModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    String message = jsonObject.getString("message");
                                    chat.setMessage(message);
                                    String date = jsonObject.getString("createdDate");
                                    chat.setCreatedDate(date);
                                    JSONObject user = jsonObject.getJSONObject("user");
                                    String userName = user.getString("username");
                                    chat.setUsername(userName);
                                    // Messages without an attachment get the text "null" as their
                                    // image file name, the same marker the header image uses, so
                                    // the adapter always gets a string.
                                    if (jsonObject.isNull("imageFile")) {
                                        chat.setImageFile("null");
                                    } else {
                                        JSONObject imageFile = jsonObject.getJSONObject("imageFile");
                                        String newFile = imageFile.getString("newFileName");
                                        chat.setImageFile(newFile);
                                    }
                                    msglist.add(chat);
                                }
                                // Older messages go before the ones already shown
                                msglistArray.addAll(msglist);
                                msglistArray.addAll(messagesModelList);
                                messagesModelList = new ArrayList<ChatModel>();
                                messagesModelList.addAll(msglistArray);
                                patientChattingAdapter = new PatChattingAdapter((PatChatting.this), messagesModelList, loginUserName);
                                recyclerView.setAdapter(patientChattingAdapter);
                                patientChattingAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // More messages remain on the server. Earlier listeners are cleared
                            // first so that only one listener, built for the current state, reacts
                            // to scrolling.
                            if (messageCountData != responseCount && responseCount != 0) {
                                recyclerView.clearOnScrollListeners();
                                recyclerView.addOnScrollListener(new EndlessOnScrollListener() {
                                    @Override
                                    public void onScrolledToEnd() {
                                        Log.d("xxchat", " pd onScrolledToEnd ");
                                        loading = false;
                                    }

                                    @Override
                                    public void onScrolledToTop() {
                                        if (!loading) {
                                            Log.d("xxchat", " pd onScrolledToTop ");
                                            loading = true;
                                            try {
                                                Date date1 = df.parse(fromDate);
                                                toDate = df.format(date1.getTime() - DateUtils.DAY_IN_MILLIS);
                                                fromDate = df.format(date1.getTime() - DateUtils.DAY_IN_MILLIS * 3);
                                                if (messageCountData != responseCount) {
                                                    getChatList();
                                                    olderPage = 1;
                                                } else {
                                                    loading = false;
                                                    if (pd.isShowing()) {
                                                        Log.d("xxchat", " pd showing ");
                                                        pd.dismiss();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // While a load is pending, the flag is released here
                                            // only once every message has arrived; otherwise the
                                            // pending response releases it.
                                            if (messageCountData == responseCount) {
                                                loading = false;
                                            }
                                        }
                                    }
                                });
                                // The listener is in place, so the next page waits for the user to
                                // scroll; the flag and the dialog are released now.
                                loading = false;
                                if (pd.isShowing()) {
                                    Log.d("xxchat", " false pd showing ");
                                    pd.dismiss();
                                }
                            } else {
                                loading = false;
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                                Log.d("xxchat", " else showing ");
                            }
                        } else if (responseCount < messageCountData && responseCount != 0) {
                            dismissDialog();
                            //This code run when there is call of API with no data but messages is available from previous call
                            try {
                                Date date1 = df.parse(fromDate);
                                toDate = df.format(date1.getTime() - DateUtils.DAY_IN_MILLIS);
                                fromDate = df.format(date1.getTime() - DateUtils.DAY_IN_MILLIS * 3);
                                Log.d("xxchat", " else pd showing ");
                                getChatList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (responseCount == 0) {
                            //nothing received yet, so look further back in time
                            try {
                                Date date1 = df.parse(fromDate);
                                toDate = df.format(date1.getTime() - DateUtils.DAY_IN_MILLIS);
                                fromDate = df.format(date1.getTime() - DateUtils.DAY_IN_MILLIS * 3);
                                olderPage = 1;
                                getChatList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            loading = false;
                            if (pd.isShowing()) {
                                Log.d("xxchat", " false pd showing ");
                                pd.dismiss();
                            }
                            Log.d("xxchat", " else last");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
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
                    }, PatChatting.this);
                } else {
                    loading = false;
                    showToast(getResources().getString(R.string.server_down));
                }
            }
        });
        requestQueue.add(getArrayRequest);
        getArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /*
    * Restarts the activity when the server reports more messages
    * than were loaded.*/
    public void getChatMessagesCountRefresh() {

        VolleyGetRequest volleyGetRequest = new VolleyGetRequest("https://api.example/dot/chat/messagesCount" + "?patientId=" + patientId + "&providerId=" + doctorId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String success = response.getString("success");
                            if (success.equals("true")) {
                                chatModel.setData(response.getString("data"));
                                Log.i("patChatting", "in PatChatting");
                                int messageCount = Integer.parseInt(chatModel.getData());
                                Log.d("messageCount", String.valueOf(messageCount));
                                Log.d("messageCountData", String.valueOf(messageCountData));
                                if (messageCount > messageCountData) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Posts the typed message for the chat room patientOPID. The text travels in the query string,
     * already encoded by onClick, and the body is an empty JSON object. On success the screen
     * reloads by restarting itself, so the new message appears through the normal history load.
     */
    public void sendMessage() {
        showProgressDialog();
        JSONObject jsonBody = new JSONObject();
        VolleyPostRequest sendMessage = new VolleyPostRequest(getApplicationContext(),
                "https://api.example/dot/chat" + "?chatRoom=" + patientOPID + "&message=" + sendChatMessage, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("chatresponse", "lklvl" + response.toString());
                        try {
                            String success = response.getString("success");
                            String message = response.getString("message");
                            // On success the list is cleared, and the same intent is started with
                            // FLAG_ACTIVITY_NEW_TASK before this instance is finished, so the
                            // fresh instance fetches the count and history again.
                            if (success.equals("true")) {
                                ChatMessage.setText(" ");
                                messagesModelList.clear();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();

                            } else if (success.equals("false")) {
                                ChatMessage.setText(" ");
                                AlertDialog.Builder builder = new AlertDialog.Builder(PatChatting.this, R.style.MyAlertDialogStyleRegistration);
                                builder.setCancelable(false);
                                builder.setTitle("Alert");
                                builder.setMessage(message);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }


                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                showToast(getResources().getString(R.string.try_again));
                            }
                            // Runs after any of the three success-flag branches, so the progress
                            // dialog closes whether the post was accepted, rejected or
                            // unrecognised.
                            dismissDialog();
                        } catch (JSONException e) {
                            dismissDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissDialog();
                showToast(getResources().getString(R.string.try_again));
            }
        });
        requestQueue.add(sendMessage);
        sendMessage.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends only from the send button and only for non-empty text. The text is encoded before the
     * connectivity check, and when offline the same yellow, centred snackbar as in onCreate is
     * shown instead of sending.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_message) {

            if (!ChatMessage.getText().toString().isEmpty()) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // Percent-encode the text so it stays a single query parameter
                sendChatMessage = Uri.encode(ChatMessage.getText().toString());
                NetworkConnectionDetector connectionDetector = new NetworkConnectionDetector(PatChatting.this);
                boolean isInternetConnecting = connectionDetector.isConnectingToInternet();

                if (isInternetConnecting) {
                    sendMessage();
                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    View view = snackbar.getView();
                    TextView mainTextView = (TextView) (view.findViewById(R.id.snackbar_text));
                    mainTextView.setTextColor(Color.YELLOW);
                    mainTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    snackbar.show();
                }
            } else {
                Toast.makeText(this, "Please Enter Text", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back always leads to MyGynec, and this screen is finished, instead of returning to
        // whatever screen opened the chat.
        startActivity(new Intent(PatChatting.this, MyGynec.class));
        finish();
    }

    /**
     * Handling of back navigation from the action bar back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent intent = new Intent(getApplicationContext(), MyGynec.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing MyGynec
                // instance, so the up button returns to it rather than piling up a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable "Alert" dialog with the given text, which can only be closed with its
     * Ok button.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PatChatting.this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }


        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
