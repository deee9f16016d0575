/*
 * Shows comments in a RecyclerView, one row per CommentsModel, using the chat-list row layout and
 * DrChatListAdapter's holder. Each row shows the patient's name, the comment text, the converted
 * creation date and the patient's picture. The picture address is a fixed media address followed
 * by the patient image name, and a bundled placeholder is used when that name is absent. No click
 * handling is attached to rows here.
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

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.CommentsModel;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<DrChatListAdapter.ViewHolder> {

    /**
     * May be null, and getItemCount then reports zero rows.
     */
    List<CommentsModel>comments;


    Activity activity;

    ImageLoader img;


    public CommentsAdapter(Activity activity, List<CommentsModel> comments) {
        this.activity = activity;
        this.comments = comments;
    

    }



    @Override
    public DrChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_chatlist_item, null);
        // Binds with DrChatListAdapter's holder, which finds the same view ids in
        // doctor_chatlist_item.
        DrChatListAdapter.ViewHolder holder = new DrChatListAdapter.ViewHolder(v);
        return holder;



    }

    @Override
    public void onBindViewHolder(final DrChatListAdapter.ViewHolder holder, final int position) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://media.example/dot/file/");
        CommentsModel comment = comments.get(position);
        // Appending a null image name writes the text "null", and the check below relies on that
        // to choose the placeholder.
        stringBuilder.append(comment.getPatient_image());
        final String Url = stringBuilder.toString();

        holder.patientName.setText(comment.getPatient());
        holder.patientMessage.setText(comment.getComment());

        String date = comment.getCreationDate();
        // The raw creation date string is passed as it is, so its format must suit
        // DateConverter.dateConvert.
        String calucatedTime = DateConverter.dateConvert(date);
        holder.messageTime.setText(calucatedTime);

        // for setting profile images//
        try {
            // Any exception raised while loading or setting the image is caught below and dropped,
            // so the name, text and time still show.
            if (!Url.contains("null")) {
                // A new ImageLoader is created for each bound row.
                img = new ImageLoader(activity);

                img.DisplayImage(Url, holder.patientImage);

            } else {
                holder.patientImage.setImageResource(R.mipmap.sender_pic);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        if (comments != null) {
            return comments.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the same view ids as DrChatListAdapter.ViewHolder, but onCreateViewHolder and
     * onBindViewHolder in this class use that other holder.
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
