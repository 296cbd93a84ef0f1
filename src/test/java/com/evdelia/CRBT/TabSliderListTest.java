package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The genre screen: TabSliderList's tabs of ViewPagerContentFragment, reached from HomeScreen's genre tap. */
@RunWith(RobolectricTestRunner.class)
public class TabSliderListTest {
    private final List<ActivityController<?>> started = new ArrayList<>();
    private TabSliderList genres;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TabSliderList.order = null;
    }

    @After
    public void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    /** HomeScreen loads its lists, the genre at slot (1-based) is tapped, and TabSliderList starts with that intent. */
    private void openGenre(String msisdn, int slot) {
        TestSupport.prefs(msisdn);
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        started.add(home);
        TestSupport.waitFor(() -> HomeScreen.genreList.size() == 5);
        home.get().findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("genres_item_" + slot, "id", RuntimeEnvironment.getApplication().getPackageName())).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<TabSliderList> c = Robolectric.buildActivity(TabSliderList.class, intent).setup();
        started.add(c);
        genres = c.get();
        TestSupport.waitFor(() -> genres.findViewById(R.id.genres_whole_screen).getVisibility() == View.VISIBLE);
    }

    private View page(int tab) {
        return genres.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    private ListView list(int tab) {
        return (ListView) page(tab).findViewById(R.id.list);
    }

    private String column(int tab, boolean price) {
        StringBuilder s = new StringBuilder();
        ListView l = list(tab);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Song song = (Song) l.getAdapter().getItem(i);
            s.append(i > 0 ? "," : "").append(price ? song.getPrice() : song.getTitle());
        }
        return s.toString();
    }

    private void tap(int tab, int row) {
        ListView l = list(tab);
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        TestSupport.waitFor(() -> TabSliderList.mp.isPlaying());
    }

    @Test
    public void eachGenreShowsItsSongsInItsTab() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
                .putString("favorites_list", "[{\"vcode\":\"1008\",\"title\":\"Golden Hour\"}]").commit();
        openGenre(TestSupport.SUBSCRIBER, 4);
        assertEquals(3, TabSliderList.pager.getCurrentItem());
        assertEquals("Pop", TabSliderList.adapter.getPageTitle(3));
        assertEquals("Lagos Groove,Harmattan Breeze", column(0, false));
        assertEquals("Morning Light,Grace Anthem,Rise Up Again", column(1, false));
        assertEquals("Dance All Night,Golden Hour,Love Letter", column(3, false));
        View row = list(3).getAdapter().getView(1, null, list(3));
        assertEquals("Golden Hour", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Zara Lee", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        assertEquals(R.drawable.favorite_filled,
                shadowOf(((ImageView) row.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, page(3).findViewById(R.id.genre_list_empty).getVisibility());
        TextView empty = (TextView) page(4).findViewById(R.id.genre_list_empty);
        assertEquals(0, list(4).getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(genres.getString(R.string.no_song_in_genre), empty.getText().toString());
    }

    @Test
    public void previewFavouriteAndBuyNowOfAGenreSong() {
        openGenre(TestSupport.SUBSCRIBER, 4);
        tap(3, 1);
        assertEquals("Golden Hour", TabSliderList.musicPlayerSongTitle.getText().toString());
        Song golden = HomeScreen.genreList.get(3).getSong_list().get(1);
        assertEquals(DataSource.toDataSource(golden.getFile_path()), shadowOf(TabSliderList.mp).getDataSource());
        assertEquals(genres.getString(R.string.nigerian_naira) + "100", TabSliderList.musicPlayerSongPrice.getText().toString());
        TabSliderList.musicPlayerPlayPause.performClick();
        assertFalse(TabSliderList.mp.isPlaying());
        TabSliderList.musicPlayerPlayPause.performClick();
        assertTrue(TabSliderList.mp.isPlaying());
        list(3).performItemClick(null, 1, 1);
        assertFalse(TabSliderList.mp.isPlaying());
        MediaPlayer first = TabSliderList.mp;
        tap(3, 1);
        tap(3, 0);
        assertEquals("the last player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        tap(3, 1);

        TabSliderList.musicPlayerFavorite.performClick();
        assertTrue(golden.isIs_favorite());
        assertEquals("1008", HomeScreen.myFavorites.get(0).getVcode());
        assertTrue(HomeScreen.settings.getString("favorites_list", "").contains("Golden Hour"));
        TabSliderList.musicPlayerFavorite.performClick();
        assertFalse(golden.isIs_favorite());
        assertTrue(HomeScreen.myFavorites.isEmpty());
        assertFalse(HomeScreen.settings.getString("favorites_list", "").contains("Golden Hour"));

        TabSliderList.musicPlayerBuyNow.performClick();
        Intent buy = shadowOf(genres).getNextStartedActivity();
        assertEquals("gen", buy.getStringExtra("ListType"));
        assertEquals("3", buy.getStringExtra("GenrePosition"));
        ActivityController<BuyNowScreen> c = Robolectric.buildActivity(BuyNowScreen.class, buy).setup();
        started.add(c);
        assertEquals("Golden Hour", ((TextView) c.get().findViewById(R.id.current_song_title)).getText().toString());
        MediaPlayer last = TabSliderList.mp;
        started.remove(1).pause().stop().destroy();
        assertEquals("released when the screen goes", ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void sortByPriceRefetchesEachGenreInPriceOrder() {
        openGenre(TestSupport.SUBSCRIBER, 1);
        genres.onOptionsItemSelected(new RoboMenuItem(R.id.priceLowtoHigh));
        TestSupport.waitFor(() -> column(0, true).equals("50,150"));
        assertEquals("30,30,100", column(2, true));
        genres.onOptionsItemSelected(new RoboMenuItem(R.id.priceHighToLow));
        TestSupport.waitFor(() -> column(0, true).equals("150,50"));
        assertEquals("200,150,100", column(3, true));
        assertEquals("Lagos Groove", HomeScreen.genreList.get(0).getSong_list().get(0).getTitle());
    }

    /** Types text into the latest dialog's input and presses its OK. */
    private static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.userInput)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteOrBuyNowWhileSignedOutAsksToSignIn() {
        openGenre("", 2);
        tap(1, 0);
        TabSliderList.musicPlayerFavorite.performClick();
        assertFalse(HomeScreen.genreList.get(1).getSong_list().get(0).isIs_favorite());
        answer("555123");
        assertEquals(genres.getString(R.string.invalid_no), ShadowToast.getTextOfLatestToast());
        assertFalse(HomeScreen.hasLoggedIn);
        TabSliderList.musicPlayerBuyNow.performClick();
        assertNull(shadowOf(genres).getNextStartedActivity());
        answer(TestSupport.NEW_SUBSCRIBER);
        answer("1234");
        assertTrue(HomeScreen.hasLoggedIn);
        assertEquals(TestSupport.NEW_SUBSCRIBER, SplashScreen.globalPreferences.getString("phoneNumber", ""));
        assertEquals(TestSupport.NEW_SUBSCRIBER, HomeScreen.userPhoneNumber.getText().toString());
        TabSliderList.musicPlayerBuyNow.performClick();
        assertEquals("gen", shadowOf(genres).getNextStartedActivity().getStringExtra("ListType"));
    }
}
