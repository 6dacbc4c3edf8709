/*
 * Lets the user photograph their tongue, uploads the JPEG to a tongue-analysis service and shows
 * the returned findings, either alone or as one step of a complete inspection. onViewCreated sets
 * up the title bar and buttons for the chosen mode, then starts blank or loads the result already
 * stored for the current inspection. The shot button opens CameraActivity with request 8264, and
 * onActivityResult stores the photo path and calls upload. A successful answer is passed to
 * setTongue and then setState, which switches between five panels. Pending requests are held in
 * one CompositeSubscription that onDestroy clears.
 */
package com.dalsara.box.h3box.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.bumptech.glide.Glide;
import com.dalsara.albumselector.utils.FileUtils;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.FragmentUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.MainActivity;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.camera.CameraActivity;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.entity.HxkFoodDto;
import com.dalsara.box.h3box.entity.Tongue;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.TongueService;
import com.dalsara.box.h3box.view.image.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The context and fragment fields used below are not declared here, so they come from
 * BaseFragment; goBack overrides a BaseFragment method.
 */
public class TongueManifestationFragment extends BaseFragment {

    /**
     * Argument keys; onViewCreated reads them into back and lock, with false when absent.
     */
    public static final String BACK = "back";
    public static final String LOCK = "lock";
    /**
     * Panel states for setState, which shows exactly one of the first, upload, upload-fail, result
     * and result-error panels for each value.
     */
    private static final int STATE_FIRST = 0;
    private static final int STATE_UPLOAD = 1;
    private static final int STATE_UPLOAD_FAIL = 2;
    private static final int STATE_RESULT = 3;
    private static final int STATE_RESULT_ERROR = 4;


    private BGATitleBar bgaTitlebar;
    private RoundedImageView tongueImage;     // 舌象图片
    private View firstView, uploadView, uploadFailView;
    private View singleFristView;
    private TextView resultTimeText;
    private View resultView, errorView;
    private View shotView;    // 拍照按钮
    private View shotImage;
    private TextView shotText;
    private TextView descriptionText;   // 页面描述
    private Button againBtn;    // 重新上传按钮

    private View inspectionView;
    private View descrptionView;
    private boolean inspection;    // 是否检测
    private boolean lock;
    private boolean back;


    /**
     * Server id of the last stand-alone result. It is set only after a successful non-inspection
     * upload and is emptied once the server confirms the discard. While it is empty, the title
     * bar's left button does nothing.
     */
    private String analysisId;
    /**
     * In inspection mode this holds the current CompleteInspection id, copied just before each
     * upload. Otherwise nothing assigns it, so the upload sends the field default 0.
     */
    private long tongueId;
    /**
     * Absolute path of the last photo the camera returned; upload does nothing while it is empty,
     * and the retry button re-sends the same file.
     */
    private String shotFile;

    /**
     * The bundle is empty, so every getBoolean in onViewCreated falls back to false and the page
     * opens in stand-alone mode unless the caller adds arguments.
     */
    public static TongueManifestationFragment newInstance() {
        Bundle args = new Bundle();
        TongueManifestationFragment fragment = new TongueManifestationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tongue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_LOADING);

        initContent(view);

        // Same key that next() writes when moving between inspection steps.
        inspection = getArguments().getBoolean("InspectionType", false);
        view.findViewById(R.id.fragment_tongue_inspection).setVisibility(inspection ? View.VISIBLE : View.GONE);
        bgaTitlebar.setTitleText(inspection ? "全套检测-舌象" : "舌象");
        lock = getArguments().getBoolean(LOCK, false);
        back = getArguments().getBoolean(BACK, false);

        ((ViewStateActivity) getActivity()).clearCache();

        // 检测状态时，点击标题栏右侧进入下一步
        if (inspection) {
            // The right-hand button is labelled with the name of the step that follows Tongue in
            // the current user's inspection.
            int value = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).next(AnalysisType.Tongue).value();
            bgaTitlebar.setRightText("  下一步" + AnalysisType.nameOf(value) + " ");
            bgaTitlebar.setRightDrawable(R.mipmap.icon_next);
            bgaTitlebar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
            bgaTitlebar.setDelegate(new BGATitleBar.SimpleDelegate() {
                @Override
                public void onClickRightCtv() {
                    super.onClickRightCtv();
                    next();
                }
            });

