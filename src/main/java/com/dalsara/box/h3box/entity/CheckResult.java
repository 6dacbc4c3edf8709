/*
 * A plain bean for the server's reply: every field is only stored and returned, so anything the
 * reply leaves out stays null.
 */
package com.dalsara.box.h3box.entity;

import java.util.List;

/**
 * The server's answer to an uploaded result: the id it gave the analysis and, for the tongue,
 * its suggestions.
 */
public class CheckResult {

    private String analysisId;

    /**
     * Kept as text; nothing here interprets it.
     */
    private String returnCode;

    /**
     * Each entry holds the text of one suggestion; the list itself is null when it was never set.
     */
    private List<Suggestion> checkResult;

    private List<HxkFoodDto> foodInfo;

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public List<Suggestion> getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(List<Suggestion> checkResult) {
        this.checkResult = checkResult;
    }

    public List<HxkFoodDto> getFoodInfo() {
        return foodInfo;
    }

    public void setFoodInfo(List<HxkFoodDto> foodInfo) {
        this.foodInfo = foodInfo;
    }

    /**
     * One suggestion entry; sugDesc holds its text and is its only field.
     */
    public static class Suggestion {

        private String sugDesc;

        public String getSugDesc() {
            return sugDesc;
        }

        public void setSugDesc(String sugDesc) {
            this.sugDesc = sugDesc;
        }
    }
}
