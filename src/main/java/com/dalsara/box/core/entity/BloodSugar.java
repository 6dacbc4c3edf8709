/*
 * Blood sugar record holding a reading stored in tenths, tagged with one of seven time-of-day
 * constants. deserialize reads the reading from four hex characters. formatBloodSugar renders it
 * as a decimal string. nomalBloodSugar, which getState returns, picks its bounds from
 * bloodSugarTime, so that field should be set before checking the state.
 */
package com.dalsara.box.core.entity;

import com.dalsara.box.core.base.ISerialize;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class BloodSugar extends BaseData implements ISerialize, Serializable {
    /**
     * 空腹
     */
    public final static int LIMOSIS = 0;
    /**
     * 早餐后
     */
    public final static int BREAKFAST_AFTER = LIMOSIS + 1;
    /**
     * 午餐前
     */
    public final static int LUNCH_BEFORE = LIMOSIS + 2;
    /**
     * 午餐后
     */
    public final static int LUNCH_AFTER = LIMOSIS + 3;
    /**
     * 晚餐前
     */
    public final static int DINNER_BEFORE = LIMOSIS + 4;
    /**
     * 晚餐后
     */
    public final static int DINNER_AFTER = LIMOSIS + 5;
    /**
     * 睡前
     */
    public final static int SLEEP_BEFORE = LIMOSIS + 6;

    /**
     * The reading is kept in tenths of the display unit, so 55 means 5.5.
     */
    private int bloodSugar;
    private int bloodSugarTime;
    /**
     * This name is set separately and is never derived from bloodSugarTime or sent in getJsonMap.
     */
    private String bloodSugarTimeName;

    @Override
    public String serialize(int serializeType) {

        return "";
    }

    public int getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(int bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    /**
     * Only exactly four characters are accepted, parsed as one hex number. For example, "0037"
     * gives 55. Non-hex text makes parseInt throw.
     */
    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        if (StringUtils.isEmpty(serializeString) || serializeString.length() != 4) {
            return false;
        }
        String data = String.valueOf(serializeString);
        bloodSugar = Integer.parseInt(data.substring(0, 4), 16);
        return true;
    }

    /**
     * Splits the tenths into whole and fractional parts. For example, 55 gives "5.5" and 333 gives
     * "33.3".
     */
    public String formatBloodSugar() {
        return MessageFormat.format("{0}.{1}", bloodSugar / 10, bloodSugar % 10);
    }

    /**
     * The bounds are exclusive: 1 to 333 passes, and 0 or 334 fails.
     */
    public boolean rangeBloodSugar() {
        return bloodSugar > 0 && bloodSugar < 334;
    }

    /**
     * For LIMOSIS, the bounds are 39–61 inclusive. For the six other constants, the reading must
     * be above 39 and at most 78. Any other bloodSugarTime returns false. For example, 55 passes
     * for either group, and 70 passes only outside LIMOSIS.
     */
    public boolean nomalBloodSugar() {
        switch (bloodSugarTime) {
            case BloodSugar.LIMOSIS:
                return bloodSugar >= 39 && bloodSugar <= 61;
            case BloodSugar.BREAKFAST_AFTER:
            case BloodSugar.LUNCH_AFTER:
            case BloodSugar.LUNCH_BEFORE:
            case BloodSugar.DINNER_AFTER:
            case BloodSugar.DINNER_BEFORE:
            case BloodSugar.SLEEP_BEFORE:
                return bloodSugar > 39 && bloodSugar <= 78;
        }
        return false;
    }

    @Override
    public boolean getState() {
        return nomalBloodSugar();
    }

    public int getBloodSugarTime() {
        return bloodSugarTime;
    }

    public void setBloodSugarTime(int bloodSugarTime) {
        this.bloodSugarTime = bloodSugarTime;
    }

    @Override
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> map =  super.getJsonMap();
        map.put("bloodSugar", bloodSugar);
        map.put("bloodSugarTime", bloodSugarTime);
        return map;
    }

    public String getBloodSugarTimeName() {
        return bloodSugarTimeName;
    }
    /**
     * True only for the three constants named as before a meal or fasting: LIMOSIS, LUNCH_BEFORE
     * and DINNER_BEFORE.
     */
    public boolean getBefore(){
        return this.bloodSugarTime == BloodSugar.LIMOSIS || BloodSugar.LUNCH_BEFORE == bloodSugarTime || BloodSugar.DINNER_BEFORE == bloodSugarTime;
    }
    public void setBloodSugarTimeName(String bloodSugarTimeName) {
        this.bloodSugarTimeName = bloodSugarTimeName;
    }
}
