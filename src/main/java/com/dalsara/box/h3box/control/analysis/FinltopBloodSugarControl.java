/*
 * Runs the blood sugar step of the analysis screen: a panel collects a strip code and a meal-time
 * choice, builds the start command, follows the device's step messages and turns the reading into
 * a result. The constructor builds the panel. refreshState keeps the title bar's right button and
 * the detail text in line with the inputs. analysis validates the inputs and assembles the
 * command. stateMessage and setAnalysisData then react to device messages, sharing lastStep,
 * startTime, checkInvalid and errorShown. tipError offers a retry that returns the panel to the
 * prepare state.
 */
package com.dalsara.box.h3box.control.analysis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BloodSugar;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.KeyBoardUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogUtil;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.CheckService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.view.SelectedButton;
import com.dalsara.box.h3box.widget.analysis.BloodSugarState;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.BloodsugarMessage;
import com.dalsara.datalink.protocol.StateBloodSugarMessage;
import com.dalsara.datalink.protocol.StopMessage;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Blood sugar control on top of FinltopLayoutControl; it fills the base's analysisResource,
 * analysisType, startAnalysisAction and resultPage, and overrides its state and message hooks.
 */
public class FinltopBloodSugarControl extends FinltopLayoutControl {


    /**
     * 血糖校正码缓存KEY
     */
    public final static String KEYCODE = "bloodSugarCode";

    // 上一次的检测步骤
    int lastStep;


    /**
     * Wall-clock time of the last step-4 message. It stays 0 until one arrives, and a later step 5
     * is timed against it.
     */
    long startTime;

    /**
     * Panel inflated into the fragment's control layout. It is hidden on "next" and shown again by
     * goBack or a retry from tipError.
     */
    private View controlView;
    private BGATitleBar titleBar;
    private EditText codeEdit;
    /**
     * True when this step is part of the full inspection flow. It enables the skip button and the
     * delayed auto start.
     */
    private boolean isInspection;


    /**
     * 校正码提示弹窗
     */
    private PopupWindow tipPopup;


    /**
     * 检测时间参照是否展开
     */
    private boolean timeDetailShown = false;

    /**
     * 当前选中的检测时间
     */
    private SelectedButton selectedTimeButton;


    /**
     * 检测时间按钮点击事件
     */
    View.OnClickListener timeButtonClickListener = v -> {

        // Only one time button may stay selected. When b becomes selected, callOnClick re-runs the
        // earlier button's click handling, which re-enters this listener. If that leaves the
        // earlier button unselected, the else branch clears the field, and the outer call then
        // stores b.
        if (v instanceof SelectedButton) {
            SelectedButton b = ((SelectedButton) v);
            if (b.isSelected()) {
                if (selectedTimeButton != null) {
                    selectedTimeButton.callOnClick();
                }
                selectedTimeButton = b;
            } else if (b == selectedTimeButton) {
                selectedTimeButton = null;
            }
            refreshState();
        }
    };

    /**
     * Two-digit hex form of the code sent in the last start command. It is saved under KEYCODE
     * only after a valid reading.
     */
    private String hexCode;

    /**
     * Set when a step-3 message carries check 0 and cleared by analysis. It picks the message
     * shown when step 5 follows step 4 too quickly.
     */
    boolean checkInvalid;

