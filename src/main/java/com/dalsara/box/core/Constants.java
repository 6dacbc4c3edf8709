/*
 * Groups shared string keys, status codes and result codes as public static fields so other
 * classes can refer to one name instead of repeating literals.
 */
package com.dalsara.box.core;

public class Constants {
    public static final String CHECK_VERSION = "checkVersion";
    public static final String LOCATION = "location";
    public static final String EXTRA_ANALYSISID = "ANALYSISID";
    public static final String EXTRA_VALUE = "VALUE";
    public static final String ANALYSIS_TYPE = "AnalysisType";
    public static final String INSPECTION_TYPE = "InspectionType";
    public static final String TEST_USER = "游客";
    public static final String TEST_STATUS = "02";
    /**
     * Unlike the other fields, these two are not final, so any class can reassign them at run time
     * and later readers see the new value.
     */
    public static String DEVICE_BODYFAT = "00";
    public static String DEVICE_MAIN = "01";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_TIME = "versionTime";
    /**
     * BACK_OK through BACK_HOME are the distinct ints 0 to 3, so callers can tell the four
     * outcomes apart by simple equality.
     */
    public static final int BACK_OK = 0;
    public static final int BACK_CANCEL = 1;
    public static final int BACK_TIP = 2;
    public static final int BACK_HOME = 3;
    public static final String LINK_ERROR = "linkError";
}
