/*
 * Single-field bean that the pad sends about itself; gtId is whatever the setter was last given,
 * and null until set.
 */
package com.dalsara.box.h3box.entity;

/**
 * What the pad reports of itself to rest/deviceService/updatePadInfo/: its push client id.
 */
public class PadInfo {

    private String gtId;

    public String getGtId() {
        return gtId;
    }

    public void setGtId(String gtId) {
        this.gtId = gtId;
    }
}
