/*
 * Robolectric tests that drive the doctor's and assistant's screens against the in-process
 * BackendServer, then check both what the screens show and what was stored in its tables or sent
 * through its SMS outbox. Each test logs in with the seeded accounts through JobTest's helpers,
 * clicks through to a screen, and polls with until(...) before asserting, because screens fill
 * their lists from server answers. The static helpers build list rows straight from an adapter,
 * flatten a row's TextViews to one string, tap calendar cells and date pickers, and send a
 * patient's slot request over HTTP. Tests rely on seeded rows, such as existing chats, bookings,
 * unavailability and referrals, so their counts start from those.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.extensions.CalendarGridView;
import com.evlevan.dot.Doctor.DoctorChatting;
import com.evlevan.dot.Doctor.DrLogout;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Doctor.DrNotifications;
import com.evlevan.dot.Doctor.DrPushNotifications;
import com.evlevan.dot.Doctor.DrReferPatientsActivity;
import com.evlevan.dot.Doctor.DrSwitchToPro;
import com.evlevan.dot.Doctor.PatientRequests;
import com.evlevan.dot.Doctor.PatientsMessages;
import com.evlevan.dot.Doctor.ProfileSettings;
import com.evlevan.dot.common.Login;
import com.evlevan.dot.drtimings.DrTimings;
import com.evlevan.dot.paytmpayment.PaytmActivity;
import com.evlevan.dot.services.ServerRequests;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;

/** Doctor's tools: inbox, bulk message, calendar, PRO, link requests, referrals. */
public class DoctorToolsJobsTest extends JobTest {

