/*
 * Configures the process at startup. It installs a global handler for uncaught exceptions, chooses
 * the HTTP base address, silences the ring and alarm streams and starts status-bar handling.
 */
package com.dalsara.box.h3box;

import android.content.Context;
import android.media.AudioManager;

import com.dalsara.box.core.HxkApplication;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.head.StatusBarService;
import com.dalsara.box.h3box.util.UnCeHandler;

import org.apache.commons.lang3.StringUtils;

public class H3BoxApplication extends HxkApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler());
        // A hardcoded default is set first and then replaced by any non-empty value saved under
        // "BASE_URL", so a stored address always wins.
        Http.BASE_URL = "http://192.168.1.100:8080/hxk/";
        String baseUrl = SPUtils.getString("BASE_URL");
        if (StringUtils.isNotEmpty(baseUrl)) {
            Http.BASE_URL = baseUrl;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume index 0 mutes the stream, and flags 0 apply the change without showing the system
        // volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        StatusBarService.onResume(this);
    }
}
