package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CrbtStandIn;

/** The splash job: the CAH's country list stored, and the next screen chosen by sign-in state. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Runs SplashScreen until it hands on, and gives the one screen it started. */
    private static String nextScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        String next = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second screen started", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void storesCountriesAndOpensSignInOrHomeBySignInState() {
        CrbtStandIn server = TestSupport.freshServer();
        assertEquals(MainActivity.class.getName(), nextScreen());

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyGlobalPrefsFile", 0);
        assertEquals("[\"NG\",\"GH\"]", prefs.getString("countryCodeList", ""));
        List<CountryDetails> countries = new Gson().fromJson(prefs.getString("countryList", ""),
                new TypeToken<List<CountryDetails>>() { }.getType());
        assertEquals(2, countries.size());
        CountryDetails gh = countries.get(1);
        assertEquals("GH", gh.getCountryCode());
        assertEquals(server.baseUrl() + "/rbt/ToneServlet?", gh.getCountryIP());
        assertEquals(server.baseUrl() + "/content/ContentServlet?", gh.getCountryContentIP());
        assertEquals(server.baseUrl() + "/pm?", gh.getPhoneManagerIP());

        TestSupport.prefs(TestSupport.SUBSCRIBER);
        assertEquals(HomeScreen.class.getName(), nextScreen());

        prefs.edit().putBoolean("hasLoggedIn", false).commit();
        assertEquals("a subscriber signed out signs in once", MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void serverDownShowsErrorToastAndCloses() {
        TestSupport.freshServer().stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, couldn't load the application. Try again later", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
