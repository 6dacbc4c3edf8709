/*
 * A plain bean holding one image address, stored and returned exactly as given, with no checks.
 */
package com.dalsara.box.h3box.entity;

/**
 * One picture of a measurement's tip carousel, as rest/transmit/queryImageInterface lists them.
 */
public class AnalysisImage {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
