package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.Patient.ChangePasswordPatient;
import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.Patient.DailyNotifications;
import com.evlevan.dot.Patient.DoctorsList;
import com.evlevan.dot.Patient.MyGynec;
import com.evlevan.dot.Patient.Offers;
import com.evlevan.dot.Patient.PatAppointmentList;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.Patient.PatNotes;
import com.evlevan.dot.Patient.PatProfile;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.Patient.PatientsReferActivity;
import com.evlevan.dot.Patient.PharmacyLabChatList;
import com.evlevan.dot.Patient.TipofTheDay;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.paytmpayment.PaytmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

public class PatientHomeJobsTest extends JobTest {

    /** Logs the patient in and waits for the home screen's answers (tips, ads, status, profile). */
    private static PatientMenu home() {
        PatientMenu home = loginAs(PATIENT[0], PATIENT[1]);
        ViewPager tips = home.findViewById(R.id.tips_viewpager);
        ViewPager ads = home.findViewById(R.id.drdotadds_viewPager);
        until(() -> tips.getAdapter() != null && ads.getAdapter() != null && field(home, "statusAtcive") != null
                && !"Notification count".equals(((TextView) home.findViewById(R.id.notification_count)).getText().toString()));
        return home;
    }

    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view and returns the intent of the screen it starts. */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started by " + a.getResources().getResourceEntryName(id), i);
        return i;
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Waits for an android.app.AlertDialog (not a progress dialog) whose message starts with the text. */
    private static android.app.AlertDialog alert(String text) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an entry of an AutoCompleteTextView's drop-down as a tap on it would. */
    private static void choose(android.widget.AutoCompleteTextView box, int position) {
        box.showDropDown();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        box.setListSelection(position);
        box.performCompletion();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void homeShowsTipsAdsCountTilesSosShareAndBottomBar() {
        PatientMenu home = home();
        assertTrue(((ViewPager) home.findViewById(R.id.tips_viewpager)).getAdapter().getCount() > 0);
        assertTrue(((ViewPager) home.findViewById(R.id.drdotadds_viewPager)).getAdapter().getCount() > 0);
        assertEquals("1", ((TextView) home.findViewById(R.id.notification_count)).getText().toString());

        int[] tiles = {R.id.profile, R.id.mygynec, R.id.emr, R.id.tips, R.id.wallet, R.id.notes, R.id.about,
                R.id.appointments, R.id.family, R.id.refer_friends, R.id.offers, R.id.doctor_new, R.id.notification_new};
        Class<?>[] screens = {PatProfile.class, MyGynec.class, PatElectronicMedicalRecords.class, TipofTheDay.class,
                PaytmActivity.class, PatNotes.class, Offers.class, PatAppointmentList.class, CompanionMemActivity.class,
                PatientsReferActivity.class, Offers.class, PatAppointmentList.class, DailyNotifications.class};
        for (int t = 0; t < tiles.length; t++) {
            assertEquals(screens[t].getName(), screen(click(home, tiles[t])));
        }

        home.findViewById(R.id.sos).performClick();
        AlertDialog sos = (AlertDialog) ShadowDialog.getLatestDialog();
        sos.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000101", dial.getData().toString());

        Intent share = click(home, R.id.sharetosocial);
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("##DRK1001"));

        home.findViewById(R.id.settings_new).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_settings_layout).getVisibility());
    }

    @Test
    public void settingsPanelOpensItsScreensAndAsksAdminHelp() throws Exception {
        PatientMenu home = home();
        home.findViewById(R.id.settings_new).performClick();
        Intent videos = click(home, R.id.video_list_new);
        assertEquals(DrCallsList.class.getName(), screen(videos));
        assertEquals("patient", videos.getStringExtra("login"));
        assertEquals(ChangePasswordPatient.class.getName(), screen(click(home, R.id.change_password_new)));
        assertEquals(DailyNotifications.class.getName(), screen(click(home, R.id.doctor_notification_new)));
        assertEquals("Pharmacy", click(home, R.id.pharmacy_chatlist_new).getStringExtra("type"));
        assertEquals(PharmacyLabChatList.class.getName(), screen(click(home, R.id.labs_chatlist_new)));

        home.findViewById(R.id.admin_help_new).performClick();
        alert("Thank you");
        JSONObject help = BackendServer.state().db.getJSONArray("adminHelpRequests").getJSONObject(0);
        assertEquals(PATIENT[0], help.getString("mobile"));
    }

    @Test
    public void changeHospitalFromAnotherScreenTakesTheKeyAndAsksToLogInAgain() throws Exception {
        PatientMenu home = home();
        PatAppointmentList list = open(click(home, R.id.appointments));
        list.findViewById(R.id.settings_new).performClick();
        list.findViewById(R.id.change_myhospital_new).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(ask.getWindow().getDecorView()).setText("HOSP1002");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("Please Re-Login").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, BackendServer.state().db.getJSONArray("patients").getJSONObject(0).getInt("hospitalId"));
        assertEquals(Login.class.getName(), screen(started(list)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutEndsTheSession() {
        PatientMenu home = home();
        home.findViewById(R.id.settings_new).performClick();
        home.findViewById(R.id.logout_new).performClick();
        alert(home.getString(R.string.are_you_sure)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), screen(started(home)));
        assertEquals(null, Login.sessionId);
    }

    @Test
    public void profileShowsEditsSavesAndUploadsAPhoto() throws Exception {
        PatProfile profile = open(click(home(), R.id.profile));
        EditText name = profile.findViewById(R.id.name_profile);
        until(() -> name.getText().toString().equals("Asha Rao"));
        assertEquals("Vikram Rao", ((EditText) profile.findViewById(R.id.husbandName)).getText().toString());
        assertEquals("Dr. Meera Iyer", ((EditText) profile.findViewById(R.id.myGynec)).getText().toString());

        profile.findViewById(R.id.edit_profile).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.save).getVisibility());
        name.setText("Asha R Rao");
        ((EditText) profile.findViewById(R.id.aadhaarnumber)).setText("123456789012");
        Intent pick = click(profile, R.id.location);
        Activity places = open(pick);
        EditText search = editText(places.getWindow().getDecorView());
        search.setText("Jayanagar");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(profile).receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        profile.findViewById(R.id.save).performClick();
        JSONObject me = BackendServer.state().db.getJSONArray("patients").getJSONObject(0);
        until(() -> me.optString("firstName").equals("Asha R Rao") && profile.findViewById(R.id.save).getVisibility() == View.GONE);
        assertTrue(me.getString("address").contains("Jayanagar"));
        assertEquals("123456789012", me.getString("aadharNumber"));

        shadowOf(profile.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        profile.findViewById(R.id.profilePic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        until(() -> !me.optString("photo").equals("patient-1.png"));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(photo.toPath()),
                BackendServer.state().file(me.getString("photo")).bytes));
        assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.profilePic)).getDrawable());
    }

    @Test
    public void doctorsListFiltersByBranchAndSpecialityAndChangesTheDoctor() throws Exception {
        BackendServer.state().db.getJSONArray("providers").put(new JSONObject("{providerId:2, firstName:'Dr. Ravi Kumar',"
                + " registerKey:'DRK1002', specialityId:2, employee:{listName:'Dr. Ravi Kumar', mobile:'9000000010'},"
                + " qualification:'MBBS, MD (Paed)', experience:'8', detailedProfile:'Paediatrician.', websiteUrl:null,"
                + " videoCharges:'400', reviewCharges:'150', followUpCharges:'250', hospitalIds:[2], status:'Active'}"));
        MyGynec.appointmentsCount = 0;
        MyGynec mine = open(click(home(), R.id.mygynec));
        until(() -> MyGynec.appointmentsCount > 1);
        DoctorsList doctors = open(click(mine, R.id.btn_change_doctor));
        android.widget.GridView grid = doctors.findViewById(R.id.doctorsListGridView);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        choose(doctors.findViewById(R.id.doctor_branch), 1);
        choose(doctors.findViewById(R.id.doctor_speciality), 1);
        until(() -> grid.getAdapter().getCount() == 1);
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("Dr. Ravi Kumar", ((TextView) card.findViewById(R.id.doc_name)).getText().toString());

        card.findViewById(R.id.dr_profile_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MyGynec.class.getName(), screen(started(doctors)));
        JSONObject me = BackendServer.state().db.getJSONArray("patients").getJSONObject(0);
        assertEquals(2, me.getInt("providerId"));
        assertEquals(2, me.getInt("hospitalId"));
        assertEquals("cancelled", BackendServer.state().find("bookings", "bookingId", 3).getString("bookingStatus"));
        assertEquals("2", doctors.getSharedPreferences("PatProfilePref", 0).getString("providerId", null));
    }
}
