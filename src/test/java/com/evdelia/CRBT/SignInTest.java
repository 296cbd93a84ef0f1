/*
 * Tests sign-in on MainActivity after SplashScreen, the Android add-account path that ends at
 * LoggedIn, and ContentObserverService's contact-change sync request. signInScreen lets
 * SplashScreen run until it starts the next screen, then builds MainActivity. enter types a
 * number, clicks sign in, optionally answers the PIN dialog and idles the main looper. Sign-in
 * state is read back from the preferences file named SplashScreen.PREFS_NAME. The add-account test
 * binds AccountAuthenticatorService, collects the authenticator's answers and follows the returned
 * intent through MainActivity to LoggedIn.
 */
package com.evdelia.CRBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import standin.CrbtStandIn;

/** Sign-in on MainActivity, Android's "add account" through LoggedIn, and ContentObserverService's sync. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The Robolectric application; its preferences, account manager and content resolver are the
     * ones the app code uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CrbtStandIn server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        // Mode 0 is MODE_PRIVATE; this is the file the app writes the chosen country, server
        // addresses and sign-in state into.
        prefs = app.getSharedPreferences(SplashScreen.PREFS_NAME, 0);
    }

    /** Runs SplashScreen (it stores the country list) and opens MainActivity with intent, or as the splash hands on. */
    private static MainActivity signInScreen(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // An explicit intent, as on the add-account path, replaces the splash's one so its extras
        // reach MainActivity; the splash still runs first to store the country list.
        return Robolectric.buildActivity(MainActivity.class, intent != null ? intent : next).setup().get();
    }

    /** Types the number, taps sign in and, when otp is given, enters it in the PIN dialog. */
    private static void enter(MainActivity main, String number, String otp) {
        ((EditText) main.findViewById(R.id.phone_number)).setText(number);
        main.findViewById(R.id.sign_in_button).performClick();
        if (otp != null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.userInput)).setText(otp);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the work that sign-in and the PIN button post to the main looper, so prefs and
        // started activities are settled when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class name of the next activity this one started; this removes it from the queue.
     */
    private static String nextScreen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void countryChosenAndSignedInOpensHome() {
        MainActivity main = signInScreen(null);
        ((Spinner) main.findViewById(R.id.country_list)).setSelection(1);
        // Lets the spinner's selection listener run; index 1 is the country saved below as "GH".
        shadowOf(Looper.getMainLooper()).idle();
        enter(main, TestSupport.SUBSCRIBER, "1234");

        // "selectedCountyCode" is spelled as the app stores it.
        assertEquals("GH", prefs.getString("selectedCountyCode", ""));
        // The saved tone and content addresses are the server base URL plus a servlet path ending
        // in "?".
        assertEquals(server.baseUrl() + "/rbt/ToneServlet?", prefs.getString("selectedIP", ""));
        assertEquals(server.baseUrl() + "/content/ContentServlet?", prefs.getString("selectedContentIP", ""));
        assertEquals(TestSupport.SUBSCRIBER, prefs.getString("phoneNumber", ""));
        assertTrue(prefs.getBoolean("hasLoggedIn", false));
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());

        // HomeScreen asks the saved tone server whether the signed-in number subscribes
        Robolectric.buildActivity(HomeScreen.class, home).setup();
        // HomeScreen.isSubscriber is a static flag set once the subscription check returns.
        TestSupport.waitFor(() -> HomeScreen.isSubscriber);
    }

    @Test
    public void shortNumberOrWrongPinDoesNotSignInAndEmptyGoesOnUnsigned() {
        MainActivity main = signInScreen(null);
        // The nine-digit number is rejected with the invalid_no toast, and no PIN dialog is
        // opened.
        enter(main, "555123456", null);
        assertEquals(main.getString(R.string.invalid_no), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "4321" does not match the PIN accepted as "1234" elsewhere, so nothing is saved and
        // MainActivity stays open.
        enter(main, TestSupport.SUBSCRIBER, "4321");
        assertFalse(prefs.getBoolean("hasLoggedIn", false));
        assertEquals("", prefs.getString("phoneNumber", ""));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // An empty number skips sign-in: HomeScreen opens with hasLoggedIn still false.
        enter(main, "", null);
        assertEquals(HomeScreen.class.getName(), nextScreen(main));
        assertFalse(prefs.getBoolean("hasLoggedIn", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void addAccountSignsInThroughLoggedIn() throws Exception {
        String type = app.getString(R.string.ACCOUNT_TYPE);
        List<Bundle> answers = new ArrayList<>();
        // onResult collects each answer: the first carries the login intent and the second the new
        // account's name and type; any onError fails the test.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle result) {
                answers.add(result);
            }
            @Override public void onRequestContinued() {
            }
            @Override public void onError(int code, String message) {
                fail(message);
            }
        };
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class).create().get();
        // onBind with ACTION_AUTHENTICATOR_INTENT yields the authenticator binder; addAccount
        // replies through response instead of returning a value.
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(response, type, null, null, new Bundle());
        Intent login = answers.get(0).getParcelable(AccountManager.KEY_INTENT);

        MainActivity main = signInScreen(login);
        enter(main, TestSupport.SUBSCRIBER, "1234");
        Intent next = shadowOf(main).getNextStartedActivity();
        // On the add-account path a successful sign-in leads to LoggedIn rather than HomeScreen.
        assertEquals(LoggedIn.class.getName(), next.getComponent().getClassName());

        LoggedIn loggedIn = Robolectric.buildActivity(LoggedIn.class, next).setup().get();
        assertEquals(TestSupport.SUBSCRIBER, ((TextView) loggedIn.findViewById(R.id.textView2)).getText().toString());
        // LoggedIn must add exactly one account of the app's type and send the second answer.
        assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
        assertEquals(2, answers.size());
        assertEquals(TestSupport.SUBSCRIBER, answers.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, answers.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(ContentObserverService.class.getName(),
                shadowOf(loggedIn).getNextStartedService().getComponent().getClassName());
        Account account = AccountManager.get(app).getAccountsByType(type)[0];
        // Counts contact sync requests before LoggedIn runs again with the same intent; the
        // account already exists, so exactly one more request is expected.
        int syncs = ShadowContentResolver.getStatus(account, "com.android.contacts").syncRequests;
        Robolectric.buildActivity(LoggedIn.class, next).setup();
        assertEquals("the account there already is synced", syncs + 1, ShadowContentResolver.getStatus(account, "com.android.contacts").syncRequests);
    }

    @Test
    public void contactsChangeWhileWatchingAsksSync() {
        Account account = new Account("Contacts Demo", app.getString(R.string.ACCOUNT_TYPE));
        // Registers the account the service's sync requests target, using LoggedIn's password.
        AccountManager.get(app).addAccountExplicitly(account, LoggedIn.pass, null);
        ServiceController<ContentObserverService> service = Robolectric.buildService(ContentObserverService.class).create();

        // A change to the contacts URI while the service is created must produce one sync request.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.android.contacts").syncRequests);

        // After destroy the observer is gone, so a further change leaves the count at 1.
        service.destroy();
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.android.contacts").syncRequests);
    }
}
