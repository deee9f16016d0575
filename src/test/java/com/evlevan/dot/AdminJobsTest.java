/*
 * Drives the doctor's assistant and super-admin screens through Robolectric and BackendServer. It
 * covers the assistant's profile view and edit, the assistant home with no active ads, the
 * prescription images tab of a patient record and the vitals and prescription shortcuts. It also
 * covers the admin patient list with paging, search, a profile, a video call and the calls list.
 * The list helpers count, row and text come from DoctorToolsJobsTest. Results are checked on
 * screen and in backend tables.
 */
package com.evlevan.dot;

import static com.evlevan.dot.DoctorToolsJobsTest.count;
import static com.evlevan.dot.DoctorToolsJobsTest.row;
import static com.evlevan.dot.DoctorToolsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.AddPrescription;
import com.evlevan.dot.Doctor.AddVitals;
import com.evlevan.dot.Doctor.DoctorEMR;
import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.Doctor.DrVideoCall;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.doctorsupport.AddVitalsPrescription;
import com.evlevan.dot.doctorsupport.AssistPrescriptionFragment;
import com.evlevan.dot.doctorsupport.AssistProfile;
import com.evlevan.dot.doctorsupport.AssistantMenu;
import com.evlevan.dot.superUser.PatientsList;
import com.evlevan.dot.superUser.SuperUserPatProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

/** The doctor's assistant and the super admin. */
public class AdminJobsTest extends JobTest {

    @Test
    public void assistantViewsAndEditsTheProfile() throws Exception {
        AssistantMenu home = loginAs(ASSISTANT[0], ASSISTANT[1]);
        home.findViewById(R.id.profile).performClick();
        AssistProfile profile = open(started(home));
        EditText name = profile.findViewById(R.id.assist_name);
        // The profile fields fill from the server, so the name is awaited before the gender radio
        // is read.
        until(() -> "Sunil Kumar".equals(name.getText().toString()));
        assertTrue(((RadioButton) profile.findViewById(R.id.male)).isChecked());
        View save = profile.findViewById(R.id.save_details);
        // The save button stays hidden until edit mode is turned on.
        assertEquals(View.GONE, save.getVisibility());

        profile.findViewById(R.id.edit_profile).performClick();
        name.setText("Sunil K");
        profile.findViewById(R.id.female).performClick();
        save.performClick();
        // Save hides again once the update has gone through, after which the stored row is read.
        until(() -> save.getVisibility() == View.GONE);
        JSONObject stored = BackendServer.state().find("providerSupports", "providerSupportId", 1);
        assertEquals("Sunil K", stored.getString("name"));
        // Choosing female is stored as gender "0".
        assertEquals("0", stored.getString("gender"));
    }

