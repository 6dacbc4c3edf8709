/*
 * Maps three custom broadcast actions onto the overlay's lifecycle. START resumes the existing
 * overlay or starts StatusBarService. PAUSE stops its live updates. STOP stops the service, whose
 * onDestroy removes the overlay. Other actions are ignored.
 */
package com.dalsara.box.h3box.head;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatusBarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.dalsara.home.STATUS_BAR_START":
                StatusBarService.onResume(context);
                break;
            case "com.dalsara.home.STATUS_BAR_PAUSE":
                StatusBarService.onPause();
                break;
            case "com.dalsara.home.STATUS_BAR_STOP":
                Intent serviceIntent = new Intent(context, StatusBarService.class);
                context.stopService(serviceIntent);
                break;
        }
    }
}
