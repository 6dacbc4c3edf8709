/*
 * Holds one body-fat scale reading as scaled integers and fills it by parsing a hex string in one
 * of two layouts in deserialize. It turns each value into display text and a normal/abnormal flag.
 * The format methods divide by fixed scales and show "--" for zero or negative values. The normal
 * checks compare against fixed ranges chosen by the current app user's sex code, age or height, or
 * by this reading's weight. getState combines the BMI and body-fat checks, and getJsonMap adds the
 * measurements to the base class map.
 */
package com.dalsara.box.core.entity;

import com.dalsara.box.core.base.ISerialize;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.MathUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 脂肪称数据
 */
public class BodyFat extends BaseData implements ISerialize, Serializable {

    /**
     * Stored in hundredths of a percent, so 2350 stands for 23.50 and normalBodyFat compares it
     * against bounds such as 1100 to 1600.
     */
    private int bodyFat;// 脂肪率。计算体脂率，一定要注意身高、体重和性别数据的准确性。
    private int muscle;// 肌肉
    /**
     * Stored in hundredths of a kilogram: formatWeight divides by 100, so 6500 becomes 65.0, and
     * normalBone picks its bands at 4500, 6000 and 7500.
     */
    private int weight;// 体重
    /**
     * Stored in hundredths: formatBMI divides by 100, and normalBMI accepts 1850 up to but not
     * including 2500.
     */
    private int bMI;// 体质指数（BMI）：体质指数（BMI）是目前国际上常用的衡量人体胖瘦程度以及是否健康的一个标准。
    private int bMR;// 基础代谢（BMR）：基础代谢值，是指人体在安静的状况下维持生命活动所需要的最低热量需要。
    private int water;// 水分含量
    /**
     * formatBone divides by 1000, and the first deserialize layout multiplies its one-byte value
     * by 100, so 0x1E becomes 3000 and is shown from 3.0.
     */
    private int bone;// 骨骼值

    /**
     * Holds the visceral-fat level times 100, so normalVisceralFat's range of 100 to 900 covers
     * levels 1 to 9.
     */
    private int visceralFat;// 内脏脂肪等级

    private int height;// 身高

    /**
     * Set only by the second deserialize layout; the normal checks ignore it and use the current
     * app user's sex code instead.
     */
    int sex;// 体脂称中的性别

    private int impedance;// 体脂称中使用的

    /**
     * 获取身体脂肪率[percent]
     *
     * @return bodyFat
     */
    public int getBodyFat() {
        return bodyFat;
    }

    /**
     * 设置身体脂肪率[percent]
     *
     * @param bodyFat
     */
    public void setBodyFat(int bodyFat) {
        this.bodyFat = bodyFat;
    }

    /**
     * 获取体重[kilogram]
     *
     * @return weight
     */
    public int getWeight() {
        return weight;
    }

    /**
     * 设置体重[kilogram]
     *
     * @param weight
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 获取体质指数（BMI）
     *
     * @return bMI
     */
    public int getbMI() {
        return bMI;
    }

    /**
     * 设置体质指数（BMI）
     *
     * @param bMI
     */
    public void setbMI(int bMI) {
        this.bMI = bMI;
    }

    /**
     * 获取基础代谢值
     *
     * @return bMR
     */
    public int getbMR() {
        return bMR;
    }

    /**
     * 设置基础代谢值
     *
     * @param bMR
     */
    public void setbMR(int bMR) {
        this.bMR = bMR;
    }

    /**
     * 获取身体水分含量[percent]
     *
     * @return water
     */
    public int getWater() {
        return water;
    }

    /**
     * 设置身体水分含量[percent]
     *
     * @param water
     */
    public void setWater(int water) {
        this.water = water;
    }

    /**
     * 获取身体骨骼含量[kilogram]
     *
     * @return bone
     */
    public int getBone() {
        return bone;
    }

    /**
     * 设置身体骨骼含量[kilogram]
     *
     * @param bone
     */
    public void setBone(int bone) {
        this.bone = bone;
    }

