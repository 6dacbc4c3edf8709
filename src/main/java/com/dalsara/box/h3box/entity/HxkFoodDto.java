/*
 * Plain bean holding one suggested food as four strings, each read and written through its own
 * getter and setter with no checks, so any of them may be null.
 */
package com.dalsara.box.h3box.entity;

/**
 * A food the tongue result suggests: picture, character, name and the meridians it enters.
 */
public class HxkFoodDto {

    /**
     * Picture location exactly as received; no format or reachability is checked here.
     */
    private String foodPic;

    private String foodQuality;

    private String foodName;

    /**
     * Kept as one string in whatever form it arrives, not split into separate meridians.
     */
    private String foodRujing;

    public String getFoodPic() {
        return foodPic;
    }

    public void setFoodPic(String foodPic) {
        this.foodPic = foodPic;
    }

    public String getFoodQuality() {
        return foodQuality;
    }

    public void setFoodQuality(String foodQuality) {
        this.foodQuality = foodQuality;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodRujing() {
        return foodRujing;
    }

    public void setFoodRujing(String foodRujing) {
        this.foodRujing = foodRujing;
    }
}
