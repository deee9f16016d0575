/*
 * Shows the places passed in the intent on a Google map, one marker per entry titled with its
 * facility name. onCreate asks for the map and reads the list, and onMapReady places the markers
 * once the map exists.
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

public class GetBabyStoresMaps extends BaseActivityPatient implements OnMapReadyCallback {

    private GoogleMap mMap;
    List<NearByHospitalsBabyStoresModel> myList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_baby_store_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady reads myList, which this onCreate also assigns from the intent extra.
        mapFragment.getMapAsync(this);
        myList= (ArrayList<NearByHospitalsBabyStoresModel>) getIntent().getSerializableExtra("mylist");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        insertMarkers(myList);
    }

    private void insertMarkers(List<NearByHospitalsBabyStoresModel> list) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng coordinate;
        for (int i = 0; i < list.size(); i++) {
            // Latitude and longitude arrive as strings; a null or non-numeric value throws while
            // parsing.
            coordinate = new LatLng(Double.parseDouble(list.get(i).getHospitalLatitude()), Double.parseDouble(list.get(i).getHospitalLongitude()));
            Log.d("getBabyStoresMaps", "List:"+list.get(i).getHospitalLatitude().toString()+","+list.get(i).getHospitalLongitude().toString());

            mMap.addMarker(new MarkerOptions().position(coordinate)
                    .title(list.get(i).getFacilityName()));
            // The camera is moved to each marker in turn, so it ends centred on the last entry at
            // zoom level 13.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(13.0f));

            builder.include(coordinate);
        }
    }
}
