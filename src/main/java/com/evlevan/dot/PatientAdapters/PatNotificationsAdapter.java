/*
 * Shows a patient's appointment-booking notifications and lets them cancel a booking still in the
 * requested state. Binding writes the date, status, doctor, reason, call type and slot time, then
 * colours the status per booking state and shows the more menu only for "requested". The menu's
 * cancel item calls cancelAppointment. It posts to the cancel endpoint for the id held in the
 * bookingID field and shows a progress dialog until a reply arrives. pd and bookingID are
 * adapter-wide fields, not per row.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.doctormodels.NotificationsModelDr;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatNotificationsAdapter extends RecyclerView.Adapter<PatNotificationsAdapter.MyViewHolder>{


    private ArrayList<NotificationsModelDr> notificationsModelDrs;
    Context context;
    /**
     * Holds the dialog from the latest showProgressDialog call so dismissDialog can close it from
     * the request callbacks.
     */
    ProgressDialog pd;
    /**
     * Set when a row's more button is tapped and read when the cancel request is built. Because
     * every row shares it, the value comes from the most recently opened menu.
     */
    String bookingID;

    public PatNotificationsAdapter(Context context, ArrayList<NotificationsModelDr> notificationsModelDrs) {
        this.context=context;
        this.notificationsModelDrs = notificationsModelDrs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pat_notifications_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final NotificationsModelDr notificationsModelDr = notificationsModelDrs.get(position);

        holder.date.setText(notificationsModelDr.getDate());
        holder.status.setText("Status: "+notificationsModelDr.getBookingStatus());
        holder.name.setText("Doctor Name : "+notificationsModelDr.getname());
        holder.reason.setText("Reason  : "+notificationsModelDr.getReason());

        // Cleared first so a recycled holder does not keep the previous row's call type. A
        // non-null value matching none of the cases below, or a null one, leaves the line blank.
        holder.tvCalltype.setText("");
        if (notificationsModelDr.getCallType()!=null)
        {
            // Matching is exact and case-sensitive: "video" shows Video, while "audio" and the
            // alternate spelling below both show Audio.
            if (notificationsModelDr.getCallType().equals("video"))
            {
                holder.tvCalltype.setText("Call Type  : Video");
            }
           else if (notificationsModelDr.getCallType().equals("audio"))
            {
                holder.tvCalltype.setText("Call Type  :Audio");
            }
            else if (notificationsModelDr.getCallType().equals("\u00e4udio"))
            {
                holder.tvCalltype.setText("Call Type  :Audio");
            }

        }

        // A null start time hides the slot line. The other branch sets VISIBLE again for recycled
        // holders.
        if (notificationsModelDr.getAppointmentStartTime()!=null)
        {
            holder.tvAppointmentTime.setVisibility(View.VISIBLE);
            holder.tvAppointmentTime.setText("Slot Time  : "+notificationsModelDr.getAppointmentStartTime());
        }
        else
        {
            holder.tvAppointmentTime.setVisibility(View.GONE);
        }

        // Hidden by default; only the "requested" branch shows it, so only pending requests offer
        // the cancel menu.
        holder.more_btn.setVisibility(View.GONE);
        // Each known status gets its own colour. The note shows only for "accepted" and
        // "requested". Any other status falls to the last branch: colorPrimary, with the note
        // hidden.
        if (notificationsModelDr.getBookingStatus().equals("accepted")) {

            holder.status.setTextColor(context.getResources().getColor(R.color.light_green));
            holder.tvNote.setVisibility(View.VISIBLE);
        }
        else if (notificationsModelDr.getBookingStatus().equals("rejected")){

            holder.status.setTextColor(context.getResources().getColor(R.color.color_red));
            holder.tvNote.setVisibility(View.GONE);
        }
        else if (notificationsModelDr.getBookingStatus().equals("reschedule")) {

            holder.status.setTextColor(context.getResources().getColor(R.color.color_blue));
            holder.tvNote.setVisibility(View.GONE);
        }

        else if (notificationsModelDr.getBookingStatus().equals("requested")) {

            holder.more_btn.setVisibility(View.VISIBLE);
            holder.tvNote.setVisibility(View.VISIBLE);
            holder.status.setTextColor(context.getResources().getColor(R.color.black));

        }
        else if (notificationsModelDr.getBookingStatus().equals("expired")) {

            holder.tvNote.setVisibility(View.GONE);
            holder.status.setTextColor(context.getResources().getColor(R.color.primary_light));

        }

        else if (notificationsModelDr.getBookingStatus().equals("cancelled")) {

            holder.status.setTextColor(context.getResources().getColor(R.color.tabs_background));
            holder.tvNote.setVisibility(View.GONE);

        }

        else {
            holder.status.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.tvNote.setVisibility(View.GONE);

        }



        // Final local so the anonymous listener can use the button as the popup's anchor.
        final ImageView moreBtn = holder.more_btn;
        holder.more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copied at tap time so the cancel that follows targets this row's booking.
                bookingID  = notificationsModelDr.getBookingID();



                PopupMenu popup = new PopupMenu(context,moreBtn);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.booking_menu);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            // Returning true marks the click as handled; any other menu item
                            // returns false and is left to the default handling.
                            case R.id.cancel_appt: {

                                cancelAppointment(holder.more_btn);

                                return true;}


                            default :
                                return false;


                        }


                    }
                });

                popup.show();//showing popup menu
            }
        });



    }

    /**
     * Sends an empty JSON object to the cancel URL built from bookingID. The progress dialog is
     * shown before queuing, and both callbacks dismiss it. On success, the row's more button
     * passed in as imageView is hidden and PatientMenu is started from the adapter's context. On
     * error, a toast asks the user to retry.
     */
    private void cancelAppointment(final ImageView imageView) {


        JSONObject jsonObject = new JSONObject();
        showProgressDialog();
        VolleyPostRequestNew cancelRequest = new VolleyPostRequestNew("https://clinic.example/dot/api/tele-medicine/cancel/"+bookingID, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                imageView.setVisibility(View.GONE);

                context.startActivity(new Intent(context, PatientMenu.class));
                Log.d("devlog","test resp for cancelling order is :  "+response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                Toast.makeText(context, "Unable to cancel appointment, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        PregAppApplication.getInstance().addToRequestQueue(cancelRequest);
        // Zero initial timeout, one retry and a backoff multiplier of 1, set after the request is
        // queued.
        cancelRequest.setRetryPolicy(new DefaultRetryPolicy( 0, 1, 1));






    }

    @Override
    public int getItemCount() {
        // Counts the list given at construction; it is never changed here.
        return notificationsModelDrs.size();
    }
    /**
     * Caches every view the row layout exposes. Only the text views and more_btn are written by
     * onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView details, name, date, status,reason,tvCalltype,tvAppointmentTime,tvNote;
        ImageView accept_btn,reject_btn,more_btn;
        LinearLayout btn_lay;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
            status = (TextView) view.findViewById(R.id.status);
            reason = (TextView) view.findViewById(R.id.reason);
            tvNote = (TextView) view.findViewById(R.id.note);
            btn_lay = (LinearLayout) view.findViewById(R.id.btn_lay);
            accept_btn = (ImageView) view.findViewById(R.id.btn_accept);
            reject_btn = (ImageView) view.findViewById(R.id.btn_reject);
            more_btn = (ImageView) view.findViewById(R.id.more_menu);
            tvCalltype = (TextView) view.findViewById(R.id.call_type);
            tvAppointmentTime = (TextView) view.findViewById(R.id.txt_appointment_time);


        }
    }


    /**
     * Makes a new dialog on each call and replaces pd. It is set non-cancelable so the user cannot
     * back out while the cancel request is pending.
     */
    public void showProgressDialog()
    {
        pd = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        pd.show();
        pd.setCancelable(false);

    }

    /**
     * The null check covers a dismiss before any dialog was ever shown.
     */
    public void dismissDialog()
    {
        if(pd!=null)
            pd.dismiss();
    }
}