    @Test
    public void assistantHomeOpensWhenNoAdIsActive() throws Exception {
        // Every Doctor ad is made inactive before login, so the home screen has none to show.
        for (JSONObject ad : BackendServer.state().rows("ads", "adsType", "Doctor")) ad.put("status", "Inactive");
        AssistantMenu home = loginAs(ASSISTANT[0], ASSISTANT[1]);
        answered();
        // With no active ad the ad area is gone, and the menu still opens the profile.
        assertEquals(View.GONE, home.findViewById(R.id.adds_layout).getVisibility());
        home.findViewById(R.id.profile).performClick();
        assertEquals(AssistProfile.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void assistantSeesThePrescriptionImagesTab() {
        AssistantMenu home = loginAs(ASSISTANT[0], ASSISTANT[1]);
        home.findViewById(R.id.patient).performClick();
        SearchPatient patients = open(started(home));
        RecyclerView list = patients.findViewById(R.id.recyclerView);
        until(() -> count(list) > 0);
        int asha = -1;
        // The seeded patient is located by name text, since its row index is not fixed.
        for (int i = 0; i < count(list); i++) if (text(row(list, i)).contains("Asha Rao")) asha = i;
        row(list, asha).performClick();
        TextView mobile = patients.findViewById(R.id.mobile);
        until(() -> "9000000001".equals(mobile.getText().toString()));
        // The chat button stays hidden for the assistant once a patient is selected.
        assertEquals(View.GONE, patients.findViewById(R.id.chat).getVisibility());
        patients.findViewById(R.id.emr).performClick();

        DoctorEMR emr = open(started(patients));
        ((com.google.android.material.tabs.TabLayout) emr.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals("Add Prescription", ((TextView) emr.findViewById(R.id.text)).getText().toString());
        AssistPrescriptionFragment tab = null;
        // The tab's fragment is found by type among the attached fragments, since the tab gives no
        // direct reference.
        for (Fragment f : emr.getSupportFragmentManager().getFragments()) {
            if (f instanceof AssistPrescriptionFragment) tab = (AssistPrescriptionFragment) f;
        }
        RecyclerView images = tab.getView().findViewById(R.id.recyclerView);
        // Exactly one prescription image is expected for this patient in the seeded data.
        until(() -> count(images) == 1);
    }

    @Test
    public void addVitalsPrescriptionOpensBothForms() {
        loginAs(ASSISTANT[0], ASSISTANT[1]);
        AddVitalsPrescription screen = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddVitalsPrescription.class));
        screen.findViewById(R.id.add_vitals).performClick();
        assertEquals(AddVitals.class.getName(), started(screen).getComponent().getClassName());
        screen.findViewById(R.id.add_prescription).performClick();
        assertEquals(AddPrescription.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void adminPagesSearchesOpensAProfileAndCalls() throws Exception {
        // Ten extra active patients make the list longer than its first page. It shows 10 rows at
        // first and 13 after scrolling to the end, so a further page has been fetched.
        for (int i = 0; i < 10; i++) {
            // Mobile numbers stay unique and ten digits long: i=0 gives "90000002"+"10" =
            // "9000000210", up to "9000000219".
            BackendServer.state().add("patients", "patientId", new JSONObject().put("firstName", "Test Patient " + i)
                    .put("mobileNumber", "90000002" + (10 + i)).put("status", "Active").put("photo", JSONObject.NULL));
        }
        PatientsList home = loginAs(ADMIN[0], ADMIN[1]);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        until(() -> count(list) == 10);
        list.scrollBy(0, 100000);
        until(() -> count(list) == 13);

        Toolbar bar = home.findViewById(R.id.toolbar_top);
        until(() -> bar.getMenu().findItem(R.id.action_search) != null);
        // The search view is expanded before the query is set; passing true submits the query.
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("kavya", true);
        // A lowercase query has to find the capitalised name as the single row, so the search
        // ignores case.
        until(() -> count(list) == 1 && text(row(list, 0)).contains("Kavya Nair"));

        row(list, 0).performClick();
        // Here the started intent is taken straight from Robolectric's shadow of the activity.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SuperUserPatProfile.class.getName(), opened.getComponent().getClassName());
        SuperUserPatProfile profile = open(opened);
        TextView mobile = profile.findViewById(R.id.mobile);
        until(() -> "9000000002".equals(mobile.getText().toString()));
        profile.findViewById(R.id.videoCall).performClick();
        Intent call = started(profile);
        assertEquals(DrVideoCall.class.getName(), call.getComponent().getClassName());
        // The new call record is found by the TeleMedicineId extra passed to the call screen and
        // must point to patient 2, the profile opened above.
        JSONObject created = BackendServer.state().find("calls", "telemedicineId", call.getStringExtra("TeleMedicineId"));
        assertEquals(2, created.getInt("patientId"));

        // The calls menu item opens the calls list with the "login" extra set to "superUser".
        bar.getMenu().performIdentifierAction(R.id.action_calls, 0);
        Intent calls = started(home);
        assertEquals(DrCallsList.class.getName(), calls.getComponent().getClassName());
        assertEquals("superUser", calls.getStringExtra("login"));
        open(calls);

        // A search that finds no one leaves no row of the last list to tap.
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("zzzz", true);
        // A search with no match shows a toast and leaves the list with no rows.
        until(() -> ShadowToast.showedToast("No Patients Found"));
        until(() -> list.getChildCount() == 0);
    }
}
