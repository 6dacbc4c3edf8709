/*
 * Plain bean for one entry of a BaseData data list. BaseData.setDataStr builds these by having
 * Gson parse a JSON array, so the field names here must match the JSON keys. id is a boxed Long
 * and stays null when absent, while analysisId and analysisTime default to 0.
 */
package com.dalsara.box.core.entity;

public class AnalysisData {
    private Long id;
    /**
     * 数据
     */
    private String data;
    /**
     * 检测数据 对应 {@link BaseData#getId()}
     */
    private long analysisId;
    /**
     * 检测时间
     */
    private long analysisTime;

    public AnalysisData() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(long analysisId) {
        this.analysisId = analysisId;
    }

    public long getAnalysisTime() {
        return analysisTime;
    }

    public void setAnalysisTime(long analysisTime) {
        this.analysisTime = analysisTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
