/*
 * Reports whether the device has an active, connected network, reaching the ConnectivityManager
 * through App's context.
 */
package com.dalsara.box.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <b>@description: 网络状态工具类 <br>
 */
public class NetUtils {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means there is no active network at all.
        return info != null && info.isConnected();
    }
}
