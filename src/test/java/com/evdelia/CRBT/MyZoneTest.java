/*
 * Tests MyZone and HelpActivity by opening them from HomeScreen's navigation drawer, with a fresh
 * CrbtStandIn server for each test. fromDrawer saves the msisdn through TestSupport.prefs, builds
 * HomeScreen and waits for its first load. It then clicks a drawer row and builds whichever
 * activity the resulting intent names. MyZone tests also wait for the loading view to hide before
 * they read the subscription message, the validity date and the two tone adapters.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CrbtStandIn;

/** MyZone and HelpActivity, reached from HomeScreen's drawer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyZoneTest {

    /**
     * Kept so a test can read baseUrl or stop the server partway through.
     */
    private CrbtStandIn server;
    /**
     * tearDown dereferences this, so every test must build HomeScreen, through fromDrawer or by
     * itself, before it ends.
     */
    private ActivityController<HomeScreen> home;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @After
    public void tearDown() {
        // Only HomeScreen's controller is walked through pause, stop and destroy; the screens
        // built from the drawer are not held.
        home.pause().stop().destroy();
    }

    /** HomeScreen for msisdn, then the drawer's item at position; returns the screen it starts. */
    private <T extends Activity> T fromDrawer(String msisdn, int position, Class<T> screen) {
        TestSupport.prefs(msisdn);
        home = Robolectric.buildActivity(HomeScreen.class).setup();
        // HomeScreen.topSongsList is static, and a non-empty list marks HomeScreen's first load as
        // finished before the drawer is used.
        TestSupport.waitFor(() -> !HomeScreen.topSongsList.isEmpty());
        ListView drawer = (ListView) home.get().findViewById(R.id.drawer_list);
        // performItemClick needs a row view, so one is built from the drawer's own adapter; the
        // position is also passed as the row id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // getNextStartedActivity removes the intent from the shadow's queue; the same intent then
        // builds the screen, so its extras carry over.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private MyZone zone(String msisdn) {
        MyZone zone = fromDrawer(msisdn, 0, MyZone.class);
        // MyZone loads its data off the main thread, and wholeScreenLoading becomes GONE once that
        // finishes.
        TestSupport.waitFor(() -> zone.wholeScreenLoading.getVisibility() == View.GONE);
        return zone;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ToneQryListAdapter adapter, int id) {
        // Reads row 0 only; null convertView and parent make the adapter build a fresh row.
        return ((TextView) adapter.getView(0, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void subscriberSeesSubscriptionValidUntilAndBothLists() {
        MyZone zone = zone(TestSupport.SUBSCRIBER);
        assertEquals(zone.getString(R.string.subscription), text(zone, R.id.subs_msg));
        assertEquals("01-07-2025", text(zone, R.id.valid_upto)); // renewed 01-06-2025, valid 30 days
        assertEquals(1, zone.allAdapter.getCount());
        assertEquals("Lagos Groove", rowText(zone.allAdapter, R.id.title));
        // All-tones rows hide callerId, while special rows show it (compare the splAdapter check
        // below).
        assertEquals(View.GONE, zone.allAdapter.getView(0, null, null).findViewById(R.id.callerId).getVisibility());
        assertEquals(1, zone.splAdapter.getCount());
        assertEquals("Dance All Night", rowText(zone.splAdapter, R.id.title));
        assertEquals("Caller: 5559876543", rowText(zone.splAdapter, R.id.callerId));
    }

    @Test
    public void nonSubscriberIsToldSo() {
        MyZone zone = zone(TestSupport.NON_SUBSCRIBER);
        assertEquals(zone.getString(R.string.non_subscriber), text(zone, R.id.subs_msg));
        assertEquals(View.GONE, zone.findViewById(R.id.valid_upto).getVisibility());
        assertEquals(0, zone.allAdapter.getCount());
    }

    @Test
    public void newSubscriberHasNoTonesYet() {
        MyZone zone = zone(TestSupport.NEW_SUBSCRIBER);
        assertEquals(zone.getString(R.string.no_tones_yet), text(zone, R.id.subs_msg));
        assertEquals(0, zone.allAdapter.getCount() + zone.splAdapter.getCount());
    }

    @Test
    public void serverDownShowsTheErrorPage() {
        TestSupport.prefs(TestSupport.SUBSCRIBER);
        home = Robolectric.buildActivity(HomeScreen.class).setup();
        TestSupport.waitFor(() -> !HomeScreen.topSongsList.isEmpty());
        // The server stops only after HomeScreen has loaded, so only MyZone's request fails.
        server.stop();
        MyZone zone = Robolectric.buildActivity(MyZone.class, new Intent(home.get(), MyZone.class)).setup().get();
        // On failure MyZone replaces its content, so my_zone_full_layout disappearing from the
        // view tree signals the error page.
        TestSupport.waitFor(() -> zone.findViewById(R.id.my_zone_full_layout) == null);
        assertEquals(zone.getString(R.string.page_error), text(zone, R.id.whole_screen_error));
    }

    @Test
    public void helpLoadsTheFaqFromTheServerSetting() {
        HelpActivity help = fromDrawer(TestSupport.SUBSCRIBER, 2, HelpActivity.class);
        // The FAQ address is the server base URL plus "/cah/faq.html", which shows that
        // HelpActivity builds it from the saved server setting.
        assertEquals(server.baseUrl() + "/cah/faq.html", shadowOf(help.helpWebView).getLastLoadedUrl());
    }
}
