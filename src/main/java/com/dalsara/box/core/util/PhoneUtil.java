/*
 * Derives a numeric device id from the Bluetooth adapter's hardware address. It also checks
 * phone-number text against mainland mobile and fixed-line patterns.
 */
package com.dalsara.box.core.util;

import android.bluetooth.BluetoothAdapter;

import java.util.regex.Pattern;

/**
 * <b>@description: 设备号与电话号码工具类 <br>
 */
public class PhoneUtil {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits: "13812345678" matches, but
     * "12812345678" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * An optional area code (0 plus 2 or 3 digits, optionally followed by "-"), then a local
     * number not starting with 0: "010-12345678" and "1234567" both match.
     */
    private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    /**
     * The pad's id: its Bluetooth address read as a number, e.g. "00:11:22:AA:BB:CC" gives
     * 0x001122AABBCC. -1 when there is no adapter or address.
     */
    public static long getPadId() {
        try {
            // Without the colons, 12 hex digits remain. That is 48 bits, which always fits a
            // positive long.
            return Long.parseLong(BluetoothAdapter.getDefaultAdapter().getAddress().replace(":", ""), 16);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /**
     * A fixed-line number of 7 or 8 digits, optionally after an area code 0xx or 0xxx and "-".
     */
    public static boolean isTel(String number) {
        return number != null && TEL.matcher(number).matches();
    }
}
