/*
 * Displays a chat thread between the logged-in pharmacy and one patient, and lets the pharmacy
 * send new messages. onCreate reads the pharmacy id from preferences and the patient id from the
 * launching intent, makes sure a session exists, and then asks the server how many messages the
 * pair has. Only a positive count leads to getChatList, which fetches history in three-day windows
 * walking back from today and puts each older page in front of the list shown by
 * PharmacyChattingAdapter. Paging state lives in fields shared by the callbacks: fromDate and
 * toDate hold the current window, responseCount totals the messages received against
 * messageCountData, and loading stops scroll events from starting overlapping fetches. sendMessage
 * posts the text and, on success, restarts the activity with its own intent so the thread reloads
 * from scratch.
 */
package com.evlevan.dot.pharmacy;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.evlevan.dot.Patient.EndlessOnScrollListener;
import com.evlevan.dot.Patient.PatientMenu;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyChatting extends BaseActivity implements View.OnClickListener {
    public static final String TAG_Patient_Chatting = "PharmacyChatting";
    /**
     * Static, so these ids outlive the activity instance; patientId is overwritten on each launch
     * from the patId extra and is read when the request URLs are built.
     */
    public static String patientId, patientOPID;
    public static boolean isCanceled;
    String patName;
    RelativeLayout bottomlay;
    ChatModel chatModel;
    Context context;
    LinearLayout linearLayout;
    ArrayList<ChatModel> history = new ArrayList<ChatModel>();
    private ArrayList<ChatModel> messagesModelList;
    String doctorName, doctorPic, img_url;
    ProgressDialog pd;
    ImageLoader img;
    String fromDate, toDate, sendChatMessage, loginUserName, NotificationMessage;
    Date fromDateTime;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    Button send;
    EditText ChatMessage;
    TextView senderMessage, receiverMessage, senderMessageTime, receiverMessageTime;
    ImageView senderProfileImage, receiverProfileImage;
    SharedPreferences prefs;
    RequestQueue requestQueue;
    PharmacyChattingAdapter pharmaChattingAdapter;
    /**
     * Read from the MyPref_pharmacy preferences in onCreate; it is null when no pharmacyId was
     * stored.
     */
    public static String PharmacyId;
    RelativeLayout relativeLayout;
    /**
     * messageCountData is the total reported by the count request, and responseCount adds up the
     * sizes of every history page received. Paging stops once the two are equal.
     */
    int responseCount = 0, messageCountData = 0;
    /**
     * Set while a scroll-triggered page is being fetched, so further scrolls to the top do not
     * start another request.
     */
    Boolean loading = false;
    Intent intent;
    /**
     * One-shot guards for the re-login retry in each error listener; a successful response clears
     * the matching flag so a later failure can retry once again.
     */
    boolean countRetried, listRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacy_chatting);
        customActiobar(getString(R.string.chat_list));
        requestQueue = PregAppApplication.getInstance().getRequestQueue();
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        intent = getIntent();
        Bundle extras = intent.getExtras();
        PharmacyId = getApplicationContext().getSharedPreferences("MyPref_pharmacy", Context.MODE_PRIVATE).getString("pharmacyId", null);
        if (extras != null) {
            patientId = extras.getString("patId");
            patName = extras.getString("patName");
        }
        // ChatActivity marks a launch from a push notification, and the value PatientPharmacyChat
        // selects the first branch below.
        NotificationMessage =extras.getString("ChatActivity");
        Log.d("PatChatting", "NotificationMessage" +NotificationMessage +" pat Name is : "+patName);
        Log.d("PatChatting", "Login.sessionId" +Login.sessionId);
        if(NotificationMessage != null && NotificationMessage.equals("PatientPharmacyChat")) {
            patientId = extras.getString("patId");
            patName = extras.getString("patName");

            Log.d("PatChatting", "doctorPic:" +doctorPic);
            if(Login.sessionId == null) {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                Handler handler = new Handler();
                // give the session login time to finish before loading
                handler.postDelayed(new Runnable() {
                    public void run() {
                        getChatMessagesCount();
                    }
                }, 1000);
            } else {
                getChatMessagesCount();
            }
        } else {
            // An ordinary launch loads at once when a session exists. Otherwise it logs in and,
            // after the same one-second delay, also reads the doctor name and picture extras
            // before loading.
            if(Login.sessionId != null) {
                patientId = extras.getString("patId");
                getChatMessagesCount();
                Log.d("PatChatting", "patientOPID" + patientOPID);
            } else {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        patientOPID = PatientMenu.getCurrentOpId();
                        doctorName = intent.getExtras().getString("DOCTOR_NAME");
                        doctorPic = intent.getExtras().getString("DOCTOR_IMAGE");
                        patientId = extras.getString("patId");
                        getChatMessagesCount();
                    }
                }, 1000);
            }
        }
        // doctorPic is assigned only in the delayed runnable above, which runs after this line, so
        // here it is still null and string concatenation gives a URL ending in the text null; the
        // check below then falls back to the bundled sender picture.
        img_url = "https://chat-server.example/dot/file/" + doctorPic;
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView titleTV = toolbar.findViewById(R.id.toolbar_title);
        ImageView profilePic = toolbar.findViewById(R.id.sender_pic);
        titleTV.setText(patName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);
        try {
            if (!img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, profilePic);
            } else {
                profilePic.setImageResource(R.mipmap.sender_pic);
            }
        } catch (Exception e) {}

        // Toggles the soft keyboard as the screen opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        chatModel = new ChatModel();
        // The first window covers today and the three days before it: opened on day 10, toDate is
        // day 10 and fromDate is day 7. fromDateTime keeps that start as a Date.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        toDate = df.format(cal.getTime());
        cal.add(Calendar.DATE, -3);
        fromDate = df.format(cal.getTime());
        fromDateTime = cal.getTime();
        messagesModelList = new ArrayList<ChatModel>();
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
        // Stacking from the end keeps the newest messages, which sit last in the list, in view at
        // the bottom.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        prefs = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        // The adapter compares each message's username with this value to choose the side it
        // appears on; USER_NAME is used when nothing was stored.
        loginUserName = prefs.getString("USER_NAME", "USER_NAME");
        Log.d("typeofuse", "is " + loginUserName);
        send.setOnClickListener(this);
        // This only warns, because the count request has already been started or scheduled above
        // whatever the connectivity.
        NetworkConnectionDetector networkConnectionDetector= new NetworkConnectionDetector(this);
        if(!networkConnectionDetector.isConnectingToInternet()){
            Snackbar snack=Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
            snack.show();
            View snackview=null;
            snackview=snack.getView();
            TextView tv=snackview.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            snack.show();
        }
        // Consumes Enter key-down events with a toast, so Enter neither inserts a line nor sends;
        // sending happens only through the button.
        ChatMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    Toast.makeText(PharmacyChatting.this,"HI",Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks the server for the number of messages between this patient and this pharmacy. A success
     * value of true with a positive count starts the history load, a count of zero shows a
     * no-messages toast, and any other success value does nothing.
     */
    public void getChatMessagesCount() {
       VolleyGetRequest jsonObjReq = new VolleyGetRequest("https://chat-server.example/dot/chat/messagesCount?patientId="+ patientId + "&pharmId="+ PharmacyId, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                countRetried = false;
                try {
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        // The count is stored on chatModel as text and parsed back;
                        // messageCountData is what getChatList later compares responseCount
                        // against.
                        chatModel.setData(response.getString("data"));
                        messageCountData = Integer.parseInt(chatModel.getData());
                        if(messageCountData >0){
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
                // An error that carries an HTTP response counts as a server failure. Without one,
                // the code logs in again and then retries once.
                if (error.networkResponse != null ) {
                    showToast(getResources().getString(R.string.server_down));
                }
                else if (!countRetried) {
                    // Set before the login, so a second failure without a response falls through
                    // to the no-internet toast instead of logging in again.
                    countRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatMessagesCount();
                        }
                    }, PharmacyChatting.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        // The policy is attached after the request is queued. It gives a zero initial timeout with
        // Volley's default retry count and backoff multiplier.
        PregAppApplication.getInstance().getRequestQueue().add(jsonObjReq);
        int socketTimeout = 0;//0 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
    }

    /**
     * Fetches the messages for the window fromDate to toDate and uses responseCount to decide
     * whether to fetch the next older window. Each non-empty page goes in front of the current
     * list, and a new adapter is attached. An empty page moves the window back three days when
     * nothing has arrived yet or some messages are still missing; otherwise loading ends.
     */
    public void getChatList() {
        showProgressDialog();
        VolleyGetArrayRequest jsonArrayReq = new VolleyGetArrayRequest("https://chat-server.example/dot/chat/weeklyChat/"+ fromDate + "/"
                + toDate + "?patientId="+ patientId + "&pharmId="+ PharmacyId, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                listRetried = false;
                // Counts the page before any branching, so empty pages add nothing and every
                // non-empty page moves the total toward messageCountData.
                responseCount = responseCount + response.length();
                if (response.length() > 0) {
                    dismissDialog();
                    try {
                        List<ChatModel> messagesModels = new ArrayList<ChatModel>();
                        List<ChatModel> messagesModels2 = new ArrayList<ChatModel>();
                        for (int i = 0; i < response.length(); i++) {
                            ChatModel chatModel = new ChatModel();
                            JSONObject obj = response.getJSONObject(i);
                            chatModel.setMessage(obj.getString("message"));
                            chatModel.setCreatedDate(obj.getString("createdDate"));
                            JSONObject userObj = obj.getJSONObject("user");
                            chatModel.setUsername(userObj.getString("username"));
                            // A message without an attachment gets the text null as its image file
                            // name.
                            if(obj.isNull("imageFile")) {
                                chatModel.setImageFile("null");
                            } else {
                                JSONObject imageFileObj = obj.getJSONObject("imageFile");
                                chatModel.setImageFile(imageFileObj.getString("newFileName"));
                            }
                            messagesModels.add(chatModel);
                        }
                        // older messages go before the ones already shown
                        messagesModels2.addAll(messagesModels);
                        messagesModels2.addAll(messagesModelList);
                        // A fresh list is built rather than changing the old one in place, and the
                        // new adapter below receives it directly.
                        messagesModelList = new ArrayList<ChatModel>();
                        messagesModelList.addAll(messagesModels2);
                        pharmaChattingAdapter = new PharmacyChattingAdapter(PharmacyChatting.this, messagesModelList, loginUserName);
                        recyclerView.setAdapter(pharmaChattingAdapter);
                        pharmaChattingAdapter .notifyDataSetChanged();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // With every message received, or none at all, there are no further pages.
                    // Otherwise a top-scroll listener is installed to fetch older windows on
                    // demand.
                    if(messageCountData == responseCount || responseCount == 0) {
                       loading = false;
                    } else {
                        // Removing earlier listeners stops each page from adding another one that
                        // would fire a duplicate fetch.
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
                                    try{
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                                        // Steps the window back without overlap: with fromDate on
                                        // day 7, toDate becomes day 6 and fromDate day 4, so the
                                        // next request covers days 4 to 6.
                                        Date frmDate = sdf.parse(fromDate);
                                        long frmLong = frmDate.getTime();
                                        long toLong = frmLong- 86400000L; // 1000 * 60 * 60 * 24 milliseconds = 1 day
                                        toDate =(sdf.format(toLong));
                                        long fromLong = frmLong - 259200000L; // 3 * 1000 * 60 * 60 * 24 milliseconds = 3 days
                                        fromDate =(sdf.format(fromLong));
                                        // Rechecks the totals at scroll time, so a complete
                                        // history does not trigger another request.
                                        if(messageCountData != responseCount) {
                                            getChatList();
                                        } else {
                                            loading = false;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A scroll arrived while a load was running. The flag is
                                    // released here only when everything has arrived; otherwise
                                    // the running load releases it when it finishes.
                                    if (messageCountData == responseCount) {
                                        loading = false;
                                    }
                                }
                            }
                        });
                        // Releases the flag so the first scroll to the top after this page can
                        // start a fetch.
                        loading = false;
                    }
                } else {
                    // An empty window while some but not all messages have arrived: step back
                    // three days and ask again at once, without waiting for a scroll.
                    if(responseCount < messageCountData && responseCount != 0) {
                        dismissDialog();
                        try{
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Date frmDate = sdf.parse(fromDate);
                            long frmLong = frmDate.getTime();
                            long toLong = frmLong- 86400000L; // 1000 * 60 * 60 * 24 milliseconds = 1 day
                            toDate =(sdf.format(toLong));
                            long fromLong = frmLong - 259200000L; // 3 * 1000 * 60 * 60 * 24 milliseconds = 3 days
                            fromDate =(sdf.format(fromLong));
                            getChatList();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // Nothing has arrived yet although the count was positive, so keep walking
                        // back one window at a time until messages appear.
                        if(responseCount == 0) {
                            dismissDialog();
                            try{
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                Date frmDate = sdf.parse(fromDate);
                                long frmLong = frmDate.getTime();
                                long toLong = frmLong- 86400000L; // 1000 * 60 * 60 * 24 milliseconds = 1 day
                                toDate =(sdf.format(toLong));
                                long fromLong = frmLong - 259200000L; // 3 * 1000 * 60 * 60 * 24 milliseconds = 3 days
                                fromDate =(sdf.format(fromLong));
                                getChatList();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // An empty window with every counted message already received ends
                            // paging.
                            loading = false;
                            dismissDialog();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // As in the count request: an HTTP error shows a message, and no response at all
                // triggers a login and a single retry.
                if (error.networkResponse != null ) {
                    // Clearing loading lets a later scroll to the top try again.
                    loading = false;
                    showToast(getResources().getString(R.string.server_down));
                }
                else if (!listRetried) {
                    listRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getChatList();
                        }
                    }, PharmacyChatting.this);
                } else {
                    loading = false;
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(jsonArrayReq);
        int socketTimeout = 0;//0 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayReq.setRetryPolicy(policy);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_message:
                // Empty text is rejected with a toast; text made only of spaces is not empty and
                // is sent.
                if (!ChatMessage.getText().toString().isEmpty()) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // Uri.encode below escapes spaces, ampersands and other reserved characters,
                    // so the text cannot split or extend the query string.
                    sendChatMessage = ChatMessage.getText().toString();
                    // the message is sent as a query parameter
                    sendChatMessage = Uri.encode(sendChatMessage);
                    NetworkConnectionDetector networkConnectionDetector= new NetworkConnectionDetector(this);
                    // When offline, the text stays in the field and only a snackbar is shown.
                    if(networkConnectionDetector.isConnectingToInternet()){
                        sendMessage();
                    } else {
                        Snackbar snack=Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_SHORT);
                        snack.show();
                        View snackview=null;
                        snackview=snack.getView();
                        TextView tv=snackview.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                        snack.show();
                    }

                } else {
                    Toast.makeText(this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts an empty JSON body; the patient id, the encoded message and the pharmacy id all travel
     * in the query string.
     */
    public void sendMessage() {
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        VolleyPostRequest jsonObjReq = new VolleyPostRequest(getApplicationContext(),"https://chat-server.example/dot/chat?patientId="
                + patientId + "&message=" + sendChatMessage + "&pharmId="+ PharmacyId, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("chat response", "lklvl" + response.toString());
                        try {
                            String result = response.getString("success");
                            String data = response.getString("message");
                            // On success the activity relaunches itself with the same intent and
                            // extras and finishes, so onCreate runs again and reloads the thread
                            // with the new message.
                            if (result.equals("true")) {
                                ChatMessage.setText(" ");
                                messagesModelList.clear();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else if (result.equals("false") && data.equals("the push notification cannot be send as the user logged out.")) {
                                ChatMessage.setText(" ");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other reply leaves the typed text in place so it can be sent
                                // again.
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
                // Any Volley error, with or without a response, just shows a try-again toast;
                // unlike the load requests, there is no re-login retry.
                dismissDialog();
                showToast(getResources().getString(R.string.try_again));
            }
        });
        requestQueue.add(jsonObjReq);
        int socketTimeout = 0;//0 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
    }
}
