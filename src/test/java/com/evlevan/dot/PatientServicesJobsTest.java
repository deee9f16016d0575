/*
 * Drives the patient's home screen under Robolectric into each service screen and checks both what
 * the screens show and what the BackendServer's tables hold afterwards. Each test signs in through
 * home(), clicks a tile, then opens the started Intent as the next activity, so control moves
 * screen by screen as a user's would. Shared state lives in BackendServer.state(): some tests seed
 * rows (tips, admin schedules, chats) before a screen loads, and others read the newest row of a
 * table to see what a screen sent. The helpers lay lists out, wait for dialogs and read view text
 * so the assertions work on real views.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlevan.dot.Patient.AdminNotifications;
import com.evlevan.dot.Patient.DailyNotifications;
import com.evlevan.dot.Patient.FullImageActivity;
import com.evlevan.dot.Patient.Offers;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.Patient.PatientsReferActivity;
import com.evlevan.dot.Patient.PaytmTransactions;
import com.evlevan.dot.Patient.PharmacyLabChatList;
import com.evlevan.dot.Patient.PharmacyLabChatting;
import com.evlevan.dot.Patient.TipofTheDay;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.paytmpayment.PaymentActivity;
import com.evlevan.dot.paytmpayment.PaytmActivity;
import com.evlevan.dot.services.NotifPlayerActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.State;

/** Patient services: wallet, offers, tips, notifications, refer a friend, pharmacy and lab chats. */
public class PatientServicesJobsTest extends JobTest {

    /** Signs a patient in and waits until the home screen knows the account status (its tiles check it). */
    private static PatientMenu home(String[] account) {
        PatientMenu menu = loginAs(account[0], account[1]);
        // The wait on the private field statusAtcive keeps tile clicks from running before the
        // account status they depend on has come back.
        until(() -> field(menu, "statusAtcive") != null);
        // the family members the wallet offers come with the home's last answers, which show nothing there
        answered();
        return menu;
    }

