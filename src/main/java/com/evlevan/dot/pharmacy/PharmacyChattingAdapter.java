/*
 * Renders the message list of the pharmacy chat screen, with one pharma_chatting_item row for each
 * ChatModel. The activity passes in the list and the logged-in user name. A row shows its message
 * on the sender side when the message's username differs from that name and on the receiver side
 * when it matches, with a timestamp cut down to the converted date plus hours and minutes.
 */
package com.evlevan.dot.pharmacy;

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

public class PharmacyChattingAdapter extends RecyclerView.Adapter<com.evlevan.dot.pharmacy.PharmacyChattingAdapter.ViewHolder> {
    private Activity activity;
    private List<ChatModel> messagesModelsArrayList;
    String loginUserName,Receiver_img_url, Sender_img_url;
    ImageLoader img;

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public PharmacyChattingAdapter(Activity activity, List<ChatModel> messagesModels, String loginName) {
        this.loginUserName = loginName;
        this.activity = activity;
        this.messagesModelsArrayList = messagesModels;
    }

    @Override
    public com.evlevan.dot.pharmacy.PharmacyChattingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the item layout's root are
        // not applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pharma_chatting_item, null);
        com.evlevan.dot.pharmacy.PharmacyChattingAdapter.ViewHolder holder = new com.evlevan.dot.pharmacy.PharmacyChattingAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PharmacyChattingAdapter.ViewHolder holder, int position) {
        try {
            // A ParseException from date conversion is only logged, which leaves that row's views
            // as they were inflated.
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
        // A null list is shown as empty.
        if (messagesModelsArrayList != null) {
            return messagesModelsArrayList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position as the view type gives every row its own type. A holder is therefore
     * only rebound to its own position, so bind, which only makes views visible, never leaves
     * another row's side showing.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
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
         * Expects a date, a space, then a time with colons. For "<date> 14:35:20" it returns the
         * DateConverter result for the date followed by 14:35, dropping the seconds. Input without
         * a space or a colon throws ArrayIndexOutOfBoundsException.
         */
        public String split(String date) {
            String[] dateTime = date.split(" ");
            String tempDate = dateTime[0];
            String tempTime = dateTime[1];
            String[] time = tempTime.split(":");
            String hours = time[0];
            String minutes = time[1];
            String convertDate = DateConverter.dateConvert(tempDate);
            return convertDate + " " + hours + ":" + minutes;
        }

        public void bind(ChatModel chatModel) throws ParseException {
            // Messages from anyone other than the logged-in user fill the sender views, and the
            // user's own messages fill the receiver views.
            if (!loginUserName.equals(chatModel.username)) {
                senderMessage.setText(chatModel.message);
                senderMessage.setVisibility(View.VISIBLE);
                String editedTime  = split(chatModel.getCreatedDate());
                senderMessageTime.setText(editedTime);
                senderMessageTime.setVisibility(View.VISIBLE);
            } else {
                receiverMessage.setText(chatModel.message);
                receiverMessage.setVisibility(View.VISIBLE);
                String editedTime  = split(chatModel.getCreatedDate());
                receiverMessageTime.setText(editedTime);
                receiverMessageTime.setVisibility(View.VISIBLE);
            }
        }
    }
}
