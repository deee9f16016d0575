package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.Doctor.AddLabOrders;
import com.evlevan.dot.Doctor.AddPrescription;
import com.evlevan.dot.Doctor.AddVitals;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Patient.AddPatHistory;
import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.Patient.DailyNotifications;
import com.evlevan.dot.Patient.EditPatientHistoryFragment;
import com.evlevan.dot.Patient.FullImageReportsActivity;
import com.evlevan.dot.Patient.PatElectronicMedicalRecords;
import com.evlevan.dot.Patient.PatLabOrdersFragment;
import com.evlevan.dot.Patient.PatNotes;
import com.evlevan.dot.Patient.PatNotesDisplay;
import com.evlevan.dot.Patient.PatNotesEdit;
import com.evlevan.dot.Patient.PatPrescriptionFragment;
import com.evlevan.dot.Patient.PatVitalsFragment;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.institutional.InstitutionalGroups;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.backend.BackendServer;

/** Patient records, family and groups, and notes, each from the patient's home screen. */
public class PatientRecordsJobsTest extends JobTest {

    /**
     * Base64 text that picture() decodes and writes out as the bytes of every picked image, so
     * every test file holds the same image whatever its name.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPQiDpBEmIY1TCqYfhqAADQmEoQ58t5gwAAAABJRU5ErkJggg==";

    /** A new process: no member of the family picked yet. */
    @Before
    public void freshRecordsScreen() {
        // Both fields are static, so a member picked in one test would otherwise still be set when
        // the next test opens the records screen.
        PatElectronicMedicalRecords.ComapanionNames = null;
        PatElectronicMedicalRecords.patientIDs = null;
    }

    @Test
    public void vitalsAddedByThePatientShowInTheVitalsTab() {
        PatElectronicMedicalRecords emr = emr();
        // The patient starts with two date groups of vitals, and the saved reading must add a
        // third.
        groups(fragment(emr, PatVitalsFragment.class), 2);
        emr.findViewById(R.id.fab).performClick();
        // The records screen opens on its vitals page, so the floating button there starts
        // AddVitals.
        AddVitals add = open(started(emr));
        pick(add.findViewById(R.id.searchview), "Weight");
        ((EditText) add.findViewById(R.id.vital_value)).setText("64.5");
        add.findViewById(R.id.save).performClick();
        PatElectronicMedicalRecords back = open(started(add));
        ExpandableListAdapter after = groups(fragment(back, PatVitalsFragment.class), 3);
        // Child 0 of group 0 is the new reading, so the group for the newest date comes first in
        // the list.
        View row = after.getChildView(0, 0, false, null, new ListView(back));
        assertEquals("Weight", text(row, R.id.vital_sign));
        assertEquals("64.5", text(row, R.id.vital_value));
        // a date header shows its date and nothing else
        for (int g = 0; g < 3; g++) {
            List<String> header = shown(after.getGroupView(g, false, null, new ListView(back)));
            assertEquals(header.toString(), 1, header.size());
            assertTrue(header.get(0), header.get(0).matches("\\d{2} [A-Z][a-z]{2} \\d{4}"));
        }
    }

    /** The texts a view tree shows, and "control" for each image or clickable view it shows. */
    static List<String> shown(View v) {
        // Walks the tree depth-first and keeps the order of its texts.
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither does any of its children, because
        // the recursion stops here.
        if (v.getVisibility() != View.VISIBLE) return out;
        // An empty TextView adds nothing, while a clickable TextView adds both its text and
        // "control".
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ImageView || v.isClickable()) out.add("control");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void settingsPanelOpensAndClosesOnTheRecordsScreenAndTheDoctorsHomeHasNone() {
        // Every entry of the settings panel, none of which may show until the settings button is
        // tapped.
        int[] panel = {R.id.video_list_new, R.id.change_password_new, R.id.change_myhospital_new, R.id.admin_help_new,
                R.id.doctor_notification_new, R.id.pharmacy_chatlist_new, R.id.labs_chatlist_new, R.id.logout_new};
        PatElectronicMedicalRecords emr = emr();
        for (int id : panel) assertFalse(emr.findViewById(id).isShown());
        emr.findViewById(R.id.settings_new).performClick();
        for (int id : panel) assertTrue(emr.findViewById(id).isShown());
        // Choosing an entry both closes the whole panel and starts the notifications screen.
        emr.findViewById(R.id.doctor_notification_new).performClick();
        for (int id : panel) assertFalse(emr.findViewById(id).isShown());
        assertEquals(DailyNotifications.class.getName(), started(emr).getComponent().getClassName());

        DrMenu doctor = loginAs(DOCTOR[0], DOCTOR[1]);
        // The doctor's home layout has none of these ids, so findViewById returns null for each
        // one.
        for (int id : panel) assertNull(doctor.findViewById(id));
    }

