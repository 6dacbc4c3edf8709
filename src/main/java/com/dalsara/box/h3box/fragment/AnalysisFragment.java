/*
 * Runs one measurement screen. The AnalysisType argument picks a FinltopLayoutControl subclass,
 * which supplies layouts, tip texts and ids through getAnalysisResource, drives the measurement
 * and calls back into this fragment. The fragment builds the state widget, the tutorial video
 * player and the tip panels from those resources, then starts the control in a task posted to a
 * Handler. The int state and setAnalysisState decide when the start tap works and whether the
 * symptom and skip title buttons show, while setTipState picks which of the text, connecting,
 * result and connect-error panels is visible. In full-inspection mode no symptom list is loaded,
 * and back navigation goes to the main index.
 */
package com.dalsara.box.h3box.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.FragmentUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.core.util.ResourceUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.activity.MainActivity;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.control.analysis.FinltopBloodPressureControl;
import com.dalsara.box.h3box.control.analysis.FinltopBloodSugarControl;
import com.dalsara.box.h3box.control.analysis.FinltopBodyFatControl;
import com.dalsara.box.h3box.control.analysis.FinltopElectrocardioControl;
import com.dalsara.box.h3box.control.analysis.FinltopLayoutControl;
import com.dalsara.box.h3box.control.analysis.FinltopOxygenControl;
import com.dalsara.box.h3box.control.analysis.FinltopTemperatureControl;
import com.dalsara.box.h3box.control.analysis.TongueControl;
import com.dalsara.box.h3box.databinding.DeviceErrorBinding;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.dialog.SymptomDialog;
import com.dalsara.box.h3box.dialog.TipPopDialog;
import com.dalsara.box.h3box.entity.Symptom;
import com.dalsara.box.h3box.entity.SymptomCategory;
import com.dalsara.box.h3box.util.JsonUtil;
import com.dalsara.box.h3box.util.TipUtil;
import com.dalsara.box.h3box.viewevent.DeviceErrorEvent;
import com.dalsara.box.h3box.widget.OnShowThumbnailListener;
import com.dalsara.box.h3box.widget.PlayerView;
import com.dalsara.box.h3box.widget.analysis.AnalysisState;
import com.dalsara.box.h3box.widget.analysis.AnalysisStateBase;
import com.dalsara.box.h3box.widget.analysis.BloodSugarState;
import com.dalsara.box.h3box.widget.analysis.TongueState;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Overrides BaseFragment's back hooks (canBack, tipBack, goBack, pause, reload) so that the active
 * control gets the first say on leaving the screen.
 */
public class AnalysisFragment extends BaseFragment {
    /**
     * Values kept in state and passed to the state widget. PREPARE, START and ERROR unlock the
     * screen and allow the symptom button, STARTED hides it, and ANALYSISED also dismisses the
     * activity's dialog. startClick acts only in START or ERROR.
     */
    public static final int ANALYSIS_STATE_PREPARE = 0;
    public static final int ANALYSIS_STATE_START = 1;
    public static final int ANALYSIS_STATE_STARTED = 2;
    public static final int ANALYSIS_STATE_ANALYSISING = 3;
    public static final int ANALYSIS_STATE_ANALYSIS_CANEXIT = 4;
    public static final int ANALYSIS_STATE_STOP = 5;
    public static final int ANALYSIS_STATE_ANALYSISED = 6;
    public static final int ANALYSIS_STATE_ERROR = 7;
    /**
     * Codes for setConnectState. Only ERROR and CONNECTED change the extend panel; the other three
     * only clear it.
     */
    public static final int CONNECT_STATE_CONNECTING = 0;
    public static final int CONNECT_STATE_CONNECT_FAIL = 1;
    public static final int CONNECT_STATE_CONNECT_STOP = 2;
    public static final int CONNECT_STATE_CONNECTED = 3;
    public static final int CONNECT_STATE_ERROR = 4;
    /**
     * Codes for setTipState; each one selects the tip panel that is visible.
     */
    public static final int TIP_STATE_TEXT = 0;
    public static final int TIP_STATE_TEXT_WITHOUT_TIP = 1;
    public static final int TIP_STATE_CONNECTING = 2;
    public static final int TIP_STATE_CONNECTED = 3;
    public static final int TIP_STATE_RESULT = 4;
    public static final int TIP_STATE_CONNECT_ERROR = 5;
    /**
     * Path of the per-type symptom list. initsymptom fills {0} with analysisType.charSequence(),
     * and an empty or missing list leaves symptom selection off.
     */
    private static final String SYMPTOM_FILE = "cache/symptom_{0}.json";
    //是否是调试模式
    private boolean debug = false;
    //是否是全套检测
    private boolean inspection;
    //当前检测类型
    private AnalysisType analysisType;
    //检测状态
    private int state;
    /**
     * Title bar whose left button opens symptom selection and whose right button is the body-fat
     * skip during full inspection.
     */
    private BGATitleBar bgaTitlebar;
    //检测界面
    private RelativeLayout analysisView;
    private TextView detailTextView;
    //每一个检测类提供一个
    private FinltopLayoutControl analysisControl;

