/*
 * Binds notification items to rows that show a message and a date, plus either an image thumbnail
 * loaded with Glide or a play button for other attachments. Tapping play records the item's file
 * type in the static fileType field and opens NotifPlayerActivity with the file and file name.
 * Tapping the image opens FullImageActivity with the file. Because getItemViewType returns the
 * position, each row is a view type of its own.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.dot.Patient.FullImageActivity;
import com.evlevan.dot.PatientModels.NotificationsModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.NotifPlayerActivity;

import java.util.List;

public class AdminNotifAdapter extends RecyclerView.Adapter<AdminNotifAdapter.ViewHolder> {
    List<NotificationsModel> NotificationsModelList;
    Context context;
    /**
     * Type of the attachment whose play button was tapped last. It is static, so every instance
     * shares it, and each tap overwrites it.
     */
    public static String fileType;

    public AdminNotifAdapter(Context context, List<NotificationsModel> NotificationsModelList) {
        this.NotificationsModelList = NotificationsModelList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_notif_list_item,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NotificationsModel NotificationsModel = NotificationsModelList.get(position);
        if(NotificationsModel.getMessage()!=null)
            holder.message.setText(NotificationsModel.getMessage());
        holder.date.setText(NotificationsModel.getDate());
        // A non-null file first makes the play button visible. A file type then overrides that: an
        // image type shows the thumbnail and hides the button, and any other type shows the button
        // and hides the image. With a null type, the image keeps its current visibility.
        if(NotificationsModel.getFile()!=null)
            holder.play_btn.setVisibility(View.VISIBLE);
        else holder.play_btn.setVisibility(View.GONE);
        if(NotificationsModel.getFileType()!=null) {
            // Any file type string containing "image" counts as an image.
            if (NotificationsModel.getFileType().contains("image")) {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(NotificationsModel.getFile())
                        .into(holder.image);
                holder.play_btn.setVisibility(View.GONE);
            } else {
                holder.play_btn.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
        }
        holder.play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileType is set before the activity starts, so it already holds this row's type
                // when NotifPlayerActivity is launched.
                fileType = NotificationsModel.getFileType();
                context.startActivity(new Intent(context, NotifPlayerActivity.class)
                        .putExtra("File", NotificationsModel.getFile())
                        .putExtra("FileName", NotificationsModel.getFileName()));

            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FullImageActivity.class)
                        .putExtra("selected_gallery_image", NotificationsModel.getFile()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return NotificationsModelList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row a distinct view type. A holder is therefore
        // reused only for the same position.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView message,date,play_btn;
        ImageView image;
        ViewHolder(View view)
        {
            super(view);

            message=view.findViewById(R.id.message);
            date=view.findViewById(R.id.date);
            play_btn=view.findViewById(R.id.play_btn);
            image=view.findViewById(R.id.image);
        }
    }
}
