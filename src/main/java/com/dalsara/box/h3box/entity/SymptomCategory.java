/*
 * Groups symptoms under one type code and defines the string codes for the known categories. The
 * symptom list is created lazily on the first add. The name-and-id overload builds a Symptom
 * stamped with this category's current symType and passes it to the object overload, so setSymType
 * should be called before adding by name.
 */
package com.dalsara.box.h3box.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：症状、原因实体类
 */

public class SymptomCategory {
    //默认
    public static final String SYMPTOM_DEFAULT = "00";
    //循环
    public static final String SYMPTOM_CIRCULATORY = "01";
    //肝
    public static final String SYMPTOM_LIVER = "02";
    //消化
    public static final String SYMPTOM_ALIMENTARY = "03";
    //呼吸
    public static final String SYMPTOM_RESPIRATORY = "04";
    //泌尿
    public static final String SYMPTOM_URINARY = "05";

    /**
     * Stays null until the first addSymptom or setSyms call.
     */
    private List<Symptom> syms;

    private String symType;

    public List<Symptom> getSyms() {
        return syms;
    }

    public void setSyms(List<Symptom> syms) {
        this.syms = syms;
    }

    public String getSymType() {
        return symType;
    }

    public void setSymType(String symType) {
        this.symType = symType;
    }

    /**
     * 往当前类型添加症状对象
     */
    public void addSymptom(Symptom symptom) {
        if (this.syms == null) {
            this.syms = new ArrayList<>();
        }
        // Symptom does not override equals, so contains matches only the same instance, and two
        // Symptom objects with equal fields are both kept.
        if (null != this.syms && !this.syms.contains(symptom)) {
            this.syms.add(symptom);
        }
    }

    /**
     * 往当前类型添加症状对象
     */
    public void addSymptom(String symName, long symId) {
        Symptom symptom = new Symptom();
        // symType is read at call time, so a later setSymType leaves symptoms already added
        // unchanged.
        symptom.setSymType(this.symType);
        symptom.setId(symId);
        symptom.setSymName(symName);
        this.addSymptom(symptom);
    }

}
