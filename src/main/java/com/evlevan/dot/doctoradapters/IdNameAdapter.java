/*
 * Backs an autocomplete dropdown of IdNameModel entries whose name starts with the typed text,
 * ignoring case. The constructor keeps a copy of the full list in itemsAll. nameFilter matches
 * against that copy on a worker thread, and publishResults swaps the matches into the adapter's
 * own list, which getView reads by position to show each name.
 */
package com.evlevan.dot.doctoradapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.IdNameModel;

import java.util.ArrayList;

public class IdNameAdapter extends ArrayAdapter<IdNameModel> {
    public Activity activity;
    private int viewResourceId;
    private ArrayList<IdNameModel> items;
    private ArrayList<IdNameModel> itemsAll;
    private ArrayList<IdNameModel> suggestions;


    public IdNameAdapter(Activity activity, int viewResourceId, ArrayList<IdNameModel> items) {
        super(activity, viewResourceId, items);
        this.items = items;

        // ArrayAdapter keeps the passed list as its backing store, so clear() and add() in
        // publishResults rewrite items. This shallow copy is the unchanging source that every
        // filter pass searches.
        this.itemsAll = (ArrayList<IdNameModel>) items.clone();
        this.suggestions = new ArrayList<IdNameModel>();
        this.viewResourceId = viewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A recycled row is reused as it is; only a new row is inflated, from
        // R.layout.patients_dropdown, and each bind overwrites the lab_name text.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.patients_dropdown, null, false);
        }

        IdNameModel customer = items.get(position);
        if (customer != null) {

            TextView lblName = v.findViewById(R.id.lab_name);

            if (customer != null) {

                lblName.setText(customer.getName());
            }
        }
        return v;
    }


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        // Gives the text placed in the input field when a suggestion is chosen, which is the
        // model's name.
        public String convertResultToString(Object resultValue) {
            return ((IdNameModel) (resultValue)).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive prefix match over itemsAll: typing "an" keeps "Anita" and "ANAND"
            // but not "Sanjay", since startsWith checks only the start. A null constraint returns
            // an empty result with count 0.
            if (constraint != null) {
                ArrayList<IdNameModel> suggestions = new ArrayList<IdNameModel>();
                for (IdNameModel customer : itemsAll) {
                    if (customer.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(customer);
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
            ArrayList<IdNameModel> filteredList = (ArrayList<IdNameModel>) results.values;
            // Only a non-empty result replaces the list; a zero count, including the
            // null-constraint case, leaves the entries already shown in place.
            if (results != null && results.count > 0) {
                clear();
                for (IdNameModel c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
