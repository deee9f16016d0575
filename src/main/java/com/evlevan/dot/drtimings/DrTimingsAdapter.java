/*
 * Binds each DrTimingsModelCls to one row of the drtimings_items layout, showing its date and a
 * sentence chosen from its available value. items is the same list object the owning activity
 * fills, so getItemCount follows that list once the activity notifies this adapter.
 */
package com.evlevan.dot.drtimings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.R;

import java.util.ArrayList;

public class DrTimingsAdapter extends RecyclerView.Adapter<DrTimingsAdapter.MyViewHolder> {

    Context context;
    /**
     * Not copied: the caller's later changes show up here after a notify call.
     */
    ArrayList<DrTimingsModelCls> items;

    public DrTimingsAdapter(Context context, ArrayList<DrTimingsModelCls> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up the two TextViews once per inflated row so that binding does not repeat
     * findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAvailableDate, tvSessionTime;

        public MyViewHolder(View v) {
            super(v);
            tvAvailableDate = (TextView) v.findViewById(R.id.available_date);
            tvSessionTime = (TextView) v.findViewById(R.id.session_time);

        }
    }
    @Override
    public DrTimingsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself, and the row still gets
        // the parent's layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drtimings_items, parent, false);
        DrTimingsAdapter.MyViewHolder vh = new DrTimingsAdapter.MyViewHolder(view);
        return vh;
    }
    @Override
    public void onBindViewHolder(final DrTimingsAdapter.MyViewHolder holder, final int position) {
        final DrTimingsModelCls drTimingsModelCls = items.get(position);
        holder.tvAvailableDate.setText("UnAvailable Date: "+items.get(position).getAvailabilityDate());
        Log.d("daes", " "+drTimingsModelCls.getAvailabilityDate());
            // Maps the available value to a sentence: "null" gives the whole-day text, "session1"
            // gives the session2 text and "session2" gives the session1 text. No other value
            // changes tvSessionTime.
            if (items.get(position).getAvailable().equals("null")){
                holder.tvSessionTime.setText("UnAvailable session: not available for whole day");
            }
            else if (items.get(position).getAvailable().equals("session1")){
                holder.tvSessionTime.setText("UnAvailable session: not available for session2");
                Log.d("daes", " "+drTimingsModelCls.getAvailable());
            }
            else if (items.get(position).getAvailable().equals("session2")){
                holder.tvSessionTime.setText("UnAvailable session: not available for session1");
            }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
