/*
 * Supplies shared helpers to the activities that extend it: a progress dialog, toast, snackbar,
 * custom toolbar, an alert that finishes its activity, and a CALL_PHONE permission check and
 * request. It also wires two bottom navigation bars, one for patient screens and one for doctor
 * screens. Each navigation tab starts its target screen unless the passed context already is that
 * screen, and it closes the settings panel if the panel is open. The settings tab toggles a hidden
 * panel of extra items. Whether each panel is open is tracked in a boolean that is reset whenever
 * the panel is hidden, so the next settings tap opens it rather than closes it. The bar setup must
 * run before the panel items are wired, because those items hide the layout that the setup looks
 * up.
 */
package com.evlevan.dot.common;

import static android.Manifest.permission.CALL_PHONE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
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

import java.util.Calendar;

public class BaseActivityPatient extends AppCompatActivity {
    RelativeLayout settings_layout;
    /**
     * Stored by each setup method; the click handlers themselves test the context parameter they
     * captured, not this field.
     */
    Context context;
    /**
     * Used as the source of every Intent and passed to the menu helpers; it is always this
     * activity.
     */
    Activity activity = this;
    Calendar myCalendar;
    /**
     * True while the patient settings panel is visible; every place that shows or hides
     * bottom_settings_layout updates it too.
     */
    boolean valueSettings = false;
    ProgressDialog pd;
    TextView imgHome, imgHomedoc; // 1st Home Icon
    TextView imgDoctor, imgDoctordoc; // 1st Doctor Icon
    TextView imgNotifications, imgNotificationsdoc; // 1st Notifications Icon
    TextView imgSettings, imgSettingsdoc; // 1st Settings Icon
    Button btnVideolist, btnSendmessagedoc; //// Inside Settings icon  item 1
    Button btnChangepswd,btnChangepswddoc; //// Inside Settings icon  item 2
    Button btnchangehospital, btnlogoutdoc; ////Inside Settings icon  item 3
    Button btnadminhelp, btnadminhelpdoc; //// Inside Settings icon  item 4
    Button btndoctornotification,btnCalendarSetupdoc;
    Button btnpharmacychatlist, btnnlabschatlist;
    Button btnlogout;
    RelativeLayout settings_layoutdoc;
    /**
     * Same role as valueSettings, but for the doctor settings panel bottom_settings_layoutdoc.
     */
    boolean valueSettingsdoc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the system pick the orientation; a subclass can still set its own after calling
        // super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Call only after a layout holding pregadds_viewPager and close_add is set, or findViewById
     * returns null and setting the listener throws.
     */
    public void getAds() {
        ViewPager advertisementStrip = findViewById(R.id.pregadds_viewPager);
        Button closeadvertisement = findViewById(R.id.close_add);
        closeadvertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button hides both the strip and itself; nothing in this class makes
                // either visible again.
                advertisementStrip.setVisibility(View.GONE);
                closeadvertisement.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as getAds but bound to the drdotadds_viewPager and drdotclose_add views, so each layout
     * uses the variant matching its ids.
     */
    public void getAdsNew(){
        ViewPager advertisementStrip = findViewById(R.id.drdotadds_viewPager);
        Button closeadvertisement = findViewById(R.id.drdotclose_add);
        closeadvertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementStrip.setVisibility(View.GONE);
                closeadvertisement.setVisibility(View.GONE);
            }
        });
    }

    public static String musicStatus;
    public static int resumePosition;
    public static Boolean stop_music;


    /**
     * Each call creates a new dialog and replaces pd; any earlier dialog is dismissed first, so
     * dismissDialog closes whatever is shown.
     */
    public void showProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
        pd = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        pd.show();
        // Not cancelable, so back presses and outside taps leave it open until dismissDialog runs.
        pd.setCancelable(false);
    }

    /**
     * Keeps pd after dismissing it, so calling this again or calling showProgressDialog afterwards
     * just dismisses the same dialog again.
     */
    public void dismissDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }


    public void actionbarBack() {
        // The up arrow is enabled only when an action bar exists, from the theme or from
        // setSupportActionBar, so screens without one are left alone.
        if ((getSupportActionBar()) != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void snackBarText(String text) {
        // Anchored to the window's root view so it can be called from any screen without a
        // specific parent view.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(),
                text, Snackbar.LENGTH_SHORT);
        // The action colour only matters if an action is added; none is added here.
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        // Reaches the Material snackbar's own message TextView by its id to recolour the text
        // yellow.
        TextView tv = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    String[] value = {"Video List", "Change Password", "Change My Hospital", "Admin Help", "Doctor Notifications", "Pharmacy Chat List", "Labs Chat List", "Logout"};



    /**
     * Needs a layout with toolbar_top containing toolbar_title. The toolbar becomes the support
     * action bar with its default title hidden, so only the custom TextView shows the title, and
     * the up indicator is replaced by back_arrow.
     */
    public void customActiobar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is set here by the setSupportActionBar call just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);

        // The medical records toolbar also has a name view, which is filled only when the title
        // matches that string resource.
        if (title.equals(getString(R.string.medical_records))) {
            TextView name = toolbar.findViewById(R.id.name);
            name.setText("(Name)");
        }
    }

    // Shows a non-cancelable alert that finishes the activity on OK
    public static void alertBox(final Activity activity, String title, String alertMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(alertMsg);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Since the dialog cannot be cancelled, pressing OK is the only way out, and it
                // finishes the activity passed in rather than the dialog's owner.
                activity.finish();
            }
        });
        alert.show();
    }

    /**
     * Passed to requestPermissions so the activity's onRequestPermissionsResult can recognise the
     * reply to this request.
     */
    public static final int RequestPermissionCode = 1;

    //This method will check the permission
    public boolean checkPermission() {
        // Returns only the current grant state; it never prompts, so call requestPermission when
        // this returns false.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    //This method using to  requesting the  permission to perform operation
    public void requestPermission() {
        // Asynchronous; the user's answer arrives later in this activity's
        // onRequestPermissionsResult, not as a return value.
        ActivityCompat.requestPermissions(this, new
                String[]{CALL_PHONE}, RequestPermissionCode);
    }

    /**
     * Looks up the four doctor tabs and the doctor settings panel, then attaches their click
     * handlers. Call it after the layout with these ids is set.
     */
    public void setUpDoctorBottomBar(final DrMenu menu, final Context context) {
        this.context = context;
        imgHomedoc = findViewById(R.id.homedoc_new);
        imgDoctordoc = findViewById(R.id.doctordoc_new);
        imgNotificationsdoc = findViewById(R.id.notificationdoc_new);
        imgSettingsdoc = findViewById(R.id.settingsdoc_new);
        settings_layoutdoc = findViewById(R.id.bottom_settings_layoutdoc);

        imgHomedoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a screen only when context is not already it avoids stacking a second
                // copy. Tapping home on DrMenu only closes the panel.
                if (!(context instanceof DrMenu)) {
                    startActivity(new Intent(activity, DrMenu.class));
                }
                // Resets valueSettingsdoc along with hiding the panel, so the following settings
                // tap opens it again.
                if (settings_layoutdoc.getVisibility() == View.VISIBLE) {
                    valueSettingsdoc = false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }
            }
        });

        imgDoctordoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof DrNotifications)) {
                    startActivity(new Intent(activity, DrNotifications.class));
                }
                if (settings_layoutdoc.getVisibility() == View.VISIBLE) {
                    valueSettingsdoc = false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }
            }
        });
        imgNotificationsdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof DrPushNotifications)) {
                    startActivity(new Intent(activity, DrPushNotifications.class));
                }
                if (settings_layoutdoc.getVisibility() == View.VISIBLE) {
                    valueSettingsdoc = false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }
            }
        });
        imgSettingsdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip-flop: the first tap shows the panel and sets the flag true, and the second
                // tap hides it and sets the flag false.
                if (!valueSettingsdoc) {
                    valueSettingsdoc = true;
                    settings_layoutdoc.setVisibility(View.VISIBLE);
                } else {
                    valueSettingsdoc = false;
                    settings_layoutdoc.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Wires the doctor settings panel items. Call setUpDoctorBottomBar first so that settings_layoutdoc is
     * not null when these are clicked.
     */
    public void settingsTypeDoc(final DrMenu drMenu, final Context context) {
        this.context = context;
        // Each findViewById here needs its id in the current layout; a missing one leaves a null
        // button and the listener call throws.
        btnSendmessagedoc = findViewById(R.id.sendmessage_new);
        btnChangepswddoc = findViewById(R.id.change_password_newdoc);
        btnadminhelpdoc = findViewById(R.id.adminhelp_doc);
        btnCalendarSetupdoc = findViewById(R.id.calendarsetup_doc);
        btnlogoutdoc = findViewById(R.id.logout_doc);
        // Unlike the other items, this one leaves the panel open.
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
                valueSettingsdoc = false;
                settings_layoutdoc.setVisibility(View.GONE);
                if (!(context instanceof ChangePassword)) {
                    startActivity(new Intent(activity, ChangePassword.class));
                }
            }
        });

        btnadminhelpdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc = false;
                settings_layoutdoc.setVisibility(View.GONE);
                // Delegates to the DrMenu instance passed in, handing it this activity rather than
                // drMenu itself.
                drMenu.adminHelp(activity);
            }
        });

        btnCalendarSetupdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc = false;
                settings_layoutdoc.setVisibility(View.GONE);
                // Starts ProfileSettings with no check against the current screen, so tapping it
                // on that screen opens another copy.
                Intent i = new Intent(activity,ProfileSettings.class);
                startActivity(i);
            }
        });

        btnlogoutdoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettingsdoc = false;
                settings_layoutdoc.setVisibility(View.GONE);
                drMenu.logoutAlert(activity);
            }
        });
    }

    /**
     * Only looks up the patient tab views and panel without attaching listeners, so settingsType
     * can still hide settings_layout on screens that handle the tabs themselves.
     */
    public void findPatientBottomBarViews(Context context) {
        this.context = context;
        imgHome = findViewById(R.id.home_new);
        imgDoctor = findViewById(R.id.doctor_new);
        imgNotifications = findViewById(R.id.notification_new);
        imgSettings = findViewById(R.id.settings_new);
        settings_layout = findViewById(R.id.bottom_settings_layout);
    }

    /**
     * Wires the patient settings panel items. Call findPatientBottomBarViews or setUpPatientBottomBar first so that
     * settings_layout is set.
     */
    public void settingsType(final PatientMenu patientMenu, final Context context) {
        this.context = context;
        btnVideolist = findViewById(R.id.video_list_new);
        btnChangepswd = findViewById(R.id.change_password_new);
        btnchangehospital = findViewById(R.id.change_myhospital_new);
        btnadminhelp = findViewById(R.id.admin_help_new);
        btndoctornotification = findViewById(R.id.doctor_notification_new);
        btnpharmacychatlist = findViewById(R.id.pharmacy_chatlist_new);
        btnnlabschatlist = findViewById(R.id.labs_chatlist_new);
        btnlogout = findViewById(R.id.logout_new);
        // The video list item leaves the panel open and hands the work to patientMenu.
        btnVideolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientMenu.videoList(activity);
            }
        });

        btndoctornotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                if (!(context instanceof DailyNotifications)) {
                    startActivity(new Intent(activity, DailyNotifications.class));
                }
            }
        });

        btnpharmacychatlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                // Both chat-list items open PharmacyLabChatList; they differ only in the "type"
                // extra, "Pharmacy" here and "Lab" below.
                Intent intent = new Intent(activity, PharmacyLabChatList.class);
                intent.putExtra("type", "Pharmacy");
                startActivity(intent);
            }
        });

        btnnlabschatlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                Intent intent = new Intent(activity, PharmacyLabChatList.class);
                intent.putExtra("type", "Lab");
                startActivity(intent);
            }
        });

        btnChangepswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                if (!(context instanceof ChangePasswordPatient)) {
                    startActivity(new Intent(activity, ChangePasswordPatient.class));
                }

            }
        });
        btnchangehospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                // Delegates to the PatientMenu instance passed in, giving it this activity.
                patientMenu.showChangeDoctorDialogue(activity);
            }
        });
        btnadminhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                patientMenu.adminHelp(activity);
            }
        });
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueSettings = false;
                settings_layout.setVisibility(View.GONE);
                patientMenu.logoutAlert(activity);
            }
        });
    }

    // Click events integrating
    public void setUpPatientBottomBar(final Context context) {
        // Same lookups as findPatientBottomBarViews, followed by the tab listeners; settingsType
        // can then rely on settings_layout being set.
        this.context = context;
        imgHome = findViewById(R.id.home_new);
        imgDoctor = findViewById(R.id.doctor_new);
        imgNotifications = findViewById(R.id.notification_new);
        imgSettings = findViewById(R.id.settings_new);
        settings_layout = findViewById(R.id.bottom_settings_layout);

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof PatientMenu)) {
                    startActivity(new Intent(activity, PatientMenu.class));
                }
                if (settings_layout.getVisibility() == View.VISIBLE) {
                    valueSettings = false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });

        imgDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When leaving for another screen, the panel is hidden before going. When already
                // on PatAppointmentList, the visibility check below closes it instead.
                if (!(context instanceof PatAppointmentList)) {
                    startActivity(new Intent(activity, PatAppointmentList.class));
                    valueSettings = false;
                    settings_layout.setVisibility(View.GONE);
                }
                if (settings_layout.getVisibility() == View.VISIBLE) {
                    valueSettings = false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });

        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(context instanceof DailyNotifications)) {
                    startActivity(new Intent(activity, DailyNotifications.class));
                    valueSettings = false;
                    settings_layout.setVisibility(View.GONE);
                }
                if (settings_layout.getVisibility() == View.VISIBLE) {
                    valueSettings = false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the doctor settings tab, driven by valueSettings.
                if (!valueSettings) {
                    valueSettings = true;
                    settings_layout.setVisibility(View.VISIBLE);
                } else {
                    valueSettings = false;
                    settings_layout.setVisibility(View.GONE);
                }
            }
        });
    }

}