    /**
     * 获取体脂称测得的阻抗
     *
     * @return impedance
     */
    public int getImpedance() {
        return impedance;
    }

    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    public int getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(int visceralFat) {
        this.visceralFat = visceralFat;
    }

    /**
     * Divides by 100 before MathUtil.round with one digit, so 6543 is passed as 65.43; zero or
     * negative weight shows "--".
     */
    public String formatWeight() {
        return weight > 0 ? MathUtil.round((double) weight / 100, 1) : "--";
    }

    /**
     * True only when the weight is above 100 hundredths, that is more than 1 kg.
     */
    public boolean rangeWeight() {
        return weight > 100;
    }

    public String formatBodyFat() {
        return bodyFat > 0 ? MathUtil.round((double) bodyFat / 100, 0) : "--";
    }

    /**
     * Bands come from the current user's profile, not from fields of this reading. Sex code "01"
     * uses bounds between 1100 and 1900, and any other code uses bounds between 2100 and 2900. Any
     * user under 18 is reported abnormal. Example: a user with code "01" aged 45 falls in the 40
     * to 59 band, so 1650 passes and 1750 fails.
     */
    public boolean normalBodyFat() {
        boolean result = true;
        if ("01".equals(App.getApplication().getCurrentUser().getUserSex())) {
            if (App.getApplication().getCurrentUser().getUserAge() < 18) {
                result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 40) {
                if (bodyFat < 1100 || bodyFat > 1600)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 60) {
                if (bodyFat < 1200 || bodyFat > 1700)
                    result = false;
            } else if (bodyFat < 1400 || bodyFat > 1900)
                result = false;
        } else {
            if (App.getApplication().getCurrentUser().getUserAge() < 18) {
                result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 40) {
                if (bodyFat < 2100 || bodyFat > 2700)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 60) {
                if (bodyFat < 2200 || bodyFat > 2800)
                    result = false;
            } else if (bodyFat < 2300 || bodyFat > 2900)
                result = false;
        }
        return result;
    }

    public String formatWater() {
        return water > 0 ? MathUtil.round((double) water / 100, 0) : "--";
    }

    /**
     * Inclusive range of 5500 to 6500 for sex code "01" and 4500 to 6000 for any other code, in
     * hundredths of a percent.
     */
    public boolean normalWater() {
        boolean result = true;
        if ("01".equals(App.getApplication().getCurrentUser().getUserSex())) {
            if (water < 5500 || water > 6500)
                result = false;
        } else {
            if (water < 4500 || water > 6000)
                result = false;
        }
        return result;
    }

    public String formatBone() {
        return bone > 0 ? MathUtil.round((double) bone / 1000, 1) : "--";
    }

    /**
     * The band is chosen by this reading's weight in hundredths of a kilogram, not by the user's
     * age. Example: code "01" with weight 7000 falls in the 6000 to 7500 band, so bone 3300 is
     * inside 2400 to 3400 and passes.
     */
    public boolean normalBone() {
        boolean result = true;
        if ("01".equals(App.getApplication().getCurrentUser().getUserSex())) {
            if (weight < 6000) {
                if (bone < 2000 || bone > 3000)
                    result = false;
            } else if (weight <= 7500) {
                if (bone < 2400 || bone > 3400)
                    result = false;
            } else if (bone < 2700 || bone > 3700)
                result = false;
        } else {
            if (weight < 4500) {
                if (bone < 1500 || bone > 2100)
                    result = false;
            } else if (weight <= 6000) {
                if (bone < 1900 || bone > 2500)
                    result = false;
            } else if (bone < 2200 || bone > 2800)
                result = false;
        }
        return result;
    }

    /**
     * Integer division drops the remainder, so 950 shows as "9".
     */
    public String formatVisceralFat() {
        return visceralFat > 0 ? String.valueOf(visceralFat / 100) : "--";
    }

    public boolean normalVisceralFat() {
        return visceralFat >= 100 && visceralFat <= 900;
    }

    public String formatBMI() {
        return bMI > 0 ? MathUtil.round((double) bMI / 100, 1) : "--";
    }

