/*
 * Contract named "crossWalk" with two no-argument actions: clearCache and clearHistory.
 */
package com.dalsara.box.h3box.jsinterface;

/**
 * Crosswalk
 */
public interface CrossWalkInterface {
    String INTERFACE_NAME = "crossWalk";

    void clearCache();

    void clearHistory();
}
