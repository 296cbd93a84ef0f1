/*
 * Exercises BuyNowScreen end to end: each test loads HomeScreen against a fresh CrbtStandIn server
 * and opens BuyNowScreen for one Top Hits position with the extras HomeScreen's Buy Now sends. It
 * then drives the screen's buttons and dialogs and checks both the screen's lists and what the
 * server recorded. Contacts, registered under the contacts authority, answers the screen's contact
 * lookups, so picking a contact needs no device data. open must run first, since it sets the buy
 * and vcode fields that click, enter, pick, confirm and the assertions read. enter, pick and
 * confirm act on the latest AlertDialog and idle the main looper, so listeners have run before the
 * next assertion.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CrbtStandIn;

/** BuyNowScreen's jobs against the server stand-in, started as HomeScreen's Buy Now starts it. */
@RunWith(RobolectricTestRunner.class)
public class BuyNowScreenTest {

    /** The phone's contacts as the contacts provider answers BuyNowScreen's two queries: {id, name, number}. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {contact id, display name, number}, and pick() passes the id. Numbers come
         * with and without a +1 prefix, and one has only four digits; the tests use these to check
         * how picked numbers are normalised and length-checked.
         */
        static final Object[][] PEOPLE = {
                {1L, "Kemi", "+15556667777"}, {2L, "Me", "+15551234567"}, {3L, "Tobi", "5557778888"}, {4L, "Ola", "+15559876543"},
                {5L, "Desk", "4321"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI whose path starts with /data/phones gets the phone-number query. Any other URI
            // is treated as a single-contact URI whose last segment is the id.
            boolean phones = uri.getPath().startsWith("/data/phones");
            // Column names follow ContactsContract: contact_id and data1 (the number) for phone
            // rows; _id, display_name and has_phone_number for a contact row.
            MatrixCursor c = new MatrixCursor(phones ? new String[] {"contact_id", "data1"}
                    : new String[] {"_id", "display_name", "has_phone_number"});
            for (Object[] p : PEOPLE) {
                // A phone row matches only when the selection text ends in "=" and the id, so the
                // id must be written into the selection rather than passed in args. For example,
                // "contact_id = 3" matches Tobi, while "contact_id = 13" matches nothing, because
                // a 1 stands between the = and the 3.
                if (phones ? selection.matches(".*=\\s*" + p[0]) : ContentUris.parseId(uri) == (long) p[0]) {
                    // has_phone_number is always "1", so every listed contact reads as having a
                    // number.
                    c.addRow(phones ? new Object[] {p[0], p[2]} : new Object[] {p[0], p[1], "1"});
                }
            }
            // With no match, the cursor is empty but never null.
            return c;
        }

        /**
         * The provider only answers queries; creation succeeds, and writes do nothing and report
         * no rows changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Taken from TestSupport.freshServer() in setUp, so each test reads and checks the server its
     * screens talked to.
     */
    private CrbtStandIn server;
    /**
     * Kept so tearDown can end HomeScreen after the test.
     */
    private ActivityController<HomeScreen> home;
    private BuyNowScreen buy;
    /**
     * The vcode of the song BuyNowScreen was opened for, set by open and compared with what the
     * server stores.
     */
    private String vcode;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        // Routes content queries for ContactsContract.AUTHORITY to Contacts above, which is where
        // the screen's contact lookups land.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // The guard covers a test that fails before home is set; pause, stop and destroy follow
        // lifecycle order.
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** HomeScreen's lists loaded for msisdn, then Buy Now on Top Hit number position. */
    private BuyNowScreen open(String msisdn, int position) {
        // Set before HomeScreen is built, so the screen starts signed in as msisdn.
        TestSupport.prefs(msisdn);
        home = Robolectric.buildActivity(HomeScreen.class).setup();
        // topSongsList is a static list filled after HomeScreen starts. Waiting until it holds
        // more than position entries keeps get(position) from throwing.
        TestSupport.waitFor(() -> HomeScreen.topSongsList.size() > position);
        vcode = HomeScreen.topSongsList.get(position).getVcode();
        // ListType "top" selects the Top Hits list, and SongPosition is the index into it. These
        // are the same extras HomeScreenTest sees Buy Now send.
        Intent intent = new Intent(home.get(), BuyNowScreen.class).putExtra("ListType", "top").putExtra("SongPosition", position);
        buy = Robolectric.buildActivity(BuyNowScreen.class, intent).setup().get();
        View screen = buy.findViewById(R.id.buy_now_whole_screen_layout);
        // The whole-screen layout turns visible once the screen's details have loaded. isFinishing
        // ends the wait when loading fails instead.
        TestSupport.waitFor(() -> screen.getVisibility() == View.VISIBLE || buy.isFinishing());
        return buy;
    }

    private void click(int id) {
        buy.findViewById(id).performClick();
    }

    /** Types number into the open number dialog and presses OK. */
    private void enter(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(number);
        // The positive button is the dialog's OK.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses the open number dialog's "Pick From Contacts" and returns the contact of that id as picked. */
    private void pick(long contactId) {
        // In the number dialog the negative button is "Pick From Contacts", which starts the
        // contact picker for a result.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Robolectric records the picker intent instead of showing a picker, so the test answers
        // it itself.
        ShadowActivity.IntentForResult asked = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // A contact URI ending in contactId, which the screen then resolves through the Contacts
        // provider above.
        Intent picked = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        shadowOf(buy).receiveResult(asked.intent, Activity.RESULT_OK, picked);
    }

    /** A dialog's button runs its listener through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's listener work is posted to the main looper; idle runs it so resulting
        // dialogs and toasts exist before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK in the charge dialog and returns its message. */
    private String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Read before the press, so the charge text can be returned after the dialog is answered.
        String message = shadowOf(dialog).getMessage().toString();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    private void toast(String text) {
        // Toasts that follow a server reply appear only after that call completes, so this polls
        // until the text matches instead of reading once.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String rowText(ListAdapter adapter, int row, int id) {
        // Builds a fresh row from the adapter with no recycled view or parent, then reads the
        // TextView with the given id.
        return ((TextView) adapter.getView(row, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSongAndTheSubscribersTonesForAllAndSpecialCallers() {
        // SUBSCRIBER starts with 1002 for all callers and 1004 for 5559876543, and Top Hits
        // position 0 is 1002 itself.
        open(TestSupport.SUBSCRIBER, 0);
        assertEquals("1002", vcode);
        assertEquals("Lagos Groove", ((TextView) buy.findViewById(R.id.current_song_title)).getText().toString());
        assertEquals("₦150", ((TextView) buy.findViewById(R.id.current_song_price)).getText().toString());
        assertEquals(1, buy.allAdapter.getCount());
        assertEquals("Lagos Groove", rowText(buy.allAdapter, 0, R.id.title));
        assertEquals(1, buy.splAdapter.getCount());
        assertEquals("Dance All Night", rowText(buy.splAdapter, 0, R.id.title));
        // The caller number shows without any +1 prefix.
        assertEquals("Caller: 5559876543", rowText(buy.splAdapter, 0, R.id.callerId));
        // the row that already holds this song can't be replaced by it, the others can
        assertFalse(buy.allAdapter.getView(0, null, null).findViewById(R.id.btnAction).isEnabled());
        assertTrue(buy.splAdapter.getView(0, null, null).findViewById(R.id.btnAction).isEnabled());
        // With an all-callers tone present, the add-caller footer and the shuffle option both
        // show.
        assertEquals(View.VISIBLE, buy.footerView.getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.shuffle_layout).getVisibility());
    }

    @Test
    public void addThisRbtSetsTheToneForAllCallers() {
        // NEW_SUBSCRIBER has no tones, so the all-callers list starts empty; position 2 costs
        // ₦100.
        open(TestSupport.NEW_SUBSCRIBER, 2);
        assertEquals(0, buy.allAdapter.getCount());
        click(R.id.all_caller_list_footer_add_new_button);
        // For an existing subscriber the charge text holds only the download charge, with a
        // leading space.
        assertEquals(" You'll be charged ₦100 for Tone Download", confirm());
        toast("Tone Added Successfully");
        // The server now maps "all" to this vcode, and the list reloads to show the song.
        assertEquals(vcode, server.toneFor(TestSupport.NEW_SUBSCRIBER, "all"));
        assertEquals("Golden Hour", rowText(buy.allAdapter, 0, R.id.title));
    }

    @Test
    public void specialCallerByNumberRefusesShortAndOwnNumbers() {
        open(TestSupport.NEW_SUBSCRIBER, 2);
        click(R.id.special_caller_list_footer_add_new_button_empty);
        // Nine digits are refused before any charge dialog.
        enter("555777888");
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        click(R.id.special_caller_list_footer_add_new_button_empty);
        // The subscriber's own number is refused too, and neither attempt adds a row.
        enter(TestSupport.NEW_SUBSCRIBER);
        assertEquals("Sorry, you can't enter your own number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, buy.splAdapter.getCount());

        click(R.id.special_caller_list_footer_add_new_button_empty);
        // Ten digits pass and lead to the charge dialog.
        enter("5557778888");
        confirm();
        toast("Tone Added Successfully");
        assertEquals(vcode, server.toneFor(TestSupport.NEW_SUBSCRIBER, "5557778888"));
        // A special-caller tone leaves the all-callers tone unset.
        assertNull(server.toneFor(TestSupport.NEW_SUBSCRIBER, "all"));
        assertEquals("Caller: 5557778888", rowText(buy.splAdapter, 0, R.id.callerId));
    }

    @Test
    public void specialCallerByContactPicked() {
        open(TestSupport.NEW_SUBSCRIBER, 2);
        click(R.id.special_caller_list_footer_add_new_button_empty);
        pick(5); // a number shorter than ten digits
        // A picked contact skips the ten-digit check: Desk's four-digit number still reaches the
        // charge dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("You'll be charged"));
        // Cancelling the charge dialog adds nothing.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        click(R.id.special_caller_list_footer_add_new_button_empty);
        pick(3);
        confirm();
        toast("Tone Added Successfully");
        // Tobi's number is stored as the ten digits "5557778888".
        assertEquals(vcode, server.toneFor(TestSupport.NEW_SUBSCRIBER, "5557778888"));
        // A picked caller shows the contact's name in parentheses after the number.
        assertEquals("Caller: 5557778888 (Tobi)", rowText(buy.splAdapter, 0, R.id.callerId));
    }

    @Test
    public void footerAddsACallerByContactReplacingItsRowAndByNumber() {
        open(TestSupport.SUBSCRIBER, 2);
        buy.footerAddNewCallerFooter.performClick();
        // Ola's +15559876543 normalises to 5559876543, the number already holding 1004 for
        // SUBSCRIBER.
        pick(4); // Ola: the special caller already listed with Dance All Night
        confirm();
        toast("Tone Added Successfully");
        assertEquals(vcode, server.toneFor(TestSupport.SUBSCRIBER, "5559876543"));
        // The count stays at 1, so the existing row was replaced rather than a second row added.
        assertEquals(1, buy.splAdapter.getCount());
        assertEquals("Golden Hour", rowText(buy.splAdapter, 0, R.id.title));
        assertEquals("Caller: 5559876543 (Ola)", rowText(buy.splAdapter, 0, R.id.callerId));

        // Clears the earlier "Tone Added Successfully", so the next wait only matches a new toast.
        ShadowToast.reset();
        buy.footerAddNewCallerFooter.performClick();
        enter("5557778888");
        confirm();
        toast("Tone Added Successfully");
        assertEquals(vcode, server.toneFor(TestSupport.SUBSCRIBER, "5557778888"));
        // The typed number is added as row 1, without a name.
        assertEquals("Caller: 5557778888", rowText(buy.splAdapter, 1, R.id.callerId));
    }

    @Test
    public void giftByNumberToASubscriberNotToOneselfOrANonSubscriber() {
        open(TestSupport.SUBSCRIBER, 2);
        click(R.id.gift_rbt);
        // Gifting to one's own number is refused at once, with no charge dialog.
        enter(TestSupport.SUBSCRIBER);
        assertEquals("You cannot gift a tone to yourself", ShadowToast.getTextOfLatestToast());

        click(R.id.gift_rbt);
        // Kemi's number is accepted, so the gift goes through after the charge dialog.
        enter("5556667777");
        confirm();
        toast("Tone Sent Successfully");
        assertTrue(server.giftsFor("5556667777").contains(vcode));

        click(R.id.gift_rbt);
        // A non-subscriber still gets the charge dialog; the server's answer refuses the gift
        // afterwards, and nothing is recorded for it.
        enter(TestSupport.NON_SUBSCRIBER);
        confirm();
        toast("Recipient is not a CRBT subscriber.");
        assertTrue(server.giftsFor(TestSupport.NON_SUBSCRIBER).isEmpty());
    }

    @Test
    public void giftByContactPickedNotToOneself() {
        open(TestSupport.SUBSCRIBER, 2);
        click(R.id.gift_rbt);
        // Contact 2's +15551234567 normalises to the signed-in number, so the own-number check
        // catches it as it does a typed number.
        pick(2);
        assertEquals("You cannot gift a tone to yourself", ShadowToast.getTextOfLatestToast());

        click(R.id.gift_rbt);
        pick(1);
        confirm();
        toast("Tone Sent Successfully");
        assertEquals(vcode, server.giftsFor("5556667777").get(0));
    }

    @Test
    public void addToShuffleKeepsTheOldToneAndAddsThisOne() {
        open(TestSupport.SUBSCRIBER, 2);
        click(R.id.btn_add_to_shuffle);
        confirm();
        toast("Tone Added Successfully");
        // Shuffle joins the tones with a comma: the old 1002 first, then this vcode, giving two
        // rows in the all-callers list.
        assertEquals("1002," + vcode, server.toneFor(TestSupport.SUBSCRIBER, "all"));
        assertEquals(2, buy.allAdapter.getCount());
    }

    @Test
    public void replaceGlobalSetsOnlyThisToneForAllCallers() {
        open(TestSupport.SUBSCRIBER, 2);
        click(R.id.btn_replace_global);
        confirm();
        toast("Tone(s) updated Successfully");
        assertEquals(vcode, server.toneFor(TestSupport.SUBSCRIBER, "all"));
        assertEquals(1, buy.allAdapter.getCount());
        assertEquals("Golden Hour", rowText(buy.allAdapter, 0, R.id.title));
        // Replacing the global tone leaves the special caller's 1004 as it was.
        assertEquals("1004", server.toneFor(TestSupport.SUBSCRIBER, "5559876543"));
    }

    @Test
    public void replaceOnARowSetsThatRowsCallersTone() {
        open(TestSupport.SUBSCRIBER, 2);
        // Row 0 of the special list is 5559876543 with 1004. Its Replace button is enabled because
        // that row doesn't hold this song.
        View row = buy.splAdapter.getView(0, null, null);
        row.findViewById(R.id.btnAction).performClick();
        // Replacing shows the replace_alert_msg string rather than a charge message.
        assertEquals(buy.getString(R.string.replace_alert_msg), confirm());
        toast("Tone Changed Successfully");
        assertEquals(vcode, server.toneFor(TestSupport.SUBSCRIBER, "5559876543"));
        // The all-callers tone stays 1002 after a row's replace.
        assertEquals("1002", server.toneFor(TestSupport.SUBSCRIBER, "all"));
        assertEquals("Golden Hour", rowText(buy.splAdapter, 0, R.id.title));

        // the all-callers row's Replace sets the tone for all callers
        ShadowToast.reset();
        // The all-callers row holds 1002, not this vcode, so its Replace button is enabled.
        buy.allAdapter.getView(0, null, null).findViewById(R.id.btnAction).performClick();
        confirm();
        toast("Tone Changed Successfully");
        assertEquals(vcode, server.toneFor(TestSupport.SUBSCRIBER, "all"));
    }

    @Test
    public void nonSubscriberIsToldOfTheSubscriptionChargeOnce() {
        open(TestSupport.NON_SUBSCRIBER, 2);
        click(R.id.all_caller_list_footer_add_new_button);
        // A non-subscriber is charged for the subscription as well as the download; the two
        // sentences are joined by "and" and a line break.
        assertEquals("You'll be charged ₦100 for subscription and\nYou'll be charged ₦100 for Tone Download", confirm());
        toast("Tone Added Successfully");
        // After the purchase the server counts the number as a subscriber.
        assertTrue(server.isSubscriber(TestSupport.NON_SUBSCRIBER));
        assertEquals(vcode, server.toneFor(TestSupport.NON_SUBSCRIBER, "all"));
        click(R.id.btn_add_to_shuffle);
        // The next charge dialog drops the subscription line and shows only the download charge,
        // lowercase with a leading space.
        assertEquals(" you'll be charged ₦100 for Tone Download", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void serverDownLeavesWithAToast() {
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        home = Robolectric.buildActivity(HomeScreen.class).setup();
        // Position 0 must exist before BuyNowScreen is asked for it.
        TestSupport.waitFor(() -> !HomeScreen.topSongsList.isEmpty());
        // Stopped after HomeScreen loaded its list but before BuyNowScreen loads the subscriber's
        // details.
        server.stop();
        Intent intent = new Intent(home.get(), BuyNowScreen.class).putExtra("ListType", "top").putExtra("SongPosition", 0);
        buy = Robolectric.buildActivity(BuyNowScreen.class, intent).setup().get();
        // On that failure the screen toasts and finishes itself.
        TestSupport.waitFor(() -> buy.isFinishing());
        assertEquals("Sorry! Could not load your details", ShadowToast.getTextOfLatestToast());
    }
}
