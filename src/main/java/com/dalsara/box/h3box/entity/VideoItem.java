/*
 * Adds a title and a cover URL to the inherited file URL. RecyclerItemAdapter shows the two new
 * fields and plays getFileUrl on a tap.
 */
package com.dalsara.box.h3box.entity;

/**
 * One help video of the grid: its title and cover picture beside the file.
 */
public class VideoItem extends Video {

    private String name;

    private String picUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
