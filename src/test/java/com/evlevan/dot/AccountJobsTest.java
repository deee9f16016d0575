/*
 * Exercises account flows end to end through Robolectric screens and BackendServer, whose stored
 * records the tests read back. The flows are patient and doctor sign-up from the login dialog,
 * support-person sign-up with SMS code verification, adding a family member, the explore demo
 * screens and two screens opened by Intent. Local helpers fill forms and press dialog buttons. The
 * inherited open, started and until helpers drive the screens, and the tests check backend records
 * as well as views.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evlevan.dot.Doctor.DrPreRegistration;
import com.evlevan.dot.Patient.CompanionMemActivity;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.SmsActivation;
import com.evlevan.dot.registrations.CompanionRegistration;
import com.evlevan.dot.registrations.PatientRegistration;
import com.evlevan.dot.registrations.PatientSupportRegistration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.backend.BackendServer;

public class AccountJobsTest extends JobTest {

    /**
     * The view with this id must be an EditText on that screen, or the cast or a null view fails
     * the test.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Name, mobile, e-mail and the password twice, the fields every sign-up form has. */
    private static void fillSignUp(Activity form, String name, String mobile, String email, String password) {
        type(form, R.id.name, name);
        type(form, R.id.mobile, mobile);
        type(form, R.id.emailId, email);
        type(form, R.id.password, password);
        type(form, R.id.confirm_password, password);
    }

    private static String status(String mobile) {
        try {
            // The checked JSONException is rethrown as an AssertionError, so callers such as the
            // lambda given to until need not handle it.
            return BackendServer.state().account(mobile).getString("status");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Acts on whichever dialog Robolectric recorded last, so callers must make sure the intended
     * dialog is the latest one.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Registers on the form, checks the new pending account and returns the verification screen it goes on to. */
    private static Intent register(Activity form, String mobile, String userType) throws Exception {
        form.findViewById(R.id.register).performClick();
        Intent next = started(form);
        assertEquals(SmsActivation.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("Mobile"));
        // The account is looked up by mobile number; each form stores its own userType, e.g.
        // "Provider" for the doctor form.
        JSONObject account = BackendServer.state().account(mobile);
        assertEquals(userType, account.getString("userType"));
        // A new account starts Pending; the support-person test shows verification turning it
        // Active.
        assertEquals("Pending", account.getString("status"));
        return next;
    }

    @Test
    public void patientAndDoctorSignUpFromLogin() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.signup).performClick();
        // The sign-up dialog's positive button leads to the patient form.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        PatientRegistration patient = open(started(login));
        fillSignUp(patient, "Latha N", "9100000001", "latha@mail.example", "latha12");
        register(patient, "9100000001", "Patient");

        login.findViewById(R.id.signup).performClick();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        // The negative button replaces the chooser with a second dialog. The test waits until a
        // different dialog is the latest before pressing its positive button; otherwise
        // clickDialogButton would hit the old chooser.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        until(() -> ShadowDialog.getLatestDialog() != chooser);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        DrPreRegistration doctor = open(started(login));
        fillSignUp(doctor, "Dr. Arun", "9100000002", "arun@mail.example", "arun123");
        // Typing into the speciality field happens only after the field has an adapter.
        until(() -> ((android.widget.AutoCompleteTextView) doctor.findViewById(R.id.select_speciality)).getAdapter() != null);
        type(doctor, R.id.select_speciality, "Pediatrician");
        register(doctor, "9100000002", "Provider");
    }

    @Test
    public void supportPersonSignsUpAndVerifiesTheTextedCode() throws Exception {
        PatientSupportRegistration form = open(new Intent(RuntimeEnvironment.getApplication(), PatientSupportRegistration.class));
        fillSignUp(form, "Geeta", "9100000003", "geeta@mail.example", "geeta12");
        // register hands back the SmsActivation intent, which is opened here to finish
        // verification.
        SmsActivation verify = open(register(form, "9100000003", "Patient_Support"));
        // The stored password equals the typed one.
        assertEquals("geeta12", BackendServer.state().account("9100000003").getString("password"));
        type(verify, R.id.enter_email, "geeta@mail.example");
        verify.findViewById(R.id.send_otp).performClick();
        // The code field becomes visible only after the send step completes, so the SMS is read
        // after that.
        until(() -> verify.findViewById(R.id.otp_value).getVisibility() == View.VISIBLE);
        List<JSONObject> sms = BackendServer.outbox();
        String text = sms.get(sms.size() - 1).getString("text");
        // The code is the first run of digits in the latest outbox message. For example, "Your
        // code is 4821." becomes " 4821 " after replacement, then "4821" after trim and split.
        type(verify, R.id.otp_value, text.replaceAll("\\D+", " ").trim().split(" ")[0]);
        verify.findViewById(R.id.verify).performClick();
        // Success is judged from the account's status in the backend, not from the screen.
        until(() -> "Active".equals(status("9100000003")));
    }

    @Test
    public void familyMemberIsAddedFromTheFamilyScreen() throws Exception {
        PatientMenu home = loginAs(PATIENT[0], PATIENT[1]);
        home.findViewById(R.id.family).performClick();
        CompanionMemActivity family = open(started(home));
        family.findViewById(R.id.btn_add).performClick();
        CompanionRegistration add = open(started(family));
        Spinner relationship = add.findViewById(R.id.spinner_relationship);
        // The relationship list must hold more than two entries before index 2 can be selected.
        until(() -> relationship.getAdapter().getCount() > 2);
        type(add, R.id.name, "Anu Rao");
        relationship.setSelection(2);
        // The date is typed day first, as dd-MM-yyyy.
        type(add, R.id.dob, "02-01-1960");
        add.findViewById(R.id.register).performClick();
        // Saving returns to the family list screen.
        assertEquals(CompanionMemActivity.class.getName(), started(add).getComponent().getClassName());
        boolean added = false;
        for (JSONObject p : BackendServer.state().rows("patients", "familyOf", 1)) {
            // |= carries results across all rows with familyOf 1, so one row matching both the
            // name and the chosen relationship label is enough.
            added |= p.getString("firstName").equals("Anu Rao") && p.getString("relationship").equals(relationship.getSelectedItem().toString());
        }
        assertTrue(added);
    }

    @Test
    public void exploreWalksThroughTheDemoScreens() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.signup).performClick();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        until(() -> ShadowDialog.getLatestDialog() != chooser);
        // Pressing negative on the second dialog, instead of positive, leads to the explore demo
        // menu rather than doctor sign-up.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        com.evlevan.dot.explore.ExploreDrMenu menu = open(started(login));

        // Each of these tiles only has to start a screen that opens; the screens' content is not
        // checked.
        for (int tile : new int[]{R.id.profile, R.id.chat_list, R.id.notifications_list}) {
            menu.findViewById(tile).performClick();
            open(started(menu));
        }
        menu.findViewById(R.id.call_list).performClick();
        Activity calls = open(started(menu));
        // Choosing all calls shows that list and hides the missed-calls list.
        calls.findViewById(R.id.explore_all_calls).performClick();
        assertEquals(View.VISIBLE, calls.findViewById(R.id.lay_explore_all_calls).getVisibility());
        assertEquals(View.GONE, calls.findViewById(R.id.lay_explore_missed_calls).getVisibility());

        menu.findViewById(R.id.patient).performClick();
        Activity patients = open(started(menu));
        patients.findViewById(R.id.cardview_lay_two).performClick();
        assertEquals(View.VISIBLE, patients.findViewById(R.id.relativeLayout1).getVisibility());
        patients.findViewById(R.id.explore_chat).performClick();
        Activity chat = open(started(patients));
        assertEquals("patient blake", ((android.widget.TextView) chat.findViewById(R.id.explore_receiver_name)).getText().toString());
        patients.findViewById(R.id.explore_emr).performClick();
        Activity emr = open(started(patients));
        ((androidx.viewpager.widget.ViewPager) emr.findViewById(R.id.viewpager)).setCurrentItem(2);
        until(() -> emr.findViewById(R.id.btn_history_one) != null);
        emr.findViewById(R.id.btn_history_one).performClick();
        assertEquals(View.VISIBLE, emr.findViewById(R.id.history_card_view1).getVisibility());

        // The login link on the demo menu starts Login again.
        menu.findViewById(R.id.txtView_login_page).performClick();
        assertEquals(Login.class.getName(), started(menu).getComponent().getClassName());
    }

    @Test
    public void declaredOrphanScreensOpen() {
        // These two screens are started directly by Intent. The home screen must not be finishing,
        // and the settings screen's password button must have a click listener.
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), com.evlevan.dot.HomePage.HomePage.class));
        assertTrue(!home.isFinishing());
        Activity settings = open(new Intent(RuntimeEnvironment.getApplication(), com.evlevan.dot.common.SettingpopupActivity.class));
        assertTrue(settings.findViewById(R.id.change_password_new).hasOnClickListeners());
    }
}
