/*
 * Logs the doctor out by overwriting the stored user name, password and user type with a single
 * space, then opening Login as the root of a new task.
 */
package com.evlevan.dot.Doctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.dot.R;
import com.evlevan.dot.common.Login;

public class DrLogout extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_logout);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DrLogout.this).edit();
        editor.putString("USER_NAME", " ");
        editor.putString("PASSWORD", " ");
        editor.putString("USER_TYPE", " ");
        // commit writes synchronously, so the cleared values are stored before Login starts; the
        // two flags clear the existing back stack.
        editor.commit();
        startActivity(new Intent(DrLogout.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

    }
}
