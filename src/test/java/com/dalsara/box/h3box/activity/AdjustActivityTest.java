/*
 * Opens the adjust menu in its two modes through the "adjust" extra, then checks the buttons it
 * lays out and what each one starts. The helpers share the menu layout. labels reads every child
 * as a Button, and click presses a child by index and takes the next started activity from
 * Robolectric's queue, so each click's intent is used up before the next click. The update test
 * also needs StandIns for the server and a registered archive so the download counts as a newer
 * package.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.adjust.BloodPressureAdjustActivity;
import com.dalsara.box.h3box.adjust.BloodPressureTestActivity;
import com.dalsara.box.h3box.adjust.BloodSugarAdjustActivity;
import com.dalsara.box.h3box.adjust.BloodSugarTestActivity;
import com.dalsara.box.h3box.adjust.DebugAdjustActivity;
import com.dalsara.box.h3box.adjust.ElectrocardioAdjustActivity;
import com.dalsara.box.h3box.adjust.OxygenAdjustActivity;
import com.dalsara.box.h3box.adjust.SNAdjustActivity;
import com.dalsara.box.h3box.adjust.TemperatureAdjustActivity;
import com.dalsara.box.h3box.adjust.TemperatureTestActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service menu as the gate opens it. "重 置" powers the device off through su: never clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustActivityTest {

    /**
     * setup() runs create, start and resume, so the menu is built before the helpers read it.
     */
    private static AdjustActivity open(String adjust) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdjustActivity.class).putExtra("adjust", adjust);
        return Robolectric.buildActivity(AdjustActivity.class, intent).setup().get();
    }

    private static List<String> labels(AdjustActivity activity) {
        LinearLayout layout = activity.findViewById(R.id.activity_adjust_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child must be a Button; any other view here would throw ClassCastException.
            labels.add(((Button) layout.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static Intent click(AdjustActivity activity, int index) {
        ((LinearLayout) activity.findViewById(R.id.activity_adjust_layout)).getChildAt(index).performClick();
        // Null when the click starts nothing, as with the exit button.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Mode 01: a button per screen, each opening it, then the update, video, launcher and system settings. */
    @Test
    public void fullMenuOpensEachScreen() {
        AdjustActivity activity = open("01");
        assertTrue(((TextView) activity.findViewById(R.id.activity_adjust_prompt)).getText().toString().endsWith("  1.0.0"));
        assertEquals("[SN设置, 血压验证, 血氧验证, 心电验证, 血糖验证, 体温验证, 血压校准, 体温校准, 血糖校准, 网络设置, "
                + "视频验证, 软件更新, 返回HOME, 进入系统设置, 重 置, 退 出]", labels(activity).toString());
        // In menu order, so entry i of this array belongs to button i; the loop covers buttons 0
        // to 9 only.
        Class<?>[] screens = {SNAdjustActivity.class, BloodPressureTestActivity.class, OxygenAdjustActivity.class,
                ElectrocardioAdjustActivity.class, BloodSugarTestActivity.class, TemperatureTestActivity.class,
                BloodPressureAdjustActivity.class, TemperatureAdjustActivity.class, BloodSugarAdjustActivity.class,
                DebugAdjustActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), click(activity, i).getComponent().getClassName());
        }
        // Index 10 is the video button; 11, the update, has its own test, and 14, reset, is never
        // pressed.
        Intent video = click(activity, 10);
        assertEquals("/system/media/video/bloodpressure.mp4", video.getStringExtra("videoPath"));
        assertEquals(VideoActivity.STATE_BACK, video.getIntExtra("state", -1));
        assertEquals("com.android.launcher3.Launcher", click(activity, 12).getComponent().getClassName());
        assertEquals(Settings.ACTION_SETTINGS, click(activity, 13).getAction());
        // Exit starts nothing; its effect shows only as the finishing activity.
        click(activity, 15);
        assertTrue(activity.isFinishing());
    }

    /** Mode 02 has no screens nor update; once reset has run (video flag 1) it is not offered again. */
    @Test
    public void limitedMenuWithoutScreensAndResetOnlyBeforeTheBootVideo() {
        assertEquals("[视频验证, 返回HOME, 进入系统设置, 重 置, 退 出]", labels(open("02")).toString());
        // Opening the same mode again after the flag is set loses only the reset button.
        SPUtils.pushInt("video", 1);
        assertEquals("[视频验证, 返回HOME, 进入系统设置, 退 出]", labels(open("02")).toString());
    }

    /** 软件更新 downloads the update host's newer app package, then offers to install it. */
    @Test
    public void softwareUpdateDownloadsThePackageAndOffersItsInstall() {
        StandIns.pointAppAtThem();
        // The download target; its archive info is registered below, so the package manager
        // reports version code 1000 for this path.
        File apk = new File(FileUtils.getSavePath(), "app.apk");
        PackageInfo newer = new PackageInfo();
        newer.packageName = "com.dalsara.box.h3box";
        newer.versionCode = 1000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), newer);
        // 50000 zero bytes; the length check after the dialog shows the whole body was written
        // before the app offered the install.
        StandIns.SERVER.addPackage("app.apk", new byte[50000]);
        AdjustActivity activity = open("01");
        click(activity, 11);
        StandIns.waitFor(() -> Screens.dialogText().contains("软件更新"), 10000);
        assertEquals(50000, apk.length());
        Screens.clickDialog("确  定");
        // Confirming the dialog starts a view intent on the downloaded file's URI with the
        // package-archive MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
