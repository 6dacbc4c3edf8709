/*
 * Shows a status strip with weekday and time, date, a Wi-Fi signal icon and the battery
 * percentage, all pushed into a data-binding layout. The constructor inflates the layout and calls
 * onResume. onResume registers one receiver for Wi-Fi, battery, clock, time zone and locale
 * broadcasts, then calls sync to fill every field from current system state. The receiver then
 * sends each broadcast to the matching update method, and onPause unregisters it. The charging
 * flag is written only from battery broadcasts and is read by isCharging and updateBattery.
 */
package com.dalsara.box.h3box.head;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.ResourceUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.ControlUpdateHeadBinding;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeadUpdateControl extends LinearLayout {

    private Context context;
    private ControlUpdateHeadBinding binding;
    /**
     * Full weekday name, three spaces, then 24-hour time, such as "Monday   09:05" in an English
     * default locale; only the pattern is kept, because updateDateTime rebuilds the formatter from
     * it.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("EEEE   HH:mm");
    /**
     * Year, month and day with no zero padding, so month 3 prints as 3 rather than 03.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

    public HeadUpdateControl(Context context) {
        this(context, null);
    }

    public HeadUpdateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this LinearLayout; the
        // update methods write through this binding.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.control_update_head, this, true);
        // Because of this call, a newly built control already listens for broadcasts and shows
        // current values.
        onResume();
    }

    public void onResume() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            // A registration failure is only logged; sync still runs, so the strip shows a
            // one-time snapshot without live updates.
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sync();
    }

    /**
     * Passes null to updateWifi and updateBattery so they query system services directly instead
     * of reading a broadcast.
     */
    public void sync() {
        L.d("sync");
        updateDateTime();
        updateWifi(null);
        updateBattery(null);
    }

    public void onPause() {
        try {
            // unregisterReceiver throws when the receiver is not registered; the catch makes an
            // extra onPause call harmless.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an int rather than a boolean so StatusBarService can add -1 for "no control".
     */
    public int isCharging() {
        return charging ? 1 : 0;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    updateBattery(intent);
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    updateWifi(intent);
                    break;
                case WifiManager.RSSI_CHANGED_ACTION:
                    // -200 marks a missing extra; updateWifiSignal treats any value not above -200
                    // as Wi-Fi off.
                    updateWifiSignal(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));
                    break;
                // All four actions fall through to the same refresh; the per-minute time tick
                // keeps HH:mm current.
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_LOCALE_CHANGED:
                    updateDateTime();
                    break;
            }
        }
    };
    /**
     * Set only from a battery broadcast; during the first sync, whose intent is null, it keeps its
     * initial false.
     */
    boolean charging = false;

    /**
     * A null intent triggers a query of the current Wi-Fi state. A broadcast only handles
     * disconnection: a connected broadcast leaves the icon alone, and the connected icon comes
     * from RSSI updates.
     */
    private void updateWifi(Intent intent) {
        if (intent == null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                updateWifiSignal(wifiInfo.getRssi());
            } else {
                binding.setWifi(R.mipmap.wifi_off);
            }
        } else {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null || !info.isConnected()) {
                binding.setWifi(R.mipmap.wifi_off);
            }
        }
    }


    /**
     * Maps the RSSI to one of 4 levels (0 to 3) and looks up the image named wifi_on_ plus that
     * level. When the lookup returns 0, wifi_on_3 is used instead.
     */
    private void updateWifiSignal(int rssi) {
        if (rssi > -200) {
            String iconName = "wifi_on_" + String.valueOf(WifiManager.calculateSignalLevel(rssi, 4));
            int wifiId = ResourceUtil.getImageIdByName(iconName);
            binding.setWifi(wifiId != 0 ? wifiId : R.mipmap.wifi_on_3);
        } else {
            binding.setWifi(R.mipmap.wifi_off);
        }
    }


    private void updateBattery(Intent intent) {
        int level;
        if (intent == null) {
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (Build.VERSION.SDK_INT >= 21) {
                level = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } else {
                // Below API 21 the level is -1. It flows into the same display code: the text
                // shows "-1%", the quantity is round(-0.3 - 30) = -30, and the colour is red
                // unless the device is charging.
                level = -1;
            }
        } else {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // A full battery counts as charging, so the charge icon and green colour stay while it
            // is plugged in at 100%.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        binding.setBattery(MessageFormat.format("{0}%", String.valueOf(level)));
        // Maps level 0 to 100 onto -30 to 0, for example 50 gives 15 - 30 = -15 and 100 gives 0.
        binding.setBatteryQuantity(Math.round(0.3f * level - 30.0f));
        binding.setIsCharge(charging ? R.mipmap.battery_charge : R.mipmap.ele_full_not);
        // Charging green overrides everything; otherwise red at or below 20 and white above.
        binding.setBatteryColor(charging ? Color.parseColor("#43ff02") : (level <= 20 ? Color.parseColor("#e50011") : Color.WHITE));
    }

    private void updateDateTime() {
        // Built anew, so that a time zone or locale change shows at once.
        timeFormat = new SimpleDateFormat(timeFormat.toPattern());
        dateFormat = new SimpleDateFormat(dateFormat.toPattern());
        // One Date feeds both fields, so time and date always come from the same instant.
        Date date = new Date();
        binding.setTime(timeFormat.format(date));
        binding.setDate(dateFormat.format(date));
    }


}
