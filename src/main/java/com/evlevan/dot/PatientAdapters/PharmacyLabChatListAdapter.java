/*
 * Lists pharmacy and lab chat conversations in a RecyclerView, one DrChatListModel per row,
 * showing the name, last message, a formatted time and a fixed sender picture. The host can
 * register two optional callbacks for taps: ClickListener fires for the image layout and Click for
 * the detail layout. Each receives the tapped view and the row position captured at bind time.
 * While a callback is unset, taps on its area do nothing.
 */
package com.evlevan.dot.PatientAdapters;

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
import com.evlevan.dot.doctormodels.DrChatListModel;
import com.evlevan.dot.services.DateConverter;

import java.util.List;

public class PharmacyLabChatListAdapter extends RecyclerView.Adapter<PharmacyLabChatListAdapter.ViewHolder> {

    List<DrChatListModel> chatListModels;
    Activity activity;
    String opId;

    /**
     * Invoked when the image layout of a row is tapped.
     */
    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }

    ClickListener clickListener;

    /**
     * Invoked when the detail layout of a row is tapped; it is registered through
     * setImgClickListener.
     */
    public interface Click {
        public void ItemClick(View view, int position);
    }

    Click click;

    public PharmacyLabChatListAdapter(Activity activity, List<DrChatListModel> chatListModels, String opId) {
        this.activity = activity;
        this.chatListModels = chatListModels;
        this.opId = opId;
    }

    @Override
    public PharmacyLabChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout attributes from the XML are not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_chatlist_item, null);
        return new PharmacyLabChatListAdapter.ViewHolder(v);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImgClickListener(Click click) {
        this.click = click;
    }

    @Override
    public void onBindViewHolder(final PharmacyLabChatListAdapter.ViewHolder holder, final int position) {
        DrChatListModel chatListModel = chatListModels.get(position);
        holder.pharmacyLabName.setText(chatListModel.getPharmacyLabName());
        holder.lastMessage.setText(chatListModel.getMessage());
        // createdDate must be non-null and contain a space followed by a time with a colon, or
        // split throws.
        holder.messageTime.setText(split(chatListModel.getCreatedDate()));
        holder.image.setImageResource(R.mipmap.sender_pic);

        // position is the value from this bind; a row only reports a new position after it is
        // bound again.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.ItemClicked(view, position);
                }
            }
        });
        holder.layoutone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (click != null) {
                    click.ItemClick(view, position);
                }
            }
        });
    }

    /**
     * Splits on spaces and keeps the hours and minutes of the second token, so a time of 09:05:59
     * becomes 09:05. The first token goes to DateConverter.dateConvert.
     */
    public String split(String date) {
        String[] part = date.split(" ");
        String[] parts = part[1].split(":");
        String time = parts[0] + ":" + parts[1];
        return DateConverter.dateConvert(part[0]) + " " + time;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (chatListModels != null) {
            return chatListModels.size();
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pharmacyLabName, lastMessage, messageTime;
        ImageView image;
        LinearLayout layout;
        RelativeLayout layoutone;

        ViewHolder(final View itemView) {
            super(itemView);
            pharmacyLabName = (TextView) itemView.findViewById(R.id.PatientName);
            lastMessage = (TextView) itemView.findViewById(R.id.patientMessage);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            image = (ImageView) itemView.findViewById(R.id.patientImage);
            layout = (LinearLayout) itemView.findViewById(R.id.imageLayout);
            layoutone = (RelativeLayout) itemView.findViewById(R.id.detail_layout);
        }
    }
}
