/*
 * Stores primitives and serialized objects in the app's default SharedPreferences, reached through
 * App's context. An object is serialized to bytes by ByteUtil and kept as hex text. getValue
 * reverses that, so it reads back only what pushValue wrote under the same key.
 */
package com.dalsara.box.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsara.box.core.codec.binary.Hex;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>@description: SharedPreferences存取工具类 <br>
 * Absent keys read as "", 0 or false. Writes are committed at once, since some callers end the
 * process right after.
 */
public class SPUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void pushString(String key, String value) {
        // commit writes to disk synchronously on the calling thread. Its success result is
        // ignored.
        getPreferences().edit().putString(key, value).commit();
    }

    public static int getInt(String key) {
        // A key stored earlier under another type makes the typed getters throw ClassCastException
        // instead of returning the default.
        return getPreferences().getInt(key, 0);
    }

    public static void pushInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void pushLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void pushBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    /**
     * Reads an object kept by pushValue; null when absent or unreadable.
     */
    public static Object getValue(String key) {
        String value = getString(key);
        // An absent key reads as "", so it also gives null here.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            // This is the reverse of pushValue: hex text back to bytes, then the bytes back to an
            // object. Malformed hex or bytes that do not deserialize end in the catch.
            return ByteUtil.byteToObject(Hex.decodeHex(value.toCharArray()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps a Serializable object as the hex text of its serialized bytes.
     */
    public static void pushValue(String key, Object value) {
        try {
            // If serializing throws, nothing is written, and any value already stored under the
            // key stays as it was.
            pushString(key, Hex.encodeHexString(ByteUtil.objectToByte(value)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
