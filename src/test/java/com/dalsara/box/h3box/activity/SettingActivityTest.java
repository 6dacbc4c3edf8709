/*
 * Tests SettingActivity: the brightness slider reads and writes the system screen-brightness
 * setting, and a hidden last view in the layout acts as a gate. Enough taps on the gate open a
 * password prompt, and each accepted password starts AdjustActivity with its own "adjust" extra.
 * tap synchronises with the static counter in SettingActivity.ClickCounterThread. enter builds on
 * tap: it taps until a new AlertDialog appears, types into it, confirms, and returns the intent
 * that was started, or null.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The slider starts at the screen's brightness and moving it sets the brightness. */
    @Test
    public void sliderMovesTheBrightness() throws Exception {
        // The value is written before the activity is built, so that onCreate finds it when it
        // sets the slider.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SeekBar bar = activity.findViewById(R.id.seekBar);
        assertEquals(200, bar.getProgress());
        bar.setProgress(40);
        // Read back at once with no looper idle, so setProgress must already have written the
        // setting.
        assertEquals(40, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    /** A tap, once its counting thread has counted it. */
    private static void tap(View gate) {
        // The counter is static and another thread raises it, so the target is the current count
        // plus one and not a fixed number.
        int taps = SettingActivity.ClickCounterThread.clickCount + 1;
        gate.performClick();
        StandIns.waitFor(() -> SettingActivity.ClickCounterThread.clickCount >= taps, 1000);
    }

    /** Taps the gate until a password prompt shows (a tap's own count races its check), enters it. */
    private static Intent enter(SettingActivity activity, View gate, String password) {
        // The dialog from before, possibly null, is kept so that a new prompt can be spotted by a
        // change of identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 2 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            tap(gate);
        }
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler, and any activity start it posts, run before the
        // intent queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Six taps within 10 s ask for a password; each of the two opens the service menu in its mode. */
    @Test
    public void hiddenGateOpensServiceMenuOnlyWithItsPasswords() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The content frame's only child is the layout root. The gate is taken as its last child,
        // so adding a view after it would move the gate.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View gate = root.getChildAt(root.getChildCount() - 1);
        // Five taps are one short, as the null check on the dialog just after shows.
        for (int i = 0; i < 5; i++) {
            tap(gate);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A wrong password starts nothing. The sixth tap, made inside enter, is the one that
        // brings up the first prompt.
        assertNull(enter(activity, gate, "12345678"));
        Intent menu = enter(activity, gate, "002888888");
        assertEquals(AdjustActivity.class.getName(), menu.getComponent().getClassName());
        // The first accepted password gives mode "01", and the second one, on a later prompt,
        // gives "02".
        assertEquals("01", menu.getStringExtra("adjust"));
        assertEquals("02", enter(activity, gate, "86185505").getStringExtra("adjust"));
    }
}
