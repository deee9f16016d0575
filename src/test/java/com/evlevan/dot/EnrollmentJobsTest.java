/*
 * Drives end-to-end UI tests: it signs in through the Login screen, walks the enrollment menu into
 * the add, edit and view flows for hospitals, labs and pharmacies, and opens patient screens
 * directly with the intent extras they read. Static helpers act as the user or the platform would:
 * filling dialog fields, panning the map, running the address lookup service, picking from Places
 * search, tapping calendar days, suggestions and list rows. After each action a test polls with
 * until and checks the backend's stored rows through row. HostGeocoder shares one static address
 * list with every Geocoder, so a test must fill it before the lookup runs.
 */
package com.evlevan.dot;

import static com.evlevan.dot.LabPharmacyJobsTest.answer;
import static com.evlevan.dot.LabPharmacyJobsTest.idle;
import static com.evlevan.dot.LabPharmacyJobsTest.pickItem;
import static com.evlevan.dot.LabPharmacyJobsTest.row;
import static com.evlevan.dot.LabPharmacyJobsTest.toolbarItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evlevan.dot.Enrollment.AddNewHospital;
import com.evlevan.dot.Enrollment.AddNewLab;
import com.evlevan.dot.Enrollment.AddNewPharmacy;
import com.evlevan.dot.Enrollment.EnrollmentMenu;
import com.evlevan.dot.Enrollment.FetchAddressIntentService;
import com.evlevan.dot.Patient.AboutPatient;
import com.evlevan.dot.Patient.DisplayBabyStoreInformation;
import com.evlevan.dot.Patient.DisplayHospitalnformation;
import com.evlevan.dot.Patient.GetBabystoreLocation;
import com.evlevan.dot.Patient.GetHospitalsMaps;
import com.evlevan.dot.Patient.NearByHospitalDetails;
import com.evlevan.dot.Patient.PatCalendarEvent;
import com.evlevan.dot.Patient.PatHistoryFragment;
import com.evlevan.dot.Patient.PatNearByHospitals;
import com.evlevan.dot.Patient.PatNearByLabs;
import com.evlevan.dot.Patient.PatNearByPharmacies;
import com.evlevan.dot.Patient.PatientAdvancedRegistration;
import com.evlevan.dot.Patient.ReportsFragment;
import com.evlevan.dot.Patient.RouletteSpin;
import com.evlevan.dot.common.Login;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;

/**
 * Facility enrollment and the patient screens nothing in the app starts, opened with the extras
 * their code reads (fragments in the app's host PatFragmentHost).
 */
public class EnrollmentJobsTest extends JobTest {

    /** Login → Enrollment → the terms dialog's Ok → the enrollment menu. */
    static EnrollmentMenu enrollment() {
        // Granted before Login is built, so later screens that check location permission find it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.enrollment).performClick();
        // The Enrollment button shows a terms dialog. Only its positive answer starts the menu
        // activity, which open(started(login)) then launches and returns.
        answer(AlertDialog.BUTTON_POSITIVE);
        return open(started(login));
    }

