/*
 * Contract named "home" with a single no-argument home action.
 */
package com.dalsara.box.h3box.jsinterface;

public interface HomeInterface {
    String INTERFACE_NAME = "home";

    void home();
}
