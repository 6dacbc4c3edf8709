/*
 * Makes the empty file that the album's camera capture writes into.
 */
package com.dalsara.albumselector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * A new empty JPEG file for the camera to write into, in the app's picture folder, named by
     * the prefix and the time.
     */
    public static File createTmpFile(Context context, String prefix) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when shared storage is not available, so the app's
        // private cache folder is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // createTempFile adds random digits after the prefix, so two calls in the same millisecond
        // still get different files.
        return File.createTempFile(prefix + "IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
