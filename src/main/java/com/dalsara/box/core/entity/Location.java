/*
 * A plain serializable record of the city name and three codes of the last located place. It has
 * getters and setters but no checks, so every field may be null. The fixed serialVersionUID keeps
 * a stored copy readable after the class is rebuilt, as long as its fields stay compatible.
 */
package com.dalsara.box.core.entity;

import java.io.Serializable;

/**
 * The last located place, kept through SPUtils. code is the weather city id the server gives for
 * adCode.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;

    private String cityCode;

    private String adCode;

    private String code;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
