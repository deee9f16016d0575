/*
 * Shows the chat between the lab whose id is in shared preferences and the patient named in the
 * launching intent. It loads history backwards in date windows and posts new messages. onCreate
 * works out the ids, then calls getChatMessagesCount, which calls getChatList only when the server
 * reports at least one message. getChatList fetches one window and puts its messages in front of
 * messagesModelList. It steps the window back, at once when a window is empty or when the user
 * scrolls to the top, until responseCount equals the reported total. onClick encodes the text and
 * calls sendMessage, which restarts the activity on success so the history reloads.
 */
package com.evlevan.dot.labmodule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.evlevan.dot.Patient.EndlessOnScrollListener;
import com.evlevan.dot.PatientModels.ChatModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabOrdersChatting extends BaseActivity implements View.OnClickListener {
    public static final String TAG_Patient_Chatting = "LabChatting";
    TextView senderMessage, receiverMessage, senderMessageTime, receiverMessageTime;
    ImageView senderProfileImage, receiverProfileImage;
    Button send;
    RequestQueue requestQueue;
    Context context;

    Date fromDateTime;
    Calendar cal = Calendar.getInstance();
    /**
     * The same pattern both formats the dates put into the weeklyChat URL and parses fromDate back
     * when stepping the window, so both uses depend on this one format.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    String toDate, fromDate;
    private ArrayList<ChatModel> messagesModelList;
    RecyclerView recyclerView;
    EditText ChatMessage;
    String img_url;
    ImageLoader img;
    /**
     * labId and patientId are static, so each onCreate overwrites them for every instance of this
     * activity.
     */
    public static String labId;
    public static String patientId;
    String patName, doctorName, doctorPic, sendChatMessage, loginUserName, NotificationMessage;
    LinearLayoutManager linearLayoutManager;
    LabOrdersChattingAdapter labChattingAdapter;
    RelativeLayout relativeLayout;
    ProgressDialog pd;
    Intent intent;
    public static boolean isCanceled;
    ChatModel chatModel;
    ArrayList<ChatModel> history = new ArrayList<>();
    /**
     * Running total of messages received over all fetched windows; compared with messageCountData
     * to decide whether older windows are still to be loaded.
     */
    int responseCount = 0;
    int messageCountData = 0;
    /**
     * Set while a scroll-triggered window fetch is running, so repeated scroll-to-top events do
     * not start a second fetch.
     */
    Boolean loading = false;
    SharedPreferences prefs;
    /**
     * Each flag allows one session re-login and retry per request kind after a failure with no
     * network response; a successful response clears it.
     */
    boolean countRetried, chatRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laborders_chatting);
        customActiobar(getString(R.string.chat_list));
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        SharedPreferences preferenceLab = getApplicationContext().getSharedPreferences("MyPref_lab", Context.MODE_PRIVATE);
        // labId is null when no lab id was stored, and it is then sent as the text "null" in every
        // URL.
        labId = preferenceLab.getString("labId", null);
        intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            patientId = extras.getString("patId");
            patName = extras.getString("patName");
        }
        NotificationMessage = extras.getString("ChatActivity");

        Log.d("PatChatting", "NotificationMessage" + NotificationMessage);
        Log.d("PatChatting", "Login.sessionId" + Login.sessionId);

        // A launch from a chat notification carries only patient extras, so doctorName and
        // doctorPic stay unset on this path.
        if (NotificationMessage != null && NotificationMessage.equals("PatientLabChat")) {
            patientId = extras.getString("patId");
            patName = extras.getString("patName");
            Log.d("PatChatting", "doctorPic:" + doctorPic);
            // Without a session, sessionLogin is started and the count is fetched after a fixed
            // 1000 ms delay; the delay is not tied to the login finishing.
            if (Login.sessionId != null) {
                getChatMessagesCount();
            } else {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getChatMessagesCount();
                    }
                }, 1000);
            }
        } else {
            if (Login.sessionId != null) {
                doctorName = intent.getExtras().getString("DOCTOR_NAME");
                doctorPic = intent.getExtras().getString("DOCTOR_IMAGE");
                patientId = extras.getString("patId");
                getChatMessagesCount();
            } else {
                doctorPic = intent.getExtras().getString("DOCTOR_IMAGE");
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doctorName = intent.getExtras().getString("DOCTOR_NAME");
                        doctorPic = intent.getExtras().getString("DOCTOR_IMAGE");
                        patientId = extras.getString("patId");
                        getChatMessagesCount();
                    }
                }, 1000);
            }
        }
        // When doctorPic is null, concatenation puts the text "null" in the URL, and the check
        // below then shows the default sender picture instead of loading one.
        img_url = "https://api.example/dot/file/" + doctorPic;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        final ImageView imageView = (ImageView) toolbar.findViewById(R.id.sender_pic);
        toolbarTitle.setText(patName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);
        try {
            if (!img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, imageView);
            } else {
                imageView.setImageResource(R.mipmap.sender_pic);
            }
        } catch (Exception e) {
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles the keyboard rather than only showing it, so its effect depends
        // on the keyboard's current state.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        chatModel = new ChatModel();
        // Initial window: toDate is today and fromDate three days earlier, so the first fetch
        // covers four calendar days; cal is left moved back.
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
        recyclerView = (RecyclerView) findViewById(R.id.lab_recyclerView);

        linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest (last) messages in view at the bottom when the
        // list is set.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        prefs = getApplicationContext().getSharedPreferences(
                "LoginPref", Context.MODE_PRIVATE);
        // Falls back to the literal "USER_NAME" when no name is stored; the adapter compares each
        // message's username against this value to pick its side.
        loginUserName = prefs.getString("USER_NAME", "USER_NAME");
        send.setOnClickListener(this);

        NetworkConnectionDetector detector = new NetworkConnectionDetector(LabOrdersChatting.this);
        if (!detector.isConnectingToInternet()) {
            Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
            snackbar.show();
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();
        }

        // Enter is consumed and only shows a toast, so it neither inserts a line break nor sends
        // the message.
        ChatMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Toast.makeText(LabOrdersChatting.this, "HI", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * First step of loading: asks the server how many messages this patient and lab share, and
     * starts the windowed history fetch only if that number is positive.
     */
    public void getChatMessagesCount() {
        // The ids are concatenated into the query unencoded.
        String url = "https://api.example/dot/chat/messagesCount?patientId=" + patientId + "&labId=" + labId;
        VolleyGetRequest messagesCount = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                countRetried = false;
                try {
                    // A success value other than "true" does nothing, with no toast and no history
                    // fetch.
                    if (response.getString("success").equals("true")) {
                        chatModel.setData(response.getString("data"));
                        // The count is stored both in chatModel and in messageCountData;
                        // getChatList compares the latter with responseCount to know when all
                        // history is loaded. A non-integer data value throws NumberFormatException
                        // here, which the JSONException handler does not catch.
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
                // A non-null networkResponse means the server answered with an error status.
                // Without one, the code assumes the session may have lapsed, logs in once and
                // repeats the request; a second such failure shows the no-internet message.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!countRetried) {
                    countRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatMessagesCount();
                        }
                    }, LabOrdersChatting.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(messagesCount);
        messagesCount.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fetches one date window fromDate..toDate. Depending on the result it either finishes, loads
     * the next older window at once, or arms a scroll listener that loads it when the user reaches
     * the top.
     */
    public void getChatList() {
        // The dialog is dismissed in each response branch and in the error handler.
        showProgressDialog();
        final String url = "https://api.example/dot/chat/weeklyChat/" + fromDate + "/" + toDate + "?patientId=" + patientId + "&labId=" + labId;
        VolleyGetArrayRequest weeklyChat = new VolleyGetArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                chatRetried = false;
                // Added before branching, so an empty window leaves the running total unchanged.
                responseCount = (responseCount + response.length());
                if (response.length() > 0) {
                    dismissDialog();
                    try {
                        List<ChatModel> secondHalf = null;
                        List<ChatModel> firstHalf = null;
                        secondHalf = new ArrayList<ChatModel>();
                        firstHalf = new ArrayList<ChatModel>();

                        for (int i = 0; i < response.length(); i++) {
                            ChatModel ChatModel = new ChatModel();
                            JSONObject json_data = response.getJSONObject(i);
                            ChatModel.setMessage(json_data.getString("message"));
                            ChatModel.setCreatedDate(json_data.getString("createdDate"));
                            JSONObject userObj = json_data.getJSONObject("user");
                            ChatModel.setUsername(userObj.getString("username"));
                            // A missing image is stored as the text "null" rather than a null
                            // reference.
                            if (json_data.isNull("imageFile")) {
                                ChatModel.setImageFile("null");
                            } else {
                                JSONObject imageFileObj = json_data.getJSONObject("imageFile");
                                ChatModel.setImageFile(imageFileObj.getString("newFileName"));
                            }
                            firstHalf.add(ChatModel);
                        }
                        // The new window is older than what is shown, so its messages go first.
                        // With the list [m5, m6] and a response [m3, m4], the result is [m3, m4,
                        // m5, m6]. A fresh adapter is then set on the new list.
                        secondHalf.addAll(firstHalf);
                        secondHalf.addAll(messagesModelList);
                        messagesModelList = new ArrayList<ChatModel>();
                        messagesModelList.addAll(secondHalf);
                        labChattingAdapter = new LabOrdersChattingAdapter(LabOrdersChatting.this, messagesModelList, loginUserName);
                        recyclerView.setAdapter(labChattingAdapter);
                        labChattingAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Once responseCount reaches messageCountData every message is loaded, so no
                    // scroll listener is installed.
                    if (messageCountData == responseCount || responseCount == 0) {
                        loading = false;
                    } else {
                        // Clearing first ensures only the listener for the current window is
                        // active, replacing the one from the previous fetch.
                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new EndlessOnScrollListener() {
                            @Override
                            public void onScrolledToEnd() {
                                dismissDialog();
                                loading = false;
                            }

                            @Override
                            public void onScrolledToTop() {
                                if (!loading) {
                                    loading = true;
                                    try {
                                        // Steps the window back without overlap. If the old
                                        // fromDate is day D, the new window runs from D-3 to D-1,
                                        // three days, while the first window spanned four.
                                        Date dateOld = df.parse(fromDate);
                                        toDate = df.format(dateOld.getTime() - (24 * 60 * 60 * 1000));
                                        fromDate = df.format(dateOld.getTime() - (3 * 24 * 60 * 60 * 1000));
                                        if (messageCountData != responseCount) {
                                            getChatList();
                                        } else {
                                            loading = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (messageCountData == responseCount) {
                                        loading = false;
                                    } else {
                                        dismissDialog();
                                        loading = false;
                                    }
                                }
                            }
                        });
                        // Reset after arming the listener so the first scroll to the top is
                        // allowed to fetch.
                        loading = false;
                    }
                } else {
                    // An empty window while some but not all messages are loaded steps back and
                    // fetches again at once, without waiting for a scroll.
                    if (messageCountData != responseCount && responseCount != 0) {
                        dismissDialog();
                        try {
                            Date dateOld = df.parse(fromDate);
                            toDate = df.format(dateOld.getTime() - (24 * 60 * 60 * 1000));
                            fromDate = df.format(dateOld.getTime() - (3 * 24 * 60 * 60 * 1000));
                            getChatList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (responseCount == 0) {
                        dismissDialog();
                        try {
                            Date dateOld = df.parse(fromDate);
                            toDate = df.format(dateOld.getTime() - (24 * 60 * 60 * 1000));
                            fromDate = df.format(dateOld.getTime() - (3 * 24 * 60 * 60 * 1000));
                            getChatList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loading = false;
                        dismissDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as the count request, with its own chatRetried flag; the retry
                // repeats the current window because fromDate and toDate are unchanged.
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!chatRetried) {
                    chatRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatList();
                        }
                    }, LabOrdersChatting.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(weeklyChat);
        weeklyChat.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Finishes directly instead of calling the superclass handler.
     */
    public void onBackPressed() {
        finish();
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the chat the same way as the back button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_message:
                // Only an empty field is rejected; text of spaces alone is still sent.
                if (!ChatMessage.getText().toString().isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    sendChatMessage = ChatMessage.getText().toString();
                    // URLEncoder uses form encoding, which turns spaces into "+", so each "+" is
                    // rewritten to "%20". A typed "+" has already become "%2B" and is unaffected.
                    // For example, "hi there&x" becomes "hi%20there%26x".
                    try {
                        // Percent-encode the whole text so characters like '&' cannot break the query string
                        sendChatMessage = URLEncoder.encode(sendChatMessage, "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        // Reached only if UTF-8 is reported unsupported, which Java's required
                        // charsets rule out; this fallback escapes only newlines and spaces.
                        sendChatMessage = sendChatMessage.replaceAll("\n", "%0a");
                        sendChatMessage = sendChatMessage.replaceAll(" ", "%20");
                    }
                    NetworkConnectionDetector detector = new NetworkConnectionDetector(LabOrdersChatting.this);
                    if (detector.isConnectingToInternet()) {
                        sendMessage();
                    } else {
                        Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        View sbView = snackbar.getView();
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.YELLOW);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        snackbar.show();
                    }
                } else {
                    Toast.makeText(this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the message in the query string with an empty JSON body. sendChatMessage must already
     * be percent-encoded by onClick, because it is concatenated as is.
     */
    public void sendMessage() {
        showProgressDialog();
        String post_url = "https://api.example/dot/chat?patientId=" + patientId + "&message=" + sendChatMessage + "&labId=" + labId;
        JSONObject obj = new JSONObject();
        VolleyPostRequest sendmessage = new VolleyPostRequest(getApplicationContext(), post_url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("chat response", "lklvl" + response.toString());
                        try {
                            String success = response.getString("success");
                            String message = response.getString("message");
                            // On success the same intent is started again and this instance
                            // finishes, so the new instance reloads the history, which then
                            // includes the sent message.
                            if (success.equals("true")) {
                                ChatMessage.setText(" ");
                                messagesModelList.clear();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else if (success.equals("false") && message.equals("the push notification cannot be send as the user logged out.")) {
                                ChatMessage.setText(" ");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                showToast(getResources().getString(R.string.try_again));
                            }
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
        }
        );
        // requestQueue is the application-wide queue from onCreate, the same one the other
        // requests use.
        requestQueue.add(sendmessage);
        sendmessage.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
