/*
 * Opens SongList from HomeScreen's "See more" buttons and its drawer, then checks previews,
 * favourites, price sorting and the Buy Now hand-off, including the sign-in prompt for a
 * signed-out user. home writes the msisdn to prefs, builds HomeScreen and waits until its static
 * genreList has entries. follow builds SongList from HomeScreen's next started intent after
 * destroying any previous SongList, so one SongList is alive at a time. Favourites are checked
 * through the "favorites_list" string in "MyPrefsFile", a JSON array that reads "[]" when empty.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** SongList's jobs (Top Hits, New Releases, My Favorites), opened from HomeScreen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    private ActivityController<HomeScreen> homeController;
    private HomeScreen home;
    /**
     * Null until a SongList is opened, and reset to null by a test that destroys its SongList
     * itself.
     */
    private ActivityController<SongList> controller;
    private SongList list;

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @After
    public void tearDown() {
        // The null check keeps a SongList that a test already destroyed from going through the
        // lifecycle twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Every test calls home first, so homeController is always set here.
        homeController.pause().stop().destroy();
    }

    private void home(String msisdn) {
        TestSupport.prefs(msisdn);
        homeController = Robolectric.buildActivity(HomeScreen.class).setup();
        home = homeController.get();
        // HomeScreen's static genreList filling up marks its first load as done.
        TestSupport.waitFor(() -> HomeScreen.genreList.size() > 0);
    }

    /** Opens HomeScreen's "See more" of the given list (see_more_top_hits, see_more_new_releases). */
    private SongList open(int seeMore) {
        home.findViewById(seeMore).performClick();
        return follow();
    }

    private SongList follow() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Both the "See more" views and the drawer are clicked on HomeScreen, so the SongList
        // intent is taken from HomeScreen's shadow.
        controller = Robolectric.buildActivity(SongList.class, shadowOf(home).getNextStartedActivity()).setup();
        list = controller.get();
        return list;
    }

    private ListView rows() {
        return (ListView) list.findViewById(R.id.list);
    }

    /** Taps a row and lets its preview start. */
    private void tap(int row) {
        // A null row view is passed, so SongList's click handling must work from the position
        // alone.
        rows().performItemClick(null, row, row);
        idleFor(100);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String favorites() {
        return list.getSharedPreferences("MyPrefsFile", 0).getString("favorites_list", "");
    }

    private int favoriteMark(int row) {
        View view = rows().getAdapter().getView(row, null, rows());
        // getCreatedFromResId reports which drawable resource the favourite mark was built from,
        // favorite_filled or favorite_hollow.
        return shadowOf(((ImageView) view.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId();
    }

    private List<String> prices() {
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < rows().getAdapter().getCount(); i++) {
            // Prices are strings such as "50" and "100"; numeric order puts "30" before "100",
            // whereas string order would give "100","150","200","30".
            prices.add(((Song) rows().getAdapter().getItem(i)).getPrice());
        }
        return prices;
    }

    private Intent buyNow() {
        list.musicPlayerBuyNow.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BuyNowScreen.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void previewPlaysTheTappedSongWithPlayPause() {
        home(TestSupport.SUBSCRIBER);
        open(R.id.see_more_top_hits);
        // The Top Hits list holds eight songs.
        assertEquals(8, rows().getAdapter().getCount());
        tap(1);
        MediaPlayer first = SongList.mp;
        assertTrue(SongList.mp.isPlaying());
        assertEquals("Dance All Night", list.musicPlayerSongTitle.getText().toString());
        assertEquals("₦200", list.musicPlayerSongPrice.getText().toString());
        list.musicPlayerPlayPause.performClick();
        assertFalse(SongList.mp.isPlaying());
        list.musicPlayerPlayPause.performClick();
        assertTrue(SongList.mp.isPlaying());
        // With no idle in between, the second tap on the playing row pauses it at once.
        rows().performItemClick(null, 1, 1);
        assertFalse("a tap on the playing song pauses it", SongList.mp.isPlaying());

        tap(2);
        // Starting another row's preview must release the player used before.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Row 3's file is made unreachable, and its failed preview must not leave the wait dialog
        // up.
        TestSupport.unreachable(((Song) rows().getAdapter().getItem(3)).getFile_path());
        tap(3);
        assertFalse("no wait is left up", ShadowDialog.getLatestDialog().isShowing());
        MediaPlayer last = SongList.mp;
        // Destroying SongList must release its current player; controller is cleared so tearDown
        // does not destroy it again.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void favouriteOnAndOffInTopHitsAndNewReleases() {
        home(TestSupport.SUBSCRIBER);
        open(R.id.see_more_top_hits);
        tap(0);
        list.musicPlayerFavorite.performClick();
        assertEquals(R.drawable.favorite_filled, favoriteMark(0));
        // Row 0 of Top Hits has vcode 1002, so favouriting it adds that entry to the saved list.
        assertTrue(favorites().contains("\"vcode\":\"1002\""));
        list.musicPlayerFavorite.performClick();
        assertEquals(R.drawable.favorite_hollow, favoriteMark(0));
        assertFalse(favorites().contains("1002"));

        open(R.id.see_more_new_releases);
        tap(0);
        assertEquals("Love in Accra", list.musicPlayerSongTitle.getText().toString());
        list.musicPlayerFavorite.performClick();
        assertEquals(R.drawable.favorite_filled, favoriteMark(0));
        assertTrue(favorites().contains("\"vcode\":\"1009\""));
        list.musicPlayerFavorite.performClick();
        assertEquals(R.drawable.favorite_hollow, favoriteMark(0));
        // Favouriting and unfavouriting in New Releases also keeps HomeScreen's static myFavorites
        // in step, leaving it empty here.
        assertTrue(HomeScreen.myFavorites.isEmpty());
        assertFalse(favorites().contains("1009"));
    }

    @Test
    public void removalFromMyFavorites() {
        home(TestSupport.SUBSCRIBER);
        open(R.id.see_more_top_hits);
        tap(0);
        list.musicPlayerFavorite.performClick();
        tap(2);
        // Rows 0 and 2 of Top Hits are now favourites, so My Favorites opens with two rows.
        list.musicPlayerFavorite.performClick();
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        // Drawer row 1 makes HomeScreen start SongList for My Favorites, which follow then builds.
        follow();
        assertEquals(2, rows().getAdapter().getCount());
        tap(0);
        assertEquals("Lagos Groove", list.musicPlayerSongTitle.getText().toString());
        list.musicPlayerFavorite.performClick();
        // In My Favorites the favourite button removes the playing song, stops its preview and
        // drops its row.
        assertFalse(SongList.mp.isPlaying());
        assertEquals(1, rows().getAdapter().getCount());
        assertEquals("Golden Hour", ((Song) rows().getAdapter().getItem(0)).getTitle());
        assertFalse(favorites().contains("1002"));
        // HomeScreen's copy of the song is cleared asynchronously, so the test waits on
        // topSongsList rather than checking at once.
        TestSupport.waitFor(() -> !HomeScreen.topSongsList.get(0).isIs_favorite());
        tap(0);
        list.musicPlayerFavorite.performClick();
        // Removing the last favourite leaves "[]" saved and shows the list's empty view.
        assertEquals("[]", favorites());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void sortByPriceBothWaysInNumericOrder() {
        home(TestSupport.SUBSCRIBER);
        open(R.id.see_more_top_hits);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.priceLowtoHigh));
        assertEquals(Arrays.asList("30", "50", "50", "100", "100", "150", "150", "200"), prices());
        tap(0);
        // After sorting, row 0 is the 30-priced song, so a tap previews the sorted row rather than
        // the original row 0.
        assertEquals("the preview follows the sorted rows", "Love in Accra", list.musicPlayerSongTitle.getText().toString());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.priceHighToLow));
        assertEquals(Arrays.asList("200", "150", "150", "100", "100", "50", "50", "30"), prices());
    }

    @Test
    public void buyNowOpensBuyNowScreenWithThePlayingSong() {
        home(TestSupport.SUBSCRIBER);
        open(R.id.see_more_new_releases);
        tap(1);
        Intent intent = buyNow();
        assertEquals("new", intent.getStringExtra("ListType"));
        // SongPosition is the tapped row's index in the list named by ListType.
        assertEquals(1, intent.getIntExtra("SongPosition", -1));
        BuyNowScreen buyNow = Robolectric.buildActivity(BuyNowScreen.class, intent).setup().get();
        assertEquals("Love Letter", ((TextView) buyNow.findViewById(R.id.current_song_title)).getText().toString());
    }

    @Test
    public void buyNowWhileSignedOutAsksToSignIn() {
        // An empty msisdn leaves HomeScreen signed out.
        home("");
        open(R.id.see_more_top_hits);
        tap(0);
        list.musicPlayerBuyNow.performClick();
        // Signed out, Buy Now starts no activity and opens a dialog instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The first dialog takes the number and the second the PIN; idleFor(0) runs the posted
        // work that opens the next dialog.
        for (String input : new String[] {TestSupport.SUBSCRIBER, "1234"}) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.userInput)).setText(input);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(0);
        }
        assertTrue(HomeScreen.hasLoggedIn);
        assertEquals(TestSupport.SUBSCRIBER, ((TextView) home.findViewById(R.id.user_phone_number)).getText().toString());
        // Once signed in, the same Buy Now button proceeds with ListType "top".
        assertEquals("top", buyNow().getStringExtra("ListType"));
    }
}
