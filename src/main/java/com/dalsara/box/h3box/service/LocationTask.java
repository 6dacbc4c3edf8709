/*
 * Lazily created singleton that runs one-shot AMap location fixes and caches the resulting
 * Location both in memory and in SPUtils under LOCATION_SP. startSingleLocate builds a fresh
 * client. Its listener acts only on a fix with error code 0: it stops and destroys the client.
 * When the city code or ad code differs from the cached Location, it then stores a new Location
 * and posts a LocationEvent on the default EventBus. getSpLocation reads the in-memory copy first
 * and falls back to SPUtils.
 */
package com.dalsara.box.h3box.service;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.dalsara.box.core.entity.Location;
import com.dalsara.box.core.util.SPUtils;

import org.greenrobot.eventbus.EventBus;

public class LocationTask {
    private Context context;

    private static LocationTask instance;

    /**
     * The listener reads this field rather than a captured local, so it stops and destroys
     * whichever client is current when it fires.
     */
    public AMapLocationClient mLocationClient = null;

    public static final String LOCATION_SP = "locationSp";

    private Location location;

    private LocationTask(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is kept for the singleton's lifetime; later calls
     * ignore their argument.
     */
    public static LocationTask getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTask(context);
        }
        return instance;
    }

    /**
     * A new client is built on every call, because the listener destroys the previous client after
     * its first good fix. A client left by an error result or still locating is released first.
     */
    public void startSingleLocate() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        setupLocationClient();
        mLocationClient.startLocation();
    }

    private void setupLocationClient() {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        mLocationClient.setLocationListener(amapLocation -> {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                // getSpLocation loads any stored location into the location field first, so the
                // comparisons after it read that value. For example, a cached cityCode and adCode
                // equal to the fix's leave everything unchanged and post nothing, while a
                // different adCode alone replaces the stored Location.
                if (getSpLocation() == null
                        || !location.getCityCode().equals(amapLocation.getCityCode())
                        || !location.getAdCode().equals(amapLocation.getAdCode())) {
                    Location newLocation = new Location();
                    newLocation.setCity(amapLocation.getCity());
                    newLocation.setCityCode(amapLocation.getCityCode());
                    newLocation.setAdCode(amapLocation.getAdCode());
                    setSpLocation(newLocation);
                    EventBus.getDefault().post(new LocationEvent());
                }
            }
        });
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Replaces the in-memory copy and writes it through to SPUtils at once.
     */
    public void setSpLocation(Location location) {
        this.location = location;
        sync();
    }

    /**
     * Nothing stored, or a non-Location value, under LOCATION_SP leaves the result null. Once
     * loaded, later calls return the field without reading SPUtils again.
     */
    public Location getSpLocation() {
        if (this.location == null) {
            Object location = SPUtils.getValue(LOCATION_SP);
            if (location != null && location instanceof Location) {
                this.location = (Location) location;
            }
        }
        return this.location;
    }

    /**
     * Stores whatever the field holds, which is null if nothing has been set or loaded yet.
     */
    public void sync() {
        SPUtils.pushValue(LOCATION_SP, location);
    }
}
