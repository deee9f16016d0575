/*
 * Supplies drop-down suggestions for companion groups through an ArrayAdapter. The constructor
 * keeps the caller's list for display and a clone of it as the full set. The filter matches first
 * names against that clone, and publishResults clears and refills the adapter, which rewrites the
 * caller's list that getView reads by position. Rows show each item's group name, while matching
 * and the text put into the field on selection use the first name.
 */
package com.evlevan.dot.PatientAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.PatientModels.CompanionNamesModel;
import com.evlevan.dot.R;

import java.util.ArrayList;
import java.util.List;

public class CompanionGroupNamesAdapter extends ArrayAdapter<CompanionNamesModel>  {

    List<CompanionNamesModel> companionNamesModelList;
    private ArrayList<CompanionNamesModel> itemsAll;
    private ArrayList<CompanionNamesModel> suggestions;
    private int viewResourceId;

    public CompanionGroupNamesAdapter(Context context, int viewResourceId, ArrayList<CompanionNamesModel> companionNamesModelList) {
        super(context, viewResourceId, companionNamesModelList);
        this.companionNamesModelList = companionNamesModelList;
        // The clone is a shallow copy taken once, so filtering always searches the items present
        // at construction, even after the shown list has been cleared and refilled.
        itemsAll = (ArrayList<CompanionNamesModel>)companionNamesModelList.clone();
        this.suggestions = new ArrayList<CompanionNamesModel>();
        viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.customer_name_labels, null,false);
        }
        CompanionNamesModel customer = companionNamesModelList.get(position);
        TextView customerNameLabel = (TextView) v.findViewById(R.id.customer_name_label);
        customerNameLabel.setText(customer.getGroupName());
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            String str = ((CompanionNamesModel)(resultValue)).getFirstName();
            return str;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                ArrayList<CompanionNamesModel> suggestions = new ArrayList<CompanionNamesModel>();
                for (CompanionNamesModel customer : itemsAll) {
                    // This is a case-insensitive prefix test that skips items without a first
                    // name; for example, typing "jo" keeps "John" but not "Ajo".
                    if(customer.getFirstName() != null && customer.getFirstName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(customer);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives an empty result with count 0, which publishResults
                // treats as no change.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CompanionNamesModel> filteredList = (ArrayList<CompanionNamesModel>) results.values;
            // When nothing matches, the previous rows are left in place rather than emptied.
            if(results != null && results.count > 0) {
                clear();
                for (CompanionNamesModel c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
