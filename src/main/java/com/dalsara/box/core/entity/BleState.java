package com.dalsara.box.core.entity;

/**
 * Names only, with no codes. Any stored form depends on name() or ordinal(), so reordering or
 * renaming changes it.
 */
public enum  BleState {
    /**
     * 连接设备失败
     */
    CONNECTFAILED,
    /**
     * 已断开
     */
    DISCONNECTED,
    /**
     * 设备错误
     */
    DEVICEERROR,
    /**
     * 连接成功
     */
    CONNECTED,
    /**
     * 设备检测异常（试纸插入超时，检测中途断开超时，试纸插入错误
     * 血糖返回此枚举，貌似）
     */
    ANALYSISOTHER,
    /**
     * 执行命令异常
     */
    COMMANDEXCEPTION,
    /**
     * 重复命令
     */
    COMMANDREPEART,
    /**
     * 开机返回时，返回的设备状态信息
     */
    STATEDATA,
    /**
     * 检测数据
     */
    ANALYSISDATA,
    /**
     * 检测完成
     */
    ANALYSISED,
    /**
     * 检测中
     */
    ANALYSISING,
    /***
     * 停止检测
     */
    STOPANALYSIS,

    ERRORDATA
    }
