/*
 * Read-only holder for the air quality text of the pm25 section; nothing in the class sets it.
 */
package com.dalsara.box.core.weather;

/**
 * "pm25" part of the 360 weather reply.
 */
public class Pm25 {

    /**
     * Air quality text, e.g. "良".
     */
    private String quality;

    public String getQuality() {
        return quality;
    }
}
