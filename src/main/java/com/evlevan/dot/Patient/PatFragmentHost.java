package com.evlevan.dot.Patient;

import android.net.Uri;
import android.os.Bundle;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;

/**
 * Shows the fragment whose class name the intent's "fragment" extra holds (the near-by hospitals, labs
 * and pharmacies, PatHistoryFragment, ReportsFragment). Nothing in the app starts it.
 */
public class PatFragmentHost extends BaseActivityPatient implements PatNearByHospitals.OnFragmentInteractionListener,
        PatNearByLabs.OnFragmentInteractionListener, PatNearByPharmacies.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, getSupportFragmentManager()
                    .getFragmentFactory().instantiate(getClassLoader(), getIntent().getStringExtra("fragment"))).commit();
        }
    }

    // The fragments never call their listener (onButtonPressed has no caller).
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
