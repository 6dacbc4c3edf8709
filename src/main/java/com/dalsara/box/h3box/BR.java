/*
 * Maps each bindable property name to a distinct int, so code can refer to a property by number;
 * after _all, the names are numbered from 1 in alphabetical order.
 */
package com.dalsara.box.h3box;

public class BR {
  /**
   * Zero is kept for _all, so no named property takes the value 0.
   */
  public static final int _all = 0;

  public static final int battery = 1;

  public static final int batteryColor = 2;

  public static final int batteryQuantity = 3;

  public static final int city = 4;

  public static final int contentVisibility = 5;

  public static final int date = 6;

  public static final int errorVisibility = 7;

  public static final int event = 8;

  public static final int firstVisibility = 9;

  public static final int handlers = 10;

  public static final int isCharge = 11;

  public static final int leftVisibility = 12;

  public static final int loadingVisibility = 13;

  public static final int progress = 14;

  public static final int registerVisibility = 15;

  public static final int rightVisibility = 16;

  public static final int time = 17;

  public static final int weather = 18;

  public static final int wifi = 19;

  public static final int wifiName = 20;
}
