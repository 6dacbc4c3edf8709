/*
 * Keeps app files under the external files folder. getSavePath gives that root, and the other
 * methods resolve their relative paths against it. initPath creates a subfolder there, and
 * copyFromAssetsToSdcard copies a bundled asset there. getFileNameNoEx drops the extension from a
 * name.
 */
package com.dalsara.box.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>@description: 文件工具类 <br>
 * Files live under the app's folder on external storage, which needs no permission.
 */
public class FileUtils {

    /**
     * The save folder, without a trailing separator.
     */
    public static String getSavePath() {
        return App.getInstance().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Creates getSavePath()/path if missing; "" creates the save folder itself.
     */
    public static void initPath(String path) {
        // mkdirs also creates any missing parents, and its boolean result is not checked.
        new File(getSavePath(), path).mkdirs();
    }

    /**
     * Copies an asset to getSavePath()/path. An existing file is kept unless overwrite is set.
     */
    public static void copyFromAssetsToSdcard(Context context, boolean overwrite, String assetName, String path) {
        File file = new File(getSavePath(), path);
        if (file.exists() && !overwrite) {
            return;
        }
        // Parent folders are created first, so a nested path such as "a/b.txt" can be written
        // before its folder exists.
        file.getParentFile().mkdirs();
        // Try-with-resources closes both streams even when the copy throws. An IOException is only
        // printed, so the caller is not told of it.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            // The asset is copied in 8 KB chunks. read returns -1 at the end, and only count bytes
            // are written each time because a read can be short.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name without its extension: "a/b.jpg" gives "a/b"; a name without a dot is returned as
     * it is.
     */
    public static String getFileNameNoEx(String filename) {
        if (filename != null) {
            // lastIndexOf means only the final extension is dropped: "a.b.jpg" gives "a.b".
            int dot = filename.lastIndexOf('.');
            if (dot > -1) {
                return filename.substring(0, dot);
            }
        }
        // A null name comes back as null.
        return filename;
    }
}
