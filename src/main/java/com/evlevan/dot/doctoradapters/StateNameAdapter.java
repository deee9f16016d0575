/*
 * Dropdown adapter for states (StateModelClass) that shows each state name in a patients_dropdown
 * row and narrows the list by name prefix. The constructor keeps the passed list as items, which
 * is the list ArrayAdapter displays, and a shallow clone in itemsAll, so each filter pass searches
 * the full set. publishResults clears and refills the displayed list only when some state matches.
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
import com.evlevan.dot.doctormodels.StateModelClass;

import java.util.ArrayList;

public class StateNameAdapter extends ArrayAdapter<StateModelClass> {

    private ArrayList<StateModelClass> items;
    private int viewResourceId;
    public Activity activity;
    private ArrayList<StateModelClass> itemsAll;
    private ArrayList<StateModelClass> suggestions;




    public StateNameAdapter(Activity activity, int viewResourceId, ArrayList<StateModelClass> items) {
        super(activity, viewResourceId, items);
        this.items = items;
        // The shallow clone survives the clear() and add() calls that publishResults makes on the
        // displayed list.
        this.itemsAll = (ArrayList<StateModelClass>) items.clone();
        this.suggestions = new ArrayList<StateModelClass>();
        this.viewResourceId = viewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is fixed regardless of viewResourceId, and a recycled view is reused.
            v = vi.inflate(R.layout.patients_dropdown, null, false);
        }

        // After a filter pass, position indexes the filtered rows held in items.
        StateModelClass stateModelClass = items.get(position);

        if (stateModelClass != null) {
            TextView lab = (TextView) v.findViewById(R.id.lab_name);
            if (stateModelClass != null) {

                lab.setText(stateModelClass.getStateName());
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
            return ((StateModelClass) resultValue).getStateName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive prefix test: "ka" matches "Karnataka" but not
            // "Kerala". A null constraint yields an empty FilterResults with count 0.
            if (constraint != null) {
                ArrayList<StateModelClass> suggestions = new ArrayList<StateModelClass>();
                for (StateModelClass stateModelClass : itemsAll) {
                    if (stateModelClass.getStateName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(stateModelClass);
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
            ArrayList<StateModelClass> filterList = (ArrayList<StateModelClass>) results.values;
            // Zero matches keep the previous rows. clear() here is ArrayAdapter's own, which
            // empties the displayed list before the matches are added back.
            if (results != null && results.count > 0) {
                clear();
                for (StateModelClass c : filterList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

}
