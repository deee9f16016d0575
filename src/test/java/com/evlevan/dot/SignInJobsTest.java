package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.PrefManager;
import com.evlevan.dot.common.SmsActivation;
import com.evlevan.dot.common.SplashScreen;
import com.evlevan.dot.doctorsupport.AssistantMenu;
import com.evlevan.dot.labmodule.LabMenu;
import com.evlevan.dot.pharmacy.PharmacyMenu;
import com.evlevan.dot.superUser.PatientsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.BackendServer;
import org.json.JSONArray;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;
import android.os.Bundle;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInJobsTest extends JobTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedLoginStartsSilentlyOnTheRoleHome() {
        new PrefManager(app()).setFirstTimeLaunch(false);
        app().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", DOCTOR[0]).putString("PASSWORD", DOCTOR[1]).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(DrMenu.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionShowsTheForceUpdateDialog() {
        BackendServer.setPublishedVersion("com.evlevan.dot", "1.0.46");
        Robolectric.buildActivity(SplashScreen.class).setup();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.0.46"));
    }

    @Test
    public void everyOtherUserTypeLandsOnItsHome() {
        String[][] logins = {{"9000000002", "gynec123"}, {"9000000003", "support123"}, ASSISTANT, LAB, PHARMACY, ADMIN};
        Class<?>[] homes = {PatientMenu.class, PatientMenu.class, AssistantMenu.class, LabMenu.class, PharmacyMenu.class, PatientsList.class};
        for (int i = 0; i < logins.length; i++) {
            Login.sessionId = null;
            Activity home = loginAs(logins[i][0], logins[i][1]);
            assertEquals(homes[i], home.getClass());
        }
    }

    private static Login login(String loginId, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(loginId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /** A new process has a new LocalBroadcastManager: drop the receivers of earlier tests' screens. */
    private static void freshLocalBroadcasts() throws Exception {
        java.lang.reflect.Field f = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static String lastCode() {
        java.util.List<org.json.JSONObject> out = BackendServer.outbox();
        String text = out.get(out.size() - 1).optString("text");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{6}").matcher(text);
        assertTrue(text, m.find());
        return m.group();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndPendingAccountGoesToVerification() {
        Login login = login(PATIENT[0], "wrong");
        login.findViewById(R.id.login).performClick();
        until(() -> androidx.appcompat.app.AlertDialog.class.isInstance(ShadowDialog.getLatestDialog()));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Invalid password"));
        Login pending = login("9000000009", "pending123");
        pending.findViewById(R.id.login).performClick();
        assertEquals(SmsActivation.class.getName(), started(pending).getComponent().getClassName());
    }

    @Test
    public void loginIsNotBlockedWhenTheAdsCallFails() throws Exception {
        BackendServer.state().db.put("ads", new JSONArray().put("broken"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
    }

    @Test
    public void otpLoginWithTheTypedCode() {
        Login login = login(PATIENT[0], "");
        login.findViewById(R.id.otp_signin).performClick();
        login.findViewById(R.id.send_otp).performClick();
        until(() -> !BackendServer.outbox().isEmpty());
        ((EditText) login.findViewById(R.id.et_otp)).setText(lastCode());
        login.findViewById(R.id.login).performClick();
        assertEquals(PatientMenu.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void otpLoginWithTheCodeFromTheSmsRetriever() throws Exception {
        freshLocalBroadcasts();
        Login login = login(DOCTOR[0], "");
        login.findViewById(R.id.otp_signin).performClick();
        login.findViewById(R.id.send_otp).performClick();
        until(() -> !BackendServer.outbox().isEmpty());
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, BackendServer.outbox().get(0).optString("text"));
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        assertEquals(DrMenu.class.getName(), started(login).getComponent().getClassName());
    }
}
