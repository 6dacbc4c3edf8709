/*
 * Drives self-update. updateRuntime downloads the file at url through DownloadLoader, and
 * UpdateDownloadListener checks that the result is an installable package newer than the installed
 * one and records its name in a comma-separated preference list. update then installs a named or
 * derived file, through a shell broadcast when the daemon package is installed and otherwise
 * through the system package installer. The downloading flag is set by the listener on start and
 * cleared on any end; it blocks a second download and gates cancelBackgroundDownload.
 */
package com.dalsara.box.core.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.PackageUtils;
import com.dalsara.box.core.util.SPUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>@description: 版本更新类 <br>
 */

public class Updater {

    /**
     * Preference key of the comma-separated list of downloaded update files, such as
     * ",a.apk,b.apk".
     */
    public static final String UPDATE_FILE = "updateFile";

    public static final String HAS_UPDATE = "hasUpdate";

    private String url;

    private BackgroundUpdateListener backgroundUpdateListener;

    private boolean downloading;

    /**
     * 更新运行时文件
     *
     * @return 是否开始下载
     */
    public boolean updateRuntime() {
        if (!downloading && StringUtils.isNotEmpty(url)) {
            // An empty name makes the task derive the file name from the URL the same way
            // getDownloadFile does, so update and the recorded list later find the same file.
            DownloadLoader.startHttpDownload(new UpdateDownloadListener(), url, "");
            return true;
        }
        return false;
    }

    public void setBackgroundUpdateListener(BackgroundUpdateListener backgroundUpdateListener) {
        this.backgroundUpdateListener = backgroundUpdateListener;
    }

    /**
     * 安装运行时文件
     *
     * @param context     上下文
     * @param runtimeFile 下载目录中的文件名
     */
    public void update(Context context, String runtimeFile) {
        if (StringUtils.isEmpty(runtimeFile)) {
            if (StringUtils.isEmpty(url)) {
                return;
            }
            runtimeFile = getDownloadFile();
        }
        if (PackageUtils.isInstall("com.dalsara.daemon") != null) {
            Intent intent = new Intent("com.dalsara.daemon.ACTION_SHELL");
            intent.putExtra("action", "shell");
            // The command installs the downloaded file with replacement and then starts the login
            // activity.
            intent.putExtra("data", MessageFormat.format("pm install -r  {0} <br> am start -n {1}/{2}", FileUtils.getSavePath() + File.separator + runtimeFile, "com.dalsara.box.h3box", ".activity.LoginActivity2"));
            String update = SPUtils.getString(UPDATE_FILE);
            // The name is removed together with its leading comma when present, so removing b.apk
            // from ",a.apk,b.apk" leaves ",a.apk"; otherwise only the bare name is removed.
            if (update.contains("," + runtimeFile)) {
                SPUtils.pushString(UPDATE_FILE, update.replace("," + runtimeFile, ""));
            } else if (update.contains(runtimeFile)) {
                SPUtils.pushString(UPDATE_FILE, update.replace(runtimeFile, ""));
            }
            PackageManager pm = App.getApplication().getPackageManager();
            PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(FileUtils.getSavePath() + File.separator + runtimeFile, PackageManager.GET_ACTIVITIES);
            // When the file holds this app's own package, the broadcast is sent and the process
            // exits, because the install replaces the running app. For any other package the
            // broadcast is flagged background and the app keeps running.
            if (null != packageArchiveInfo && packageArchiveInfo.packageName.equals(App.getApplication().getPackageName())) {
                context.sendBroadcast(intent);
                System.exit(0);
            } else {
                intent.putExtra("background", true);
                context.sendBroadcast(intent);
            }
        } else {
            // Without the daemon, the file is handed to an ACTION_VIEW activity with the
            // package-archive MIME type.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(new File(FileUtils.getSavePath() + File.separator + runtimeFile)),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the last URL path segment, or the temp name when that segment is empty. It returns
     * "" when url is empty or malformed, and in the malformed case url is also cleared.
     */
    public String getDownloadFile() {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        String downloadFile;
        try {
            downloadFile = new File(new URL(url).getPath()).getName();
            if (downloadFile.isEmpty()) {
                downloadFile = "file_download.tmp";
            }
        } catch (NullPointerException | MalformedURLException e) {
            url = "";
            downloadFile = "";
        }
        return downloadFile;
    }

    /**
     * 取消后台下载
     */
    public boolean cancelBackgroundDownload() {
        // Returns false when no listener is set, when no download is running, or when
        // DownloadLoader cannot cancel; a successful cancel is then reported through
        // onDownloadCancelled.
        return backgroundUpdateListener != null && downloading && DownloadLoader.cancelHttpDownload();
    }

    /**
     * Forwards DownloadLoader events to backgroundUpdateListener, which may be null, and keeps
     * downloading in step with the task.
     */
    private class UpdateDownloadListener implements DownloadLoader.DownloadListener {

        @Override
        public void onDownloadStarted() {
            downloading = true;
            if (backgroundUpdateListener != null) {
                backgroundUpdateListener.onUpdateStarted();
            }
        }

        @Override
        public void onDownloadUpdated(int percent) {
            if (backgroundUpdateListener != null) {
                backgroundUpdateListener.onUpdateProgress(percent);
            }
        }

        @Override
        public void onDownloadCancelled() {
            downloading = false;
            if (backgroundUpdateListener != null) {
                backgroundUpdateListener.onUpdateCancelled();
            }
        }

        @Override
        public void onDownloadFailed(int reason, int statusCode) {
            downloading = false;
            if (backgroundUpdateListener != null) {
                backgroundUpdateListener.onUpdateFailed();
            }
        }

        @Override
        public void onDownloadCompleted(Uri uri) {
            downloading = false;
            if (uri == null) {
                if (backgroundUpdateListener != null) {
                    backgroundUpdateListener.onUpdateFailed();
                }
                return;
            }

            PackageManager pm = App.getApplication().getPackageManager();
            PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(uri.getPath(), PackageManager.GET_ACTIVITIES);
            // 下载的文件不是有效的安装包
            if (packageArchiveInfo == null) {
                if (backgroundUpdateListener != null) {
                    backgroundUpdateListener.onUpdateFailed();
                }
                return;
            }
            // isInstall gives the installed PackageInfo or null, and a package that is not
            // installed counts as an update.
            PackageInfo packageInfo = PackageUtils.isInstall(packageArchiveInfo.packageName);

            if (packageInfo == null || packageArchiveInfo.versionCode > packageInfo.versionCode) {
                String update = SPUtils.getString(UPDATE_FILE);
                // The name is appended only when it is not already in the list, so repeating a
                // download does not add it twice.
                if (!update.contains(getDownloadFile())) {
                    SPUtils.pushString(UPDATE_FILE, update + "," + getDownloadFile());
                }
                if (backgroundUpdateListener != null) {
                    backgroundUpdateListener.onUpdateCompleted();
                }
            } else if (backgroundUpdateListener != null) {
                // Not newer than the installed package.
                backgroundUpdateListener.onUpdateFailed();
            }
        }
    }

    public interface BackgroundUpdateListener {
        void onUpdateStarted();

        void onUpdateProgress(int percent);

        void onUpdateCancelled();

        void onUpdateFailed();

        void onUpdateCompleted();

    }
}
