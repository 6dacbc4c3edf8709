// Stand-in for GeTui's PushManager: starts the app's push services and hands them a client id; no push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager instance;

    private Class<? extends GTIntentService> intentService;
    private String clientId;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the app's push service.
     */
    public void initialize(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Remembers the service that receives push events and delivers this install's client id to it.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
    }

    /**
     * A 32-digit hex id, made once per process.
     */
    synchronized String getClientid(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        return clientId;
    }

    Class<? extends GTIntentService> getIntentService() {
        return intentService;
    }

    /**
     * Acknowledges a transmitted message. There is no push server, so it is only logged; false when
     * the task or message id is missing.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (taskid == null || messageid == null) {
            return false;
        }
        Log.d(TAG, "feedback " + taskid + "/" + messageid + ": " + actionid);
        return true;
    }
}
