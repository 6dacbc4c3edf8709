// Stand-in for retrofit-rxcache's BasicCache: response bodies kept as files under the app's cache dir, keyed by request URL.
package com.cpoopc.retrofitrxcache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BasicCache {
    private final File dir;

    private BasicCache(File dir) {
        this.dir = dir;
    }

    public static BasicCache fromCtx(Context context) {
        return new BasicCache(new File(context.getCacheDir(), "rxcache"));
    }

    /**
     * The stored body, or null when there is none.
     */
    synchronized byte[] get(String url) {
        File file = fileOf(url);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    synchronized void put(String url, byte[] body) throws IOException {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileOf(url))) {
            out.write(body);
        }
    }

    private File fileOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
