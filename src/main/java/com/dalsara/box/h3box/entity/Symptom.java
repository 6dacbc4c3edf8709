/*
 * Plain data holder for one symptom: a numeric id, a name, an illness type and a symptom type
 * code, each read and written through a getter and setter pair.
 */
package com.dalsara.box.h3box.entity;

public class Symptom {

    private long id;
    private String illType;

    private String symName;

    /**
     * Copied from the owning category's symType when built through
     * SymptomCategory.addSymptom(String, long).
     */
    private String symType;

    public String getIllType() {
        return illType;
    }

    public void setIllType(String illType) {
        this.illType = illType;
    }

    public String getSymType() {
        return symType;
    }

    public void setSymType(String symType) {
        this.symType = symType;
    }

    public String getSymName() {
        return symName;
    }

    public void setSymName(String symName) {
        this.symName = symName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
