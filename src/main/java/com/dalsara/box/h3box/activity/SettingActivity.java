/*
 * Settings screen with a data-bound layout showing the current time and Wi-Fi network name, a
 * brightness slider, and links to the system Wi-Fi and date settings. A broadcast receiver
 * registered in onResume and unregistered in onPause refreshes the time each minute and the Wi-Fi
 * name on network changes; both are also refreshed on resume because no broadcasts arrive while
 * paused. Six taps within 10 seconds on a hidden target, counted by ClickCounterThread, open a
 * numeric password prompt that can start AdjustActivity in one of two modes.
 */
package com.dalsara.box.h3box.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.WifiUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.ActivitySettingBinding;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.util.ScreenBrightnessTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity {
    private ActivitySettingBinding binding;
    private ScreenBrightnessTool brightnessTool;
    private SeekBar brightnessBar;

    /**
     * Handles the three actions registered in onResume; the Wi-Fi on/off action reads its state
     * but takes no action on it.
     */
    private BroadcastReceiver timeAndWifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_TIME_TICK is sent once a minute, matching the minute precision of
            // refreshDate.
            if (Intent.ACTION_TIME_TICK.equalsIgnoreCase(action)) {  //时间改变
                refreshDate();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {//wifi开关状态
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) { //网络状态改变
                refreshWifiName();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        // The binding receives this activity as its handlers variable; onNetSetting, onDateSetting
        // and hideModeClick take a View like click callbacks and have no caller inside this class.
        binding.setHandlers(this);

        BGATitleBar titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                // Behaves the same as the system back key, then finishes.
                onBackPressed();
                finish();
            }
        });
        brightnessTool = ScreenBrightnessTool.Builder(context);
        brightnessBar = findViewById(R.id.seekBar);
        // The slider uses the tool's own scale, so progress maps straight to setRelativeBrightness
        // with no conversion.
        brightnessBar.setMax(brightnessTool.getMaxBrightness());
        brightnessBar.setProgress(brightnessTool.getRelativeBrightness());
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness follows every progress change, including ones not made by the user.
                brightnessTool.setRelativeBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void onNetSetting(View v) {
        Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Asks the system settings app to show the Wi-Fi page as a sub-page.
        mIntent.putExtra(":settings:show_fragment_as_subsetting", true);
        startActivity(mIntent);
    }

    public void onDateSetting(View v) {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        intent.putExtra(":settings:show_fragment_as_subsetting", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onPause, so the receiver is only live while the
        // screen is in front.
        registerReceiver(timeAndWifiReceiver, filter);
        refreshDate();
        refreshWifiName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(timeAndWifiReceiver);
    }

    /**
     * Returns true only when a Wi-Fi network with a known name is connected; otherwise the label
     * becomes 未连接.
     */
    private boolean refreshWifiName() {
        WifiManager mWifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.getConnectionInfo() != null && WifiUtils.isConnectWifi(mWifiManager, mWifiManager.getConnectionInfo().getSSID())) {
            // Android reports the SSID wrapped in double quotes, so they are removed before
            // display or comparison.
            String wifiName = WifiUtils.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
            // Android gives "<unknown ssid>" when the name cannot be read, which is treated as not
            // connected.
            if (StringUtils.isNotEmpty(wifiName) && !"<unknown ssid>".equals(wifiName)) {
                binding.setWifiName(wifiName);
                return true;
            }
        }
        binding.setWifiName("未连接");
        return false;
    }

    private void refreshDate() {
        // Month and day are unpadded, hour and minute are two digits in 24-hour form.
        String time = new SimpleDateFormat("M月d日 HH:mm").format(Calendar.getInstance().getTime());
        // The binding is updated only when the minute text changes.
        if (!time.equals(binding.getDate())) {
            binding.setDate(time);
        }
    }

    public void hideModeClick(View v) {
        // The new thread counts this click at once, so the check below includes it.
        new ClickCounterThread().start();
        // Once six taps fall within 10 seconds, each further tap in that window reopens the prompt
        // until the counts expire.
        if (ClickCounterThread.clickCount >= 6) {
            EditText password = new EditText(context);
            password.setInputType(InputType.TYPE_CLASS_NUMBER);
            password.setCustomSelectionActionModeCallback(new PressActionModeCallback());
            new AlertDialog.Builder(context)
                    .setTitle("请输入密码")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(password)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // The typed number is compared with two fixed values; each opens
                        // AdjustActivity with a different "adjust" extra, and any other entry does
                        // nothing.
                        if ("86185505".equals(password.getText().toString())) {
                            Intent activity = new Intent(context, AdjustActivity.class);
                            activity.putExtra("adjust", "02");
                            context.startActivity(activity);
                        } else if ("002888888".equals(password.getText().toString())) {
                            Intent activity = new Intent(context, AdjustActivity.class);
                            activity.putExtra("adjust", "01");
                            context.startActivity(activity);
                        }
                    }).show().setCanceledOnTouchOutside(false);
        }
    }


    // 统计10秒内的点击次数
    static class ClickCounterThread extends Thread {
        /**
         * The number of taps in the last 10 seconds; each thread adds one when built and takes one
         * away when its sleep ends.
         */
        public static volatile int clickCount = 0;

        ClickCounterThread() {
            // Counted on the clicking thread, so the click that starts this thread is in the count
            // read right after.
            clickCount++;
        }

        @Override
        public void run() {
            try {
                // An interrupt only cuts the wait short; the count is still lowered.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The guard keeps the count from going below zero.
            if (clickCount > 0) {
                clickCount--;
            }

            super.run();
        }
    }
}
