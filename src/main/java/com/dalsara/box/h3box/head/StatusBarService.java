/*
 * Runs a service that places a HeadUpdateControl as an overlay window across the top of the
 * screen, at status-bar height. The control is held in a static field so the static onResume,
 * onPause, sync and isCharging methods can reach it without binding; null means no overlay exists.
 * onStartCommand creates and adds the overlay only when none exists. onDestroy pauses it, removes
 * it from the window manager and clears the field, so the next start builds a fresh one.
 */
package com.dalsara.box.h3box.head;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

public class StatusBarService extends Service {
    /**
     * Public and static so callers can change the window type before the overlay is created; only
     * createLayoutParams reads it.
     */
    public static int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    private WindowManager windowManager;
    private static HeadUpdateControl control;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This null check turns repeated start commands into no-ops for the overlay.
        if (control == null) {
            control = new HeadUpdateControl(this);
            control.onResume();

            try {
                windowManager.addView(control, createLayoutParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        int statusBarHeight = getStatusBarHeight();
        Log.d("statusBarHeight", "statusBarHeight:" + String.valueOf(statusBarHeight));
        // Falls back to 32 pixels when the platform dimension was not found and getStatusBarHeight
        // returned 0.
        statusBarHeight = statusBarHeight == 0 ? 32 : statusBarHeight;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                statusBarHeight,
                type,
                -2138832632,
                PixelFormat.TRANSLUCENT);
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        lp.gravity = Gravity.TOP;
        lp.height = statusBarHeight;
        return lp;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is absent, which leaves the result at 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public boolean isSystemApp(Context context) {
        ApplicationInfo mApplicationInfo = context.getApplicationInfo();
        return (mApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * With an existing control this re-registers its receiver. Otherwise it starts the service,
     * whose onStartCommand builds the control.
     */
    public static void onResume(Context context) {
        if (control != null) {
            control.onResume();
        } else {
            Intent serviceIntent = new Intent(context, StatusBarService.class);
            context.startService(serviceIntent);
        }
    }

    public static void onPause() {
        if (control != null) {
            control.onPause();
        }
    }

    public static void sync() {
        if (control != null) {
            control.sync();
        }
    }

    /**
     * -1 means no overlay exists, as distinct from 0 for not charging.
     */
    public static int isCharging() {
        if (control != null) {
            return control.isCharging();
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        if (control != null) {
            control.onPause();
            try {
                windowManager.removeView(control);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes a later onResume start the service again instead of
            // touching a removed view.
            control = null;
        }
        super.onDestroy();
    }
}
