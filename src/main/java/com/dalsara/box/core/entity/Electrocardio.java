/*
 * Holds one ECG result. deserialize reads the heart rate and raw waveform from a fixed-length hex
 * string, and setAnalysisResult copies heart rate, arrhythmia code, QT, QRS and ST from an
 * ecganalysis AnalysisResult. Each value has a format method and a range check. getState combines
 * heart rate, QRS and arrhythmia, and getJsonMap adds the numeric values but not the waveform.
 */
package com.dalsara.box.core.entity;

import com.finltop.ecganalysis.AnalysisResult;
import com.dalsara.box.core.base.ISerialize;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class Electrocardio extends BaseData implements ISerialize, Serializable {

    private int heartRate;// 心率
    private String ecgWaveForm;// 心电波形数据
    private int arrnum;
    private int qt;
    private int qrs;
    private int st;

    @Override
    public String serialize(int serializeType) {
        return "";
    }

    @Override
    public boolean deserialize(int serializeType, CharSequence code) {
        boolean result = false;
        // Accepts exactly 254 characters. The first four are the heart rate in hex, so "004B"
        // gives 75, and the other 250 are kept unparsed as the waveform. A non-hex heart-rate
        // character makes parseInt throw.
        if (!StringUtils.isEmpty(code) && code.length() == 254) {
            String str = code.toString();
            String heartRateStr = str.substring(0, 4);
            String ecgWaveFormStr = str.substring(4, str.length());

            heartRate = Integer.parseInt(heartRateStr, 16);
            ecgWaveForm = ecgWaveFormStr;
            result = true;
        }
        return result;
    }

    public String formatHeartRate() {
        return String.valueOf(heartRate);
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Inclusive range of 60 to 100; rangeHeartRate widens it to 30 to 240 for getRange.
     */
    public boolean normalHeartRate() {
        return heartRate >= 60 && heartRate <= 100;
    }
    public boolean rangeHeartRate(){
        return heartRate >= 30 && heartRate <= 240;
    }
    public String getEcgWaveForm() {
        return ecgWaveForm;
    }

    /**
     * QT and ST checks are not part of this state.
     */
    @Override
    public boolean getState() {
        return this.normalHeartRate() && this.normalQrs() && this.normalArrnum();
    }

    @Override
    public boolean getRange() {
        return this.rangeHeartRate();
    }

    @Override
    public HashMap<String, Object> getJsonMap() {
        HashMap<String, Object> jsonMap = super.getJsonMap();
        jsonMap.put("heartRate", heartRate);
        jsonMap.put("heartQt",qt);
        jsonMap.put("heartQrs", qrs);
        jsonMap.put("heartSt", st);
        jsonMap.put("heartArrnum", arrnum);
        return jsonMap;
    }

    public void setAnalysisResult(AnalysisResult analysisResult) {
        this.setHeartRate(analysisResult.hr);
        this.setArrnum(analysisResult.arrnum);
        this.setQt(analysisResult.qt);
        this.setQrs(analysisResult.qrs);
        this.setSt(analysisResult.st);
    }

    public int getArrnum() {
        return arrnum;
    }

    public void setArrnum(int arrnum) {
        this.arrnum = arrnum;
    }

    /**
     * Parallel to arrnumIndex: each label belongs to the code at the same position, with 19
     * entries in each array.
     */
    private static String[] arrnumStr = new String[]{"停搏", "房颤", "漏搏", "室性心动过速", "R on T",
            "室性早搏四联律", "室性早搏三联律", "室性早搏二联律", "频发室性早搏", "连续室性早搏",
            "成对室性早搏", "偶发室性早搏", "阵发性室上性心动过速", "室上性心动过缓", "起搏器未俘获",
            "起搏器未起搏", "室上性期前收缩", "房性早搏", "期前心房复合波"};
    /**
     * Codes listed here count as abnormal, and unlisted codes such as 12, 17 or 19 count as
     * normal. Because 0 is listed, an object whose arrnum is still 0 reports abnormal until
     * another code is set.
     */
    private static int[] arrnumIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 18, 20, 25};

    /**
     * Finds the label by the code's position: code 13 sits at index 12 and gives "阵发性室上性心动过速". A
     * normal code gives an empty string.
     */
    public String formatArrnum() {
        return normalArrnum() ? "" : "发现不规则波形，疑似" + arrnumStr[ArrayUtils.indexOf(arrnumIndex, arrnum)];
    }

    public boolean normalArrnum() {
        return !ArrayUtils.contains(arrnumIndex, arrnum);
    }

    public int getQt() {
        return qt;
    }

    public void setQt(int qt) {
        this.qt = qt;
    }

    public String formatQt() {
        return String.valueOf(qt);
    }

    /**
     * Inclusive bounds; normalSt below likewise accepts -50 to 100 inclusive.
     */
    public boolean normalQt() {
        return qt >= 320 && qt <= 440;
    }

    public int getQrs() {
        return qrs;
    }

    public void setQrs(int qrs) {
        this.qrs = qrs;
    }

    public String formatQrs() {
        return String.valueOf(qrs);
    }

    public boolean normalQrs() {
        return qrs >= 60 && qrs <= 120;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public String formatSt() {
        return String.valueOf(st);
    }

    public boolean normalSt() {
        return st >= -50 && st <= 100;
    }
}
