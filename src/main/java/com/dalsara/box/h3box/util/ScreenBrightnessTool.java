/*
 * Wraps the system brightness setting through one context's content resolver. Builder is only a
 * factory that returns a new instance on each call, and the instance holds no state besides the
 * resolver.
 */
package com.dalsara.box.h3box.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes the system screen brightness, 0 to getMaxBrightness, in manual mode.
 */
public class ScreenBrightnessTool {
    private static final int MAX_BRIGHTNESS = 255;
    private final ContentResolver resolver;

    private ScreenBrightnessTool(Context context) {
        resolver = context.getContentResolver();
    }

    public static ScreenBrightnessTool Builder(Context context) {
        return new ScreenBrightnessTool(context);
    }

    public int getMaxBrightness() {
        return MAX_BRIGHTNESS;
    }

    public int getRelativeBrightness() {
        // When the setting is absent, the default of 255 is returned, which is full brightness.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    public void setRelativeBrightness(int brightness) {
        // Switches to manual mode first, because in automatic mode the system keeps replacing the
        // stored value. Writing system settings needs the WRITE_SETTINGS permission, and without
        // it a SecurityException is thrown.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // There is no range check: a value outside 0 to 255 is stored as given.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
