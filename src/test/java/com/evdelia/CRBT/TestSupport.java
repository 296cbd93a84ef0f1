package com.evdelia.CRBT;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.CrbtStandIn;

/** Shared by the tests: a fresh server stand-in, the prefs a user leaves behind, and waiting for Volley's answers. */
public final class TestSupport {

    /** A subscriber with an all-callers tone, a special caller's tone and one gift waiting. */
    public static final String SUBSCRIBER = "5551234567";
    /** A subscriber with no tones yet. */
    public static final String NEW_SUBSCRIBER = "5552223333";
    /** A user of the operator who is not subscribed. */
    public static final String NON_SUBSCRIBER = "5554445555";

    private static CrbtStandIn server;

    private TestSupport() {
    }

    /**
     * Starts a new stand-in (stopping the last one), points the app's server setting at it, lets previews play,
     * and empties HomeScreen's static lists, which outlive a test in Robolectric's sandbox.
     */
    public static CrbtStandIn freshServer() {
        HomeScreen.topSongsList.clear();
        HomeScreen.newReleasesList.clear();
        HomeScreen.genreList.clear();
        HomeScreen.myFavorites.clear();
        HomeScreen.notificationList.clear();
        HomeScreen.isSubscriber = false;
        HomeScreen.defaultSubscriptionPrice = "100";
        if (server != null) {
            server.stop();
        }
        server = CrbtStandIn.start(0);
        System.setProperty("crbt.server", server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    /** Leaves MyGlobalPrefsFile as SplashScreen and MainActivity do: NG chosen, and msisdn signed in unless it is empty. */
    public static void prefs(String msisdn) {
        Context context = RuntimeEnvironment.getApplication();
        SplashScreen.globalPreferences = context.getSharedPreferences(SplashScreen.PREFS_NAME, Context.MODE_PRIVATE);
        SplashScreen.globalEditor = SplashScreen.globalPreferences.edit();
        SplashScreen.globalEditor
                .putString("selectedCountyCode", "NG")
                .putString("selectedIP", server.baseUrl() + "/rbt/ToneServlet?")
                .putString("selectedContentIP", server.baseUrl() + "/content/ContentServlet?")
                .putString("phoneNumber", msisdn)
                .putBoolean("hasLoggedIn", msisdn.length() > 0)
                .commit();
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", 0);
        settings.edit().putBoolean("isFirstTimeInstall", false).commit();
    }

    /** Makes the track at url unreachable; from now on a player without a track throws on prepareAsync, as a phone's does. */
    public static void unreachable(String url) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException());
    }

    /** Runs the main looper until condition holds, or fails after about ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
