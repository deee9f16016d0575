// Stand-in for the Google Places SDK AutocompleteSupportFragment: a search box; pressing enter looks the text up in the places data file.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private PlaceSelectionListener placeSelectionListener;
    private EditText searchInput;
    private ImageButton clearButton;
    private CharSequence pendingText;

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        searchInput = new EditText(context);
        searchInput.setHint("Search");
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (pendingText != null) {
            searchInput.setText(pendingText);
        }

        clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // The id is set only when the app's resources define it, so a lookup by that id otherwise
        // finds nothing.
        int clearId = context.getResources().getIdentifier(
                "places_autocomplete_clear_button", "id", context.getPackageName());
        if (clearId != 0) {
            clearButton.setId(clearId);
        }
        clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Enter picks the first local match and shows its name, or reports a no-match error; the
        // SDK fragment instead opens its autocomplete screen when tapped.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(clearButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Ignored, whereas the SDK limits the returned Place to these fields.
     */
    public void setPlaceFields(List<Place.Field> fields) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        placeSelectionListener = listener;
    }

    public void setText(CharSequence text) {
        if (searchInput == null) {
            pendingText = text;
        } else {
            searchInput.setText(text);
        }
    }

    private void search(String query) {
        List<Place> found = Autocomplete.find(query);
        if (found.isEmpty()) {
            if (placeSelectionListener != null) {
                placeSelectionListener.onError(Autocomplete.noMatch(query));
            }
            return;
        }
        Place place = found.get(0);
        searchInput.setText(place.getName());
        if (placeSelectionListener != null) {
            placeSelectionListener.onPlaceSelected(place);
        }
    }
}
