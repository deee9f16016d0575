/*
 * Supplies PatientModel entries to a dropdown, showing each by its reason for appointment. The
 * list passed to super also serves as the adapter's backing list, so items changes whenever the
 * filter calls clear and add. itemsAll is a copy taken at construction. The filter matches against
 * that copy case-insensitively by prefix and replaces the contents with the matches, so entries
 * dropped by an earlier filter can still match later input.
 */
package com.evlevan.dot.PatientAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.PatientModels.PatientModel;
import com.evlevan.dot.R;

import java.util.ArrayList;

public class AppointmentsAdapter  extends ArrayAdapter<PatientModel> {

    public Activity activity;
    private ArrayList<PatientModel> items;
    private ArrayList<PatientModel> itemsAll;
    private ArrayList<PatientModel> suggestions;
    private int viewResourceId;

    public AppointmentsAdapter(Activity context, int viewResourceId, ArrayList<PatientModel> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // A shallow copy, so clearing the backing list while filtering does not lose the original
        // entries.
        this.itemsAll = (ArrayList<PatientModel>) items.clone();
        this.suggestions = new ArrayList<PatientModel>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dropdown_view, null, false);
        }
        // Reads items, which is the backing list, so rows show the current filtered contents.
        PatientModel patientModel = items.get(position);
        if (patientModel != null) {
            TextView lblName = (TextView) v.findViewById(R.id.name);
            if (patientModel != null)
                lblName.setText(patientModel.getReasonforAppointment());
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
            // The text this returns is what gets placed into the input when a suggestion is
            // picked.
            String str = ((PatientModel) (resultValue)).getReasonforAppointment();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with a count of 0, which leaves the shown
            // list unchanged.
            if (constraint != null) {
                ArrayList<PatientModel> suggestions = new ArrayList<PatientModel>();
                for (PatientModel patientModel : itemsAll) {
                    // Example: the constraint "che" matches a reason of "Checkup", because both
                    // sides are lower-cased before the startsWith test.
                    if (patientModel.getReasonforAppointment().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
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
            ArrayList<PatientModel> filterList = (ArrayList<PatientModel>) results.values;
            // Only a non-empty match replaces the contents. When nothing matches, the previously
            // shown entries stay.
            if (results != null && results.count > 0) {
                clear();
                for (PatientModel patientModel : filterList) {
                    add(patientModel);
                }
                notifyDataSetChanged();
            }
        }
    };
}
