package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.labmodule.FullImageLabmodule;
import com.evlevan.dot.labmodule.LabCompletedOrders;
import com.evlevan.dot.labmodule.LabMenu;
import com.evlevan.dot.labmodule.LabModule;
import com.evlevan.dot.labmodule.LabModuleNotifications;
import com.evlevan.dot.labmodule.LabOrdersChatting;
import com.evlevan.dot.labmodule.LabProfile;
import com.evlevan.dot.labmodule.LabResultsList;
import com.evlevan.dot.labmodule.UploadLabResults;
import com.evlevan.dot.pharmacy.PharmacyChatting;
import com.evlevan.dot.pharmacy.PharmacyCompletedOrders;
import com.evlevan.dot.pharmacy.PharmacyMenu;
import com.evlevan.dot.pharmacy.PharmacyProfile;
import com.evlevan.dot.pharmacy.Prescriptions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

/** The lab's and the pharmacy's jobs. Helpers here are shared with EnrollmentJobsTest. */
public class LabPharmacyJobsTest extends JobTest {

    /** Picks an item of the popup menu (androidx PopupMenu) shown last, by its title. */
    static void popupPick(String title) {
        // Robolectric records the most recently shown pop-up window; the menu's ListView sits
        // somewhere inside its content view, so findList searches the tree for it.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", w);
        ListView list = findList(w.getContentView());
        // Runs pending main-looper work first, so anything the pop-up posted when shown has run
        // before its adapter is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their string form, and the first match is clicked; for menu
            // items that form is the title.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click is dispatched with no row view, with position and id both i, which
                // reaches the list's item-click listener as a tap would.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // No item matched, so the test fails and names the missing title.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first, in child order: returns the first ListView found, the view itself included, or
     * null when the tree holds none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Taps an item of the screen's toolbar menu. */
    static void toolbarItem(Activity a, int id) {
        // Advances the main looper by 100 ms first, so menu creation posted by the screen has run
        // before the menu is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        androidx.appcompat.widget.Toolbar bar = a.findViewById(R.id.toolbar_top);
        // Fails with a message when the screen has no such item, since performIdentifierAction
        // would only return false.
        assertNotNull("no toolbar item", bar.getMenu().findItem(id));
        // Runs the item as if tapped, reaching the screen's menu-item handler; 0 passes no flags.
        bar.getMenu().performIdentifierAction(id, 0);
    }

    /** The user allows the app to read pictures. */
    static void grantPictures() {
        // Grants READ_MEDIA_IMAGES to the shadow application; the tests that pick pictures call
        // this before signing in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses a button of the androidx AlertDialog shown last. */
    static void answer(int button) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The androidx and the framework AlertDialog are separate classes, each with its own
        // getButton, so the cast follows the dialog's type; any other dialog type fails with a
        // ClassCastException.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        // Lets the click handler's posted work, such as a dialog dismiss or a started request, run
        // before the test goes on.
        idle();
    }

    /** Picks an item of the list AlertDialog shown last. */
    static void pickItem(int i) {
        // Expects the latest dialog to be an androidx AlertDialog built with a list.
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the row view through the adapter, so the click listener gets a real view;
        // position and id are both i.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        idle();
    }

    /** The stand-in's stored row. */
    static JSONObject row(String table, String key, Object value) {
        try {
            // JSONException is turned into an AssertionError, so the lambdas given to until, a
            // BooleanSupplier that may not throw checked exceptions, can call row.
            return BackendServer.state().find(table, key, value);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static File picture() throws Exception {
        // Each call writes the same file, report.png, in the cache directory, overwriting the last
        // one.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
        // A 4 by 4 ARGB bitmap, compressed to PNG at quality 100, is just enough for the app to
        // load and upload as an image.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void labForwardsReportToPatient() throws Exception {
        grantPictures();
        LabMenu menu = loginAs(LAB[0], LAB[1]);
        menu.findViewById(R.id.received_orders).performClick();
        LabModule orders = open(started(menu));
        ExpandableListView list = orders.findViewById(R.id.expandableListView);
        // The orders arrive by request, so the test waits until the adapter exists and has at
        // least one group.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Views are built directly from the adapter with no convertView; clicks on them reach the
        // same listeners the list would.
        View group = a.getGroupView(0, false, null, list);
        assertEquals("Asha Rao", ((TextView) group.findViewById(R.id.listTitle)).getText().toString());
        View child = a.getChildView(0, 0, false, null, list);
        child.findViewById(R.id.more_menu).performClick();
        popupPick("Forward to patient");
        answer(AlertDialog.BUTTON_POSITIVE);
        // Picks the second entry of the list dialog, which starts the picker that pickPicture
        // answers.
        pickItem(1);
        // The server ended the session meanwhile: the upload meets its login page and the lab is asked to try again.
        BackendServer.expireSessions();
        pickPicture(orders);
        until(() -> orders.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, the dialog shown last is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits for all work of the failed attempt to finish before retrying, so its late answers
        // cannot mix with the retry.
        answered();
        // Reuses the child view built earlier; its menu button still opens the pop-up.
        child.findViewById(R.id.more_menu).performClick();
        popupPick("Forward to patient");
        answer(AlertDialog.BUTTON_POSITIVE);
        pickItem(1);
        pickPicture(orders);
        until(() -> !row("labLinks", "encLabLinkId", 1).isNull("reportFile"));
        JSONObject link = row("labLinks", "encLabLinkId", 1);
        assertEquals("completed", link.getString("status"));
    }

    /** Gallery pick: answers the last picker the activity started with a picture file. */
    static void pickPicture(Activity a) throws Exception {
        // Takes the picker request off Robolectric's for-result list; its intent is needed for
        // receiveResult.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The same start was also recorded in the plain started list; consuming it there keeps a
        // later started call from returning the picker instead of the next screen.
        shadowOf(a).getNextStartedActivity();
        // Delivers RESULT_OK with a file URI to the activity's result handler for that request, as
        // a gallery would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
    }

    /** A lab order image the doctor forwarded to the seeded lab (encounter file of category 4). */
    static void forwardedImage(String fileName) throws Exception {
        // An encounter file of category 4, with no provider support id.
        JSONObject f = new JSONObject().put("patientId", 1).put("opId", 1).put("fileCategoryId", 4)
                .put("newFileName", fileName).put("fileTitle", fileName).put("creationDate", "2026-09-02")
                .put("createdBy", "Meera Iyer").put("uploadedBy", "9000000004").put("providerSupportId", JSONObject.NULL);
        BackendServer.state().add("encounterFiles", "encounterFileLinkId", f);
        // The link points at the file through f's encounterFileLinkId, read after add, and starts
        // received with no report, so it shows among received orders.
        BackendServer.state().add("labLinks", "encLabLinkId", new JSONObject().put("labId", 1)
                .put("encounterOrderId", JSONObject.NULL).put("encounterFileLinkId", f.get("encounterFileLinkId"))
                .put("patientId", 1).put("status", "received").put("creationDate", "2026-09-02")
                .put("createdBy", "Meera Iyer").put("reportFile", JSONObject.NULL).put("reportDate", JSONObject.NULL));
    }

    /**
     * Sends down, move and up on the horizontal line y = 50, 10 ms apart, all with the same down
     * time. fling(v, 300, 100) moves 300 → 200 → 100, a leftward swipe.
     */
    static void fling(View v, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /** The home's ad strip shows the next ad once the one shown has had its time. */
    private static void adsTurn(Activity home) {
        ViewPager ads = home.findViewById(R.id.drdotadds_viewPager);
        // The strip can only turn with at least two ads, so the test waits for that first.
        until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 1);
        answered();
        int shown = ads.getCurrentItem();
        // Until keeps the looper clock moving, 200 ms a step, until the shown item changes or 20
        // seconds of real time pass.
        until(() -> ads.getCurrentItem() != shown);
    }

    @Test
    public void labProfileLoadsAfterTheSessionExpired() {
        LabMenu menu = loginAs(LAB[0], LAB[1]);
        // Sessions expire right after sign-in; the profile must still show the lab's name.
        BackendServer.expireSessions();
        menu.findViewById(R.id.profile).performClick();
        LabProfile profile = open(started(menu));
        EditText name = profile.findViewById(R.id.lab_name);
        until(() -> name.getText().toString().equals("Precision Diagnostics"));
    }

    @Test
    public void labProfileNotificationsAndPlaceholders() throws Exception {
        grantPictures();
        LabMenu menu = loginAs(LAB[0], LAB[1]);
        adsTurn(menu);
        menu.findViewById(R.id.profile).performClick();
        LabProfile profile = open(started(menu));
        EditText name = profile.findViewById(R.id.lab_name);
        until(() -> name.getText().toString().equals("Precision Diagnostics"));
        profile.findViewById(R.id.edit_profile).performClick();
        name.setText("Precision Labs");
        profile.findViewById(R.id.save).performClick();
        until(() -> "Precision Labs".equals(row("labs", "labId", 1).optString("labName")));
        BackendServer.expireSessions(); // the first upload meets the login page: the lab is asked to try again
        profile.findViewById(R.id.profilePic).performClick();
        pickItem(1);
        pickPicture(profile);
        until(() -> profile.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        answered();
        profile.findViewById(R.id.profilePic).performClick();
        pickItem(1);
        pickPicture(profile);
        // The upload counts as done once an accountPhotos row for the lab's login id exists.
        until(() -> row("accountPhotos", "loginId", LAB[0]) != null);

        toolbarItem(menu, R.id.notifications);
        LabModuleNotifications inbox = open(started(menu));
        RecyclerView list = inbox.findViewById(R.id.notifications_list);
        until(() -> list.getAdapter().getItemCount() == 2);

        // These two screens are only built and shown with no extras; the test checks only that
        // setup does not fail.
        open(new Intent(menu, LabResultsList.class));
        open(new Intent(menu, UploadLabResults.class));
    }

    @Test
    public void labImageOrdersFullImageAndChat() throws Exception {
        grantPictures();
        // Two forwarded images, so the image grid expects exactly two items.
        forwardedImage("emr-presc-1.png");
        forwardedImage("emr-lab-report-1.png");
        LabMenu menu = loginAs(LAB[0], LAB[1]);
        menu.findViewById(R.id.received_orders).performClick();
        LabModule orders = open(started(menu));
        ((RadioButton) orders.findViewById(R.id.radio2)).setChecked(true);
        RecyclerView grid = orders.findViewById(R.id.recyclerViewGrid);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        ((RadioButton) orders.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) orders.findViewById(R.id.radio2)).setChecked(true);
        // The RecyclerView has no child views until measured and laid out; 480 by 800 gives it
        // room for its first cards, so getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).findViewById(R.id.more_menu).performClick();
        popupPick("Forward to patient");
        answer(AlertDialog.BUTTON_POSITIVE);
        pickItem(1);
        pickPicture(orders);
        until(() -> row("encounterFiles", "createdBy", "Precision Diagnostics") != null);
        // The file the lab sent is stored with category 4, the lab's name as its creator.
        assertEquals(4, row("encounterFiles", "createdBy", "Precision Diagnostics").getInt("fileCategoryId"));

        grid.getChildAt(0).performClick();
        FullImageLabmodule full = open(started(orders));
        fling(full.findViewById(R.id.full_image_view), 300, 100);
        // A leftward fling moves the viewer to the next image: from the first picture to position
        // 1.
        assertEquals(1, full.position);
        full.findViewById(R.id.save_image).performClick();
        until(() -> "Image saved to Gallery".equals(ShadowToast.getTextOfLatestToast()));

        toolbarItem(full, R.id.chat);
        LabOrdersChatting chat = open(started(full));
        ((EditText) chat.findViewById(R.id.chatText)).setText("Report ready");
        chat.findViewById(R.id.send_message).performClick();
        until(() -> row("chats", "message", "Report ready") != null);
        // After sending, the chat screen starts itself again, so the next started intent names the
        // same class.
        assertEquals(LabOrdersChatting.class.getName(), started(chat).getComponent().getClassName());

        menu.findViewById(R.id.completed_orders).performClick();
        LabCompletedOrders done = open(started(menu));
        ExpandableListView list = done.findViewById(R.id.expandableListView);
        // The completed-orders list shows one group.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
    }

    @Test
    public void labChatRowsShowOneSideAfterScrolling() throws Exception {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // 24 messages: i a multiple of 5 or 7 (0, 5, 7, 10, 14, 15, 20, 21) is from the patient, 8
        // in all; the other 16 are from the lab.
        for (int i = 0; i < 24; i++) {
            BackendServer.state().add("chats", "chatId", new JSONObject().put("kind", "lab").put("patientId", 1)
                    .put("labId", 1).put("opId", JSONObject.NULL).put("message", "Message " + i).put("createdDate", now)
                    .put("senderLoginId", i % 5 == 0 || i % 7 == 0 ? PATIENT[0] : LAB[0]).put("fromPatient", i % 5 == 0 || i % 7 == 0).put("read", false));
        }
        LabMenu menu = loginAs(LAB[0], LAB[1]);
        // The patient id goes in as the string "1".
        LabOrdersChatting chat = open(new Intent(menu, LabOrdersChatting.class).putExtra("patId", "1").putExtra("patName", "Asha"));
        RecyclerView list = chat.findViewById(R.id.lab_recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
        // Ten steps scroll up 300 px and ten scroll down, so rows are recycled and bound again to
        // messages from the other side.
        for (int step = 0; step < 20; step++) {
            // Each step measures and lays out at 480 by 400 again, so the rows brought in by the
            // last scroll are built before they are checked.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean sender = row.findViewById(R.id.sender_message).getVisibility() == View.VISIBLE;
                boolean receiver = row.findViewById(R.id.receiver_message).getVisibility() == View.VISIBLE;
                // A row must show exactly one of the two bubbles; a recycled row that keeps the
                // other side visible fails here.
                assertTrue("row shows one side", sender != receiver);
            }
            list.scrollBy(0, step < 10 ? -300 : 300);
        }
    }

    @Test
    public void pharmacyDeliversPrescription() throws Exception {
        // A pharmacy order for the encounter image with file link 1 and no prescription.
        BackendServer.state().add("pharmLinks", "encPharmLinkId", new JSONObject().put("pharmacyId", 1)
                .put("prescriptionId", JSONObject.NULL).put("encounterFileLinkId", 1).put("patientId", 1)
                .put("status", "received").put("creationDate", "2026-09-02").put("createdBy", "Meera Iyer"));
        PharmacyMenu menu = loginAs(PHARMACY[0], PHARMACY[1]);
        adsTurn(menu);
        menu.findViewById(R.id.profile).performClick();
        PharmacyProfile profile = open(started(menu));
        EditText name = profile.findViewById(R.id.pharmacy_name);
        until(() -> name.getText().toString().equals("HealthPlus Pharmacy"));
        profile.findViewById(R.id.edit_profile).performClick();
        name.setText("HealthPlus Chemists");
        profile.findViewById(R.id.save).performClick();
        until(() -> "HealthPlus Chemists".equals(row("pharmacies", "pharmacyId", 1).optString("pharmacyName")));

        menu.findViewById(R.id.received_orders).performClick();
        Prescriptions received = open(started(menu));
        ExpandableListView list = received.findViewById(R.id.expandableListView);
        // The received list shows one patient group with one drug.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertEquals(1, a.getChildrenCount(0));
        a.getGroupView(0, false, null, list).findViewById(R.id.list_more_menu).performClick();
        // The group's menu item Chat starts the pharmacy chat for that group.
        popupPick("Chat");
        PharmacyChatting chat = open(started(received));
        ((EditText) chat.findViewById(R.id.chatText)).setText("Ready for pickup");
        chat.findViewById(R.id.send_message).performClick();
        until(() -> row("chats", "message", "Ready for pickup") != null);
        assertEquals(PharmacyChatting.class.getName(), started(chat).getComponent().getClassName());

        View child = a.getChildView(0, 0, true, null, list);
        assertEquals("Folic Acid 5mg", ((TextView) child.findViewById(R.id.drug_name)).getText().toString());
        // Ticking delivered asks for confirmation; the positive answer marks the order completed
        // and restarts the Prescriptions screen.
        child.findViewById(R.id.checkbox_delivered).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> "completed".equals(row("pharmLinks", "encPharmLinkId", 1).optString("status")));
        assertEquals(Prescriptions.class.getName(), started(received).getComponent().getClassName());

        // radio2 switches to the image orders; the one added above is the only card.
        received.findViewById(R.id.radio2).performClick();
        RecyclerView images = received.findViewById(R.id.recyclerView);
        until(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1);
        images.measure(0, 0);
        images.layout(0, 0, 480, 800);
        images.getChildAt(0).findViewById(R.id.checkbox_delivered).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> "completed".equals(row("pharmLinks", "encounterFileLinkId", 1).optString("status")));
        assertEquals(Prescriptions.class.getName(), started(received).getComponent().getClassName());
        // the ticked card, bound again to an order as on scrolling, shows that order's box unticked
        RecyclerView.ViewHolder card = images.getChildViewHolder(images.getChildAt(0));
        // Binds position 0 into the same card, as scrolling would reuse it.
        images.getAdapter().bindViewHolder(card, 0);
        assertFalse(((android.widget.CheckBox) card.itemView.findViewById(R.id.checkbox_delivered)).isChecked());

        menu.findViewById(R.id.completed_orders).performClick();
        PharmacyCompletedOrders done = open(started(menu));
        ExpandableListView doneList = done.findViewById(R.id.expandableListView);
        // The completed-orders list shows one group.
        until(() -> doneList.getExpandableListAdapter() != null && doneList.getExpandableListAdapter().getGroupCount() == 1);

        toolbarItem(menu, R.id.notifications);
        LabModuleNotifications inbox = open(started(menu));
        RecyclerView notes = inbox.findViewById(R.id.notifications_list);
        // The pharmacy's notification list holds one entry.
        until(() -> notes.getAdapter().getItemCount() == 1);
    }

    @Test
    public void pharmacyReceivedOrderWithoutPatient() throws Exception {
        // A prescription and its pharmacy link for patient id 999, an id the test adds no patient
        // for.
        BackendServer.state().add("prescriptions", "prescriptionId", new JSONObject().put("prescriptionId", 90)
                .put("patientId", 999).put("opId", JSONObject.NULL).put("drugId", 1).put("perOralId", 42)
                .put("noOfDays", 5).put("specialInstructions", "1 tablet").put("dosageCategoryId", 1)
                .put("issuedDate", "2026-09-03").put("createdBy", "Meera Iyer"));
        BackendServer.state().add("pharmLinks", "encPharmLinkId", new JSONObject().put("pharmacyId", 1)
                .put("prescriptionId", 90).put("encounterFileLinkId", JSONObject.NULL).put("patientId", 999)
                .put("status", "received").put("creationDate", "2026-09-03").put("createdBy", "Meera Iyer"));
        PharmacyMenu menu = loginAs(PHARMACY[0], PHARMACY[1]);
        menu.findViewById(R.id.received_orders).performClick();
        Prescriptions received = open(started(menu));
        ExpandableListView list = received.findViewById(R.id.expandableListView);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
    }
}
