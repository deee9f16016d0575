package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DoctorEMR;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Doctor.DrVideoCall;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.Patient.PatVideoCall;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.MyService;
import com.evlevan.dot.firebase.CallingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/** D7, P16, C11 and the lab and pharmacy voice calls: both ends of a call in one process, each with its own session. */
public class CallJobsTest extends JobTest {

    static final String[] PATIENT2 = {"9000000002", "gynec123"};

    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The ringtones (res/raw) play as a minute of sound: Robolectric's player knows no media by itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The OpenTok stand-in's registry is static: end every call screen so no session stays connected. */
    @After
    public void hangUpAll() {
        for (Activity a : opened) {
            Object session = field(a, "mSession");
            if (session != null) ((com.opentok.android.Session) session).disconnect();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The pushes the stand-in sent to an account so far. */
    static List<JSONObject> pushesTo(String loginId) {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray all = BackendServer.state().list("pushes");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("loginId").equals(loginId)) out.add(all.getJSONObject(i).getJSONObject("data"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** What FCM does with a push: the data keys as extras of the RECEIVE intent, to the manifest's receiver. */
    static void deliver(JSONObject data) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (java.util.Iterator<String> k = data.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!data.isNull(key)) push.putExtra(key, data.optString(key));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        until(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    static JSONObject call(Object teleId) {
        try {
            return BackendServer.state().find("calls", "telemedicineId", teleId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String loginSession(String[] who) {
        loginAs(who[0], who[1]);
        return Login.sessionId;
    }

    /** Clicks the row of the RecyclerView that shows the text (each row bound as the list would bind it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void clickRow(RecyclerView list, String text) {
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (contains(row.itemView, text)) {
                row.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void doctorVideoCallFromPatientCard() throws Exception {
        String patSession = loginSession(PATIENT2);
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        String docSession = Login.sessionId;
        menu.findViewById(R.id.patient).performClick();
        SearchPatient search = open(started(menu));
        clickRow(search.findViewById(R.id.recyclerView), "Kavya");
        until(() -> ((TextView) search.findViewById(R.id.name)).getText().toString().equals("Kavya Nair"));
        until(() -> "accepted".equals(field(search, "bookingStatus")));
        search.findViewById(R.id.videoCall).performClick();
        Intent drIntent = started(search);
        String teleId = drIntent.getStringExtra("TeleMedicineId");
        DrVideoCall doctor = open(drIntent);
        opened.add(doctor);

        // The doctor publishes and the patient is rung; the call service runs.
        until(() -> !pushesTo(PATIENT2[0]).isEmpty());
        JSONObject push = pushesTo(PATIENT2[0]).get(0);
        assertEquals("Doctor", push.getString("callType"));
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());

        // The patient's phone: the push opens the ringing screen, accept opens the patient side.
        Login.sessionId = patSession;
        deliver(push);
        CallingActivity ringing = open(nextStarted());
        ringing.findViewById(R.id.accept).performClick();
        PatVideoCall patient = open(nextStarted());
        opened.add(patient);
        until(() -> "connected".equals(lastAttempt(teleId).optString("status")));
        Login.sessionId = docSession;
        until(() -> "Call connected".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> call(teleId).has("charges"));
        assertEquals("500", call(teleId).getString("charges"));

        // The doctor hangs up, rates the call, and is offered the EMR.
        doctor.findViewById(R.id.buttonPanel).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rating_bar) != null);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(4f);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Clear advice");
        assertEquals(PatientMenu.class.getName(), nextStarted().getComponent().getClassName());
        feedback.findViewById(R.id.submit_btn).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != feedback);
        assertEquals("completed", lastAttempt(teleId).getString("status"));
        assertEquals(4.0, call(teleId).getJSONObject("feedback").getDouble("providerRating"), 0.01);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DoctorEMR.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("2", SearchPatient.getCurrentPatientIdEmr());
    }

    /** A field of the app's object (what the screen holds, as the user would see it act on). */
    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static JSONObject lastAttempt(String teleId) {
        try {
            JSONArray a = call(teleId).getJSONArray("attempts");
            return a.getJSONObject(a.length() - 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
