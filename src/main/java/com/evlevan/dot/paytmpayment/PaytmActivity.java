/*
 * Runs a wallet screen. On creation it fetches the wallet balance from the server and reads, from
 * the "btnintent" preferences, the package and the calling-screen tag that decide which labels are
 * shown. It fills a group dropdown (user type "2" only) and a companion dropdown. Picking a group
 * fetches that group's members into the companion list, and picking a companion loads a check page
 * for that patient id into the WebView. The list fields and the PatId/groupsID selection are
 * shared between the list builders and the item-click listeners, which index the lists by dropdown
 * position. A Timer-driven ad strip and four text-only info dialogs complete the screen, and
 * onDestroy stops the timer.
 */
package com.evlevan.dot.paytmpayment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.Patient.PaytmTransactions;
import com.evlevan.dot.PatientAdapters.CompanionGroupNamesAdapter;
import com.evlevan.dot.PatientAdapters.CompanionNamesAdapter;
import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the four footer links (about, contact, terms, privacy) share
 * one click handler, onClick below.
 */
public class PaytmActivity extends BaseActivityPatient implements View.OnClickListener {

    /**
     * Replaced by each getAddDetails call; its size is the point where the ad rotation wraps back
     * to page 0.
     */
    ArrayList<AdModel> adModelArrayList = new ArrayList<AdModel>();
    /**
     * Static, so the ad position is shared by every instance of this activity and survives
     * recreation; it runs from 0 up to the ad count, where the rotation resets it to 0.
     */
    private static int currentPage;
    Button close_ad, btnStartTransaction;
    EditText amount;
    ViewPager advertisementStrip;
    AdModel adModel = new AdModel();
    String advertisementUrl, addsUrl, addDesription, patientId;
    TextView available_balance;
    /**
     * Package amount from the "amt" preference, 0 when absent; copied into the amount field for
     * the offer screen.
     */
    int amt;
    TextView transactionsList, return_refund;
    String patientID;
    TextInputLayout layout_amount;
    Map<String, String> map;
    /**
     * Same object as this; the info dialogs use it as their context.
     */
    final Activity activity = this;
    /**
     * Read from the "btnintent" preferences with default 0; in this class they only feed a debug
     * log line.
     */
    int pId, pkgId;
    TextView aboutUs;
    TextView contactUs;
    TextView terms_conditions;
    TextView privacy_policy;
    TextView package_name, package_amount;
    /**
     * activityValue tags the calling screen: it picks which header views show and is forwarded to
     * PaymentActivity under the "activities" extra.
     */
    String packageName, activityValue;
    /**
     * PatId is the patient id of the selected companion and falls back to the logged-in patientId;
     * groupsID is the id of the selected group.
     */
    String PatId, GroupId, groupsID, GroupName, ComapanionName;
    TextInputLayout layoutCompanionName, layoutGroupNames;
    AutoCompleteTextView atCompanionName, atGroupMember;
    CompanionGroupNamesAdapter companionGroupNamesAdapter;
    CompanionNamesAdapter companionNamesAdapter;
    CompanionNamesModel companionNamesModel;
    /**
     * Entry order must match the adapter set on atCompanionName, because the item listener reads
     * entries by dropdown position.
     */
    ArrayList<CompanionNamesModel> companionNames;
    /**
     * Same position contract as companionNames, for the group dropdown.
     */
    ArrayList<CompanionNamesModel> groupNamesList;
    /**
     * Scratch array shared by the three list builders; each one overwrites it before use.
     */
    JSONArray jsonArray_res;
    WebView mWebview;
    /**
     * Assigned only in getAddDetails, so it stays null until ads are loaded; onDestroy checks for
     * that.
     */
    Timer swipeTimer;
    /**
     * Allows one re-login attempt per run of balance failures; any successful balance response
     * clears it.
     */
    boolean balanceRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paytm_payment);
        // Keeps the soft keyboard closed on entry even though the screen has an editable amount
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        customActiobar(getString(R.string.wallet));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);
        btnStartTransaction = (Button) findViewById(R.id.start_transaction);
        amount = (EditText) findViewById(R.id.amount);
        layout_amount = (TextInputLayout) findViewById(R.id.layout_amount);
        available_balance = (TextView) findViewById(R.id.available_balance);
        transactionsList = (TextView) findViewById(R.id.transactions_list);
        return_refund = (TextView) findViewById(R.id.return_refund);
        atGroupMember = (AutoCompleteTextView) findViewById(R.id.groupmemtype);
        layoutGroupNames = (TextInputLayout) findViewById(R.id.layout_grouptype);
        package_name = (TextView) findViewById(R.id.package_name_new);
        package_amount = (TextView) findViewById(R.id.package_available_balance);
        aboutUs = (TextView) findViewById(R.id.about_us);
        contactUs = (TextView) findViewById(R.id.contact_us);
        terms_conditions = (TextView) findViewById(R.id.terms);
        privacy_policy = (TextView) findViewById(R.id.privacy);
        // patientId becomes the empty string when no patient is stored; it seeds the "Self"
        // entries and the default PatId.
        SharedPreferences preferences2 = getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
        patientId = preferences2.getString("PatientId", "");
        // The request is asynchronous; its handler writes to available_balance, which is already
        // bound above.
        getPaytmBalance();
        mWebview = (WebView) findViewById(R.id.webview);
        layoutCompanionName = (TextInputLayout) findViewById(R.id.layout_companiontype);
        atCompanionName = (AutoCompleteTextView) findViewById(R.id.companiontype);
        aboutUs.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        terms_conditions.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Shows every page-load error as a short toast holding the error description.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            // The platform calls this overload only on API 23 and later; TargetApi just lets lint
            // accept the newer parameter types.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        // "btnintent" holds what an earlier screen chose: package name, ids, amount and the
        // calling-screen tag, defaulting to "" or 0.
        final SharedPreferences sharedPreferences = getSharedPreferences("btnintent", Context.MODE_PRIVATE);
        String pkgName = sharedPreferences.getString("packageName", "");
        pId = sharedPreferences.getInt("pId", 0);
        pkgId = sharedPreferences.getInt("pkgId", 0);
        amt = sharedPreferences.getInt("amt", 0);
        activityValue = sharedPreferences.getString("activity", "");
        Log.d("activtyvalue", "is " + activityValue);
        // The offer screen shows the package labels only when PatientMenu.packageOffer is set. For
        // example, amt 500 fills the amount field with "500" and shows "Package Amount: 500";
        // otherwise the views keep their layout visibility.
        if (activityValue.equals("offerScreen")) {
            if (PatientMenu.packageOffer) {
                Log.d("xxpack: ", pId + ":" + pkgId + ":" + amt);
                amount.setText(String.valueOf(amt));
                package_amount.setText("Package Amount: " + String.valueOf(amt));
                package_name.setText("Package Name: " + pkgName);
                package_name.setVisibility(View.VISIBLE);
                package_amount.setVisibility(View.VISIBLE);
            }
        } else if (activityValue.equals("patientMenuScreen") || (activityValue.equals("bookAppointment"))) {
            package_name.setVisibility(View.GONE);
            package_amount.setVisibility(View.GONE);
            available_balance.setVisibility(View.VISIBLE);
        }
        // Only checks connectivity before launching; the intent carries just the calling-screen
        // tag, and without a connection a snackbar shows the no-internet text instead.
        btnStartTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                NetworkConnectionDetector networkConnectionDetector = new NetworkConnectionDetector(context);
                if (networkConnectionDetector.isConnectingToInternet()) {
                    startActivity(new Intent(PaytmActivity.this, PaymentActivity.class).putExtra("activities", activityValue));
                } else {
                    snackBarText(getResources().getString(R.string.no_internet));
                }
            }
        });
        transactionsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        PaytmTransactions.class);
                startActivity(intent);
            }
        });
        return_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnRefund();
            }
        });
        // Start as empty lists so size checks and position lookups never see null before the
        // builders below replace them.
        companionNames = new ArrayList<>();
        groupNamesList = new ArrayList<>();
        atGroupMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atGroupMember.showDropDown();
            }
        });
        // User type "2" gets a group picker first; every other type goes straight to companions
        // built from cached patient data.
        if ("2".equals(PatientMenu.stringUserTypeID)) {
            layoutGroupNames.setVisibility(View.VISIBLE);
            getGoupNamesList();
        } else {
            layoutGroupNames.setVisibility(View.GONE);
            getCompanionNamesList();
        }
        // In a fresh onCreate nothing has assigned GroupName yet, so groupsID takes GroupId. The
        // else path restores the shown group name and reloads its members.
        Log.d("deatils", "gropu" + GroupId);
        // The two-argument setText needs API 17; passing false sets the text without filtering, so
        // no dropdown pops up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GroupName == null) {
                groupsID = GroupId;
            } else {
                atGroupMember.setText(GroupName, false);
                getCompanionNamesLists(groupsID);
            }
        }
        // With no companion chosen, the default is "Self", paying for the logged-in patient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ComapanionName == null) {
                ComapanionName = "Self";
                atCompanionName.setText("Self", false);
                PatId = patientId;
                Log.d("idis", " " + PatId);
            } else {
                atCompanionName.setText(ComapanionName, false);
            }
        }
        // Records the chosen group, then fetches its members. That rebuilds companionNames and
        // resets the companion choice to "Self".
        atGroupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupName = groupNamesList.get(position).getGroupName();
                groupsID = groupNamesList.get(position).getGroupId();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atGroupMember.setText(groupNamesList.get(position).getGroupName(), false);
                }
                getCompanionNamesLists(groupsID);
                Log.d("grpsid", "is " + groupsID);
            }
        });
        // position indexes companionNames, so this relies on that list being the one behind the
        // current adapter.
        atCompanionName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ComapanionName = companionNames.get(position).getFirstName();
                PatId = companionNames.get(position).getPatientId();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atCompanionName.setText(companionNames.get(position).getFirstName(), false);
                }
                Log.d("patID", "is " + PatId);
                showProgressDialog();
                // The patient id is appended unencoded to the query string; load failures surface
                // through the WebView client set above.
                mWebview.loadUrl("https://dot.example/dot/paytmCheck?patientId=" + PatId);
                dismissDialog();
            }
        });
        atCompanionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atCompanionName.showDropDown();
            }
        });

    }

    /**
     * Builds the companion dropdown from cached patient data, with a "self" entry at position 0
     * bound to the logged-in patientId. For example, a cache of two patients gives three entries,
     * so the patients sit at positions 1 and 2. A null or empty cache hides the companion field
     * entirely.
     */
    private void getCompanionNamesList() {
        companionNames = new ArrayList<>();
        jsonArray_res = PregAppApplication.getPatientsData();
        Log.d("jaRes", "is " + jsonArray_res);
        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setFirstName("self");
        companionNamesModel.setPatientId(patientId);
        companionNames.add(0, companionNamesModel);
        Log.d("jaRes", "is " + jsonArray_res);
        try {
            if (jsonArray_res != null && jsonArray_res.length() > 0) {
                for (int i = 0; i < jsonArray_res.length(); i++) {
                    JSONObject jsonobject1 = jsonArray_res.getJSONObject(i);
                    companionNamesModel = new CompanionNamesModel();
                    // Keys that are missing or JSON null are skipped, so that entry keeps whatever
                    // the model holds by default for that field.
                    if (!(jsonobject1.isNull("patientId"))) {
                        companionNamesModel.setPatientId(jsonobject1.getString("patientId"));
                    }
                    if (!(jsonobject1.isNull("firstName"))) {
                        String firstName = jsonobject1.getString("firstName");
                        companionNamesModel.setFirstName(firstName);
                    }

                    companionNames.add(companionNamesModel);
                }
                companionNamesAdapter = new CompanionNamesAdapter(this, android.R.layout.simple_dropdown_item_1line, companionNames);
                // A threshold of 0 lets the dropdown open without any typed text, together with
                // showDropDown on click.
                atCompanionName.setThreshold(0);
                atCompanionName.setAdapter(companionNamesAdapter);
            } else {
                atCompanionName.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the group dropdown from cached group data. Position 0 is a placeholder carrying the
     * current groupsID with no name, so three cached groups give four entries. Only a null cache
     * hides the field; an empty array still installs an adapter holding the placeholder.
     */
    private void getGoupNamesList() {
        groupNamesList = new ArrayList<>();
        jsonArray_res = PregAppApplication.getGroupsData();
        Log.d("jaRes", "is " + jsonArray_res);

        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setGroupId(groupsID);
        groupNamesList.add(0, companionNamesModel);
        Log.d("jaRes", "is " + jsonArray_res);
        try {
            if (jsonArray_res != null) {

                for (int i = 0; i < jsonArray_res.length(); i++) {
                    JSONObject jsonobject1 = jsonArray_res.getJSONObject(i);
                    companionNamesModel = new CompanionNamesModel();
                    if (!(jsonobject1.isNull("patientId"))) {
                        // This local shadows the field patientId only inside the loop; the
                        // logged-in id is untouched.
                        String patientId = jsonobject1.getString("patientId");
                        companionNamesModel.setPatientId(patientId);
                    }
                    Log.d("second PatientIT", "is " + jsonobject1.optString("patientId"));
                    if (!(jsonobject1.isNull("groupId"))) {
                        String groupId = jsonobject1.getString("groupId");
                        companionNamesModel.setGroupId(groupId);
                    }
                    if (!(jsonobject1.isNull("groupName"))) {
                        String groupName = jsonobject1.getString("groupName");
                        companionNamesModel.setGroupName(groupName);
                    }
                    Log.d("third PatientIT", "is " + jsonobject1.optString("groupName"));
                    groupNamesList.add(companionNamesModel);
                }
                Log.d("test", "companion names size is " + companionNames.size());
                companionGroupNamesAdapter = new CompanionGroupNamesAdapter(this, android.R.layout.simple_dropdown_item_1line, groupNamesList);
                atGroupMember.setAdapter(companionGroupNamesAdapter);
            } else {
                atGroupMember.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a group's members and rebuilds the companion list, starting with a local "Self"
     * entry for the logged-in patient. Whether the group is empty or not, a success resets the
     * selection to "Self" and PatId to patientId; only a non-empty group gets a new adapter.
     */
    private void getCompanionNamesLists(String group) {
        // Clearing empties the list object the current adapter may still hold, and a new list then
        // replaces the field so the response fills fresh storage.
        if (companionNames.size() > 0) {
            companionNames.clear();
        }
        companionNames = new ArrayList<>();
        companionNamesModel = new CompanionNamesModel();
        companionNamesModel.setFirstName("Self");
        companionNamesModel.setPatientId(patientId);
        companionNames.add(0, companionNamesModel);
        Log.d("whatjson", "is " + group);
        String getpatientsUrl = "https://dot.example/dot/api/patient/getPatientsList?groupId=" + group;
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(getpatientsUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("responsegroupmemb", String.valueOf(response));
                    // A "success" flag of false shows the server's "message" as a toast and leaves
                    // the lists as rebuilt above.
                    boolean status = response.getBoolean("success");
                    if (status) {
                        // Stores the whole "data" object and its "patients" array in the
                        // application caches, then reads the array straight back for parsing.
                        PregAppApplication.setCompanionTypeData(response.getJSONObject("data"));
                        PregAppApplication.setGroupsMembersData(response.getJSONObject("data").getJSONArray("patients"));
                        jsonArray_res = PregAppApplication.getGroupsMembersData();
                        Log.d("jaRes", "is " + jsonArray_res);
                        companionNamesModel = new CompanionNamesModel();
                        Log.d("jaRes", "is " + jsonArray_res);
                        try {
                            // A non-empty "patients" array appends one entry per member after
                            // "Self". For example, two members give a three-entry adapter with the
                            // members at positions 1 and 2.
                            if (jsonArray_res.length() > 0) {
                                ComapanionName = "Self";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    atCompanionName.setText(companionNames.get(0).getFirstName(), false);
                                }
                                PatId = patientId;
                                Log.d("currentid", "selected tab position is " + PatId);
                                for (int i = 0; i < jsonArray_res.length(); i++) {
                                    JSONObject jsonobject1 = jsonArray_res.getJSONObject(i);
                                    companionNamesModel = new CompanionNamesModel();
                                    if (!(jsonobject1.isNull("patientId"))) {
                                        String patientId = jsonobject1.getString("patientId");
                                        companionNamesModel.setPatientId(patientId);
                                    }
                                    Log.d("second PatientIT", "is " + jsonobject1.optString("patientId"));
                                    if (!(jsonobject1.isNull("firstName"))) {
                                        String firstName = jsonobject1.getString("firstName");
                                        companionNamesModel.setFirstName(firstName);
                                    }
                                    Log.d("second PatientName", "is " + jsonobject1.optString("firstName"));
                                    companionNames.add(companionNamesModel);
                                }
                                companionNamesAdapter = new CompanionNamesAdapter(PaytmActivity.this, android.R.layout.simple_dropdown_item_1line, companionNames);
                                atCompanionName.setAdapter(companionNamesAdapter);
                            } else {
                                ComapanionName = "Self";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    atCompanionName.setText(companionNames.get(0).getFirstName(), false);
                                }
                                PatId = patientId;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for every delivered response, even after a parse error, so any open
                // progress dialog is always closed.
                dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // An HTTP error response means the server replied, so a server-down toast is
                // shown; with no response at all, SessionTimeout.sessionLogin is called instead.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                }
            }
        });

        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        // Arguments are an initial timeout of 0 ms, at most one retry, and backoff multiplier 1.0,
        // so a retry keeps the same timeout.
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the hidden keyboard each time the screen becomes visible again, for example
        // after returning from PaymentActivity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows a progress dialog and requests the balance. For example, a "data" of "250" displays as
     * the balance label, then 250, then the currency symbol. With no response, the first failure
     * sets balanceRetried, logs in through SessionTimeout and calls this method again. A second
     * such failure shows the no-internet toast.
     */
    public void getPaytmBalance() {
        showProgressDialog();
        String balanceUrl = "https://dot.example/dot/api/patient/wallet/balance";
        VolleyGetRequest volleyGetRequest = new VolleyGetRequest(balanceUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                balanceRetried = false;
                try {
                    // org.json getString also returns a numeric value as text; a missing "data"
                    // key throws, and then only the dialog closes and the label keeps its earlier
                    // text.
                    String data = response.getString("data");
                    available_balance.setText(getString(R.string.avaliable_balance) + " " + data + " " + getString(R.string.Rs_icon));
                    dismissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));

                } else if (!balanceRetried) {
                    balanceRetried = true;
                    // onSuccess retries whatever the boolean result is, and the retry opens a new
                    // progress dialog of its own.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            getPaytmBalance();
                        }
                    }, PaytmActivity.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
        volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button closes this screen, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Non-cancelable, so back presses and outside taps are ignored and only Ok closes the refund
     * notice; the four footer dialogs below follow the same pattern.
     */
    public void returnRefund() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.returnRefund);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds at most five ads from the cached array; a null array gives an empty strip. An ad
     * without "file" gets no image URL, while a missing "adsUrl" or "adsDesc" throws and stops
     * before the adapter and timer are set up.
     */
    public void getAddDetails() {
        adModelArrayList = new ArrayList<AdModel>();
        JSONArray adds = PregAppApplication.getAdvertisement();
        try {
            for (int i = 0; adds != null && i < 5 && i < adds.length(); i++) {
                adModel = new AdModel();
                JSONObject jsonObject = adds.getJSONObject(i);
                if (!jsonObject.isNull("file")) {
                    JSONObject fileObject = jsonObject.getJSONObject("file");
                    advertisementUrl = "https://dot.example/dot/file/" + fileObject.getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }
                adModel.setAdsUrl(jsonObject.getString("adsUrl"));
                adModel.setAdsDesc(jsonObject.getString("adsDesc"));
                adModelArrayList.add(adModel);
            }
            AdViewPagerAdapter mAdapter = new AdViewPagerAdapter(this, adModelArrayList);
            advertisementStrip.setAdapter(mAdapter);
            // The Handler binds to the looper of the calling thread; posting to it moves the view
            // updates off the Timer's own thread.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {

                    // With three ads the pages go 0, 1, 2; when currentPage reaches 3 the close
                    // button appears and the strip returns to 0. With no ads, 0 already equals the
                    // size, so the close button shows on the first tick.
                    if (currentPage == adModelArrayList.size()) {
                        close_ad.setVisibility(View.VISIBLE);
                        currentPage = 0;
                    }
                    // Post-increment shows page currentPage and then moves the counter on for the
                    // next tick.
                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };
            // Advances the ad strip every 2.5 seconds
            swipeTimer = new Timer();
            // swipeTimer keeps only the newest Timer, and that is the one onDestroy cancels.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2500, 2500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread so it no longer posts updates for views of a destroyed
        // activity; the field is null when ads were never loaded.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the four footer views registered in onCreate; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.about_us:
                aboutUs();
                break;
            case R.id.contact_us:
                contactUs();
                break;
            case R.id.terms:
                termsandConditions();
                break;
            case R.id.privacy:
                privacyPolicy();
                break;
        }
    }

    /**
     * Shows the privacyPolicy string in a dialog that only its Ok button closes.
     */
    public void privacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.privacyPolicy);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the terms_conditions string in a dialog that only its Ok button closes.
     */
    public void termsandConditions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.terms_conditions);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the about string in a dialog that only its Ok button closes.
     */
    public void aboutUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.about);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the contact string in a dialog that only its Ok button closes.
     */
    public void contactUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleRegistration);
        builder.setCancelable(false);
        builder.setMessage(R.string.contact);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
