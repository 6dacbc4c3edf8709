// Stand-in for GeTui's GTServiceManager: what the app's push service delegates its lifecycle to; it keeps no connection.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

public class GTServiceManager {
    private static GTServiceManager instance;

    public static synchronized GTServiceManager getInstance() {
        if (instance == null) {
            instance = new GTServiceManager();
        }
        return instance;
    }

    /**
     * Tells the registered intent service the push service's process id.
     */
    public void onCreate(Service service) {
        Class<? extends GTIntentService> intentService = PushManager.getInstance().getIntentService();
        if (intentService != null) {
            service.startService(new Intent(service, intentService).putExtra(GTIntentService.EXTRA_PID, Process.myPid()));
        }
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
