/*
 * Supplies appointment time slots to a filterable dropdown and marks slots that are already booked
 * with a different colour. getView colours each row by comparing its slot time against the entries
 * in bookedSlots. Filtering matches the typed text against itemsAll, a copy of the full list taken
 * in the constructor. publishResults then replaces the adapter's contents with the matches.
 * clear() and add() act on the list passed to super, which is the same items list that getView
 * reads, so the shown rows and items stay in step.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.PatientModels.PatientModel;
import com.evlevan.dot.R;

import java.util.ArrayList;

public class TimeSlotsAdapter extends ArrayAdapter<PatientModel> {
    private ArrayList<PatientModel> items, itemsAll, suggestions,bookedSlots;
    public Activity activity;

    public TimeSlotsAdapter(Activity activity, int textViewResourceId, ArrayList<PatientModel> items, ArrayList<PatientModel> bookedSlots) {
        super(activity, textViewResourceId, items);
        this.items = items;
        // This is a shallow copy: a new list holding the same PatientModel objects. Later clear()
        // and add() calls on items leave it whole, so every filter pass searches all slots.
        this.itemsAll = (ArrayList<PatientModel>) items.clone();
        this.suggestions = new ArrayList<PatientModel>();
        this.bookedSlots = bookedSlots;
        Log.d("test","booked time slots size is "+bookedSlots.size());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout_ attributes on the dropdown_view root are not
            // applied.
            v = vi.inflate(R.layout.dropdown_view, null,false);
        }
        PatientModel patientModel = items.get(position);
        if (patientModel != null) {
            TextView slotLabel = (TextView) v.findViewById(R.id.name);
            if (patientModel != null) {
                String slot_time = patientModel.getSlotTime();
                    // A slot counts as booked if any booked entry has an equal slot time. The loop
                    // sets colorPrimary on each miss and stops at the first match with the
                    // editText_lines colour. For example, with bookings {10:00, 11:00} and slot
                    // 11:00, the first pass sets colorPrimary and the second sets editText_lines
                    // and breaks.
                    if (bookedSlots.size()>0){
                        for (int i=0;i<bookedSlots.size();i++){
                            if (bookedSlots.get(i).getSlotTime().equals(slot_time)){
                                slotLabel.setTextColor(getContext().getResources().getColor(R.color.editText_lines));
                                slotLabel.setText(slot_time);
                                break;
                            }
                            else{
                                slotLabel.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                                slotLabel.setText(slot_time);
                            }
                        }
                    }
                    else{
                        // With no bookings, every slot gets colorPrimary. Each path sets the
                        // colour, so a recycled view never keeps an old one.
                        slotLabel.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                        slotLabel.setText(slot_time);
                    }
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The slot time is the string the filter reports for a chosen suggestion.
            String str = ((PatientModel) (resultValue)).getSlotTime();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive prefix test on the slot time. For example, "10"
            // matches "10:00" and "10:30" but not "9:10". A null constraint gives empty results
            // with count 0.
            if (constraint != null) {
                ArrayList<PatientModel> suggestions = new ArrayList<PatientModel>();
                for (PatientModel patientModel : itemsAll) {
                    if (patientModel.getSlotTime().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(patientModel);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PatientModel> filteredList = (ArrayList<PatientModel>) results.values;
            // When nothing matches, the current list is left as it was rather than emptied, so the
            // rows from the previous filter pass stay shown.
            if (results != null && results.count > 0) {
                clear();
                for (PatientModel c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
