/*
 * Saves a Bitmap to a file path as a JPEG at full quality.
 */
package com.dalsara.box.core.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <b>@description: 图片保存工具类 <br>
 */
public class ImageUtil {

    /**
     * Writes the bitmap as a JPEG to path; a null bitmap (a failed decode) writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        // Try-with-resources closes the file. An IOException is only printed, so the caller learns
        // nothing of a failure.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
