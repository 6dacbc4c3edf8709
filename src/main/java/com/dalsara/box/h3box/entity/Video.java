/*
 * Bean holding one file URL, null until set; VideoItem extends it with a title and a cover.
 */
package com.dalsara.box.h3box.entity;

/**
 * A video the server offers, by the URL of its file.
 */
public class Video {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
