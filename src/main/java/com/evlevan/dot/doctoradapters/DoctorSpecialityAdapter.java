/*
 * Backs an autocomplete list of specialities, matching the typed text anywhere in the speciality
 * name, ignoring case. A copy of the constructor's list in mSpecialityModels is what the filter
 * searches. Publishing clears the shown rows and adds either the matches or, for null text or no
 * match, the entire copy back. getView shows the current row's speciality through getItem.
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
import com.evlevan.dot.doctormodels.SpecialityModel;

import java.util.ArrayList;
import java.util.List;

public class DoctorSpecialityAdapter extends ArrayAdapter<SpecialityModel>{


    public DoctorSpecialityAdapter(Context context, int textViewResourceId,List<SpecialityModel> specialityModels) {
        super(context, textViewResourceId, specialityModels);
        // Private copy, so the clear in publishResults never empties the searchable set.
        mSpecialityModels = new ArrayList<SpecialityModel>(specialityModels.size());
        mSpecialityModels.addAll(specialityModels);
        // The inflater is looked up once for all rows.
        layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater layoutInflater;

    List<SpecialityModel> mSpecialityModels;

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        final View view;
        if (convertView == null) {

            // Always the customer_name_label layout, whatever textViewResourceId was passed, and
            // the speciality name is written to its customer_name_label TextView.
            view = layoutInflater.inflate(R.layout.customer_name_label, null);

        } else {
            view = convertView;
        }
        SpecialityModel speciality = getItem(position);
        TextView customer = (TextView) view.findViewById(R.id.customer_name_label);
        customer.setText(speciality.getSpeciality());

        return view;
    }

    private Filter mFilter = new Filter() {

        public String convertResultToString(Object resultValue) {
            // Text placed in the input when a speciality is chosen.
            return ((SpecialityModel) (resultValue)).getSpeciality();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults results = new FilterResults();
            if(constraint != null) {
                List<SpecialityModel> suggestions = new ArrayList<SpecialityModel>();
                for (SpecialityModel speciality : mSpecialityModels) {
                    // Lowercased substring test: "card" matches "Cardiology" and "Pediatric
                    // Cardiology".
                    if (speciality.getSpeciality().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(speciality);
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();
            }
            // A null constraint returns empty results with count 0, which restores the full list
            // on publish.
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Cleared before every refill, so the rows are either the matches or the whole copy,
            // never a mix with older rows.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<SpecialityModel>) results.values);
            } else {
                // no filter or no match, add entire original list back in
                addAll(mSpecialityModels);
            }
            notifyDataSetChanged();

        }
    };

    @Override
    public Filter getFilter() {
        return this.mFilter;
    }


}
