/*
 * Builds a service menu of buttons at runtime from two ordered label maps: one opens the
 * calibration and test screens, the other runs direct actions such as video playback, launcher,
 * settings, reset, exit and a software update. The "adjust" intent extra must equal "01" for the
 * calibration screens and the update action to appear, so callers decide which menu they get. The
 * update action drives an Updater through background callbacks and asks for confirmation before
 * installing. The installed version name is appended to the prompt text at the top.
 */
package com.dalsara.box.h3box.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsara.box.core.service.Updater;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.core.util.ShellExecutor;
import com.dalsara.box.h3box.R;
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
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AdjustActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate, so lambdas and anonymous listeners can reach the activity
     * context.
     */
    private Context hostContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        hostContext = this;
        PackageManager packageManager = hostContext.getPackageManager();
        try {
            // The version is read from this package's own info; if that lookup throws, the stack
            // trace is printed and the prompt keeps its layout text.
            PackageInfo packageInfo = packageManager.getPackageInfo(hostContext.getPackageName(), 0);
            ((TextView) findViewById(R.id.activity_adjust_prompt)).setText(hostContext.getResources().getString(R.string.activity_adjust_prompt) + "  " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout layout = findViewById(R.id.activity_adjust_layout);
        // Both maps are LinkedHashMaps, so buttons appear in insertion order, with all screen
        // buttons first and then the action buttons.
        Iterator<Map.Entry<String, Class<?>>> adjustEntries = buildAdjustEntries().entrySet().iterator();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by every button, so each button is full width, content
        // height and 10 pixels below the previous one.
        params.topMargin = 10;
        while (adjustEntries.hasNext()) {
            Map.Entry<String, Class<?>> kvs = adjustEntries.next();
            Button button = new Button(this);
            button.setTextAppearance(this, R.style.activity_adjust_button_styles);
            button.setBackgroundColor(getResources().getColor(R.color.adjust_secondary));
            button.setText(kvs.getKey());
            button.setOnClickListener(view -> {
                // Each loop pass captures its own entry, so every button opens the activity class
                // stored with its own label.
                startActivity(new Intent(hostContext,kvs.getValue()));
            });
            layout.addView(button, params);
        }
        Iterator<Map.Entry<String, View.OnClickListener>> actionEntries = buildActionEntries().entrySet().iterator();
        while (actionEntries.hasNext()) {
            Map.Entry<String, View.OnClickListener> kvs = actionEntries.next();
            // Entries with a null listener are skipped and get no button.
            if (kvs.getValue() != null) {
                Button button = new Button(this);
                button.setTextAppearance(this, R.style.activity_adjust_button_styles);
                button.setBackgroundColor(getResources().getColor(R.color.adjust_secondary));
                button.setText(kvs.getKey());
                button.setOnClickListener(kvs.getValue());
                layout.addView(button, params);
            }
        }
    }

    /**
     * Returns an empty map unless the "adjust" extra equals "01", so without it the menu shows
     * only action buttons.
     */
    private LinkedHashMap<String, Class<?>> buildAdjustEntries() {
        LinkedHashMap<String, Class<?>> adjustEntries = new LinkedHashMap<>();
        if("01".equals(getIntent().getStringExtra("adjust"))){
            adjustEntries.put("SN设置", SNAdjustActivity.class);
            adjustEntries.put("血压验证", BloodPressureTestActivity.class);
            adjustEntries.put("血氧验证", OxygenAdjustActivity.class);
            adjustEntries.put("心电验证", ElectrocardioAdjustActivity.class);
            adjustEntries.put("血糖验证", BloodSugarTestActivity.class);
            adjustEntries.put("体温验证", TemperatureTestActivity.class);
            adjustEntries.put("血压校准", BloodPressureAdjustActivity.class);
            adjustEntries.put("体温校准", TemperatureAdjustActivity.class);
            adjustEntries.put("血糖校准", BloodSugarAdjustActivity.class);
            adjustEntries.put("网络设置", DebugAdjustActivity.class);
        }
        return adjustEntries;
    }

    /**
     * The declared type is HashMap, but the instance is a LinkedHashMap, so onCreate still
     * iterates it in insertion order.
     */
    private HashMap<String, View.OnClickListener> buildActionEntries() {
        LinkedHashMap<String, View.OnClickListener> entries = new LinkedHashMap<>();
        entries.put("视频验证", view -> {
            VideoActivity.intentTo(hostContext, "/system/media/video/"+ "bloodpressure.mp4", VideoActivity.STATE_BACK);
        });
        if("01".equals(getIntent().getStringExtra("adjust"))){
            // updateClickListener is a field initializer, so it is already set when onCreate calls
            // this method.
            entries.put("软件更新", updateClickListener);
        }
        entries.put("返回HOME", view -> {
            // Opens the launcher3 home activity by explicit component instead of sending a home
            // intent.
            ComponentName componentName = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            startActivity(intent);
        });
        entries.put("进入系统设置", view -> startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS)));
        // The reset entry stays hidden once the "video" preference is 1, and confirming a reset
        // writes that 1, so after a reset the button disappears the next time this menu is built.
        if(SPUtils.getInt("video") != 1) {
            entries.put("重 置", view -> {
                new AlertDialog.Builder(hostContext)
                        .setMessage("你确定要重置设备吗？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            // The path setup and preference write run before the shell command, so
                            // they take effect even if power-off fails.
                            FileUtils.initPath("");
                            SPUtils.pushInt("video", 1);
                            ShellExecutor shellExecutor = new ShellExecutor();
                            // The power-off command runs through su only when a shell session
                            // starts; if it cannot start, a toast asks the user to power off by
                            // hand.
                            if (shellExecutor.beginSession()) {
                                shellExecutor.execute("su -c  reboot -p");
                            } else {
                                Toast.makeText(hostContext, "关机失败，请手工关机", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("取消", null).show();
            });
        }
        entries.put("退 出", view -> finish());
        return entries;
    }
    /**
     * Chooses which package to download from the clicked view's label; it is attached only to the
     * "软件更新" button, but it also accepts the two plugin labels, and any other or empty text
     * returns without starting an update.
     */
    View.OnClickListener updateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(view instanceof TextView){
                final String text = ((TextView) view).getText().toString();
                if(!StringUtils.isEmpty(text)){
                    final Updater updater = new Updater();
                    if("安装浏览器插件".equals(text)){
                        updater.setUrl("http://updates.example:8081/files/XWalkRuntimeLib.apk");
                    }else if("软件更新".equals(text)){
                        updater.setUrl("http://updates.example:8081/files/app.apk");
                    }else if("安装桌面插件".equals(text)){
                        updater.setUrl("http://updates.example:8081/files/home.apk");
                    }else{
                        return;
                    }
                    // The listener is registered before updateRuntime() starts the work, so no
                    // callback is missed.
                    updater.setBackgroundUpdateListener(new Updater.BackgroundUpdateListener() {
                        @Override
                        public void onUpdateStarted() {
                            L.d("onUpdateStarted");
                        }

                        @Override
                        public void onUpdateProgress(int progress) {
                            // Only progress values divisible by 4 produce a toast and log line,
                            // e.g. 0, 4, 8 show and 5 does not, which limits how many toasts pile
                            // up.
                            if(progress % 4 == 0){
                                Toast.makeText(hostContext,"onUpdateProgress" + String.valueOf(progress),Toast.LENGTH_SHORT).show();
                                L.d("onUpdateProgress" + String.valueOf(progress));
                            }
                        }

                        @Override
                        public void onUpdateCancelled() {
                            L.d("onUpdateCancelled");
                        }

                        @Override
                        public void onUpdateFailed() {
                            L.d("onUpdateFailed");
                        }

                        @Override
                        public void onUpdateCompleted() {
                            L.d("onUpdateCompleted");
                            // The prompt repeats the clicked label as its message;
                            // setClickDismiss(false) leaves closing to the two result callbacks
                            // below.
                            Bundle bundle = new DialogBundle(null)
                                    .setClickDismiss(false)
                                    .setSingle(false)
                                    .setMessage(text)
                                    .getBundle();
                            PromptDialogFragment promptDialogFragment = new PromptDialogFragment(hostContext, bundle, new OnDialogResultListener() {
                                @Override
                                public void onPositiveResult(BaseDialog baseDialog) {
                                    baseDialog.dismiss();
                                    // Installation starts only after the user confirms; cancelling
                                    // just closes the dialog and leaves the downloaded package
                                    // unused.
                                    updater.update(hostContext,"");
                                }

                                @Override
                                public void onNegativeResult(BaseDialog baseDialog) {
                                    baseDialog.dismiss();
                                }
                            });
                            // getBase() hands the dialog the enclosing BaseActivity, since inside
                            // this anonymous class "this" is the listener.
                            promptDialogFragment.show(getBase());
                        }
                    });
                    updater.updateRuntime();
                    return;
                }
            }
        }
    };


}