    /**
     * The lower bound is inclusive and the upper bound exclusive: 2499 passes and 2500 fails.
     */
    public boolean normalBMI() {
        return bMI >= 1850 && bMI < 2500;
    }

    /**
     * BMR is stored unscaled and shown as the plain integer.
     */
    public String formatBMR() {
        return bMR > 0 ? String.valueOf(bMR) : "--";
    }

    /**
     * Only a minimum is checked, for the age bands under 30, under 50, under 70 and 70 or over;
     * users under 18 always fail. Example: code "01" at age 35 needs a bMR of at least 1500.
     */
    public boolean normalBMR() {
        boolean result = true;
        if ("01".equals(App.getApplication().getCurrentUser().getUserSex())) {
            if (App.getApplication().getCurrentUser().getUserAge() < 18) {
                result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 30) {
                if (bMR < 1550)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 50) {
                if (bMR < 1500)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 70) {
                if (bMR < 1350)
                    result = false;
            } else if (bMR < 1220)
                result = false;
        } else {
            if (App.getApplication().getCurrentUser().getUserAge() < 18) {
                result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 30) {
                if (bMR < 1210)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 50) {
                if (bMR < 1170)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserAge() < 70) {
                if (bMR < 1110)
                    result = false;
            } else if (bMR < 1010)
                result = false;
        }
        return result;

    }

    @Override
    public String serialize(int serializeType) {
        return "";
    }

    public int getSex() {
        return sex;
    }

