/*
 * Checks whether the device is on a given Wi-Fi network by comparing the wanted SSID with the
 * current connection's SSID, after removing surrounding quotes from both.
 */
package com.dalsara.box.core.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * <b>@description: WiFi工具类 <br>
 */
public class WifiUtils {

    /**
     * True when Wi-Fi is on and connected to the network named ssid (quoted or not).
     */
    public static boolean isConnectWifi(WifiManager wifiManager, String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Network id -1 means no network is associated, so a leftover SSID is never taken as a
        // match.
        return wifiManager.isWifiEnabled() && info != null && info.getNetworkId() != -1 && ssid != null
                && removeDoubleQuotes(ssid).equals(removeDoubleQuotes(info.getSSID()));
    }

    /**
     * WifiInfo gives a UTF-8 SSID in double quotes: "\"home\"" becomes "home".
     */
    public static String removeDoubleQuotes(String ssid) {
        // length > 1 keeps a lone quote from being cut to an empty string. An SSID that is not
        // valid UTF-8 comes without quotes and is returned unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
