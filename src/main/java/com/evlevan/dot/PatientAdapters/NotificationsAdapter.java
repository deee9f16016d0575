/*
 * Shows each notification's message and date in a simple list. The list given to the constructor
 * is read directly on each bind. A null list yields zero rows, so binding never touches it.
 */
package com.evlevan.dot.PatientAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.NotificationsModel;
import com.evlevan.dot.R;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    List<NotificationsModel> NotificationsModelList;

    public NotificationsAdapter(List<NotificationsModel> NotificationsModelList){
        this.NotificationsModelList = NotificationsModelList;
    }

    @NonNull
    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so the root's layout_ attributes are dropped and
        // the LayoutManager supplies default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationsAdapter.ViewHolder holder, final int position) {
        NotificationsModel notificationsModel = NotificationsModelList.get(position);
        holder.message.setText(notificationsModel.getMessage());
        holder.date.setText(notificationsModel.getDate());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called and never
        // dereferences it.
        return NotificationsModelList != null ? NotificationsModelList.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder is static, so it keeps no reference to the adapter. It only caches the two
     * TextViews found in the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView message;
        TextView date;

        ViewHolder(View convertView) {
            super(convertView);
            message = (TextView) convertView.findViewById(R.id.message);
            date = (TextView) convertView.findViewById(R.id.date);
        }
    }
}
