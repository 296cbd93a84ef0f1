/*
 * Runs searches from HomeScreen's options-menu SearchView and checks SearchActivity's Songs, Album
 * and Artist tabs, the preview player, the Buy Now hand-off, price sorting and the no-match and
 * server-failure paths. Every activity is built through start, which records its controller so
 * tearDown can destroy all of them, newest first. search submits a keyword on HomeScreen, checks
 * the searchString extra, starts SearchActivity from that intent and waits for the static
 * viewPager to show. tab selects an action-bar tab and returns the page fragment's view. Tests
 * read SearchActivity's static player fields (mp, musicPlayerSongTitle, musicPlayerBuyNow,
 * musicPlayerPlayPause) directly.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.CrbtStandIn;

/** SearchActivity and its Songs, Album and Artist tabs, reached from HomeScreen's search view. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Controllers are kept in creation order, so the list's end holds the newest screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private CrbtStandIn server;
    private HomeScreen home;
    private SearchActivity search;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        home = start(HomeScreen.class, null);
    }

    @After
    public void tearDown() {
        // Walking backwards destroys BuyNowScreen and SearchActivity instances before the
        // HomeScreen that started them.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // With a null intent, Robolectric supplies a default one for the type.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Submits keyword in the search view of the activity's menu; returns the screen it started. */
    private static Intent submit(Activity activity, String keyword) {
        // A bare MenuBuilder gives onCreateOptionsMenu a menu to inflate into, so the
        // action_search SearchView exists without a real action bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(keyword, true);
        // setQuery with submit true fires the query listener, which starts the next screen; its
        // intent is taken off the shadow's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Searches keyword from HomeScreen and waits for the results. */
    private void search(String keyword) {
        Intent intent = submit(home, keyword);
        assertEquals(keyword, intent.getStringExtra("searchString"));
        search = start(SearchActivity.class, intent);
        // Results load asynchronously, and the static viewPager becomes VISIBLE once they are in.
        TestSupport.waitFor(() -> SearchActivity.viewPager.getVisibility() == View.VISIBLE);
    }

    /** Selects the tab and returns its page. */
    private View tab(int position) {
        search.getSupportActionBar().selectTab(search.getSupportActionBar().getTabAt(position));
        // Idling the main looper runs the tab listener's posted work, so the pager's current item
        // matches the selected tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, SearchActivity.viewPager.getCurrentItem());
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment.
        return search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static String titles(View page) {
        ListView list = (ListView) page.findViewById(R.id.lv_searchdata);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins titles with commas and no spaces: two rows give "Morning Light,Grace Anthem",
            // and an empty list gives "".
            s.append(i > 0 ? "," : "").append(((Song) list.getAdapter().getItem(i)).getTitle());
        }
        return s.toString();
    }

    private static Song song(View page, int row) {
        return (Song) ((ListView) page.findViewById(R.id.lv_searchdata)).getAdapter().getItem(row);
    }

    private static void tap(View page, int row) {
        ListView list = (ListView) page.findViewById(R.id.lv_searchdata);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Advancing the main looper 100 ms lets the queued preview work run, so mp reports playing
        // before the test checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void resultsShowInTheSongsAlbumAndArtistTabs() {
        search("light");
        assertEquals("Results for \"light\"", search.getSupportActionBar().getTitle().toString());
        assertEquals("Album", search.getSupportActionBar().getTabAt(1).getText().toString());
        View songs = tab(0);
        assertEquals("Morning Light", titles(songs));
        ListView list = (ListView) songs.findViewById(R.id.lv_searchdata);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ada Obi", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        // The Album tab can list titles the Songs tab did not return for the same keyword.
        assertEquals("Morning Light,Grace Anthem", titles(tab(1)));
        View artists = tab(2);
        assertEquals("", titles(artists));
        assertEquals(View.VISIBLE, artists.findViewById(R.id.search_list_empty).getVisibility());

        // A second search from HomeScreen replaces the search field, so the tab lookups that
        // follow read the new SearchActivity.
        search("love letter");
        assertEquals("Love Letter", titles(tab(0)));
    }

    @Test
    public void previewAndBuyNowFromEachTab() {
        // Each case holds the keyword, the tab index, the ListType extra Buy Now must carry and
        // the title at row 1 of that tab.
        String[][] cases = {{"love", "0", "searchSongs", "Love Letter"}, {"light", "1", "searchAlbum", "Grace Anthem"},
                {"zara", "2", "searchArtist", "Love Letter"}};
        for (String[] c : cases) {
            search(c[0]);
            tap(tab(Integer.parseInt(c[1])), 1);
            assertTrue(SearchActivity.mp.isPlaying());
            assertEquals(c[3], SearchActivity.musicPlayerSongTitle.getText().toString());
            SearchActivity.musicPlayerBuyNow.performClick();
            Intent buy = shadowOf(search).getNextStartedActivity();
            assertEquals(c[2], buy.getStringExtra("ListType"));
            BuyNowScreen screen = start(BuyNowScreen.class, buy);
            assertEquals(c[3], ((TextView) screen.findViewById(R.id.current_song_title)).getText().toString());
        }
        // After the loop these clicks toggle the preview started by the last case.
        SearchActivity.musicPlayerPlayPause.performClick();
        assertFalse(SearchActivity.mp.isPlaying());
        SearchActivity.musicPlayerPlayPause.performClick();
        assertTrue(SearchActivity.mp.isPlaying());
    }

    @Test
    public void eachTabsSongPlaysAgainAfterAnotherTabsOneAndABadAddressLeavesNoWait() {
        // "t" must give each tab at least two rows, because rows 1 and 0 are both tapped.
        search("t");
        View[] pages = {tab(0), tab(1), tab(2)};
        MediaPlayer last = null;
        // Visiting the tabs twice in the order 0,1,2 checks that a tab's song plays again after
        // another tab's song has used the player.
        for (int i : new int[] {0, 1, 2, 0, 1, 2}) {
            tap(pages[i], 1);
            assertTrue(SearchActivity.mp.isPlaying());
            assertEquals(song(pages[i], 1).getTitle(), SearchActivity.musicPlayerSongTitle.getText().toString());
            // Each new preview must leave the previous MediaPlayer in END, i.e. released.
            if (last != null) assertEquals("the last player is released", ShadowMediaPlayer.State.END, shadowOf(last).getState());
            last = SearchActivity.mp;
            // A second tap on the playing row pauses it rather than restarting it.
            tap(pages[i], 1);
            assertFalse(SearchActivity.mp.isPlaying());
        }
        for (View page : pages) {
            // TestSupport.unreachable makes row 0's file path fail, and afterwards no wait dialog
            // may still be showing.
            TestSupport.unreachable(song(page, 0).getFile_path());
            tap(page, 0);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void sortByPriceOrdersTheSongsNumerically() {
        search("love");
        assertEquals("Love in Accra,Love Letter", titles(tab(0)));
        // The two sort items reorder the already-loaded Songs tab in place; the list is read back
        // through a fresh tab lookup.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.priceHighToLow));
        assertEquals("Love Letter,Love in Accra", titles(tab(0)));
        search.onOptionsItemSelected(new RoboMenuItem(R.id.priceLowtoHigh));
        assertEquals("Love in Accra,Love Letter", titles(tab(0)));
    }

    @Test
    public void aNewSearchFromTheResultsReplacesThem() {
        search("light");
        // Submitting from SearchActivity itself starts a new SearchActivity and finishes the
        // current one, as the next assert shows.
        Intent again = submit(search, "zara");
        assertEquals("zara", again.getStringExtra("searchString"));
        assertTrue(search.isFinishing());
        search = start(SearchActivity.class, again);
        TestSupport.waitFor(() -> SearchActivity.viewPager.getVisibility() == View.VISIBLE);
        assertEquals("", titles(tab(0)));
        // "zara" matches no song title but three artists' songs.
        assertEquals("Golden Hour,Love Letter,Dance All Night", titles(tab(2)));
    }

    @Test
    public void noMatchShowsTheEmptyViewAndAServerFailureAToast() {
        search("xyz");
        for (int i = 0; i < 3; i++) {
            View page = tab(i);
            assertEquals("", titles(page));
            assertEquals(View.VISIBLE, page.findViewById(R.id.search_list_empty).getVisibility());
        }
        // Stopping the server after a successful search makes the next search's failure show a
        // toast instead of the pager.
        server.stop();
        search("love");
        assertEquals("Sorry could not load the results. Try Later.", ShadowToast.getTextOfLatestToast());
    }
}
