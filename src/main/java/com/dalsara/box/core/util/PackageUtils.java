/*
 * Looks up a package by name in the application's PackageManager. A non-null result means the
 * package is installed.
 */
package com.dalsara.box.core.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * <b>@description: 应用包工具类 <br>
 */
public class PackageUtils {

    /**
     * The installed package's info, or null when it is not installed.
     */
    public static PackageInfo isInstall(String packageName) {
        try {
            // Flag 0 asks for the basic PackageInfo only, without activities, services or
            // permissions.
            return App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