    /**
     * initResources runs before the fields are set, because it only fills base resources. All
     * listeners are wired before the saved code is restored, so setText on codeEdit already
     * triggers refreshState.
     */
    public FinltopBloodSugarControl(Context context, boolean inspection, AnalysisFragment analysisFragment) {
        super(context, analysisFragment);
        initResources();
        isInspection = inspection;
        analysisFragment.getAnalysisControlLayout().setVisibility(View.VISIBLE);//显示 全部
        initStartAnalysisAction = false;
        // LinkedHashMap keeps insertion order, so the buttons are laid out in this order. Each
        // value becomes the button's tag and later the result's time index.
        LinkedHashMap<String, Integer> times = new LinkedHashMap<>();
        times.put("空腹", 0);
        times.put("早餐后", 1);
        times.put("午餐前", 2);
        times.put("午餐后", 3);
        times.put("晚餐前", 4);
        times.put("晚餐后", 5);
        times.put("睡前", 6);
        //获取布局xml
        controlView = LayoutInflater.from(context).inflate(R.layout.control_bloodsugar_info, analysisFragment.getAnalysisControlLayout(), true);
        controlView.setClickable(true);
        controlView.findViewById(R.id.fragment_bloodsugar_info_inspection).setVisibility(isInspection ? View.VISIBLE : View.GONE);
        titleBar = controlView.findViewById(R.id.control_bloodsugar_info_title);
        titleBar.setTitleText(isInspection ? "全套检测-血糖" : "血糖检测");
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickRightCtv() {
                super.onClickRightCtv();
                //防止双击
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // The button's current text decides the action, and refreshState sets that
                    // text: "next" starts the analysis, and any other text means skip in
                    // inspection mode.
                    if (context.getResources().getString(R.string.title_right_next).equals(titleBar.getRightCtv().getText())) {
                        // The panel is hidden only if the fragment allows analysis. In inspection
                        // mode startClick follows after one second, and the null check guards the
                        // delayed call.
                        if (analysisFragment.canAnalysis()) {
                            KeyBoardUtils.closeKeybord(codeEdit, context);
                            controlView.setVisibility(View.GONE);
                            controlView.setClickable(false);
                            analysisFragment.showSymptom(false);
                            if (isInspection) {
                                new Handler().postDelayed(() -> {
                                    if (analysisFragment != null) {
                                        analysisFragment.startClick();
                                    }
                                }, 1000);
                            }
                        }
                    } else {

                        Bundle bundle = new DialogBundle(null)
                                .setClickDismiss(false)
                                .setMessage("跳过后您还可以进行针对性<br>单项血糖检测，是否跳过？")
                                .getBundle();

                        PromptDialogFragment dialogFragment = new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                                // Skip posts the total check record on an io thread and handles
                                // the result on the main thread. A reply of 1 opens the full
                                // report for the current inspection id and marks that inspection
                                // complete; any other reply goes home. Errors are only printed.
                                RetrofitManager.builder()
                                        .getService(CheckService.class)
                                        .addTotalCheckInfo(CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId(),
                                                App.getApplication().getCurrentUser().getId())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer -> {
                                            if (integer == 1) {
                                                //跳转全套检测报告
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("clearHistory", true);
                                                bundle.putString("skipUrl",
                                                        MessageFormat.format("webpage/health/utReport.html?cId={0}&check=01",
                                                                String.valueOf(CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId())));
                                                ((ViewStateActivity) context).load(bundle);
                                                CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).setComplete(true);
                                            } else {
                                                ((ViewStateActivity) context).goHome();
                                            }
                                        }, Throwable::printStackTrace);

                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialogFragment.show(((ViewStateActivity) context).getBase());
                    }
                }
            }
        });

        codeEdit = controlView.findViewById(R.id.control_bloodsugar_info_code);
        codeEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates the code range and the right button, so the button
                // tracks the input as it is typed.
                refreshState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //折叠时间
        final View timeDetailView = controlView.findViewById(R.id.control_bloodsugar_info_time_detail);
        controlView.findViewById(R.id.control_bloodsugar_info_time_hint)
                .setOnClickListener(v -> {

                    // Toggles the reference table and swaps the arrow in the hint text to show its
                    // state.
                    if (timeDetailShown) {
                        timeDetailShown = false;
                        ((TextView) v).setText("查看时间参照  \u25bc");
                        timeDetailView.setVisibility(View.GONE);
                    } else {
                        timeDetailShown = true;
                        ((TextView) v).setText("查看时间参照  \u25b2");
                        timeDetailView.setVisibility(View.VISIBLE);
                    }

                });

        //代码提示
        controlView.findViewById(R.id.control_bloodsugar_info_code_tips)
                .setOnClickListener(v -> {
                    // The popup is created lazily once and reused. Tapping its content dismisses
                    // it.
                    if (tipPopup == null) {
                        View popupWin = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.control_bloodsugar_info_code, null);
                        tipPopup = new PopupWindow(popupWin, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        tipPopup.setFocusable(true);
                        popupWin.setOnClickListener(v1 -> tipPopup.dismiss());
                    }
                    tipPopup.showAsDropDown(v, 150, -70);
                });

        //动态增加布局 参数为宽高
        RelativeLayout layout = controlView.findViewById(R.id.control_bloodsugar_info_time_layout);
        int i = 0;

        for (Map.Entry<String, Integer> time : times.entrySet()) {
            int line = i / 4;
            int row = i % 4;
            SelectedButton button = new SelectedButton(context);//动态设置一个新的控件

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(275, 60);

            params.topMargin = line * 70 + 5;
            params.leftMargin = row * 315;

            button.setLayoutParams(params);
            button.setText(time.getKey());
            button.setTextAlignment(SelectedButton.TEXT_ALIGNMENT_CENTER);
            button.setBackgroundResource(R.drawable.button_primary_blue_border);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
            button.setTextColor(context.getResources().getColorStateList(R.color.button_primary_blue_white));
            button.setPadding(0, 0, 0, 0);
            button.setOnClickListener(timeButtonClickListener);
            button.setTag(time.getValue());
            layout.addView(button);
            i++;
        }

        //校正码
        Object object = SPUtils.getString(KEYCODE);
        // The code is stored in hex and shown in decimal with two digits. A stored "0c" parses to
        // 12 and displays "12"; "05" displays "05". Setting the text runs refreshState through the
        // watcher.
        if (!StringUtils.isEmpty(String.valueOf(object))) {
            codeEdit.setText(StringUtils.leftPad(String.valueOf(Integer.valueOf(String.valueOf(object), 16)), 2, "0"));
        }

        // Set last so the final refreshState sees the restored code.
        analysisType = AnalysisType.BloodSugar;
        refreshState();
    }

    /**
     * 刷新按钮状态
     */
    private void refreshState() {
        // Empty or non-numeric text parses to 0, which counts as out of range.
        String codeStr = codeEdit.getText().toString();

        int code;
        try {
            code = Integer.valueOf(codeStr);
        } catch (Exception e) {
            e.printStackTrace();
            code = 0;
        }

        if (titleBar != null) {
            // "next" needs a chosen time and a code from 1 to 35. For example, "07" gives 7 and
            // shows "next", while "36" falls through to skip in inspection mode or hides the
            // button otherwise.
            if (selectedTimeButton != null && code > 0 && code < 36) {
                titleBar.showRightCtv();
                titleBar.setRightText(R.string.title_right_next);
                titleBar.setRightDrawable(R.mipmap.icon_next);
            } else if (isInspection) {
                titleBar.showRightCtv();
                titleBar.setRightText(R.string.title_right_skip_confirm);
                titleBar.setRightDrawable(R.mipmap.icon_ok);
            } else {
                titleBar.hiddenRightCtv();
            }
        }


        if (selectedTimeButton != null) {
            // Uses the raw text, not the parsed value, so "07" appears as C07.
            parent.setDetailText(MessageFormat.format("检测时间：{0}    试纸校正码：C{1}",
                    selectedTimeButton.getText(), codeStr));
        }
    }

    /**
     * 初始化分析中数据
     */
    private void initResources() {
        // Values read by the base while analysing: the duration, the picture and the two tip
        // lines.
        analysisTime = 5000;
        analysisResource.put("analysisPicBtn", R.mipmap.analysis_bloodsugar);
        String[] tips = new String[2];
        tips[0] = "请按照页面提示流程";
        tips[1] = "操作，最后滴血分析";
        analysisResource.put("analysisTips", tips);
    }


    /**
     * Ticker on the creating thread. started restarts it and onDestroy removes it.
     */
    Handler handler = new Handler();
    int progress = 0;
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Adds 10 each second and wraps at 100: 90 becomes 100 and is reset to 0. The runnable
            // re-posts itself, so it keeps running until removed.
            progress += 10;
            if (progress >= 100) {
                progress = 0;
            }
            handler.postDelayed(progressRunnable, 1000L);
        }
    };

    @Override
    protected void stateMessage(LinkMessage linkMessage) {
        // 状态消息
        super.stateMessage(linkMessage);
        if (linkMessage instanceof StateBloodSugarMessage) {
            L.d("stateMessage" + String.valueOf(((StateBloodSugarMessage) linkMessage).step));
            switch (((StateBloodSugarMessage) linkMessage).step) {
                // Step 3 right after step 5 is treated as a failed run. The return skips the
                // lastStep update, so lastStep stays 5, and errorShown keeps repeats to a single
                // dialog.
                case 3:
                    parent.resumeImageView();
                    parent.setTipState(AnalysisFragment.TIP_STATE_TEXT);
                    //重置
                    if (lastStep == 5) {
                        actionHandler.post(stopRunnable);
                        setAnalysisState(STATE_RESULT_ERROR);
                        parent.setAnalysisState(BloodSugarState.STATE_ERROR);
                        if (!errorShown) {
                            tipError(true, "检测无效", R.string.control_bloodsugar_analysis_error);
                            errorShown = true;
                        }
                        return;
                    }
                    //校正码
                    if (((StateBloodSugarMessage) linkMessage).check == 0) {
                        checkInvalid = true;
                        parent.setAnalysisState(BloodSugarState.STATE_INSERT);
                    }
                    break;

                case 4:
                    parent.pauseImageView();
                    parent.setTipState(AnalysisFragment.TIP_STATE_TEXT_WITHOUT_TIP);
                    //计时开始
                    startTime = System.currentTimeMillis();
                    L.d("first" + String.valueOf(startTime));
                    parent.setAnalysisState(BloodSugarState.STATE_STAXIS);
                    break;
                case 5:
                    L.d("end" + String.valueOf(startTime));
                    // A step 5 less than 100 ms after the last step 4 is rejected. The message
                    // depends on whether step 3 flagged the code. Returning here leaves lastStep
                    // unchanged.
                    if (System.currentTimeMillis() - startTime < 100) {
                        actionHandler.post(stopRunnable);
                        setAnalysisState(STATE_RESULT_ERROR);
                        if (!errorShown) {
                            tipError(true, "检测无效", checkInvalid ? R.string.control_bloodsugar_invalid : R.string.control_bloodsugar_before);
                            errorShown = true;
                        }
                        return;
                    }

                    // Guarded so repeated step-5 messages switch into analysing only once. The
                    // dialog is dismissed on the UI thread first.
                    if (parent.getAnalysisState() != AnalysisFragment.ANALYSIS_STATE_ANALYSISING) {
                        parent.getActivity().runOnUiThread(() -> {
                            new Handler().post(() -> {
                                ((ViewStateActivity) parent.getActivity()).dismiss();
                            });
                        });

                        parent.setAnalysisState(BloodSugarState.STATE_ANALYSIS);
                        setAnalysisState(STATE_ANALYSING);
                        parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISING);
                    }
                    break;
                default:
                    break;
            }

            // The step is recorded only after the switch, so step 3 can still see a preceding 5.
            if (lastStep != ((StateBloodSugarMessage) linkMessage).step) {
                lastStep = ((StateBloodSugarMessage) linkMessage).step;
            }
        }
    }

    @Override
    protected void setAnalysisData(LinkMessage linkMessage) {
        super.setAnalysisData(linkMessage);
        // A new reading always stops the running action first. Values above 336 are errors, values
        // from 334 to 336 are clamped to 333, and anything lower is kept. For example, 335 is
        // stored as 333, while 337 shows the value error.
        if (linkMessage instanceof BloodsugarMessage) {
            BloodSugar bloodSugar = new BloodSugar();
            bloodSugar.setBloodSugar(((BloodsugarMessage) linkMessage).value);
            L.d("stopRunnable");
            actionHandler.post(stopRunnable);
            if (bloodSugar.getBloodSugar() > 336) {
                setAnalysisState(STATE_RESULT_ERROR);
                parent.setAnalysisState(BloodSugarState.STATE_ERROR);
                if (!errorShown) {
                    tipError(true, context.getResources().getString(R.string.control_tip_value_error_title),
                            R.string.control_bloodsugar_vlaue_error);
                    errorShown = true;
                }
            } else {
                if (bloodSugar.getBloodSugar() > 333) {
                    bloodSugar.setBloodSugar(333);
                }
                // A valid reading clears errorShown and saves the code used for this run. It reads
                // the selected time button, which analysis required to be set.
                errorShown = false;

                SPUtils.pushString(KEYCODE, hexCode);
                currentData = bloodSugar;
                ((BloodSugar) currentData).setBloodSugarTime((Integer) selectedTimeButton.getTag());
                ((BloodSugar) currentData).setBloodSugarTimeName(selectedTimeButton.getText().toString());
            }
        }
    }

    private boolean errorShown;


    @Override
    protected void started() {
        super.started();
        // A new run may show its own error dialog again.
        errorShown = false;
        parent.getAnalysisControlLayout().setVisibility(View.GONE);
        // One ticker a control: an earlier run's is replaced.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSIS_CANEXIT);
    }

    @Override
    public boolean analysis(Object analysisControl) {

        // lastStep and checkInvalid are reset so messages from a previous run don't affect this
        // one.
        String codeStr = codeEdit.getText().toString();
        lastStep = 0;

        checkInvalid = false;
        if (StringUtils.isEmpty(codeStr)) {
            new StateDialogFragment(context, StateDialogUtil.getBundle("请输入校正码")).show(((ViewStateActivity) parent.getActivity()));
        } else {
            // Range checks run before the time check. The command is built only if the base
            // analysis accepts the start.
            int code = Integer.valueOf(codeStr).intValue();
            if (code <= 0 || code > 35) {
                new StateDialogFragment(context, StateDialogUtil.getBundle("请核对校正码")).show(((ViewStateActivity) parent.getActivity()));
            } else {
                if ((int) selectedTimeButton.getTag() < 0) {
                    new StateDialogFragment(context, StateDialogUtil.getBundle("请选择检测时间")).show(((ViewStateActivity) parent.getActivity()));
                } else if (super.analysis(analysisControl)) {
                    // Lower-case hex padded to two digits: code 12 gives "c", then "0c". taskId is
                    // padded to four digits, so 26 gives "001a".
                    hexCode = StringUtils.leftPad(Integer.toHexString(code), 2, "0");
                    startAnalysisAction = MessageFormat.format(
                            "53430EFFFF05{0}F006{1}",
                            StringUtils.leftPad(Integer.toHexString(taskId), 4, "0"), hexCode);
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void afterAnalysis() {
        connected();
    }

    @Override
    protected void prepareAnalysisData() {
        super.prepareAnalysisData();
        // MessageFormat pattern with four placeholders; check=01 matches the report link used on
        // skip.
        resultPage = "{0}/webpage/health/detectDetailsxt.html?analysisId={1}&app={2}&user={3}&check=01";
    }


    /**
     * 准备血糖检测
     */
    @Override
    protected void prepareAnalysis() {
        super.prepareAnalysis();
        parent.resumeImageView();
        parent.setAnalysisState(BloodSugarState.STATE_PREPARE);
    }


    /**
     * 开始分析
     */
    @Override
    protected void analysisStart() {
        super.analysisStart();
        setAnalysisState(STATE_ANALYSING_EXIT);
    }


    @Override
    public boolean tipBack(int chooseBack) {
        boolean isStop = false;
        switch (chooseBack) {
            case 1:
                // Choice 1 shows a locked wait dialog and reports a stop. Every other value
                // returns false.
                new StateDialogFragment(context, StateDialogUtil.getLockBundle("血糖分析中，请稍后...")).show(((ViewStateActivity) parent.getActivity()));
                isStop = true;
                break;
        }
        return isStop;
    }

    @Override
    public int canBack() {
        // Returns 2 while started, 1 while analysing and 0 in every other state.
        int canBack = 0;
        if (analysisState == STATE_STARTED) {
            canBack = 2;
        } else if (analysisState == STATE_ANALYSING) {
            canBack = 1;
        }
        return canBack;
    }

    @Override
    public boolean goBack() {
        boolean isBack = true;
        // After "next" hides the panel in the prepare state, back brings the panel back and pauses
        // the video instead of leaving. In all other cases the base decides.
        if (analysisState == STATE_PREPARE && controlView != null && controlView.getVisibility() == View.GONE) {
            controlView.setVisibility(View.VISIBLE);
            controlView.setClickable(true);
            parent.pauseVideo();
        } else {
            isBack = super.goBack();
        }
        return isBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-posting ticker so it doesn't outlive the control.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    protected void completeAnalysis(StopMessage linkMessage) {
        super.completeAnalysis(linkMessage);
        L.d("StopMessage" + String.valueOf(analysisState));
    }

    /**
     * 出错提示
     */
    protected void tipError(boolean isError, String title, @StringRes int message) {
        // Nothing is shown for an empty title or once isGoBack is set. The dialog is built on the
        // UI thread, and any exception is only printed.
        if (!StringUtils.isEmpty(title) && !isGoBack) {
            ((BaseActivity) context).runOnUiThread(() -> {
                try {

                    Bundle bundle = new DialogBundle(null)
                            .setClickDismiss(false)
                            .setTitleText(title)
                            .setPositiveText("重新检测")
                            .setTitleBackgroundColor(isError ? R.drawable.primary_warning_top : R.drawable.primary_blue_top)
                            .setPositiveColor(isError ? R.drawable.primary_warning : R.drawable.primary_blue)
                            .setSingle(true)
                            .setMessage(context, message)
                            .getBundle();

                    PromptDialogFragment dialogFragment = new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                        @Override
                        public void onPositiveResult(BaseDialog dialog) {
                            dialog.dismiss();
                            // Stops only a run that is still active: below STATE_STOP and not
                            // already failed. The retry then reopens the panel and resets both
                            // this control and the fragment to prepare.
                            if (analysisState < STATE_STOP && analysisState != STATE_RESULT_ERROR) {
                                // 停止分支
                                stop();
                            }

                            controlView.setVisibility(View.VISIBLE);
                            controlView.setClickable(true);
                            parent.pauseVideo();
                            parent.setShow(false);
                            setAnalysisState(STATE_PREPARE);
                            parent.setAnalysisState(BloodSugarState.STATE_PREPARE);
                        }

                        @Override
                        public void onNegativeResult(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialogFragment.show(((BaseActivity) context).getBase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
