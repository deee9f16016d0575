/*
 * Shows the lab results list layout and passes "Reports List" to the inherited customActiobar; it
 * adds no other behaviour.
 */
package com.evlevan.dot.labmodule;

import android.os.Bundle;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

public class LabResultsList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_results_list);
        customActiobar("Reports List");
    }
}
