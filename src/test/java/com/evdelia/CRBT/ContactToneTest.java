/*
 * Follows a contact from BuddyList to a tone purchase: BuddyList lists the phone's contacts, and
 * the contact tapped and the request chosen go back to HomeScreen as intent extras. HomeScreen's
 * Buy Now then either sets that contact's special-caller tone or gifts the song to it, against a
 * fresh CrbtStandIn server. PhoneContacts answers BuddyList's contact query. Each test runs
 * chooseContact, which returns a loaded HomeScreen, before buyAndSet taps its slots.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CrbtStandIn;

/** Issue 6: a contact chosen in BuddyList, then a tone set for it or gifted to it from HomeScreen. */
@RunWith(RobolectricTestRunner.class)
public class ContactToneTest {

    /** The phone's contacts as the contacts provider answers a Phone query (Robolectric has none): name, number. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Bisi's number has a +1, spaces, parentheses and a dash, which the test expects reduced
         * to 5559870000. Kofi's number is NON_SUBSCRIBER, so a gift to Kofi is refused.
         */
        static final String[][] CONTACTS = { { "Bisi", "+1 (555) 987-0000" }, { "Kofi", TestSupport.NON_SUBSCRIBER } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Fails the test if the app queries any URI other than Phone.CONTENT_URI.
            assertEquals(Phone.CONTENT_URI, uri);
            // The cursor takes exactly the requested projection. Name and number columns get
            // contact values and every other column null, so any projection the app asks for
            // works.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = projection[i].equals(Phone.DISPLAY_NAME) ? contact[0]
                            : projection[i].equals(Phone.NUMBER) ? contact[1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private CrbtStandIn server;

    @Before
    public void setUp() {
        // Server and sign-in come before any HomeScreen is built, so the first load runs as
        // SUBSCRIBER.
        server = TestSupport.freshServer();
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * From a loaded HomeScreen, taps the contact at position in BuddyList, chooses request (0 special, 1 gift) and opens
     * the HomeScreen it starts, ending the one below first as Android does for FLAG_ACTIVITY_CLEAR_TOP.
     */
    private HomeScreen chooseContact(int position, int request) {
        // A first HomeScreen loads the static lists, then is paused and stopped, as an activity is
        // when BuddyList opens over it.
        ActivityController<HomeScreen> below = Robolectric.buildActivity(HomeScreen.class).setup();
        TestSupport.waitFor(() -> !HomeScreen.topSongsList.isEmpty() && !HomeScreen.notificationList.isEmpty());
        below.pause().stop();
        BuddyList buddies = Robolectric.buildActivity(BuddyList.class).setup().get();
        ListView list = (ListView) buddies.findViewById(R.id.buddy_list);
        // One row per PhoneContacts entry.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(PhoneContacts.CONTACTS[position][1], ((TextView) row.findViewById(R.id.number_buddy_list)).getText().toString());
        // The item click opens a dialog whose item index is the request: 0 for special, 1 for
        // gift.
        list.performItemClick(row, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(request);
        Intent intent = shadowOf(buddies).getNextStartedActivity();
        assertEquals(PhoneContacts.CONTACTS[position][0], intent.getStringExtra("contactName"));
        assertEquals(PhoneContacts.CONTACTS[position][1], intent.getStringExtra("contactNumber"));
        assertTrue(intent.getBooleanExtra("isSelectedFromContact", false));
        assertEquals(request == 0 ? "special" : "gift", intent.getStringExtra("requestType"));
        // This flag is why the test destroys below before building the new HomeScreen.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        below.destroy();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        // The label names the chosen contact before any purchase.
        assertEquals("Selected Contact: " + PhoneContacts.CONTACTS[position][0], home.selectedContactInfo.getText().toString());
        TestSupport.waitFor(() -> !HomeScreen.topSongsList.isEmpty() && !HomeScreen.notificationList.isEmpty());
        // Eight top songs and one gift: the new instance has its lists again before buyAndSet
        // reads them.
        assertEquals(8, HomeScreen.topSongsList.size());
        assertEquals(1, HomeScreen.notificationList.size());
        return home;
    }

    /** Previews the song of the slot, taps Buy Now and the dialog's Set. */
    private static void buyAndSet(HomeScreen home, int slot) {
        home.findViewById(slot).performClick();
        // Buy Now belongs to the music-player panel, so the test waits until the preview is
        // playing before pressing it.
        TestSupport.waitFor(() -> home.mp.isPlaying());
        home.findViewById(R.id.music_player_buy_now).performClick();
        // The positive button is the dialog's Set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void specialToneSetForChosenContact() {
        HomeScreen home = chooseContact(0, 0);
        buyAndSet(home, R.id.top_hits_item_1);
        String vcode = HomeScreen.topSongsList.get(0).getVcode();
        // The server stores the tone under the ten digits of Bisi's formatted number.
        TestSupport.waitFor(() -> vcode.equals(server.toneFor(TestSupport.SUBSCRIBER, "5559870000")));
        TestSupport.waitFor(() -> "Tone Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the purchase the contact selection is cleared and its label hidden, so later
        // purchases aren't tied to Bisi.
        assertFalse(HomeScreen.isSelectedFromContact);
        assertEquals(View.GONE, home.selectedContactInfo.getVisibility());
    }

    @Test
    public void giftToNonSubscriberRefused() {
        HomeScreen home = chooseContact(1, 1);
        buyAndSet(home, R.id.new_releases_item_1);
        TestSupport.waitFor(() -> "Recipient is not a CRBT subscriber.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves no gift recorded for Kofi.
        assertTrue(server.giftsFor(TestSupport.NON_SUBSCRIBER).isEmpty());
        assertFalse(HomeScreen.isSelectedFromContact);
    }
}
