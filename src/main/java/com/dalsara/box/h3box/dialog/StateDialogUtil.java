/*
 * Builds Bundles for StateDialogFragment through DialogBundle. Every overload funnels into the
 * four-argument getBundle. It fills in the default dialog icon when no image is given, and sets
 * the lock flag to false for getBundle or true for getLockBundle.
 */
package com.dalsara.box.h3box.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;

import com.dalsara.box.h3box.R;

public class StateDialogUtil {

    public static Bundle getBundle(Bundle newBundle,@DrawableRes int img, String message, boolean lock) {
        return new DialogBundle(newBundle).setImage(img)
                .setMessage(message, 0)
                .setLockScreen(lock)
                .getBundle();
    }

    /**
     * The short forms pass a null base Bundle and leave DialogBundle to handle it.
     */
    public static Bundle getBundle(String message) {
        return getBundle(null, message);
    }

    public static Bundle getBundle(Bundle newBundle, String message) {
        return getBundle(newBundle, R.mipmap.dialog_icon, message);
    }

    public static Bundle getBundle(Bundle newBundle, @DrawableRes int img, String message) {
        return getBundle(newBundle, img, message, false);
    }

    public static Bundle getLockBundle(String message) {
        return getLockBundle(null, message);
    }

    public static Bundle getLockBundle(Bundle newBundle, String message) {
        return getLockBundle(newBundle, R.mipmap.dialog_icon, message);
    }

    public static Bundle getLockBundle(Bundle newBundle, @DrawableRes int img, String message) {
        return getBundle(newBundle, img, message, true);
    }
}
