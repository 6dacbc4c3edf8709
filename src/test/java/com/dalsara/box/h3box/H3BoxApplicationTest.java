/*
 * Checks the app's start and its process-wide handlers. Robolectric creates the application before
 * each test, so the start's effects (muted streams, the crash handler, the base URL) are already
 * in place; HomeStart then supplies Wi-Fi, battery, a stored location and running services so home
 * and the status-bar overlay show real values. The crash test calls the installed handler directly
 * and reads the alarm it leaves behind.
 */
package com.dalsara.box.h3box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Process;
import android.view.View;

import com.dalsara.box.core.entity.Time;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.AudioUtils;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.activity.HomeActivity;
import com.dalsara.box.h3box.util.UnCeHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class H3BoxApplicationTest {

    /**
     * Each test's home screen and services are torn down so that none carries into the next.
     */
    @After
    public void close() {
        HomeStart.close();
    }

    /** The start: the app mutes ring and alarm, installs its crash handler, home and the status bar show. */
    @Test
    public void startShowsHomeAndTheStatusBar() {
        // Ring and alarm are at 0 before the test touches anything, so the start muted them.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCeHandler);

        // The window's whole view tree is read, so the status texts come from the activity itself
        // and not from the overlay.
        View home = HomeStart.launch("H3-Clinic", "440305").getWindow().getDecorView();
        // The temperature appears only after the weather arrives, so the test waits for "°C"
        // before reading.
        HomeStart.await(() -> HomeStart.shows(home).contains("°C"));
        String shown = HomeStart.shows(home);
        // shows prints a list, "[a, b, ...]": time, today's date, the stored city, the Wi-Fi name,
        // then the temperature, which may be negative.
        assertTrue(shown, shown.matches("\\[\\d\\d:\\d\\d, " + new Time(Calendar.getInstance()).getDate() + ", 深圳市, H3-Clinic, -?\\d+°C, .*"));
        String bar = HomeStart.shows(HomeStart.overlay());
        // The overlay shows the 85% battery level that HomeStart.system set, and today's date in
        // the year-month-day format.
        assertTrue(bar, bar.contains("85%") && bar.contains(new SimpleDateFormat("yyyy年M月d日").format(new Date())));
    }

    /** Muting media keeps its volume, which unmuting brings back. */
    @Test
    public void muteSilencesMediaAndUnmuteRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AudioUtils.setMute(app, true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AudioUtils.setMute(app, false);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The network setting screen's stored address wins over the fixed one at the next start. */
    @Test
    public void storedBaseUrlWinsAtTheNextStart() {
        // Without a stored value the fixed default is in effect.
        assertEquals("http://192.168.1.100:8080/hxk/", Http.BASE_URL);
        SPUtils.pushString("BASE_URL", StandIns.SERVER.getBaseUrl());
        // Calling onCreate again reruns the start, which now reads the stored address.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(StandIns.SERVER.getBaseUrl(), Http.BASE_URL);
    }

    /** A crash finishes the screens, ends the process and has the alarm open home again. */
    @Test
    public void crashRelaunchesHome() {
        HomeActivity home = HomeStart.launch("H3-Clinic", "440305");
        // Calls the installed handler directly, as the thread would on an uncaught exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent is unwrapped to the intent it holds, which must name
        // HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
