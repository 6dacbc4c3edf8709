/*
 * Checks the status bar overlay that the app's services draw. HomeStart.system starts the app,
 * runServices runs its services and shows reads the overlay's texts. send delivers a broadcast and
 * lets the main looper and the services handle it before reading. One test follows pause, battery
 * change, resume and stop; the other follows time zone changes.
 */
package com.dalsara.box.h3box.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.dalsara.box.h3box.HomeStart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class StatusBarServiceTest {

    @After
    public void close() {
        HomeStart.close();
    }

    /**
     * The looper is idled once so the broadcast is delivered, then the services run, then the
     * looper is idled again so their view updates land before the text is read.
     */
    private static String send(Application app, Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        HomeStart.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        return HomeStart.shows(HomeStart.overlay());
    }

    /** The app's start shows the overlay; the home app's broadcasts pause, resume and remove it. */
    @Test
    public void overlayFollowsTheHomeAppsBroadcasts() {
        Application app = HomeStart.system("H3-Clinic");
        HomeStart.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = HomeStart.shows(HomeStart.overlay());
        // The overlay shows the battery percentage, then weekday and time separated by three
        // spaces, then the date.
        assertTrue(shown, shown.matches("\\[85%, " + new SimpleDateFormat("EEEE").format(new Date()) + "   \\d\\d:\\d\\d, "
                + new SimpleDateFormat("yyyy年M月d日").format(new Date()) + "]"));

        // While paused, the battery change below must leave the shown text exactly as it was.
        send(app, new Intent("com.dalsara.home.STATUS_BAR_PAUSE"));
        // Capacity and the broadcast's level are both set to 40, so the result does not depend on
        // which one the service reads.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        assertEquals(shown, send(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)));
        // Resuming must show the level that changed while the overlay was paused.
        assertTrue(send(app, new Intent("com.dalsara.home.STATUS_BAR_START")).startsWith("[40%, "));
        send(app, new Intent("com.dalsara.home.STATUS_BAR_STOP"));
        assertNull(HomeStart.overlay());
    }

    /** A time-zone change shows the new zone's weekday, time and date at once. */
    @Test
    public void overlayFollowsATimeZoneChange() {
        Application app = HomeStart.system("H3-Clinic");
        HomeStart.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Etc/GMT+12 is UTC−12 and Etc/GMT-14 is UTC+14. They lie 26 hours apart, so they
            // always fall on different dates, and a date left over from the first zone would fail
            // the second.
            for (String id : new String[]{"Etc/GMT+12", "Etc/GMT-14"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                String shown = send(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
                Date now = new Date();
                // Only the hour is compared, so a minute that turns between the send and this
                // check does not fail the test.
                assertTrue(shown, shown.contains(new SimpleDateFormat("EEEE   HH:").format(now))
                        && shown.contains(new SimpleDateFormat("yyyy年M月d日").format(now)));
            }
        } finally {
            // The default time zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
