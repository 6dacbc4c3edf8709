/*
 * Blood pressure record holding systolic, diastolic and pulse as whole numbers. deserialize fills
 * these from a fixed-width hex string. The normal and range methods compare them against fixed
 * bounds, and getState and getRange combine those checks for BaseData callers. getJsonMap adds the
 * three readings to the shared keys.
 */
package com.dalsara.box.core.entity;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class BloodPressure extends BaseData implements Serializable {

    private int systolic;

    private int diastolic;
    private int pulse;

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    @Override
    public String serialize(int serializeType) {

        return "";
    }

    /**
     * Expects exactly 14 hex characters. Characters 0–3 give systolic, 4–7 give diastolic, and
     * 12–13 give pulse; characters 8–11 are not read. For example, "0078005000003C" gives 120/80
     * with a pulse of 60. A non-hex character makes parseInt throw before any setter runs, so the
     * old values stay.
     */
    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        if (StringUtils.isEmpty(serializeString) || serializeString.length() != 14) {
            return false;
        }
        String data = String.valueOf(serializeString);
        int systolic = Integer.parseInt(data.substring(0, 4), 16);
        int diastolic = Integer.parseInt(data.substring(4, 8), 16);
        int pulse = Integer.parseInt(data.substring(12, 14), 16);
        setDiastolic(diastolic);
        setSystolic(systolic);
        setPulse(pulse);
        return true;
    }

    public boolean normalDiastolic() {
        return diastolic >= 60 && diastolic <= 89;
    }

    public boolean rangeDiastolic() {
        return diastolic >= 20 && diastolic <= 260;
    }


    public int getDifferential() {
        return systolic - diastolic;
    }

    public boolean normalDifferential() {
        return getDifferential() >= 20 && getDifferential() <= 60;
    }

    public String formatDifferential() {
        return String.valueOf(getDifferential());
    }

    /**
     * This check has an upper bound only, so a systolic value of 0 still passes.
     */
    public boolean rangeSystolic() {
        return systolic <= 260;
    }

    public boolean normalSystolic() {
        return systolic >= 90 && systolic <= 139;
    }

    public boolean normalBloodPressure() {
        return normalSystolic() && normalDiastolic();
    }

    public boolean rangePulse() {
        return pulse >= 40 && pulse <= 180;
    }

    public String formatPulse() {
        return String.valueOf(pulse);
    }

    public boolean normalPulse() {
        return pulse >= 60 && pulse <= 100;
    }


    public String formatSystolic() {
        return String.valueOf(systolic);
    }

    public String formatDiastolic() {
        return String.valueOf(diastolic);
    }

    /**
     * Traced for 120/80: systolic is within 90–139, diastolic is within 60–89, and the
     * differential of 40 is within 20–60, so the result is true.
     */
    @Override
    public boolean getState() {
        return normalBloodPressure() && normalDifferential();
    }

    /**
     * Systolic must be at most 260, diastolic 20–260, and pulse 40–180. This is a plausibility
     * check, separate from the normal ranges used by getState.
     */
    @Override
    public boolean getRange() {
        return rangeSystolic() && rangeDiastolic() && rangePulse();
    }

    @Override
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> map =  super.getJsonMap();
        map.put("systolic", systolic);
        map.put("diastolic", diastolic);
        // The pulse is sent under the key "pPulse", not "pulse".
        map.put("pPulse", pulse);
        return map;
    }
}
