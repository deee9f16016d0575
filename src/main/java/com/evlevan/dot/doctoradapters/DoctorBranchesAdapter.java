/*
 * Backs an autocomplete list of branches, matching the typed text anywhere in the branch name,
 * ignoring case. The constructor copies the given branches into mBranchModels, which every filter
 * pass searches. Each publish clears the rows and adds back either the matches or, when the text
 * is null or nothing matches, the whole copy. getView reads the current rows through getItem.
 */
package com.evlevan.dot.doctoradapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.BranchModel;

import java.util.ArrayList;
import java.util.List;

public class DoctorBranchesAdapter extends ArrayAdapter<BranchModel>{

    public DoctorBranchesAdapter(Context context, int textViewResourceId,List<BranchModel> branchModels) {
        super(context, textViewResourceId, branchModels);
        // Own copy sized to the input, so clearing the adapter's rows during filtering never loses
        // the full set.
        mBranchModels = new ArrayList<>(branchModels.size());
        mBranchModels.addAll(branchModels);
        // The inflater is fetched once and reused for every new row.
        layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    private LayoutInflater layoutInflater;

    List<BranchModel> mBranchModels;

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        final View view;
        if (convertView == null) {

            // Uses the customer_name_label layout regardless of textViewResourceId, and its
            // customer_name_label TextView shows the branch name.
            view = layoutInflater.inflate(R.layout.customer_name_label, null);

        } else {
            view = convertView;
        }
        BranchModel branch = getItem(position);
        TextView customer = (TextView) view.findViewById(R.id.customer_name_label);
        customer.setText(branch.getBranchName());

        return view;
    }

    private Filter mFilter = new Filter() {

        public String convertResultToString(Object resultValue) {
            // Text put into the field when a branch is chosen.
            return ((BranchModel) (resultValue)).getBranchName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults results = new FilterResults();
            if(constraint != null) {
                List<BranchModel> suggestions = new ArrayList<>();
                for (BranchModel branch : mBranchModels) {
                    // Substring match on lowercased text: "north" matches both "Northgate" and
                    // "Old North Road".
                    if (branch.getBranchName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(branch);
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();
            }
            // With a null constraint the results stay empty with count 0, which leads
            // publishResults to restore the full list.
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Rows are cleared first in every case, so the list is always rebuilt from either the
            // matches or the full copy.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<BranchModel>) results.values);
            } else {
                // no filter or no match, add entire original list back in
                addAll(mBranchModels);
            }
            notifyDataSetChanged();

        }
    };

    @Override
    public Filter getFilter() {
        return this.mFilter;
    }


}
