package com.dalsara.box.h3box.service;

/**
 * 位置信息改变事件
 */
public class LocationEvent {
}
