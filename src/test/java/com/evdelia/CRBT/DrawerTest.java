/*
 * Checks three things reached from HomeScreen: the navigation drawer, the profile editor and the
 * gift inbox, each starting from a HomeScreen signed in as SUBSCRIBER with a fresh server.
 * Robolectric records started activities instead of launching them. Each test therefore takes the
 * recorded intent and builds the next screen from it. State crosses screens through
 * SharedPreferences "MyPrefsFile" and HomeScreen's static views and lists, which the assertions
 * read directly.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the drawer's items, the profile edit, and the gift inbox. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private HomeScreen home;

    @Before
    public void setUp() {
        // The returned server isn't kept; the tests need it only to be answering.
        TestSupport.freshServer();
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        ListView list = (ListView) home.findViewById(R.id.drawer_list);
        // screens and titles run parallel to the drawer's rows, from 0 to 3.
        Class<?>[] screens = { MyZone.class, SongList.class, HelpActivity.class, BuddyList.class };
        int[] titles = { R.string.drawer_item_1, R.string.drawer_item_2, R.string.drawer_item_3, R.string.drawer_item_4 };
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Reopened without animation each round, because the previous click closed the drawer.
            home.drawerLayout.openDrawer(home.leftDrawerLayout, false);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(home.getString(titles[i]), ((TextView) row).getText().toString());
            list.performItemClick(row, i, i);
            // Advances the main looper by a second, so work the click posted, delayed or not, gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.drawerLayout.computeScroll(); // the drawer's slide, which drawing drives on a device
            // Runs whatever finishing the slide posted.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only row 1 (SongList) carries a selectedItem, "myFavorites"; the others carry none.
            assertEquals(i == 1 ? "myFavorites" : null, started.getStringExtra("selectedItem"));
            assertFalse(home.drawerLayout.isDrawerOpen(home.leftDrawerLayout));
        }
    }

    @Test
    public void profileEditSavedAndShownEmptyNameRefused() throws Exception {
        home.findViewById(R.id.edit_button).performClick();
        EditUserProfile edit = Robolectric.buildActivity(EditUserProfile.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.edit_user_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An 8 by 8 blue PNG that the content resolver serves for the picked image URI.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Hands the picker's result back, so the editor decodes the PNG into its chosen photo.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        SharedPreferences settings = edit.getSharedPreferences("MyPrefsFile", 0);
        // The file the profile photo is expected to be saved to.
        File saved = new File(Environment.getExternalStorageDirectory(), "BitmapImages/userImage.png");
        ((EditText) edit.findViewById(R.id.edit_user_name)).setText("  ");
        edit.findViewById(R.id.save_profile).performClick();
        assertEquals(edit.getString(R.string.empty_user_name), ShadowToast.getTextOfLatestToast());
        assertNull(settings.getString("userName", null));
        // The refusal saves no name, no image flag and no photo file, and leaves the editor open.
        assertFalse(settings.getBoolean("userImageExists", false) || saved.exists() || edit.isFinishing());

        ((EditText) edit.findViewById(R.id.edit_user_name)).setText("Ada Obi");
        edit.findViewById(R.id.save_profile).performClick();
        // A valid name saves the name, the image flag and the photo file.
        assertEquals("Ada Obi", settings.getString("userName", null));
        assertTrue(settings.getBoolean("userImageExists", false));
        assertTrue(saved.length() > 0);
        // HomeScreen's static header views show the new name and the very Bitmap the editor chose,
        // and the editor finishes.
        assertEquals("Ada Obi", HomeScreen.shutterUserName.getText().toString());
        assertSame(edit.chosenPhoto, ((BitmapDrawable) HomeScreen.userImage.getDrawable()).getBitmap());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void giftFromInboxListedAndOpensBuyNow() {
        // The inbox lists the gift only once it has loaded.
        TestSupport.waitFor(() -> HomeScreen.notificationList.size() == 1);
        // A RoboMenuItem with the notification id calls the menu handler directly, without
        // building a menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.notification));
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.notification_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Love Letter", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Zara Lee", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        // The caller line includes the sender's number.
        assertTrue(((TextView) row.findViewById(R.id.callerId)).getText().toString().contains("5556667777"));

        list.performItemClick(row, 0, 0);
        Intent buy = shadowOf(inbox).getNextStartedActivity();
        assertEquals("contact", buy.getStringExtra("ListType"));
        // ListType "contact" carries the song's details as extras instead of a list position.
        // Joining them compares all five at once.
        assertEquals("Love Letter|1011|150|Letters|Zara Lee", buy.getStringExtra("toneName") + "|" + buy.getStringExtra("vcode")
                + "|" + buy.getStringExtra("price") + "|" + buy.getStringExtra("album") + "|" + buy.getStringExtra("artist"));
        BuyNowScreen screen = Robolectric.buildActivity(BuyNowScreen.class, buy).setup().get();
        // BuyNowScreen shows the song from those extras alone.
        assertEquals("Love Letter", ((TextView) screen.findViewById(R.id.current_song_title)).getText().toString());
    }
}
