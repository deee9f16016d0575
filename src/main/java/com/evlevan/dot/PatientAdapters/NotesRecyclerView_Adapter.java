/*
 * Binds each note's converted date and header to a row and tracks selected rows by position.
 * toggleSelection and selectView add or remove a position in a SparseBooleanArray, then ask for
 * that row to be redrawn. onBindViewHolder reads the same array to decide the background, and it
 * highlights a row only while exactly one row is selected.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.PatientModels.PatNotesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.services.DateConverter;

import java.util.List;

public class NotesRecyclerView_Adapter extends RecyclerView.Adapter<NotesRecyclerView_Adapter.DemoViewHolder> {

    private Activity activity;
    private List<PatNotesModel> arrayList;
    private Context context;


    public NotesRecyclerView_Adapter(Activity activity, List<PatNotesModel> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        // Keys are adapter positions, not note identities. Only selected positions are stored.
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(DemoViewHolder holder, final int position) {
        PatNotesModel model = arrayList.get(position);

        String date = DateConverter.dateConvert(model.getNotesDate());

        holder.date.setText(date);
        holder.text.setText(model.getHeader());

        // Highlight the row only while exactly one item is selected
        int selectedItemsCount = mSelectedItemsIds.size();
        // When the count is not 1, the background is reset to transparent, so a recycled row does
        // not keep whatever color it last had.
        if (selectedItemsCount == 1) {
            // 0x99d2d2d2 is an ARGB value: a light grey at partial alpha. get returns false for
            // positions not in the array, so unselected rows go transparent.
            holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x99d2d2d2
                    : Color.TRANSPARENT);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public DemoViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        ViewGroup item = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_list_item, parent, false);
        return new DemoViewHolder(item);
    }


    public class DemoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView date, text;

        public DemoViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.txtDate);
            text = (TextView) v.findViewById(R.id.txtMemo);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }


    private SparseBooleanArray mSelectedItemsIds;

    public void toggleSelection(int position) {
        // get yields false for an absent key, so the first toggle of a position selects it and the
        // second one clears it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Only true values are stored, and deselection deletes the key, so size() equals the
        // number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        // Only this row is rebound. Other rows repaint when they are next bound.
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        // This is the count of selected positions. For example, it reaches 2 after two different
        // rows are toggled on.
        return mSelectedItemsIds.size();
    }

}
