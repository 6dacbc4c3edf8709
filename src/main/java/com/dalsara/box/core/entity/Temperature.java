/*
 * Decodes a temperature from hex text in one of two layouts and checks it against fixed bands, all
 * in tenths, as formatTemperature shows. An 8-character string holds a four-digit raw value and a
 * four-digit resistance; the raw value is divided by ten and rounded. A 4-character string already
 * holds the tenths value. temp keeps the number as it arrived, before any division.
 */
package com.dalsara.box.core.entity;

import com.dalsara.box.core.base.ISerialize;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class Temperature extends BaseData implements ISerialize, Serializable {
    private int temperature;
    private int resistance;
    private int temp;

    @Override
    public String serialize(int serializeType) {
        return "";
    }

    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        boolean result = true;
        if (!StringUtils.isEmpty(serializeString) && serializeString.length() == 8) {
            // For example a raw "0e6a" gives 3690, so temperature is 369 and temp is 3690.
            int rawTemp = Integer.parseInt(serializeString.toString().substring(0, 4), 16);

            resistance = Integer.parseInt(serializeString.toString().substring(4, 8), 16);
            temperature = Math.round((float) rawTemp / 10);
            temp = rawTemp;
        } else if (!StringUtils.isEmpty(serializeString) && serializeString.length() == 4) {
            // 温度*10
            temperature = Integer.parseInt(serializeString.toString(), 16);
            // For example "0171" gives 369 for both fields; resistance keeps its previous value.
            temp = temperature;
        } else {
            // Any other length, or empty input, returns false and changes nothing.
            result = false;
        }
        return result;
    }


    public String formatTemperature() {
        // 369 prints as "36.9".
        return MessageFormat.format("{0}.{1}", temperature / 10, temperature % 10);
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public boolean nomalTemperature() {
        // The normal band is 35.0 to 37.2; the two methods below use 25.0 to 45.0 and 34.0 to
        // 43.0.
        return temperature >= 350 && temperature <= 372;
    }

    public boolean rangeTemperature() {
        return temperature >= 250 && temperature <= 450;
    }

    public boolean tipTemperature(){ return temperature >= 340 && temperature <= 430;}

    public int getResistance() {
        return resistance;
    }

    public String formatResistance() {
        return String.valueOf(resistance);
    }

    public void setResistance(int resistance) {
        this.resistance = resistance;
    }

    @Override
    public boolean getState() {
        return nomalTemperature();
    }

    @Override
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> params = super.getJsonMap();
        params.put("temperature", temperature);
        return params;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }
}
