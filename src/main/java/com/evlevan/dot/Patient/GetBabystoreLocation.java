package com.evlevan.dot.Patient;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlevan.dot.R;

public class GetBabystoreLocation extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_baby_store_location);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the location passed in the intent and moves the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Intent intent = getIntent();
        String hospital_lat_str = intent.getStringExtra("HOSPITAL_LATITUDE");
        String hospital_lang_str = intent.getStringExtra("HOSPITAL_LONGITUDE");
        String fac_name = intent.getStringExtra("FACILITY_NAME");

        Double hospital_lat = Double.parseDouble(hospital_lat_str);
        Double hospital_lang = Double.parseDouble(hospital_lang_str);

        // Add a marker at the location and move the camera.
        LatLng hospital = new LatLng(hospital_lat, hospital_lang);

        mMap.addMarker(new MarkerOptions().position(hospital).title(fac_name));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(hospital));

        mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
    }
}
