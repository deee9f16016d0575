/*
 * Drives the patient side of the app end to end under Robolectric, against a backend whose rows
 * the tests set up and read back through BackendServer.state(). Private helpers log in and wait
 * for the home screen, click a view and return the screen it starts, pick drop-down entries, wait
 * for dialogs and collect the texts under a view. The booking helpers chain these into one path:
 * home, then the appointments list, then the booking screen. A test that needs a different case
 * edits backend rows before logging in. It then walks the screens and asserts both what the views
 * show and what the backend stored.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.Patient.BookAppointment;
import com.evlevan.dot.Patient.ChangePasswordPatient;
import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.Patient.DailyNotifications;
import com.evlevan.dot.Patient.DoctorsList;
import com.evlevan.dot.Patient.MyGynec;
import com.evlevan.dot.Patient.Offers;
import com.evlevan.dot.Patient.PatAppointmentList;
import com.evlevan.dot.Patient.PatChatting;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.Patient.PatNotes;
import com.evlevan.dot.Patient.PatProfile;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.Patient.PatientsReferActivity;
import com.evlevan.dot.Patient.PharmacyLabChatList;
import com.evlevan.dot.Patient.TipofTheDay;
import com.evlevan.dot.PatientModels.PatientModel;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.SplashScreen;
import com.evlevan.dot.institutional.InstitutionalGroups;
import com.evlevan.dot.paytmpayment.PaytmActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;

import standin.backend.BackendServer;

public class PatientHomeJobsTest extends JobTest {

    /** Logs the patient in and waits for the home screen's answers (tips, ads, status, profile). */
    private static PatientMenu home() {
        // PATIENT is the default account; the one-argument form lets a test log in as another
        // patient from the backend.
        return home(PATIENT);
    }

    /**
     * who[0] is the login mobile and who[1] the password, as passed to loginAs. The screen is
     * returned only after both pagers have adapters, the statusAtcive field is set and the
     * notification badge has left its placeholder text.
     */
    private static PatientMenu home(String[] who) {
        PatientMenu home = loginAs(who[0], who[1]);
        ViewPager tips = home.findViewById(R.id.tips_viewpager);
        ViewPager ads = home.findViewById(R.id.drdotadds_viewPager);
        // The badge check only compares against the layout's placeholder, so any count, including
        // zero, counts as loaded.
        until(() -> tips.getAdapter() != null && ads.getAdapter() != null && field(home, "statusAtcive") != null
                && !"Notification count".equals(((TextView) home.findViewById(R.id.notification_count)).getText().toString()));
        // the family members that booking offers come with the home's last answers, which show nothing there
        answered();
        return home;
    }

    /** Clicks a view and returns the intent of the screen it starts. */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each click's
        // intent can be read only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        // On failure the message names the clicked view's resource entry, so a tile that starts
        // nothing is easy to find.
        assertNotNull("nothing started by " + a.getResources().getResourceEntryName(id), i);
        return i;
    }

    private static String screen(Intent i) {
        // Gives the fully qualified target class, which the assertions compare with
        // Class.getName(); an intent without a component has no class name to read here.
        return i.getComponent().getClassName();
    }

    /** Waits for an android.app.AlertDialog (not a progress dialog) whose message starts with the text. */
    private static android.app.AlertDialog alert(String text) {
        // String.valueOf turns a missing message into "null", so a dialog without a message fails
        // the match instead of throwing.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an entry of an AutoCompleteTextView's drop-down as a tap on it would. */
    private static void choose(android.widget.AutoCompleteTextView box, int position) {
        // The drop-down must be shown and the main looper idled before setListSelection has a list
        // to select in. performCompletion then delivers the selected item as a tap would.
        box.showDropDown();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        box.setListSelection(position);
        box.performCompletion();
    }

    /** The texts of the TextViews under a view. */
    private static String texts(View v) {
        // Walks the tree depth first and appends each TextView's text followed by a newline. A
        // TextView's own children are not visited, and a leaf that is not a TextView adds nothing.
        // For example, a layout holding the labels "Total Amount" and "331" yields "Total
        // Amount\n331\n".
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Opens the booking screen from the appointments list (its FAB), with the reasons, wallet balance and its other answers loaded. */
    private static BookAppointment bookingScreen(String[] who) {
        // The appointments list is reached from the given patient's home, and its FAB is clicked
        // only once the list's own statusAtcive field is set.
        PatAppointmentList list = open(click(home(who), R.id.appointments));
        until(() -> field(list, "statusAtcive") != null);
        BookAppointment book = open(click(list, R.id.fab));
        // The wait needs the wallet text filled and exactly four reasons in the drop-down, because
        // book() later picks index 3 of them.
        until(() -> ((TextView) book.findViewById(R.id.wallet_balance)).getText().length() > 0
                && ((android.widget.AutoCompleteTextView) book.findViewById(R.id.reason)).getAdapter().getCount() == 4);
        // the package status answer fills the charges too: a reason's charges must come after it
        answered();
        return book;
    }

    /** Picks a day, then a slot, the reason "Follow-up" and a video call. */
    private static void book(BookAppointment book, int year, int month, int day, int slot) {
        book.findViewById(R.id.date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 reaches the backend as month 06 in the
        // stored booking date.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.AutoCompleteTextView slots = book.findViewById(R.id.slots);
        // Slots are fetched only after the date is confirmed, so this waits for the slot adapter
        // to have entries before one is chosen.
        until(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        choose(slots, slot);
        // Reason index 3 is the fourth entry, and call type index 1 is the one the booking later
        // stores as "video".
        choose(book.findViewById(R.id.reason), 3);
        choose(book.findViewById(R.id.callType), 1);
    }

    /** Waits for a shown androidx alert whose message contains the text. */
    private static AlertDialog dialogSaying(String text) {
        // Unlike alert(), this reads the latest dialog of any kind. It requires an androidx
        // AlertDialog that is showing, and it matches with contains, not startsWith, on the
        // android.R.id.message view.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText editText(View v) {
        // Returns the first EditText found depth first, or null when the tree has none; it finds
        // inputs inside dialogs or screens that have no known id.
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
        assertTrue(((TextView) home.findViewById(R.id.refer_friends)).getText().toString().contains("Rs.100/-"));

        // tiles and screens are parallel arrays: tile t must start screens[t], so both must keep
        // the same order and length. about and offers both lead to Offers, and doctor_new leads to
        // the appointments list, as appointments does.
        int[] tiles = {R.id.profile, R.id.mygynec, R.id.emr, R.id.tips, R.id.wallet, R.id.notes, R.id.about,
                R.id.appointments, R.id.family, R.id.refer_friends, R.id.offers, R.id.doctor_new, R.id.notification_new};
        Class<?>[] screens = {PatProfile.class, MyGynec.class, PatElectronicMedicalRecords.class, TipofTheDay.class,
                PaytmActivity.class, PatNotes.class, Offers.class, PatAppointmentList.class, CompanionMemActivity.class,
                PatientsReferActivity.class, Offers.class, PatAppointmentList.class, DailyNotifications.class};
        for (int t = 0; t < tiles.length; t++) {
            assertEquals(screens[t].getName(), screen(click(home, tiles[t])));
        }
        assertNotNull(home.findViewById(R.id.emr).getBackground());

        home.findViewById(R.id.sos).performClick();
        AlertDialog sos = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the SOS list is the entry that dials, and it must start an ACTION_DIAL
        // intent, not a direct call.
        sos.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000101", dial.getData().toString());

        Intent share = click(home, R.id.sharetosocial);
        // The share click starts a chooser, so the shared text is read from the intent wrapped in
        // EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("##DRK1001"));

        // Settings only shows a bottom panel in place and starts no activity, so click() is not
        // used for it.
        home.findViewById(R.id.settings_new).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_settings_layout).getVisibility());
    }

    /** With no active ad the strip stays empty and the home screen still opens its tiles. */
    @Test
    public void homeWithNoActiveAdStillWorks() throws Exception {
        // Every Patient ad row is marked Inactive before login. The ads pager still gets an
        // adapter, which home() waits for, but that adapter has zero items.
        for (JSONObject ad : BackendServer.state().rows("ads", "adsType", "Patient")) {
            ad.put("status", "Inactive");
        }
        PatientMenu home = home();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.drdotadds_viewPager)).getAdapter().getCount());
        assertEquals(PatProfile.class.getName(), screen(click(home, R.id.profile)));
    }

    @Test
    public void groupPatientKeepsTheGroupTileWhenHomeOpensAgain() throws Exception {
        // Patient 1 is made a group patient (type id 2) before login, so the home screen shows the
        // group tile.
        BackendServer.state().find("patients", "patientId", 1).put("patientType", new JSONObject("{typeId:'2', typeName:'Group'}"));
        PatientMenu home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.group).getVisibility());
        PatAppointmentList list = open(click(home, R.id.appointments));
        // The PatientMenu reached through the list's home button is a new instance; it must still
        // hide the family tile and send the group tile to InstitutionalGroups.
        PatientMenu again = open(click(list, R.id.home_new));
        assertEquals(View.GONE, again.findViewById(R.id.family).getVisibility());
        assertEquals(InstitutionalGroups.class.getName(), screen(click(again, R.id.group)));
    }

    @Test
    public void settingsPanelOpensItsScreensAndAsksAdminHelp() throws Exception {
        PatientMenu home = home();
        home.findViewById(R.id.settings_new).performClick();
        Intent videos = click(home, R.id.video_list_new);
        // The call list screen comes from the Doctor package; the patient side must start it with
        // login set to "patient".
        assertEquals(DrCallsList.class.getName(), screen(videos));
        assertEquals("patient", videos.getStringExtra("login"));
        assertEquals(ChangePasswordPatient.class.getName(), screen(click(home, R.id.change_password_new)));
        assertEquals(DailyNotifications.class.getName(), screen(click(home, R.id.doctor_notification_new)));
        // The pharmacy entry is checked by its type extra, and the labs entry by its target
        // screen.
        assertEquals("Pharmacy", click(home, R.id.pharmacy_chatlist_new).getStringExtra("type"));
        assertEquals(PharmacyLabChatList.class.getName(), screen(click(home, R.id.labs_chatlist_new)));

        home.findViewById(R.id.admin_help_new).performClick();
        alert("Thank you");
        // Admin help stores a request in adminHelpRequests, and the first stored request must
        // carry the patient's login mobile.
        JSONObject help = BackendServer.state().db.getJSONArray("adminHelpRequests").getJSONObject(0);
        assertEquals(PATIENT[0], help.getString("mobile"));
    }

    @Test
    public void changeHospitalFromAnotherScreenTakesTheKeyAndAsksToLogInAgain() throws Exception {
        PatientMenu home = home();
        PatAppointmentList list = open(click(home, R.id.appointments));
        // The settings panel is opened on the appointments list, not on home, so the hospital
        // change is checked from another screen.
        list.findViewById(R.id.settings_new).performClick();
        list.findViewById(R.id.change_myhospital_new).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input has no known id, so the first EditText in its window receives the new
        // key.
        editText(ask.getWindow().getDecorView()).setText("HOSP1002");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("Please Re-Login").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the key is accepted, the first patient row moves to hospital id 2, the list starts
        // Login and the earlier home screen is finishing too.
        assertEquals(2, BackendServer.state().db.getJSONArray("patients").getJSONObject(0).getInt("hospitalId"));
        assertEquals(Login.class.getName(), screen(started(list)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutEndsTheSession() {
        PatientMenu home = home();
        home.findViewById(R.id.settings_new).performClick();
        home.findViewById(R.id.logout_new).performClick();
        // The confirmation is matched on the app's own are_you_sure string.
        alert(home.getString(R.string.are_you_sure)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), screen(started(home)));
        // Logout must clear the static Login.sessionId.
        assertEquals(null, Login.sessionId);
    }

    @Test
    public void profileShowsEditsSavesAndUploadsAPhoto() throws Exception {
        PatientMenu home = home();
        BackendServer.expireSessions(); // the profile is read after the session has lapsed, and still shows
        PatProfile profile = open(click(home, R.id.profile));
        EditText name = profile.findViewById(R.id.name_profile);
        until(() -> name.getText().toString().equals("Asha Rao"));
        assertEquals("Vikram Rao", ((EditText) profile.findViewById(R.id.husbandName)).getText().toString());
        assertEquals("Meera Iyer", ((EditText) profile.findViewById(R.id.myGynec)).getText().toString());

        profile.findViewById(R.id.edit_profile).performClick();
        // Editing reveals the save button; a successful save hides it again, which the later wait
        // relies on.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.save).getVisibility());
        name.setText("Asha R Rao");
        ((EditText) profile.findViewById(R.id.aadhaarnumber)).setText("123456789012");
        Intent pick = click(profile, R.id.location);
        // The started places screen runs for real: its first EditText is searched, and its result
        // is then handed back to the profile by hand, because Robolectric does not deliver
        // activity results on its own.
        Activity places = open(pick);
        EditText search = editText(places.getWindow().getDecorView());
        search.setText("Jayanagar");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(profile).receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        EditText emergency = profile.findViewById(R.id.husbandMobile);
        String number = emergency.getText().toString();
        // A five-digit emergency number is refused with a toast. The original number is then
        // restored so that the second save passes validation.
        emergency.setText("12345");
        profile.findViewById(R.id.save).performClick();
        until(() -> "Enter a valid 10 digit emergency contact number".equals(ShadowToast.getTextOfLatestToast()));
        emergency.setText(number);
        profile.findViewById(R.id.save).performClick();
        JSONObject me = BackendServer.state().db.getJSONArray("patients").getJSONObject(0);
        // Both the stored first name and the save button going back to GONE are awaited, because
        // the save is answered asynchronously.
        until(() -> me.optString("firstName").equals("Asha R Rao") && profile.findViewById(R.id.save).getVisibility() == View.GONE);
        assertTrue(me.getString("address").contains("Jayanagar"));
        assertEquals("123456789012", me.getString("aadharNumber"));

        // The image permission is granted first so that the gallery choice goes straight to the
        // picker.
        shadowOf(profile.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        // A 20 by 20 PNG written to a temp file serves as the picked image, and its bytes are
        // later compared with the uploaded file.
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
        BackendServer.expireSessions(); // the first upload meets the login page: the patient is asked to try again
        // Two rounds: the first upload runs after the sessions expire and must show the try_again
        // toast, and the second repeats the same pick.
        for (int round = 0; round < 2; round++) {
            profile.findViewById(R.id.profilePic).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            Intent gallery = shadowOf(profile).getNextStartedActivity();
            shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
            if (round == 0) until(() -> profile.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
            answered();
        }
        // The stored photo name changes from patient-1.png once the upload is saved, and the saved
        // bytes must equal the temp file exactly.
        until(() -> !me.optString("photo").equals("patient-1.png"));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(photo.toPath()),
                BackendServer.state().file(me.getString("photo")).bytes));
        until(() -> ((android.widget.ImageView) profile.findViewById(R.id.profilePic)).getDrawable() != null);
        // none of the save, the next start and the next sign-in writes the saved national ID to the log
        Robolectric.buildActivity(SplashScreen.class).setup();
        answered();
        loginAs(PATIENT[0], PATIENT[1]);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("123456789012")));
    }

    @Test
    public void doctorsListFiltersByBranchAndSpecialityAndChangesTheDoctor() throws Exception {
        // Speciality id 2 is given to the added doctor so that the branch and speciality filters
        // can narrow the two doctors down to one.
        DoctorsList doctors = changeDoctorTo("2");
        android.widget.GridView grid = doctors.findViewById(R.id.doctorsListGridView);
        android.widget.AutoCompleteTextView specialities = doctors.findViewById(R.id.doctor_speciality);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2
                && specialities.getAdapter() != null && specialities.getAdapter().getCount() > 1);
        // The current adapter is kept so that the wait can tell when the branch choice replaces
        // it.
        android.widget.ListAdapter all = grid.getAdapter();
        choose(doctors.findViewById(R.id.doctor_branch), 1);
        until(() -> grid.getAdapter() != all);
        choose(specialities, 1);
        until(() -> grid.getAdapter().getCount() == 1);
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("Ravi Kumar", ((TextView) card.findViewById(R.id.doc_name)).getText().toString());

        card.findViewById(R.id.dr_profile_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyGynec changed = open(started(doctors));
        assertEquals("Morning : 08:00 - 11:00", ((TextView) changed.findViewById(R.id.dr_timings)).getText().toString());
        JSONObject me = BackendServer.state().db.getJSONArray("patients").getJSONObject(0);
        // The change moves the patient to provider 2 and hospital 2, cancels booking 3 and saves
        // the new provider id in PatProfilePref.
        assertEquals(2, me.getInt("providerId"));
        assertEquals(2, me.getInt("hospitalId"));
        assertEquals("cancelled", BackendServer.state().find("bookings", "bookingId", 3).getString("bookingStatus"));
        assertEquals("2", doctors.getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE).getString("providerId", null));
    }

    /** Adds a second doctor, Ravi Kumar, with the given speciality id, and opens the doctors list from My Gynec. */
    private DoctorsList changeDoctorTo(String specialityId) throws Exception {
        // specialityId is spliced into the JSON text unquoted, so "2" gives the number 2 and
        // "null" gives a JSON null.
        BackendServer.state().db.getJSONArray("providers").put(new JSONObject("{providerId:2, firstName:'Ravi Kumar',"
                + " registerKey:'DRK1002', specialityId:" + specialityId + ", employee:{listName:'Ravi Kumar', mobile:'9000000010'},"
                + " qualification:'MBBS, MD (Paed)', experience:'8', detailedProfile:'Paediatrician.', websiteUrl:null,"
                + " videoCharges:'400', reviewCharges:'150', followUpCharges:'250', appointmentMorningStartTime:'08:00',"
                + " appointmentMorningEndTime:'11:00', appointmentEveningStartTime:null, appointmentEveningEndTime:null, hospitalIds:[2], status:'Active'}"));
        // appointmentsCount is static and survives between tests, so it is reset here. That way
        // the wait below sees this screen's count, not an earlier one.
        MyGynec.appointmentsCount = 0;
        MyGynec mine = open(click(home(), R.id.mygynec));
        until(() -> MyGynec.appointmentsCount > 1);
        return open(click(mine, R.id.btn_change_doctor));
    }

    /** A doctor with no speciality: after the change My Gynec shows no speciality, not the old doctor's. */
    @Test
    public void changingToADoctorWithoutSpecialityShowsNone() throws Exception {
        DoctorsList doctors = changeDoctorTo("null");
        android.widget.GridView grid = doctors.findViewById(R.id.doctorsListGridView);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // With no filter chosen both doctors are listed, and the added doctor is the second card.
        View card = grid.getAdapter().getView(1, null, grid);
        assertEquals("Ravi Kumar", ((TextView) card.findViewById(R.id.doc_name)).getText().toString());

        card.findViewById(R.id.dr_profile_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyGynec changed = open(started(doctors));
        assertEquals(View.GONE, changed.findViewById(R.id.dr_speciality).getVisibility());
    }

    @Test
    public void bookingShowsSlotsChargesAndWalletAndTheBookingIsListed() throws Exception {
        BookAppointment book = bookingScreen(PATIENT);
        // The balance is shown as the currency icon string, a space and the amount.
        assertEquals(book.getString(R.string.Rs_icon) + " 600", ((TextView) book.findViewById(R.id.wallet_balance)).getText().toString());
        book(book, 2027, 5, 16, 0);
        // The charges panel is read as text and waited on until the total for the chosen reason,
        // 331, appears.
        until(() -> texts(book.findViewById(R.id.parentlay_charges)).contains("331"));
        android.widget.AutoCompleteTextView slots = book.findViewById(R.id.slots);
        assertEquals("09:00-09:15", slots.getText().toString());
        // booked ends as the index of the 17:00-17:15 slot, which an existing booking holds, and a
        // taken slot is drawn in the editText_lines colour.
        int booked = -1;
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            if (((PatientModel) slots.getAdapter().getItem(i)).getSlotTime().equals("17:00-17:15")) booked = i;
        }
        TextView bookedRow = slots.getAdapter().getView(booked, null, null).findViewById(R.id.name);
        assertEquals(book.getColor(R.color.editText_lines), bookedRow.getCurrentTextColor());
        assertTrue(texts(book.findViewById(R.id.parentlay_charges)).contains("Total Amount"));
        choose(book.findViewById(R.id.companiontype), 1);
        assertEquals("Vikram Rao", ((TextView) book.findViewById(R.id.companiontype)).getText().toString());
        // A slot typed rather than picked is asked for again.
        slots.setText("09:00", false);
        book.findViewById(R.id.submit).performClick();
        // Typing a time does not select a slot, so submit is refused with this error on the slot
        // layout.
        assertEquals("Select Your Slot.", String.valueOf(((com.google.android.material.textfield.TextInputLayout) book.findViewById(R.id.layout_slots)).getError()));
        choose(slots, 0);

        book.findViewById(R.id.submit).performClick();
        // Accepting the success dialog starts the appointments list.
        dialogSaying("Appointment Booking Successfully done").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PatAppointmentList mine = open(started(book));
        // The new booking gets id 5. Its patientId is 11 while bookedBy is 1, the logged-in
        // patient, because a companion was chosen.
        JSONObject made = BackendServer.state().find("bookings", "bookingId", 5);
        assertEquals(11, made.getInt("patientId"));
        assertEquals(1, made.getInt("bookedBy"));
        assertEquals(1, made.getInt("providerId"));
        // The date, start time, call type, status and total are joined into one string, so a
        // mismatch shows every field at once.
        assertEquals("2027-06-16 09:00 video requested 331",
                made.getString("date") + " " + made.getString("startTime") + " " + made.getString("callType") + " "
                        + made.getString("bookingStatus") + " " + made.getString("totalAmount"));
        androidx.recyclerview.widget.RecyclerView rows = mine.findViewById(R.id.notif_list);
        // The active filter now lists two bookings: the existing one and the new one.
        until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Active: 2", ((TextView) mine.findViewById(R.id.btn_patacptd)).getText().toString());
    }

    @Test
    public void aSlotBookedOnOneDayIsFreeOnTheNext() throws Exception {
        BookAppointment book = bookingScreen(PATIENT);
        book(book, 2027, 5, 16, 0);
        assertEquals(book.getColor(R.color.editText_lines), slotColour(book, "17:00-17:15"));
        // Picking the next day reloads the slots, and answered() is called so that day's answers
        // are in before the colour is read.
        book(book, 2027, 5, 17, 0);
        answered();
        assertTrue(book.getColor(R.color.editText_lines) != slotColour(book, "17:00-17:15"));
    }

    private static int slotColour(BookAppointment book, String time) {
        // Inflates a fresh row view from the adapter for the slot whose time matches, and fails
        // the test when no slot matches.
        android.widget.AutoCompleteTextView slots = book.findViewById(R.id.slots);
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            if (((PatientModel) slots.getAdapter().getItem(i)).getSlotTime().equals(time)) {
                return ((TextView) slots.getAdapter().getView(i, null, null).findViewById(R.id.name)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no slot " + time);
    }

    @Test
    public void bookingUnderAPurchasedPackageShowsThePackageAndSkipsTheWallet() throws Exception {
        // Patient 2's wallet is emptied, so the booking can go through only under the purchased
        // package.
        BackendServer.state().find("wallets", "patientId", 2).put("balance", 0);
        // Logs in as the second patient, who holds the package.
        BookAppointment book = bookingScreen(new String[]{"9000000002", "gynec123"});
        View pkg = book.findViewById(R.id.linearLayout_package_name1);
        until(() -> pkg.getVisibility() == View.VISIBLE);
        assertTrue(texts(pkg).contains("Pregnancy Care Plan"));
        assertEquals(View.GONE, book.findViewById(R.id.linearLayout_wallet_bal).getVisibility());
        book(book, 2027, 5, 16, 0);
        book.findViewById(R.id.submit).performClick();
        dialogSaying("Appointment Booking Successfully done");
        JSONObject made = BackendServer.state().find("bookings", "bookingId", 5);
        assertEquals(2, made.getInt("patientId"));
        assertEquals(1, made.getInt("packageId"));
    }

    @Test
    public void bookingWithoutEnoughBalanceSendsThePatientToTheWallet() throws Exception {
        // A balance of 100 is below the 331 total, so submit offers a top-up instead of booking.
        BackendServer.state().find("wallets", "patientId", 1).put("balance", 100);
        BookAppointment book = bookingScreen(PATIENT);
        book(book, 2027, 5, 16, 0);
        until(() -> texts(book.findViewById(R.id.parentlay_charges)).contains("331"));
        book.findViewById(R.id.submit).performClick();
        dialogSaying("wallet balance is not enough").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PaytmActivity.class.getName(), screen(started(book)));
        // Before starting the wallet screen, the booking screen records itself under btnintent.
        assertEquals("bookAppointment", book.getSharedPreferences("btnintent", Context.MODE_PRIVATE).getString("activity", null));
        // No booking is added, so the row count stays at four.
        assertEquals(4, BackendServer.state().list("bookings").length());
    }

    @Test
    public void appointmentsListByStatusAndCancel() throws Exception {
        PatAppointmentList list = open(click(home(), R.id.appointments));
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.notif_list);
        // The wait includes getChildCount so that the row views are laid out before their texts
        // are read.
        until(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("Active: 1", ((TextView) list.findViewById(R.id.btn_patacptd)).getText().toString());
        assertEquals("Callcompleted: 1", ((TextView) list.findViewById(R.id.btn_patclcmplt)).getText().toString());

        ((android.widget.RadioButton) list.findViewById(R.id.btn_patclcmplt)).setChecked(true);
        until(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && texts(rows.getChildAt(0)).contains("callcompleted"));
        // A completed call's row offers no more menu.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.more_menu).getVisibility());

        ((android.widget.RadioButton) list.findViewById(R.id.btn_patacptd)).setChecked(true);
        until(() -> rows.getChildCount() == 1 && texts(rows.getChildAt(0)).contains("requested"));
        rows.getChildAt(0).findViewById(R.id.more_menu).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The more menu opens a popup window whose content is either the ListView itself or a
        // group wrapping it. Item 0 cancels the booking and starts PatientMenu.
        View popup = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView items = popup instanceof android.widget.ListView ? (android.widget.ListView) popup
                : (android.widget.ListView) ((ViewGroup) popup).getChildAt(0);
        items.performItemClick(null, 0, 0);
        assertEquals(PatientMenu.class.getName(), screen(started(list)));
        JSONObject cancelled = BackendServer.state().find("bookings", "bookingId", 3);
        assertEquals("cancelled", cancelled.getString("bookingStatus"));
        // The cancellation records that the patient cancelled.
        assertEquals("patient", cancelled.getString("cancelledBy"));
    }

    @Test
    public void chatWithTheDoctorStoresAndShowsTheMessage() throws Exception {
        MyGynec mine = open(click(home(), R.id.mygynec));
        PatChatting chat = open(click(mine, R.id.btn_chat_doctor));
        ((EditText) chat.findViewById(R.id.chatText)).setText("Is a walk after dinner fine?");
        chat.findViewById(R.id.send_message).performClick();
        // the doctor has no push registration here, so the stand-in stores the message and says so
        dialogSaying("logged out").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog restarts the chat screen, which loads the history again from the
        // backend.
        PatChatting reopened = open(started(chat));
        JSONArray chats = BackendServer.state().list("chats");
        // The newest stored chat is the last entry in the list.
        JSONObject stored = chats.getJSONObject(chats.length() - 1);
        assertEquals("Is a walk after dinner fine?", stored.getString("message"));
        assertEquals(1, stored.getInt("patientId"));
        assertEquals(1, stored.getInt("providerId"));
        androidx.recyclerview.widget.RecyclerView rows = reopened.findViewById(R.id.recyclerView);
        until(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        // field reads the private pd progress dialog, which must be closed once the history has
        // loaded.
        assertFalse(((android.app.ProgressDialog) field(reopened, "pd")).isShowing());
        assertEquals("Is a walk after dinner fine?",
                ((TextView) rows.getChildAt(0).findViewById(R.id.receiver_message)).getText().toString());
    }
}
