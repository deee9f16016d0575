/*
 * Drives the doctor's home screen. It wires the menu tiles to other screens, shows the doctor's
 * name and active-appointment count, runs two auto-advancing pagers, and handles the share,
 * admin-help and logout flows. onCreate builds the views and starts the tips fetch, and onStart
 * fetches the ad list each time the screen becomes visible; each response fills its pager and
 * starts a timer or handler loop that advances it. The ad loop lives in the Update field on the
 * shared handler, so onResume, onPause and onDestroy stop and restart it, while the music stream
 * mute is toggled in step with the ad strip and its close button. Requests that fail with no HTTP
 * reply re-run the session login once, guarded by a per-request flag, before showing an error
 * toast.
 */
package com.evlevan.dot.Doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.evlevan.dot.Patient.TipofTheDay;
import com.evlevan.dot.PatientModels.TipsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapterNew;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.ChangePassword;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.common.TipsViewPagerAdpater;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the five navigation tiles share one onClick dispatcher; every
 * other button uses its own anonymous listener.
 */
public class DrMenu extends BaseActivity implements View.OnClickListener {

    ImageView profile, settings, patient, chatList, callList, prefer_patients, btnSharetoSocial, btnSwitchtoPro;
    Activity activity = this;
    TextView welcome, description, aboutUs, contactUs, terms_conditions, privacy_policy, notificationCount;
    String drname;
    /**
     * Entries for the settings list dialog in settingsType. The text of each entry is also the key
     * matched there, so renaming an entry needs the same change in that method's string
     * comparisons.
     */
    String[] value = {"Send Message to Patients",
            "Change Password",
            "Admin Help",
            "Calendar Setup",
            "Logout"};
    /**
     * Assigned only when the ad close button is pressed; being static, it is shared by every
     * instance of the class.
     */
    public static AudioManager am;
    FrameLayout notificationList;
    SharedPreferences prefs;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    ArrayList<Integer> durations = new ArrayList<>();
    Boolean isUnderHospital;
    JSONObject addImage;
    String token;
    String advertisementUrl,contentType,statusName;
    ViewPager advertisementStrip;
    /**
     * Static indices of the next page to show: currentPage for the ad strip, reset to 0 in
     * onCreate, and currentPageNew for the tips pager, which is not reset in onCreate and so
     * carries over between instances.
     */
    private static int currentPage,currentPageNew;
    /**
     * Delay between ad pages in milliseconds, taken from the duration of the last Active ad
     * parsed. It stays 0 if no ad is parsed, and then the ad loop stops after its first step.
     */
    int millisec;
    /**
     * Update holds the ad-advance runnable built by load; the lifecycle methods remove it from
     * handler and post it again.
     */
    private Runnable Update,Updating;
    private LinearLayout dotsLayout;
    /**
     * handler is created in onCreate on the main thread and carries the ad loop; the tips pager
     * uses its own local Handler instead.
     */
    private Handler handler,handling;
    String hashList,hashHospitalId;
    String[] stringKey,stringNames;
    Button close_add;
    RelativeLayout relativeLayout;
    ScrollView sv;
    ViewPager tips_Pager;
    List<TipsModel> tipsList;
    SpringDotsIndicator dots;
    ImageView seeAll,seeLess;
    String username;
    LinearLayout linearLayoutdoc;
    TextView txtMuteIcon;
    /**
     * Set once the user closes the ad strip. After that, onResume mutes the music stream again and
     * onPause unmutes it, so the mute holds only while this screen is in front.
     */
    boolean adClosedMuted = false;
    Dialog dialog;
    /**
     * Background timer that advances the tips pager every 5 seconds; cancelled in onDestroy.
     */
    Timer swipeTimer;
    /**
     * Private Volley queue used only for the ad fetch. It is created lazily and stopped in
     * onDestroy; every other request goes through the application-wide queue.
     */
    RequestQueue adRequestQueue;
    /**
     * One-shot guards for retry-after-login. Each flag is set before the first re-login and
     * cleared on a successful response, so a request is retried at most once per run of failures.
     */
    boolean tipsRetried = false;
    boolean logoutRetried = false;
    boolean helpRetried = false;
    /**
     * Makes appLogout ask Firebase for a token at most once before it continues, with or without a
     * token.
     */
    boolean tokenAsked = false;
    String addsUrl;
    String addDesription;
    String newlist;
    String[] newstringlist;
    String URL_TO_SHARE = "https://play.google.com/store/apps/details?id=com.evlevan.dot";
    Set<String> setList = new HashSet<>();
    Set<String> hospitalName = new HashSet<>();
    ArrayList<String> myList = new ArrayList<>();
    String[] lists = new String[]{"ada", "adad"};
    private ArrayList mSelectedItems;
    private ArrayList selectedkeys;
    ArrayList selectedItems= new ArrayList();
    HashMap<String, String> stringHashMap = new HashMap<String, String>();
    int notificationscount = 0;
    /**
     * State of the mute toggle; it starts false, so the first tap mutes.
     */
    boolean muted = false;
    /**
     * Latest instance, set in onCreate and returned by getdrMenu to the bottom-bar and settings
     * helpers.
     */
    static DrMenu dmenu;
    /**
     * totalPages is copied from each tips response and only logged here; current_page is the page
     * number sent in the tips request.
     */
    int totalPages=0;
    int currentPages = 1;
    int current_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newly created activity restarts the ad strip from its first page.
        currentPage=0;
        // Created before any fetch starts, so load and the lifecycle methods always have a handler
        // to post to.
        handler = new Handler();
        setContentView(R.layout.dr_menu);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.home_page));
        // dmenu is set before the two helpers run because they receive getdrMenu(), which returns
        // dmenu and would otherwise construct a new instance.
        dmenu = this;
        setUpDoctorBottomBar(getdrMenu(), this);
        settingsTypeDoc(getdrMenu(), this);
        advertisementStrip = findViewById(R.id.drdotadds_viewPager);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        isUnderHospital = prefs.getBoolean("isDoctorUnderHospital", false);
        tipsList = new ArrayList<>();
        profile = findViewById(R.id.profile);
        patient = findViewById(R.id.patient);
        chatList = findViewById(R.id.chat_list);
        callList = findViewById(R.id.call_list);
        notificationList = findViewById(R.id.notifications_list);
        welcome = findViewById(R.id.welcome_text);
        description = findViewById(R.id.description);
        aboutUs = findViewById(R.id.about_us);
        contactUs = findViewById(R.id.contact_us);
        terms_conditions = findViewById(R.id.terms);
        privacy_policy = findViewById(R.id.privacy);
        prefer_patients=findViewById(R.id.pre_patients);
        btnSharetoSocial = findViewById(R.id.sharetosocial);
        btnSwitchtoPro=findViewById(R.id.switchtopro);
        close_add=findViewById(R.id.drdotclose_add);
        relativeLayout = findViewById(R.id.adds_layout);
        notificationCount = findViewById(R.id.notification_count);
        sv=findViewById(R.id.scrollable_view);
        tips_Pager=findViewById(R.id.tips_viewpagerdoc);
        dots=findViewById(R.id.dotsdoc);
        dotsLayout = findViewById(R.id.layoutDotsdoc);
        seeAll=findViewById(R.id.see_alldoc);
        linearLayoutdoc=findViewById(R.id.menu_layout2);
        seeLess=findViewById(R.id.seelessdoc);
        // The see-all and see-less arrows toggle the second menu row, and only one arrow is
        // visible at a time.
        seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutdoc.setVisibility(View.VISIBLE);
                seeLess.setVisibility(View.VISIBLE);
                seeAll.setVisibility(View.GONE);
            }
        });
        seeLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutdoc.setVisibility(View.GONE);
                seeAll.setVisibility(View.VISIBLE);
                seeLess.setVisibility(View.GONE);
            }
        });
        txtMuteIcon=findViewById(R.id.txticons);
        txtMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips muted and swaps the icon to match the new state: the mute icon after
                // muting and the sound icon after unmuting.
                if(muted==false)
                {
                    muted=true;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.mute,null));
                    mute();
                }
                else
                {
                    muted=false;
                    txtMuteIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.sound,null));
                    unmute();
                }
            }
        });
        // Consume all touches so the ad strip cannot be swiped by hand.
        advertisementStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                am.setStreamMute(AudioManager.STREAM_MUSIC, true);
                // Lets onResume and onPause reapply and lift this mute as the screen gains and
                // loses the foreground.
                adClosedMuted = true;
                relativeLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                params.setMargins(0,0,0,5);
                sv.setLayoutParams(params);
                linearLayoutdoc.setVisibility(View.VISIBLE);
                seeAll.setVisibility(View.GONE);
                seeLess.setVisibility(View.VISIBLE);
            }
        });
        // These five views go to the shared onClick below, which checks connectivity and the
        // session first.
        profile.setOnClickListener(this);
        patient.setOnClickListener(this);
        chatList.setOnClickListener(this);
        callList.setOnClickListener(this);
        notificationList.setOnClickListener(this);
        // The default here is an empty string, so the welcome line always takes the Dr. form on
        // first show. onResume reads the same key with a null default instead.
        username=prefs.getString("username","");
        Log.d("menuusername",prefs.getString("username",""));
        Log.d("menuusername",username);
        if (username != null) {
            welcome.setText(getResources().getString(R.string.welcome) + " Dr. " + username);
        } else {
            welcome.setText(getResources().getString(R.string.welcome) + " Doctor");
        }
        // Two Gson-encoded string maps read from preferences; Gson turns each into a HashMap of
        // strings.
        hashList=prefs.getString("hospitalKeyName",null);
        Set<String> set1=prefs.getStringSet("mylist",null);
        Log.d("set","are "+set1);
        // hospitalLists follows the stored set's iteration order and supplies both the labels and
        // the stored values of the share dialog's choices.
        String[] hospitalLists = set1.toArray(new String[set1.size()]);
        HashMap<String, String> hashMap = new Gson().fromJson(hashList, new TypeToken<HashMap<String, String>>(){}.getType());
        Log.d("kaseyss","are "+hashMap);
        hashHospitalId=prefs.getString("hospitalIdName",null);
        HashMap<String, String> hashMaps = new Gson().fromJson(hashHospitalId, new TypeToken<HashMap<String, String>>(){}.getType());

        // For each entry, stringKey and stringNames are reallocated with the character counts of
        // the key and the value, so only the last entry's sizes remain.
        for (Map.Entry<String, String> entry : hashMaps.entrySet()) {
            String cle = entry.getKey();
            String val = entry.getValue();
            char[] c = cle.toCharArray();
            char[] c2 = val.toCharArray();
            stringKey = new String[c.length];
            stringNames = new String[c2.length];
            Log.d("asdf", "are " + stringKey.length + " " + stringNames.length);
        }
        List<String> myKeys= null;
        // Stream collection needs API 24 (Android N); on older devices myKeys stays null.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            myKeys= hashMaps.values().stream().collect(Collectors.toList());
        }
        // Sends the first tips page request; its response installs the pager adapter later, on the
        // main thread.
        displayAllTips();
        for(Map.Entry<String, String> entry : hashMap.entrySet()) {
            String cle = entry.getKey();
            String val = entry.getValue();
            char[] c = cle.toCharArray();
            char[] c2 = val.toCharArray();
            stringKey = new String[c.length];
            stringNames = new String[c2.length];
            Log.d("asdf", "are " + stringKey.length + " " + stringNames.length);
        }
        List<String> myList = new ArrayList<>(setList);
        String[] stringArray = myList.toArray(new String[myList.size()]);
        hospitalName= prefs.getStringSet("hospitalName",null);
        List<String> myLisst=new ArrayList<>(hospitalName);
        String[] hospitalList = myLisst.toArray(new String[myLisst.size()]);
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyPolicy();
            }
        });
        terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsandConditions();
            }
        });
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutUs();
            }
        });
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactUs();
            }
        });

        prefer_patients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DrMenu.this, DrReferPatientsActivity.class));
            }
        });
        btnSwitchtoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DrMenu.this,DrSwitchToPro.class));
            }
        });

        // The active-appointment count comes from the cached doctor profile. If the key is absent,
        // the JSONException is logged and the badge keeps its layout text.
        JSONObject doc= PregAppApplication.getDoctorProfileDetails();
        try {
            notificationscount=doc.getInt("activeAppointments");
            Log.d("notificationscount", String.valueOf(notificationscount));
            notificationCount.setText(String.valueOf(notificationscount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnSharetoSocial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // New lists are created on every tap, so choices from an earlier share dialog do
                // not carry over, and the dialog opens with nothing checked.
                mSelectedItems = new ArrayList();
                 selectedkeys = new ArrayList();
                if(username != null) {
                    drname="Dr. " + username;
                }else{
                    drname="Doctor";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(DrMenu.this);
                builder.setTitle("Select Hospital you know: ");
                builder.setMultiChoiceItems(hospitalLists, null, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int n, boolean isChecked) {
                        // Unchecking removes the hospital only if it is present; remove with an
                        // object argument drops the first equal element.
                        if (isChecked) {
                            selectedkeys.add(hospitalLists[n]);
                        }else if(selectedkeys.contains(hospitalLists[n])) {
                            selectedkeys.remove(hospitalLists[n]);
                        }
                    }
                }).setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String texttosend;
                        Log.d("mSelectedItems", String.valueOf(selectedkeys));
                        // The selections are embedded through ArrayList.toString, so picking two
                        // hospitals A and B puts "[A, B]" after the ## marker.
                        String text =selectedkeys.toString();
                        texttosend="MY "+drname+" HAS SET UP HIS/HER DIGITAL CLINIC. TO CONNECT WITH HIM PLEASE CLICK ANDROID LINK: https://play.google.com/store/apps/details?id=com.evlevan.dot AND REGISTER WITH BY USING HER/HIS KEY ##"+text;
                        Log.d("texttosend",texttosend);
                        // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick
                        // any app that accepts shared text.
                        Intent intent = new Intent()
                                .setAction(Intent.ACTION_SEND)
                                .setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, texttosend);
                        startActivity(Intent.createChooser(intent, "Share"));
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // Kept in the dialog field; each tap on the share button builds and shows a new
                // dialog.
                dialog = builder.create();
                dialog.show();

                }
        });
    }
    /**
     * Requests one page of testimonials and appends only the Active items to tipsList as TipsModel
     * entries. It then installs the pager adapter, binds the dots indicator and starts a Timer
     * that advances the pager every 5 seconds. The progress dialog shown here is dismissed on the
     * parsing paths and in each error branch.
     */
    public void displayAllTips() {
        showProgressDialog();
        Log.d("Tip of the day", " current_page: "+ "DisplayCalled");
        String url = "https://api.clinic.example/dot/api/testimonials/pageList?pageNumber=" +
                current_page + "&pageSize=10";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                Log.d("tipsres", "is "+jsonObject);
                tipsRetried = false;
                // An empty JSON object skips parsing altogether.
                if (jsonObject.length() > 0) {
                    try {
                        JSONArray jsonArrayTips = jsonObject.getJSONArray("content");
                        totalPages = jsonObject.getInt("totalPages");
                        if (jsonArrayTips.length() > 0) {
                            for (int i = 0; i < jsonArrayTips.length(); i++) {
                                TipsModel tipsModel = new TipsModel();
                                JSONObject jsonObject1 = jsonArrayTips.getJSONObject(i);
                                // Each item's status is nested as status.status. Only the exact
                                // string Active is shown, and other items are skipped without
                                // affecting the rest of the page.
                                String status = jsonObject1.getJSONObject("status").getString("status");
                                if (status.equals("Active")) {
                                    tipsModel.setTipHeading(jsonObject1.getString("heading"));
                                    tipsModel.setTipDescription(jsonObject1.getString("description"));
                                    // imagePath arrives relative and is prefixed with the API base
                                    // to form the full image address.
                                    String tipImagePath = "https://api.clinic.example/dot" + jsonObject1.getString("imagePath");
                                    tipsModel.setImagePath(tipImagePath);
                                    tipsList.add(tipsModel);
                                }
                            }
                            //set view pager adapter
                            tips_Pager.setAdapter(new TipsViewPagerAdpater(tipsList, DrMenu.this));
                            dots.setViewPager(tips_Pager);
                            dismissDialog();
                            // A new local Handler and Runnable are made per response; the Update
                            // field is a separate object and the tips pager never touches it.
                            final Handler handler = new Handler();
                            final Runnable Update = new Runnable() {
                                @Override
                                public void run() {
                                    // Wraps to the first tip once the index reaches the list size.
                                    // The post-increment shows the current index and then advances
                                    // it, so with 3 tips the pages go 0, 1, 2, 0.
                                    if (currentPageNew == tipsList.size()){
                                        currentPageNew = 0;}
                                    tips_Pager.setCurrentItem(currentPageNew++, true);
                                }
                            };
                            // The Timer runs on its own thread, so each tick posts the page change
                            // to the main-thread handler. The first tick runs at once because the
                            // delay is 0.
                            swipeTimer = new Timer();
                            swipeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(Update);
                                }
                            }, 0, 5000); // time in milliseconds
                        } else {
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                    Log.d("Tips","totalPages: "+totalPages);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A null networkResponse means no HTTP reply arrived. The request is then sent
                // again once after a fresh session login, and a second such failure shows the
                // no-internet toast. Any HTTP error status shows the server-down toast instead.
                if (volleyError.networkResponse == null) {
                    dismissDialog();
                    if (!tipsRetried) {
                        tipsRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                displayAllTips();
                            }
                        }, DrMenu.this);
                    } else {
                        showToast(getResources().getString(R.string.no_internet));
                    }
                } else {
                        dismissDialog();
                        showToast(getResources().getString(R.string.server_down));
                    }
            }
            });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        }

    /**
     * Shared handler for the five navigation tiles. It checks connectivity first, then
     * Login.sessionId. With no session it hands off to SessionTimeout.sessionLogin and opens
     * nothing, so the user has to tap again. Views with other ids fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(this);
        if (networkConnectionDetector.isConnectingToInternet()) {
            if (Login.sessionId != null) {
                Intent intent;
                switch (view.getId()) {
                    case R.id.profile:
                        startActivity(new Intent(this, DrProfile.class));
                        break;
                    case R.id.patient:
                        startActivity(new Intent(this, SearchPatient.class));
                        break;
                    case R.id.chat_list:
                        startActivity(new Intent(this, DrChatList.class));
                        break;
                    case R.id.call_list:
                        intent = new Intent(this, DrCallsList.class);
                        intent.putExtra("login", "doctor");
                        startActivity(intent);
                        break;
                    case R.id.notifications_list:
                        startActivity(new Intent(this, DrNotifications.class));
                        break;
                }
            } else {
                SessionTimeout.getInstance().sessionLogin(getApplicationContext());
            }
        }
        else {
            snackBarText(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Shows the value array as a list dialog and dispatches on the tapped entry's text rather than
     * its index. Reordering value is therefore harmless, but renaming an entry breaks its branch.
     */
    public void settingsType() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder1.setItems(value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                String s = value[j];
                Intent intent;
                if (s.equals("Patient Tips")) {
                    intent = new Intent(DrMenu.this, TipofTheDay.class).putExtra("Login","Doctor");
                    startActivity(intent);
                } else if (s.equals("Change Password")) {
                    intent = new Intent(DrMenu.this, ChangePassword.class);
                    startActivity(intent);
                } else if (s.equals("Send Message to Patients")) {
                    intent = new Intent(DrMenu.this, PatientsMessages.class);
                    startActivity(intent);
                } else if (s.equals("Notifications")) {
                    intent = new Intent(DrMenu.this, DrNotifications.class);
                    startActivity(intent);
                } else if (s.equals("Calendar Setup")) {
                    intent = new Intent(DrMenu.this, ProfileSettings.class);
                    startActivity(intent);
                } else if (s.equals("Logout")) {
                    // Logout first asks for confirmation through logoutAlert; appLogout sends the
                    // request itself.
                    logoutAlert(activity);
                }else if (s.equals("Admin Help")) {
                    adminHelp(activity);
                }
            }
        });
        AlertDialog ad = builder1.create();
        ad.show();
    }
    /**
     * Posts the stored mobile number (key mobileNumberv, empty if absent) to the admin help
     * endpoint. A reply whose success field is the string true shows a non-cancelable
     * acknowledgement, and any other value shows the try-again toast. Errors first toast their
     * message and then follow the same one-retry-after-login rule as the tips request.
     */
    public void adminHelp(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
        String mobileNum = sp.getString("mobileNumberv", "");

        String url="https://api.clinic.example/dot/api/adminHelp/";

        VolleyPostRequest volleyPostRequest;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobileNum);
            Log.d("jsonObject",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        volleyPostRequest = new VolleyPostRequest(activity,url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                helpRetried = false;
                try {
                    if (jsonObject.getString("success").equals("true")) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                        builder.setMessage("Thank you for seeking admin help.Our team will get back to you soon!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else {
                        showToast(getResources().getString(R.string.try_again));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                if (volleyError.networkResponse == null) {
                    if (!helpRetried) {
                        helpRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                adminHelp(activity);
                            }
                        }, DrMenu.this);
                    } else {
                        showToast(getResources().getString(R.string.no_internet));
                    }
                } else {
                        showToast(getResources().getString(R.string.server_down));
                    }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequest);
        volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    /**
     * Fetches the current Firebase Cloud Messaging registration token into the token field in the
     * background. On failure it logs the exception and leaves token unchanged.
     */
    @Override
    public void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.d("Fetching token failed", String.valueOf(task.getException()));
                        return;
                    }
                    token = task.getResult();
                    Log.d("Token", token);
                }
            });
    }
    /**
     * The logout body carries the messaging token. If token is unknown and has not been requested
     * yet, Firebase is asked once, any result is stored, and the method calls itself again.
     * tokenAsked keeps this from looping, so the second pass continues even with a null token. On
     * success every saved login value is cleared and the login screen opens.
     */
    public void appLogout(final Activity activity) {
        if (token == null && !tokenAsked) {
            tokenAsked = true;
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        token = task.getResult();
                    }
                    // Re-entry happens from the completion callback after tokenAsked is set, so
                    // this path runs at most once per activity instance.
                    appLogout(activity);
                }
            });
            return;
        }
        getFirebaseToken();
        String url = "https://api.clinic.example/dot/appLogout";
        JSONObject jsonObject = new JSONObject();
        try {
            // A null token here removes the key from the JSONObject, so the body is then {}.
            jsonObject.put("firebaseRegisterId",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyPostRequestNew volleyPostRequest = new VolleyPostRequestNew(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                logoutRetried = false;
                // Only a success value equal to the string true logs out. Other values just
                // dismiss the dialog, and a reply without a success key ends silently in the
                // catch.
                if (jsonObject.length() > 0) {
                    try {
                        String status = jsonObject.getString("success");
                        if (status.equals("true")) {
                            // Nulls the saved credentials and user type in LoginPref; clearing
                            // MyPref below removes every preference value this screen reads in
                            // onCreate.
                            SharedPreferences sp = activity.getSharedPreferences("LoginPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("USER_NAME", null);
                            editor.putString("PASSWORD", null);
                            editor.putString("USER_TYPE", null);
                            editor.putString("FireBaseRegisterId", null);
                            editor.putBoolean("isDoctorUnderHospital", false);
                            editor.commit();
                            // With the in-memory session id cleared, onClick and logoutAlert see
                            // the user as logged out; DoctorChatting.isCanceled is set to true
                            // alongside it.
                            Login.sessionId = null;
                            DoctorChatting.isCanceled = true;
                            SharedPreferences preferences = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = preferences.edit();
                            prefsEditor.clear();
                            prefsEditor.commit();
                            Intent intent = new Intent(activity, Login.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses a Login activity already in the task
                            // and closes the activities above it; finish also closes this menu.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                           finish();
                        } else {
                            Log.d("Login", "Response Empty");
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.networkResponse == null) {
                    if (!logoutRetried) {
                        logoutRetried = true;
                        SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                            @Override
                            public void onSuccess(boolean result) {
                                appLogout(activity);
                            }
                        }, DrMenu.this);
                    } else {
                        showToast(getResources().getString(R.string.no_internet));
                    }
                } else {
                    showToast(getResources().getString(R.string.server_down));

                }

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "Apache-HttpClient/UNA");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "application/json");
                headers.put("Cookie", Login.sessionId);
                return headers;
            }
        };
        PregAppApplication.getInstance().getRequestQueue().add(volleyPostRequest);
    }
    /**
     * Ads are fetched again each time the screen becomes visible, so returning from another screen
     * rebuilds the ad strip.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getAddInfo();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the mute set by closing the ad, since onPause lifts it when the screen leaves
        // the foreground.
        if (adClosedMuted) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Read again so that a name changed on another screen shows on return; an absent key gives
        // null here and the Doctor form.
        username = sharedPreferences.getString("username", null);
        if (username != null) {
            welcome.setText(getResources().getString(R.string.welcome) + " Dr. " + username);
        } else {
            welcome.setText(getResources().getString(R.string.welcome) + " Doctor");
        }
        // Restarts the ad loop after millisec rather than at once, so the page left on screen is
        // shown for one more full interval.
        if (Update != null) {
            handler.removeCallbacks(Update);
            handler.postDelayed(Update, millisec);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ad paging while the screen is hidden; the tips Timer keeps running until
        // onDestroy.
        handler.removeCallbacks(Update);
        if (adClosedMuted) {
            unmute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops all three background drivers this screen starts: the tips timer, the ad loop and
        // the private ad queue.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        handler.removeCallbacks(Update);
        if (adRequestQueue != null) {
            adRequestQueue.stop();
        }
    }

    /**
     * privacyPolicy, termsandConditions, aboutUs and contactUs each show one string resource in a
     * non-cancelable dialog that only Ok closes.
     */
    public void privacyPolicy(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false)
                .setMessage(R.string.privacyPolicy)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void termsandConditions(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false)
                .setMessage(R.string.terms_conditions)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void aboutUs(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false)
                .setMessage(R.string.about)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void contactUs(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false)
                .setMessage(R.string.contact)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fetches the ad list and rebuilds adModelArrayList from the entries that have a file and an
     * Active adsStatus. Each kept ad's file name is appended to the file base address. Its
     * duration in seconds becomes millisec, so the last Active ad sets the page delay for all of
     * them: durations 10 then 15 give 15000 ms. contentType likewise keeps the last Active ad's
     * type.
     */
    public void getAddInfo() {
        adModelArrayList = new ArrayList<AdModel>();
        String getAdUrl = "https://api.clinic.example/dot/api/getAds";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(getAdUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("adsresponse",jsonObject.toString());
                try {
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Log.d("adsresponse3",jsonObject.toString());
                        // An empty data array hides the ad layout; a success value other than true
                        // leaves the strip as it was.
                        if (jsonArray.length() > 0) {
                            dismissDialog();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                adModel = new AdModel();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // isNull is true for both a JSON null and an absent key, so such
                                // entries are skipped before their status is read.
                                if (!jsonObject1.isNull("file")) {
                                    JSONObject adStatusJsonObject = jsonObject1.getJSONObject("adsStatus");
                                    statusName = adStatusJsonObject.getString("status");
                                    Log.d("statusNamesss", "is "+statusName);
                                    if (statusName.equals("Active")) {
                                        addImage = jsonObject1.getJSONObject("file");
                                        advertisementUrl = "https://api.clinic.example/dot/file/" + addImage.getString("newFileName");
                                        adModel.setNewFileName(advertisementUrl);
                                        contentType=addImage.getString("contentType");
                                        adModel.setContenttype(addImage.getString("contentType"));
                                        adModel.setDuration(jsonObject1.getString("duration"));
                                        adModelArrayList.add(adModel);
                                       int seconds =(Integer.parseInt(jsonObject1.getString("duration")));
                                        millisec = seconds * 1000;
                                    }
                                    Log.d("duration", "is "+millisec);
                                }
                            }
                            advertisementStrip.setAdapter(new AdViewPagerAdapterNew(DrMenu.this, adModelArrayList));
                            // Only the last Active ad's type decides this. If it is an MP4 video
                            // the mute toggle appears and sound is unmuted; otherwise the toggle
                            // is hidden.
                            if("video/mp4".equals(contentType)){
                                txtMuteIcon.setVisibility(View.VISIBLE);
                                unmute();
                            }else{
                                txtMuteIcon.setVisibility(View.GONE);
                            }
                            // Paging starts only after the adapter is set.
                            load();
                        } else {
                            relativeLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Ad failures are only logged, with no retry or toast, and the strip keeps
                // whatever it showed before.
                Log.d("adsresponse",volleyError.toString());
            }
        });
        // Created once and reused by later onStart calls.
        if (adRequestQueue == null) {
            adRequestQueue = Volley.newRequestQueue(this);
        }
        adRequestQueue.add(volleyGetRequest);
    }
    /**
     * Replaces any running ad loop with a new one and runs its first step at once. Each step makes
     * the close button visible, shows page currentPage, advances the index and posts itself again
     * after millisec. When the index reaches the ad count it wraps to 0, so with 3 ads the pages
     * go 0, 1, 2, 0. A millisec of 0 ends the loop after one step.
     */
    private void load() {
        // Removing the old runnable first keeps a second onStart from running two loops at once.
        handler.removeCallbacks(Update);
        Update = new Runnable() {
            @Override
            public void run() {
                if (currentPage == adModelArrayList.size()) {
                    close_add.setVisibility(View.VISIBLE);
                    currentPage = 0;
                }
                    close_add.setVisibility(View.VISIBLE);
                Log.d("currentbefore",String.valueOf(currentPage));
                    advertisementStrip.setCurrentItem(currentPage, true);
                    currentPage++;
                    if (millisec > 0) {
                        handler.postDelayed(this, millisec);
                    }
            }
        };
        handler.post(Update);
    }

    /**
     * mute and unmute both change the music stream's mute state through
     * AudioManager.setStreamMute, which this screen uses for ad video sound.
     */
    private void mute() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
    }

    public void unmute(){
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
    }

    /**
     * Confirms logout. With a live session it calls appLogout at once. Without one it starts a
     * session login and calls appLogout after a fixed 2-second delay, without waiting for that
     * login to finish. No only calls dismissDialog.
     */
    public void logoutAlert(final Activity activity) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.are_you_sure))
                .setTitle(activity.getResources().getString(R.string.logout))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Login.sessionId != null) {
                            appLogout(activity);
                        } else {
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    appLogout(activity);
                                }
                            }, 2000);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismissDialog();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }
/**
 * Returns the instance stored by onCreate. If none exists yet it constructs one directly with new,
 * and that object is not started as an activity.
 */
public static DrMenu getdrMenu() {
    if (dmenu == null)
    {
        dmenu = new DrMenu();
    }
    return dmenu;
}
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the home menu.
    }
}
