/*
 * Drives HomeScreen against a fresh CrbtStandIn server: the home lists and their unused slots,
 * previews in the music-player panel, favourites, sign-in prompts, the gift badge, the first-run
 * tour, refresh after a failed start, navigation and exit. Lists such as topSongsList and flags
 * such as isSubscriber are static and filled after the screen starts, so tests wait on them with
 * TestSupport.waitFor. They advance the main looper's virtual time for delayed work. start must
 * precede the view helpers, because they read the home field it sets.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.CrbtStandIn;

/** HomeScreen's jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private CrbtStandIn server;
    /**
     * Kept so tearDown can end the activity after each test.
     */
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @After
    public void tearDown() {
        // Tests that fail before open leave controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
    }

    private HomeScreen start(String msisdn) {
        TestSupport.prefs(msisdn);
        open();
        // A non-empty genreList is taken as the sign that the home lists have loaded; tests then
        // read the other lists directly.
        TestSupport.waitFor(() -> HomeScreen.genreList.size() > 0);
        return home;
    }

    private static void idleFor(long ms) {
        // Virtual time: delayed work due within ms runs at once, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(String name) {
        // Looks the id up by its resource name, so numbered slots such as top_hits_layout_9 can be
        // addressed from strings.
        return home.findViewById(home.getResources().getIdentifier(name, "id", home.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /** Taps a home list item and lets the preview start. */
    private void preview(String name) {
        view(name).performClick();
        // 100 ms of looper time lets the preview start before the test checks the player.
        idleFor(100);
    }

    private String favorites() {
        // Favourites are stored as JSON text under favorites_list; with none stored, this returns
        // the empty string.
        return home.getSharedPreferences("MyPrefsFile", 0).getString("favorites_list", "");
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types into the latest dialog's input and presses OK. */
    private static void answer(String input) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu menu() {
        // MenuBuilder gives a real Menu outside an action bar. Creating and then preparing it
        // follows the order the framework uses.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void homeListsShowTheServersSongsAndHideUnusedSlots() {
        start(TestSupport.SUBSCRIBER);
        assertEquals(8, HomeScreen.topSongsList.size());
        assertEquals("Lagos Groove", text("top_hits_item_1_text"));
        assertEquals("Love in Accra", text("new_releases_item_1_text"));
        assertEquals("Afrobeat", text("genres_item_1_text"));
        assertEquals(View.VISIBLE, view("top_hits_layout_8").getVisibility());
        // Eight top hits fill slots 1 to 8, so slot 9 is hidden; six new releases and five genres
        // hide slots 7 and 6 the same way.
        assertEquals(View.GONE, view("top_hits_layout_9").getVisibility());
        assertEquals(View.VISIBLE, view("new_releases_layout_6").getVisibility());
        assertEquals(View.GONE, view("new_releases_layout_7").getVisibility());
        assertEquals(View.VISIBLE, view("genres_layout_5").getVisibility());
        assertEquals(View.GONE, view("genres_layout_6").getVisibility());
    }

    @Test
    public void previewTopHitNewReleaseAndBannerInThePanelWithPlayPause() {
        start(TestSupport.SUBSCRIBER);
        preview("top_hits_item_1");
        MediaPlayer first = home.mp;
        assertTrue(home.mp.isPlaying());
        assertEquals("Lagos Groove", home.musicPlayerSongTitle.getText().toString());
        home.musicPlayerPlayPause.performClick();
        assertFalse(home.mp.isPlaying());
        home.musicPlayerPlayPause.performClick();
        assertTrue(home.mp.isPlaying());
        view("top_hits_item_1").performClick();
        // A second tap on the playing song pauses it instead of restarting it.
        assertFalse("a tap on the playing song pauses it", home.mp.isPlaying());

        preview("new_releases_item_2");
        assertTrue(home.mp.isPlaying());
        assertEquals("Love Letter", home.musicPlayerSongTitle.getText().toString());
        // Starting another preview releases the previous MediaPlayer, leaving its state END.
        assertEquals("the last player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());

        ViewPager banner = (ViewPager) view("view_pager");
        // The banner has three pages; tapping page 0 plays Dance All Night.
        assertEquals(3, banner.getAdapter().getCount());
        ((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
        idleFor(100);
        assertTrue(home.mp.isPlaying());
        assertEquals("Dance All Night", home.musicPlayerSongTitle.getText().toString());
        // The favourite button is hidden for a banner song.
        assertEquals(View.GONE, home.musicPlayerFavorite.getVisibility());

        preview("top_hits_item_1");
        assertTrue("a tap on another list's song plays it", home.mp.isPlaying());
        assertEquals("Lagos Groove", home.musicPlayerSongTitle.getText().toString());
        view("top_hits_item_1").performClick();
        assertFalse(home.mp.isPlaying());
        preview("new_releases_item_1");
        assertTrue("after a pause too", home.mp.isPlaying());
        assertEquals("Love in Accra", home.musicPlayerSongTitle.getText().toString());
    }

    @Test
    public void favouriteOnAndOffIsKeptInMyPrefsFile() {
        start(TestSupport.SUBSCRIBER);
        preview("top_hits_item_1");
        home.musicPlayerFavorite.performClick();
        assertTrue(HomeScreen.topSongsList.get(0).isIs_favorite());
        // Marking a favourite flags the list item and writes its vcode 1002 into the stored JSON.
        assertTrue(favorites().contains("\"vcode\":\"1002\""));
        assertEquals(home.getString(R.string.add_fav), ShadowToast.getTextOfLatestToast());
        home.musicPlayerFavorite.performClick();
        // 600 ms of looper time lets the removal's delayed work finish before the checks.
        idleFor(600);
        assertFalse(HomeScreen.topSongsList.get(0).isIs_favorite());
        assertEquals(home.getString(R.string.remove_fav), ShadowToast.getTextOfLatestToast());
        assertTrue(HomeScreen.myFavorites.isEmpty());
        assertFalse(favorites(), favorites().contains("1002"));

        preview("new_releases_item_1");
        home.musicPlayerFavorite.performClick();
        // New releases use the same store; here the vcode is 1009.
        assertTrue(favorites().contains("\"vcode\":\"1009\""));
        home.musicPlayerFavorite.performClick();
        idleFor(600);
        assertTrue(HomeScreen.myFavorites.isEmpty());
        assertFalse(favorites(), favorites().contains("1009"));
    }

    @Test
    public void favouriteOrBuyNowWhileSignedOutAsksToSignIn() {
        // An empty number means signed out.
        start("");
        preview("top_hits_item_1");
        home.musicPlayerBuyNow.performClick();
        // Signed out, Buy Now opens no screen and shows a sign-in dialog instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        // A nine-digit number is refused with invalid_no.
        answer("555123456");
        assertEquals(home.getString(R.string.invalid_no), ShadowToast.getTextOfLatestToast());
        assertFalse(HomeScreen.hasLoggedIn);

        // Favourite also asks for sign-in and adds nothing while signed out.
        home.musicPlayerFavorite.performClick();
        assertTrue(HomeScreen.myFavorites.isEmpty());
        answer(TestSupport.SUBSCRIBER);
        // After the number, a second dialog asks for another answer; "4321" fails, leaving the
        // user signed out.
        answer("4321");
        assertFalse(HomeScreen.hasLoggedIn);
        home.musicPlayerFavorite.performClick();
        answer(TestSupport.SUBSCRIBER);
        answer("1234");
        // With "1234" as the second answer, sign-in succeeds.
        assertTrue(HomeScreen.hasLoggedIn);
        // The signed-in number is saved under phoneNumber in SplashScreen.PREFS_NAME.
        assertEquals(TestSupport.SUBSCRIBER, RuntimeEnvironment.getApplication()
                .getSharedPreferences(SplashScreen.PREFS_NAME, Context.MODE_PRIVATE).getString("phoneNumber", ""));
        // Signing in also loads subscriber status and the gift list.
        TestSupport.waitFor(() -> HomeScreen.isSubscriber && HomeScreen.notificationList.size() == 1);
    }

    @Test
    public void buyNowOpensBuyNowScreenWithThePlayingSong() {
        start(TestSupport.SUBSCRIBER);
        preview("new_releases_item_2");
        home.musicPlayerBuyNow.performClick();
        Intent intent = next(BuyNowScreen.class);
        assertEquals("new", intent.getStringExtra("ListType"));
        // The second new release gives ListType "new" and zero-based SongPosition 1.
        assertEquals(1, intent.getIntExtra("SongPosition", -1));
        BuyNowScreen buyNow = Robolectric.buildActivity(BuyNowScreen.class, intent).setup().get();
        assertEquals("Love Letter", ((TextView) buyNow.findViewById(R.id.current_song_title)).getText().toString());
    }

    @Test
    public void subscriberHasItsGiftCountedOnTheNotificationBadge() {
        start(TestSupport.SUBSCRIBER);
        TestSupport.waitFor(() -> HomeScreen.isSubscriber && HomeScreen.notificationList.size() == 1);
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.notification).isVisible());
        // The badge text is the number of gifts, "1".
        assertEquals("1", ((TextView) menu.findItem(R.id.notification).getActionView()
                .findViewById(com.mikepenz.actionitembadge.library.R.id.menu_badge)).getText().toString());
        home.onOptionsItemSelected(menu.findItem(R.id.notification));
        next(NotificationActivity.class);
    }

    @Test
    public void nonSubscriberIsNoSubscriberAndHasNoBadge() {
        // isSubscriber is static and outlives tests. Setting it true first means the wait below
        // proves the load cleared it.
        HomeScreen.isSubscriber = true;
        start(TestSupport.NON_SUBSCRIBER);
        TestSupport.waitFor(() -> !HomeScreen.isSubscriber);
        assertFalse(menu().findItem(R.id.notification).isVisible());
    }

    @Test
    public void firstRunTourSteppedToItsEnd() {
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        // The first-run flag is set before the screen opens, so the tour starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
                .putBoolean("isFirstTimeInstall", true).commit();
        open();
        TestSupport.waitFor(() -> HomeScreen.genreList.size() > 0);
        assertTrue(home.showcaseView.isShowing());
        // While the tour shows, list items are disabled and gifts are not yet fetched.
        assertFalse(view("top_hits_item_1").isEnabled());
        assertTrue("gifts wait for the tour's end", HomeScreen.notificationList.isEmpty());
        // Five clicks step through the tour, each given 200 ms of looper time.
        for (int step = 0; step < 5; step++) {
            home.onClick(home.showcaseView);
            idleFor(200);
        }
        assertFalse(home.showcaseView.isShowing());
        assertTrue(view("top_hits_item_1").isEnabled());
        // Finishing the tour clears isFirstTimeInstall and lets the gifts load.
        assertFalse(home.getSharedPreferences("MyPrefsFile", 0).getBoolean("isFirstTimeInstall", true));
        TestSupport.waitFor(() -> HomeScreen.notificationList.size() == 1);
    }

    @Test
    public void pullToRefreshFetchesTheListsTheStartMissed() {
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        // The greedy ".*:" strips everything up to the last colon; for example, a baseUrl ending
        // in ":8080" gives 8080.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        // Stopped before the screen opens, so the first load fails with check_internet and empty
        // lists.
        server.stop();
        open();
        TestSupport.waitFor(() -> home.getString(R.string.check_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HomeScreen.topSongsList.isEmpty());
        // Restarted on the same port, so the app's base URL reaches it again.
        CrbtStandIn again = CrbtStandIn.start(port);
        try {
            home.onRefresh();
            // Five seconds of looper time covers the refresh's delayed work before the wait for
            // its results.
            idleFor(5000);
            TestSupport.waitFor(() -> HomeScreen.topSongsList.size() == 8);
            assertEquals("Lagos Groove", text("top_hits_item_1_text"));
        } finally {
            // Stops the restarted server even when an assertion fails.
            again.stop();
        }
    }

    @Test
    public void searchSeeMoreAndGenreOpenTheirScreens() {
        start(TestSupport.SUBSCRIBER);
        ((SearchView) menu().findItem(R.id.action_search).getActionView()).setQuery("love", true);
        assertEquals("love", next(SearchActivity.class).getStringExtra("searchString"));
        view("see_more_top_hits").performClick();
        assertEquals("seeMoreTopHits", next(SongList.class).getStringExtra("selectedItem"));
        view("see_more_new_releases").performClick();
        assertEquals("seeMoreNewReleases", next(SongList.class).getStringExtra("selectedItem"));
        view("genres_item_3").performClick();
        // genres_item_3 opens the genre tabs at zero-based position 2.
        assertEquals(2, next(TabSliderList.class).getIntExtra("initialFragmentPosition", -1));
    }

    @Test
    public void backTwiceLeaves() {
        start(TestSupport.SUBSCRIBER);
        home.onBackPressed();
        // The first back only toasts click_back.
        assertEquals(home.getString(R.string.click_back), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 2.1 s the earlier press no longer counts, so the next back again only warns.
        idleFor(2100);
        home.onBackPressed();
        assertFalse("the first back is forgotten after two seconds", home.isFinishing());
        home.onBackPressed();
        // A second back soon after a warning finishes the screen.
        assertTrue(home.isFinishing());
    }
}
