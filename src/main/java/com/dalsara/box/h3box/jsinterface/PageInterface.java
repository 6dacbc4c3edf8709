/*
 * Contract named "apppage" that reports page state: a shown code, a loading percent, start and
 * completion.
 */
package com.dalsara.box.h3box.jsinterface;

public interface PageInterface {
    String INTERFACE_NAME = "apppage";

    void show(int code);

    void loading(int percent);

    void complete();

    void started();
}
