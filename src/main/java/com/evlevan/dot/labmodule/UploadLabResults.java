/*
 * Shows the lab results upload layout and passes "Upload Reports" to the inherited customActiobar;
 * it holds no logic beyond onCreate.
 */
package com.evlevan.dot.labmodule;

import android.os.Bundle;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;

public class UploadLabResults extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_lab_results);
        customActiobar("Upload Reports");
    }
}
