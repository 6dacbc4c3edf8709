/*
 * Contract named "callBack" with one method receiving a single string argument.
 */
package com.dalsara.box.h3box.jsinterface;

/**
 * 回调支持, 传递参数给js.
 */
public interface CallBackInterface {
    String INTERFACE_NAME = "callBack";

    void callback(String args);
}
