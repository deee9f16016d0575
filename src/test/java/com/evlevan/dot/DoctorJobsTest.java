/*
 * Exercises the doctor's screens under Robolectric against BackendServer's in-memory state: the
 * home menu and its settings panel, the profile, patient search and the patient card, the EMR tabs
 * with their add screens, the chat list and the appointment list. Each test seeds or edits rows in
 * BackendServer.state(), signs in through loginAs, clicks views as a user would, and then asserts
 * on both what the screens show and the rows stored afterwards. Private helpers carry the
 * recurring steps: card and emrOf navigate to a patient, add opens the add screen for an EMR tab,
 * pick and clickItem choose entries, and row waits for a RecyclerView position to be laid out.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.Doctor.AddHistory;
import com.evlevan.dot.Doctor.AddLabOrders;
import com.evlevan.dot.Doctor.AddPrescription;
import com.evlevan.dot.Doctor.AddVitals;
import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.Doctor.DoctorEMR;
import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.Doctor.DrChatList;
import com.evlevan.dot.Doctor.DrHistoryFragment;
import com.evlevan.dot.Doctor.DrLabOrdersFragment;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Doctor.DrNotifications;
import com.evlevan.dot.Doctor.DrPrescriptionFragment;
import com.evlevan.dot.Doctor.DrProfile;
import com.evlevan.dot.Doctor.DrPushNotifications;
import com.evlevan.dot.Doctor.DrReferPatientsActivity;
import com.evlevan.dot.Doctor.DrSwitchToPro;
import com.evlevan.dot.Doctor.DrVideoCall;
import com.evlevan.dot.Doctor.DrVitalsFragment;
import com.evlevan.dot.Doctor.PatientsMessages;
import com.evlevan.dot.Doctor.ProfileSettings;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.Patient.PatAppointmentList;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.common.ChangePassword;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.doctormodels.IdNameModel;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.State;

public class DoctorJobsTest extends JobTest {

    /** Clicks a view and returns the class name of the screen it starts. */
    private static String opens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Only the class name of the started intent is returned, so callers of opens do not check
        // its extras.
        return started(activity).getComponent().getClassName();
    }

    /** The rows the stand-in holds in a table. */
    private static JSONArray table(String name) {
        // The JSONException is rethrown as an AssertionError, which lets table run inside until
        // lambdas.
        try {
            return BackendServer.state().list(name);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void drMenu() throws Exception {
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        ViewPager tips = menu.findViewById(R.id.tips_viewpagerdoc);
        ViewPager ads = menu.findViewById(R.id.drdotadds_viewPager);
        until(() -> tips.getAdapter() != null && ads.getAdapter() != null);
        // Two tips and five ads, counted from the pagers' adapters once both have one.
        assertEquals(2, tips.getAdapter().getCount());
        assertEquals(5, ads.getAdapter().getCount());
        assertEquals("Welcome Dr. Meera Iyer", text(menu, R.id.welcome_text));
        assertEquals("2", ((TextView) menu.findViewById(R.id.notification_count)).getText().toString());

        // Each opens call clicks a button and checks the class of the Activity the menu started,
        // so every button's destination takes a single line.
        assertEquals(DrProfile.class.getName(), opens(menu, R.id.profile));
        assertEquals(SearchPatient.class.getName(), opens(menu, R.id.patient));
        assertEquals(DrChatList.class.getName(), opens(menu, R.id.chat_list));
        assertEquals(DrCallsList.class.getName(), opens(menu, R.id.call_list));
        assertEquals(DrNotifications.class.getName(), opens(menu, R.id.notifications_list));
        assertEquals(DrReferPatientsActivity.class.getName(), opens(menu, R.id.pre_patients));
        assertEquals(DrSwitchToPro.class.getName(), opens(menu, R.id.switchtopro));
        assertEquals(DrNotifications.class.getName(), opens(menu, R.id.doctordoc_new));
        assertEquals(DrPushNotifications.class.getName(), opens(menu, R.id.notificationdoc_new));

        // share: the hospital picked is the one whose key is sent
        menu.findViewById(R.id.sharetosocial).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        int pick = 0;
        while (!String.valueOf(share.getListView().getAdapter().getItem(pick)).startsWith("Sunrise")) pick++;
        share.getListView().performItemClick(null, pick, pick);
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = started(menu);
        // The share goes through a chooser, so the intent that was actually shared, along with its
        // text, sits in EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("HOSP1002") && !text.contains("HOSP1001"));

        // settings panel
        View panel = menu.findViewById(R.id.bottom_settings_layoutdoc);
        // The settings panel is gone until the settings button makes it visible.
        assertEquals(View.GONE, panel.getVisibility());
        menu.findViewById(R.id.settingsdoc_new).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(PatientsMessages.class.getName(), opens(menu, R.id.sendmessage_new));
        assertEquals(ChangePassword.class.getName(), opens(menu, R.id.change_password_newdoc));
        assertEquals(ProfileSettings.class.getName(), opens(menu, R.id.calendarsetup_doc));
        menu.findViewById(R.id.adminhelp_doc).performClick();
        // The admin-help button stores a request row carrying the doctor's mobile number and shows
        // an alert dialog.
        until(() -> table("adminHelpRequests").length() == 1);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(DOCTOR[0], table("adminHelpRequests").getJSONObject(0).getString("mobile"));

        // Kept from before logout. No server session of the doctor that remains afterwards may
        // have an id that this cookie ends with.
        String cookie = Login.sessionId;
        menu.findViewById(R.id.logout_doc).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), started(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
        State st = BackendServer.state();
        for (State.Session s : st.sessionsOf(st.account(DOCTOR[0]))) assertFalse(cookie.endsWith(s.id));
        // Logout also clears USER_TYPE from the LoginPref preferences.
        assertNull(menu.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_TYPE", null));
    }

    @Test
    public void drProfileShowsAndSaves() throws Exception {
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        menu.findViewById(R.id.profile).performClick();
        DrProfile profile = open(started(menu));
        EditText name = profile.findViewById(R.id.dr_name);
        // The name field filling in marks the profile as loaded.
        until(() -> name.getText().length() > 0);
        assertEquals("9000000004", text(profile, R.id.mobile));
        assertEquals("MBBS, MD (OBG)", text(profile, R.id.qualification));
        assertTrue(text(profile, R.id.hospitals).contains("Sunrise Women's Clinic : HOSP1002"));
        // Qualification stays disabled, so the doctor cannot edit it on this screen.
        assertFalse(profile.findViewById(R.id.qualification).isEnabled());

        profile.findViewById(R.id.edit_profile).performClick();
        ((EditText) profile.findViewById(R.id.experience)).setText("13");
        ((EditText) profile.findViewById(R.id.video_charges)).setText("650");
        name.setText("Dr. Meera S. Iyer");
        profile.findViewById(R.id.save).performClick();
        // The success toast is the sign that the save has reached the backend, so the stored row
        // is checked after it.
        until(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject doc = BackendServer.state().find("providers", "providerId", 1);
        assertEquals("13", doc.getString("experience"));
        // The 650 typed as text is stored as the number videoCharges.
        assertEquals(650, doc.getDouble("videoCharges"), 0);
        assertEquals("Dr. Meera S. Iyer", doc.getJSONObject("employee").getString("listName"));
        // Saving hides the save button again.
        assertEquals(View.GONE, profile.findViewById(R.id.save).getVisibility());

        // a photo chosen after the session lapsed meets the login page: the doctor is asked to try again
        BackendServer.expireSessions();
        profile.findViewById(R.id.profilePic).performClick();
        PatientRecordsJobsTest.chooseFromGallery(profile, PatientRecordsJobsTest.picture("photo.png"));
        until(() -> profile.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row views of a list, once laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling makes the RecyclerView lay out the position. Only then does
        // findViewHolderForAdapterPosition return a holder.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitDialogsClosed() {
        // Passes once no dialog has been shown or the latest dialog is closed.
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the patients list from the doctor's home, searches a name and opens that patient's card. */
    private static SearchPatient card(String query, String name) {
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        menu.findViewById(R.id.patient).performClick();
        SearchPatient search = open(started(menu));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() > 0);
        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar_top)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The toolbar's SearchView filters the list. The query must leave exactly one match, and
        // that match is opened.
        box.setQuery(query, false);
        until(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        until(() -> name.equals(text(search, R.id.name)));
        // Waits for the card's loading dialogs to close, so later lookups of the latest dialog
        // find the one the test itself triggers.
        waitDialogsClosed();
        return search;
    }

    @Test
    public void searchPatientListsSearchesAndOpensTheCard() throws Exception {
        State st = BackendServer.state();
        // Adds nine copies of patient 2 with ids 100 to 108, named "Extra Patient 0" to "Extra
        // Patient 8". Only the last copy is Inactive.
        for (int i = 0; i < 9; i++) {
            JSONObject p = State.copy(st.find("patients", "patientId", 2));
            p.put("patientId", 100 + i);
            p.put("firstName", "Extra Patient " + i);
            p.put("status", i == 8 ? "Inactive" : "Active");
            st.add("patients", "patientId", p);
        }
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        menu.findViewById(R.id.patient).performClick();
        SearchPatient search = open(started(menu));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The list first holds 10 rows. Scrolling to position 9 loads more, bringing the count to
        // 12.
        until(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 12);

        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar_top)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The query "patient 8" finds the inactive copy. Opening it asks the doctor to upgrade to
        // Pro instead of showing a card, and the positive button starts DrSwitchToPro.
        query.setQuery("patient 8", false);
        until(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) upgrade.findViewById(android.R.id.message)).getText().toString().contains("upgrade to Pro"));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DrSwitchToPro.class.getName(), started(search).getComponent().getClassName());

        query.setQuery("kavya", false);
        until(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        until(() -> "Kavya Nair".equals(text(search, R.id.name)));
        waitDialogsClosed();
        // An opened card makes relativeLayout1 visible and shows the register key and the next
        // appointment.
        assertEquals(View.VISIBLE, search.findViewById(R.id.relativeLayout1).getVisibility());
        assertEquals("DRK1001", text(search, R.id.register_key));
        assertEquals("16-06-2027 17:00", text(search, R.id.appointmentId));

        assertEquals(DoctorEMR.class.getName(), opens(search, R.id.emr));
        search.findViewById(R.id.chat).performClick();
        Intent chat = started(search);
        assertEquals(DoctorChatting.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the patient's id "2" as OP_IPID.
        assertEquals("2", chat.getStringExtra("OP_IPID"));
        search.findViewById(R.id.videoCall).performClick();
        Intent call = started(search);
        assertEquals(DrVideoCall.class.getName(), call.getComponent().getClassName());
        // A video call from the card creates a "calls" record under the TeleMedicineId it passes
        // to DrVideoCall.
        assertTrue(st.find("calls", "telemedicineId", call.getStringExtra("TeleMedicineId")) != null);

        // Vikram gave no contact name: his card shows none, not Kavya's.
        query.setQuery("vikram", false);
        until(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        until(() -> "Vikram Rao".equals(text(search, R.id.name)));
        assertEquals("", text(search, R.id.husband_name));
    }

    @Test
    public void callOnARequestedAppointmentLeadsToTheAppointments() {
        SearchPatient search = card("asha", "Asha Rao");
        search.findViewById(R.id.videoCall).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first patient's appointment is still requested, so the call button explains that it
        // must be accepted. The positive button then opens the appointments screen.
        assertEquals("Accept the appointment to initiate the call", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DrNotifications.class.getName(), started(search).getComponent().getClassName());
    }

    /** Picks an entry of a drop-down field as the user taps it in the list it shows. */
    private static void pick(AutoCompleteTextView field, String name) {
        until(() -> field.getAdapter() != null);
        ListAdapter items = field.getAdapter();
        int at = 0;
        while (!name.equals(((IdNameModel) items.getItem(at)).getName())) at++;
        field.showDropDown();
        // A ListView bound to the same adapter is passed as the parent, so the item-click listener
        // is called as a tap on that row of the drop-down would call it.
        ListView shown = new ListView(field.getContext());
        shown.setAdapter(items);
        field.getOnItemClickListener().onItemClick(shown, null, at, at);
    }

    /** The fragment of a type the EMR pager shows on a tab, once its view is made. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(DoctorEMR emr, int index, Class<T> type) {
        ((ViewPager) emr.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Selecting a page does not create its fragment at once. The wait ends when a fragment of
        // the type has a view, and the first such fragment is returned.
        until(() -> emr.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return (T) emr.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** The EMR screen of a patient, opened from the patient's card. */
    private static DoctorEMR emrOf(String query, String name) {
        SearchPatient search = card(query, name);
        search.findViewById(R.id.emr).performClick();
        return open(started(search));
    }

    /** Taps the EMR's add button on a tab and returns the add screen it opens. */
    private static <T extends Activity> T add(DoctorEMR emr, int index) {
        ((ViewPager) emr.findViewById(R.id.viewpager)).setCurrentItem(index);
        // A single floating add button opens the add screen of the current tab: 0 vitals, 1
        // prescription, 2 history, 3 lab orders.
        emr.findViewById(R.id.fab).performClick();
        return open(started(emr));
    }

    /** Taps an entry of a list dialog. */
    private static void clickItem(AlertDialog list, String item) {
        int at = 0;
        while (!item.equals(String.valueOf(list.getListView().getAdapter().getItem(at)))) at++;
        list.getListView().performItemClick(null, at, at);
    }

    @Test
    public void emrTabsShowTheRecordsAndAnAddedVital() throws Exception {
        DoctorEMR emr = emrOf("asha", "Asha Rao");
        ExpandableListView vitals = tab(emr, 0, DrVitalsFragment.class).getView().findViewById(R.id.expandableListView);
        until(() -> vitals.getExpandableListAdapter() != null);
        // Each tab shows the seeded records: two vital groups, two prescriptions and two lab
        // orders in the first group, and one history answer.
        assertEquals(2, vitals.getExpandableListAdapter().getGroupCount());
        ExpandableListView prescriptions = tab(emr, 1, DrPrescriptionFragment.class).getView().findViewById(R.id.expandableListView);
        until(() -> prescriptions.getExpandableListAdapter() != null);
        assertEquals(2, prescriptions.getExpandableListAdapter().getChildrenCount(0));
        RecyclerView history = tab(emr, 2, DrHistoryFragment.class).getView().findViewById(R.id.recyclerView);
        until(() -> history.getAdapter().getItemCount() == 1);
        ExpandableListView orders = tab(emr, 3, DrLabOrdersFragment.class).getView().findViewById(R.id.expandableListView);
        until(() -> orders.getExpandableListAdapter() != null);
        assertEquals(2, orders.getExpandableListAdapter().getChildrenCount(0));

        AddVitals addVitals = add(emr, 0);
        // The add screen's ad pager shows five ads.
        assertEquals(5, ((ViewPager) addVitals.findViewById(R.id.pregadds_viewPager)).getAdapter().getCount());
        pick(addVitals.findViewById(R.id.searchview), "Pulse Rate");
        ((EditText) addVitals.findViewById(R.id.vital_value)).setText("88");
        addVitals.findViewById(R.id.save).performClick();
        Intent back = started(addVitals);
        // Saving returns to the EMR on tab 0, given as the tabsContainer extra.
        assertEquals(0, back.getIntExtra("tabsContainer", -1));
        DoctorEMR after = open(back);
        ExpandableListView shown = tab(after, 0, DrVitalsFragment.class).getView().findViewById(R.id.expandableListView);
        until(() -> shown.getExpandableListAdapter() != null);
        // There are now three vital groups, and the first group's first child is the vital just
        // added.
        assertEquals(3, shown.getExpandableListAdapter().getGroupCount());
        EmrModel added = (EmrModel) shown.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Pulse Rate", added.getVitalsign());
        assertEquals("88", added.getValue1());
    }

    @Test
    public void addPrescriptionAndForwardItToAPharmacy() throws Exception {
        DoctorEMR emr = emrOf("asha", "Asha Rao");
        BackendServer.stop(); // offline, the drug lists are asked for once more, then the doctor is told
        // Offline, the add screen fails to load its lists and shows no_internet, and its progress
        // dialog must no longer be showing.
        AddPrescription offline = add(emr, 1);
        until(() -> offline.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answered();
        BackendServer.start();
        AddPrescription add = add(emr, 1);
        answered(); // the session lapsed with the restart: the pharmacies come after it is renewed
        AutoCompleteTextView drug = add.findViewById(R.id.drug_name);
        pick(drug, "Paracetamol 500mg");
        pick(add.findViewById(R.id.dosage), "After food");
        pick(add.findViewById(R.id.frequency), "Twice a day");
        EditText days = add.findViewById(R.id.no_of_days);
        days.requestFocus();
        // Key events are used instead of setText. Typing 5 and then D leaves "5", so the field
        // accepts digits only.
        for (int key : new int[] {android.view.KeyEvent.KEYCODE_5, android.view.KeyEvent.KEYCODE_D}) {
            days.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            days.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        assertEquals("5", days.getText().toString());
        ((EditText) add.findViewById(R.id.quantity)).setText("1 tablet");
        // a name typed over the picked drug is not saved under the picked drug's id
        drug.setText("Ibuprofen 400mg");
        add.findViewById(R.id.add).performClick();
        // Add is refused with error_drug_name while the typed text differs from the picked drug.
        // Picking the drug again clears the way.
        assertEquals(add.getString(R.string.error_drug_name), String.valueOf(drug.getError()));
        pick(drug, "Paracetamol 500mg");
        add.findViewById(R.id.add).performClick();
        // After the add, a dialog offers to forward the prescription. Its positive button brings
        // up a list of pharmacies, and picking one returns to the EMR.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "HealthPlus Pharmacy");
        DoctorEMR after = open(started(add));
        State st = BackendServer.state();
        JSONObject prescription = st.find("prescriptions", "drugName", "Paracetamol 500mg");
        // The five days typed are stored as noOfDays 5.
        assertEquals(5, prescription.getInt("noOfDays"));
        JSONObject link = st.find("pharmLinks", "prescriptionId", prescription.get("prescriptionId"));
        assertEquals(1, link.getInt("pharmacyId"));
        // The prescription is linked to pharmacy 1 with status "received".
        assertEquals("received", link.getString("status"));

        ExpandableListView shown = tab(after, 1, DrPrescriptionFragment.class).getView().findViewById(R.id.expandableListView);
        until(() -> shown.getExpandableListAdapter() != null);
        EmrModel first = (EmrModel) shown.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Paracetamol 500mg", first.getDrugName());
    }

    @Test
    public void addHistory() throws Exception {
        DoctorEMR emr = emrOf("asha", "Asha Rao");
        AddHistory add = add(emr, 2);
        // The question is picked through the SearchView's inner text field, which acts as the
        // drop-down here.
        pick(((SearchView) add.findViewById(R.id.searchview)).findViewById(R.id.search_src_text), "Any chronic illness?");
        ((EditText) add.findViewById(R.id.answer)).setText("Mild asthma");
        add.findViewById(R.id.selectDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 11 is the twelfth month. The button then shows the
        // chosen day as dd-MM-yyyy.
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "01-12-2026".equals(text(add, R.id.selectDate)));
        add.findViewById(R.id.add).performClick();
        DoctorEMR after = open(started(add));
        RecyclerView history = tab(after, 2, DrHistoryFragment.class).getView().findViewById(R.id.recyclerView);
        // The new answer makes two history rows, with the new one at the top.
        until(() -> history.getAdapter().getItemCount() == 2);
        // The answer is stored under questionId 3.
        assertEquals("Mild asthma", BackendServer.state().find("historyAnswers", "questionId", 3).getString("answer"));
        assertEquals("Mild asthma", text(row(history, 0), R.id.answer));
        assertEquals("01-12-2026", text(row(history, 0), R.id.date));
        // each of the five ads is shown once
        assertEquals(5, ((ViewPager) add.findViewById(R.id.pregadds_viewPager)).getAdapter().getCount());
    }

    @Test
    public void addLabOrderAndForwardItToALab() throws Exception {
        noAds();
        DoctorEMR emr = emrOf("asha", "Asha Rao");
        AddLabOrders add = add(emr, 3);
        pick(((SearchView) add.findViewById(R.id.searchview)).findViewById(R.id.search_src_text), "Urine Routine");
        add.findViewById(R.id.addLabOrder).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "Precision Diagnostics");
        DoctorEMR after = open(started(add));
        State st = BackendServer.state();
        // The order stored under orderId 4 is looked up, and its lab link is found through its
        // encounterOrderId.
        JSONObject order = st.find("labOrders", "orderId", 4);
        JSONObject link = st.find("labLinks", "encounterOrderId", order.get("encounterOrderId"));
        assertEquals(1, link.getInt("labId"));
        assertEquals("received", link.getString("status"));
        ExpandableListView shown = tab(after, 3, DrLabOrdersFragment.class).getView().findViewById(R.id.expandableListView);
        until(() -> shown.getExpandableListAdapter() != null);
        // The lab orders tab now has two groups, and the new test is the first child of the first
        // group.
        assertEquals(2, shown.getExpandableListAdapter().getGroupCount());
        assertEquals("Urine Routine", ((EmrModel) shown.getExpandableListAdapter().getChild(0, 0)).getName());
    }

    @Test
    public void labOrderWithNoLabTestsOnOfferAsksForATest() throws Exception {
        JSONArray tests = BackendServer.state().list("labTests");
        while (tests.length() > 0) tests.remove(0);
        DoctorEMR emr = emrOf("asha", "Asha Rao");
        AddLabOrders add = add(emr, 3);
        add.findViewById(R.id.addLabOrder).performClick();
        // Tapping add without a test sets error_laborders on the field's TextInputLayout.
        assertEquals(add.getString(R.string.error_laborders),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.layout_actextview)).getError()));
    }

    /** A message a patient wrote to the doctor, as the stand-in keeps it. */
    private static void patientWrote(int patientId, int opId, String loginId, String text, String when) throws JSONException {
        // Builds an unread message from the patient to provider 1 and stores it in "chats" keyed
        // by chatId.
        JSONObject m = new JSONObject();
        m.put("kind", "doctor");
        m.put("patientId", patientId);
        m.put("providerId", 1);
        m.put("opId", opId);
        m.put("message", text);
        m.put("createdDate", when);
        m.put("senderLoginId", loginId);
        m.put("fromPatient", true);
        m.put("read", false);
        BackendServer.state().add("chats", "chatId", m);
    }

    @Test
    public void chatListOpensAChatThatSendsAndShowsTheMessage() throws Exception {
        // Yesterday, so that the doctor's answer, written now, is the latest message at any time of day.
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT)
                .format(new java.util.Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
        patientWrote(1, 1, PATIENT[0], "Is the dose right?", yesterday + " 08:00:00");
        patientWrote(2, 2, "9000000002", "Thank you doctor", yesterday + " 09:00:00");
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        menu.findViewById(R.id.chat_list).performClick();
        DrChatList chats = open(started(menu));
        RecyclerView list = chats.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null);
        // One conversation per patient, newest first: the patient who wrote at 09:00 is row 0, and
        // the one who wrote at 08:00 is row 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Asha Rao", text(row(list, 1), R.id.PatientName));

        // Tapping the row's detail_layout opens DoctorChatting for that patient.
        row(list, 1).findViewById(R.id.detail_layout).performClick();
        DoctorChatting chat = open(started(chats));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        until(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        // the whole chat came in the first window: its loading dialog is closed
        assertFalse(((ProgressDialog) field(chat, "pd")).isShowing());
        ((EditText) chat.findViewById(R.id.chatText)).setText("Yes, once a day");
        chat.findViewById(R.id.send_message).performClick();
        // Sending restarts the chat screen, and the stored message names the doctor as sender and
        // patient 1 as its patient.
        DoctorChatting reloaded = open(started(chat));
        JSONObject stored = BackendServer.state().find("chats", "message", "Yes, once a day");
        assertEquals(DOCTOR[0], stored.getString("senderLoginId"));
        assertEquals(1, stored.getInt("patientId"));
        RecyclerView shown = reloaded.findViewById(R.id.recyclerView);
        until(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
        // The doctor's own message is the second row and is shown in the receiver_message view.
        assertEquals("Yes, once a day", text(row(shown, 1), R.id.receiver_message));
        assertEquals(View.VISIBLE, row(shown, 1).findViewById(R.id.receiver_message).getVisibility());
    }

    /** A requested appointment of a patient with the doctor, as the stand-in keeps it. */
    private static void requested(int bookingId, int patientId, String date) throws JSONException {
        // Copies booking 3 and changes only its id, patient, booker, opId and date, so the new
        // booking keeps booking 3's other fields, including its status.
        JSONObject b = State.copy(BackendServer.state().find("bookings", "bookingId", 3));
        b.put("bookingId", bookingId);
        b.put("patientId", patientId);
        b.put("bookedBy", patientId);
        b.put("opId", patientId);
        b.put("date", date);
        BackendServer.state().add("bookings", "bookingId", b);
    }

    /** Opens the appointments screen from the doctor's home and returns the row at a place of its active list. */
    private static View appointment(DrMenu menu, DrNotifications[] screen, int rows, int at, String day) {
        menu.findViewById(R.id.notifications_list).performClick();
        // The opened screen is handed back through the one-element array, because the method
        // already returns the row.
        screen[0] = open(started(menu));
        RecyclerView list = screen[0].findViewById(R.id.notif_list);
        // Waits for exactly the given number of entries, then checks that the row at the given
        // position shows the expected day.
        until(() -> list.getAdapter().getItemCount() == rows);
        View row = row(list, at);
        assertEquals(day, text(row, R.id.date));
        return row;
    }

    private static String status(int bookingId) throws JSONException {
        return BackendServer.state().find("bookings", "bookingId", bookingId).getString("bookingStatus");
    }

    @Test
    public void appointmentsAcceptRejectRescheduleAndCompleteReachTheStandInAndThePatient() throws Exception {
        requested(5, 1, "2027-06-20");
        requested(6, 2, "2027-06-21");
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        DrNotifications[] screen = new DrNotifications[1];

        // Accepting booking 3, row 3 of 4, returns to the menu, which is reopened for the next
        // step.
        appointment(menu, screen, 4, 3, "15-06-2027").findViewById(R.id.btn_accept).performClick();
        menu = open(started(screen[0]));
        assertEquals("accepted", status(3));

        // Rejecting booking 5 leaves three active rows the next time the screen opens.
        appointment(menu, screen, 4, 1, "20-06-2027").findViewById(R.id.btn_reject).performClick();
        menu = open(started(screen[0]));
        assertEquals("rejected", status(5));

        View row = appointment(menu, screen, 3, 0, "21-06-2027");
        // The reschedule button reveals the row's date and time controls.
        row.findViewById(R.id.reschedule).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.reschedule_layout).getVisibility());
        row.findViewById(R.id.datetime).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 6 is the seventh month, since DatePicker months start at 0. Confirming the date
        // opens the time picker.
        day.updateDate(2027, 6, 1);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(11, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(row, R.id.datetime).startsWith("01-07-2027"));
        row.findViewById(R.id.submit).performClick();
        menu = open(started(screen[0]));
        JSONObject moved = BackendServer.state().find("bookings", "bookingId", 6);
        assertEquals("accepted", moved.getString("bookingStatus"));
        // A reschedule stores date and startTime as separate fields and marks the booking
        // accepted.
        assertEquals("2027-07-01 11:30", moved.getString("date") + " " + moved.getString("startTime"));

        // Ticking call completed asks for confirmation. The positive button marks booking 4 as
        // "callcompleted" and finishes the screen.
        appointment(menu, screen, 3, 1, "16-06-2027").findViewById(R.id.call_completed_checkBox).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrNotifications done = screen[0];
        until(done::isFinishing);
        assertEquals("callcompleted", status(4));

        // the patient sees the answers in her appointments list
        PatientMenu patient = loginAs(PATIENT[0], PATIENT[1]);
        patient.findViewById(R.id.appointments).performClick();
        PatAppointmentList mine = open(started(patient));
        RecyclerView active = mine.findViewById(R.id.notif_list);
        until(() -> active.getAdapter() != null && active.getAdapter().getItemCount() > 0);
        // Of the first patient's bookings, only one stays in her active list, now shown as
        // accepted.
        assertEquals(1, active.getAdapter().getItemCount());
        assertEquals("Status: accepted", text(row(active, 0), R.id.status));
    }
}
