/*
 * Specialises the base session for blood pressure. A 90 s progress animation starts when the state
 * becomes STATE_CONNECTED; its start shows the tip images, and its end calls stop. The run also
 * stops 90 s after the start reply, or as soon as a reading arrives. The reading becomes
 * currentData and is checked against its range before the session is marked STATE_ANALYZED. Tip
 * image URLs are fetched in the background, and two built-in names are used when none arrive.
 */
package com.dalsara.box.h3box.control.analysis;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BloodPressure;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.entity.AnalysisImage;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.SymptomService;
import com.dalsara.box.h3box.util.TipUtil;
import com.dalsara.box.h3box.view.StringLoopAdapter;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.BloodPressureMessage;
import com.dalsara.datalink.protocol.ErrorMessage;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinltopBloodPressureControl extends FinltopLayoutControl {

    private RollPagerView rollPager;
    List<String> imageUrls = new ArrayList<>();

    public FinltopBloodPressureControl(Context context, AnalysisFragment fragment) {
        super(context, fragment);
        initResources();
        currentData = null;
        analysisType = AnalysisType.BloodPressure;
        // stopSecond makes analysisStart schedule stop 90 s after the start reply, and
        // analysisTime makes stopAnalysis treat any run shorter than 6 s as an error.
        stopSecond = 1000 * 90;
        analysisTime = 1000 * 6;
        // The control layout stays hidden until initContext. The tip layout is inflated and
        // attached into it, and the pager is looked up from that layout.
        fragment.getAnalysisControlLayout().setVisibility(View.GONE);
        rollPager = (RollPagerView) LayoutInflater.from(context).inflate(R.layout.finltop_bloodpressure_control, fragment.getAnalysisControlLayout(), true).findViewById(R.id.finltop_bloodpressure_control_convenient);

        // The request runs on a new thread and its result arrives on the main thread. There,
        // imageUrls is replaced only if the list is not empty and the pager is not playing, and
        // entries with empty URLs are skipped. Errors are only printed.
        RetrofitManager.builder()
                .getService(SymptomService.class, true, true).queryImageInterface(analysisType.charSequence())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultModelRxCacheResult -> {
                    if (!ListUtil.isEmpty(resultModelRxCacheResult.getResultModel()) && !rollPager.isPlaying()) {
                        imageUrls.clear();
                        for (AnalysisImage image : resultModelRxCacheResult.getResultModel()) {
                            if (StringUtils.isNotEmpty(image.getImageUrl())) {
                                imageUrls.add(image.getImageUrl());
                            }
                        }
                    }
                }, Throwable::printStackTrace);
    }

    private void initResources() {
        analysisResource.put("analysisPicBtn", R.mipmap.analysis_bloodpress);
        String[] tipArray = new String[2];
        tipArray[0] = "请在绑好袖带后";
        tipArray[1] = "再点击开始检测";
        analysisResource.put("analysisTips", tipArray);
    }

    public void initContext() {
        parent.clearGifImageView();
        parent.getAnalysisControlLayout().setVisibility(View.VISIBLE);
        // Falls back to two built-in names when nothing usable was fetched. For example, a result
        // whose URLs are all empty clears the list, and these two names are used instead.
        if (imageUrls == null || imageUrls.isEmpty()) {
            imageUrls.add("bloodpressure_tips_0");
            imageUrls.add("bloodpressure_tips_1");
        }
        rollPager.setHintView(null);
        rollPager.setAdapter(new StringLoopAdapter(rollPager, imageUrls));
        parent.setTipState(AnalysisFragment.TIP_STATE_CONNECTED);
    }

    @Override
    protected void started() {
        // Goes straight into analysisStart, so the 90 s stop timer starts with the start reply.
        super.started();
        analysisStart();
    }

    @Override
    protected void setAnalysisData(LinkMessage linkMessage) {
        super.setAnalysisData(linkMessage);
        // A reading ends the run at once. The posted stop finds STATE_ANALYSING, clears the
        // pending 90 s stop, sends the stop command and runs finltopAnalysisCompleted below.
        if (linkMessage instanceof BloodPressureMessage) {
            BloodPressure bloodPressure = new BloodPressure();
            bloodPressure.setDiastolic(((BloodPressureMessage) linkMessage).diastolic);
            bloodPressure.setSystolic(((BloodPressureMessage) linkMessage).systolic);
            bloodPressure.setPulse(((BloodPressureMessage) linkMessage).pulse);
            currentData = bloodPressure;
            actionHandler.post(stopRunnable);
        }
    }

    @Override
    protected void errorAnalysis(ErrorMessage linkMessage) {
        super.errorAnalysis(linkMessage);
    }

    @Override
    protected void prepareAnalysisData() {
        super.prepareAnalysisData();
        // Assigned after the parent's preparation, so this template replaces whatever resultPage
        // held.
        resultPage = "{0}/webpage/health/detectDetailsxya.html?analysisId={1}&app={2}&user={3}&check=01";
    }

    @Override
    protected void finltopAnalysisCompleted() {
        // Without a reading nothing happens and the state stays as it was. An out-of-range reading
        // sets STATE_RESULT_ERROR and shows a dialog that either button dismisses; only an
        // in-range reading reaches STATE_ANALYZED.
        if (currentData != null) {
            if (!currentData.getRange()) {
                setAnalysisState(STATE_RESULT_ERROR);
                TipUtil.tipError(parent.getActivity(), true, context.getResources().getString(R.string.control_tip_value_error_title), "确定", "", R.string.control_blood_pressure_value_error, new OnDialogResultListener() {
                    @Override
                    public void onPositiveResult(BaseDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeResult(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                super.finltopAnalysisCompleted();
            }
        }
    }

    @Override
    protected void tipError() {
        // Marks STATE_RESULT_ERROR before showing the invalid-reading dialog; both buttons only
        // dismiss it.
        setAnalysisState(STATE_RESULT_ERROR);
        TipUtil.tipError(parent.getActivity(), true, context.getResources().getString(R.string.control_blood_pressure_invalid_title), "确定", "", R.string.control_blood_pressure_invalid, new OnDialogResultListener() {
            @Override
            public void onPositiveResult(BaseDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeResult(BaseDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void setAnalysisState(int analysisState) {
        // The base connected sets STATE_CONNECTED on every connect, so each session starts a new
        // 90 s progress animation. Its start shows the tips and resumes the pager; its end calls
        // stop and removes the listeners so the animation cannot trigger stop again. The parent
        // stores the state itself afterwards.
        if (analysisState == STATE_CONNECTED) {
            parent.setProgressAuto(1000L * 90, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    initContext();
                    rollPager.resume();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    stop();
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

}
