/*
 * Drives the app in Robolectric. It resets the server through TestSupport and builds SplashScreen.
 * It then waits for the intent that SplashScreen starts, builds that activity from the intent and
 * prints it. If that screen is MainActivity, it clicks sign-in without typing a number, so signIn
 * goes straight to goOn. Next it follows the new intent and waits until HomeScreen.topSongsList
 * has entries or the screen is finishing. Finally it prints that screen.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: the README's run command. Starts the server stand-in and runs the app in Robolectric
 * from SplashScreen through the screens it hands on to, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        TestSupport.freshServer();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash);
        Intent next = nextScreen(splash);
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        TestSupport.waitFor(() -> true);
        show(screen);
        if (screen instanceof MainActivity) {
            screen.findViewById(R.id.sign_in_button).performClick();
            next = nextScreen(screen);
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // A final copy for the lambda below, since screen is reassigned and cannot be
            // captured.
            final Activity home = screen;
            TestSupport.waitFor(() -> !HomeScreen.topSongsList.isEmpty() || home.isFinishing());
            show(screen);
        }
    }

    private static Intent nextScreen(Activity activity) {
        // peekNextStartedActivity leaves the intent queued for polling, and getNextStartedActivity
        // then takes it off.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Expects an explicit intent whose component names a class that can be loaded; the
            // unchecked cast assumes that class is an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        // Uses the support action bar's title when the screen has one, and the window title
        // otherwise.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + title);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false for a view that is hidden itself or sits under a hidden parent, so
        // whole hidden subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Prints the non-empty text of every visible TextView, including buttons and edit fields,
        // depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
