/*
 * Shows a chat conversation in a RecyclerView, one ChatModel per row, taken from a list the caller
 * owns and may keep changing. Each row inflates a layout with two message bubbles, each with its
 * own timestamp. bind shows one pair and hides the other, choosing by comparing the message's
 * username with the logged-in user name given to the constructor. Timestamps are shortened by
 * split and formatted through DateConverter. Because getItemViewType returns the position, every
 * row has its own view type, so a holder is only reused for the same position.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.ChatModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.DateConverter;

import java.util.List;

public class PatChattingAdapter extends RecyclerView.Adapter<PatChattingAdapter.ViewHolder> {
    private Activity activity;
    private List<ChatModel> messagesModelsArrayList;
    String loginUserName;

    public PatChattingAdapter(Activity activity, List<ChatModel> messagesModelsArrayList, String loginUserName) {
        this.loginUserName = loginUserName;
        this.activity = activity;
        this.messagesModelsArrayList = messagesModelsArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied, and RecyclerView supplies default layout params instead.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dr_chatting_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bind(getItem(position));
    }

    /**
     * Returns the model straight from the shared list; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ChatModel getItem(int position) {
        return messagesModelsArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        return messagesModelsArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderMessage, receiverMessage, senderMessageTime, receiverMessageTime;

        ViewHolder(final View itemView) {
            super(itemView);
            senderMessage = (TextView) itemView.findViewById(R.id.sender_message);
            receiverMessage = (TextView) itemView.findViewById(R.id.receiver_message);
            senderMessageTime = (TextView) itemView.findViewById(R.id.sender_message_time);
            receiverMessageTime = (TextView) itemView.findViewById(R.id.receiver_message_time);
        }

        /**
         * Keeps the date token plus the hours and minutes of a timestamp. The input is split on
         * spaces and the second token on colons, so a time part of 14:30:45 becomes 14:30, and the
         * first token goes to DateConverter.dateConvert. The input needs a space followed by a
         * token with a colon, or an ArrayIndexOutOfBoundsException is thrown. Anything after a
         * second space is dropped.
         */
        public String split(String date) {
            String[] part = date.split(" ");
            String[] parts = part[1].split(":");
            String time = parts[0] + ":" + parts[1];
            return DateConverter.dateConvert(part[0]) + " " + time;
        }

        /**
         * Messages from any user other than loginUserName fill the sender views, and the logged-in
         * user's own messages fill the receiver views. Both branches set the other pair GONE, so a
         * holder never shows both. loginUserName must not be null.
         */
        public void bind(ChatModel chatModel) {
            if (!loginUserName.equals(chatModel.username)) {
                senderMessage.setText(chatModel.message);
                senderMessage.setVisibility(View.VISIBLE);
                // The literal string "null" marks a missing date. In that case the time view keeps
                // its current text but is still made visible. A real null would reach split and
                // throw.
                if (!"null".equals(chatModel.getCreatedDate())) {
                    senderMessageTime.setText(split(chatModel.getCreatedDate()));
                }
                senderMessageTime.setVisibility(View.VISIBLE);
                receiverMessage.setVisibility(View.GONE);
                receiverMessageTime.setVisibility(View.GONE);
            } else {
                receiverMessage.setText(chatModel.message);
                receiverMessage.setVisibility(View.VISIBLE);
                if (!"null".equals(chatModel.getCreatedDate())) {
                    receiverMessageTime.setText(split(chatModel.getCreatedDate()));
                }
                receiverMessageTime.setVisibility(View.VISIBLE);
                senderMessage.setVisibility(View.GONE);
                senderMessageTime.setVisibility(View.GONE);
            }
        }
    }
}
