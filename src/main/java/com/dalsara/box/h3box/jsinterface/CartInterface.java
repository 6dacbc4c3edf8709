/*
 * Contract named "numberTips" to set or increment a count for a type code such as SHOP_CART or
 * ANNOUNCEMENT.
 */
package com.dalsara.box.h3box.jsinterface;

public interface CartInterface {
    String INTERFACE_NAME = "numberTips";
    String SHOP_CART = "01"; // 购物车
    String ANNOUNCEMENT = "02"; // 公告
    void setIncrementNumber(int number, String type);
    void setNumber(int number, String type);
}