    /**
     * Both text overloads cast the found view to TextView, so an id that names a missing or
     * non-text view fails with a NullPointerException or ClassCastException rather than a plain
     * assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays a list out on a tall screen and returns the row view at a position. */
    private static View row(RecyclerView list, int position) {
        // Exact specs of 1080 by 20000 pixels give the RecyclerView room to bind every row the
        // tests read; findViewHolderForAdapterPosition returns null for a position that is not
        // laid out, and the next line would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog shownDialog() {
        // The latest dialog must be an AlertDialog and also be showing, so an earlier dialog that
        // was already closed cannot satisfy the wait.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<JSONObject> rows(String table, String key, Object value) {
        // Turns the checked JSONException from State.rows into an AssertionError, so tests and
        // lambdas using it need no throws clause; last passes null for both key and value.
        try {
            return BackendServer.state().rows(table, key, value);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject last(String table) {
        // Treats the final row as the newest one; on an empty table get(-1) throws
        // IndexOutOfBoundsException.
        List<JSONObject> all = rows(table, null, null);
        return all.get(all.size() - 1);
    }

    // ---- wallet ----

    @Test
    public void walletPaymentIsNotTakenAndTransactionsListIt() throws Exception {
        PatientMenu menu = home(PATIENT);
        menu.findViewById(R.id.wallet).performClick();
        PaytmActivity wallet = open(started(menu));
        // The balance is matched as " 600 " with spaces on both sides, so a figure such as 1600 or
        // 6000 does not count.
        until(() -> text(wallet, R.id.available_balance).contains(" 600 "));

        wallet.findViewById(R.id.return_refund).performClick();
        // Return/refund only shows a notice whose message must be the returnRefund string; its
        // positive button closes it before the member dropdown is used.
        assertEquals(wallet.getString(R.string.returnRefund), message(shownDialog()));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AutoCompleteTextView member = wallet.findViewById(R.id.companiontype);
        // Calls the dropdown's item-click listener directly with position 1 and id 1 and no parent
        // or view, choosing the second family member; the checks then expect the name Vikram Rao
        // and a WebView load ending in a paytmCheck URL for patientId 11.
        member.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Vikram Rao", member.getText().toString());
        assertTrue(shadowOf((WebView) wallet.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("paytmCheck?patientId=11"));

        wallet.findViewById(R.id.start_transaction).performClick();
        PaymentActivity pay = open(started(wallet));
        ((EditText) pay.findViewById(R.id.amount)).setText("500");
        pay.findViewById(R.id.start_transaction).performClick();
        // A payment of 500 does not go through: a dialog whose message contains failed appears,
        // yet an order row is already stored in paytmOrders with status PENDING.
        AlertDialog failed = shownDialog();
        assertTrue(message(failed).contains("failed"));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject order = last("paytmOrders");
        assertEquals("PENDING", order.getString("status"));

        // Closing the payment screen starts the wallet again, and it must still show 600, so the
        // failed payment took nothing.
        PaytmActivity back = open(started(pay));
        until(() -> text(back, R.id.available_balance).contains(" 600 "));
        back.findViewById(R.id.transactions_list).performClick();
        PaytmTransactions list = open(started(back));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list must hold exactly as many rows as the transactions table has for patientId 1,
        // and the pending order's id must be in the first row.
        int stored = rows("transactions", "patientId", 1).size();
        until(() -> rows.getAdapter().getItemCount() == stored);
        assertEquals(order.getString("orderId"), text(row(rows, 0), R.id.transaction_id));
    }

    // ---- offers ----

    @Test
    public void offerPurchaseOpensTheWalletForThePackage() throws Exception {
        PatientMenu menu = home(PATIENT);
        menu.findViewById(R.id.about).performClick();
        Offers offers = open(started(menu));
        RecyclerView list = offers.findViewById(R.id.offers_recycler);
        // The adapter can be null until the offers answer arrives, so it is checked before its
        // count of two offers.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View care = row(list, 0);
        assertEquals("Package: Pregnancy Care Plan", text(care, R.id.offername));
        // Child 3 of sublay_charges is the total row; inside it child 0 is the label and child 2
        // the amount, which must end in " 2575".
        ViewGroup total = (ViewGroup) ((ViewGroup) care.findViewById(R.id.sublay_charges)).getChildAt(3);
        assertEquals("Total Amount", ((TextView) total.getChildAt(0)).getText().toString());
        assertTrue(((TextView) total.getChildAt(2)).getText().toString().endsWith(" 2575"));

        care.findViewById(R.id.offerbutton).performClick();
        PaytmActivity wallet = open(started(offers));
        assertEquals("Package Name: Pregnancy Care Plan", text(wallet, R.id.package_name_new));
        wallet.findViewById(R.id.start_transaction).performClick();
        PaymentActivity pay = open(started(wallet));
        EditText amount = pay.findViewById(R.id.amount);
        // The package price is carried through to the payment screen: the amount is filled in as
        // 2575 and disabled, so it cannot be edited.
        assertEquals("2575", amount.getText().toString());
        assertFalse(amount.isEnabled());
        pay.findViewById(R.id.start_transaction).performClick();
        // The result dialog is only waited for; the test then reads the stored order, which must
        // carry packageId 1 and amount 2575.
        shownDialog();
        JSONObject order = last("paytmOrders");
        assertEquals(1, order.getInt("packageId"));
        assertEquals(2575, order.getInt("amount"));
    }

    /** A package already bought, and one that has not started yet, are not sold again. */
    @Test
    public void boughtAndNotYetStartedPackagesOnlyShowNotices() {
        // Signs in with the other patient login; for this account the first offer counts as
        // already bought and the second has a later start.
        PatientMenu menu = home(new String[]{"9000000002", "gynec123"});
        menu.findViewById(R.id.about).performClick();
        Offers offers = open(started(menu));
        RecyclerView list = offers.findViewById(R.id.offers_recycler);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        row(list, 0).findViewById(R.id.offerbutton).performClick();
        assertEquals("You Have Already Purchased This Package", message(shownDialog()));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(list, 1).findViewById(R.id.offerbutton).performClick();
        assertTrue(message(shownDialog()).startsWith("This package is available from 01-01-2027"));
        // A null peekNextStartedActivity shows that neither button opened the wallet.
        assertNull(shadowOf(offers).peekNextStartedActivity());
    }

    // ---- tips ----

    @Test
    @SuppressWarnings("unchecked")
    public void tipsLoadPageByPageAndBackGoesHome() throws Exception {
        State st = BackendServer.state();
        // Adds nine tips numbered 4 through 12; together with the rows already there, the list
        // must end up showing 12.
        for (int i = 4; i <= 12; i++) {
            JSONObject tip = new JSONObject();
            tip.put("tipHeading", "Tip " + i);
            tip.put("tipDescription", "Description " + i);
            tip.put("imagePath", "/file/tip-1.png");
            tip.put("status", "Active");
            st.add("tips", "tipId", tip);
        }
        PatientMenu menu = home(PATIENT);
        menu.findViewById(R.id.tips).performClick();
        TipofTheDay tips = open(started(menu));
        RecyclerView list = tips.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Stay hydrated", text(row(list, 0), R.id.tips_heading));
        ViewPager ads = tips.findViewById(R.id.pregadds_viewPager);
        until(() -> ads.getAdapter() != null);
        // The ad adapter's private images list is read by reflection; its first name must end with
        // the patient ad file, which shows the pager got the patient's ads.
        List<AdModel> images = (List<AdModel>) field((AdViewPagerAdapter) ads.getAdapter(), "images");
        assertTrue(images.get(0).getNewFileName().endsWith("/file/ad-patient-1.png"));
        // Back must start PatientMenu explicitly, so the next started Intent names that class.
        tips.onBackPressed();
        assertEquals(PatientMenu.class.getName(), started(tips).getComponent().getClassName());
    }

    // ---- notifications ----

    @Test
    public void doctorAndAdminNotificationsShowWithTheirFiles() throws Exception {
        PatientMenu menu = home(PATIENT);
        menu.findViewById(R.id.notification_new).performClick();
        DailyNotifications daily = open(started(menu));
        RecyclerView list = daily.findViewById(R.id.notificationsReview);
        until(() -> list.getAdapter().getItemCount() == 2);
        // The first row must be the appointment notice.
        assertTrue(text(row(list, 0), R.id.message).startsWith("Your appointment on 15-06-2027"));

        State st = BackendServer.state();
        // Storing a three-byte audio file gives a newFileName that the notice's fileName points
        // to, so the player can be checked for that exact name.
        JSONObject audio = st.storeFile("lullaby.mp3", "audio/mpeg", new byte[]{1, 2, 3});
        JSONObject notice = new JSONObject();
        notice.put("userType", "Patient");
        notice.put("adminScheduleText", "Listen to this lullaby");
        notice.put("adminScheduleDate", "2026-12-16 08:00:00");
        notice.put("fileName", audio.getString("newFileName"));
        notice.put("fileLabel", "Lullaby");
        // Added after DailyNotifications has loaded, so it appears only on the admin screen opened
        // next.
        st.add("adminSchedules", "messageId", notice);

        menu.findViewById(R.id.settings).performClick();
        AlertDialog settings = shownDialog();
        // The entry is found by its label in the menu's private value array rather than by a fixed
        // position.
        shadowOf(settings.getListView()).performItemClick(Arrays.asList((String[]) field(menu, "value")).indexOf("Notifications"));
        AdminNotifications admin = open(started(menu));
        RecyclerView notices = admin.findViewById(R.id.recyler_notif);
        // Three notices: the new lullaby is in row 0, and the notice with an image is in row 2.
        until(() -> notices.getAdapter().getItemCount() == 3);

        View lullaby = row(notices, 0);
        assertEquals("Listen to this lullaby", text(lullaby, R.id.message));
        lullaby.findViewById(R.id.play_btn).performClick();
        NotifPlayerActivity player = open(started(admin));
        assertEquals("Lullaby", text(player, R.id.notif_file_name));
        // The audio plays through the VideoView, whose URI must end with the stored file name.
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.notif_video_view)).getVideoURIString().endsWith(audio.getString("newFileName")));

        View camp = row(notices, 2);
        // A notice with an image shows the image and hides the play button; clicking the image
        // opens FullImageActivity with the path in selected_gallery_image.
        assertEquals(View.VISIBLE, camp.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, camp.findViewById(R.id.play_btn).getVisibility());
        camp.findViewById(R.id.image).performClick();
        Intent image = started(admin);
        assertEquals(FullImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("selected_gallery_image").endsWith("/file/notice-1.png"));
    }

