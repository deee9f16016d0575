/*
 * Lists a doctor's chat conversations, one row per DrChatListModel, showing the patient's name,
 * the message, a reformatted creation time and the patient's picture. Two separate callbacks can
 * be set, one fired by taps on the image area (imageLayout) and one by taps on the details area
 * (detail_layout), and each receives the row's position. Times go through split, which keeps the
 * hour and minute and hands the date part to DateConverter.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DrChatList;
import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.DrChatListModel;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;

import java.util.List;

public class DrChatListAdapter extends RecyclerView.Adapter<DrChatListAdapter.ViewHolder> {

    /**
     * May be null, and getItemCount then reports zero rows.
     */
    List<DrChatListModel> drChatListModels;


    Activity activity;
    ImageLoader img;

    String opId;
    /**
     * Callback for taps on a row's imageLayout.
     */
    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }


    ClickListener clickListener;



   /**
    * Callback for taps on a row's detail_layout.
    */
   public interface Click
   {
       public void ItemClick(View view, int position);
   }

    Click click;

    public DrChatListAdapter(Activity activity, List<DrChatListModel> drChatListModels,String opId) {
        this.activity = activity;
        this.drChatListModels = drChatListModels;
        this.opId=opId;

    }



    @Override
    public DrChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_chatlist_item, null);
        DrChatListAdapter.ViewHolder holder = new DrChatListAdapter.ViewHolder(v);
        return holder;

    }

    /**
     * Takes a DrChatList, which must implement ClickListener for this assignment to compile. The
     * field is read when a tap happens, so setting it after rows are bound still takes effect.
     */
    public void setImageClickListener(DrChatList clickListener)
    {
        this.clickListener=clickListener;
    }

    /**
     * DrChatList must also implement Click, and the field is read at tap time, as with the image
     * listener.
     */
    public void setRowClickListener(DrChatList click)
    {
        this.click=click;
    }

    @Override
    public void onBindViewHolder(final DrChatListAdapter.ViewHolder holder, final int position) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://media.example/dot/file/");
        DrChatListModel drChatListModel = drChatListModels.get(position);
        // A null file name appends the text "null", which makes the row use the placeholder
        // picture below.
        stringBuilder.append(drChatListModel.getNewFileName());
        final String Url = stringBuilder.toString();

        holder.patientName.setText(drChatListModel.getPatientName());
        holder.patientMessage.setText(drChatListModel.getMessage());

        // changing the time format//
        String date = drChatListModel.getCreatedDate();
       // The created date must contain a space and a colon, or split throws.
       String calucatedTime =  split(date);
        holder.messageTime.setText(calucatedTime);

        // for setting profile images//
        try {
            // Exceptions from loading or setting the image are caught below and ignored, so the
            // texts stay set.
            if (!Url.contains("null")) {
                // A new ImageLoader is created for each bound row.
                img = new ImageLoader(activity);

                img.DisplayImage(Url, holder.patientImage);

            } else {
                holder.patientImage.setImageResource(R.mipmap.sender_pic);
            }

        } catch (Exception e) {
        }


        // Listeners are attached again on every bind, replacing those from the holder's previous
        // row, and each callback receives the position passed to this bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No callback has to be set: a tap with none set does nothing.
                if(clickListener!=null)
                {
                    clickListener.ItemClicked(view,position);
                }
            }
        });
        holder.layoutone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(click!=null)
                {
                    click.ItemClick(view,position);
                }
            }
        });

    }

    /**
     * Expects date text, a space, then a time with hours and minutes separated by a colon; without
     * a space or a colon the array access throws. For a time part of 14:05:30 the result is the
     * converted date part, a space and 14:05, and anything after a second space is dropped.
     */
    public String split(String date) {
        String[] part = date.split(" ");
        String part1 = part[0];

        String[] parts = part[1].split(":");
        String part2 = parts[0];
        String part3 = parts[1];
        String time = part2 + ":" + part3;
        String date1=DateConverter.dateConvert(part1);
        time = date1 + " " + time;
        return time;
    }

    @Override
    public int getItemCount() {
        if (drChatListModels != null) {
            return drChatListModels.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Finds the chat row views once per holder, and CommentsAdapter binds its rows with this
     * holder too.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView patientName, patientMessage, messageTime, unreadMessage;

        ImageView patientImage;

        LinearLayout layout;

        RelativeLayout layoutone;

        ViewHolder(final View itemView) {
            super(itemView);

            patientName = (TextView) itemView.findViewById(R.id.PatientName);
            patientMessage = (TextView) itemView.findViewById(R.id.patientMessage);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            patientImage = (ImageView) itemView.findViewById(R.id.patientImage);
            unreadMessage = (TextView) itemView.findViewById(R.id.unread);
            layout = (LinearLayout) itemView.findViewById(R.id.imageLayout);
            layoutone = (RelativeLayout) itemView.findViewById(R.id.detail_layout);


        }
    }

}
