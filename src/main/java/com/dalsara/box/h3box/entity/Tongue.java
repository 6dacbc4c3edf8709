/*
 * Holds one tongue inspection record: id, time added, image path, an Integer code, the observed
 * features (coating, tooth marks, fissures, coating colour, body colour, dots) as strings, and an
 * attached CheckResult. Every field is a reference or boxed type, so any of them may be null until
 * its setter is called.
 */
package com.dalsara.box.h3box.entity;

public class Tongue {

    private String id;

    /**
     * Boxed Long, so it is null when never set, and unboxing it to a long without a check throws
     * NullPointerException.
     */
    private Long addTime;

    private String coating;

    private String toothmark;

    private String fissured;

    private String coatingColor;

    private String color;

    /**
     * 芒刺
     */
    private String dotsting;

    private String imagePath;
    /**
     * Boxed Integer, so it is null until setCode is called, and it carries the same unboxing risk
     * as addTime.
     */
    private Integer code;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getCoating() {
        return coating;
    }

    public void setCoating(String coating) {
        this.coating = coating;
    }

    public String getFissured() {
        return fissured;
    }

    public void setFissured(String fissured) {
        this.fissured = fissured;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getToothmark() {
        return toothmark;
    }

    public void setToothmark(String toothmark) {
        this.toothmark = toothmark;
    }

    public String getCoatingColor() {
        return coatingColor;
    }

    public void setCoatingColor(String coatingColor) {
        this.coatingColor = coatingColor;
    }

    public String getDotsting() {
        return dotsting;
    }

    public void setDotsting(String dotsting) {
        this.dotsting = dotsting;
    }

    /**
     * Returns the attached CheckResult, or null if setTongueSug was never called.
     */
    public CheckResult getTongueSug() {
        return tongueSug;
    }

    public void setTongueSug(CheckResult tongueSug) {
        this.tongueSug = tongueSug;
    }

    /**
     * Declared after its accessors, which has no effect on how it is stored or read.
     */
    private CheckResult tongueSug;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
