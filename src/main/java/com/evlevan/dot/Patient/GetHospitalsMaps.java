/*
 * Shows every facility from a list passed in the launching intent as a titled map marker, then
 * fits the camera so all markers are visible. onCreate reads the list under "mylist" and asks for
 * the map asynchronously. onMapReady stores the map and hands the list to insertMarkers, which
 * draws each marker and gathers its position into one set of bounds.
 */
package com.evlevan.dot.Patient;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;

import java.util.ArrayList;
import java.util.List;

public class GetHospitalsMaps extends BaseActivityPatient implements OnMapReadyCallback {

    /**
     * Available only from onMapReady onward; insertMarkers uses it to add markers and move the
     * camera.
     */
    private GoogleMap mMap;
    List<NearByHospitalsBabyStoresModel> myList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_hospitals_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The extra is cast to ArrayList, so the sender must put an ArrayList of serializable
        // models under "mylist"; a null extra makes insertMarkers fail when it calls size.
        myList = (ArrayList<NearByHospitalsBabyStoresModel>) getIntent().getSerializableExtra("mylist");
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker for every hospital in the list passed in the intent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        insertMarkers(myList);
    }

    private void insertMarkers(List<NearByHospitalsBabyStoresModel>

                                       listToDraw) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (
                int i = 0; i < listToDraw.size(); i++) {

            String hos_lat = listToDraw.get(i).getHospitalLatitude();
            String hos_lon = listToDraw.get(i).getHospitalLongitude();

            // Coordinates are held as strings and parsed here, e.g. "12.9" and "77.6" give
            // LatLng(12.9, 77.6); a non-numeric string throws NumberFormatException and stops the
            // loop.
            LatLng markerPosition = new LatLng(Double.parseDouble(hos_lat), Double.parseDouble(hos_lon));
            Log.d("getHospitalsMaps", "List:" + listToDraw.get(i).getHospitalLatitude().toString() +","+ listToDraw.get(i).getHospitalLongitude().toString());
            MarkerOptions marker = new MarkerOptions().position(markerPosition).title(listToDraw.get(i).getFacilityName());
            mMap.addMarker(marker);

            builder.include(marker.getPosition());
        }
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // the camera moves only when at least one marker was drawn. The overload that takes width
        // and height sizes the bounds to the whole screen with zero padding, and unlike the
        // two-argument form it can be used before the map view has been laid out.
        if (!listToDraw.isEmpty()) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 0));
        }
    }
}
