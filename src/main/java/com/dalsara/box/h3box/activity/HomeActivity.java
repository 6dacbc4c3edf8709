/*
 * Home screen that shows the date, time, Wi-Fi name, city, lunar calendar and weather through data
 * binding. onCreate may launch a boot video, posts a tip, starts the push service and schedules
 * one location fix two seconds later. Between onResume and onPause the activity is registered with
 * EventBus and with a broadcast receiver for date, minute-tick and Wi-Fi changes, and both
 * registrations are undone together. A location event updates the city, looks up a weather city
 * code and restarts the weather service, whose events refresh the weather display.
 */
package com.dalsara.box.h3box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.google.gson.Gson;
import com.dalsara.box.core.entity.Location;
import com.dalsara.box.core.entity.Time;
import com.dalsara.box.core.http.HttpUtils;
import com.dalsara.box.core.http.callback.HttpCallbackModelListener;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.core.util.WifiUtils;
import com.dalsara.box.core.weather.WeatherSummarize;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.broadcast.GeTuiIntentService;
import com.dalsara.box.h3box.broadcast.GeTuiService;
import com.dalsara.box.h3box.databinding.ActivityHomeBinding;
import com.dalsara.box.h3box.entity.LunarSystem;
import com.dalsara.box.h3box.entity.Video;
import com.dalsara.box.h3box.event.WeatherEvent;
import com.dalsara.box.h3box.http.ResourceService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.service.LocationEvent;
import com.dalsara.box.h3box.service.LocationTask;
import com.dalsara.box.h3box.service.Weather360Service;
import com.dalsara.box.h3box.util.HomeUtil;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivity extends BaseActivity {
    private ActivityHomeBinding binding;
    protected Context context;
    private Handler handler;
    private LunarSystem lunarSystem;
    /**
     * Local boot video, played only while the "video" preference flag is 1 and this file exists.
     */
    private static String bootVideoPath = "/system/media/video/bloodpressure.mp4";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The "video" flag set to 1 means a boot video is pending. Once the local file is launched
        // the flag is reset to 0, so checkBootVideo in the onResume that follows makes no network
        // request.
        if (SPUtils.getInt("video") == 1 && new File(bootVideoPath).exists()) {
            VideoActivity.intentTo(this, bootVideoPath, VideoActivity.STATE_NONE);
            SPUtils.pushInt("video", 0);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        binding.setHandlers(this);
        // The tip is posted 500 ms later on a main-thread Handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                HomeUtil.setHomeTip(context, "欢迎您使用明睿检测仪", true);
            }
        }, 500);
        PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        // setupCityAndLunar creates the handler that scheduleLocate posts to, so it must run
        // first.
        setupCityAndLunar();
        scheduleLocate();
    }

    /**
     * Besides Wi-Fi changes, this receiver refreshes the date and the minute display; onResume
     * registers it and onPause unregisters it.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(action)) {
                updateDate();
            } else if (Intent.ACTION_TIME_TICK.equalsIgnoreCase(action)) {
                updateTime();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                // When the extra is missing the state defaults to disabled, which also refreshes
                // the label.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    HomeActivity.this.updateWifiName();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) {
                    // The weather service is restarted only when a Wi-Fi connection is found and
                    // the device runs API 21 or later.
                    if (HomeActivity.this.updateWifiName()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            HomeActivity.this.startWeatherService();
                        }
                    }
                } else {
                    // A lost connection shows as "未连接".
                    HomeActivity.this.updateWifiName();
                }
            }
        }
    };

    private void setupCityAndLunar() {
        handler = new Handler();
        // The last stored city is shown at once, before the new location fix arrives.
        Location spLocation = LocationTask.getInstance(context).getSpLocation();
        if (binding != null && spLocation != null && !StringUtils.isEmpty(spLocation.getCity())) {
            binding.setCity(spLocation.getCity());
        }
        // onLunarPop uses this object to open the lunar calendar popup.
        lunarSystem = new LunarSystem(context, findViewById(R.id.activity_home_day));
    }

    private void scheduleLocate() {
        // After 2000 ms one location fix is requested; its result reaches this screen through
        // onLocationEvent.
        handler.postDelayed(() -> LocationTask.getInstance(context).startSingleLocate(), 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.registerReceiver(wifiStateReceiver, intentFilter);
        // The weather is refreshed on every resume on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            startWeatherService();
        }
        // The date and time are set right away instead of waiting for the next broadcast.
        updateDate();
        updateTime();
        checkBootVideo();
    }

    private void checkBootVideo() {
        // The flag is still 1 only if onCreate found no local file. A Video response launches the
        // server video with STATE_SKIP and clears the flag; errors and other response types leave
        // it set, so the next resume tries again.
        if (SPUtils.getInt("video") == 1) {
            HttpUtils.doGet(context, "http://203.0.113.22:8081/video/bootstrapvideo", new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object resposne) {
                    if (resposne instanceof Video) {
                        VideoActivity.intentTo(context, ((Video) resposne).getFileUrl(), VideoActivity.STATE_SKIP);
                        SPUtils.pushInt("video", 0);
                    }
                }

                @Override
                public void onError(Exception e) {

                }

            }, Video.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(wifiStateReceiver);
    }

    public void flingOut(View view) {
        startActivity(new Intent(context, SettingActivity.class));
    }

    public void onLunarPop(View view) {
        if (lunarSystem != null) {
            lunarSystem.lunarDialogPopupWindow();
        }
    }

    /**
     * The view tag chooses the target: a null tag or "01" opens UserActivity with edition "01",
     * "02" opens UserActivity with edition "02", and any other tag such as "03" opens HelpActivity
     * with no extra.
     */
    public void onAnalysis(View view) {
        Intent intent = new Intent(context, UserActivity.class);
        Object tag = view.getTag();
        if (tag ==null || "01".equals(tag.toString())) {
            intent.putExtra("edition", "01");
        } else {
            if ("02".equals(tag.toString())) {
                intent.putExtra("edition", "02");
            } else {
                intent = new Intent(context, HelpActivity.class);
            }
        }
        startActivity(intent);
    }

    /**
     * Every caller checks for API 21 before calling this.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    private void startWeatherService() {
        startService(new Intent(context, Weather360Service.class));
    }

    /**
     * Returns true only when WifiUtils reports a Wi-Fi connection for the current SSID. The label
     * is set to the SSID without its double quotes; an empty name leaves the old label in place
     * but still returns true. With no connection the label is set to "未连接" and the method returns
     * false.
     */
    private boolean updateWifiName() {
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean result = false;
        if (wifiManager.getConnectionInfo() != null && WifiUtils.isConnectWifi(wifiManager, wifiManager.getConnectionInfo().getSSID())) {
            final CharSequence wifiName = WifiUtils.removeDoubleQuotes(wifiManager.getConnectionInfo().getSSID());
            if (StringUtils.isNotEmpty(wifiName) && binding != null) {
                binding.setWifiName(wifiName.toString());
            }
            result = true;
        } else {
            if (binding != null) {
                binding.setWifiName("未连接");
            }
        }
        return result;
    }

    private void updateDate() {
        Time time = new Time(Calendar.getInstance());
        if (binding != null) {
            binding.setDate(time);
        }
    }

    private void updateTime() {
        if (binding != null) {
            // 24-hour hours and minutes, refreshed on each TIME_TICK broadcast.
            binding.setTime(new SimpleDateFormat("HH:mm").format(new Date()));
        }
    }

    /**
     * POSTING delivers on the thread that posted the event, so the UI work below is moved to the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWeatherEvent(WeatherEvent weatherEvent) {
        updateWeather(weatherEvent.getWeatherSummarize(), weatherEvent.isSync());
    }

    private void updateWeather(final WeatherSummarize weatherSummarize, boolean sync) {
        // A summary with no realtime weather is ignored and leaves both the display and the cache
        // unchanged.
        if (weatherSummarize != null && weatherSummarize.getRealtime()!=null && weatherSummarize.getRealtime().getWeather()!=null) {
            // Only synced results are cached, as JSON under "weatherInfo" together with the save
            // time in milliseconds under "weatherTime".
            if (sync) {
                SPUtils.pushString("weatherInfo", new Gson().toJson(weatherSummarize));
                SPUtils.pushLong("weatherTime", System.currentTimeMillis());
            }
            runOnUiThread(() -> {
                if (binding != null) {
                    binding.setWeather(weatherSummarize);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLocationEvent(LocationEvent event) {
        // The city is read from the location LocationTask has stored and is shown on the main
        // thread.
        runOnUiThread(() -> {
            if (binding != null) {
                binding.setCity(LocationTask.getInstance(context).getSpLocation().getCity());
            }
        });
        // The location's adCode, sent as a string, is used to look up a weather city code. A
        // non-empty result is stored as the location's code and synced, and then the weather
        // service is restarted on API 21 and later. Failures only print a stack trace.
        RetrofitManager.builder()
                .getService(ResourceService.class, true, false)
                .getWeatherCityByPositionId(String.valueOf(LocationTask.getInstance(context).getSpLocation().getAdCode()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!StringUtils.isEmpty(result.getResultModel())) {
                        LocationTask.getInstance(context).getSpLocation().setCode(result.getResultModel());
                        LocationTask.getInstance(context).sync();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            startWeatherService();
                        }
                    }
                }, Throwable::printStackTrace);
    }
}