    /** The row view the list's adapter makes for a position (as the list would when it shows it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int position) {
        // Uses the raw adapter so any adapter's holder can be created and bound directly. Each
        // call builds a new row, so clicks on it run the listeners bound for that position even
        // when the list has not laid that row out.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Passes the item view type for the position, so adapters with several row layouts hand
        // back the matching holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of a row's TextViews, joined. */
    static String text(View view) {
        // A TextView is a leaf whose text ends with a newline, and EditTexts and Buttons count as
        // TextViews too. A row holding TextViews "A" and "B" yields "A\nB\n", which keeps
        // substring checks such as "Type: chat" inside one line.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            // Depth-first, in child order, so the joined text follows the layout's order.
            for (int i = 0; i < g.getChildCount(); i++) out.append(text(g.getChildAt(i)));
        }
        return out.toString();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so until(...) conditions can be polled
        // before the screen sets its adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static List<JSONObject> rows(String table) {
        try {
            // Turns the checked JSONException into an AssertionError, so callers, including the
            // conditions handed to until, need not handle it.
            return BackendServer.state().rows(table, null, null);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a day of a calendar (its month page must be the one shown), as a finger on the grid would. */
    static void tapDay(CalendarView calendar, Calendar day) {
        List<CalendarGridView> grids = new ArrayList<>();
        // A calendar can hold several month grids, such as neighbouring pages, so every
        // CalendarGridView below it is gathered.
        collect(calendar, grids);
        for (CalendarGridView grid : grids) {
            Calendar middle = Calendar.getInstance();
            // A month grid begins and ends with days of the neighbouring months, but position 15
            // always lies inside the grid's own month. For example, a grid opening on the last
            // days of March shows an April date at 15.
            middle.setTime((Date) grid.getItemAtPosition(15));
            if (middle.get(Calendar.MONTH) != day.get(Calendar.MONTH)) continue;
            for (int p = 0; p < grid.getCount(); p++) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) grid.getItemAtPosition(p));
                // Year and day-of-year together pick the single cell for that date in this grid.
                if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                    // Child views are indexed from the first visible position. When the cell is
                    // not laid out, the adapter builds one, so performItemClick still has a view
                    // to pass.
                    View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
                    grid.performItemClick(cell == null ? grid.getAdapter().getView(p, null, grid) : cell, p, p);
                    return;
                }
            }
        }
        // Reached when no grid shows the day's month, or the day is not in it.
        throw new AssertionError("day not shown: " + day.getTime());
    }

    static void collect(View view, List<CalendarGridView> out) {
        if (view instanceof CalendarGridView) out.add((CalendarGridView) view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Taps a date field and picks the day in the date picker it opens. */
    static void pickDate(Activity screen, int field, Calendar day) {
        // The click opens a DatePickerDialog, taken as the latest dialog. The cast fails if the
        // field opened some other dialog.
        screen.findViewById(field).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePicker expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work, so the field's date-set handling is done before the
        // caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String format(Calendar day, String pattern) {
        // Locale.US fixes the digits and names, whatever the device's default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    /** The patient's BookAppointment slot request for a day (its getTimeSlots call), sent as the seeded patient. */
    static JSONObject slotsForPatient(Calendar day) throws Exception {
        // Logs in over HTTP as the seeded patient, apart from the app's own session.
        HttpURLConnection login = post("https://api.example/dot/appLogin", null,
                new JSONObject().put("loginId", PATIENT[0]).put("password", PATIENT[1]));
        // Keeps only the cookie pair before the first ';'. For example, "SID=abc; Path=/" gives
        // "SID=abc".
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection slots = post(ServerRequests.getTimeSlots, cookie,
                new JSONObject().put("apptTime", format(day, "dd-MM-yyyy")).put("providerId", 1));
        // getInputStream throws on an error HTTP status, so a refused day must still come back as
        // a JSON body with success "false".
        return new JSONObject(new String(slots.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static HttpURLConnection post(String url, String cookie, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response code forces the request to be sent and answered, so callers get a
        // finished connection with headers.
        c.getResponseCode();
        return c;
    }

    static ProfileSettings calendarSetup() {
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        // Settings opens a menu whose calendar setup item starts ProfileSettings.
        home.findViewById(R.id.settingsdoc_new).performClick();
        home.findViewById(R.id.calendarsetup_doc).performClick();
        ProfileSettings calendar = open(started(home));
        TextView hospital = calendar.findViewById(R.id.select_hospital);
        // the hospital's answer, then the doctor's dates; the sessions (getSessionsInfo) come last, and decide which
        // session choices a date row offers
        until(() -> hospital.getText().length() > 0 && "Both".equals(field(calendar, "sessionVal")));
        return calendar;
    }

    @Test
    public void inboxOpensTheScreenOfEachType() throws Exception {
        // Seeds one unread chat sent by the patient, so the inbox gains a chat row next to the
        // seeded notifications.
        BackendServer.state().add("chats", "chatId", new JSONObject().put("kind", "doctor").put("patientId", 1)
                .put("providerId", 1).put("opId", 1).put("message", "Is the scan report fine?")
                .put("createdDate", "2026-12-16 09:00:00").put("senderLoginId", PATIENT[0])
                .put("fromPatient", true).put("read", false));
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        home.findViewById(R.id.notificationdoc_new).performClick();
        DrPushNotifications inbox = open(started(home));
        RecyclerView list = inbox.findViewById(R.id.notificationsReview);
        // Four rows: this chat plus three notifications from the seed.
        until(() -> count(list) == 4);

        List<String> types = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View item = row(list, i);
            String shown = text(item);
            item.performClick();
            // getNextStartedActivity consumes the intent, so each loop step sees only the screen
            // its own click started.
            Intent next = shadowOf(inbox).getNextStartedActivity();
            if (shown.contains("Type: chat")) {
                assertEquals(DoctorChatting.class.getName(), next.getComponent().getClassName());
                assertTrue(shown, shown.contains("Asha Rao: Is the scan report fine?"));
                DoctorChatting chat = open(next);
                RecyclerView messages = chat.findViewById(R.id.recyclerView);
                // The chat screen shows exactly the one seeded message.
                until(() -> count(messages) == 1);
            } else {
                assertEquals(shown, DrNotifications.class.getName(), next.getComponent().getClassName());
            }
            // Keeps the text from the row's "Type: " line to the end, so every row must show such
            // a line.
            types.add(shown.substring(shown.indexOf("Type: ")).trim());
        }
        assertTrue(types.toString(), types.contains("Type: Cancel Appointment") && types.contains("Type: Appointment Request"));
    }

    @Test
    public void messageGoesToTheSelectedPatients() throws Exception {
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        home.findViewById(R.id.settingsdoc_new).performClick();
        home.findViewById(R.id.sendmessage_new).performClick();
        PatientsMessages screen = open(started(home));
        RecyclerView list = screen.findViewById(R.id.recyclerViewPat);
        // Three patients are linked to the seeded doctor.
        until(() -> count(list) == 3);

        ((android.widget.CheckBox) screen.findViewById(R.id.check_select_all)).setChecked(true);
        View first = row(list, 0);
        // After select all, clicking the first row deselects that patient, so only two remain.
        first.performClick();
        ((EditText) screen.findViewById(R.id.message)).setText("The clinic is closed on Friday");
        screen.findViewById(R.id.sendBtn).performClick();

        until(() -> rows("messages").size() == 1);
        // One message record is stored for both chosen patients.
        assertEquals(2, rows("messages").get(0).getJSONArray("patientIds").length());
        List<String> texted = new ArrayList<>();
        for (JSONObject sms : BackendServer.outbox()) {
            // The SMS text ends with the typed message, so endsWith matches it whatever comes
            // before.
            if (sms.getString("text").endsWith("The clinic is closed on Friday")) texted.add(sms.getString("mobile"));
        }
        assertEquals(2, texted.size());
        // Neither SMS went to the deselected first patient's number.
        assertTrue(texted.toString(), !text(first).contains(texted.get(0)) && !text(first).contains(texted.get(1)));
        // After sending, the screen goes back to the doctor's home.
        assertEquals(DrMenu.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void availableRangeIsSavedAfterThePrebookedQuestion() throws Exception {
        ProfileSettings screen = calendarSetup();
        android.widget.AutoCompleteTextView type = screen.findViewById(R.id.select_dates);
        type.performClick();
        // Item 0 of the date-type dropdown picks available dates. The listener is called directly,
        // with null views.
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        CalendarView available = screen.findViewById(R.id.availableDatesCalendarView);
        assertEquals(View.VISIBLE, available.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.unAvailableDatesCalendarView).getVisibility());

        Calendar from = Calendar.getInstance();
        // Tomorrow through three days from today is three days, counted inclusively, matching the
        // three selected dates below.
        from.add(Calendar.DATE, 1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, 3);
        pickDate(screen, R.id.available_datesFrom, from);
        pickDate(screen, R.id.available_datesTo, to);
        screen.findViewById(R.id.btn_apply).performClick();
        assertEquals(3, available.getSelectedDates().size());
        screen.findViewById(R.id.save_additionalData).performClick();

        // the seeded June appointments fall outside these dates: the app asks, and yes cancels them
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // One availability row for each day, the first being the range's start.
        until(() -> rows("availability").size() == 3);
        assertEquals(format(from, "yyyy-MM-dd"), rows("availability").get(0).getString("availabilityDate"));
        // The seeded booking 3 lies outside the range and is cancelled by the yes answer.
        assertEquals("cancelled", BackendServer.state().find("bookings", "bookingId", 3).getString("status"));
        Calendar after = (Calendar) to.clone();
        after.add(Calendar.DATE, 1);
        // Slots are refused for the day after the range and offered on its last day.
        assertEquals("false", slotsForPatient(after).getString("success"));
        assertEquals("true", slotsForPatient(to).getString("success"));
    }

    @Test
    public void unavailableDayIsSavedListedAndClosedToBooking() throws Exception {
        ProfileSettings screen = calendarSetup();
        Calendar day = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        // Tapping today and tomorrow on the unavailable calendar adds a row for each.
        tapDay(screen.findViewById(R.id.unAvailableDatesCalendarView), day);
        tapDay(screen.findViewById(R.id.unAvailableDatesCalendarView), next);
        RecyclerView dates = screen.findViewById(R.id.unavailableDatesRecylerView);
        assertEquals(2, count(dates));
        for (int i = 0; i < 2; i++) {
            View date = row(dates, i);
            // Rows are matched by date, so their order is not assumed.
            boolean today = text(date).contains(format(day, "yyyy-MM-dd"));
            assertTrue(today || text(date).contains(format(next, "yyyy-MM-dd")));
            // Today becomes a whole-day absence and tomorrow a session 1 absence.
            date.findViewById(today ? R.id.radioBtn_wholeDay : R.id.radioBtn_session1).performClick();
        }
        screen.findViewById(R.id.save_additionalData).performClick();

        // Two seeded unavailability rows come first, so the new pair sits at indexes 2 and 3.
        until(() -> rows("unavailability").size() == 4);
        for (JSONObject saved : rows("unavailability").subList(2, 4)) {
            boolean today = saved.getString("availabilityDate").equals(format(day, "yyyy-MM-dd"));
            assertTrue(today || saved.getString("availabilityDate").equals(format(next, "yyyy-MM-dd")));
            // Whole day is stored as "notAvailableDay" and session 1 as "notSession1".
            assertEquals(today ? "notAvailableDay" : "notSession1", saved.getString("status"));
        }

        screen.findViewById(R.id.txt_unavailable_sessions).performClick();
        DrTimings timings = open(started(screen));
        RecyclerView list = timings.findViewById(R.id.dr_availableTimes);
        // The timings screen lists the two seeded absences and the two new ones.
        until(() -> count(list) == 4);
        String listed = null;
        // Keeps the last row showing today's date.
        for (int i = 0; i < 4; i++) if (text(row(list, i)).contains(format(day, "yyyy-MM-dd"))) listed = text(row(list, i));
        assertTrue(listed, listed.contains("whole day"));
        JSONObject slots = slotsForPatient(day);
        assertEquals("false", slots.getString("success"));
        // A patient asking for today's slots is refused, with a "not available" message.
        assertTrue(slots.getString("data").contains("not available"));
    }

    @Test
    public void proPaymentFailsAndTheDoctorStaysBasic() throws Exception {
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        home.findViewById(R.id.switchtopro).performClick();
        DrSwitchToPro pro = open(started(home));
        EditText amount = pro.findViewById(R.id.amount);
        View checkout = pro.findViewById(R.id.start_transaction);
        // The screen loads the 1999 price and shows checkout for the first hospital.
        until(() -> "1999".equals(amount.getText().toString()) && checkout.getVisibility() == View.VISIBLE);
        // the second hospital is PRO already; the first is not
        pro.onItemClick(null, null, 1, 1);
        until(() -> checkout.getVisibility() == View.GONE);
        assertEquals("You have already upgraded to PRO.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Choosing the first hospital again brings back the amount and the checkout.
        pro.onItemClick(null, null, 0, 0);
        until(() -> checkout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pro.findViewById(R.id.layout_amount).getVisibility());

        checkout.performClick();
        // The payment failure appears as an appcompat AlertDialog, which the loading dialogs are
        // not.
        until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog failed = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        failed.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the failure opens PaytmActivity without its group-type section.
        PaytmActivity wallet = open(started(pro));
        assertEquals(View.GONE, wallet.findViewById(R.id.layout_grouptype).getVisibility());

        JSONObject order = null;
        for (JSONObject o : rows("paytmOrders")) if (o.optInt("providerId") == 1) order = o;
        // Strips a zero fraction, so "1999.00" and "1999" both compare as "1999".
        assertEquals("1999", order.getString("amount").replaceAll("\\.0+$", ""));
        // The order stays unpaid, so the doctor is not switched to PRO.
        assertTrue(order.getString("status"), !order.getString("status").equals("TXN_SUCCESS"));
    }

    @Test
    public void linkRequestIsAccepted() throws Exception {
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        PatientRequests requests = open(new Intent(home, PatientRequests.class));
        RecyclerView list = requests.findViewById(R.id.recyclerViewReq);
        until(() -> count(list) == 1);
        View request = row(list, 0);
        assertTrue(text(request).contains("Nisha Das"));
        // The expected age follows the clock. For a birth date of 1996-04-21, it reads 29 on
        // 2026-04-20 and 30 on 2026-04-21.
        assertTrue(text(request).contains("Age: " + java.time.Period.between(java.time.LocalDate.of(1996, 4, 21), java.time.LocalDate.now()).getYears()));
        assertTrue(text(request).contains("Address: 22, 2nd Cross, Domlur"));

        // Yes asks for confirmation, and the dialog's positive button sends the acceptance.
        request.findViewById(R.id.yes).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The row stays in the list and now shows Accepted.
        until(() -> count(list) == 1 && text(row(list, 0)).contains("Accepted"));
        assertEquals("Accepted", BackendServer.state().find("linkRequests", "providerRequestId", 1).getString("status"));
        // Accepting links patient 3 to provider 1.
        assertEquals(1, BackendServer.state().find("patients", "patientId", 3).getInt("providerId"));
    }

    @Test
    public void linkRequestsScreenClosesBothLoadingDialogs() throws Exception {
        // the screen loads its ads and its requests at once, each behind a loading dialog
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        PatientRequests requests = open(new Intent(home, PatientRequests.class));
        RecyclerView list = requests.findViewById(R.id.recyclerViewReq);
        // Passes only once the request row is shown and no ProgressDialog of this screen is still
        // open.
        until(() -> count(list) == 1 && !loadingShown(requests));
    }

    private static boolean loadingShown(Activity screen) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            // A dialog's context may wrap the activity, for example in a theme wrapper, so the
            // chain is unwrapped until an Activity or a non-wrapper is reached.
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            // Only showing ProgressDialogs that belong to this screen count, so dialogs left from
            // earlier screens are ignored.
            if (d instanceof android.app.ProgressDialog && c == screen && d.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void drLogoutOpensLogin() {
        // DrLogout is started from the application context, with no login first.
        DrLogout out = open(new Intent(RuntimeEnvironment.getApplication(), DrLogout.class));
        Intent login = started(out);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The doctor's screens are closed: Back from the login screen does not return to them.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void referralIsStoredAndListed() throws Exception {
        DrMenu home = loginAs(DOCTOR[0], DOCTOR[1]);
        home.findViewById(R.id.pre_patients).performClick();
        DrReferPatientsActivity refer = open(started(home));
        RecyclerView list = refer.findViewById(R.id.referrals_list);
        // Two seeded referrals are listed first.
        until(() -> count(list) == 2);

        ((EditText) refer.findViewById(R.id.ref_name)).setText("Rekha Menon");
        ((EditText) refer.findViewById(R.id.ref_mobile_num)).setText("9000000222");
        refer.findViewById(R.id.refer_patient).performClick();
        until(() -> count(list) == 3);
        // The new referral is at the top with status Pending.
        assertTrue(text(row(list, 0)).contains("9000000222"));
        assertTrue(text(row(list, 0)).contains("Pending"));
        // The latest SMS goes to the referred number.
        assertEquals("9000000222", BackendServer.outbox().get(BackendServer.outbox().size() - 1).getString("mobile"));
    }

    @Test
    public void assistantRefersFromTheAssistantHome() throws Exception {
        com.evlevan.dot.doctorsupport.AssistantMenu home = loginAs(ASSISTANT[0], ASSISTANT[1]);
        home.findViewById(R.id.pre_patients).performClick();
        DrReferPatientsActivity refer = open(started(home));
        RecyclerView list = refer.findViewById(R.id.referrals_list);
        ((EditText) refer.findViewById(R.id.ref_name)).setText("Rekha Menon");
        ((EditText) refer.findViewById(R.id.ref_mobile_num)).setText("9000000222");
        refer.findViewById(R.id.refer_patient).performClick();
        // The list shows one row once the referral is sent.
        until(() -> count(list) == 1);
        // Index 2 follows the two seeded referrals, and the new row records the assistant as the
        // referrer.
        assertEquals(ASSISTANT[0], rows("referrals").get(2).getString("referrerLoginId"));
    }
}
