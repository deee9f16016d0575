/*
 * Loads paged notifications for a lab or pharmacy into a RecyclerView. onCreate sets up the list
 * and a scroll listener, then fetches page 1. Each response appends its items to the notifications
 * list, which the adapter reads, and refreshes the adapter. The loading flag blocks a second
 * request while one is in flight, and a failure with no server response triggers one re-login and
 * a retry.
 */
package com.evlevan.dot.labmodule;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.ServerRequests;
import com.evlevan.dot.services.VolleyGetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification inbox of a lab (type "Lab") or a pharmacy (type "Pharmacy"), loaded ten at a time;
 * the next page is fetched when the list is scrolled to its end.
 */
public class LabModuleNotifications extends BaseActivity {

    RecyclerView notificationsList;
    TextView empty_text;
    NotificationsAdapter adapter;
    /**
     * This list grows across pages and is never cleared here; the adapter binds straight from it.
     */
    ArrayList<JSONObject> notifications = new ArrayList<>();
    String type;
    int current_page = 1;
    /**
     * totalPages is zero until the first response arrives, so the scroll check current_page <
     * totalPages stays false and no second page is requested early.
     */
    int totalPages = 0;
    boolean loading = false;
    /**
     * Set before the single re-login attempt and reset on any successful response. A second
     * failure without a server response therefore shows the no-internet toast instead of looping.
     */
    boolean notificationsRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_module_notifications_screen);
        customActiobar("Notifications");
        // Any value other than exactly "Pharmacy", including a missing extra, selects the lab
        // endpoint below.
        type = getIntent().getStringExtra("type");

        notificationsList = findViewById(R.id.notifications_list);
        empty_text = findViewById(R.id.empty_text);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        notificationsList.setLayoutManager(layoutManager);
        adapter = new NotificationsAdapter();
        notificationsList.setAdapter(adapter);
        notificationsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: after page 1 of 3, ten items are loaded. When the item at position 9
                // becomes visible, 9 >= 10 - 1 holds, loading is false and 1 < 3, so page 2 is
                // requested.
                if (!loading && current_page < totalPages
                        && layoutManager.findLastVisibleItemPosition() >= notifications.size() - 1) {
                    current_page++;
                    getNotifications();
                }
            }
        });
        getNotifications();
    }

    private void getNotifications() {
        // Set before the request is queued so that scroll events arriving meanwhile do not start
        // another fetch.
        loading = true;
        showProgressDialog();
        // The page number and page size are appended to the base URL, so a page 2 request ends in
        // "2&pageSize=10". The base constant must therefore end where the page value goes.
        String url = ("Pharmacy".equals(type) ? ServerRequests.PharmacyNotificationsList : ServerRequests.LabNotificationsList)
                + current_page + "&pageSize=" + 10;
        VolleyGetRequest request = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                notificationsRetried = false;
                dismissDialog();
                loading = false;
                Log.d("notifications", response.toString());
                try {
                    JSONArray content = response.getJSONArray("content");
                    // totalPages is refreshed from every page, so a changed total takes effect at
                    // the next scroll check.
                    totalPages = response.getInt("totalPages");
                    for (int i = 0; i < content.length(); i++) {
                        notifications.add(content.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (notifications.isEmpty()) {
                    notificationsList.setVisibility(View.GONE);
                    empty_text.setText(getString(R.string.no_notifications));
                    empty_text.setVisibility(View.VISIBLE);
                } else {
                    notificationsList.setVisibility(View.VISIBLE);
                    empty_text.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                loading = false;
                // A non-null networkResponse means the server answered with an error, so there is
                // no retry. A null one means no response at all, which gets one re-login and a
                // repeat of the same page.
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else if (!notificationsRetried) {
                    notificationsRetried = true;
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            // The result flag is ignored; getNotifications runs again for the
                            // current page whatever onSuccess receives.
                            getNotifications();
                        }
                    }, LabModuleNotifications.this);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(request);
        // The DefaultRetryPolicy arguments are the initial timeout in milliseconds, the maximum
        // retry count and the backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // After finish, home still falls through to the superclass, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

    class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lab_notification_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject notification = notifications.get(position);
            holder.message.setText(notification.optString("adminMessageText", ""));
            holder.date.setText(notification.optString("adminMessageDate", ""));
            // isNull is true both for a missing "type" key and for a JSON null, and either case
            // leaves the label blank instead of showing "Type: null".
            if (notification.isNull("type")) {
                holder.notifType.setText("");
            } else {
                holder.notifType.setText("Type: " + notification.optString("type"));
            }
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView message, date, notifType;

            ViewHolder(View view) {
                super(view);
                message = view.findViewById(R.id.notif_message);
                date = view.findViewById(R.id.notif_date);
                notifType = view.findViewById(R.id.notif_type);
            }
        }
    }
}
