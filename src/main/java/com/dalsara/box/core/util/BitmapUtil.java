/*
 * Loads a raw resource into a Bitmap at reduced colour depth.
 */
package com.dalsara.box.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * <b>@description: 图片读取工具类 <br>
 */
public class BitmapUtil {

    /**
     * Decodes a resource at two bytes per pixel, half the memory of the default.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 has no alpha channel, so transparent parts of the image lose their transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }
}
