/*
 * Converts dp to whole pixels by the display density, adding 0.5 so the int cast rounds: 10 dp at
 * density 1.5 gives 15.
 */
package com.dalsara.box.core.util;

import android.content.Context;

/**
 * <b>@description: 尺寸换算工具类 <br>
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
