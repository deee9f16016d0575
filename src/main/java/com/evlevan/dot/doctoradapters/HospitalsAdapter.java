/*
 * Shows HospitalModel entries by name in a list or a suggestion dropdown. getView inflates the
 * given layout, which must contain a TextView with id android.R.id.text1, and fills it from the
 * list kept by this class. The filter returns the whole list for any typed text and maps a chosen
 * entry back to its hospital name.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.doctormodels.HospitalModel;

import java.util.ArrayList;

public class HospitalsAdapter extends ArrayAdapter<HospitalModel> {

    private ArrayList<HospitalModel> items;
    private int viewResourceId;
    private LayoutInflater layoutInflater;

    public HospitalsAdapter(Activity activity, int viewResourceId, ArrayList<HospitalModel> items) {
        super(activity, viewResourceId, items);
        this.items = items;
        this.viewResourceId = viewResourceId;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(viewResourceId, parent, false);
        }
        HospitalModel hospitalModel = items.get(position);
        TextView hospitalName = (TextView) view.findViewById(android.R.id.text1);
        hospitalName.setText(hospitalModel.getHospitalName());
        return view;
    }

    private Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // An AutoCompleteTextView puts this string into its field when the user picks an
            // entry.
            return ((HospitalModel) resultValue).getHospitalName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The constraint is not read: the results hold every item and their count, for example
            // all 5 hospitals whether the text is "a" or empty.
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