            bgaTitlebar.getRightCtv().setVisibility(View.VISIBLE);
            singleFristView.setVisibility(View.GONE);
        } else {
            bgaTitlebar.setLeftText(R.string.title_left_not_save);
            bgaTitlebar.setLeftDrawable(R.mipmap.icon_delete);
            bgaTitlebar.getRightCtv().setVisibility(View.GONE);
            bgaTitlebar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
            bgaTitlebar.setDelegate(new BGATitleBar.SimpleDelegate() {
                @Override
                public void onClickLeftCtv() {
                    super.onClickLeftCtv();
                    // Ignores quick repeated taps, and taps made before any saved stand-alone
                    // result exists.
                    if (DoubleClickUtils.isFastDoubleClick() || StringUtils.isEmpty(analysisId)) {
                        return;
                    }
                    // setClickDismiss(false) is passed to the dialog bundle, and both listener
                    // methods below dismiss the dialog explicitly.
                    Bundle bundle = new DialogBundle(null).setClickDismiss(false).setMessage("此结果不保存").getBundle();
                    PromptDialogFragment dialog = new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                        @Override
                        public void onPositiveResult(BaseDialog dialog) {
                            dialog.dismiss();
                            // analysisId is checked again when the user confirms, because it may
                            // have changed while the dialog was open.
                            if (StringUtils.isNotEmpty(analysisId)) {
                                subscriptions.add(RetrofitManager.builder().getService(TongueService.class)
                                        .updateTongueStatus(analysisId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer -> {
                                            // Only a reply of 1 resets the page. Any other value
                                            // leaves the result and analysisId in place, so the
                                            // user can tap discard again.
                                            if (integer == 1) {
                                                analysisId = "";
                                                setState(STATE_FIRST);
                                            }
                                        }, Throwable::printStackTrace));
                            }
                        }

                        @Override
                        public void onNegativeResult(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(((ViewStateActivity) context).getBase());
                }
            });

            singleFristView.setVisibility(View.VISIBLE);
        }
        // Retries with the photo already stored in shotFile, without opening the camera again.
        againBtn.setOnClickListener(v -> {
            upload();
        });
        shotView.setOnClickListener(v ->
        {
            File file = null;
            try {
                // A temporary file is created so its Uri can be passed as EXTRA_OUTPUT. If
                // creation throws or the file does not exist, the tap does nothing.
                file = FileUtils.createTmpFile(v.getContext(), "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null && file.exists()) {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), CameraActivity.class.getName());
                // Extras for CameraActivity: an overlay drawable, landscape orientation and the
                // back-facing camera.
                intent.putExtra("cameraFront", R.drawable.svg_tongue_shadow);
                intent.putExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                intent.putExtra("cameraId", Camera.CameraInfo.CAMERA_FACING_BACK);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // onActivityResult matches this same request code.
                startActivityForResult(intent, 8264);
            }
        });

        if (inspection) {
            L.d("page" + CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId());
            TongueService service = RetrofitManager.builder().getService(Http.BASE_URL, TongueService.class);
            // An inspection id of 0 means nothing has been stored yet, so the page starts blank
            // without a request.
            if (CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId() == 0) {
                setState(STATE_FIRST);
                ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
            } else {

                // Fetches any tongue result already saved under this user and inspection id.
                subscriptions.add(service.queryUserTongueByCheckId(App.getApplication().getCurrentUser().getId(), CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                tongue -> {

                                    // Code 1 means a result came back. If filling the views
                                    // throws, the result-error panel is shown instead.
                                    if (tongue != null && tongue.getCode() == 1) {
                                        try {
                                            setTongue(tongue);
                                            setState(STATE_RESULT);
                                            ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
                                        } catch (Exception e) {
                                            setState(STATE_RESULT_ERROR);
                                            ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
                                        }
                                    } else {
                                        setState(STATE_FIRST);
                                        ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
                                    }
                                },
                                throwable -> {
                                    // A network failure falls back to the blank first panel, not
                                    // the error panel.
                                    setState(STATE_FIRST);
                                    ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
                                }));
            }
        } else {
            setState(STATE_FIRST);
            ((ViewStateActivity) getActivity()).setViewState(ViewStateActivity.VIEW_STATE_CONTENT);
        }

    }

    /**
     * Marks the Tongue step with process id "2" in the current inspection, then replaces this page
     * with AnalysisFragment for the following step, keeping the inspection flag.
     */
    private void next() {

        AnalysisType next = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).next(AnalysisType.Tongue);
        CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).setProcessId(AnalysisType.Tongue, "2");
        Bundle bundle = new Bundle();
        bundle.putInt("AnalysisType", next.value());
        bundle.putBoolean("InspectionType", true);
        FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, fragment, AnalysisFragment.class, bundle);
    }

    /**
     * Must run before any method that touches the view fields. againBtn is looked up inside the
     * upload-fail panel, and shotImage and shotText inside shotView.
     */
    private void initContent(View view) {
        bgaTitlebar = view.findViewById(R.id.title);
        tongueImage = view.findViewById(R.id.fragment_tongue_image);
        firstView = view.findViewById(R.id.fragment_tongue_shot_layout);
        uploadView = view.findViewById(R.id.fragment_tongue_upload_layout);
        uploadFailView = view.findViewById(R.id.fragment_tongue_upload_fail_layout);
        resultTimeText = view.findViewById(R.id.fragment_tongue_result_time);
        againBtn = uploadFailView.findViewById(R.id.fragment_tongue_upload_fail_btn);


        descrptionView = view.findViewById(R.id.fragment_tongue_result_descrption_layout);

        resultView = view.findViewById(R.id.fragment_tongue_result_layout);
        errorView = view.findViewById(R.id.fragment_tongue_result_error_layout);
        shotView = view.findViewById(R.id.fragment_tongue_shot);
        shotImage = shotView.findViewById(R.id.fragment_tongue_shot_image);
        shotText = shotView.findViewById(R.id.fragment_tongue_shot_text);
        descriptionText = view.findViewById(R.id.fragment_tongue_description_text);
        singleFristView = view.findViewById(R.id.fragment_tongue_first_single);
    }

    /**
     * Hides the left discard button on every call, so callers that want it shown must make it
     * visible after calling this method, as upload does.
     */
    private void setState(int state) {
        bgaTitlebar.getLeftCtv().setVisibility(View.GONE);
        firstView.setVisibility(state == STATE_FIRST ? View.VISIBLE : View.GONE);
        firstView.setClickable(state == STATE_FIRST);
        uploadView.setVisibility(state == STATE_UPLOAD ? View.VISIBLE : View.GONE);
        uploadView.setClickable(state == STATE_UPLOAD);
        uploadFailView.setVisibility(state == STATE_UPLOAD_FAIL ? View.VISIBLE : View.GONE);
        uploadFailView.setClickable(state == STATE_UPLOAD_FAIL);
        resultView.setVisibility(state == STATE_RESULT ? View.VISIBLE : View.GONE);
        resultView.setClickable(state == STATE_RESULT);
        // The shot button is hidden only while uploading, so a second capture cannot start during
        // an upload.
        shotView.setVisibility(state == STATE_UPLOAD ? View.GONE : View.VISIBLE);
        // Only an inspection has a next step on the right.
        bgaTitlebar.getRightCtv().setVisibility(inspection && state == STATE_RESULT ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == STATE_RESULT_ERROR ? View.VISIBLE : View.GONE);
        errorView.setClickable(state == STATE_RESULT_ERROR);
        // Picks the error text in the error state. Otherwise it picks the inspection or
        // stand-alone text, so stand-alone STATE_FIRST shows R.string.fragment_tongue_description.
        descriptionText.setText(getResources().getString(state == STATE_RESULT_ERROR ? R.string.fragment_tongue_error_description : inspection ? R.string.fragment_tongue_description_com : R.string.fragment_tongue_description));
        descriptionText.setTextColor(getResources().getColor(state == STATE_RESULT_ERROR ? R.color.primary_text : R.color.primary_secondary));

        // A stand-alone result shows the suggestion panel in place of the text. INVISIBLE rather
        // than GONE keeps the layout from shifting.
        if (!inspection && state == STATE_RESULT) {
            descrptionView.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.INVISIBLE);
        } else {
            descrptionView.setVisibility(View.INVISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
        }

        // STATE_RESULT loads no image, keeping the photo that setTongue loaded, which is why
        // callers run setTongue before setState(STATE_RESULT).
        switch (state) {
            case STATE_FIRST:
                Glide.with(context).load(R.mipmap.tongue_normal).into(tongueImage);
                shotImage.setBackground(getResources().getDrawable(R.drawable.camera_shot_primary_blue));
                shotText.setText(getResources().getString(R.string.fragment_tongue_shot_now));
                break;
            case STATE_UPLOAD:
                Glide.with(context).load(R.mipmap.tongue_normal).into(tongueImage);
                break;
            case STATE_UPLOAD_FAIL:
                Glide.with(context).load(R.mipmap.tongue_abnormal).into(tongueImage);
                shotImage.setBackground(getResources().getDrawable(R.drawable.camera_reshot));
                shotText.setText(getResources().getString(R.string.fragment_tongue_shot_again));
                break;
            case STATE_RESULT:
                shotImage.setBackground(getResources().getDrawable(R.drawable.camera_reshot));
                shotText.setText(getResources().getString(R.string.fragment_tongue_shot_again));
                break;
            case STATE_RESULT_ERROR:
                Glide.with(context).load(R.mipmap.tongue_abnormal).into(tongueImage);
                shotImage.setBackground(getResources().getDrawable(R.drawable.camera_reshot));
                shotText.setText(getResources().getString(R.string.fragment_tongue_shot_again));
                break;
        }

        // In inspection mode, once the next step has a non-empty process id, the shot controls are
        // disabled and this step can no longer be reshot.
        if (inspection && !"".equals(CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getProcessId(CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).next(AnalysisType.Tongue)))) {
            shotImage.setEnabled(false);
            shotText.setEnabled(false);
            shotView.setEnabled(false);
        } else {
            shotImage.setEnabled(true);
            shotText.setEnabled(true);
            shotView.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored unless the code is RESULT_OK, so a cancelled camera shows nothing.
        if (requestCode == 8264) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera returns the saved path in "cameraResult". A missing path, or one
                // whose file does not exist, leads to the retake toast.
                String result = data.getStringExtra("cameraResult");
                if (StringUtils.isNotEmpty(result)) {
                    File file = new File(result);
                    if (file.exists()) {
                        shotFile = file.getAbsolutePath();
                        upload();
                        return;
                    }
                }
                Toast.makeText(context, "拍摄出错，请重新拍摄", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Does nothing without a stored photo. The upload panel stays visible until the reply or error
     * arrives on the main thread.
     */
    private void upload() {
        if (StringUtils.isNotEmpty(shotFile)) {
            setState(STATE_UPLOAD);
            if (inspection) {
                tongueId = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId();
            }
            TongueService service = RetrofitManager.builder().getService(Http.BASE_URL, TongueService.class, 30, false, true);

            RequestBody photo = RequestBody.create(MediaType.parse("image/jpeg"), new File(shotFile));
            // String.valueOf keeps MessageFormat from adding grouping separators to numbers. For
            // time 1700000000000 and user id 42, the name ends "_1700000000000_42.jpg".
            MultipartBody.Part part = MultipartBody.Part.createFormData("file",
                    MessageFormat.format("{0}_{1}_{2}.jpg"
                            , String.valueOf(AnalysisType.Tongue.charSequence())
                            , String.valueOf(System.currentTimeMillis())
                            , String.valueOf(App.getApplication().getCurrentUser().getId()))
                    , photo);
            subscriptions.add(service.uploadTongue(tongueId, App.getApplication().getCurrentUser().getId(), part)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            tongue -> {
                                // getCode is checked for null before comparing to 1, so a reply
                                // with no code goes to the error panel rather than throwing.
                                if (tongue != null && tongue.getCode() != null && tongue.getCode() == 1) {
                                    try {
                                        setTongue(tongue);
                                        setState(STATE_RESULT);

                                        // In stand-alone mode this runs after setState, which
                                        // hides the left button, so the discard button for the new
                                        // analysisId stays visible.
                                        if (!inspection) {
                                            if (StringUtils.isNotEmpty(tongue.getId())) {
                                                analysisId = tongue.getId();
                                                bgaTitlebar.getLeftCtv().setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        setState(STATE_RESULT_ERROR);
                                    }
                                } else {
                                    setState(STATE_RESULT_ERROR);
                                }
                            },
                            e -> setState(STATE_UPLOAD_FAIL)));
        }
    }

    /**
     * Requests still on their way when the page goes; their answers have no page to show on.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * clear() unsubscribes pending requests so their callbacks no longer fire. Unlike
     * unsubscribe(), it leaves the composite usable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    @Override
    public void goBack() {
        // Inspection mode reloads the activity at its index with history cleared. Stand-alone mode
        // switches the activity back to its web view state.
        if (inspection) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("clearHistory", true);
            bundle.putString("skipUrl", MainActivity.INDEX);
            ((ViewStateActivity) context).load(bundle);
        } else {
            ((ViewStateActivity) context).setViewState(ViewStateActivity.VIEW_STATE_WEB);
        }
    }


    /**
     * Fills the result panel, photo and suggestions from a reply. It is called before
     * setState(STATE_RESULT), and any exception it throws makes its callers show the result-error
     * panel.
     */
    public void setTongue(Tongue tongue) throws Exception {
        // addTime is read as epoch milliseconds. For example, 1700000000000 is shown in the
        // device's time zone as yyyy-MM-dd HH:mm.
        Date date = new Date(tongue.getAddTime());
        resultTimeText.setText("拍摄时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
        ((TextView) resultView.findViewById(R.id.fragment_tongue_result_detail_color)).setText(getMessage("舌色", tongue.getColor() ));
        ((TextView) resultView.findViewById(R.id.fragment_tongue_result_detail_indentation)).setText(getMessage("齿痕",tongue.getToothmark() ));
        ((TextView) resultView.findViewById(R.id.fragment_tongue_result_detail_prick)).setText(getMessage("点刺",tongue.getDotsting()));
        ((TextView) resultView.findViewById(R.id.fragment_tongue_result_detail_crack)).setText(getMessage("裂纹",tongue.getFissured()));
        ((TextView) resultView.findViewById(R.id.fragment_tongue_result_detail_coating)).setText(getMessage("苔质",tongue.getCoating() ));
        ((TextView) resultView.findViewById(R.id.fragment_tongue_result_detail_coating_color)).setText(getMessage("苔色", tongue.getCoatingColor()));
        // Replaces the placeholder image with the photo returned by the server.
        Glide.with(context).load(tongue.getImagePath()).into(tongueImage);
        // Suggestions are shown only in stand-alone mode and only when the suggestion block's
        // return code is "1". Otherwise the plain description text is shown.
        if (!inspection && tongue.getTongueSug() != null && "1".equals(tongue.getTongueSug().getReturnCode())) {
            descrptionView.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.INVISIBLE);
            descrptionView.setClickable(true);
            {
                // Only the first check result is used, and only when its description is non-empty;
                // otherwise the previous text stays.
                if (tongue.getTongueSug().getCheckResult() != null && tongue.getTongueSug().getCheckResult().get(0) != null && StringUtils.isNotEmpty(tongue.getTongueSug().getCheckResult().get(0).getSugDesc())) {
                    ((TextView) descrptionView.findViewById(R.id.fragment_tongue_result_evaluate_detail)).setText(tongue.getTongueSug().getCheckResult().get(0).getSugDesc());
                }

                if (tongue.getTongueSug().getFoodInfo() != null && tongue.getTongueSug().getFoodInfo().size() > 0) {
                    LinearLayout suggestLayout = descrptionView.findViewById(R.id.fragment_tongue_result_food_layout);
                    // Clears earlier items so that a reshot result does not add to the last one's
                    // list.
                    suggestLayout.removeAllViews();
                    for (HxkFoodDto foodDto : tongue.getTongueSug().getFoodInfo()) {
                        if (foodDto == null) {
                            return;
                        }
                        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_tongue_result_suggest_item, null);
                        ImageView itemImage = itemView.findViewById(R.id.fragment_tongue_result_suggest_item_image);
                        Glide.with(context).load(foodDto.getFoodPic()).into(itemImage);
                        ((TextView) itemView.findViewById(R.id.fragment_tongue_result_suggest_item_character)).setText(foodDto.getFoodQuality());
                        ((TextView) itemView.findViewById(R.id.fragment_tongue_result_suggest_item_title)).setText(foodDto.getFoodName());
                        ((TextView) itemView.findViewById(R.id.fragment_tongue_result_suggest_item_content)).setText(foodDto.getFoodRujing());

                        suggestLayout.addView(itemView);
                    }

                    // 自动平分布
                    suggestLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            LinearLayout ll = (LinearLayout) v;
                            int count = ll.getChildCount();
                            int childWidth = 0;
                            for (int i = 0; i < count; i++) {
                                childWidth += ll.getChildAt(i).getWidth();
                            }
                            // Free width divided by the number of gaps. Example: width 1000,
                            // padding 20 and 20, three children of 200 give childWidth 600 and 360
                            // free, so childSpace is 180. Child 1 moves 180 and child 2 moves 360.
                            // With one child the loop below never runs.
                            float childSpace = (ll.getWidth() - v.getPaddingLeft() - v.getPaddingRight() - childWidth) * 1.0f / (count - 1);
                            for (int i = 1; i < count; i++) {
                                ll.getChildAt(i).setX(ll.getChildAt(i).getX() + i * childSpace);
                            }
                            // The listener removes itself so the shift is applied once; later
                            // layout passes would otherwise push the items further each time.
                            v.removeOnLayoutChangeListener(this);
                        }
                    });
                }
            }
        } else {
            descrptionView.setVisibility(View.INVISIBLE);
            descrptionView.setClickable(false);
            descriptionText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds one result line: the label, four non-breaking spaces, then the value in orange, for
     * example the label 舌色 followed by the tongue colour.
     */
    private CharSequence getMessage(String item, String value) {
        return Html.fromHtml(MessageFormat.format("{0}&nbsp;&nbsp;&nbsp;&nbsp;<font color='#f39800'>{1}<font>", item, value));
    }
}
