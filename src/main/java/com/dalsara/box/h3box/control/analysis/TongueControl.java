/*
 * Runs a tongue-image analysis: it hands the capture to a camera activity and uploads the returned
 * photo, then opens the result page. prepareAnalysis() sets up the waiting screen, analysis()
 * starts CameraActivity with request code 8264, and onActivityResult() receives the photo path and
 * calls uploadImage(). uploadImage() sends the photo as a multipart request, and its callbacks
 * drive the screen state through the numeric codes of updateState(). No sensor data or broadcasts
 * are used: started(), result() and receiveBroadcast() do nothing, and the intent filter is empty.
 */
package com.dalsara.box.h3box.control.analysis;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalsara.albumselector.utils.FileUtils;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.camera.CameraActivity;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.TongueService;
import com.dalsara.box.h3box.util.TipUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 舌象分析
 */
public class TongueControl extends FinltopLayoutControl {

    private boolean isInspection;
    /**
     * Assigned only in inspection mode; otherwise it keeps the default 0 and is sent as 0 in the
     * upload.
     */
    private long inspectionId;
    private String imagePath;

    public TongueControl(Context context, boolean isInspection, AnalysisFragment parent) {
        super(context, parent);
        this.analysisType = AnalysisType.Tongue;
        this.isInspection = isInspection;
        this.initResources();
        // 隐藏分析控制区域
        parent.getAnalysisControlLayout().setVisibility(View.GONE);

    }

