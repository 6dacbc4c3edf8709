/*
 * Contract named "analysisInterface" to trigger analysis, set an integer analysis status and read
 * it back.
 */
package com.dalsara.box.h3box.jsinterface;

/**
 * 识别
 */
public interface AnalysisInterface {
    String INTERFACE_NAME = "analysisInterface";

    /**
     * 识别
     */
    void analysis();


    /**
     * 设置识别状态
     */
    void start(int analysisStatus);

    /**
     * 获取识别状态
     * @return 识别状态
     */
    int getAnalysisState();
}