    /**
     * Image shown in place of the detail text during full inspection; showSymptom sets it.
     */
    private ImageView inspectionView;
    /**
     * Tutorial video player built on videoView in initialize and released in onDestroy or
     * clearGifImageView.
     */
    private PlayerView ijkVideoView;
    /**
     * Play overlay. A null drawable means the video is playing and the gif_play image means it is
     * paused; setGifDrawable, pauseVideo and the completion listener all rely on this.
     */
    private ImageView gifState;
    //控件区域
    private LinearLayout analysisControlLayout;
    private RelativeLayout videoView;
    private LinearLayout tipView;
    /**
     * Set to null in onViewCreated when the control gives no TIP_RESULT layout, so callers of
     * getResultView must handle null.
     */
    private LinearLayout resultView;
    private LinearLayout connectingView;
    private TextView connectingText;
    private LinearLayout connectErrorView;
    /**
     * Panel that setConnectState clears and refills with the device-error layout.
     */
    private LinearLayout extendView;
    private TextView detailRightTextView;
    private TextView tipTextView;
    /**
     * Set once the symptom dialog has been shown; showSymptom does not reopen the dialog while it
     * is true, until setShow(false) is called.
     */
    private boolean isShow;
    private AnalysisStateBase analysisStateBase;
    /**
     * Stays null in inspection mode because initsymptom never runs there; every reader checks it
     * with ListUtil.isEmpty.
     */
    private List<Symptom> selectedsymptomlist;
    private List<SymptomCategory> symptomCategories;
    /**
     * Tap target inside the tip panel that opens the notes popup; TIP_STATE_TEXT_WITHOUT_TIP hides
     * it.
     */
    private View tipPopView;

    /**
     * Arguments start empty. The caller must add an int AnalysisType (and may add an
     * InspectionType boolean) before the view is created, or onViewCreated backs out at once.
     */
    public static AnalysisFragment newInstance() {

        Bundle args = new Bundle();

        AnalysisFragment fragment = new AnalysisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.analysis_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no type there is no control to build, so the screen backs out.
        if (getArguments() == null || !getArguments().containsKey("AnalysisType")) {
            getActivity().onBackPressed();
            return;
        }
        //获取界面显示参数
        debug = true;
        // A missing InspectionType means a single measurement.
        inspection = getArguments().getBoolean("InspectionType", false);
        ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_LOADING);
        //资源初始化
        extendView = (LinearLayout) view.findViewById(R.id.analysis_fragment_device_extend);
        bgaTitlebar = (BGATitleBar) view.findViewById(R.id.title);
        inspectionView = (ImageView) view.findViewById(R.id.analysis_fragment_detail_inspection);
        tipView = (LinearLayout) view.findViewById(R.id.analysis_fragment_tip_text);
        resultView = (LinearLayout) view.findViewById(R.id.analysis_fragment_tip_result);
        connectingView = (LinearLayout) view.findViewById(R.id.analysis_fragment_tip_connecting);
        connectErrorView = (LinearLayout) view.findViewById(R.id.analysis_fragment_tip_connect_error);
        connectingText = (TextView) connectingView.findViewById(R.id.analysis_fragment_tip_connecting_text);
        tipPopView = tipView.findViewById(R.id.preinstall_base_control_tiptext_layout);

