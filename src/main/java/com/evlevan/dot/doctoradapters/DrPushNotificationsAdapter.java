/*
 * Lists a doctor's push notifications, showing each item's message, date and type, and routes a
 * tap by the notification type. Cancellation and appointment-request notifications open
 * DrNotifications; chat notifications open DoctorChatting with the patient id, doctor id and
 * patient name as extras. Taps on any other type do nothing.
 */
package com.evlevan.dot.doctoradapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.Doctor.DrNotifications;
import com.evlevan.dot.PatientModels.NotificationsModel;
import com.evlevan.dot.R;

import java.util.List;

public class DrPushNotificationsAdapter extends  RecyclerView.Adapter<DrPushNotificationsAdapter.ViewHolder>  {
    Context context;
    /**
     * May be null; getItemCount then reports zero rows, so the list shows nothing instead of
     * failing.
     */
    List<NotificationsModel> NotificationsModelList;


    public DrPushNotificationsAdapter(Context context, List<NotificationsModel> NotificationsModelList) {
        this.context=context;
        this.NotificationsModelList=NotificationsModelList;
    }

    //this method is bulding a new View when ever it is needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view; RecyclerView attaches the row when it places it.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.drpush_notifications_list_item,null);
        return new ViewHolder(view);
    }

    //this method binds viewHolder to correspondingData pased
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener bound to this row reads this notification and not the one at
        // the position when it is later clicked.
        final NotificationsModel notification=NotificationsModelList.get(position);
        holder.message.setText(notification.getMessage());
        holder.date.setText(notification.getDate());
        holder.notifiTypee.setText("Type: "+notification.getType());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Type strings are matched exactly and case-sensitively, so a variant spelling
                // falls through to no action.
                if((notification.getType().equals("Cancel Appointment")) || (notification.getType().equals("Appointment Request"))) {
                    Intent intent = new Intent(context, DrNotifications.class);
                    context.startActivity(intent);
                }
                else if(notification.getType().equals("chat"))
                {
                    Intent intent = new Intent(context, DoctorChatting.class);
                    // The ids are converted with String.valueOf, so the chat screen receives them
                    // as strings whatever type the model returns.
                    intent.putExtra("PatientId", String.valueOf(notification.getPatientId()));
                    intent.putExtra("DoctorId", String.valueOf(notification.getProviderId()));
                    intent.putExtra("PATIENT_NAME", notification.getFirstName());
                    Log.d("ghjk","is "+notification.getFirstName());
                    // Tells the chat screen that it was opened from this notifications list.
                    intent.putExtra("activityValue","drPushnotifications");
                    context.startActivity(intent);

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        if (NotificationsModelList != null)
            return NotificationsModelList.size();
        else
            return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the three text views found once per inflated row, so binding only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView message,date,notifiTypee;
        ViewHolder(View view)
        {
            super(view);
            message=(TextView)view.findViewById(R.id.messagedoc);
            date=(TextView)view.findViewById(R.id.datedoc);
            notifiTypee=(TextView)view.findViewById(R.id.nitif_type);
        }

    }
}
