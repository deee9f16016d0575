/*
 * Checks each sign-in path end to end under Robolectric against BackendServer: a remembered login
 * on the splash screen, password and OTP logins, account activation, password reset and change,
 * session renewal, and logout for every role. Codes the app sends are read back from
 * BackendServer.outbox(), so a test can type or broadcast the same six-digit code a user would
 * receive. Login.sessionId is a static that all screens share, so tests that sign in more than
 * once clear it first. The LoginPref shared preferences hold the remembered user name and password
 * that the splash screen reads and that logout clears.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Patient.ChangePasswordPatient;
import com.evlevan.dot.Patient.DailyNotifications;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.common.ChangePassword;
import com.evlevan.dot.common.ForgotPassword;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PrefManager;
import com.evlevan.dot.common.SmsActivation;
import com.evlevan.dot.common.SplashScreen;
import com.evlevan.dot.doctorsupport.AssistantMenu;
import com.evlevan.dot.labmodule.LabMenu;
import com.evlevan.dot.pharmacy.PharmacyMenu;
import com.evlevan.dot.superUser.PatientsList;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendServer;

public class SignInJobsTest extends JobTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedLoginStartsSilentlyOnTheRoleHome() {
        // The splash reads setFirstTimeLaunch(false) and the doctor's USER_NAME and PASSWORD in
        // LoginPref; with both set, it must start DrMenu without any typing.
        new PrefManager(app()).setFirstTimeLaunch(false);
        app().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", DOCTOR[0]).putString("PASSWORD", DOCTOR[1]).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(DrMenu.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionShowsTheForceUpdateDialog() {
        // Publishing 1.0.46 as the store version must bring up a dialog naming that version;
        // String.valueOf turns a message that is not yet set into "null" instead of throwing.
        BackendServer.setPublishedVersion("com.evlevan.dot", "1.0.46");
        Robolectric.buildActivity(SplashScreen.class).setup();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("1.0.46"));
    }

    @Test
    public void everyOtherUserTypeLandsOnItsHome() {
        // logins and homes are paired by index: both extra patient-role logins land on
        // PatientMenu, and the admin lands on PatientsList.
        String[][] logins = {{"9000000002", "gynec123"}, {"9000000003", "support123"}, ASSISTANT, LAB, PHARMACY, ADMIN};
        Class<?>[] homes = {PatientMenu.class, PatientMenu.class, AssistantMenu.class, LabMenu.class, PharmacyMenu.class, PatientsList.class};
        for (int i = 0; i < logins.length; i++) {
            // Cleared before each login so every account signs in with its own session.
            Login.sessionId = null;
            Activity home = loginAs(logins[i][0], logins[i][1]);
            assertEquals(homes[i], home.getClass());
        }
    }

    private static Login login(String loginId, String password) {
        // Builds a fresh Login and fills both fields without clicking anything, so each test picks
        // the button for password or OTP login.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(loginId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /** A new process has a new LocalBroadcastManager: drop the receivers of earlier tests' screens. */
    private static void freshLocalBroadcasts() throws Exception {
        // Sets the private static mInstance to null by reflection, so the next
        // LocalBroadcastManager.getInstance builds a new manager.
        Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static String lastCode() {
        List<JSONObject> out = BackendServer.outbox();
        // Takes the newest outbox entry's text and its first run of six digits; the text is the
        // assertion message, so a failure shows what was sent.
        String text = out.get(out.size() - 1).optString("text");
        Matcher m = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(text, m.find());
        return m.group();
    }

    @Test
    public void wrongPasswordShowsTheError() {
        Login login = login(PATIENT[0], "wrong");
        login.findViewById(R.id.login).performClick();
        // The error arrives in an AlertDialog whose message contains Invalid password.
        until(() -> AlertDialog.class.isInstance(ShadowDialog.getLatestDialog())
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Invalid password"));
    }

    @Test
    public void loginIsNotBlockedWhenTheAdsCallFails() throws Exception {
        // Replacing the ads table with a list that holds a bare string makes the ads answer
        // unusable; the progress dialog shown at start must still close.
        BackendServer.state().db.put("ads", new JSONArray().put("broken"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
    }

    @Test
    public void otpLoginWithTheTypedCode() {
        Login login = login(PATIENT[0], "");
        login.findViewById(R.id.otp_signin).performClick();
        // Choosing OTP sign-in relabels the button as Send OTP.
        assertEquals("Send OTP", ((TextView) login.findViewById(R.id.send_otp)).getText().toString());
        login.findViewById(R.id.send_otp).performClick();
        until(() -> !BackendServer.outbox().isEmpty());
        ((EditText) login.findViewById(R.id.et_otp)).setText(lastCode());
        login.findViewById(R.id.login).performClick();
        Intent home = started(login);
        assertEquals(PatientMenu.class.getName(), home.getComponent().getClassName());
        renewsTheExpiredSession(open(home)); // with the stored code, as no password is kept
        Login.sessionId = null; // the next start signs in again with the stored code
        SplashScreen next = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(PatientMenu.class.getName(), started(next).getComponent().getClassName());
    }

    @Test
    public void supportOtpLoginStartsSilentlyNextTime() {
        Login login = login("9000000003", "");
        login.findViewById(R.id.otp_signin).performClick();
        login.findViewById(R.id.send_otp).performClick();
        until(() -> !BackendServer.outbox().isEmpty());
        ((EditText) login.findViewById(R.id.et_otp)).setText(lastCode());
        login.findViewById(R.id.login).performClick();
        assertEquals(PatientMenu.class.getName(), started(login).getComponent().getClassName());
        Login.sessionId = null; // the next start signs in again with the stored code, not the empty password
        SplashScreen next = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(PatientMenu.class.getName(), started(next).getComponent().getClassName());
    }

    @Test
    public void otpLoginWithTheCodeFromTheSmsRetriever() throws Exception {
        freshLocalBroadcasts();
        Login login = login(DOCTOR[0], "");
        login.findViewById(R.id.otp_signin).performClick();
        login.findViewById(R.id.send_otp).performClick();
        until(() -> !BackendServer.outbox().isEmpty());
        Bundle extras = new Bundle();
        // The broadcast carries a SUCCESS status and the full text of the first outbox message, as
        // SMS Retriever delivers it; Login must take the code from that text and reach DrMenu
        // without the login button being pressed.
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, BackendServer.outbox().get(0).optString("text"));
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        assertEquals(DrMenu.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void pendingAccountResendsAndVerifiesItsCode() throws Exception {
        // A pending account's password login opens SmsActivation; after resend the outbox holds 2
        // entries and lastCode takes the newer one.
        Login login = login("9000000009", "pending123");
        login.findViewById(R.id.login).performClick();
        SmsActivation sms = open(started(login));
        sms.findViewById(R.id.resend_text).performClick();
        until(() -> BackendServer.outbox().size() == 2);
        ((EditText) sms.findViewById(R.id.otp_value)).setText(lastCode());
        sms.findViewById(R.id.verify).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog returns to Login, and the account's status becomes Active.
        assertEquals(Login.class.getName(), started(sms).getComponent().getClassName());
        assertEquals("Active", BackendServer.state().account("9000000009").getString("status"));
    }

    private static Dialog dialogSaying(String text) {
        // Waits for a showing dialog whose standard message view contains the text; the null
        // checks cover the moments when no dialog exists yet or the dialog has no message view.
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && message != null && message.getText().toString().contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheTextedCode() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Sending the mobile number reveals the reset layout; the texted code and a matching new
        // password then reset it, and once the dialog is confirmed the screen finishes and the
        // stored password is fresh123.
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPassword forgot = open(started(login));
        ((EditText) forgot.findViewById(R.id.edt_forgot_mobile)).setText(PATIENT[0]);
        forgot.findViewById(R.id.btn_forgot_submit).performClick();
        until(() -> forgot.findViewById(R.id.lay_reset_password).getVisibility() == View.VISIBLE);
        ((EditText) forgot.findViewById(R.id.edt_forgot_otp)).setText(lastCode());
        ((EditText) forgot.findViewById(R.id.edt_forgot_new_password)).setText("fresh123");
        ((EditText) forgot.findViewById(R.id.edt_forgot_confirm_password)).setText("fresh123");
        forgot.findViewById(R.id.btn_forgot_reset).performClick();
        ((AlertDialog) dialogSaying("Password changed")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(forgot::isFinishing);
        assertEquals("fresh123", BackendServer.state().account(PATIENT[0]).getString("password"));
    }

    /** Send OTP, type the texted code, verify, then set the new password; returns the screen it goes back to. */
    private static String changePassword(Activity screen, String newPassword) {
        screen.findViewById(R.id.btn_send_otp).performClick();
        // Each step waits for the next layout to become visible, because sending and verifying
        // both depend on server answers.
        until(() -> screen.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.edt_verify_otp)).setText(lastCode());
        screen.findViewById(R.id.verify).performClick();
        until(() -> screen.findViewById(R.id.lay_new_password).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(newPassword);
        screen.findViewById(R.id.change_password).performClick();
        String next = started(screen).getComponent().getClassName();
        // Every recorded request is searched for the new password's text, and the check passes
        // only if none contains it.
        assertTrue(BackendServer.requests().stream().noneMatch(request -> request.contains(newPassword)));
        return next;
    }

    @Test
    public void doctorAndAssistantChangeTheirPasswordWithAnOtp() throws Exception {
        noAds();
        DrMenu doctor = loginAs(DOCTOR[0], DOCTOR[1]);
        doctor.findViewById(R.id.settingsdoc_new).performClick();
        // The settings panel opens first so that its change password entry can be clicked.
        doctor.findViewById(R.id.change_password_newdoc).performClick();
        ChangePassword forDoctor = open(started(doctor));
        // The screen opens with the doctor's mobile number already filled in.
        assertEquals(DOCTOR[0], ((EditText) forDoctor.findViewById(R.id.edt_mobile_number)).getText().toString());
        assertEquals(DrMenu.class.getName(), changePassword(forDoctor, "doc456"));
        assertEquals("doc456", BackendServer.state().account(DOCTOR[0]).getString("password"));

        Login.sessionId = null;
        AssistantMenu assistant = loginAs(ASSISTANT[0], ASSISTANT[1]);
        assistant.findViewById(R.id.settings).performClick();
        // The assistant's settings are a list dialog whose item 0 opens ChangePassword.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        ChangePassword forAssistant = open(started(assistant));
        assertEquals(AssistantMenu.class.getName(), changePassword(forAssistant, "assist456"));
        assertEquals("assist456", BackendServer.state().account(ASSISTANT[0]).getString("password"));
    }

    @Test
    public void patientChangesThePasswordFromTheSettingsPanel() throws Exception {
        PatientMenu patient = loginAs(PATIENT[0], PATIENT[1]);
        patient.findViewById(R.id.settings_new).performClick();
        patient.findViewById(R.id.change_password_new).performClick();
        ChangePasswordPatient screen = open(started(patient));
        assertEquals(PatientMenu.class.getName(), changePassword(screen, "pat456"));
        assertEquals("pat456", BackendServer.state().account(PATIENT[0]).getString("password"));
        // The remembered PASSWORD in LoginPref is updated as well as the account.
        assertEquals("pat456", app().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("PASSWORD", null));
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestRetried() {
        renewsTheExpiredSession(loginAs(PATIENT[0], PATIENT[1]));
    }

    /** The server ends the session; the notifications call signs in again and is answered. */
    private static void renewsTheExpiredSession(PatientMenu patient) {
        // The old id is kept so the final check can tell that a new session was obtained.
        String oldSession = Login.sessionId;
        BackendServer.expireSessions();
        patient.findViewById(R.id.notification_new).performClick();
        DailyNotifications screen = open(started(patient));
        RecyclerView list = screen.findViewById(R.id.notificationsReview);
        until(() -> list.getAdapter().getItemCount() > 0);
        // A different Login.sessionId after the list fills shows the request went through a fresh
        // sign-in.
        assertTrue(!oldSession.equals(Login.sessionId));
    }

    private static void confirm(Dialog dialog) {
        // The cast follows the runtime type: the assistant's logout confirm is a platform
        // android.app.AlertDialog, while the other confirms are the androidx one.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void everyRoleLogsOutToLoginAndForgetsItsLogin() {
        String[][] logins = {ADMIN, PATIENT, DOCTOR, ASSISTANT, LAB, PHARMACY};
        for (String[] account : logins) {
            Login.sessionId = null;
            Activity home = loginAs(account[0], account[1]);
            // Each home has its own logout path: patient and doctor use a settings panel, the
            // assistant a list dialog (item 1) followed by a platform confirm, the admin a toolbar
            // menu item, and lab and pharmacy a direct logout button with no confirm.
            if (home instanceof PatientMenu) {
                home.findViewById(R.id.settings_new).performClick();
                home.findViewById(R.id.logout_new).performClick();
                confirm(ShadowDialog.getLatestDialog());
            } else if (home instanceof DrMenu) {
                home.findViewById(R.id.settingsdoc_new).performClick();
                home.findViewById(R.id.logout_doc).performClick();
                confirm(ShadowDialog.getLatestDialog());
            } else if (home instanceof AssistantMenu) {
                home.findViewById(R.id.settings).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
                until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
                confirm(ShadowDialog.getLatestDialog());
            } else if (home instanceof PatientsList) {
                Menu menu = ((Toolbar) home.findViewById(R.id.toolbar_top)).getMenu();
                // The toolbar menu is filled after the screen starts, so the logout item is waited
                // for before it is performed.
                until(() -> menu.findItem(R.id.action_logout) != null);
                menu.performIdentifierAction(R.id.action_logout, 0);
                confirm(ShadowDialog.getLatestDialog());
            } else {
                home.findViewById(R.id.logout).performClick();
            }
            // account[0] is the assertion message, naming the login that failed; after logout
            // USER_NAME must be gone from LoginPref.
            assertEquals(account[0], Login.class.getName(), started(home).getComponent().getClassName());
            assertEquals(account[0], null, app().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("USER_NAME", null));
        }
    }
}
