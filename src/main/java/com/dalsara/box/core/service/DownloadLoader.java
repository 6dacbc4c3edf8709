/*
 * Downloads one URL into the save directory on an AsyncTask and reports to a DownloadListener:
 * start, throttled percent progress, then completion with the file's Uri, failure or cancellation.
 * startHttpDownload builds and runs a task. The task's onPreExecute records itself in the static
 * currentTask, which cancelHttpDownload uses and which onPostExecute or onCancelled clears. The
 * transfer runs in doInBackground, while the listener is called from the pre, progress and post
 * steps.
 */
package com.dalsara.box.core.service;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dalsara.box.core.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>@description: 下载文件助手类 <br>
 * <p/>
 */

public class DownloadLoader {

    /**
     * Only the most recently started task is held, so a second download replaces the reference and
     * cancelHttpDownload then reaches only the newer one.
     */
    private static AsyncTask<Void, Integer, Integer> currentTask;

    public static void startHttpDownload(DownloadListener listener, String url, String fileName) {
        new DownloadTask(listener, url, fileName).execute();
    }

    /**
     * Returns false when no task is tracked. cancel(true) interrupts the worker, whose read loop
     * checks isCancelled after each chunk, and onCancelled then runs instead of onPostExecute.
     */
    public static boolean cancelHttpDownload() {
        if (currentTask != null) {
            return currentTask.cancel(true);
        }
        return false;
    }

    private static class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        private DownloadListener listener;

        private String url;

        private String fileName;

        private File file;

        private long lastProgressTime;

        DownloadTask(DownloadListener listener, String url, String fileName) {
            this.listener = listener;
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            currentTask = this;
            // With no name given, the last URL path segment is used; for example, path /dl/app.apk
            // saves as app.apk, and a path such as / that yields an empty name falls back to the
            // fixed temp name.
            String previewFileName = fileName;
            if (StringUtils.isEmpty(previewFileName)) {
                try {
                    previewFileName = new File(new URL(url).getPath()).getName();
                    if (previewFileName.isEmpty()) {
                        previewFileName = "file_download.tmp";
                    }
                } catch (NullPointerException | MalformedURLException e) {
                    // A null or malformed URL returns before file is set or onDownloadStarted is
                    // called, so doInBackground returns -1 at once and the listener sees only
                    // onDownloadFailed.
                    url = null;
                    return;
                }
            }
            file = new File(FileUtils.getSavePath(), previewFileName);
            listener.onDownloadStarted();
        }

        @Override
        protected Integer doInBackground(Void... args) {
            // The result stays -1 for a bad URL, a response other than 200, cancellation or any
            // exception; only a fully read body sets 0.
            Integer status = -1;

            if (url == null) {
                return status;
            }
            if (file.exists()) {
                file.delete();
            }

            HttpURLConnection httpConn = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                URL url = new URL(this.url);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.connect();
                int responseCode = httpConn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    int contentLength = httpConn.getContentLength();
                    inputStream = httpConn.getInputStream();
                    outputStream = new FileOutputStream(file);

                    int read;
                    long total = 0;
                    byte[] bytes = new byte[4096];

                    while ((read = inputStream.read(bytes)) != -1) {
                        if (this.isCancelled()) {
                            return status;
                        }

                        total += read;
                        outputStream.write(bytes, 0, read);

                        long currentProgressTime = SystemClock.uptimeMillis();

                        // lastProgressTime starts at 0, so the first chunk publishes, and later
                        // updates come at most every 500 ms.
                        if (currentProgressTime - lastProgressTime > 500) {
                            lastProgressTime = currentProgressTime;
                            publishProgress((int) total, contentLength);
                        }
                    }
                    outputStream.flush();
                    status = 0;
                }
            } catch (final Exception e) {
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }

                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // For example, 1048576 of 4194304 bytes gives 25; an unknown length of -1, or 0,
            // reports 0 instead of dividing.
            int percent = progress[1] > 0 ? (int) (progress[0] * 100d / progress[1]) : 0;
            listener.onDownloadUpdated(percent);
        }

        @Override
        protected void onPostExecute(Integer result) {
            currentTask = null;
            if (result == 0) {
                listener.onDownloadCompleted(Uri.fromFile(file));
            } else {
                // The same -1, 0 arguments are passed whatever caused the failure.
                listener.onDownloadFailed(-1, 0);
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            currentTask = null;
            listener.onDownloadCancelled();
        }
    }

    public interface DownloadListener {

        void onDownloadStarted();

        void onDownloadUpdated(int percent);

        void onDownloadFailed(int reason, int statusCode);

        void onDownloadCompleted(Uri uri);

        void onDownloadCancelled();
    }
}