    /**
     * Type 2 selects a layout of at least 32 characters, and any other type selects one of at
     * least 78. A shorter string returns false with no field changed. code must be non-null, since
     * toString runs before any check. A non-hex character makes Integer.parseInt throw
     * NumberFormatException partway, after earlier fields have already been overwritten.
     */
    @Override
    public boolean deserialize(int serializeType, CharSequence code) {
        boolean result = false;
        String str = code.toString();
        if (serializeType == 2) {
            if (str.length() >= 32) {
                // Characters 0 to 5 are not read. Each field is rescaled to the shared scales:
                // weight, body fat and water times 10, bone and visceral fat times 100, while
                // muscle and BMR are kept as parsed.
                height = Integer.parseInt(str.substring(6, 8),
                        16);
                weight = Integer.parseInt(
                        str.substring(8, 12), 16) * 10;
                bodyFat = Integer.parseInt(str.substring(12,
                        16), 16) * 10;
                bone = Integer.parseInt(str.substring(16, 18),
                        16) * 100;
                muscle = Integer.parseInt(str.substring(18, 22), 16);
                visceralFat = Integer.parseInt(str.substring(22, 24),
                        16) * 100;
                water = Integer.parseInt(
                        str.substring(24, 28), 16) * 10;
                bMR = Integer.parseInt(str.substring(28, 32),
                        16);
                // Integer arithmetic: weight 6500 and height 170 give 65000000 / 170 = 382352,
                // then / 170 = 2249, that is BMI 22.49. A non-positive height sets 0 instead of
                // dividing by zero.
                if (height <= 0) {
                    bMI = 0;
                } else
                    bMI = (weight * 10000 / height) / height;
                result = true;
            }
        } else {
            // An empty string or one under 78 characters returns false before any field changes.
            if (StringUtils.isEmpty(str) || str.length() < 78)
                return result;
            height = Integer.parseInt(str.substring(30, 34), 16);
            weight = Integer.parseInt(str.substring(34, 38), 16);
            sex = Integer.parseInt(str.substring(40, 42), 16);
            impedance = Integer.parseInt(str.substring(44, 48), 16);
            String bodyFatStr = str.substring(48, 50);
            String bodyFatStr_x = str.substring(50, 52);

            // Two one-byte hex pairs give a whole part and a hundredths part: "17" and "32" give
            // 23 * 100 + 50 = 2350. Water, bone and visceral fat below use the same pairing.
            bodyFat = Integer.parseInt(bodyFatStr, 16) * 100 + Integer.parseInt(bodyFatStr_x, 16);
            String muscleStr = str.substring(52, 54);
            String muscleStr_x = str.substring(54, 56);
            // Multiplies the paired value by the weight, divides by 1,000,000 and rounds to the
            // nearest integer. The int product is at most 25755 * 65535, which stays within int
            // range.
            muscle = (int) Math.round((
                    Integer.parseInt(muscleStr, 16) * 100 + Integer.parseInt(muscleStr_x, 16)) * weight / 1000000.0);

            String waterStr = str.substring(56, 58);
            String waterStr_x = str.substring(58, 60);
            water = Integer.parseInt(waterStr, 16) * 100 + Integer.parseInt(waterStr_x, 16);

            String boneStr = str.substring(60, 62);
            String boneStr_x = str.substring(62, 64);
            bone = Integer.parseInt(boneStr, 16) * 100 + Integer.parseInt(boneStr_x, 16);

            String visceralFatStr = str.substring(64, 66);
            String visceralFatStr_x = str.substring(66, 68);
            visceralFat = Integer.parseInt(visceralFatStr, 16) * 100 + Integer.parseInt(visceralFatStr_x, 16);

            // Same integer BMI formula as the first layout; a non-positive height leaves BMI at 0.
            if (height <= 0) {
                bMI = 0;
            } else
                bMI = (weight * 10000 / height) / height;

            // Characters 38 to 39, 42 to 43 and 68 to 71 are never read in this layout.
            bMR = Integer.parseInt(str.substring(72, 76), 16);
            result = true;
        }
        return result;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMuscle() {
        return muscle;
    }

    public void setMuscle(int muscle) {
        this.muscle = muscle;
    }

    /**
     * Stored in tenths, so 452 is passed to MathUtil.round as 45.2.
     */
    public String formatMuscle() {
        return muscle > 0 ? MathUtil.round((double) muscle / 10, 1) : "--";
    }

    /**
     * The band comes from the current user's height and sex code, and the bounds are inclusive.
     * Example: code "01" with height 165 falls in the middle band and needs muscle from 440 to
     * 524.
     */
    public boolean normalMuscle() {
        boolean result = true;
        if ("01".equals(App.getApplication().getCurrentUser().getUserSex())) {
            if (App.getApplication().getCurrentUser().getUserHeight() < 160) {
                if (muscle < 385 || muscle > 465)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserHeight() <= 170) {
                if (muscle < 440 || muscle > 524)
                    result = false;
            } else {
                if (muscle < 494 || muscle > 594)
                    result = false;
            }
        } else {
            if (App.getApplication().getCurrentUser().getUserHeight() < 150) {
                if (muscle < 291 || muscle > 347)
                    result = false;
            } else if (App.getApplication().getCurrentUser().getUserHeight() <= 160) {
                if (muscle < 329 || muscle > 375)
                    result = false;
            } else {
                if (muscle < 365 || muscle > 425)
                    result = false;
            }
        }
        return result;
    }

    /**
     * Water, bone, muscle, BMR and visceral fat do not affect this state.
     */
    @Override
    public boolean getState() {
        return normalBMI() && normalBodyFat();
    }

    /**
     * Height, sex and impedance are not added to the map.
     */
    @Override
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> jsonMap = super.getJsonMap();
        jsonMap.put("bodyFat", bodyFat);
        jsonMap.put("bMI", bMI);
        jsonMap.put("bMR", bMR);
        jsonMap.put("weight", weight);
        jsonMap.put("water", water);
        jsonMap.put("visceralFat", visceralFat);
        jsonMap.put("muscle", muscle);
        jsonMap.put("bone", bone);
        return jsonMap;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getBMR() {
        return bMR;
    }

    public void setBMR(int bMR) {
        this.bMR = bMR;
    }

    /**
     * Reads the same field as getbMI, and setBMI below writes the same field as setbMI.
     */
    public int getBMI() {
        return bMI;
    }

    public void setBMI(int bMI) {
        this.bMI = bMI;
    }
}
