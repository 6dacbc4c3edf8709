/*
 * Contract named "appError" with two no-argument actions: reload and wifiSetting.
 */
package com.dalsara.box.h3box.jsinterface;

/**
 * 异常接口
 */
public interface ErrorInterface {
    String INTERFACE_NAME = "appError";

    void reload();

    void wifiSetting();
}
