/*
 * Gathers app-wide constants: a debug switch, a request code, key names for stored or passed
 * values, app-type codes and a video directory path.
 */
package com.dalsara.box.h3box;

public class Constants {

    public static final boolean debug = true;

    public static final int REQUEST_OPEN_WLAN = 4132;

    public static final String VIEW_STATE = "ViewState";

    public static final String APP_TYPE = "appType";

    /**
     * The app-type codes are two-character strings, so they must be compared as text; "01" and "1"
     * do not match.
     */
    public static final String APP_EXTEND = "02";

    public static final String APP_HELP = "03";

    public static final String APP_BASE = "01";

    public static final String WEATHER_INFO = "weatherInfo";

    public static final String WEATHER_TIME = "weatherTime";

    public static final String SKIP_URL = "skipUrl";

    /**
     * The path ends with a slash, so a file name can be appended directly.
     */
    public static final String VIDEO_PATH = "/system/media/video/";

    public static final String VIDEO = "video";

    public static final String EDITION = "edition";

    public static final String INTRO_VERSION = "1";

    public static final String ANALYSIS_TIPS = "analysisTips";

    public static final String CLEAR_HISTORY = "clearHistory";

    public static final String UPDATE_INFO = "updateInfo";

    public static final String ANALYSIS_PIC_BTN = "analysisPicBtn";

    public static final String ANALYSIS_CURRENT = "analysisCurrent";

    public static final String ANALYSIS_ID = "analysisId";

    public static final String ANALYSIS = "analysis";
}