    /** Types the unique id into the menu's id dialog and presses Ok. */
    static void enterId(String id) {
        // The id dialog is the one shown last. Its field has no known id here, so it is found by
        // walking the dialog's view tree.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        editIn(d.getWindow().getDecorView()).setText(id);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** The first text field in a view tree. */
    static EditText editIn(android.view.View v) {
        // Depth-first search in child order that returns the first match or null. Callers use the
        // result directly, so a tree with no text field fails there with a NullPointerException.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The user drags the map: its centre moves there. */
    static void panMap(FragmentActivity a, double lat, double lng) {
        SupportMapFragment f = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync hands over the map once it is ready, so the camera move happens inside that
        // callback, not on this line.
        f.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng))));
        // Run twice: the first pass delivers the map callback and its camera move, and the second
        // lets anything the move queued run before the test goes on.
        idle();
        idle();
    }

    /** Where the screen's map is centred. */
    static LatLng mapCentre(FragmentActivity a) {
        // A one-slot array because a lambda can only capture effectively final locals; the map
        // callback writes the camera target into it.
        LatLng[] centre = new LatLng[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> centre[0] = map.getCameraPosition().target);
        idle();
        // Stays null if the map callback did not run during idle.
        return centre[0];
    }

    /** Runs the address lookup the screen started for the map centre, as the IntentService's worker does. */
    static void lookUpAddress(Activity a) throws Exception {
        // The screen's startService call is only recorded; this takes the next recorded intent, so
        // each call uses up one started service.
        Intent service = shadowOf(a).getNextStartedService();
        FetchAddressIntentService s = Robolectric.buildIntentService(FetchAddressIntentService.class, service).create().get();
        // onHandleIntent is protected and the service's worker thread is not running, so it is
        // looked up reflectively and called on this thread with the same intent.
        java.lang.reflect.Method work = FetchAddressIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(s, service);
        // Lets the screen handle the result the service sent back before the caller asserts on the
        // address field.
        idle();
    }

    /** Searches the Places screen the activity opened and hands its pick back. */
    static void placesPick(Activity a, String query) {
        // Takes the Places intent the activity launched for a result.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        // The same launch is also kept in the plain started-activity queue; popping it means a
        // later started(a) returns the next launch instead of this one.
        shadowOf(a).getNextStartedActivity();
        // Builds the autocomplete screen itself from that intent, so its real search box and
        // result are used.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        EditText box = editIn(places.getWindow().getDecorView());
        box.setText(query);
        // Submits the typed query through the field's editor action, as pressing the keyboard's
        // action key would.
        box.onEditorAction(0);
        // Hands the Places screen's result code and data back to the opener, matched to the
        // original request intent.
        shadowOf(a).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        idle();
    }

    /**
     * The host's geocoder, told by the test which address lies where. Robolectric's own ShadowGeocoder keeps what it
     * is told per Geocoder object, and FetchAddressIntentService makes its own.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so every Geocoder the app creates, including the lookup service's own, reads the
         * same entries.
         */
        static final List<Address> known = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Matches on exact double equality. With an entry stored at 17.4156, 78.4347, a map
            // centre of exactly those values finds it, while a centre off by any rounding gets an
            // empty list. Results keep insertion order and stop at maxResults.
            List<Address> found = new ArrayList<>();
            for (Address a : known) {
                if (a.getLatitude() == latitude && a.getLongitude() == longitude && found.size() < maxResults) found.add(a);
            }
            return found;
        }
    }

    /**
     * Fails with a ClassCastException if the id does not belong to a text field.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void addHospitalAtMapCentre() throws Exception {
        EnrollmentMenu menu = enrollment();
        menu.findViewById(R.id.hospitals).performClick();
        // The first option in the hospitals choice dialog leads to the add screen that the next
        // line opens.
        pickItem(0);
        AddNewHospital add = open(started(menu));
        type(add, R.id.edt_hospName, "Lotus Maternity Home");
        type(add, R.id.edt_hospPhn, "8040007777");
        type(add, R.id.edt_hospEmail, "desk@lotus.example");
        String line = "12-4-88, Road No. 3, Banjara Hills, Hyderabad 500034";
        // Placed at the exact coordinates the map is panned to below, because HostGeocoder only
        // returns equal coordinates.
        Address there = new Address(Locale.getDefault());
        there.setLatitude(17.4156);
        there.setLongitude(78.4347);
        there.setAddressLine(0, line);
        there.setSubLocality("Banjara Hills");
        there.setLocality("Hyderabad");
        HostGeocoder.known.add(there);
        panMap(add, 17.4156, 78.4347);
        // Runs the lookup the pan triggered; it fills the Address field from the entry above.
        lookUpAddress(add);
        // the address lines, area, city and first line again, as the screen joins them
        assertEquals(line + " Banjara Hills Hyderabad " + line, ((EditText) add.findViewById(R.id.Address)).getText().toString());
        add.findViewById(R.id.Locality).performClick();
        // After the Places pick, the Address field must still mention the area taken from the
        // geocoded address.
        placesPick(add, "Sunrise Mother");
        assertTrue(((EditText) add.findViewById(R.id.Address)).getText().toString().contains("Banjara Hills"));
        // The facility choices are only shown after this button; check asserts each one is on
        // screen, so the order matters.
        add.findViewById(R.id.btn_facilities).performClick();
        check(add, R.id.check_superSpeciality);
        check(add, R.id.check_laborRooms);
        add.findViewById(R.id.save).performClick();
        // Confirms the save dialog. The backend write happens asynchronously, so the row is
        // awaited with until rather than read at once.
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> row("facilities", "facilityName", "Lotus Maternity Home") != null);
        JSONObject f = row("facilities", "facilityName", "Lotus Maternity Home");
        assertEquals(17.4156, f.getDouble("latitude"), 1e-6);
        assertTrue(f.getString("address1").contains("Banjara Hills"));
        // No bed count was entered, so the stored count is expected to be zero.
        assertEquals(0, f.getJSONObject("services").getInt("icuBeds"));
        assertTrue(f.getJSONObject("services").getBoolean("superSpeciality"));
        assertTrue(f.getJSONObject("services").getBoolean("operationEquippedLaborRooms"));
    }

    /** Taps a choice as a person can: only one that is on screen. */
    static void check(Activity a, int id) {
        // The resource entry name becomes the failure message, so a hidden choice reports which
        // one it was.
        assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    @Test
    public void editAndViewByUniqueId() throws Exception {
        EnrollmentMenu menu = enrollment();
        menu.findViewById(R.id.hospitals).performClick();
        // The third option opens the unique-id dialog for editing; the saved change is then
        // expected on the hospital row with id 1.
        pickItem(2);
        enterId("HSP1001");
        AddNewHospital edit = open(started(menu));
        EditText name = edit.findViewById(R.id.edt_hospName);
        // The form loads the stored record asynchronously; editing before the name arrives would
        // be overwritten.
        until(() -> name.getText().toString().equals("City Care Hospital"));
        name.setText("City Care Women's Hospital");
        edit.findViewById(R.id.save).performClick();
        until(() -> "City Care Women's Hospital".equals(row("hospitals", "hospitalId", 1).optString("hospitalName")));
        // Saving an edit returns to the enrollment menu.
        assertEquals(EnrollmentMenu.class.getName(), started(edit).getComponent().getClassName());

        menu.findViewById(R.id.labs).performClick();
        // The second option views a facility: it starts an ACTION_VIEW intent for the lab's form
        // URL rather than an app screen.
        pickItem(1);
        enterId("LAB1003");
        Intent view = started(menu);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/dot/api/labform/3"));

        menu.findViewById(R.id.pharmacies).performClick();
        pickItem(2);
        // An id with no match shows a toast instead of starting anything.
        enterId("NOPE42");
        until(() -> "Invalid Unique Id".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addPharmacyAndLabFromPlaces() throws Exception {
        EnrollmentMenu menu = enrollment();
        menu.findViewById(R.id.pharmacies).performClick();
        pickItem(0);
        AddNewPharmacy pharmacy = open(started(menu));
        type(pharmacy, R.id.edt_pharName, "Greenleaf Pharmacy");
        type(pharmacy, R.id.edt_pharmPhn, "8040006666");
        type(pharmacy, R.id.edt_pharmEmail, "orders@greenleaf.example");
        pharmacy.findViewById(R.id.Locality).performClick();
        placesPick(pharmacy, "Greenleaf");
        type(pharmacy, R.id.edt_authName, "Ravi Kumar");
        type(pharmacy, R.id.edt_authPhn, "9800001111");
        pharmacy.findViewById(R.id.btn_facilities).performClick();
        check(pharmacy, R.id.check_homeDelivery_No);
        check(pharmacy, R.id.check_cashDiscount_No);
        check(pharmacy, R.id.check_enroll_Yes);
        check(pharmacy, R.id.check_gold);
        pharmacy.findViewById(R.id.save).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> row("facilities", "facilityName", "Greenleaf Pharmacy") != null);
        JSONObject ph = row("facilities", "facilityName", "Greenleaf Pharmacy");
        // The coordinates come from the Places result picked for the query, not from anything
        // typed.
        assertEquals(12.9719, ph.getDouble("latitude"), 1e-6);
        assertEquals("no", ph.getJSONObject("services").getString("silverGold"));
        assertEquals(EnrollmentMenu.class.getName(), started(pharmacy).getComponent().getClassName());

        menu.findViewById(R.id.labs).performClick();
        pickItem(0);
        AddNewLab lab = open(started(menu));
        // The lab screen shows a dialog as it opens; its negative answer is what leads to the
        // Places search that placesPick reads next.
        answer(AlertDialog.BUTTON_NEGATIVE);
        placesPick(lab, "Cauvery");
        type(lab, R.id.edt_labName, "Cauvery Diagnostics");
        type(lab, R.id.edt_labPhn, "8040005555");
        type(lab, R.id.edt_labEmail, "hello@cauvery.example");
        type(lab, R.id.edt_authName, "Meena S");
        type(lab, R.id.edt_authPhn, "9800002222");
        check(lab, R.id.check_homeCollection_Yes);
        check(lab, R.id.check_discount_No);
        check(lab, R.id.check_enroll_Yes);
        check(lab, R.id.check_silver);
        lab.findViewById(R.id.save).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> row("facilities", "facilityName", "Cauvery Diagnostics") != null);
        JSONObject lb = row("facilities", "facilityName", "Cauvery Diagnostics");
        assertTrue(lb.getString("address1").contains("Jayanagar"));
        assertEquals("yes", lb.getJSONObject("services").getString("homeCollection"));
        assertEquals("yes", lb.getJSONObject("services").getString("silverGold"));
    }

    // ---- patient screens that nothing in the app starts ----

    /** The user taps a day of a CalendarView (its listener, as the day picker calls it). */
    static void tapDay(android.widget.CalendarView view, int year, int month, int day) throws Exception {
        // CalendarView offers no public way to fire its day listener, so the private delegate is
        // read and its class chain searched for the first listener-typed field, which is then
        // called as a tap would call it. A missing listener fails the test.
        java.lang.reflect.Field d = android.widget.CalendarView.class.getDeclaredField("mDelegate");
        d.setAccessible(true);
        Object delegate = d.get(view);
        for (Class<?> c = delegate.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == android.widget.CalendarView.OnDateChangeListener.class) {
                    f.setAccessible(true);
                    ((android.widget.CalendarView.OnDateChangeListener) f.get(delegate)).onSelectedDayChange(view, year, month, day);
                    return;
                }
            }
        }
        throw new AssertionError("no day listener");
    }

    @Test
    public void pregnancyDashboard() throws Exception {
        // No ad is active, and none is kept from an earlier sign-in (a new process): the dashboard opens without ads.
        for (JSONObject ad : BackendServer.state().rows("ads", "adsType", "Common")) ad.put("status", "Inactive");
        // Clears the ad the app keeps in memory from an earlier sign-in.
        com.evlevan.dot.common.PregAppApplication.setAdvertisement(null);
        Activity home = loginAs(PATIENT[0], PATIENT[1]);
        AboutPatient about = open(new Intent(home, AboutPatient.class));
        TextView week = about.findViewById(R.id.headingText);
        TextView text = about.findViewById(R.id.headingTextDesc1);
        // The greeting and its text arrive asynchronously, so both are polled for.
        until(() -> week.getText().toString().startsWith("Hello Asha Rao you are ") && text.getText().length() > 0);
        // The due date is shown as month, a newline, then day.
        assertEquals("Mar\n10", ((TextView) about.findViewById(R.id.due_date_text)).getText().toString());
        about.findViewById(R.id.heading_description_image).performClick();
        assertTrue(started(about).getStringExtra("selected_gallery_image").endsWith(".png"));
        about.findViewById(R.id.linearLayout_tip).performClick();
        assertEquals("Patient", started(about).getStringExtra("Login"));

        about.findViewById(R.id.Linear_layout_due_date).performClick();
        PatCalendarEvent calendar = open(started(about));
        android.widget.CalendarView days = calendar.findViewById(R.id.calendarView);
        java.util.Calendar shown = java.util.Calendar.getInstance();
        // The calendar opens on the due date, checked through its year and day.
        shown.setTimeInMillis(days.getDate());
        assertEquals(2027, shown.get(java.util.Calendar.YEAR));
        assertEquals(10, shown.get(java.util.Calendar.DAY_OF_MONTH));
        // The listener counts months from zero, so this month index is the month shown as Mar on
        // the dashboard.
        tapDay(days, 2027, 2, 10);
        // The day's facts appear in an alert dialog posted after the tap, so the test waits for
        // one to be showing.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView facts = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(facts.getText().toString().contains("Zodiac sign :Pisces"));
    }

    /** Types into an embedded Places search box and presses its search key. */
    static void searchPlace(FragmentActivity a, int fragmentId, String query) {
        // The Places search fragment's view holds the text box; editIn finds it by walking that
        // view.
        EditText box = editIn(a.getSupportFragmentManager().findFragmentById(fragmentId).getView());
        box.setText(query);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the suggestions of a text field and taps one. */
    static void pickSuggestion(android.widget.AutoCompleteTextView field, int i) {
        // Opening the drop-down creates the popup whose list is read next; idle lets it lay out
        // first.
        field.showDropDown();
        idle();
        android.widget.ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Clicking with a view built by the adapter fires the item listener just as a tap on that
        // row would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    @Test
    public void linkToDoctor() throws Exception {
        Activity home = loginAs(PATIENT[0], PATIENT[1]);
        PatientAdvancedRegistration reg = open(new Intent(home, PatientAdvancedRegistration.class));
        EditText key = reg.findViewById(R.id.registerKey);
        android.widget.AutoCompleteTextView doctor = reg.findViewById(R.id.search_doctor);
        // Choosing empanelled doctors loads a one-item suggestion list; picking it fills the key
        // field with that doctor's key.
        check(reg, R.id.empanelled_doc);
        until(() -> doctor.getAdapter() != null && doctor.getAdapter().getCount() == 1);
        pickSuggestion(doctor, 0);
        assertEquals("DRK1001", key.getText().toString());

        check(reg, R.id.get_nearby);
        // Switching to nearby search clears the key field.
        assertEquals("", key.getText().toString());
        // Kept to detect when the location search replaces the adapter with a new one.
        android.widget.ListAdapter empanelled = doctor.getAdapter();
        searchPlace(reg, R.id.search_location_doctors, "Greenleaf");
        until(() -> doctor.getAdapter() != empanelled && doctor.getAdapter().getCount() == 1);
        pickSuggestion(doctor, 0);
        assertEquals("DRK1001", key.getText().toString());
        searchPlace(reg, R.id.search_location_doctors, "Deccan Care");
        // A location with no doctors ends in the not-available toast rather than an empty list.
        until(() -> reg.getString(R.string.doctors_not_available).equals(ShadowToast.getTextOfLatestToast()));

        check(reg, R.id.havekey);
        key.setText("HOSP1002");
        reg.findViewById(R.id.submit).performClick();
        // Submitting a hospital key links the patient record to hospital id 2.
        until(() -> row("patients", "patientId", 1).optInt("hospitalId") == 2);

        check(reg, R.id.refer_doc);
        type(reg, R.id.edt_refer_name, "Dr. Kavya N");
        type(reg, R.id.edt_refer_hosp, "Lakeview Women's Clinic");
        type(reg, R.id.edt_refer_mobile, "9811112222");
        reg.findViewById(R.id.submit).performClick();
        until(() -> row("referredDoctors", "doctorMobile", "9811112222") != null);

        check(reg, R.id.admin_help);
        // Admin help asks for a mobile number through the same kind of dialog as the unique id, so
        // enterId fills it.
        enterId("9000000001");
        until(() -> row("adminHelpRequests", "mobile", "9000000001") != null);
    }

    /** Opens the app's host for the fragments nothing in the app hosts, showing the one named. */
    static Activity host(Activity from, Class<?> fragment) {
        // The host reads the fragment's class name from the "fragment" extra.
        return open(new Intent(from, com.evlevan.dot.Patient.PatFragmentHost.class).putExtra("fragment", fragment.getName()));
    }

    /** Lays a list out and taps its row. */
    static void tapRow(androidx.recyclerview.widget.RecyclerView list, int i) {
        // Without a measure and layout pass the list has no child views. At a fixed 480 by 1600
        // size, only rows that fit in that height can be tapped.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        android.view.View row = list.getChildAt(i);
        // Ten pixels inside the row's top-left corner, with down and up fifty milliseconds apart,
        // counts as a tap and not a long press or scroll.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static androidx.recyclerview.widget.RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    @Test
    public void nearbyFacilities() throws Exception {
        Activity home = loginAs(PATIENT[0], PATIENT[1]);
        Activity hospitals = host(home, PatNearByHospitals.class);
        until(() -> rows(hospitals).getAdapter().getItemCount() > 0);
        hospitals.findViewById(R.id.near_by_hospital_maps).performClick();
        GetHospitalsMaps map = open(started(hospitals));
        idle();
        // The map must centre within 0.05 degrees of 12.97 latitude.
        assertEquals(12.97, mapCentre(map).latitude, 0.05);
        ((RadioButton) ((ViewGroup) hospitals.findViewById(R.id.affiliated)).getChildAt(1)).setChecked(true);
        // Checking the second radio button reloads the list, so it is polled until it has rows
        // again.
        until(() -> rows(hospitals).getAdapter().getItemCount() > 0);
        tapRow(rows(hospitals), 0);
        DisplayHospitalnformation info = open(started(hospitals));
        androidx.recyclerview.widget.RecyclerView coupons = info.findViewById(R.id.hospital_coupon_code_recyclerView);
        until(() -> coupons.getAdapter().getItemCount() > 0);
        toolbarItem(info, R.id.hospital_location);
        // The location toolbar item starts another screen, which is opened to check it launches.
        open(started(info));

        Activity labs = host(home, PatNearByLabs.class);
        until(() -> rows(labs).getAdapter().getItemCount() > 0);
        labs.findViewById(R.id.near_by_babystores_maps).performClick();
        open(started(labs));
        // admin help asked, and the screen left before the answer came: the answer finds no screen, and is let go
        org.robolectric.android.controller.ActivityController<com.evlevan.dot.Patient.PatFragmentHost> left = Robolectric.buildActivity(
                com.evlevan.dot.Patient.PatFragmentHost.class, new Intent(home, com.evlevan.dot.Patient.PatFragmentHost.class)
                        .putExtra("fragment", PatNearByLabs.class.getName())).setup();
        left.get().findViewById(R.id.adminHelp).performClick();
        enterId("9000000001");
        // The screen is destroyed before the reply arrives; the request must still be stored.
        left.pause().stop().destroy();
        answered();
        assertTrue(row("adminHelpRequests", "mobile", "9000000001") != null);

        Activity pharmacies = host(home, PatNearByPharmacies.class);
        until(() -> rows(pharmacies).getAdapter().getItemCount() > 0);
        tapRow(rows(pharmacies), 0);
        // A pharmacy row opens the pharmacy form URL with a view intent rather than an app screen.
        assertTrue(started(pharmacies).getDataString().contains("/api/pharmform/"));

        // The facility id and coordinates are passed as string extras.
        open(new Intent(home, DisplayBabyStoreInformation.class).putExtra("FacilityIDSelected", "101"));
        open(new Intent(home, GetBabystoreLocation.class).putExtra("HOSPITAL_LATITUDE", "12.93")
                .putExtra("HOSPITAL_LONGITUDE", "77.62").putExtra("FACILITY_NAME", "Lotus Maternity Home"));
        // Granted so the download runs without stopping on a media permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        NearByHospitalDetails details = open(new Intent(home, NearByHospitalDetails.class).putExtra("FacilityIDSelected", "https://dot.example/dot/api/form/1")
                .putExtra("type", "Hospital"));
        details.findViewById(R.id.download).performClick();
        Intent pdf = started(details);
        assertEquals("application/pdf", pdf.getType());
        // The started intent points at the written PDF file. Its text is extracted and must
        // contain the hospital name, and try-with-resources closes the document.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.Loader.loadPDF(new java.io.File(pdf.getData().getPath()))) {
            assertTrue(new org.apache.pdfbox.text.PDFTextStripper().getText(doc).contains("City Care Hospital"));
        }
    }

    /** The message of the dialog shown last, or "". */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog gives "", so until can poll this without a null check.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    @Test
    public void spinTheWheelAndHistoryTabs() throws Exception {
        Activity home = loginAs(PATIENT[0], PATIENT[1]);
        RouletteSpin game = open(new Intent(home, RouletteSpin.class));
        game.findViewById(R.id.spinBtn).performClick();
        until(() -> dialogText().contains("added to your Wallet"));
        // The message must begin with the score stored for patient 1 followed by " Rs".
        assertTrue(dialogText().startsWith(row("gameScores", "patientId", 1).getInt("score") + " Rs"));
        answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting the prize dialog returns to the patient menu.
        assertEquals(com.evlevan.dot.Patient.PatientMenu.class.getName(), started(game).getComponent().getClassName());
        RouletteSpin again = open(new Intent(home, RouletteSpin.class));
        again.findViewById(R.id.spinBtn).performClick();
        until(() -> dialogText().contains("already played today"));
        // A second spin on the same day adds no score row.
        assertEquals(1, BackendServer.state().rows("gameScores", "patientId", 1).size());

        home.findViewById(R.id.emr).performClick();
        // The EMR button's started screen is opened to check it launches.
        open(started(home));
        Activity history = host(home, PatHistoryFragment.class);
        androidx.recyclerview.widget.RecyclerView forms = history.findViewById(R.id.recyclerView);
        until(() -> forms.getAdapter() != null && forms.getAdapter().getItemCount() > 0);
        // the seeded answer is the doctor's: "Uploaded by me" keeps none
        ((android.widget.Spinner) history.findViewById(R.id.spinner_history_filter)).setSelection(1);
        // Switching the history filter must empty the list once it has reloaded.
        until(() -> forms.getAdapter().getItemCount() == 0);
    }

    /** ReportsFragment shows the attachments the doctor's EMR prescription tab keeps: open that tab first. */
    @Test
    public void reportsOfTheDoctorsEmr() throws Exception {
        Activity menu = loginAs(DOCTOR[0], DOCTOR[1]);
        menu.findViewById(R.id.patient).performClick();
        com.evlevan.dot.Doctor.SearchPatient patients = open(started(menu));
        idle();
        // Loads the patient's profile directly so the EMR button below opens records for that
        // patient.
        patients.getPatientProfile("1", "1", "Provider");
        idle();
        patients.findViewById(R.id.emr).performClick();
        FragmentActivity emr = open(started(patients));
        ((com.google.android.material.tabs.TabLayout) emr.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // The prescription tab's fragment only has a view after its tab is selected and idle has
        // run; setting radio2 there makes it load the attachments.
        for (androidx.fragment.app.Fragment f : emr.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evlevan.dot.Doctor.DrPrescriptionFragment && f.getView() != null) {
                ((RadioButton) f.getView().findViewById(R.id.radio2)).setChecked(true);
            }
        }
        // The attachments are kept app-wide; ReportsFragment reads them from there, so they must
        // be set before the host opens.
        until(() -> com.evlevan.dot.common.PregAppApplication.getAttachments() != null);
        Activity reports = host(menu, ReportsFragment.class);
        until(() -> rows(reports).getAdapter() != null && rows(reports).getAdapter().getItemCount() == 1);
    }
}
