/*
 * Tests the home screen in a Chinese landscape configuration, launched through HomeStart, against
 * the stub server reached through the JVM proxy. The tests change the default time zone and the
 * proxy port, so the @After method closes the screen and restores both for later tests. The
 * dashboard test sends the clock, date and Wi-Fi broadcasts itself and idles the main looper after
 * each. The almanac test moves the proxy to force one failed call, and the boot video test gives
 * the player a fixed duration so playback ends.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.dalsara.box.core.entity.Time;
import com.dalsara.box.core.util.CalendarUtil;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.HomeStart;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.service.LocationTask;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class HomeActivityTest {
    /**
     * Captured when the test instance is made, before any test sets another zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() {
        HomeStart.close();
        TimeZone.setDefault(zone);
        // Undoes the port change made in dateTapShowsTodaysAlmanac, which could fail before
        // restoring the port itself.
        System.setProperty("http.proxyPort", String.valueOf(StandIns.SERVER.getPort()));
    }

    /** The dashboard: the 360 weather of the city code the server gives for the district, the welcome tip, and the clock, date and Wi-Fi name following their broadcasts. */
    @Test
    public void dashboardShowsTheServersWeatherAndFollowsBroadcasts() throws Exception {
        // Etc/GMT+12 is UTC−12 and Etc/GMT-14 is UTC+14, since the Etc signs are inverted.
        // Switching between them moves local time by 26 hours, so the local date always changes:
        // at 10:00 UTC it goes from 22:00 the day before to 00:00 the day after.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        HomeActivity home = HomeStart.launch("H3-Clinic", "440305");
        View root = home.getWindow().getDecorView();
        HomeStart.await(() -> HomeStart.shows(root).contains("°C"));
        // The stored code keeps its JSON quotes.
        assertEquals("\"101280601\"", LocationTask.getInstance(home).getSpLocation().getCode());
        // Fetched through the JVM proxy, so it returns the stub's weather for that code, and the
        // expected temperature needs no fixed value.
        String reply = new OkHttpClient().newCall(new Request.Builder().url("http://tqapi.mobile.360.cn/city/101280601").build()).execute().body().string();
        String temperature = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("realtime").getAsJsonObject("weather").get("temperature").getAsString();
        assertTrue(HomeStart.shows(root).contains(", " + temperature + "°C, "));
        Application app = RuntimeEnvironment.getApplication();
        // The tip goes out as a broadcast and is found among the application's sent intents.
        HomeStart.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "欢迎您使用明睿检测仪".equals(i.getStringExtra("homeTip"))));

        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        // The tick alone updates the clock but not the date, which waits for ACTION_DATE_CHANGED.
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeStart.shows(root).contains(new SimpleDateFormat("HH:mm").format(new Date())));
        assertFalse(HomeStart.shows(root).contains(new Time(Calendar.getInstance()).getDate()));
        home.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeStart.shows(root).contains(new Time(Calendar.getInstance()).getDate()));

        WifiInfo ward = ShadowWifiInfo.newInstance();
        shadowOf(ward).setSSID("Ward-2");
        shadowOf(ward).setNetworkId(2);
        // The Wi-Fi manager's connection info is set before the broadcast, which carries only the
        // network info.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ward);
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeStart.shows(root).contains(", Ward-2, "));

        // the connection lost, and Wi-Fi switched off: the name gives way to 未连接
        WifiInfo none = ShadowWifiInfo.newInstance();
        // Network id -1, the platform's value for no configured network, paired below with
        // DISCONNECTED network info.
        shadowOf(none).setNetworkId(-1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(none);
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeStart.shows(root).contains(", 未连接, "));
        // Reconnected first, so the last step shows that switching Wi-Fi off alone also clears the
        // name.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ward);
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeStart.shows(root).contains(", Ward-2, "));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeStart.shows(root).contains(", 未连接, "));
    }

    /** The lunar popup: today's almanac from the calendar host; a failed call only toasts. */
    @Test
    public void dateTapShowsTodaysAlmanac() {
        HomeActivity home = HomeStart.launch("H3-Clinic", "440305");
        // Moves the proxy off the stub server, so the almanac request fails; no popup opens, only
        // the toast.
        System.setProperty("http.proxyPort", "9");
        home.findViewById(R.id.activity_home_day).performClick();
        HomeStart.await(() -> "获取黄历失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        System.setProperty("http.proxyPort", String.valueOf(StandIns.SERVER.getPort()));
        home.findViewById(R.id.activity_home_day).performClick();
        HomeStart.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String shown = HomeStart.shows(popup.getContentView());
        // The lunar day from CalendarUtil and the weekday name must appear together, along with
        // both almanac labels.
        assertTrue(shown, shown.contains("农历" + new CalendarUtil(Calendar.getInstance()).getDay() + "  " + new SimpleDateFormat("EEEE").format(new Date()))
                && shown.contains("宜：") && shown.contains("忌："));
    }

    /** The boot video: with no local file the server's plays once, with a skip button, and its screen closes at the end. */
    @Test
    public void bootVideoFromTheServerPlaysOnceAndCloses() throws Exception {
        File file = File.createTempFile("boot", ".mp4");
        // An empty temp file is served as the boot video and deleted when the JVM exits.
        file.deleteOnExit();
        StandIns.SERVER.addVideo("开机视频", file);
        // Every prepared source reports a 500 ms duration and no preparation delay, so playback
        // ends after 500 ms of looper time and the player can finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Flag 1 lets the boot video play; the assert below finds it back at 0 after the video
        // starts, so the video plays only once.
        SPUtils.pushInt("video", 1);
        HomeActivity home = HomeStart.launch("H3-Clinic", "440305");
        // peek, not get, so the intent stays queued for the next line.
        HomeStart.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(VideoActivity.STATE_SKIP, video.getIntExtra("state", -1));
        assertTrue(video.getStringExtra("videoPath").startsWith(StandIns.SERVER.getBaseUrl() + "files/"));
        assertEquals(0, SPUtils.getInt("video"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        HomeStart.await(player::isFinishing);
    }
}
