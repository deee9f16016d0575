/*
 * Gives the app's activities shared helpers: progress dialog, toast, snackbar and alert messages,
 * toolbar setup, the phone-call permission, and logging of the messaging token. It also wires the
 * close buttons of ad strips and the bottom bars for the doctor and patient roles. Each bottom-bar
 * tab starts its screen unless the passed context already is that screen. The settings tab toggles
 * a panel whose open state is kept in valueSettings or valueSettingsdoc. The settings-panel
 * buttons hide that panel, so the bar setup for a role must run before settingsType or
 * settingsTypeDoc. Every method looks up views by id, so the current layout must contain those
 * ids.
 */
package com.evlevan.dot.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Doctor.DrNotifications;
import com.evlevan.dot.Doctor.DrPushNotifications;
import com.evlevan.dot.Doctor.PatientsMessages;
import com.evlevan.dot.Doctor.ProfileSettings;
import com.evlevan.dot.Patient.ChangePasswordPatient;
import com.evlevan.dot.Patient.DailyNotifications;
import com.evlevan.dot.Patient.PatAppointmentList;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.Patient.PharmacyLabChatList;
import com.evlevan.dot.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds this activity so listeners inside anonymous classes can pass it as the Context for
     * intents, dialogs and delegate calls.
     */
    Activity activity = this;
    /**
     * At most one progress dialog is tracked: showProgressDialog replaces it and dismissDialog
     * closes it.
     */
    ProgressDialog pd;

    TextView txtHome,txtDoctor,txtNotifications,txtSettings;
    TextView imgHome,imgDoctor,imgNotifications,imgSettings;
    TextView imgHomedoc,imgDoctordoc,imgNotificationsdoc,imgSettingsdoc;
    RelativeLayout settings_layout, settings_layoutdoc;
    Button btnChangepswd,btnVideolist,btnchangehospital,btnadminhelp,btndoctornotification,btnlogout,btnpharmacychatlist;
    Button btnnlabschatlist,btnSendmessagedoc,btnChangepswddoc,btnadminhelpdoc,btnCalendarSetupdoc,btnlogoutdoc;
    /**
     * Keeps the context given to the last setup call. The listeners themselves capture each
     * method's context parameter, which shadows this field.
     */
    Context context;
    /**
     * Passed with the CALL_PHONE request so the permission-result callback can tell this request
     * apart.
     */
    public static final int RequestPermissionCode = 1;

    /**
     * Track whether the patient and doctor settings panels are open. Every handler that hides a
     * panel resets its flag, so the next tap on the settings tab opens the panel again.
     */
    boolean valueSettings=false , valueSettingsdoc=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showProgressDialog() {
        // Any earlier dialog is dismissed before pd is replaced.
        if (pd != null) {
            pd.dismiss();
        }
        pd = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
        pd.show();
        // Not cancelable, so back presses and outside taps leave it up until dismissDialog is
        // called.
        pd.setCancelable(false);
    }



    public void dismissDialog() {
        // Does nothing before the first show. pd keeps its reference after dismiss, so a repeat
        // call dismisses the same dialog again.
        if (pd != null) {
            pd.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void actionbarBack() {
        // The action bar is null when the theme has none and no toolbar was set; then nothing
        // changes.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    public void disableActionbarBack() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
    /**
     * Wires the close button of the pregadds strip so one tap hides both the pager and the button.
     * Both ids must exist in the current layout, or the listener call throws.
     */
    public void getAds(){
        ViewPager advertisementStrip;
        final Button closeadvertisement ;
        advertisementStrip = findViewById(R.id.pregadds_viewPager);
        closeadvertisement =  findViewById(R.id.close_add);
        closeadvertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                closeadvertisement.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Same as getAds for the second ad strip. It also hides the enclosing ads_layout, and GONE
     * gives its space back to the rest of the screen.
     */
    public void getAdsNew(){
        final ViewPager advertisementStrip;
        final Button closeadvertisement ;
        final RelativeLayout relativeLayout;

        relativeLayout = findViewById(R.id.ads_layout);
        advertisementStrip = findViewById(R.id.drdotadds_viewPager);
        closeadvertisement =  findViewById(R.id.drdotclose_add);
        closeadvertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advertisementStrip.setVisibility(View.GONE);
                closeadvertisement.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }
    public void snackBarText(String text) {
        Snackbar snackbar = Snackbar
                .make(getWindow().getDecorView().getRootView(), text, Snackbar.LENGTH_LONG);

        snackbar.setActionTextColor(Color.RED);

        View sbView = snackbar.getView();
        // snackbar_text is the material library's id for the message view, which is recolored
        // yellow here.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);

        snackbar.show();

    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Needs a toolbar_top containing a toolbar_title. The title goes into that custom TextView and
     * the built-in title is hidden so it doesn't show twice. The up arrow uses the back_arrow
     * icon.
     */
    public void customActiobar(String title) {
        Toolbar myToolbar = findViewById(R.id.toolbar_top);
        TextView tv_title = myToolbar.findViewById(R.id.toolbar_title);
        tv_title.setText(title);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);

    }
    /**
     * Static so any Activity can show it. The dialog can't be cancelled, so pressing OK, which
     * always finishes the given activity, is the only way out.
     */
    public static void alertBox(final Activity activity, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                }
        );

        //Creating dialog box
        AlertDialog alert = builder.create();

        alert.show();
    }
    public boolean checkPermission() {
        int CallPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CALL_PHONE);
        // True only when CALL_PHONE is already granted; callers can use requestPermission when it
        // returns false.
        return CallPermissionResult == PackageManager.PERMISSION_GRANTED;
    }
    public void requestPermission() {

        // The answer arrives later in the activity's permission-result callback, tagged with
        // RequestPermissionCode.
        ActivityCompat.requestPermissions(this, new String[]
                {
                        android.Manifest.permission.CALL_PHONE
                }, RequestPermissionCode);
    }

    /**
     * Fetches the messaging token asynchronously. The listener runs later and only logs the token
     * or the failure; nothing is stored.
     */
    public void getFirebaseToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.d("Fetching token failed", String.valueOf(task.getException()));
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("Token",token);

                    }
                });
    }


    /**
     * Each tab starts its screen only when context isn't already that class, then closes the
     * settings panel if it is open. The settings tab toggles the panel.
     */
    public void setUpDoctorBottomBar(final DrMenu drMenu, Context context){
        this.context=context;
        imgHomedoc = findViewById(R.id.homedoc_new);
        imgDoctordoc = findViewById(R.id.doctordoc_new);
        imgNotificationsdoc = findViewById(R.id.notificationdoc_new);
        imgSettingsdoc = findViewById(R.id.settingsdoc_new);
        settings_layoutdoc = findViewById(R.id.bottom_settings_layoutdoc);

        imgHomedoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On DrMenu, tapping home starts nothing and only closes an open panel.
                if (!(context instanceof DrMenu)) {
                    startActivity(new Intent(activity, DrMenu.class));
                }
                // These tabs check the panel's real visibility, while the settings tab checks
                // valueSettingsdoc; resetting both together keeps the two in step.
                if(settings_layoutdoc.getVisibility()==View.VISIBLE){
                    valueSettingsdoc=false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }
            }
        });
        imgDoctordoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof DrNotifications)) {
                    startActivity(new Intent(activity, DrNotifications.class));
                }
                if(settings_layoutdoc.getVisibility()==View.VISIBLE){
                    valueSettingsdoc=false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }

            }
        });

        imgNotificationsdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof DrPushNotifications)) {
                    startActivity(new Intent(activity, DrPushNotifications.class));
                }
                if(settings_layoutdoc.getVisibility()==View.VISIBLE){
                    valueSettingsdoc=false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }
            }
        });

        imgSettingsdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Driven by the flag: the first tap opens the panel and the next closes it, unless
                // a tab or button closed it in between.
                if(valueSettingsdoc==false){
                    valueSettingsdoc=true;
                    settings_layoutdoc.setVisibility(View.VISIBLE);
                }else {
                    valueSettingsdoc=false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The listeners use settings_layoutdoc, which only setUpDoctorBottomBar assigns. Call that first.
     */
    public void settingsTypeDoc(final DrMenu drMenu, Context context) {
        this.context=context;
        btnSendmessagedoc = findViewById(R.id.sendmessage_new);
        btnChangepswddoc = findViewById(R.id.change_password_newdoc);
        btnadminhelpdoc = findViewById(R.id.adminhelp_doc);
        btnCalendarSetupdoc = findViewById(R.id.calendarsetup_doc);
        btnlogoutdoc = findViewById(R.id.logout_doc);

        // Unlike the other buttons here, send message leaves the settings panel open.
        btnSendmessagedoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof PatientsMessages)) {
                    startActivity(new Intent(activity, PatientsMessages.class));
                }
            }
        });

        btnChangepswddoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc=false;
                settings_layoutdoc.setVisibility(View.GONE);
                if (!(context instanceof ChangePassword)) {
                    startActivity(new Intent(activity, ChangePassword.class));
                }
            }
        });

        btnadminhelpdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc=false;
                settings_layoutdoc.setVisibility(View.GONE);
                // Admin help and logout are delegated to the given DrMenu with this activity as
                // context, so drMenu must be non-null when they are tapped.
                drMenu.adminHelp(activity);
            }
        });

        btnCalendarSetupdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc=false;
                settings_layoutdoc.setVisibility(View.GONE);
                // Calendar setup always starts ProfileSettings; there is no check against the
                // current screen.
                Intent i = new Intent(activity, ProfileSettings.class);
                startActivity(i);
            }
        });


        btnlogoutdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc=false;
                settings_layoutdoc.setVisibility(View.GONE);
                drMenu.logoutAlert(activity);

            }
        });

    }



    /**
     * Patient counterpart of setUpDoctorBottomBar. The same rules apply to settings_layout and
     * valueSettings.
     */
    public void setUpPatientBottomBar(Context context){
        // Stores the context and looks up the patient bar's tab views and settings panel by id.
        this.context = context;
        imgHome = findViewById(R.id.home_new);
        imgDoctor = findViewById(R.id.doctor_new);
        imgNotifications = findViewById(R.id.notification_new);
        imgSettings = findViewById(R.id.settings_new);
        settings_layout = findViewById(R.id.bottom_settings_layout);

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof PatientMenu)) {
                    startActivity(new Intent(activity, PatientMenu.class));
                }
                if(settings_layout.getVisibility()==View.VISIBLE){
                    valueSettings=false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });
        imgDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The doctor tab leads to the patient's appointment list.
                if (!(context instanceof PatAppointmentList)) {
                    startActivity(new Intent(activity, PatAppointmentList.class));
                }
                if(settings_layout.getVisibility()==View.VISIBLE){
                    valueSettings=false;
                    settings_layout.setVisibility(View.GONE);
                }

            }
        });

        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notifications tab and the doctor-notification button in settings both open
                // DailyNotifications.
                if (!(context instanceof DailyNotifications)) {
                    startActivity(new Intent(activity, DailyNotifications.class));
                }
                if(settings_layout.getVisibility()==View.VISIBLE){
                    valueSettings=false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag-driven toggle as the doctor bar: open on the first tap, closed on the
                // next.
                if(valueSettings==false){
                    valueSettings=true;
                    settings_layout.setVisibility(View.VISIBLE);
                }else {
                    valueSettings=false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The listeners use settings_layout from setUpPatientBottomBar, so setUpPatientBottomBar must run first.
     */
    public void settingsType(final PatientMenu patientMenu, Context context) {
        this.context= context;
        btnVideolist = findViewById(R.id.video_list_new);
        btnChangepswd = findViewById(R.id.change_password_new);
        btnchangehospital = findViewById(R.id.change_myhospital_new);
        btnadminhelp = findViewById(R.id.admin_help_new);
        btndoctornotification = findViewById(R.id.doctor_notification_new);
        btnpharmacychatlist = findViewById(R.id.pharmacy_chatlist_new);
        btnnlabschatlist = findViewById(R.id.labs_chatlist_new);
        btnlogout = findViewById(R.id.logout_new);




        btnVideolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video list is the one button here that neither resets valueSettings nor hides
                // the panel.
                patientMenu.videoList(activity);
            }
        });
        btndoctornotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                if (!(context instanceof DailyNotifications)) {
                    startActivity(new Intent(activity, DailyNotifications.class));

                }
            }
        });

        btnpharmacychatlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                Intent i = new Intent(activity, PharmacyLabChatList.class);
                // Pharmacy and labs share PharmacyLabChatList; the "type" extra, "Pharmacy" or
                // "Lab", tells the screen which list to show.
                i.putExtra("type","Pharmacy");
                startActivity(i);
            }
        });
        btnnlabschatlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                Intent i = new Intent(activity, PharmacyLabChatList.class);
                i.putExtra("type","Lab");
                startActivity(i);
            }
        });

        btnChangepswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                // Skips starting ChangePasswordPatient when that screen is the current context,
                // but the panel is closed either way.
                if (!(context instanceof ChangePasswordPatient)) {
                    startActivity(new Intent(activity, ChangePasswordPatient.class));
                }

            }
        });



        btnchangehospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                // The change-hospital dialog is built by patientMenu with this activity as
                // context, so patientMenu must be non-null.
                patientMenu.showChangeDoctorDialogue(activity);
            }
        });

        btnadminhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                patientMenu.adminHelp(activity);
            }
        });


        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings=false;
                settings_layout.setVisibility(View.GONE);
                // The logout confirmation also comes from patientMenu after the panel is closed.
                patientMenu.logoutAlert(activity);

            }
        });



    }
}