    @Test
    public void prescriptionImageUploadedByThePatientIsShownSavedAndDeleted() throws Exception {
        noAds();
        PatElectronicMedicalRecords emr = emr();
        groups(fragment(emr, PatPrescriptionFragment.class), 1);
        ((ViewPager) emr.findViewById(R.id.container)).setCurrentItem(1);
        emr.findViewById(R.id.fab).performClick();
        AddPrescription add = open(started(emr));
        add.findViewById(R.id.imageOne).performClick();
        chooseFromGallery(add, picture("scan.png"));
        uploadOfflineAndAfterARestart(add);
        PatElectronicMedicalRecords back = open(started(add));
        // Two uploads: the one already there and the one just sent.
        RecyclerView grid = uploads(fragment(back, PatPrescriptionFragment.class), 2);
        tap(grid, 0);
        FullImageReportsActivity full = open(started(back));
        // The full-image screen titles itself with the uploaded file's name.
        assertEquals("scan.png", text(full.getWindow().getDecorView(), R.id.toolbar_title));
        full.findViewById(R.id.save_image).performClick();
        until(() -> "Image saved to Gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((Toolbar) full.findViewById(R.id.toolbar_top)).getMenu().findItem(R.id.action_delete).isVisible());
        // The last row of encounterFiles is the upload just made; giving it another uploader makes
        // the delete be refused.
        JSONArray files = BackendServer.state().list("encounterFiles");
        JSONObject scan = files.getJSONObject(files.length() - 1);
        scan.put("uploadedBy", "9000000002");
        full.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        until(() -> "Only your own uploads can be deleted".equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete leaves the screen open.
        assertFalse(full.isFinishing());
        // With the patient's own number back as uploader, the delete goes through and returns to
        // the records screen.
        scan.put("uploadedBy", PATIENT[0]);
        full.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        PatElectronicMedicalRecords after = open(started(full));
        uploads(fragment(after, PatPrescriptionFragment.class), 1);
        // the tab's view, rebuilt after another tab was shown, keeps its filter and its uploads
        ViewPager tabs = after.findViewById(R.id.container);
        // Moving to page 3 and back, with no animation, makes the pager rebuild the prescription
        // tab's view, so the RecyclerView is looked up again rather than reused.
        tabs.setCurrentItem(3, false);
        tabs.setCurrentItem(1, false);
        RecyclerView again = fragment(after, PatPrescriptionFragment.class).getView().findViewById(R.id.recyclerView);
        until(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);
    }

    @Test
    public void labReportUploadedByThePatientShowsInTheLabOrdersTab() throws IOException {
        PatElectronicMedicalRecords emr = emr();
        ((ViewPager) emr.findViewById(R.id.container)).setCurrentItem(3);
        // One group of lab orders exists before the upload.
        groups(fragment(emr, PatLabOrdersFragment.class), 1);
        emr.findViewById(R.id.fab).performClick();
        AddLabOrders add = open(started(emr));
        add.findViewById(R.id.imageOne).performClick();
        chooseFromGallery(add, picture("thyroid.png"));
        uploadOfflineAndAfterARestart(add);
        PatElectronicMedicalRecords back = open(started(add));
        uploads(fragment(back, PatLabOrdersFragment.class), 2);
    }

    @Test
    public void historyAddedAndDeletedShowsInTheHistoryTab() {
        PatElectronicMedicalRecords emr = emr();
        ((ViewPager) emr.findViewById(R.id.container)).setCurrentItem(2);
        EditPatientHistoryFragment history = fragment(emr, EditPatientHistoryFragment.class);
        RecyclerView illness = history.getView().findViewById(R.id.illnessadded_recy);
        until(() -> illness.getAdapter() != null && illness.getAdapter().getItemCount() == 1);
        // The first social-habit row starts with no status chosen.
        View smoking = row(history.getView().findViewById(R.id.socilahabits_addedrecy), 0);
        assertEquals("Not selected", text(smoking, R.id.details_status));
        history.getView().findViewById(R.id.eidt_majorillness).performClick();
        AddPatHistory add = open(started(emr));
        ((EditText) add.findViewById(R.id.et_illness)).setText("Jaundice");
        ((TextView) add.findViewById(R.id.illness_from)).setText("2015-01-02");
        ((TextView) add.findViewById(R.id.illness_to)).setText("2015-02-03");
        // Adds a second illness row; child 0 of illness_sub_layout holds the first entry and child
        // 1 the new one.
        add.findViewById(R.id.illness_add).performClick();
        LinearLayout rows = add.findViewById(R.id.illness_sub_layout);
        View row = rows.getChildAt(1);
        ((EditText) row.findViewById(R.id.et_illness)).setText("Dengue");
        // Tapping a date field of the new row opens a DatePickerDialog, which pickDate then fills
        // in and confirms.
        row.findViewById(R.id.illness_from).performClick();
        pickDate(2018, 6, 1);
        row.findViewById(R.id.illness_to).performClick();
        pickDate(2018, 6, 20);
        add.findViewById(R.id.btn_save).performClick();
        PatElectronicMedicalRecords back = open(started(add));
        ((ViewPager) back.findViewById(R.id.container)).setCurrentItem(2);
        EditPatientHistoryFragment after = fragment(back, EditPatientHistoryFragment.class);
        RecyclerView list = after.getView().findViewById(R.id.illnessadded_recy);
        // Three illnesses: the one already stored and the two just added.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Row 0 is the illness that was already stored.
        View typhoid = row(list, 0);
        assertEquals("Typhoid", text(typhoid, R.id.txtillnessname));
        // The close button only marks the row; the delete button then removes every marked row and
        // lists it in the deleted list.
        typhoid.findViewById(R.id.illness_close_button).performClick();
        after.getView().findViewById(R.id.illnessdelete).performClick();
        RecyclerView deleted = after.getView().findViewById(R.id.ilness_deltedrecy);
        until(() -> deleted.getAdapter() != null && deleted.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, deleted.getVisibility());
        assertEquals("Typhoid", text(row(deleted, 0), R.id.deleted_name));
        // The marked row has left the list of current illnesses.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void historyRowTappedTwiceIsDeletedOnce() {
        PatElectronicMedicalRecords emr = emr();
        ((ViewPager) emr.findViewById(R.id.container)).setCurrentItem(2);
        EditPatientHistoryFragment history = fragment(emr, EditPatientHistoryFragment.class);
        RecyclerView illness = history.getView().findViewById(R.id.illnessadded_recy);
        until(() -> illness.getAdapter() != null && illness.getAdapter().getItemCount() == 1);
        View close = row(illness, 0).findViewById(R.id.illness_close_button);
        // Tapping the close button twice must still leave exactly one row in the deleted list and
        // none in the current list.
        close.performClick();
        close.performClick();
        history.getView().findViewById(R.id.illnessdelete).performClick();
        RecyclerView deleted = history.getView().findViewById(R.id.ilness_deltedrecy);
        until(() -> deleted.getAdapter() != null && deleted.getAdapter().getItemCount() == 1);
        assertEquals("Typhoid", text(row(deleted, 0), R.id.deleted_name));
        assertEquals(0, illness.getAdapter().getItemCount());
    }

    @Test
    public void aFamilyMembersRecordsAreTheirOwn() throws Exception {
        CompanionMemActivity family = family();
        // Tapping a member's name opens the records screen for that member rather than for the
        // patient.
        row(family.findViewById(R.id.companion_recyclerView), 0).findViewById(R.id.txt_name).performClick();
        PatElectronicMedicalRecords emr = open(started(family));
        fragment(emr, PatVitalsFragment.class);
        emr.findViewById(R.id.fab).performClick();
        AddVitals add = open(started(emr));
        pick(add.findViewById(R.id.searchview), "Pulse Rate");
        ((EditText) add.findViewById(R.id.vital_value)).setText("76");
        add.findViewById(R.id.save).performClick();
        PatElectronicMedicalRecords back = open(started(add));
        groups(fragment(back, PatVitalsFragment.class), 1);
        // The reading was stored under the member's id, 11, and not under the patient's.
        assertEquals(1, BackendServer.state().rows("vitalsRecords", "patientId", 11).size());
        ((ViewPager) back.findViewById(R.id.container)).setCurrentItem(2);
        fragment(back, EditPatientHistoryFragment.class);
        // The member has no stored history, so the history tab only shows this toast; the trailing
        // space is part of the text it must match.
        until(() -> "Don't have history ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void familyMemberPhotoIsUploaded() throws Exception {
        CompanionMemActivity family = family();
        View card = row(family.findViewById(R.id.companion_recyclerView), 0);
        // Card 0 is the member whose photo is then set.
        assertEquals("Vikram Rao", text(card, R.id.txt_name));
        card.findViewById(R.id.image_profile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendServer.expireSessions(); // the first upload meets the login page: the patient is asked to try again
        chooseFromGallery(family, picture("vikram.png"));
        until(() -> family.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // Answers the failed request before the second try, so that the retry is the one that goes
        // through.
        answered();
        card.findViewById(R.id.image_profile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chooseFromGallery(family, picture("vikram.png"));
        until(() -> "Picture of Vikram Rao uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The member's row now names a photo file with the image's extension.
        assertTrue(BackendServer.state().find("patients", "patientId", 11).getString("photo").endsWith(".png"));
    }

    @Test
    public void groupIsCreatedAndAGroupShowsItsMembers() throws Exception {
        // Seeds the server before login: the patient's type is changed, and a group is added whose
        // member is patient 11.
        BackendServer.state().find("patients", "patientId", 1).getJSONObject("patientType").put("typeId", "2");
        JSONObject antenatal = BackendServer.state().add("patientGroups", "groupId",
                new JSONObject().put("patientId", 1).put("groupName", "Antenatal class"));
        BackendServer.state().find("patients", "patientId", 11).put("groupId", antenatal.get("groupId"));
        PatientMenu home = loginAs(PATIENT[0], PATIENT[1]);
        home.findViewById(R.id.group).performClick();
        InstitutionalGroups groups = open(started(home));
        groups.findViewById(R.id.btn_create_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_groupname)).setText("Yoga class");
        d.findViewById(R.id.buttonSubmit).performClick();
        until(() -> "Group Yoga class created".equals(ShadowToast.getTextOfLatestToast()));
        // The groups screen recreates itself after a group is made, so the old reference no longer
        // shows the list.
        InstitutionalGroups reloaded = resumed(InstitutionalGroups.class);
        RecyclerView grid = reloaded.findViewById(R.id.companion_recyclerView);
        until(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Yoga class", text(row(grid, 1), R.id.txt_name));
        // Row 0 is the seeded group and row 1 the one just created.
        row(grid, 0).findViewById(R.id.grouplay).performClick();
        CompanionMemActivity members = open(started(reloaded));
        RecyclerView list = members.findViewById(R.id.companion_recyclerView);
        until(() -> list.getAdapter().getItemCount() == 1);
        View member = row(list, 0);
        assertEquals("Vikram Rao", text(member, R.id.txt_name));
        member.findViewById(R.id.txt_name).performClick();
        PatElectronicMedicalRecords emr = open(started(members));
        // While a group member's records are shown, the group picker is visible and patientIDs
        // holds that member's id.
        assertEquals(View.VISIBLE, emr.findViewById(R.id.atGroup).getVisibility());
        assertEquals("11", PatElectronicMedicalRecords.patientIDs);
        // picking a group shows the user's own records again, not the member's
        AutoCompleteTextView group = emr.findViewById(R.id.atGroup);
        until(() -> group.getAdapter() != null && group.getAdapter().getCount() > 0);
        answered();
        // Requests before this index were made earlier; only the ones after it show what picking a
        // group fetched.
        int before = BackendServer.requests().size();
        group.getOnItemClickListener().onItemClick(null, null, 0, 0);
        answered();
        String fetched = String.valueOf(BackendServer.requests().subList(before, BackendServer.requests().size()));
        // The vitals must be fetched for patient 1, and no request path may carry the member's id.
        assertTrue(fetched, fetched.contains("/opDetails/1?type=vitals") && !fetched.contains("/11"));
    }

    @Test
    public void noteWrittenWithAPickedDateIsListedAndDisplayed() throws Exception {
        noAds();
        PatNotes notes = notes();
        notes.findViewById(R.id.btn_add_note).performClick();
        PatNotesEdit edit = open(started(notes));
        ((EditText) edit.findViewById(R.id.title)).setText("Glucose test");
        ((EditText) edit.findViewById(R.id.etText)).setText("Fasting, at 8 in the morning.");
        edit.findViewById(R.id.select_date).performClick();
        // Runs the main looper so that the date-and-time dialog fragment is added and its view
        // exists before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
        ((DatePicker) find(picker.getView(), DatePicker.class)).updateDate(2027, 0, 15);
        TimePicker time = (TimePicker) find(picker.getView(), TimePicker.class);
        time.setHour(8);
        time.setMinute(5);
        buttonReading(picker.getView(), "OK").performClick();
        // The date field shows day/month/year and then hour:minute with no zero padding, so a
        // minute of 5 shows as 5.
        assertEquals("15/1/2027  8:5", text(edit.getWindow().getDecorView(), R.id.select_date));
        BackendServer.expireSessions(); // the first save meets the login page: the patient is asked to try again
        edit.findViewById(R.id.btnSave).performClick();
        until(() -> edit.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed save, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answered();
        edit.findViewById(R.id.btnSave).performClick();
        PatNotes after = open(started(edit));
        RecyclerView rows = after.findViewById(R.id.notes_recyclerView);
        // Three notes: the two seeded ones and the new one, which is listed first.
        until(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Glucose test", text(row(rows, 0), R.id.txtMemo));
        tap(rows, 0);
        PatNotesDisplay display = open(started(after));
        assertEquals("Glucose test", text(display.getWindow().getDecorView(), R.id.title));
        // The display screen shows the note's date in a different format from the edit screen.
        assertEquals("15 Jan 2027", text(display.getWindow().getDecorView(), R.id.select_date));
    }

    @Test
    public void noteEditedFromItsLongPressKeepsItsDate() throws Exception {
        PatNotes notes = notes();
        // Holding row 1 opens a dialog whose entry 0 opens the note for editing.
        longPress(notes.findViewById(R.id.notes_recyclerView), 1);
        tapItem(ShadowDialog.getLatestDialog(), 0);
        PatNotesEdit edit = open(started(notes));
        assertEquals("21/10/2026 11:30", text(edit.getWindow().getDecorView(), R.id.select_date));
        ((EditText) edit.findViewById(R.id.title)).setText("Anomaly scan, week 20");
        edit.findViewById(R.id.btnSave).performClick();
        PatNotes after = open(started(edit));
        RecyclerView rows = after.findViewById(R.id.notes_recyclerView);
        until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Anomaly scan, week 20", text(row(rows, 1), R.id.txtMemo));
        // Note 1 is the one in row 1, and its date is kept, stored with dashes where the screen
        // shows slashes.
        assertEquals("21-10-2026 11:30", BackendServer.state().find("notes", "noteId", 1).getString("notesDate"));
    }

    /** Uploads offline (told so), then after a restart that lost the session (asked to try again), then once more. */
    static void uploadOfflineAndAfterARestart(Activity add) {
        // The order matters: with the server stopped, the first upload fails as offline, and its
        // progress dialog must be gone.
        BackendServer.stop();
        add.findViewById(R.id.upload).performClick();
        until(() -> add.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answered();
        // After the restart, the second upload fails and the patient is asked to try again; only
        // the third click reaches the new server.
        BackendServer.start(); // anew: the session is gone, as after a server-side timeout
        add.findViewById(R.id.upload).performClick();
        until(() -> add.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answered();
        add.findViewById(R.id.upload).performClick();
    }

    /** The patient's EMR, opened from the home screen's tile. */
    static PatElectronicMedicalRecords emr() {
        // Logs in afresh on every call, so each test starts from the patient's home screen.
        PatientMenu home = loginAs(PATIENT[0], PATIENT[1]);
        home.findViewById(R.id.emr).performClick();
        return open(started(home));
    }

    /** The family screen, opened from the home screen's tile, once its list has come. */
    static CompanionMemActivity family() {
        PatientMenu home = loginAs(PATIENT[0], PATIENT[1]);
        home.findViewById(R.id.family).performClick();
        CompanionMemActivity family = open(started(home));
        RecyclerView grid = family.findViewById(R.id.companion_recyclerView);
        // The screen is returned only once its one family member is listed.
        until(() -> grid.getAdapter().getItemCount() == 1);
        return family;
    }

    /**
     * Returns the first fragment of that type in the activity once any fragment of the type has
     * built its view.
     */
    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        until(() -> {
            // A fragment that is attached but has no view yet does not count, so the caller can
            // use getView() at once.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return true;
            return false;
        });
        // Searches again after the wait, because the list of fragments may have changed meanwhile.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Returns the fragment's expandable list adapter once it has exactly count groups; any other
     * count keeps the wait going.
     */
    static ExpandableListAdapter groups(Fragment f, int count) {
        ExpandableListView list = f.getView().findViewById(R.id.expandableListView);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == count);
        return list.getExpandableListAdapter();
    }

    static String text(View row, int id) {
        // The view under the id must be a TextView, or this cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the entry of an AutoCompleteTextView's drop-down that reads the given text. */
    static void pick(AutoCompleteTextView field, String entry) {
        // Waits for the suggestions to load, as the adapter is filled after the screen opens.
        until(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        ListAdapter adapter = field.getAdapter();
        // A throwaway ListView gives the click listener a parent that holds the same adapter, as
        // the real drop-down would.
        ListView list = new ListView(field.getContext());
        list.setAdapter(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each entry is compared by the text the adapter's filter would put in the field, so
            // the adapter must be Filterable.
            if (entry.equals(((Filterable) adapter).getFilter().convertResultToString(adapter.getItem(i)).toString())) {
                // The position is passed as the row id as well.
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        }
        // Fails the test when no entry reads the given text.
        throw new AssertionError("no entry " + entry);
    }

    /** A picture file as a gallery pick hands it back. */
    static Uri picture(String name) throws IOException {
        // Writes into the app's cache directory, so a name used twice overwrites the earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        return Uri.fromFile(f);
    }

    /** Taps an entry of the list in a platform or androidx alert dialog. */
    static void tapItem(Dialog d, int i) {
        // Covers the androidx and the platform AlertDialog; any other dialog fails on the cast.
        ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        list.performItemClick(null, i, i);
    }

    /** Picks "Choose from Gallery" in the photo dialog the tap opened and hands the picker's result back. */
    static void chooseFromGallery(Activity a, Uri uri) {
        // With the permission granted, the photo dialog opens at once instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Runs the main looper so that the dialog opened by the earlier tap is showing.
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 1 of the photo dialog is the gallery choice.
        tapItem(ShadowDialog.getLatestDialog(), 1);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Removes the same launch from the plain started-activity queue too, so it is not taken
        // for the next screen.
        shadowOf(a).getNextStartedActivity();
        // Delivers the picked file's Uri back to the activity as a successful result for the
        // picker's intent.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The notes list, opened from the home screen's tile, once its two notes have come. */
    static PatNotes notes() {
        PatientMenu home = loginAs(PATIENT[0], PATIENT[1]);
        home.findViewById(R.id.notes).performClick();
        PatNotes notes = open(started(home));
        RecyclerView list = notes.findViewById(R.id.notes_recyclerView);
        // The notes screen is returned only once its two seeded notes are listed.
        until(() -> list.getAdapter().getItemCount() == 2);
        return notes;
    }

    /** The live activity of a type, as the screen recreated itself. */
    static <T extends Activity> T resumed(Class<T> type) {
        // Takes the first resumed, undestroyed activity of the type, whichever instance that is.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (type.isInstance(a) && !a.isDestroyed()) return type.cast(a);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view a RecyclerView shows for a position, after a layout pass. */
    static View row(RecyclerView list, int position) {
        // A fixed 1080 by 4000 pixel measure and layout makes the RecyclerView bind its rows, as
        // tests draw nothing on their own.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A position with no bound row has no view holder, so this throws instead of returning a
        // row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on a RecyclerView row. */
    static void tap(RecyclerView list, int position) {
        View v = row(list, position);
        // The row's left and top are relative to the list, so its centre is a point in the list's
        // own coordinates.
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it touches down, too soon to count as a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger held on a RecyclerView row. */
    static void longPress(RecyclerView list, int position) {
        View v = row(list, position);
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by one second lets the long-press timeout fire while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event carries the advanced clock time, after the timeout.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static RecyclerView uploads(Fragment tab, int count) {
        // radio2 switches the tab from its records list to its grid of uploaded images.
        tab.getView().findViewById(R.id.radio2).performClick();
        RecyclerView grid = tab.getView().findViewById(R.id.recyclerView);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    static void pickDate(int year, int month, int day) {
        // The latest dialog must be the DatePickerDialog that the last tap opened.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so that the picked date is written into the field before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, Class<?> type) {
        // Checks the root itself first, then searches depth-first and returns the first match, or
        // null.
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View buttonReading(View root, String label) {
        // contentEquals compares the label with the button's CharSequence text without first
        // turning that text into a String.
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = buttonReading(((ViewGroup) root).getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }
}