    // ---- refer a friend ----

    /** The phone book as the contacts picker hands a row back. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri or projection, returns a single row holding the
            // formatted number +91 98765-43210, so the test can check how the referral screen
            // cleans it.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"+91 98765-43210"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports the single phone item type for every uri.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are never used: insert returns null and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void referAFriendFromContactsIsStoredAndInvited() throws Exception {
        // Registers the provider under the contacts authority before the screen starts, so the
        // pick result's data uri is answered by it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        PatientMenu menu = home(PATIENT);
        menu.findViewById(R.id.refer_friends).performClick();
        PatientsReferActivity refer = open(started(menu));
        EditText mobile = refer.findViewById(R.id.ref_mobile_num);
        RadioGroup mode = refer.findViewById(R.id.radioGroup);

        ((RadioButton) mode.getChildAt(1)).setChecked(true);
        // With the second mode checked, a ten-digit number starting with 0 is rejected and the
        // mobile field shows error_mobile.
        mobile.setText("0987654321");
        refer.findViewById(R.id.refer_patient).performClick();
        assertEquals(refer.getString(R.string.error_mobile), ((TextInputLayout) refer.findViewById(R.id.layout_mobile_num)).getError().toString());

        ((RadioButton) mode.getChildAt(0)).setChecked(true);
        // In the first mode, tapping the mobile field starts an ACTION_PICK instead of letting the
        // user type; the result's data uri lies under ContactsContract.Data, which the provider
        // answers.
        mobile.performClick();
        Intent pick = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(refer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        // +91 98765-43210 comes back with the plus, spaces and dash removed as 919876543210, while
        // the stored referral and the toast use the last ten digits, 9876543210.
        assertEquals("919876543210", mobile.getText().toString());
        refer.findViewById(R.id.refer_patient).performClick();
        // Submitting returns to PatientMenu and leaves a referral whose status is Invited.
        assertEquals(PatientMenu.class.getName(), started(refer).getComponent().getClassName());
        assertEquals("Invited", rows("patientReferrals", "mobile", "9876543210").get(0).getString("status"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("9876543210"));
    }

    // ---- pharmacy and lab chats ----

    @Test
    public void pharmacyChatShowsAndSendsMessages() throws Exception {
        // A pharmacy message from the PHARMACY login, with fromPatient and read false and dated
        // now in yyyy-MM-dd HH:mm:ss, is stored before sign-in so the chat list has one
        // conversation to show.
        JSONObject hello = new JSONObject();
        hello.put("kind", "pharmacy");
        hello.put("patientId", 1);
        hello.put("pharmacyId", 1);
        hello.put("opId", JSONObject.NULL);
        hello.put("message", "Your medicines are ready");
        hello.put("createdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        hello.put("senderLoginId", PHARMACY[0]);
        hello.put("fromPatient", false);
        hello.put("read", false);
        BackendServer.state().add("chats", "chatId", hello);

        PatientMenu menu = home(PATIENT);
        menu.findViewById(R.id.pharmacy_chatlist_new).performClick();
        PharmacyLabChatList chats = open(started(menu));
        RecyclerView list = chats.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        // The row shows the pharmacy's name, not the sender's login, along with the last message.
        assertEquals("HealthPlus Pharmacy", text(row, R.id.PatientName));
        assertEquals("Your medicines are ready", text(row, R.id.patientMessage));

        row.findViewById(R.id.detail_layout).performClick();
        PharmacyLabChatting chat = open(started(chats));
        RecyclerView messages = chat.findViewById(R.id.pharma_recyclerView);
        until(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        ((EditText) chat.findViewById(R.id.chatText)).setText("Thank you, I will come at 5");
        // Sending starts the chat screen again: the new activity, not the current one, must show
        // both messages, and the newest chats row must hold the sent text.
        chat.findViewById(R.id.send_message).performClick();
        PharmacyLabChatting again = open(started(chat));
        assertEquals("Thank you, I will come at 5", last("chats").getString("message"));
        RecyclerView shown = again.findViewById(R.id.pharma_recyclerView);
        until(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
    }
}
