/*
 * Common base for a measurement record: who measured it, when, which check type it was, and a
 * health index, plus symptom ids and a list of AnalysisData entries. Subclasses add their own
 * readings, override getState and getRange, and extend getJsonMap with their own keys. The data
 * list can be replaced only by setDataStr, which parses JSON text into it. The web-facing strings
 * dataStr and syms are kept alongside the typed fields rather than derived from them.
 */
package com.dalsara.box.core.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsara.box.core.base.ISerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseData implements ISerialize, Serializable {

    private Long id;
    /**
     * 用户id
     */
    private long userId;
    /**
     * 开始时间
     */
    private long analysisStartTime;
    /**
     * 结束时间
     */
    private long analysisStopTime;
    /**
     * 检测类型
     */
    private String checkType;
    /**
     * 健康指标
     */
    private int healthIndex;
    /**
     * 症状id
     */
    private List<Long> symId = new ArrayList<>();
    /**
     * 结果集
     */
    private List<AnalysisData> data = new ArrayList<>();

    /**
     *  给web等端用
     */
    private String dataStr;
    /**
     * 症状 给web等端用
     */
    private String syms;
    /**
     * 检测数据上传id
     */
    private String analysisId;
    /**
     * 项目id
     */
    private String appType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getHealthIndex() {
        return healthIndex;
    }

    public void setHealthIndex(int healthIndex) {
        this.healthIndex = healthIndex;
    }

    /**
     * Default for records with no limits of their own. BloodPressure and BloodSugar override it
     * with their normal-range checks.
     */
    public boolean getState() {
        return true;
    }

    /**
     * Default plausibility check that always passes. BloodPressure overrides it with its range
     * bounds.
     */
    public boolean getRange() {
        return true;
    }


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String serialize(int serializeType) {

        return null;
    }

    @Override
    public boolean deserialize(int serializeType, CharSequence serializeString) {
        return false;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public long getAnalysisStopTime() {
        return analysisStopTime;
    }

    public void setAnalysisStopTime(long analysisStopTime) {
        this.analysisStopTime = analysisStopTime;
    }

    public long getAnalysisStartTime() {
        return analysisStartTime;
    }

    public void setAnalysisStartTime(long analysisStartTime) {
        this.analysisStartTime = analysisStartTime;
    }

    /**
     * There is no setter, so this list is replaced only through setDataStr. Callers that change
     * the returned list change this record's list.
     */
    public List<AnalysisData> getData() {
        return data;
    }


    public List<Long> getSymId() {
        return symId;
    }

    public void setSymId(List<Long> symId) {
        this.symId = symId;
    }

    /**
     * Builds the upload map from the shared fields only. id, data, dataStr, syms and analysisId
     * are left out, and symId is put in as the same list object, not a copy. Subclasses call this
     * and then add their own keys.
     */
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("analysisStartTime", analysisStartTime);
        map.put("analysisStopTime", analysisStopTime);
        map.put("userId", userId);
        map.put("checkType", checkType);
        map.put("healthIndex", healthIndex);
        map.put("symId", symId);
        map.put("appType", appType);
        return map;
    }

    /**
     * A null or empty syms value returns a fixed placeholder label instead, so callers never get
     * null from this getter.
     */
    public String getSyms() {
        return StringUtils.isEmpty(syms) ? "未选择症状" : syms;
    }

    public void setSyms(String syms) {
        this.syms = syms;
    }

    public String getDataStr() {
        return dataStr;
    }

    /**
     * dataStr is stored before it is parsed. If Gson throws on malformed JSON, dataStr keeps the
     * new text while data keeps its old list. A null or empty string resets data to a new empty
     * list.
     */
    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
        if (StringUtils.isEmpty(dataStr)) {
            this.data = new ArrayList<>();
            return;
        }
        this.data = new Gson().fromJson(dataStr, new TypeToken<List<AnalysisData>>() {
        }.getType());
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
