/*
 * Contract named "dialog" with one method taking validType, city, cityCode and adCode strings.
 */
package com.dalsara.box.h3box.jsinterface;

public interface DialogInterface {
    String INTERFACE_NAME = "dialog";

    void city(String validType, String city, String cityCode, String adCode);
}
