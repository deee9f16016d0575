/*
 * Drives the app's call flows under Robolectric, with one test process playing both the caller and
 * the callee by switching the static Login.sessionId between the sessions captured at each
 * sign-in. A caller screen is opened through the UI. Its push to the callee is read back from the
 * "pushes" list in BackendServer's state and replayed as a RECEIVE broadcast by deliver, and the
 * ringing CallingActivity is then accepted or rejected. Outcomes are checked on the last entry of
 * the call record's "attempts" array. Every call screen a test opens is recorded in opened, so the
 * @After hook can disconnect its session before the next test.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.Doctor.DoctorEMR;
import com.evlevan.dot.Doctor.DrAllVideoCalls;
import com.evlevan.dot.Doctor.DrCallsList;
import com.evlevan.dot.Doctor.DrChatList;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Doctor.DrMissedCallInfo;
import com.evlevan.dot.Doctor.DrMissedVideoCalls;
import com.evlevan.dot.Doctor.DrVideoCall;
import com.evlevan.dot.Doctor.DrVoiceCall;
import com.evlevan.dot.Doctor.SearchPatient;
import com.evlevan.dot.Patient.PatChatting;
import com.evlevan.dot.Patient.PatVideoCall;
import com.evlevan.dot.Patient.PatVoiceCall;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.Patient.PharmacyLabChatting;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.common.MyService;
import com.evlevan.dot.firebase.CallingActivity;
import com.evlevan.dot.labmodule.LabMenu;
import com.evlevan.dot.labmodule.LabModule;
import com.evlevan.dot.labmodule.LabVoiceCall;
import com.evlevan.dot.pharmacy.PharmacyMenu;
import com.evlevan.dot.pharmacy.PharmacyVoiceCall;
import com.evlevan.dot.pharmacy.Prescriptions;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/** Doctor and patient calls, the call registers and the lab and pharmacy voice calls: both ends of a call in one process, each with its own session. */
public class CallJobsTest extends JobTest {

    /**
     * Login id and password of the patient who receives the calls made from a card. Index 0 is
     * also the loginId that pushesTo and firstPush match pushes against.
     */
    static final String[] PATIENT2 = {"9000000002", "gynec123"};

    /**
     * Call Activities opened by the test, kept so hangUpAll can disconnect each one's session.
     * callFromCard and answer add to it, and tests that open a call screen some other way add it
     * themselves.
     */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Login.sessionId as it was right after the patient signed in. answer restores it so that the
     * push is handled, and the ringing and call screens act, under her session.
     */
    private String patSession;
    /**
     * Login.sessionId as it was right after the doctor signed in. It is restored before the
     * doctor's screens act again after the patient's side has run.
     */
    private String docSession;