    @Override
    protected void prepareAnalysis() {
        // Resets the screen to its waiting state. This also runs when the camera returns without
        // RESULT_OK, so the user can try again. The 30000 ms progress animation has empty
        // callbacks, so nothing happens when it ends.
        parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_START);
        ((ViewStateActivity) parent.getActivity()).dismissDialogFragment();
        parent.showSymptom(true);
        parent.setTipState(AnalysisFragment.TIP_STATE_TEXT);
        // 设置进度
        parent.setProgressAuto(30000, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    private void initResources() {
        this.analysisResource.put("analysisPicBtn", R.mipmap.analysis_ecg);
        String[] analysisTips = {"拍摄前确保光线柔和", "自然，禁食染色食物"};
        this.analysisResource.put("analysisTips", analysisTips);

    }

    @Override
    public String getDetailString() {
        return "清晰标准的舌象会让分析结果更准确。";
    }

    /**
     * Empty, because the measurement comes from the photo rather than from a device.
     */
    @Override
    protected void started() {
    }

    @Override
    public boolean analysis(Object obj) {
        // Sets resultPage and pauses the video, then creates an empty temporary file whose URI is
        // passed to the camera as "output".
        prepareAnalysisData();
        parent.pauseVideo();
        File cameraFile;
        try {
            cameraFile = FileUtils.createTmpFile(this.context, "");
        } catch (IOException e) {
            cameraFile = null;
            e.printStackTrace();
        }
        // If the temporary file cannot be created, no camera is started, yet the method still
        // returns true below.
        if (cameraFile != null && cameraFile.exists()) {
            Intent intent = new Intent();
            intent.setClassName(this.context.getPackageName(), CameraActivity.class.getName());
            intent.putExtra("cameraFront", R.drawable.svg_tongue_shadow);
            intent.putExtra("screenOrientation", 0);
            intent.putExtra("cameraId", 0);
            intent.putExtra("output", Uri.fromFile(cameraFile));
            ((Activity) this.context).startActivityForResult(intent, 8264);
        }

        // Always reports the request as accepted; the outcome arrives later through
        // onActivityResult().
        return true;
    }

    @Override
    protected void prepareAnalysisData() {
        // MessageFormat pattern that uploadImage() fills with the base URL, the returned tongue
        // id, the app edition and the account status, in that order.
        this.resultPage = "{0}/webpage/health/hisDataSxjyDetails.html?tongueId={1}&app={2}&user={3}&check=01";
    }

    @Override
    protected void setErrorInfo(String errorCode, String errorMessage) {
        super.setErrorInfo(errorCode, errorMessage);
    }

    /**
     * Left empty, because the result comes from the upload callback rather than from this bundle.
     */
    @Override
    public void result(Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8264 matches the request code used in analysis(); results from other requests are
        // ignored here.
        if (requestCode == 8264) {
            if (resultCode == Activity.RESULT_OK) {
                // The path that is used comes from the "cameraResult" extra, not from the
                // temporary file passed in. It is uploaded only if it is non-empty and the file
                // exists; in any other case a toast asks the user to take the photo again.
                String cameraResult = data.getStringExtra("cameraResult");
                if (StringUtils.isNotEmpty(cameraResult)) {
                    File cameraFile = new File(cameraResult);
                    if (cameraFile.exists()) {
                        this.imagePath = cameraFile.getAbsolutePath();
                        uploadImage();
                        return;
                    }
                }
                Toast.makeText(context, "拍摄出错，请重新拍摄", Toast.LENGTH_SHORT).show();
            } else {
                // Any result other than RESULT_OK restores the waiting screen.
                prepareAnalysis();
            }
        }
    }

    private void uploadImage() {
        // Does nothing when no photo path is stored. Because imagePath is kept, the retry dialog
        // in updateState(2) can call this again with the same photo.
        if (StringUtils.isNotEmpty(imagePath)) {
            parent.setTipState(AnalysisFragment.TIP_STATE_CONNECTED, "舌象分析中，请稍后");
            updateState(1);
            // In inspection mode, the id of the current inspection for the current user goes with
            // the upload.
            if (this.isInspection) {
                inspectionId = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId();
            }
            TongueService service = RetrofitManager.builder().getService(Http.BASE_URL, TongueService.class, 30, false, true);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(imagePath));
            // The uploaded file name is the type's characters, the current time in milliseconds
            // and the user id, joined by underscores and ending in ".jpg".
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", MessageFormat.format("{0}_{1}_{2}.jpg", AnalysisType.Tongue.charSequence(),
                    String.valueOf(System.currentTimeMillis()), String.valueOf(App.getApplication().getCurrentUser().getId())), requestBody);
            service.uploadTongue(inspectionId, App.getApplication().getCurrentUser().getId(), part)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tongue ->
            {
                // Only a non-null response with code 1 counts as success. Any other response shows
                // the invalid-tongue tip through state 4.
                if (tongue != null && tongue.getCode() != null && tongue.getCode() == 1) {
                    try {
                        updateState(3);
                        // An empty id leaves the screen in the analysed state without opening a
                        // page. A non-empty id is recorded in the current inspection when in
                        // inspection mode and is filled into resultPage for the page that load()
                        // opens.
                        if (StringUtils.isNotEmpty(tongue.getId())) {
                            if (this.isInspection) {
                                CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).setProcessId(AnalysisType.Tongue, tongue.getId());
                            }
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("clearHistory", false);
                            bundle.putString("skipUrl", MessageFormat.format(this.resultPage, Http.BASE_URL, tongue.getId(), ((ViewStateActivity) this.parent.getActivity()).getAppEdition(), App.getApplication().getCurrentUser().getAccountStatus()));
                            ((ViewStateActivity) this.parent.getActivity()).load(bundle);
                        }
                    } catch (Exception e) {
                        // Any exception while handling a successful response is shown as an
                        // invalid result.
                        updateState(4);
                    }
                } else {
                    updateState(4);
                }
            }, e ->
            {
                // A failed request, as opposed to a rejected result, offers to upload again
                // through state 2.
                updateState(2);
            });
        }
    }

    /**
     * The codes are 1 for analysing, 2 for an upload failure with a retry dialog, 3 for analysed
     * and 4 for an invalid result. Codes 2 and 4 also set the error state and the text tip, and
     * any other value does nothing.
     */
    private void updateState(int state) {
        switch (state) {
            case 1:
                parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISING);
                break;
            case 2:
                TipUtil.tipError(parent.getActivity(), true, this.context.getResources().getString(R.string.control_tongue_upload_title),
                        "重新上传", "取消", R.string.control_tongue_upload, new OnDialogResultListener() {
                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                                // The retry goes through uploadImage(), which sets state 1 again
                                // before resending.
                                uploadImage();
                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ERROR);
                parent.setTipState(AnalysisFragment.TIP_STATE_TEXT);
                break;
            case 3:
                parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISED);
                break;
            case 4:
                TipUtil.tipError(parent.getActivity(), true, this.context.getResources().getString(R.string.control_tongue_invalid_title),
                        "确定", "", R.string.control_tongue_invalid, new OnDialogResultListener() {

                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ERROR);
                parent.setTipState(AnalysisFragment.TIP_STATE_TEXT);
                break;
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // An empty filter matches no broadcast action, which is consistent with receiveBroadcast()
        // doing nothing.
        return new IntentFilter();
    }

    @Override
    protected void receiveBroadcast(Intent intent) {
    }
}
