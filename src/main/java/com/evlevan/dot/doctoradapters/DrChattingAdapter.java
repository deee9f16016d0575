/*
 * Shows the messages of one conversation, each ChatModel in a dr_chatting_item row. bind compares
 * the message's username with the logged-in user name given to the constructor. Messages from
 * anyone else fill the sender views, and the user's own messages fill the receiver views. Each
 * time is reformatted by split unless the created date is the text "null". Because getItemViewType
 * returns the position, each row gets a holder created for that position.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.content.Context;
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

public class DrChattingAdapter extends RecyclerView.Adapter<DrChattingAdapter.ViewHolder> {
    private Activity activity;
    ImageLoader img;
    private List<ChatModel> messagesModelsArrayList;
    public static final String TAG_Patient_Chatting_Adapter="DoctorChattingAdapter";

    String loginUserName;
    String messageTime = "null";
    Context context;

    public DrChattingAdapter(Activity activity, List<ChatModel> messagesModelsArrayList,String loginUserName) {

        // Must not be null, since bind calls equals on it.
        this.loginUserName=loginUserName;
        this.activity = activity;
        this.messagesModelsArrayList = messagesModelsArrayList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dr_chatting_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // bind declares ParseException, which is caught and printed here, so the row keeps
            // whatever bind set before it was thrown.
            holder.bind(getItem(position));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * The list must not be null, and a position outside it throws.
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
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position and visibility set by an earlier bind never carries over to another message.
        return position;
    }



    /**
     * Inner rather than static, so bind can read the enclosing adapter's loginUserName.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView senderMessage,receiverMessage,senderMessageTime,receiverMessageTime;

        ImageView senderProfileImage,receiverProfileImage;



        ViewHolder(final View itemView) {
            super(itemView);

            senderMessage=(TextView)itemView.findViewById(R.id.sender_message);
            receiverMessage=(TextView)itemView.findViewById(R.id.receiver_message);
            senderMessageTime=(TextView)itemView.findViewById(R.id.sender_message_time);
            receiverMessageTime=(TextView)itemView.findViewById(R.id.receiver_message_time);
            senderProfileImage=(ImageView)itemView.findViewById(R.id.senderProfile_image);
            receiverProfileImage=(ImageView)itemView.findViewById(R.id.receiverProfile_image);

        }

        /**
         * Same parsing as DrChatListAdapter.split: the date part goes through DateConverter and
         * only hours and minutes of the time are kept, so a time part of 09:30:12 becomes 09:30.
         */
        public String split(String date) {
            String[] part = date.split(" ");
            String part1 = part[0];
            String[] parts = part[1].split(":");
            String part2 = parts[0];
            String part3 = parts[1];
            String time = part2 + ":" + part3;
            String date1 = DateConverter.dateConvert(part1);
            time = date1 + " " + time;
            return time;
        }



        public void bind(ChatModel messagesModelClass) throws ParseException {


            // A differing username sends the message to the sender views, and a matching one to
            // the receiver views; with loginUserName "dr1", a message from "pt7" takes the sender
            // branch.
            if (!loginUserName.equals(messagesModelClass.username)) {

                senderMessage.setText(messagesModelClass.message);
                senderMessage.setVisibility(View.VISIBLE);
                // A created date stored as the text "null" leaves the time view's text unchanged,
                // but the view is still made visible.
                if(!"null".equals(messagesModelClass.getCreatedDate())) {

                    String time = split(messagesModelClass.getCreatedDate());
                    senderMessageTime.setText(time);
                }
                senderMessageTime.setVisibility(View.VISIBLE);
            }

            else {

                receiverMessage.setText(messagesModelClass.message);
                receiverMessage.setVisibility(View.VISIBLE);

                if(!"null".equals(messagesModelClass.getCreatedDate())) {

                    String time = split(messagesModelClass.getCreatedDate());
                    receiverMessageTime.setText(time);
                }
                receiverMessageTime.setVisibility(View.VISIBLE);
            }



        }
        @Override
        public void onClick(View view) {

        }

    }
}
