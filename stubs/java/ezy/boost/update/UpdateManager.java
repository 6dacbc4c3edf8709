// Stand-in for ezy.boost.update's UpdateManager: checks a version URL, downloads the package and hands it to the installer.
package ezy.boost.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * check() fetches the URL and parses the reply on a background thread. When the parser reports
 * an update, the prompter gets an agent whose update() downloads info.url into the external cache
 * dir (the cache dir when there is none), checks info.md5 when given and passes the file to the
 * installer with info.isForce. Prompter, download listener, installer and failure listener are
 * called on the main looper.
 */
public class UpdateManager {

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static class Builder implements IUpdateAgent {
        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String url;
        private IUpdatePrompter prompter;
        private IInstaller installer;
        private OnDownloadListener onDownloadListener;
        private IUpdateParser parser;
        private OnFailureListener onFailureListener;
        private UpdateInfo info;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPrompter(IUpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        public Builder setInstaller(IInstaller installer) {
            this.installer = installer;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener listener) {
            this.onDownloadListener = listener;
            return this;
        }

        public Builder setParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder setOnFailureListener(OnFailureListener listener) {
            this.onFailureListener = listener;
            return this;
        }

        public void check() {
            new Thread(() -> {
                String reply;
                try {
                    HttpURLConnection connection = open(url);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), out, -1);
                    reply = out.toString("UTF-8");
                } catch (IOException e) {
                    fail(UpdateError.CHECK_FAILED, url, e);
                    return;
                }
                try {
                    info = parser.parse(reply);
                } catch (Exception e) {
                    fail(UpdateError.CHECK_PARSE, reply, e);
                    return;
                }
                // When the parser reports no update, or a silent, ignorable or already downloaded
                // one, this stub goes straight to the prompter or does nothing. The library's
                // agent works otherwise: it reports "no newer version" to the failure listener,
                // skips versions the user chose to ignore, reuses a package already downloaded and
                // verified, and downloads an isSilent update without prompting.
                if (info == null) {
                    fail(UpdateError.CHECK_PARSE, reply, null);
                } else if (info.hasUpdate) {
                    mainHandler.post(() -> {
                        if (prompter != null) {
                            prompter.prompt(this);
                        } else {
                            update();
                        }
                    });
                }
            }).start();
        }

        @Override
        public void update() {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = new File(dir, (info.md5 != null && !info.md5.isEmpty() ? info.md5 : "update") + ".apk");
            mainHandler.post(() -> {
                if (onDownloadListener != null) {
                    onDownloadListener.onStart();
                }
            });
            new Thread(() -> {
                try {
                    dir.mkdirs();
                    HttpURLConnection connection = open(info.url);
                    long total = connection.getContentLength() > 0 ? connection.getContentLength() : info.size;
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(connection.getInputStream(), out, total);
                    }
                    if (info.md5 != null && !info.md5.isEmpty() && !info.md5.equalsIgnoreCase(md5(file))) {
                        throw new IOException("md5 mismatch");
                    }
                } catch (IOException e) {
                    file.delete();
                    mainHandler.post(() -> {
                        if (onDownloadListener != null) {
                            onDownloadListener.onFinish();
                        }
                    });
                    fail(UpdateError.DOWNLOAD_FAILED, info.url, e);
                    return;
                }
                mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onFinish();
                    }
                    if (installer != null) {
                        installer.install(context, file, info.isForce);
                    }
                });
            }).start();
        }

        private HttpURLConnection open(String address) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + address);
            }
            return connection;
        }

        /**
         * With a known total, posts the percentage each time it changes.
         */
        private void copy(InputStream in, OutputStream out, long total) throws IOException {
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : -1;
                    if (percent != lastPercent && onDownloadListener != null) {
                        lastPercent = percent;
                        mainHandler.post(() -> onDownloadListener.onProgress(percent));
                    }
                }
            } finally {
                in.close();
            }
        }

        private static String md5(File file) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
                return String.format("%032x", new BigInteger(1, digest.digest()));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }

        private void fail(int code, String message, Throwable cause) {
            mainHandler.post(() -> {
                if (onFailureListener != null) {
                    onFailureListener.onFailure(new UpdateError(code, message, cause));
                }
            });
        }
    }
}
