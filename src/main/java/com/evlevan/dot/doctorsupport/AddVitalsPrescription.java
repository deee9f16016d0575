/*
 * Screen with two buttons, each starting a separate activity: one opens AddVitals and the other
 * AddPrescription.
 */
package com.evlevan.dot.doctorsupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evlevan.dot.Doctor.AddPrescription;
import com.evlevan.dot.Doctor.AddVitals;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

public class AddVitalsPrescription extends BaseActivity {

    Button Add_vitals, Add_Prescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__vitals__prescription);
        customActiobar(getString(R.string.title_add_vitals));

        // Both ids must exist in activity_add__vitals__prescription; a missing id leaves the field
        // null, and setOnClickListener below then throws.
        Add_vitals = (Button) findViewById(R.id.add_vitals);
        Add_Prescription = (Button) findViewById(R.id.add_prescription);

        // Neither click finishes this activity, so pressing back from the opened screen returns
        // here.
        Add_vitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context only names the target class here. The intent is started
                // from this activity, so no new-task flag is needed.
                Intent Add_vitals_intent = new Intent(getApplicationContext(), AddVitals.class);
                startActivity(Add_vitals_intent);
            }
        });

        Add_Prescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Add_Prescription_intent = new Intent(getApplicationContext(), AddPrescription.class);
                startActivity(Add_Prescription_intent);
            }
        });


    }
}
