/*
 * A plain bean for one region. The Integer fields may be null, and toString returns regName alone,
 * so an entry with no name prints as null.
 */
package com.dalsara.box.h3box.entity;

/**
 * One region of the asset city: provinces have pid 0, every other entry names its parent's
 * regCode. The picker shows it by toString.
 */
public class CityData {

    private Integer regCode;

    private Integer pid;

    private String regName;

    public Integer getRegCode() {
        return regCode;
    }

    public void setRegCode(Integer regCode) {
        this.regCode = regCode;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getRegName() {
        return regName;
    }

    public void setRegName(String regName) {
        this.regName = regName;
    }

    @Override
    public String toString() {
        return regName;
    }
}