    @Before
    public void grant() {
        // Granted before each test so the call screens find internet, camera and microphone access
        // already granted rather than asking for it.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The ringtones (res/raw) play as a minute of sound: Robolectric's player knows no media by itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The OpenTok stand-in's registry is static: end every call screen so no session stays connected. */
    @After
    public void hangUpAll() {
        // Reads each screen's mSession field by reflection. Screens whose session was never
        // created leave it null and are skipped, so a test that failed early can still be cleaned
        // up.
        for (Activity a : opened) {
            Object session = field(a, "mSession");
            if (session != null) ((com.opentok.android.Session) session).disconnect();
        }
        // Runs the main-looper work queued by the disconnects, so it finishes before the next test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pushes the stand-in sent to an account so far. */
    static List<JSONObject> pushesTo(String loginId) {
        // Rebuilt from the whole "pushes" list on every call, so it returns every push sent to
        // that login so far, in list order. firstPush polls it until the list is no longer empty.
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray all = BackendServer.state().list("pushes");
            for (int i = 0; i < all.length(); i++) {
                // The loginId has to match exactly. Only the push's "data" object is kept, because
                // that is the payload deliver replays to the app.
                if (all.getJSONObject(i).getString("loginId").equals(loginId)) out.add(all.getJSONObject(i).getJSONObject("data"));
            }
        } catch (Exception e) {
            // JSON errors become AssertionErrors rather than checked exceptions, which lets this
            // helper run inside until lambdas.
            throw new AssertionError(e);
        }
        return out;
    }

    /** What FCM does with a push: the data keys as extras of the RECEIVE intent, to the manifest's receiver. */
    static void deliver(JSONObject data) {
        // The broadcast is limited to this package, so only the app's own receivers get it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each non-null key becomes a String extra through optString, so a number such as 1
        // arrives as "1", the way push data does. JSON nulls are left out rather than sent as the
        // text "null".
        for (java.util.Iterator<String> k = data.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!data.isNull(key)) push.putExtra(key, data.optString(key));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper runs the receiver, and whatever Activity it starts, before
        // deliver returns. This lets nextStarted find that start at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the next Activity start in the application's queue, from whichever component made
     * it, and consumes it. Each call removes one intent, so callers must read the starts in the
     * order the screens were launched.
     */
    static Intent nextStarted() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        until(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /**
     * Looks up the "calls" record by telemedicineId. The id is passed as whatever type the caller
     * holds, for example the String read from an intent extra.
     */
    static JSONObject call(Object teleId) {
        try {
            return BackendServer.state().find("calls", "telemedicineId", teleId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs the account in and returns the session that resulted. A test can then keep that
     * session and sign in someone else, as the two-ended call tests do.
     */
    static String loginSession(String[] who) {
        loginAs(who[0], who[1]);
        return Login.sessionId;
    }

    /** The row of the RecyclerView that shows the text (each row bound as the list would bind it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, String text) {
        // Waits until the adapter exists and holds at least one item. Without the wait, a list
        // that has not loaded yet would fail at once with "no row".
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of using the laid-out
            // children, so rows that are off screen are found too. The first row whose text
            // contains the string wins.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (contains(row.itemView, text)) return row.itemView;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search for a TextView whose text contains the string as a substring, so
     * searching for a first name matches a row that shows the full name.
     */
    static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The doctor (Kavya has signed in on her phone before) opens Kavya's card and presses a call button. */
    <T extends Activity> T callFromCard(int button) {
        // The patient signs in before the doctor, so Login.sessionId ends up as the doctor's for
        // the clicks on his screens, and her session is kept for answer.
        patSession = loginSession(PATIENT2);
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        docSession = Login.sessionId;
        menu.findViewById(R.id.patient).performClick();
        SearchPatient search = open(started(menu));
        row(search.findViewById(R.id.recyclerView), "Kavya").performClick();
        // Both waits matter. The call buttons act on the loaded card, and while the booking status
        // is not "accepted" the button shows a dialog instead of starting a call
        // (callOnARequestedAppointmentLeadsToTheAppointments checks that case).
        until(() -> ((TextView) search.findViewById(R.id.name)).getText().toString().equals("Kavya Nair"));
        until(() -> "accepted".equals(field(search, "bookingStatus")));
        search.findViewById(button).performClick();
        // The call screen comes from the intent the card itself started, not from the shared start
        // queue that nextStarted reads.
        T call = open(started(search));
        opened.add(call);
        return call;
    }

    /** The patient's phone gets the push, rings, and she accepts: the screen the ringing screen opens. */
    <T extends Activity> T answer(JSONObject push) {
        // Switches to the patient's session before the push is delivered, so her ringing screen
        // and call screen make their requests as her.
        Login.sessionId = patSession;
        deliver(push);
        // The receiver starts the ringing screen and accepting starts the patient's call screen.
        // Both starts are read in turn from the application's start queue.
        CallingActivity ringing = open(nextStarted());
        ringing.findViewById(R.id.accept).performClick();
        T call = open(nextStarted());
        opened.add(call);
        return call;
    }

    static JSONObject firstPush(String loginId) {
        // Waits until at least one push has reached the login and returns the oldest one. A test
        // that triggers several pushes to the same login therefore always gets the first.
        until(() -> !pushesTo(loginId).isEmpty());
        return pushesTo(loginId).get(0);
    }

    static String teleId(Activity call) {
        Intent i = call.getIntent();
        // Call screens carry the id under either "TeleMedicineId" or "telemedicineId", depending
        // on which screen started them. The capitalised key wins when both are present.
        return i.hasExtra("TeleMedicineId") ? i.getStringExtra("TeleMedicineId") : i.getStringExtra("telemedicineId");
    }

    static void assertNext(Class<?> screen) {
        // Consumes the next started Activity and compares only its class name, so extras are not
        // checked here.
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    static AlertDialog feedbackDialog() {
        // The feedback dialog is recognised by its rating_bar view, so other alert dialogs shown
        // in the meantime do not end the wait.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rating_bar) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The "Add Prescription?" question the doctor gets after the call. */
    static AlertDialog addPrescription() {
        // Recognised by its title, so the feedback dialog that was shown before it does not
        // satisfy the wait.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Add Prescription?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void idleFor(int seconds) {
        // Advances the main looper's clock, running every delayed task that falls due, for example
        // a call screen's no-answer handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void doctorVideoCallFromPatientCard() throws Exception {
        DrVideoCall doctor = callFromCard(R.id.videoCall);
        String teleId = teleId(doctor);

        // The doctor publishes and the patient is rung; the call service runs.
        JSONObject push = firstPush(PATIENT2[0]);
        // callType tells the patient's receiver what kind of caller is ringing: "Doctor" for a
        // doctor's video call, while voice calls use the "... Audio" forms checked further down.
        assertEquals("Doctor", push.getString("callType"));
        // Consumes the first started service, which must be MyService.
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());

        // Her phone: the push rings, accept opens the patient side, which joins; the doctor sees her and charges.
        answer(push);
        // The patient's screen joining the call marks the last attempt as "connected".
        until(() -> "connected".equals(lastAttempt(teleId).optString("status")));
        // The charges are awaited under the doctor's session again, since his screen records them
        // once the patient is seen.
        Login.sessionId = docSession;
        until(() -> call(teleId).has("charges"));
        assertEquals("500", call(teleId).getString("charges"));

        // The doctor hangs up (her side goes home), rates the call, and is offered the EMR.
        doctor.findViewById(R.id.buttonPanel).performClick();
        AlertDialog feedback = feedbackDialog();
        // The doctor ending the call sends the patient's side home. That start is consumed before
        // the feedback is filled in, keeping the queue in order for the EMR check.
        assertNext(PatientMenu.class);
        ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(4f);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Clear advice");
        feedback.findViewById(R.id.submit_btn).performClick();
        AlertDialog add = addPrescription();
        // By the time the "Add Prescription?" question appears, the attempt has already been
        // closed as "completed".
        assertEquals("completed", lastAttempt(teleId).getString("status"));
        // The four stars set on the bar are stored as providerRating 4.0. The delta allows for
        // float rounding.
        assertEquals(4.0, call(teleId).getJSONObject("feedback").getDouble("providerRating"), 0.01);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNext(DoctorEMR.class);
        // The EMR opened after the call is the called patient's, id "2".
        assertEquals("2", SearchPatient.getCurrentPatientIdEmr());
    }

    @Test
    public void doctorVoiceCallFromPatientCard() throws Exception {
        DrVoiceCall doctor = callFromCard(R.id.voiceCall);
        String teleId = teleId(doctor);
        JSONObject push = firstPush(PATIENT2[0]);
        // Voice calls push "Doctor Audio" instead of "Doctor", so the patient side opens
        // PatVoiceCall.
        assertEquals("Doctor Audio", push.getString("callType"));
        PatVoiceCall patient = answer(push);
        until(() -> "Connected".equals(((TextView) patient.findViewById(R.id.call_status)).getText().toString()));
        // Mute turns off his microphone, not the phone's ringer.
        doctor.findViewById(R.id.mute).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) doctor.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // The microphone side is checked through the publisher's publishAudio field, read by
        // reflection, which mute must have set to false.
        assertFalse((Boolean) field(field(doctor, "mPublisher"), "publishAudio"));

        // She hangs up; the doctor skips the rating and is offered the prescription.
        patient.findViewById(R.id.end_call).performClick();
        // Her hangup sends her home first. The doctor's dialogs are handled after that, under his
        // session.
        assertNext(PatientMenu.class);
        Login.sessionId = docSession;
        feedbackDialog().findViewById(R.id.cancel_btn).performClick();
        addPrescription().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNext(DoctorEMR.class);
        assertEquals("completed", lastAttempt(teleId).getString("status"));
    }

    @Test
    public void unansweredCallIsMissedAndThePatientCallsBack() throws Exception {
        DrVideoCall doctor = callFromCard(R.id.videoCall);
        String teleId = teleId(doctor);
        firstPush(PATIENT2[0]);
        // Nobody answers for ninety seconds of looper time. The doctor's screen then shows the
        // offline toast, goes back to DrMenu and records the attempt as missed.
        idleFor(90);
        until(() -> ShadowToast.showedToast("Patient is Offline"));
        assertNext(DrMenu.class);
        assertEquals("missed", lastAttempt(teleId).getString("status"));

        // Later Kavya opens her call register from the settings panel and calls the doctor back.
        PatientMenu home = loginAs(PATIENT2[0], PATIENT2[1]);
        // The patient reaches the call register through her home's video_list_new button, and it
        // is the same DrCallsList screen the doctor uses.
        home.findViewById(R.id.video_list_new).performClick();
        DrCallsList calls = open(started(home));
        // The all-calls tab's info button opens DrMissedCallInfo, whose table must come to show
        // the missed attempt's startTime.
        row(tab(calls, DrAllVideoCalls.class), "Meera Iyer").findViewById(R.id.calls_info).performClick();
        DrMissedCallInfo info = open(nextStarted());
        until(() -> contains(info.findViewById(R.id.main_table), lastAttempt(teleId).optString("startTime")));
        View row = row(tab(calls, DrMissedVideoCalls.class), "Meera Iyer");
        // The call back is made from the missed-calls tab's make_call button and opens
        // PatVideoCall.
        row.findViewById(R.id.make_call).performClick();
        PatVideoCall patient = open(nextStarted());
        opened.add(patient);
        // The call back reuses the original telemedicineId, so its attempt is added to the same
        // record, and lastAttempt below reads the patient's attempt.
        assertEquals(teleId, teleId(patient));
        // Pushes from a patient to the doctor carry callType "Patient".
        assertEquals("Patient", firstPush(DOCTOR[0]).getString("callType"));

        // The doctor does not answer: she is told so and goes home; he has a missed call.
        idleFor(90);
        until(() -> ShadowToast.showedToast("Doctor is not available"));
        assertNext(PatientMenu.class);
        // The latest attempt is now the patient's own call back, marked "from" "patient" and
        // "missed".
        assertEquals("patient", lastAttempt(teleId).getString("from"));
        assertEquals("missed", lastAttempt(teleId).getString("status"));
    }

    /** A missed call from Asha to the doctor on the seeded voice call 2. */
    static void missedFromAsha() throws Exception {
        // Appends a patient-side missed audio attempt to call "2"'s attempts, with the patient's
        // loginId as caller, so the registers have a missed call to list and to call back.
        call("2").getJSONArray("attempts").put(new JSONObject().put("from", "patient").put("callType", "audio")
                .put("startTime", "2026-12-01 09:30:00").put("status", "missed").put("callerLoginId", PATIENT[0]));
    }

    @Test
    public void doctorCallRegister() throws Exception {
        missedFromAsha();
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        menu.findViewById(R.id.call_list).performClick();
        DrCallsList calls = open(started(menu));
        RecyclerView missed = tab(calls, DrMissedVideoCalls.class);
        row(missed, "Asha Rao").findViewById(R.id.call_info).performClick();
        DrMissedCallInfo info = open(nextStarted());
        // The missed-calls tab's call_info button opens the details, which show the added
        // attempt's startTime.
        until(() -> contains(info.findViewById(R.id.main_table), "2026-12-01 09:30:00"));

        row(tab(calls, DrAllVideoCalls.class), "Asha Rao").findViewById(R.id.calls_info).performClick();
        DrMissedCallInfo all = open(nextStarted());
        TableLayout table = all.findViewById(R.id.main_table);
        // Waits for exactly three rows in the info table opened from the all-calls tab.
        until(() -> table.getChildCount() == 3);

        // Calling back rings Asha, who is signed in nowhere: the doctor is told she is offline.
        row(missed, "Asha Rao").findViewById(R.id.make_call).performClick();
        Intent back = nextStarted();
        // The call back carries PatientId "1", the caller of the missed attempt.
        assertEquals("1", back.getStringExtra("PatientId"));
        DrVoiceCall call = open(back);
        opened.add(call);
        // The called patient has no signed-in session, so the screen ends up showing an alert
        // whose message mentions "offline" instead of ringing her.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("offline"));
    }

    /** The doctor had Kavya's card open; he calls Asha back from the register and opens the EMR during the call: Asha's. */
    @Test
    public void emrDuringACallBackIsTheCalledPatients() throws Exception {
        missedFromAsha();
        patSession = loginSession(PATIENT);
        DrMenu menu = loginAs(DOCTOR[0], DOCTOR[1]);
        docSession = Login.sessionId;
        menu.findViewById(R.id.patient).performClick();
        SearchPatient search = open(started(menu));
        row(search.findViewById(R.id.recyclerView), "Kavya").performClick();
        // Opening the card sets the current EMR patient to "2". The final check shows that the
        // call back replaces it with "1".
        until(() -> "2".equals(SearchPatient.getCurrentPatientIdEmr()));

        menu.findViewById(R.id.call_list).performClick();
        DrCallsList calls = open(started(menu));
        row(tab(calls, DrMissedVideoCalls.class), "Asha Rao").findViewById(R.id.make_call).performClick();
        DrVoiceCall call = open(nextStarted());
        opened.add(call);
        // answer switches to the session of the patient being called back, captured when she
        // signed in above.
        answer(firstPush(PATIENT[0]));
        Login.sessionId = docSession;
        // Waits for the screen's voicecallflag field, read by reflection, to become false before
        // the EMR button is pressed.
        until(() -> !(Boolean) field(call, "voicecallflag"));
        call.findViewById(R.id.emr).performClick();
        assertNext(DoctorEMR.class);
        assertEquals("1", SearchPatient.getCurrentPatientIdEmr());
    }

    @Test
    public void superUserCallRegister() throws Exception {
        // A video call record created by the admin for patient 1, with a completed specialist
        // attempt followed by a missed patient attempt, and bookingId as JSON null.
        JSONObject admin = new JSONObject().put("sessionId", "2_MX446000001-5EED0C0A11A1B2C3D4E5F6AA").put("callType", "video")
                .put("patientId", 1).put("specialistType", "Super Admin User").put("specialistId", ADMIN[0])
                .put("bookingId", JSONObject.NULL).put("opId", 1).put("creationDate", "2026-12-02 11:00:00")
                .put("createdBy", ADMIN[0]).put("attempts", new JSONArray()
                        .put(new JSONObject().put("from", "specialist").put("callType", "video").put("startTime", "2026-12-02 11:00:00").put("status", "completed"))
                        .put(new JSONObject().put("from", "patient").put("callType", "video").put("startTime", "2026-12-02 12:00:00").put("status", "missed")));
        BackendServer.state().add("calls", "telemedicineId", admin);
        Activity patients = loginAs(ADMIN[0], ADMIN[1]);
        ((Toolbar) patients.findViewById(R.id.toolbar_top)).getMenu().performIdentifierAction(R.id.action_calls, 0);
        DrCallsList calls = open(started(patients));
        row(tab(calls, DrAllVideoCalls.class), "Asha Rao").findViewById(R.id.calls_info).performClick();
        DrMissedCallInfo info = open(nextStarted());
        TableLayout table = info.findViewById(R.id.main_table);
        // Waits for exactly two rows in the info table of this record.
        until(() -> table.getChildCount() == 2);

        row(tab(calls, DrMissedVideoCalls.class), "Asha Rao").findViewById(R.id.make_call).performClick();
        Intent back = nextStarted();
        // Calling back from the missed tab opens DrVideoCall for a video record and passes the
        // record's own telemedicineId.
        assertEquals(DrVideoCall.class.getName(), back.getComponent().getClassName());
        assertEquals(admin.get("telemedicineId").toString(), back.getStringExtra("TeleMedicineId"));
    }

    /** The list of a calls register tab, once its rows have loaded. */
    static RecyclerView tab(DrCallsList calls, Class<?> fragment) {
        // Polls until the register has a fragment of that type with its view made, then until that
        // fragment's list has at least one row.
        until(() -> fragmentOf(calls, fragment) != null && fragmentOf(calls, fragment).getView() != null);
        RecyclerView list = fragmentOf(calls, fragment).getView().findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Returns the first attached fragment of the type, or null while none exists yet. tab polls on
     * that null.
     */
    static androidx.fragment.app.Fragment fragmentOf(DrCallsList calls, Class<?> type) {
        for (androidx.fragment.app.Fragment f : calls.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void pushesOpenTheirScreens() throws Exception {
        // The value "PatientChat" under "PatientChatActivity" routes to the doctor's chat screen,
        // and BacktoChatlist is set so that leaving returns to the chat list.
        deliver(new JSONObject().put("PatientChatActivity", "PatientChat").put("opId", "1").put("patientName", "Asha Rao")
                .put("DoctorId", "1").put("PatientId", "1").put("message", "Hello doctor"));
        Intent chat = nextStarted();
        assertEquals(DoctorChatting.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("BacktoChatlist", false));

        // "DoctorChat" under the same key routes to the patient's chat screen instead.
        deliver(new JSONObject().put("PatientChatActivity", "DoctorChat").put("opId", "1").put("doctorName", "Meera Iyer")
                .put("DoctorId", "1").put("PatientId", "1").put("message", "Take rest"));
        assertNext(PatChatting.class);

        // A lab message opens PharmacyLabChatting, with the lab's name and id copied across as
        // extras.
        deliver(new JSONObject().put("PatientChatActivity", "LabChat").put("PHARMACY_LAB_NAME", "Precision Diagnostics")
                .put("PharmacyLabId", "1").put("type", "Lab").put("PatientId", "1").put("message", "Report ready"));
        Intent lab = nextStarted();
        assertEquals(PharmacyLabChatting.class.getName(), lab.getComponent().getClassName());
        assertEquals("Precision Diagnostics", lab.getStringExtra("PHARMACY_LAB_NAME"));
        assertEquals("1", lab.getStringExtra("PharmacyLabId"));

        // A push whose only key is chatList opens DrChatList.
        deliver(new JSONObject().put("chatList", "chatList"));
        assertNext(DrChatList.class);

        // The "ChatActivity" key routes patient messages to the lab's or the pharmacy's chat
        // screen, with patName passed on.
        deliver(new JSONObject().put("ChatActivity", "PatientLabChat").put("patId", "1").put("patName", "Asha Rao").put("message", "Hello lab"));
        Intent toLab = nextStarted();
        assertEquals(com.evlevan.dot.labmodule.LabOrdersChatting.class.getName(), toLab.getComponent().getClassName());
        assertEquals("Asha Rao", toLab.getStringExtra("patName"));
        deliver(new JSONObject().put("ChatActivity", "PatientPharmacyChat").put("patId", "1").put("patName", "Asha Rao").put("message", "Hello pharmacy"));
        assertNext(com.evlevan.dot.pharmacy.PharmacyChatting.class);
    }

    @Test
    public void labCallsThePatient() throws Exception {
        patSession = loginSession(PATIENT);
        LabMenu menu = loginAs(LAB[0], LAB[1]);
        String labSession = Login.sessionId;
        menu.findViewById(R.id.received_orders).performClick();
        LabModule orders = open(started(menu));
        ExpandableListView list = orders.findViewById(R.id.expandableListView);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // Builds the first order group's row view straight from the adapter and clicks its
        // more-menu button, which shows the popup that popupPick reads.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.list_more_menu).performClick();
        popupPick("Voice call");
        LabVoiceCall lab = open(started(orders));
        opened.add(lab);
        String teleId = teleId(lab);
        JSONObject push = firstPush(PATIENT[0]);
        assertEquals("Lab Audio", push.getString("callType"));
        answer(push);
        // The lab's own status text shows "Connected" once the patient's side has joined.
        until(() -> "Connected".equals(((TextView) lab.findViewById(R.id.call_status)).getText().toString()));
        assertEquals("connected", lastAttempt(teleId).getString("status"));

        // The lab hangs up: both sides leave the call.
        Login.sessionId = labSession;
        lab.findViewById(R.id.end_call).performClick();
        until(() -> "completed".equals(lastAttempt(teleId).optString("status")));
        // Both sides start a screen, in an order the test does not fix, so the next two starts are
        // compared as a set.
        java.util.Set<String> next = new java.util.HashSet<>();
        next.add(nextStarted().getComponent().getClassName());
        next.add(nextStarted().getComponent().getClassName());
        assertTrue(next.contains(LabModule.class.getName()) && next.contains(PatientMenu.class.getName()));
    }

    @Test
    public void pharmacyCallRejectedBecomesMissed() throws Exception {
        patSession = loginSession(PATIENT);
        PharmacyMenu menu = loginAs(PHARMACY[0], PHARMACY[1]);
        String pharmacySession = Login.sessionId;
        menu.findViewById(R.id.received_orders).performClick();
        Prescriptions orders = open(started(menu));
        ExpandableListView list = orders.findViewById(R.id.expandableListView);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.list_more_menu).performClick();
        popupPick("Voice call");
        PharmacyVoiceCall pharmacy = open(started(orders));
        opened.add(pharmacy);
        String teleId = teleId(pharmacy);
        JSONObject push = firstPush(PATIENT[0]);
        assertEquals("Pharmacy Audio", push.getString("callType"));
        // The pharmacy's screen shows this toast while it waits for an answer.
        until(() -> ShadowToast.showedToast("Please wait..."));

        // Her phone rings with the pharmacy's name; she rejects.
        Login.sessionId = patSession;
        deliver(push);
        CallingActivity ringing = open(nextStarted());
        // The ringing screen's caller line begins with a space before the pharmacy's name.
        assertEquals(" HealthPlus Pharmacy calling...", ((TextView) ringing.findViewById(R.id.calling)).getText().toString());
        ringing.findViewById(R.id.reject).performClick();
        // Rejecting finishes the ringing screen. The pharmacy side keeps waiting, and after ninety
        // seconds it shows the offline toast and records the attempt as missed.
        assertTrue(ringing.isFinishing());

        Login.sessionId = pharmacySession;
        idleFor(90);
        until(() -> ShadowToast.showedToast("Patient is Offline"));
        assertEquals("missed", lastAttempt(teleId).getString("status"));
    }

    /** Picks an item of the popup menu (androidx PopupMenu) shown last, by its title. */
    static void popupPick(String title) {
        // Uses the latest PopupWindow the application shadow has seen. The menu's items are
        // rendered in a ListView somewhere inside its content.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(w.getContentView());
        // Runs pending main-looper work before the list's items are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their string form. The first one equal to the title is clicked
            // by position, with the position also used as its id.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null when there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * The last element of "attempts" is the latest attempt. An empty array would give index -1,
     * which getJSONObject rejects, so the test fails through the AssertionError.
     */
    static JSONObject lastAttempt(String teleId) {
        try {
            JSONArray a = call(teleId).getJSONArray("attempts");
            return a.getJSONObject(a.length() - 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
