/*
 * Runs an update check through UpdateManager. It requests Http.getUrl of updateUrl and parses the
 * JSON reply into an UpdateInfo. Prompting, downloading and installing go to UpdatePrompter,
 * UpdateDownloadListener and UpdateInstall. The parser sets hasUpdate by comparing the installed
 * versionCode with currentVersion. It forces the update when appUpdate is "01" or the installed
 * code is below minVersion. background makes the update silent, and tip shows a toast when the app
 * is already current.
 */
package com.dalsara.box.h3box.service;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.update.UpdateDownloadListener;
import com.dalsara.box.h3box.update.UpdateInstall;
import com.dalsara.box.h3box.update.UpdatePrompter;

import ezy.boost.update.UpdateInfo;
import ezy.boost.update.UpdateManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Update {

    public static final String updateUrl = "rest/transmit/version";

    public static final String LAST_UPDATE = "lastUpdate";

    /**
     * background becomes isSilent on the parsed info; tip only has an effect when context is an
     * Activity, because the toast is posted through runOnUiThread.
     */
    public void checkUpdate(final Context context, boolean background, boolean tip) {

        UpdateManager.create(context)
                .setUrl(Http.getUrl(updateUrl))
                .setPrompter(new UpdatePrompter(context))
                .setInstaller(new UpdateInstall(context))
                .setOnDownloadListener(new UpdateDownloadListener(context))
                .setParser(json -> {
                    UpdateInfo info;
                    // An empty reply makes the parser return null info to UpdateManager.
                    if (StringUtils.isEmpty(json)) {
                        info = null;
                    } else {
                        JSONObject jsonObject = new JSONObject(json);
                        info = new UpdateInfo();
                        // These three values are set for every non-empty reply, whatever fields
                        // the JSON holds.
                        info.isSilent = background;
                        info.maxTimes = 3;
                        info.isIgnorable = false;
                        if (jsonObject.has("appMd5")) {
                            info.md5 = jsonObject.getString("appMd5");
                        }
                        if (jsonObject.has("versionUrl")) {
                            info.url = jsonObject.getString("versionUrl");
                        }
                        if (jsonObject.has("versionDesc")) {
                            String desc = jsonObject.getString("versionDesc");
                            // versionDesc holds versionName&&content. For example, "2.1&&Fix
                            // A\\nFix B" gives versionName 2.1 and content whose literal
                            // backslash-n becomes a line break. "2.1&&" splits into one element,
                            // so the default text is used.
                            if (desc.contains("&&")) {
                                String[] desces = desc.split("&&");
                                if (desces.length > 1) {
                                    info.updateContent = desces[1].replace("\\n", "\n");
                                } else {
                                    info.updateContent = "提高应用稳定性";
                                }
                                info.versionName = desces[0];
                            } else {
                                info.versionName = desc;
                                info.updateContent = "提高应用稳定性";
                            }
                        }
                        if (jsonObject.has("appSize")) {
                            // A non-integer appSize is printed and leaves size at its default.
                            try {
                                info.size = jsonObject.getInt("appSize");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (jsonObject.has("appUpdate")) {
                            // Case-insensitive, so "01" forces the update and any other value sets
                            // isForce to false.
                            info.isForce = "01".equalsIgnoreCase(jsonObject.getString("appUpdate"));
                        }
                        if (jsonObject.has("currentVersion")) {
                            try {
                                int currentVersion = jsonObject.getInt("currentVersion");
                                int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                                L.d("currentVersion:" + currentVersion + "version:" + version);
                                // For example, installed 5 with currentVersion 6 gives hasUpdate
                                // true, while 6 with 6 gives false.
                                info.hasUpdate = version < currentVersion;
                                if (!info.hasUpdate && tip && context instanceof Activity) {
                                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show());
                                }
                                // minVersion is read only when appUpdate did not already force;
                                // installed 5 with minVersion 6 forces even without "01". A
                                // missing minVersion throws inside this try, after hasUpdate is
                                // set, leaving isForce as appUpdate set it.
                                if (!info.isForce) {
                                    info.isForce = version < jsonObject.getInt("minVersion");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return info;
                }).setOnFailureListener(e -> L.d("onFailure"))
                .check();
    }
}
