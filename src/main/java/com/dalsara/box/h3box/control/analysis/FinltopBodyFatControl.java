/*
 * Runs one body fat scale measurement inside an analysis screen, on top of the layout control it
 * extends. prepareAnalysis creates the scale device and resets the screen, prepareAnalysisData
 * builds the start command, and checkState hands over to postStart, which begins resending that
 * command once per second on the shared handler. Bluetooth broadcasts then drive the rest: a
 * connection resets the retry counter, and a data broadcast stops the resending, parses the
 * reading and either shows it or rejects it. Device errors are mapped by code to tips, dialogs or
 * error info, and most of them are also reported to a remote log service.
 */
package com.dalsara.box.h3box.control.analysis;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BleState;
import com.dalsara.box.core.entity.BodyFat;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.EnumUtil;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.ShellExecutor;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogUtil;
import com.dalsara.box.h3box.entity.FinltopBodyFatDevice;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.LogService;
import com.dalsara.box.h3box.http.RetrofitManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinltopBodyFatControl extends FinltopLayoutControl {


    /**
     * Both stopSecond and analysisTime are set to 30,000, the same figure setAnalysisState passes
     * as the auto progress duration; the resource map is filled before the analysis type is set.
     */
    public FinltopBodyFatControl(Context context, AnalysisFragment parent) {
        super(context, parent);
        initResources();
        analysisType = AnalysisType.BodyFat;
        stopSecond = 30 * 1000;
        analysisTime = 30 * 1000;
    }


    /**
     * Fills the inherited resource map with the button image, the two start tips and the texts for
     * the connect error, connecting and connected tips; connecting and connected share one text.
     */
    private void initResources() {
        analysisResource.put("analysisPicBtn", R.mipmap.bodyfat_pic);
        String[] tips = new String[]{"先点击开始检测", "然后再光脚上秤"};
        analysisResource.put("analysisTips", tips);
        analysisResource.put(TIP_CONNECT_ERROR, "①长时间未进行操作\n②体脂称显示屏未亮\n③点击开始后再上称");
        analysisResource.put(TIP_CONNECTING, "光脚上称，保持平衡");
        analysisResource.put(TIP_CONNECTED, "光脚上称，保持平衡");
    }

    @Override
    protected void prepareAnalysis() {
        // A new device object is created and handed to setDevice on every preparation.
        FinltopBodyFatDevice device = new FinltopBodyFatDevice("HXK SCALE", context);
        setDevice(device);
        setAnalysisState(STATE_PREPARE);
        parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_START);
        parent.setTipState(AnalysisFragment.TIP_STATE_TEXT);
        ((ViewStateActivity) parent.getActivity()).dismissDialogFragment();
        parent.showSymptom(true);
    }

    @Override
    public String getDetailString() {
        return "合理的体重管理，是健康生活的重要方式！";
    }

    @Override
    public void setAnalysisState(int analysisState) {
        // Only the move to STATE_CONNECTED starts a 30-second automatic progress, and stop is
        // called when that animation ends, so a reading must arrive within that window.
        if (analysisState == STATE_CONNECTED) {
            parent.setProgressAuto(30 * 1000L, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    stop();
                    // Removing the listeners after stop keeps this listener from calling stop a
                    // second time through the same animator.
                    animation.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        super.setAnalysisState(analysisState);
    }

    @Override
    protected void prepareAnalysisData() {
        // Template with positional placeholders {0} to {3}, which are filled elsewhere; the check
        // parameter is fixed.
        resultPage = "{0}/webpage/health/detectDetailstz.html?analysisId={1}&app={2}&user={3}&check=01";
        // The start command is the prefix "fe" followed by the current user serialized with format
        // 2, and postStart only starts when this string is non-empty.
        startAnalysisAction = "fe" + App.getApplication().getCurrentUser().serialize(2);
    }

    @Override
    protected void afterAnalysis() {
        parent.setTipState(AnalysisFragment.TIP_STATE_CONNECTED);
    }

    @Override
    protected boolean checkState() {
        // No device check is made here: the state moves straight to checked, the resend loop
        // starts, and the method always reports success.
        setAnalysisState(STATE_CHECKED);
        postStart();
        return true;
    }

    @Override
    protected void postStart() {
        // With an empty command nothing is posted and the parent screen keeps its previous state.
        if (StringUtils.isNotEmpty(startAnalysisAction)) {
            handler.post(measureRunnable);
            parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISING);
        }
    }

    /**
     * Counts "004" errors since the last successful connection; the first restarts the screen, the
     * second escalates to "005".
     */
    private int connectRetryCount;

    @Override
    public boolean connected() {
        // Only a successful connection in the parent clears the start time and the retry counter,
        // giving the next "004" a fresh retry.
        if (super.connected()) {
            analysisStartTime = null;
            connectRetryCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Seven actions are registered, all with the "bodyfat" qualifier, but receiveBroadcast
        // acts on only CONNECTED, DEVICEERROR and ANALYSISDATA; the rest arrive and are ignored.
        filter.addAction(EnumUtil.getCanonicalName(BleState.CONNECTED, "bodyfat"));
        filter.addAction(EnumUtil.getCanonicalName(BleState.ERRORDATA, "bodyfat"));
        filter.addAction(EnumUtil.getCanonicalName(BleState.DISCONNECTED, "bodyfat"));
        filter.addAction(EnumUtil.getCanonicalName(BleState.CONNECTFAILED, "bodyfat"));
        filter.addAction(EnumUtil.getCanonicalName(BleState.DEVICEERROR, "bodyfat"));
        filter.addAction(EnumUtil.getCanonicalName(BleState.ANALYSISDATA, "bodyfat"));
        filter.addAction(EnumUtil.getCanonicalName(BleState.ANALYSISING, "bodyfat"));
        return filter;
    }

    @Override
    protected void receiveBroadcast(Intent intent) {
        // An action that maps to no BleState gives null and is dropped.
        BleState state = EnumUtil.getEnum(BleState.class, intent.getAction());
        if (state != null) {
            switch (state) {
                case CONNECTED:
                    connected();
                    break;
                case DEVICEERROR:
                    bleDeviceError(intent);
                    break;
                case ANALYSISDATA:
                    setAnalysisData(intent);
                    break;
            }
        }
    }


    protected void setAnalysisData(Intent intent) {
        // Resending stops and the start time is stamped before any checks, so even an empty or
        // late value ends the loop.
        handler.removeCallbacks(measureRunnable);
        analysisStartTime = System.currentTimeMillis();
        String str = intent.getStringExtra("VALUE");
        // A value is accepted only while the state is at or below STATE_STARTED, so a reading that
        // arrives after a result or an error is ignored.
        if (StringUtils.isEmpty(str) || analysisState > STATE_STARTED) return;
        BodyFat bodyFat = new BodyFat();
        // If deserialize fails nothing else happens here: the loop is already stopped, but the
        // state is left unchanged.
        if (bodyFat.deserialize(2, str)) {
            // An in-range weight becomes the current result, and an out-of-range one sets the
            // error state and clears the start time; either way the measurement is stopped and a
            // fixed command is sent.
            if (bodyFat.rangeWeight()) {
                applyResult(bodyFat);
                setAnalysisState(STATE_ANALYZED);
                parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISED);
            } else {
                setAnalysisState(STATE_ANALYSING_ERROR);
                analysisStartTime = null;
            }
            stop();
            measure("FD350000000000");
        }

    }

    /**
     * Stores the reading as currentData, marks the parent as analysed and then calls setResult.
     */
    private void applyResult(BodyFat bodyFat) {
        this.currentData = bodyFat;
        parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISED);
        setResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Base handling runs first, then the code is logged locally. An empty code only sets error
     * info and skips remote reporting, known codes get their screen action and are then reported,
     * and unknown codes are only logged.
     */
    @Override
    public void bleDeviceError(String errCode, String errDesc) {
        super.bleDeviceError(errCode, errDesc);
        L.d("error", errCode + errDesc);
        if (StringUtils.isEmpty(errCode)) {
            setErrorInfo(errCode, errDesc);
        } else {
            switch (errCode) {
                case "004":
                    parent.setTipState(AnalysisFragment.TIP_STATE_CONNECT_ERROR);
                    // With the count at 0 the test passes and the count becomes 1, so the screen
                    // returns to start. On the next "004" the count is 1, so the method recurses
                    // as "005" and returns, and the report is sent once, from inside the recursive
                    // call.
                    if (connectRetryCount++ == 0) {
                        parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_START);
                    } else {
                        bleDeviceError("005", "未搜索到设备蓝牙(超时)");
                        return;
                    }
                    break;
                // These codes take no screen action but are still reported below.
                case "008":
                case "009":
                    break;
                case "002":
                case "003":
                case "005":
                    // Connection failures ask the user whether to restart; the prompt is built
                    // with click dismiss and single mode both off and is shown through the
                    // context's base.
                    Bundle bundle = new DialogBundle(null).setClickDismiss(false)
                            .setSingle(false).setMessage("设备连接错误需要重启，是否重启？")
                            .getBundle();
                    PromptDialogFragment dialog = new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                        @Override
                        public void onPositiveResult(BaseDialog dialog) {
                            dialog.dismiss();
                            ShellExecutor executor = new ShellExecutor();
                            // On confirm the device is rebooted through a root shell; if no shell
                            // session opens, a toast asks for a manual restart.
                            if (executor.beginSession()) {
                                executor.execute("su -c reboot");
                            } else {
                                Toast.makeText(context, "重启失败，请手工重启", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNegativeResult(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(((ViewStateActivity) context).getBase());
                    break;
                // Setup errors show a state dialog telling the user to contact support.
                case "001":
                case "010":
                    StateDialogFragment stateDialog = new StateDialogFragment(context, StateDialogUtil.getBundle("设备设置错误，请联系客服!"));
                    stateDialog.show(((ViewStateActivity) parent.getActivity()));
                    break;
                case "006":
                case "007":
                case "011":
                case "012":
                case "013":
                case "014":
                case "015":
                case "016":
                case "017":
                case "018":
                case "019":
                case "020":
                case "021":
                case "022":
                    setErrorInfo(errCode, errDesc);
                    break;
                // Unknown codes return before the remote report.
                default:
                    L.d(errCode);
                    return;
            }
            // The report holds the current user id, the code, and the description behind a fixed
            // detection-type prefix.
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", String.valueOf(App.getApplication().getCurrentUser().getId()));
            map.put("bugCode", errCode);
            map.put("bugDesc", "检测类型：" + errDesc);
            // Sent on an IO thread with a 15-second timeout; the result is ignored and failures
            // are only printed.
            RetrofitManager.builder().getService(LogService.class)
                    .userBug(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(15, TimeUnit.SECONDS).subscribe(integer -> {
            }, Throwable::printStackTrace);
            L.d(errCode);
        }
    }

    /**
     * Created with the constructing thread's looper, so measureRunnable and its reposts run on
     * that thread.
     */
    private Handler handler = new Handler();

    // Re-sends the start command every second while the measurement is in progress
    private Runnable measureRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop keeps itself alive only while the state is strictly between STATE_PREPARE
            // and STATE_ANALYZED; once the state leaves that range the next run sends nothing and
            // does not repost.
            if (analysisState > STATE_PREPARE && analysisState < STATE_ANALYZED) {
                measure(startAnalysisAction);
                handler.postDelayed(measureRunnable, 1000L);
            }
        }
    };
}
