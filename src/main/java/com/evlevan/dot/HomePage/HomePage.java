/*
 * Activity that only shows the home_page layout and adds no behaviour of its own.
 */
package com.evlevan.dot.HomePage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.dot.R;

public class HomePage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);


    }


}
