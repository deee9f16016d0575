// Stand-in for the Google Places SDK Autocomplete: searches a small places data file (system property places.data, else stubs/places.tsv).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Autocomplete {

    static final String EXTRA_NAME = "places.name";
    static final String EXTRA_ADDRESS = "places.address";
    static final String EXTRA_LATITUDE = "places.latitude";
    static final String EXTRA_LONGITUDE = "places.longitude";
    static final String EXTRA_STATUS_CODE = "places.status_code";
    static final String EXTRA_STATUS_MESSAGE = "places.status_message";

    private Autocomplete() {
    }

    public static class IntentBuilder {

        /**
         * Mode and fields are ignored, whereas the SDK returns only the requested fields.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        // A missing latitude or longitude reads as 0.
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    static Intent placeIntent(Place place) {
        return new Intent()
                .putExtra(EXTRA_NAME, place.getName())
                .putExtra(EXTRA_ADDRESS, place.getAddress())
                .putExtra(EXTRA_LATITUDE, place.getLatLng().latitude)
                .putExtra(EXTRA_LONGITUDE, place.getLatLng().longitude);
    }

    static Intent statusIntent(Status status) {
        return new Intent()
                .putExtra(EXTRA_STATUS_CODE, status.getStatusCode())
                .putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
    }

    static Status noMatch(String query) {
        return new Status(CommonStatusCodes.ERROR, "No place matches \"" + query + "\"");
    }

    /**
     * Matches a case-insensitive substring of the name or address against a local file, read again
     * on every call, instead of querying the Places service; a null or blank query gives no
     * places.
     */
    static List<Place> find(String query) {
        List<Place> found = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return found;
        }
        for (Place place : load()) {
            if (place.getName().toLowerCase(Locale.ROOT).contains(q)
                    || place.getAddress().toLowerCase(Locale.ROOT).contains(q)) {
                found.add(place);
            }
        }
        return found;
    }

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        File file = new File(System.getProperty("places.data", "stubs/places.tsv"));
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\t");
                if (cols.length < 4) {
                    continue;
                }
                places.add(new Place(cols[0].trim(), cols[1].trim(), new LatLng(
                        Double.parseDouble(cols[2].trim()), Double.parseDouble(cols[3].trim()))));
            }
        } catch (IOException e) {
            return places;
        }
        return places;
    }
}
