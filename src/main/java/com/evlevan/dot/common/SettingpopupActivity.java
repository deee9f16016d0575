/*
 * Shows the patient settings screen with the patient bottom bar and connects its buttons to
 * actions on a PatientMenu obtained from PatientMenu.getInstance(). Views are looked up once in
 * onCreate after the layout is set, and each listener then forwards a click to one PatientMenu
 * method. Some of these calls pass the activity field inherited from the base class, and others
 * take no arguments.
 */
package com.evlevan.dot.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;

public class SettingpopupActivity extends BaseActivityPatient {
    Button btnVideolist,btnChangepswd,btnadminhelp,btndoctornotification,btnchangehospital,btnlabschatlist,btnpharmacychatlist,btnlogout;
    /**
     * Obtained once, when the activity instance is created, and shared by every click listener
     * below.
     */
    PatientMenu patientMenu = PatientMenu.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingpopup);
        // Placed after setContentView, so the layout is already inflated for any view lookups the
        // bottom bar setup makes.
        setUpPatientBottomBar(this);
        // settings_layout is not declared here; it is a field inherited from BaseActivityPatient
        // and is assigned from this screen's layout.
        settings_layout = (RelativeLayout) findViewById(R.id.bottom_settings_layout);
        btnVideolist=findViewById(R.id.video_list_new);
        btnChangepswd=findViewById(R.id.change_password_new);
        btnchangehospital=findViewById(R.id.change_myhospital_new);
        btnadminhelp=findViewById(R.id.admin_help_new);
        btndoctornotification=findViewById(R.id.doctor_notification_new);
        btnpharmacychatlist=findViewById(R.id.pharmacy_chatlist_new);
        btnlabschatlist=findViewById(R.id.labs_chatlist_new);
        btnlogout=findViewById(R.id.logout_new);

        btnVideolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the inherited activity field rather than this activity directly; the same
                // holds for the change-hospital call below.
                patientMenu.videoList(SettingpopupActivity.this.activity);
            }
        });


        btnChangepswd.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                patientMenu.changePassword();
            }
        });

        btnchangehospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patientMenu.showChangeDoctorDialogue(SettingpopupActivity.this.activity);
            }
        });

        btnadminhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btndoctornotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patientMenu.doctorNotifications();
            }
        });
        btnpharmacychatlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patientMenu.pharmacychatList();
            }
        });
        btnlabschatlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patientMenu.labschatList();
            }
        });

        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