        analysisControlLayout = (LinearLayout) view.findViewById(R.id.analysis_fragment_viewgroup_relativelayout);
        analysisView = (RelativeLayout) view.findViewById(R.id.analysis_fragment_analysis);
        detailTextView = (TextView) view.findViewById(R.id.analysis_fragment_detail);
        detailRightTextView = (TextView) view.findViewById(R.id.analysis_fragment_detail_right);
        videoView = (RelativeLayout) view.findViewById(R.id.analysis_fragment_gifview);
        gifState = (ImageView) view.findViewById(R.id.analysis_fragment_gifstate);
        analysisType = AnalysisType.valueOf(getArguments().getInt("AnalysisType"));
        //获取检测类型
        int analysisTypeValue = getArguments().getInt("AnalysisType", 0);
        if (analysisTypeValue < 0) {
            getActivity().onBackPressed();
            return;
        }
        analysisType = AnalysisType.valueOf(analysisTypeValue);
        if (analysisType == null) {
            getActivity().onBackPressed();
            return;
        }
        //根据检测类型获取控件和结果界面
        switch (analysisType) {
            case BloodPressure:
                analysisControl = new FinltopBloodPressureControl(context, this);
                break;
            case Oxygen:
                analysisControl = new FinltopOxygenControl(context, this);
                break;
            case Electrocardio:
                analysisControl = new FinltopElectrocardioControl(context, this);
                break;
            case Temperature:
                analysisControl = new FinltopTemperatureControl(context, this);
                break;
            case BloodSugar:
                analysisControl = new FinltopBloodSugarControl(context, inspection, this);
                break;
            case BodyFat:
                analysisControl = new FinltopBodyFatControl(context, this);
                break;
            case Tongue:
                analysisControl = new TongueControl(context, inspection, this);
                break;
            default:
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        // The popup title is the type name plus a fixed suffix, or a generic title when that name
        // is empty. The body is the string resource named analysis_<lowercased
        // analysisType.toString()>_tip, looked up by name.
        tipPopView.setOnClickListener(v -> {
            if (!DoubleClickUtils.isFastDoubleClick()) {
                String text = AnalysisType.nameOf(analysisType.value());
                String tip = StringUtils.isNotEmpty(text) ? text + "检测注意事项" : "注意事项";
                new TipPopDialog(context, tip, getResources().getString(ResourceUtil.getStringIdByName(MessageFormat.format("analysis_{0}_tip", analysisType.toString().toLowerCase())))).show();
            }
        });
        //添加结果界面
        if (analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_RESULT) == null) {
            resultView.setVisibility(View.GONE);
            resultView = null;
        } else {
            // TIP_RESULT holds a layout id, which is inflated to fill the result panel.
            resultView.addView(LayoutInflater.from(context).inflate((Integer) analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_RESULT), null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        //添加连接异常界面
        if (analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_CONNECT_ERROR) != null) {
            ((TextView) connectErrorView.findViewById(R.id.analysis_fragment_tip_connect_error_text)).setText((String) analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_CONNECT_ERROR));
        }
        //区域初始化
        initialize();
        // Joins the control's analysisTips with newlines and cuts off the last one; {"a","b"}
        // gives "a\nb\n" and then "a\nb". A null or empty array leaves the tip blank.
        String tip = "";
        String[] analysisTips = (String[]) analysisControl.getAnalysisResource("analysisTips");
        if (analysisTips != null && analysisTips.length > 0) {
            for (String text : analysisTips) {
                tip += text + "\n";
            }
            tip = tip.substring(0, tip.length() - 1);
        }
        tipTextView = (TextView) view.findViewById(R.id.preinstall_base_control_tiptext);
        tipTextView.setText(tip);
        //界面差异化显示
        if (inspection) {
            // Full-inspection title: a fixed prefix followed by the type name.
            bgaTitlebar.setTitleText("全套检测-" + AnalysisType.nameOf(analysisType.value()));
            // Only body fat offers a skip during full inspection. Confirming sets body fat's
            // process id to -1 on the current user's CompleteInspection and switches to the blood
            // sugar step with inspection still on.
            if (AnalysisType.BodyFat.equals(analysisType)) {
                bgaTitlebar.setRightText(R.string.title_right_skip);
                bgaTitlebar.setRightDrawable(R.mipmap.icon_next);
                bgaTitlebar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
                bgaTitlebar.getRightCtv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new DialogBundle(null).setClickDismiss(false).setMessage("跳过后您还可以进行针对性<br>单项" + AnalysisType.nameOf(analysisType.value()) + "检测，是否跳过？").getBundle();
                        new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                                CompleteInspection instance = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId());
                                instance.setProcessId(AnalysisType.BodyFat, -1);
                                Bundle bundle = new Bundle();
                                bundle.putInt("AnalysisType", AnalysisType.BloodSugar.value());
                                bundle.putBoolean("InspectionType", true);
                                FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null, AnalysisFragment.class, bundle);
                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show(((ViewStateActivity) context).getBase());
                    }
                });
            }
            // start() is posted so it runs after view setup finishes. The inner null check covers
            // onDestroy clearing analysisControl before the task runs.
            if (analysisControl != null)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (analysisControl != null)
                            analysisControl.start();
                    }
                });
            // Inspection mode has no symptom categories, so this goes straight to START.
            symptomChanged();
        } else {
            bgaTitlebar.setTitleText(AnalysisType.nameOf(analysisType.value()) + "检测");
            // A single measurement loads its symptom list; initsymptom also posts the control's
            // start.
            initsymptom();
        }
        ((ViewStateActivity) getActivity()).dismissDialogFragment();
        // Every screen opens on the plain tip text panel, with the popup trigger visible.
        setTipState(TIP_STATE_TEXT);
        ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
    }

    /**
     * 症状发生变化时的回调
     */
    public void symptomChanged() {
        // Refreshes the detail text first, then picks the state. In a single measurement with
        // symptom categories, no selection keeps PREPARE, so a tap on the state widget does
        // nothing; any other case goes to START.
        syncDetailText();
        if (!inspection && !ListUtil.isEmpty(symptomCategories)) {
            if (ListUtil.isEmpty(selectedsymptomlist)) {
                setAnalysisState(ANALYSIS_STATE_PREPARE);
            } else {
                setAnalysisState(ANALYSIS_STATE_START);
            }
        } else {
            setAnalysisState(ANALYSIS_STATE_START);
        }
    }

    /**
     * Joins symptom names with "+": names A and B give "A+B". A null or empty selection gives "".
     */
    public String getSymptomNames() {
        String name = "";
        if (!ListUtil.isEmpty(selectedsymptomlist)) {
            for (int i = 0; i < selectedsymptomlist.size(); i++) {
                if (i > 0) {
                    name += "+";
                }
                name += selectedsymptomlist.get(i).getSymName();
            }
        }
        return name;
    }

    private void initialize() {
        // Blood sugar and tongue have their own state widgets. The other types use AnalysisState
        // with the control's analysisPicBtn resource cast to Integer, so initialize must run after
        // analysisControl is set.
        if (AnalysisType.BloodSugar.equals(analysisType)) {
            analysisStateBase = new BloodSugarState(context);
        } else if (AnalysisType.Tongue.equals(analysisType)) {
            analysisStateBase = new TongueState(context);
        } else {
            analysisStateBase = new AnalysisState(context, (Integer) analysisControl.getAnalysisResource("analysisPicBtn"));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        analysisView.addView(analysisStateBase, params);
        // The player layout is added to videoView before PlayerView is built on that container.
        View viewGroup = LayoutInflater.from(context).inflate(R.layout.simple_player_view_player, null);
        videoView.addView(viewGroup);
        FileUtils.initPath("analysis");
        // The video name comes from the string resource
        // analysis_<charSequence>[_inspection]_video. A copy under /system/media/video is used
        // when it exists; otherwise the name is appended to the analysis_video_path string.
        String videoName = context.getResources().getString((ResourceUtil.getStringIdByName(MessageFormat.format("analysis_{0}{1}_video", analysisType.charSequence(), inspection ? "_inspection" : ""))));
        File videoFile = new File("/system/media/video/" + videoName);
        String videoPath = videoFile.exists() ? videoFile.getAbsolutePath() : context.getResources().getString(R.string.analysis_video_path) + videoName;
        // The player shows no menu, UI or touch handling. Its thumbnail is loaded with Glide from
        // the matching analysis_<charSequence>[_inspection]_pic string.
        ijkVideoView = new PlayerView(getActivity(), videoView).setScaleType(0).hideMenu(true).hideAllUI().forbidTouch(true).showThumbnail(new OnShowThumbnailListener() {
            @Override
            public void onShowThumbnail(ImageView ivThumbnail) {
                Glide.with(context).load(context.getResources().getString((ResourceUtil.getStringIdByName(MessageFormat.format("analysis_{0}{1}_pic", analysisType.charSequence(), inspection ? "_inspection" : ""))))).into(ivThumbnail);
            }
        }).setPlaySource(videoPath).setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // On completion the play icon comes back and playback rewinds, so the next tap on
                // the overlay replays from the start.
                if (what == PlayerView.STATE_COMPLETED) {
                    //重置播放状态
                    gifState.setImageResource(R.mipmap.gif_play);
                    ijkVideoView.seekTo(0);
                }
                return false;
            }
        });
        setGifDrawable();
        // A tap on the state widget starts a measurement only when the widget allows it.
        analysisStateBase.setOnClickListener(v -> {
            if (canAnalysis()) {
                startClick();
            }
        });
    }

    /**
     * With no state widget there is nothing to block, so this returns true; otherwise the widget
     * decides.
     */
    public boolean canAnalysis() {
        if (analysisStateBase == null) {
            return true;
        }
        return analysisStateBase.canAnalysis();
    }

    /**
     * Ignores fast double taps and any state other than START or ERROR. Selected symptoms are
     * joined with commas using their toString, or "" when none are selected. A true result from
     * the control's analysis call moves to STARTED; false falls back to PREPARE.
     */
    public void startClick() {
        if (!DoubleClickUtils.isFastDoubleClick()) {
            if (state == ANALYSIS_STATE_START || state == ANALYSIS_STATE_ERROR) {
                String symptom = ListUtil.isEmpty(selectedsymptomlist) ? "" : StringUtils.join(selectedsymptomlist, ",");
                if (analysisControl.analysis(symptom)) {
                    setAnalysisState(ANALYSIS_STATE_STARTED);
                } else {
                    setAnalysisState(ANALYSIS_STATE_PREPARE);
                }
            }
        }
    }

    public void setGifDrawable() {
        // The tap toggles on the overlay: a null drawable (playing) pauses and shows gif_play,
        // while an image (paused) starts playback and clears the image.
        gifState.setOnClickListener(v -> {
            if (gifState.getDrawable() == null) {
                ijkVideoView.pausePlay();
                gifState.setImageResource(R.mipmap.gif_play);
            } else {
                ijkVideoView.startPlay();
                gifState.setImageDrawable(null);
            }
        });
    }

    /**
     * Returns 0 when there is no control; otherwise the control's code, which tipBack interprets.
     */
    @Override
    public int canBack() {
        if (analysisControl == null) {
            return 0;
        }
        return analysisControl.canBack();
    }

    @Override
    public void goBack() {
        super.goBack();
        if (analysisControl == null || !analysisControl.goBack()) {
            if (inspection) {
                inspectionBack();
            } else if ("01".equals(((ViewStateActivity) getActivity()).getAppEdition())) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("clearHistory", true);
                bundle.putString("skipUrl", BaseAnalysisActivity.INDEX);
                ((ViewStateActivity) context).load(bundle);
            } else {
                goHome();
            }
        }
    }

    @Override
    public boolean tipBack(Callback callback) {
        return tipBack(canBack(), callback);
    }

    @Override
    public boolean tipBack(int canBack, Callback callback) {
        boolean tipBack = false;
        switch (canBack) {
            case 0:
                if (analysisControl != null && analysisControl.tipBack(0)) {
                    tipBack = true;
                }
                break;
            case 1:
                if (analysisControl == null || analysisControl.tipBack(1)) {
                    tipBack = true;
                }
                break;
            case 2:
                // The callback runs, with null, only when the user confirms; cancelling just
                // closes the dialog.
                TipUtil.tipError(getActivity(), false, context.getResources().getString(R.string.control_tip_value), "确定", "取消", R.string.control_tip_exit, new OnDialogResultListener() {
                    @Override
                    public void onPositiveResult(BaseDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.run(null);
                        }
                    }

                    @Override
                    public void onNegativeResult(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
                tipBack = true;
                break;
            case 3:
                back();
                tipBack = true;
                break;
            default:
                tipBack = super.tipBack(canBack, callback);
        }
        return tipBack;
    }

    /**
     * Loads MainActivity.INDEX with history cleared; this ends a full inspection.
     */
    private void inspectionBack() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("clearHistory", true);
        bundle.putString("skipUrl", MainActivity.INDEX);
        ((ViewStateActivity) context).load(bundle);
    }

    public LinearLayout getAnalysisControlLayout() {
        return analysisControlLayout;
    }

    /**
     * Hides the video area and releases the player. The overlay is made unclickable so its toggle
     * no longer reaches the player.
     */
    public void clearGifImageView() {
        videoView.setVisibility(View.GONE);
        ijkVideoView.onDestroy();
        gifState.setVisibility(View.GONE);
        gifState.setClickable(false);
    }

    /**
     * Pauses the video and locks the overlay until resumeImageView runs.
     */
    public void pauseImageView() {
        pauseVideo();
        gifState.setClickable(false);
    }

    public void resumeImageView() {
        gifState.setClickable(true);
    }

    /**
     * Acts only while the video plays (null drawable), so calling it on a paused video changes
     * nothing.
     */
    public void pauseVideo() {
        if (gifState.getDrawable() == null && ijkVideoView != null) {
            ijkVideoView.pausePlay();
            gifState.setImageResource(R.mipmap.gif_play);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //初始化症状选择
    private void initsymptom() {
        // Posted for the same reason as in inspection mode, with the same guard against onDestroy.
        if (analysisControl != null)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Null once the screen is destroyed.
                    if (analysisControl != null)
                        analysisControl.start();
                }
            });
        // Starts with an empty selection, so symptomChanged shows PREPARE until the user picks
        // symptoms.
        selectedsymptomlist = new ArrayList<>();
        String file = MessageFormat.format(SYMPTOM_FILE, analysisType.charSequence());
        symptomCategories = JsonUtil.fromFile(context, file, new TypeToken<List<SymptomCategory>>() {
        }.getType());
        // The symptom button is set up only when a list exists. Each tap disables it until the
        // dialog's confirm listener enables it again.
        if (!ListUtil.isEmpty(symptomCategories)) {
            bgaTitlebar.setLeftText(R.string.title_left_symptom);
            bgaTitlebar.setLeftDrawable(R.mipmap.icon_edit);
            bgaTitlebar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
            bgaTitlebar.setDelegate(new BGATitleBar.SimpleDelegate() {
                @Override
                public void onClickLeftCtv() {
                    super.onClickLeftCtv();
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        bgaTitlebar.getLeftCtv().setEnabled(false);
                        showSymptomDialog();
                    }
                }
            });
            symptomChanged();
        }
    }

    /**
     * 弹出症状选择对话框
     */
    private void showSymptomDialog() {
        // Stores the confirmed selection and enables the title button again. Blood sugar starts
        // measuring at once when the widget allows it.
        SymptomDialog.OnSureClickListener listener = symptoms -> {
            selectedsymptomlist = symptoms;
            symptomChanged();
            bgaTitlebar.getLeftCtv().setEnabled(true);
            if (AnalysisType.BloodSugar.equals(analysisType) && canAnalysis()) {
                startClick();
            }
        };
        // Receives the current selection so the dialog can show it.
        SymptomDialog symptomDialog = new SymptomDialog(context, listener, symptomCategories, selectedsymptomlist);
        Window window = symptomDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full width and content height.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        symptomDialog.show();
        // Marks the dialog as shown so showSymptom does not open it again.
        isShow = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded so the control can pause and resume its own work.
        if (analysisControl != null) {
            analysisControl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (analysisControl != null) {
            analysisControl.onPause();
        }
        pauseVideo();
    }

    @Override
    protected void pause() {
        // BaseFragment's pause hook maps to the control's onStop.
        if (analysisControl != null) {
            analysisControl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field makes any posted start task skip, and makes later null-checked calls
        // do nothing.
        if (analysisControl != null) {
            analysisControl.onDestroy();
            analysisControl = null;

        }
        if (ijkVideoView != null) {
            ijkVideoView.onDestroy();
        }
    }

    /**
     * Lets the owner allow showSymptom to open the dialog again.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * In inspection mode it hides the detail text, shows the inspection_<charSequence> image
     * (blood sugar hides it) and refreshes the state. Otherwise isStart only refreshes the state,
     * and a false isStart opens the dialog if it has not been shown yet.
     */
    public void showSymptom(boolean isStart) {
        if (inspection) {
            L.d("showSymptom");
            detailTextView.setVisibility(View.GONE);
            inspectionView.setImageResource(ResourceUtil.getImageIdByName(MessageFormat.format("inspection_{0}", analysisType.charSequence())));
            if (AnalysisType.BloodSugar.equals(analysisType)) {
                inspectionView.setVisibility(View.GONE);
            } else {
                inspectionView.setVisibility(View.VISIBLE);
            }
            symptomChanged();
        } else if (isStart) {
            symptomChanged();
        } else if (!isShow) {
            inspectionView.setVisibility(View.GONE);
            showSymptomDialog();
        }
    }

    public int getAnalysisState() {
        return state;
    }

    /**
     * The symptom button shows only when it is allowed and categories exist. The skip button
     * follows the same flag, but only for body fat in inspection.
     */
    private void symptomEnable(boolean isAvailable) {
        if (isAvailable && !ListUtil.isEmpty(symptomCategories)) {
            bgaTitlebar.showLeftCtv();
        } else {
            bgaTitlebar.hiddenLeftCtv();
        }
        //如果是全套检测要判断是否屏蔽
        if (inspection && AnalysisType.BodyFat.equals(analysisType)) {
            if (isAvailable) {
                bgaTitlebar.showRightCtv();
            } else {
                bgaTitlebar.hiddenRightCtv();
            }
        }
    }

    /**
     * 设置当前状态
     *
     * @param analysisState 当前状态
     */
    public void setAnalysisState(final int analysisState) {
        // The field is stored before the widget update and the switch, so getAnalysisState already
        // returns the new value for anything they trigger.
        state = analysisState;
        if (analysisStateBase != null) {
            analysisStateBase.setAnalysisState(state);
        }
        switch (analysisState) {
            case ANALYSIS_STATE_PREPARE:
                unLock();
                symptomEnable(true);
                break;
            case ANALYSIS_STATE_START:
                unLock();
                symptomEnable(true);
                break;
            case ANALYSIS_STATE_STARTED:
                lock();
                symptomEnable(false);
                break;
            case ANALYSIS_STATE_ERROR:
                //错误状态
                unLock();
                symptomEnable(true);
                break;
            case ANALYSIS_STATE_ANALYSISING:
                lock();
                break;
            case ANALYSIS_STATE_ANALYSIS_CANEXIT:
                lock();
                break;
            case ANALYSIS_STATE_STOP:
                lock();
                break;
            // A finished analysis unlocks the screen and dismisses the activity's dialog.
            case ANALYSIS_STATE_ANALYSISED:
                //分析完成
                unLock();
                ((ViewStateActivity) getActivity()).dismiss();
                break;
        }
    }

    public void unLock() {
    }

    public void lock() {
    }

    /**
     * 设置详情内容
     *
     * @param text 内容
     */
    public void setDetailText(String text) {
        // Empty or null text is ignored, so the previous detail text stays.
        if (StringUtils.isNotEmpty(text)) {
            detailRightTextView.setText(text);
        }
    }

    private void syncDetailText() {
        // With no selection, a single measurement shows the control's detail string and inspection
        // leaves the text as it is; with a selection, a label followed by the joined names is
        // shown.
        if (ListUtil.isEmpty(selectedsymptomlist)) {
            if (!inspection && analysisControl != null) {
                detailTextView.setText(analysisControl.getDetailString());
            }
        } else {
            detailTextView.setText("症状选择：" + getSymptomNames());
        }
    }

    /**
     * Does nothing before initialize has created the state widget.
     */
    public void setProgress(int progress, String tip) {
        if (analysisStateBase != null) {
            analysisStateBase.setProgress(progress, tip);
        }
    }

    public void setProgressAuto(long duration, Animator.AnimatorListener animatorListener) {
        if (analysisStateBase != null) {
            analysisStateBase.setProgressAuto(duration, animatorListener);
        }
    }

    /**
     * Recreates this screen's arguments, with analysisCurrent added; reload passes it to the
     * control.
     */
    public Bundle getAnalysisBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("InspectionType", inspection);
        bundle.putInt("AnalysisType", analysisType.value());
        bundle.putBoolean("analysisCurrent", true);
        return bundle;
    }

    /**
     * With no selection the list holds a single 0 id; otherwise it holds each symptom's id in
     * selection order.
     */
    public List<Long> getSelectSymptomIds() {
        List<Long> ids = new ArrayList<>();
        if (ListUtil.isEmpty(selectedsymptomlist)) {
            ids.add(0L);
        } else {
            for (Symptom symptom : selectedsymptomlist) {
                ids.add(symptom.getId());
            }
        }
        return ids;
    }

    public void setConnectState(int state) {
        // Every call first clears the panel and makes it clickable. CONNECTING, CONNECT_FAIL and
        // CONNECT_STOP stop there.
        extendView.removeAllViews();
        extendView.setClickable(true);
        switch (state) {
            //其余状态不做操作
            case CONNECT_STATE_CONNECTING:
            case CONNECT_STATE_CONNECT_FAIL:
            case CONNECT_STATE_CONNECT_STOP:
                break;
            case CONNECT_STATE_ERROR:
                // The control's DEVICE_ERROR resource is a layout id inflated with data binding;
                // its two actions only show short toasts.
                DeviceErrorBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), (Integer) analysisControl.getAnalysisResource(FinltopLayoutControl.DEVICE_ERROR), null, false);
                binding.setEvent(new DeviceErrorEvent() {
                    @Override
                    public void call(View v) {
                        Toast.makeText(context, "预约回电", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void online(View v) {
                        Toast.makeText(context, "在线客服", Toast.LENGTH_SHORT).show();
                    }
                });
                extendView.setVisibility(View.VISIBLE);
                extendView.addView(binding.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            case CONNECT_STATE_CONNECTED:
                // Once connected, the panel stops catching taps and is hidden but keeps its space.
                extendView.setClickable(false);
                extendView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setTipState(int tipState) {
        setTipState(tipState, "");
    }

    public void setTipState(int tipState, String text) {
        Log.d("tip", "setTipState" + String.valueOf(tipState));
        //提示文字状态
        tipView.setVisibility((tipState == TIP_STATE_TEXT || tipState == TIP_STATE_TEXT_WITHOUT_TIP) ? View.VISIBLE : View.GONE);
        tipView.setClickable(tipState == TIP_STATE_TEXT);
        tipPopView.setVisibility(tipState == TIP_STATE_TEXT_WITHOUT_TIP ? View.GONE : View.VISIBLE);
        //连接中状态
        connectingView.setVisibility((tipState == TIP_STATE_CONNECTING || tipState == TIP_STATE_CONNECTED) ? View.VISIBLE : View.GONE);
        connectingView.setClickable(tipState == TIP_STATE_CONNECTING);
        if (tipState == TIP_STATE_CONNECTING) {
            if (analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_CONNECTED) != null) {
                connectingText.setText((String) analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_CONNECTING));
            } else {
                // Uses the caller's text when it is not empty, else a fixed default.
                connectingText.setText(StringUtils.isNotEmpty(text) ? text : "正在连接，请稍后");
            }
        } else if (tipState == TIP_STATE_CONNECTED) {
            // The control's TIP_CONNECTED text wins; then the caller's text, then a fixed default.
            if (analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_CONNECTED) != null) {
                connectingText.setText((String) analysisControl.getAnalysisResource(FinltopLayoutControl.TIP_CONNECTED));
            } else {
                connectingText.setText(StringUtils.isNotEmpty(text) ? text : "正在检测中……");
            }
        }
        //结果状态
        if (resultView != null) {
            resultView.setVisibility(tipState == TIP_STATE_RESULT ? View.VISIBLE : View.GONE);
            resultView.setClickable(tipState == TIP_STATE_RESULT);
        } else {
            L.d("tip", "null");
        }
        //错误状态
        connectErrorView.setVisibility(tipState == TIP_STATE_CONNECT_ERROR ? View.VISIBLE : View.GONE);
        connectErrorView.setClickable(tipState == TIP_STATE_CONNECT_ERROR);
    }

    public void setErrorInfo(String info) {
    }

    public LinearLayout getResultView() {
        return resultView;
    }

    /**
     * In inspection this loads ViewStateActivity.INDEX with history cleared; a single measurement
     * switches the activity to its web view.
     */
    public void goHome() {
        if (inspection) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("clearHistory", true);
            bundle.putString("skipUrl", ViewStateActivity.INDEX);
            ((ViewStateActivity) context).load(bundle);
        } else {
            back();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the control, which must be non-null here.
        analysisControl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void reload() {
        // Sends the control this screen's bundle, with analysisCurrent set, through result.
        if (analysisControl != null) {
            analysisControl.result(getAnalysisBundle());
        }
    }

    /**
     * Switches the hosting activity to its web view state; this does not pop the fragment.
     */
    private void back() {
        ((ViewStateActivity) context).setViewState(ViewStateActivity.VIEW_STATE_WEB);
    }

}
