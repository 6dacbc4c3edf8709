/*
 * Holds one oxygen and pulse reading decoded from a 64-character hex string. Oxygen comes from the
 * first two digits and pulse from the next two, and the remaining 60 characters are kept as raw
 * wave text. The range methods test the decoded ints, getState reports only whether oxygen is in
 * its normal band, and getJsonMap adds oxygen and pulse to the base map but not the wave.
 */
package com.dalsara.box.core.entity;

import com.dalsara.box.core.base.ISerialize;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class Oxygen extends BaseData implements ISerialize, Serializable {

    private int oxygen;
    private int pulse;
    private String oxygenVolumeWave;

    public int getOxygen() {
        return oxygen;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getOxygenVolumeWave() {
        return oxygenVolumeWave;
    }

    public void setOxygenVolumeWave(String oxygenVolumeWave) {
        this.oxygenVolumeWave = oxygenVolumeWave;
    }


    @Override
    public String serialize(int serializeType) {
        return "";
    }

    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        boolean result = false;
        // Any other length returns false and leaves the fields unchanged; at the right length, a
        // non-hex digit makes parseInt throw.
        if (!StringUtils.isEmpty(serializeString) && serializeString.length() == 64) {
            result = true;
            String temp = serializeString.toString();
            String oxygenStr = temp.substring(0, 2);//血氧
            String pulseStr = temp.substring(2, 4);//脉率
            String waveStr = temp.substring(4);//波形
            // Each value is one byte, so both fall in 0 to 255; for example "62" gives 98.
            oxygen = Integer.parseInt(oxygenStr, 16);
            pulse = Integer.parseInt(pulseStr, 16);
            oxygenVolumeWave = waveStr;
        }
        return result;
    }

    public boolean normalOxygen() {
        return oxygen >= 95 && oxygen <= 100;
    }

    public String formatOxygen() {
        return String.valueOf(oxygen);
    }

    public boolean normalPulse() {
        return pulse >= 60 && pulse <= 100;
    }
    public boolean rangeOxygen() {
        return oxygen >= 60 && oxygen <= 100;
    }

    public boolean rangePulse() {
        return pulse >= 30&& pulse <= 240;
    }

    public int getPulse() {
        return pulse;
    }

    /**
     * Needs both values inside the wider plausible ranges (oxygen 60 to 100, pulse 30 to 240), not
     * inside the normal bands.
     */
    public boolean effective() {
        return rangeOxygen() && rangePulse() ;
    }

    public String formatPulse() {
        return String.valueOf(pulse);
    }

    @Override
    public boolean getState() {
        return normalOxygen();
    }

    @Override
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> params = super.getJsonMap();
        params.put("oxygen", oxygen);
        params.put("pulse", pulse);
        return params;
    }
}
