/*
 * A plain bean: the samples stay as strings, so readers must parse each one, and the list is
 * stored exactly as given.
 */
package com.dalsara.box.h3box.entity;

import java.util.List;

/**
 * The samples of an analysed ECG, one decimal number per entry, in the order they were taken.
 */
public class EcgPoints {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
