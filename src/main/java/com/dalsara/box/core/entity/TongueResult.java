/*
 * Holds one tongue analysis result: four lists of TongueParameter for coating, colour, shape and
 * coating colour, plus the image path, the calculation time and the suggestions. It has no logic,
 * and every field stays null until a setter fills it.
 */
package com.dalsara.box.core.entity;

import java.util.List;

public class TongueResult {
    private List<TongueParameter> coating;
    private List<TongueParameter> color;
    private List<TongueParameter> shape;
    private List<TongueParameter> coatingColor; // 苔色
    private String imagePath;
    /**
     * Boxed, so null means no time was set.
     */
    private Long calcTime; // 计算时间
    /**
     * Untyped, so callers must check its runtime type before use.
     */
    private Object suggestions;

    public List<TongueParameter> getCoating() {
        return coating;
    }

    public void setCoating(List<TongueParameter> coating) {
        this.coating = coating;
    }

    public List<TongueParameter> getColor() {
        return color;
    }

    public void setColor(List<TongueParameter> color) {
        this.color = color;
    }

    public List<TongueParameter> getShape() {
        return shape;
    }

    public void setShape(List<TongueParameter> shape) {
        this.shape = shape;
    }

    public List<TongueParameter> getCoatingColor() {
        return coatingColor;
    }

    public void setCoatingColor(List<TongueParameter> coatingColor) {
        this.coatingColor = coatingColor;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Long getCalcTime() {
        return calcTime;
    }

    public void setCalcTime(Long calcTime) {
        this.calcTime = calcTime;
    }

    public Object getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(Object suggestions) {
        this.suggestions = suggestions;
    }
}
