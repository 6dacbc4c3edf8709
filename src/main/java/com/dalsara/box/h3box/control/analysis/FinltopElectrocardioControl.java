/*
 * Runs an ECG measurement on top of FinltopLayoutControl: EcgMessage waves are buffered in
 * 500-sample chunks, and a fixed-rate handler tick draws them 25 at a time onto a LineChartView.
 * Once 15000 samples have been drawn, the whole buffer goes to EcgAnalysis. The result decides
 * between an invalid-heart-rate dialog, an out-of-range dialog, or saving the raw samples to an
 * .ewt file and continuing the base completion path. result() then uploads that same file with the
 * measurement JSON and opens the returned result page. The sample lists, samplePosition,
 * startTime, progress and the flags are shared by the message callback, the tick and completion,
 * and analysis(), started() and initContext() reset them before each run.
 */
package com.dalsara.box.h3box.control.analysis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.finltop.ecganalysis.AnalysisResult;
import com.finltop.ecganalysis.EcgAnalysis;
import com.google.gson.Gson;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.entity.Electrocardio;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.control.LineChartView;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.EcgResultService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.util.TipUtil;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.EcgMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinltopElectrocardioControl extends FinltopLayoutControl {
    private LineChartView chart;
    /**
     * Evaluates to 1700 samples, the period after which the drawing x position wraps back to the
     * left.
     */
    private int samplePeriod = 1360 + 200 + 140;  //取样周期
    /**
     * Evaluates to 1700 - 1499 = 201, the x at which a segment with position 0 starts drawing.
     */
    private int windowOffset = samplePeriod - 1499; //窗口偏移量
    /**
     * Evaluates to 2000, which is also the width passed to the LineChartView constructor.
     */
    private int chartWidth = samplePeriod + 300; //绘图窗口宽度
    /**
     * In milliseconds. With 25 samples per 50 ms tick, drawing all 15000 samples takes 600 ticks,
     * or 30 seconds.
     */
    private int tickInterval = 50; //刷新周期
    private int stepSize = 25; //刷新步进
    private int totalSamples = 1500 * 10; //总采样数
    private List<Integer> sampleData; //采样数据
    private List<Integer> spareList; //缓冲采样数据
    private boolean loadingVisible; //正在装载中
    private String resultFileName; //原始采样数据文件名
    private int errorCount; //错误计数器
    private int progress; //进度值
    private boolean analysisPending; //分析急待启动
    /**
     * Reset to 2 by initContext(), so the default of 3 holds only until the first start.
     */
    private int skipChunks = 3; //需要跳过的数据块
    private List<Integer> pendingWave; //待加载数据
    private boolean tipShowing = false; //数据异常对话框
    private Handler handler = new Handler();
    /**
     * Marks the end of the next segment to draw, so the first tick draws samples 0 to 24.
     */
    private int samplePosition = stepSize; //当前采样位置
    /**
     * Absolute uptime of the next scheduled tick. Zero means the fixed-rate clock has not started
     * yet.
     */
    private long startTime = 0;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            parent.setProgress(progress,"");
        }
    };
    /**
     * Each tick either waits for more data, draws the next segment and updates progress, or, once
     * every sample has been drawn, stops itself and runs the analysis.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            if(startTime==0){
                startTime = SystemClock.uptimeMillis();
                parent.setProgress(progress,"");
            }
            //按固定周期重新调度
            handler.postAtTime(this, startTime + tickInterval);
            startTime += tickInterval;
            if (samplePosition > totalSamples) {
                // The repeat was already posted above, so it has to be removed here or the tick
                // would keep running after the last segment.
                handler.removeCallbacks(tickRunnable);
                // The analysis is posted on a new Handler for the current looper, so it runs after
                // this tick returns rather than inside it.
                new Handler().post(() -> {
                    if (currentData == null) {
                        currentData = new Electrocardio();
                    }
                    //对采集到的原始数据进行计算并产生相应的数据
                    L.d("开始心电数据计算");
                    try {
                        EcgAnalysis analysis = new EcgAnalysis();
                        analysis.EcgAnalysisInit(500, 0, 100);
                        // The array is sized to totalSamples and that count is passed explicitly
                        // as the length.
                        AnalysisResult result = analysis.EcgAnalysisMain3(ArrayUtils.toPrimitive(sampleData.toArray(new Integer[totalSamples])), totalSamples);
                        // A null result or zero heart rate yields an Electrocardio with heart rate
                        // 0, which finltopAnalysisCompleted reports as an invalid heart rate.
                        if (result == null || result.hr == 0) {
                            currentData = new Electrocardio();
                            ((Electrocardio) currentData).setHeartRate(0);
                        } else if (result.arrnum == 27) {
                            // A null currentData is reported by finltopAnalysisCompleted as an
                            // out-of-range value, and no file is saved.
                            currentData = null;
                        } else {
                            if (currentData == null) {
                                currentData = new Electrocardio();
                            }
                            ((Electrocardio) currentData).setAnalysisResult(result);
                            L.d("心电症状" + result.arrnum + "心率" + result.hr+"检测心率"+((Electrocardio) currentData).getHeartRate());
                            // A heart rate of 30 or less leaves whatever rate currentData already
                            // held.
                            if (result.hr > 30) {
                                ((Electrocardio) currentData).setHeartRate(result.hr);
                            }
                            L.d( "结束心电数据计算");

                            // result() rebuilds this same type_startTime_userId.ewt name to find
                            // the file it uploads.
                            resultFileName = MessageFormat.format("{0}_{1}_{2}.ewt", analysisType.charSequence(), String.valueOf(analysisStartTime),String.valueOf(App.getApplication().getCurrentUser().getId()));
                            //保存原始数据
                            saveSampleData(resultFileName, sampleData);
                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // Runs even after an exception, so the user still gets a dialog or the normal
                    // end path.
                    finltopAnalysisCompleted();
                });
            } else if (samplePosition <= sampleData.size()) {
                drawSegment(samplePosition - stepSize);
                samplePosition += stepSize;
                // For example, samplePosition 7525 gives 7525 * 100 / 15000 = 50. Progress is
                // posted to the UI only when this integer changes.
                int currentProgress = samplePosition * 100 / totalSamples;
                if (progress != currentProgress) {
                    progress = currentProgress;
                    parent.getActivity().runOnUiThread(progressRunnable);
                }

            }
        }
    };

    public FinltopElectrocardioControl(Context context, AnalysisFragment par) {
        super(context, par);
        analysisType = AnalysisType.Electrocardio;
        initAnalysisResource();
        stopSecond = 50 * 1000;
        analysisTime = 30 * 1000;
        sampleData = new ArrayList<>();
        pendingWave = new ArrayList<>();
        spareList = new ArrayList<>();

        //插入心电图绘制容器
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is hidden until initContext() or the first accepted wave shows it again.
        parent.getAnalysisControlLayout().setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.finltop_ecg_control, parent.getAnalysisControlLayout(), true);

        RelativeLayout layControler = (RelativeLayout) view.findViewById(R.id.preinstall_base_control_sfv);

        chart = new LineChartView(context, chartWidth, 600.0F);
        chart.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layControler.addView(chart);
        chart.setyOrigin(-300);
    }


    /**
     * Supplies the button image and the two-line instruction text that the base layout reads from
     * analysisResource.
     */
    private void initAnalysisResource() {
        analysisResource.put("analysisPicBtn", R.mipmap.analysis_ecg);
        String[] texts = new String[]{"点击开始检测后，再", "把双手放于电极片上"};
        analysisResource.put("analysisTips", texts);
    }


    /**
     * Clears the buffers and chart for a new run. The next accepted wave message then starts the
     * tick, because analysisPending is set.
     */
    public void initContext(){
        skipChunks = 2;
        analysisPending = true;
        sampleData.clear();
        pendingWave.clear();
        spareList.clear();
        parent.clearGifImageView();
        parent.getAnalysisControlLayout().setVisibility(View.VISIBLE);
        if (chart != null) {
            chart.clear();
        }
       parent.setTipState(AnalysisFragment.TIP_STATE_CONNECTED);
    }

    @Override
    protected void finltopAnalysisCompleted() {
        //在原始数据没有读取完毕不能调用分析结束功能
        if (samplePosition > totalSamples) {
            boolean error = false;
            // While an error dialog is open, the checks are skipped and the base completion runs
            // directly.
            if (!tipShowing) {
                if (currentData != null && ((Electrocardio) currentData).getHeartRate() == 0) {
                    //心率无效
                    error = true;
                    TipUtil.tipError(parent.getActivity(), true, context.getResources().getString(R.string.control_tip_value_error_title), "确定", "", R.string.control_ecg_invalid, new OnDialogResultListener() {
                        @Override
                        public void onPositiveResult(BaseDialog dialog) {
                            dialog.dismiss();
                            tipShowing = false;
                        }

                        @Override
                        public void onNegativeResult(BaseDialog dialog) {
                            dialog.dismiss();
                            tipShowing = false;
                        }
                    });
                } else if (currentData == null || !currentData.getRange()) {
                    //数字范围超界了
                    error = true;
                    TipUtil.tipError(parent.getActivity(), true, context.getResources().getString(R.string.control_tip_value_error_title), "确定", "", R.string.control_ecg_value_error, new OnDialogResultListener() {
                        @Override
                        public void onPositiveResult(BaseDialog dialog) {
                            dialog.dismiss();
                            tipShowing = false;
                        }

                        @Override
                        public void onNegativeResult(BaseDialog dialog) {
                            dialog.dismiss();
                            tipShowing = false;
                        }
                    });
                }
                //处理数据异常
                if (error) {
                    tipShowing = true;
                    setAnalysisState(STATE_RESULT_ERROR);
                    if (chart != null) {
                        chart.clear();
                    }
                    // Any pending end action is removed first, so exactly one is queued.
                    actionHandler.removeCallbacks(endRunnable);
                    actionHandler.post(endRunnable);
                    return;
                }

            }
            super.finltopAnalysisCompleted();
        }
    }

    @Override
    protected void setAnalysisData(LinkMessage linkMessage) {
        super.setAnalysisData(linkMessage);
        L.d("setAnalysisData");
        if (linkMessage instanceof EcgMessage) {
            //采样数据已满则结束
            if (sampleData.size() >= totalSamples) {
                actionHandler.removeCallbacks(endRunnable);
                actionHandler.post(endRunnable);
                return;
            }
            else if (analysisState != STATE_ANALYSING && analysisState != STATE_ANALYSING_EXIT && analysisState != STATE_STARTED) {
                return;
            } else {
                if (loadingVisible) {
                    ((ViewStateActivity) parent.getActivity()).dismiss();
                    loadingVisible = false;
                }
                //有数据的数据包处理
                if (((EcgMessage) linkMessage).ecgWave != null) {
                    pendingWave.addAll(((EcgMessage) linkMessage).ecgWave);
                }
                int chunkSize = 500;
                // Only whole 500-sample chunks are moved. For example, 1200 pending samples with
                // skipChunks at 2 drop 1000 and keep 200; with skipChunks at 0 they add 1000 to
                // sampleData and keep 200.
                while (pendingWave.size() >= chunkSize) {
                    if (skipChunks > 0) {
                        //有些时候传过来的前几片的数据并不准确，所以跳过这些数据
                        pendingWave = pendingWave.subList(chunkSize, pendingWave.size());
                        skipChunks--;
                        continue;
                    }

                    for (int i = 0; i < chunkSize; i++) {
                        int sample = pendingWave.get(i);
                        sampleData.add(sample);
                    }
                    pendingWave = pendingWave.subList(chunkSize, pendingWave.size());
                }
                // Only the first accepted message starts drawing. The 2200 ms delay lets samples
                // build up ahead of the first tick.
                if (analysisPending) {
                    parent.getAnalysisControlLayout().setVisibility(View.VISIBLE);
                    //正式启动绘图与数据分析
                    handler.postDelayed(tickRunnable, 2200);
                    analysisPending = false;
                    analysisStart();
                }
                if (sampleData.size() >= totalSamples) {
                    actionHandler.removeCallbacks(endRunnable);
                    actionHandler.post(endRunnable);
                    return;
                }
                return;
            }
        } else {
            otherData(linkMessage);
        }
    }

    @Override
    protected void started() {
        super.started();
        initContext();
        errorCount=0;
    }

    @Override
    public boolean analysis(Object data) {
        progress = 0;
        // A zero start time makes the next tick restart the fixed-rate clock from now. A tick left
        // from an aborted run is dropped, so only this run's tick draws.
        handler.removeCallbacks(tickRunnable);
        startTime = 0;
        samplePosition = stepSize;
        analysisPending = true;
        tipShowing = false;
        loadingVisible = false;
        return super.analysis(data);
    }

    /**
     * Writes one decimal sample per line, which is the .ewt file that result() uploads.
     */
    private void saveSampleData(@NonNull String name, @NonNull Collection<Integer> waveData) {
        try {
            FileOutputStream fos = new FileOutputStream(FileUtils.getSavePath() + File.separator + name);
            for (Integer i : waveData) {
                fos.write((i + "\n").getBytes());
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isError() {
        errorCount++;
        return errorCount > 2;
    }

    /**
     * Draws the 25 samples that end at start + 25 at their wrapped x position.
     */
    private void drawSegment(int start) {
        // The x position wraps every 1700 samples. The chart is 2000 wide, 300 more than one
        // period. For example, start 1725 gives position 25, and the draw begins at x 201 + 25 - 1 =
        // 225 with end argument 25 + 201 + 25 + 100 = 351.
        int position = start % samplePeriod;
        // At position 0, including every wrap at a multiple of 1700 and start 0 itself, no earlier
        // samples are prepended. This keeps subList from reaching below index 0 on the first
        // segment.
        if (position > 0) {
            //如果需要补帧则将始位置向前挪动1位
            chart.draw(windowOffset + position - 1, 4, sampleData.subList(start - 5, start + stepSize), position + windowOffset + stepSize + 100);
        } else {
            chart.draw(windowOffset + position, 0, sampleData.subList(start, start + stepSize), position + windowOffset + stepSize + 100);
        }
    }

    @Override
    protected void prepareAnalysisData() {
        super.prepareAnalysisData();
        // The task id is written as hex and left-padded to four digits, so taskId 26 becomes 001a.
        startAnalysisAction = MessageFormat.format("53430EFFFF05{0}F0{1}FF", StringUtils.leftPad(Integer.toHexString(taskId), 4, "0"), analysisType.charSequence());
        // The placeholders are filled in by result(): base URL, analysis id, app edition and
        // account status.
        resultPage = "{0}/webpage/health/detectDetailsxd.html?analysisId={1}&app={2}&user={3}&check=01";
    }

    @Override
    protected void setErrorInfo(String code, String msg) {

        // The trace is cleared before the base error handling runs, so the chart does not keep a
        // partial trace.
        if (chart != null) {
            chart.clear();
        }
        super.setErrorInfo(code, msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the draw tick so it does not keep running on this handler.
        handler.removeCallbacks(tickRunnable);
        if (chart != null) {
            chart.clear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chart != null) {
            chart.clear();
        }
    }

    @Override
    public int canBack() {
        // Returns 1 from STARTED up to, but not including, ANALYZED while drawing is unfinished.
        // This relies on how the state constants are ordered.
        if (analysisState >= STATE_STARTED && analysisState < STATE_ANALYZED && samplePosition <= totalSamples) {
            return 1;
        }
        return super.canBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chart != null) {
            chart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void result(Bundle bundle) {

        List<MultipartBody.Part> files = new ArrayList<>();
        String fileName = FileUtils.getSavePath() + File.separator + MessageFormat.format("{0}_{1}_{2}.ewt", analysisType.charSequence(), String.valueOf(analysisStartTime), String.valueOf(App.getApplication().getCurrentUser().getId()));
        File file = new File(fileName);
        MultipartBody.Part body = MultipartBody.Part
                .createFormData("ecg", fileName,
                        RequestBody.create(MediaType.parse("text"), file));
        files.add(body);
        HashMap<String, Object> jsonMap = currentData.getJsonMap();
        // checkId is the current complete inspection's id when the bundle marks an inspection run,
        // and 0 otherwise.
        jsonMap.put("checkId", bundle.getBoolean("InspectionType") ? CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId() : 0L);
        files.add(MultipartBody.Part.createFormData("info", new Gson().toJson(jsonMap)));
        RetrofitManager.builder().getService(EcgResultService.class)
                .queryEcg(files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null) {
                        currentData.setAnalysisId(result.getAnalysisId());
                        if(bundle.getBoolean("InspectionType")){
                            // Records this measurement against the current complete inspection
                            // only for inspection runs.
                            CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).setProcessId(analysisType, currentData);
                        }
                        Bundle b = new Bundle();
                        b.putBoolean("clearHistory", false);
                        b.putString("skipUrl", MessageFormat.format(resultPage,  Http.BASE_URL, String.valueOf(result.getAnalysisId()),((ViewStateActivity) parent.getActivity()).getAppEdition(),App.getApplication().getCurrentUser().getAccountStatus()));
                        ((ViewStateActivity) parent.getActivity()).load(b);
                        onStop();
                    }
                    else {
                        ((ViewStateActivity) parent.getActivity()).setViewState(ViewStateActivity.VIEW_STATE_ERROR);
                    }
                }, error -> {
                   if (error instanceof Exception) {
                            ((ViewStateActivity) parent.getActivity()).setViewState(ViewStateActivity.VIEW_STATE_ERROR);
                        }
                });
        // This runs as soon as the request is subscribed, not after the response arrives.
        setAnalysisState(STATE_OVER);
    }

    @Override
    public void onPause() {
        // The chart is hidden while paused and shown again in onResume(). Unlike onStop(), its
        // contents are kept.
        super.onPause();
        if (chart != null) {
            chart.setVisibility(View.INVISIBLE);
        }
    }
}
