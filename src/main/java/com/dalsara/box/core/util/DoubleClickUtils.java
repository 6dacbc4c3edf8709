/*
 * Rejects clicks that come too soon after the last accepted one, using one timestamp shared by
 * every caller.
 */
package com.dalsara.box.core.util;

/**
 * <b>@description: 无效双击工具类 <br>
 */

public class DoubleClickUtils {
    /**
     * 上次点击时间
     */
    private static long lastClickTime;
    /**
     * 两次点击间隔不能少于800ms
     */
    private static final int SPACE_TIME = 800;

    /**
     * 判断是不是无效的双击事件
     *
     * @return true无效的双击 false不是无效的双击
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(SPACE_TIME);
    }

    /**
     * 判断是不是无效的双击事件
     *
     * @param SPACE_TIME 规定时间内的双击事件无效
     * @return true无效的双击事件，false合法事件
     */
    public static boolean isFastDoubleClick(int SPACE_TIME) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not move lastClickTime. With an 800 ms window, clicks at 1000,
        // 1500 and 1850 ms return false, true, false, and a zero or negative gap is accepted.
        if (0 < timeD && timeD < SPACE_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
