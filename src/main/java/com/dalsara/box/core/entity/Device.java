/*
 * Base device whose operations do nothing and return true. It holds the context, a
 * LocalBroadcastManager for that context, and the callback given to connect.
 */
package com.dalsara.box.core.entity;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsara.box.core.callback.Callback;

public class Device {
    protected ConnectCallBack connectCallBack;
    protected LocalBroadcastManager localBroadcastManager;
    protected Context context;

    public Device(Context context) {
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Stores the callback and then calls connect(); the base connect() does not run the callback.
     */
    public void connect(ConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
        connect();
    }

    public boolean connect() {
        return true;
    }

    public boolean link() {
        return true;
    }

    public boolean isConnect() {
        return true;
    }

    public boolean disconnect() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public boolean measure(String type) {
        return true;
    }

    public void deviceError(String type, String errorStr) {
    }

    public void deviceError() {

    }

    public boolean measure(String type, int time, Callback callback) {
        return true;
    }

    public interface ConnectCallBack {
        void run();
    }
}
