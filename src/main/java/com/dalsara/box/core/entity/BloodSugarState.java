package com.dalsara.box.core.entity;

/**
 * 血糖仪状态
 */

public class BloodSugarState {
    /**
     * 等待开机
     */
    public final static  int START=0x00;
    /**
     * 开始测试
     */
    public final static  int START_TEST=0x01;
    /**
     * 输入测试码
     */
    public final static  int TEST_CODE=0x02;
    /**
     * 插入试纸
     */
    public final static  int INSERT_PAPER=0x03;
    /**
     * 请点血
     */
    public final static  int PROMPT_BLOOD=0x04;
    /**
     * 开始倒计时
     */
    public final static  int START_TIME=0x05;
    /**
     * 掉温提示
     */
    public final static  int ADJUST_TEMPERATURE=0x06;
    /**
     * 调档提示
     */
    public final static  int ADJUST_GEAR=0x07;
    /**
     * 错误提示
     */
    public final static  int ERROR_PROMPT=0x08;
}
