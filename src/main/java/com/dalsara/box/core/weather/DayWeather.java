/*
 * Holds one day's forecast as a date string plus a loosely typed info object, which arrives as a
 * map when parsed with Gson. getTemperature reads that map and turns it into a low-to-high range
 * string. Each map value is expected to be a list whose third element is a whole-number
 * temperature.
 */
package com.dalsara.box.core.weather;

import com.google.gson.internal.LinkedTreeMap;

import java.text.MessageFormat;
import java.util.ArrayList;

public class DayWeather {

    private String date;
    private Object info;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    /**
     * Returns an empty string unless info is a map with at least two entries and at least one
     * temperature in it parses as an integer.
     */
    public String getTemperature() {
        String tem = "";
        if (this.info != null && this.info instanceof LinkedTreeMap) {
            LinkedTreeMap map = (LinkedTreeMap) this.info;
            if (map.size() >= 2) {
                Integer max = null;
                Integer min = null;
                for (Object key : map.keySet()) {
                    // Entries that are not lists, or that have fewer than three elements, are
                    // skipped, so they cannot widen the range.
                    if (map.get(key) != null && map.get(key) instanceof ArrayList) {
                        ArrayList list = (ArrayList) map.get(key);
                        if (list.size() >= 3) {
                            String value = String.valueOf(list.get(2));
                            Integer temInt = null;
                            try {
                                // A non-integer value such as "25.5" throws here; the error is
                                // printed and that entry is skipped, so the loop goes on with the
                                // rest.
                                temInt = Integer.valueOf(value);
                                if (max == null) {
                                    max = temInt;
                                } else {
                                    max = Math.max(max, temInt);
                                }

                                if (min == null) {
                                    min = temInt;
                                } else {
                                    min = Math.min(min, temInt);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // min is set together with max, so when max is non-null min is too; e.g. values
                // "18" and "25" give "18°C-25°C", and a lone "18" gives "18°C-18°C".
                if (max != null) {
                    tem = MessageFormat.format("{0}°C-{1}°C", String.valueOf(min), String.valueOf(max));
                }
            }
        }
        return tem;
    }
}
