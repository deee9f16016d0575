/*
 * Turns ChatModel items into chat rows. Each row holds a sender and a receiver message pair, and
 * bind shows one pair and hides the other. The choice depends on whether the message's username
 * equals the login name given to the constructor. The adapter keeps the caller's list reference,
 * so the activity sets a new adapter whenever it rebuilds the list.
 */
package com.evlevan.dot.labmodule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.ChatModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.DateConverter;
import com.evlevan.dot.services.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class LabOrdersChattingAdapter extends RecyclerView.Adapter<LabOrdersChattingAdapter.ViewHolder> {
    private Activity activity;
    private List<ChatModel> messagesModelsArrayList;
    ImageLoader img;
    String Sender_img_url, Receiver_img_url, loginUserName;

    public LabOrdersChattingAdapter(Activity activity, List<ChatModel> messagesModelsArrayList, String loginUserName) {
        this.loginUserName = loginUserName;
        this.activity = activity;
        // The list is stored by reference, not copied, so changes the caller makes to it show up
        // here.
        this.messagesModelsArrayList = messagesModelsArrayList;
    }

    @Override
    public LabOrdersChattingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.laborders_chatting_item, null);
        LabOrdersChattingAdapter.ViewHolder holder = new LabOrdersChattingAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LabOrdersChattingAdapter.ViewHolder holder, int position) {
        try {
            holder.bind(getItem(position));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public ChatModel getItem(int position) {
        return messagesModelsArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of failing.
        int chatCount = 0;
        if (messagesModelsArrayList != null) {
            chatCount = messagesModelsArrayList.size();
        }
        return chatCount;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderMessage, receiverMessage, senderMessageTime, receiverMessageTime;
        ImageView senderProfileImage, receiverProfileImage;

        ViewHolder(View itemView) {
            super(itemView);
            senderMessage = (TextView) itemView.findViewById(R.id.sender_message);
            receiverMessage = (TextView) itemView.findViewById(R.id.receiver_message);
            senderMessageTime = (TextView) itemView.findViewById(R.id.sender_message_time);
            receiverMessageTime = (TextView) itemView.findViewById(R.id.receiver_message_time);
            senderProfileImage = (ImageView) itemView.findViewById(R.id.senderProfile_image);
            receiverProfileImage = (ImageView) itemView.findViewById(R.id.receiverProfile_image);
        }

        /**
         * Expects createdDate as "date time" with a colon in the time. It keeps hour and minute
         * and converts the date part with DateConverter.dateConvert. For example, "X 14:05:33"
         * becomes dateConvert("X") + " 14:05". A value without a space or colon throws
         * ArrayIndexOutOfBoundsException, which the ParseException catch in onBindViewHolder does
         * not handle.
         */
        public String split(String dateString) {
            String[] dateString1 = dateString.split(" ");
            String datnew = dateString1[0];
            String dataString = dateString1[1];
            String[] dataString2 = dataString.split(":");
            String time1 = dataString2[0];
            String time2 = dataString2[1];
            String dateConvert = DateConverter.dateConvert(datnew);
            return dateConvert + " " + time1 + ":" + time2;
        }

        public void bind(ChatModel messageModel) throws ParseException {
            // Messages from other users fill the sender views and the user's own messages fill the
            // receiver views. Both pairs have their visibility set on every bind because holders
            // are recycled between rows. The profile images are never changed here.
            if (!loginUserName.equals(messageModel.username)) {
                    senderMessage.setText(messageModel.message);
                    senderMessage.setVisibility(View.VISIBLE);
                    String messageTime = split(messageModel.getCreatedDate());
                    senderMessageTime.setText(messageTime);
                    senderMessageTime.setVisibility(View.VISIBLE);
                    receiverMessage.setVisibility(View.GONE);
                    receiverMessageTime.setVisibility(View.GONE);

            } else {
                receiverMessage.setText(messageModel.message);
                receiverMessage.setVisibility(View.VISIBLE);
                String messageTime = split(messageModel.getCreatedDate());
                receiverMessageTime.setText(messageTime);
                receiverMessageTime.setVisibility(View.VISIBLE);
                senderMessage.setVisibility(View.GONE);
                senderMessageTime.setVisibility(View.GONE);
            }
        }
    }
}
