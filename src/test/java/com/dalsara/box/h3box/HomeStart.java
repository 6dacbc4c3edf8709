/*
 * Plays the system's part around the app so home can be opened and read in Robolectric. system
 * joins Wi-Fi and charges the battery, launch stores a location and opens the launcher activity,
 * and runServices turns the service starts and stops Robolectric only records into created,
 * started and destroyed services, whose controllers RUNNING keeps by class name across calls.
 * await keeps running services while it waits, because the app may start more as the looper runs.
 * close must follow each launch, because home and RUNNING are static and would otherwise carry
 * into the next test.
 */
package com.dalsara.box.h3box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsara.box.core.entity.Location;
import com.dalsara.box.h3box.activity.HomeActivity;
import com.dalsara.box.h3box.head.HeadUpdateControl;
import com.dalsara.box.h3box.service.LocationEvent;
import com.dalsara.box.h3box.service.LocationTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: Robolectric creates H3BoxApplication from the manifest; this run plays the system's
 * part (Wi-Fi joined, battery charging, the services the app starts and stops, a location fix
 * stored as LocationTask stores one), opens the launcher activity and prints what home and the
 * status-bar overlay show. Run it with {@code mvn -B -q test -Dtest=HomeStart}. The tests use its
 * steps too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class HomeStart {
    /**
     * Keys are service class names. Insertion order is kept, so close destroys the services in the
     * order they were first created.
     */
    private static final Map<String, ServiceController<?>> RUNNING = new LinkedHashMap<>();
    /**
     * Set by launch and cleared by close; null means no home is open.
     */
    private static ActivityController<HomeActivity> home;

    @Test
    public void start() {
        // The same steps the tests use: launch, wait until the temperature shows, print both
        // screens, then close.
        HomeActivity activity = launch("H3-Clinic", "440305");
        await(() -> shows(activity.getWindow().getDecorView()).contains("°C"));
        System.out.println("home: " + shows(activity.getWindow().getDecorView()));
        System.out.println("status bar: " + shows(overlay()));
        close();
    }

    /**
     * Joins the Wi-Fi network ssid, stores a fix in the Shenzhen district adCode, opens home from the
     * launcher intent, runs the services started and posts the fix's event as LocationTask does.
     */
    public static HomeActivity launch(String ssid, String adCode) {
        Application app = system(ssid);
        Location location = new Location();
        location.setCity("深圳市");
        location.setCityCode("0755");
        location.setAdCode(adCode);
        // The fix is stored before home opens, so home can read it when it is created and again on
        // the LocationEvent.
        LocationTask.getInstance(app).setSpLocation(location);

        // setup takes the activity through create, start and resume until it is visible; services
        // it starts meanwhile are only recorded, so runServices must follow.
        home = Robolectric.buildActivity(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        runServices();
        // Posted after the services run, so subscribers created by them receive the event too.
        EventBus.getDefault().post(new LocationEvent());
        return home.get();
    }

    /**
     * Points the app at the stand-ins, joins the Wi-Fi network ssid and charges the battery.
     */
    public static Application system(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointAppAtThem();
        StandIns.device();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setRssi(-55);
        // The Wi-Fi manager reports a connection with this SSID, network id 1 and an RSSI of -55.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // Sticky broadcasts are kept, so receivers the app registers later still get the connected
        // state and the battery level right away.
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // The same 85 is given both as the battery property and in the broadcast, so either way of
        // reading the level gives 85.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 85)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        return app;
    }

    /**
     * Creates and starts each service the app started and destroys each one it stopped, as the
     * system does; returns the start intents.
     */
    @SuppressWarnings("unchecked")
    public static List<Intent> runServices() {
        List<Intent> started = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again since the last
        // call is destroyed and then created afresh instead of being left destroyed.
        while ((intent = app.getNextStoppedService()) != null) {
            // A stop for a service that is not running has no controller and is skipped.
            ServiceController<?> running = RUNNING.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // A service already running is not created again; like the system, only onStartCommand
            // runs for a repeated start.
            if (!RUNNING.containsKey(name)) {
                try {
                    RUNNING.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                } catch (ClassNotFoundException e) {
                    // An intent naming a class that cannot be loaded fails the test.
                    throw new AssertionError(e);
                }
            }
            // The intent is passed on so onStartCommand sees the extras of this start; every start
            // gets start id 1.
            RUNNING.get(name).withIntent(intent).startCommand(0, 1);
            started.add(intent);
        }
        return started;
    }

    /**
     * Runs the main looper and the services until done holds.
     */
    public static void await(BooleanSupplier done) {
        // Each poll first runs whatever services the app started since the last poll, then tests
        // done; the wait gives up after 20 seconds.
        StandIns.waitFor(() -> {
            runServices();
            return done.getAsBoolean();
        }, 20000);
    }

    /**
     * Closes home and stops the services the run started, so the next test starts afresh.
     */
    public static void close() {
        if (home != null) {
            // Pausing and stopping before destroying follows the lifecycle order the activity
            // expects.
            home.pause().stop().destroy();
            home = null;
        }
        // Services still running are destroyed in creation order, then forgotten, so the next
        // runServices creates them anew.
        for (ServiceController<?> running : RUNNING.values()) {
            running.destroy();
        }
        RUNNING.clear();
    }

    /**
     * The status-bar overlay's window, or null.
     */
    public static View overlay() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The overlay is found among the windows added to the window manager by its class,
        // HeadUpdateControl; null means it was never added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof HeadUpdateControl) {
                return view;
            }
        }
        return null;
    }

    /**
     * The texts of the visible text views under view, in layout order.
     */
    public static String shows(View view) {
        // The list's toString gives "[a, b, ...]", which the application test's pattern expects.
        return texts(view, new ArrayList<>()).toString();
    }

    private static List<String> texts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, so hidden texts never
        // appear.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // Empty texts are left out, so an empty label adds no entry.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
