// Stand-in for the Google Places SDK AutocompleteActivity: a search box and a list of matching places from the places data file.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private final List<Place> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchInput = new EditText(this);
        searchInput.setHint("Search");
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(searchInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatches(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString();
                showMatches(query);
                if (matches.isEmpty()) {
                    setResult(RESULT_ERROR, Autocomplete.statusIntent(Autocomplete.noMatch(query)));
                    finish();
                } else {
                    choose(matches.get(0));
                }
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(matches.get(position));
            }
        });
    }

    /**
     * Reads the places file again on every keystroke and lists "name, address" rows, whereas the
     * SDK shows predictions from the Places service.
     */
    private void showMatches(String query) {
        matches.clear();
        matches.addAll(Autocomplete.find(query));
        adapter.clear();
        for (Place place : matches) {
            adapter.add(place.getName() + ", " + place.getAddress());
        }
        adapter.notifyDataSetChanged();
    }

    private void choose(Place place) {
        setResult(RESULT_OK, Autocomplete.placeIntent(place));
        finish();
    }
}
