/*
 * Contract named "hxkVersion" that returns a version name and triggers an update check.
 */
package com.dalsara.box.h3box.jsinterface;

public interface VersionInterface {
    String INTERFACE_NAME = "hxkVersion";

    String getVersionName();

    void checkUpdate();
}
