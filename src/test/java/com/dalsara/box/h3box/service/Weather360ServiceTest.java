/*
 * Checks when HomeActivity uses stored weather and when it fetches again. The test stores weather
 * JSON and a time one hour old, launches home, waits until the location is known and a further 1.5
 * s, and expects the stored temperature on screen. It then ages the stored time to five hours,
 * sends a Wi-Fi broadcast, and expects a fetched temperature and a renewed stored time.
 */
package com.dalsara.box.h3box.service;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.HomeStart;
import com.dalsara.box.h3box.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Weather360ServiceTest {
    private static final long HOUR = 60 * 60 * 1000;

    @After
    public void close() {
        HomeStart.close();
    }

    /** Stored weather under two hours old shows without a fetch; over four hours old it is fetched again and stored. */
    @Test
    public void storedWeatherShowsUntilItIsStale() {
        // −30 °C is easy to spot, so the screen check can tell the stored value apart from a
        // fetched one.
        SPUtils.pushString("weatherInfo", "{\"realtime\":{\"weather\":{\"temperature\":\"-30\",\"info\":\"晴\",\"img\":\"0\"}}}");
        // One hour old, which is under the two-hour limit, so no fetch should replace the stored
        // value.
        SPUtils.pushLong("weatherTime", System.currentTimeMillis() - HOUR);
        HomeActivity home = HomeStart.launch("H3-Clinic", "440305");
        View root = home.getWindow().getDecorView();
        HomeStart.await(() -> LocationTask.getInstance(home).getSpLocation().getCode() != null);
        long settled = System.currentTimeMillis() + 1500;
        // The extra 1.5 s gives any fetch time to reach the screen before the assertion.
        HomeStart.await(() -> System.currentTimeMillis() > settled);
        assertTrue(HomeStart.shows(root).contains(", -30°C, "));

        // Five hours old, which is over the four-hour limit, so the next trigger must fetch again.
        SPUtils.pushLong("weatherTime", System.currentTimeMillis() - 5 * HOUR);
        // A Wi-Fi network state broadcast is what makes the app check the weather again.
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        HomeStart.await(() -> HomeStart.shows(root).matches(".*, \\d+°C, .*"));
        // A stored time less than an hour old shows that the fetch stored its result.
        assertTrue(System.currentTimeMillis() - SPUtils.getLong("weatherTime") < HOUR);
    }
}
