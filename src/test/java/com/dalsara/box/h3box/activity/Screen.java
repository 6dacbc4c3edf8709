/*
 * Drives Robolectric screens the way a user would. find looks up a shown view by its exact text.
 * shown and tap idle the main looper first, so UI work that was posted earlier has already run.
 * Every tap is spaced from the one before through the static lastTap, which all tests in the JVM
 * share. next takes the intent the current activity started, checks its target class and builds
 * that activity, so a test chains screens with tap followed by next.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsara.box.h3box.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a user does on a screen: find a shown text, tap it, type, and follow to the next screen.
 */
final class Screen {
    /**
     * Time of the latest tap in wall-clock ms. It starts at 0, so the first tap in a run doesn't
     * wait.
     */
    private static long lastTap;

    private Screen() {
    }

    /**
     * Searches depth-first in child order and returns the first match. A match needs exactly equal
     * text and isShown, so a view that is hidden, or that sits under a hidden ancestor, is
     * skipped. Returns null when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // The instanceof test in the loop condition lets leaf views skip the loop without a
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View shown(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view showing text, 850 ms after the last tap: the app drops taps closer than 800 ms. */
    static void tap(View root, String text) {
        StandIns.waitFor(() -> System.currentTimeMillis() - lastTap > 850, 2000);
        // The time is recorded before the view is looked up, so a tap whose assertion fails still
        // sets the spacing for the next one.
        lastTap = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // the touch reaches the first clickable view under the finger
        while (!view.isClickable() && view.getParent() instanceof View) {
            // Climbs until a clickable ancestor is found. The decor view's parent is not a View,
            // so the climb stops there and the click goes to the topmost view.
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs whatever the click posted, such as a startActivity or a dialog, before returning.
        ShadowLooper.idleMainLooper();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tapInDialog(String text) {
        // Taps inside the most recently shown dialog.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the app starts its next screen, checks which, and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // An array holds the intent because the lambda can only capture effectively final
        // variables. getNextStartedActivity also takes the intent off the queue, so each call sees
        // a later start.
        Intent[] intent = new Intent[1];
        StandIns.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup() runs the new activity through create, start and resume so that it can be
        // searched and tapped at once.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
