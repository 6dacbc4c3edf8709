/*
 * Runs a capture screen that shows a live camera preview under an overlay, takes one picture, lets
 * the user keep or discard it, and returns the saved file path. The preview is added in onResume
 * and torn down in onPause unless a picture is being taken, while the overlay is built only once.
 * The CAMERA_FRONT extra chooses the overlay: 0 gives a plain black cover that later shows the
 * whole picture, anything else a shadow guide plus a comparison panel that shows a cropped region.
 * Keeping saves the bitmap, and finish then reports RESULT_OK with CAMERA_RESULT; any other exit
 * reports RESULT_CANCELED.
 */
package com.dalsara.box.h3box.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsara.box.core.util.DensityUtils;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.ImageUtil;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * Activity of camera.<br/>
 *
 * {@link Intent} extra param contains:
 *
 * <ul>
 *     <li>
 *         bool {@link #CAMERA_BACK cameraBack}
 *     </li>
 *     <li>
 *         Parcelable {@link MediaStore#EXTRA_OUTPUT MediaStore.EXTRA_OUTPUT}
 *     </li>
 *     <li>
 *         int {@link #CAMERA_FRONT cameraFront}
 *     </li>
 *     <li>
 *         int {@link #SCREEN_ORIENTATION screenOrientation}
 *     </li>
 * </ul>
 *
 */

public class CameraActivity extends BaseActivity {

    /**
     * Intent extra keys; CAMERA_RESULT is the key for the saved path in the returned intent.
     */
    public static final String CAMERA_ID        = "cameraId";
    public static final String CAMERA_FRONT     = "cameraFront";
    public static final String CAMERA_BACK      = "cameraBack";
    public static final String CAMERA_AREA      = "cameraArea";
    public static final String CAMERA_BACKGROUND= "cameraBackground";
    public static final String CAMERA_RESULT    = "cameraResult";

    public static final String SCREEN_ORIENTATION = "screenOrientation";

    private CameraPreview cameraPreview;

    /**
     * Set when takePicture is issued and cleared on discard; it blocks a second capture and keeps
     * onPause from tearing down the preview while a picture is pending or under review.
     */
    private boolean shooting = false;

    private Uri outputUri;
    /**
     * finish reads this to choose the result: a non-empty path means OK, null or empty means
     * cancelled.
     */
    private String resultPath;

    private RelativeLayout previewContainer;

    private View takePictureView;
    private View okView;
    private View cancelView;
    private View focusView;
    private View compareView;
    private View compareLayout;
    /**
     * Holds the decoded or cropped picture from the callback until the keep button saves it.
     */
    private Bitmap capturedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);


        // With no camera the screen closes at once, and finish reports RESULT_CANCELED because no
        // path was set.
        if (Camera.getNumberOfCameras() == 0) {
            finish();
            return;
        }

        Parcelable parcelable = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (parcelable != null) {
            outputUri = (Uri) parcelable;
        }

        // Any value other than portrait, including the default 0, locks the screen to landscape.
        int screenOrientation = getIntent().getIntExtra(SCREEN_ORIENTATION, 0);
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        previewContainer = (RelativeLayout) findViewById(R.id.activity_camera_content);

        bindControls();
    }

    private void bindControls() {

        View backView = findViewById(R.id.activity_camera_take_back);
        // Defaults to true; when false, the back button is hidden and the shutter and discard
        // handlers never show it again.
        final boolean backToFinish = getIntent().getBooleanExtra(CAMERA_BACK, true);
        if (backToFinish) {
            backView.setOnClickListener(v -> finish());
        } else {
            backView.setVisibility(View.GONE);
        }

        takePictureView = findViewById(R.id.activity_camera_take_picture);
        okView = findViewById(R.id.activity_camera_take_ok);
        cancelView = findViewById(R.id.activity_camera_take_cancel);
        focusView = findViewById(R.id.activity_camera_focus);
        // 点击对焦
        focusView.setOnClickListener(v -> {
            if (cameraPreview != null) {
                // 对焦之前，隐藏两个按钮
                takePictureView.setVisibility(View.GONE);
                focusView.setVisibility(View.GONE);
                // 调用CameraPreview的focusOnTouch方法，完成对焦
                cameraPreview.focusOnTouch(isFocusing -> {
                    // 对焦完成，恢复按钮显示
                    focusView.setVisibility(View.VISIBLE);
                    L.d("focusOnTouch"+isFocusing);
                    if (isFocusing != null && isFocusing.equals(true)) {
                        // 自动对焦成功，显示快门按钮
                        takePictureView.setVisibility(View.VISIBLE);
                    } else {
                        // 对焦失败，如果相机不为空，取消自动对焦
                        if (cameraPreview.getmCamera() != null) {
                            cameraPreview.getmCamera().cancelAutoFocus();
                        }
                    }
                });
            }
        });

        // compareView must exist here; onResume creates it through addPreviewBackground before the
        // user can tap. The overlay is shown even while a capture is running, but the shooting
        // flag lets only the first tap start one.
        takePictureView.setOnClickListener(v -> {

            takePictureView.setVisibility(View.GONE);
            if (backToFinish) {
                backView.setVisibility(View.GONE);
            }

            compareView.setVisibility(View.VISIBLE);

            if (cameraPreview != null && !shooting) {
                shooting = true;
                cameraPreview.hiddenFocus();
                focusView.setVisibility(View.GONE);

                cameraPreview.getmCamera().takePicture(null, null, pictureCallback);
            }
        });

        // Restores the pre-capture controls, restarts the preview that takePicture stopped, and
        // clears the path and the flag, so the next shot and finish behave as if nothing had been
        // taken.
        cancelView.setOnClickListener(v -> {

            takePictureView.setVisibility(View.VISIBLE);
            if (backToFinish) {
                backView.setVisibility(View.VISIBLE);
            }
            if (compareLayout != null) {
                compareLayout.setVisibility(View.INVISIBLE);
            }

            focusView.setVisibility(View.VISIBLE);
            okView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            if (compareView != null) {
                compareView.setVisibility(View.INVISIBLE);
            }

            if (cameraPreview == null) {
                return;
            }

            cameraPreview.getmCamera().startPreview();
            resultPath = "";
            shooting = false;
        });

        // Does nothing until a bitmap has been captured. Without an output URI the file goes under
        // a camera folder in the save path, named by the current milliseconds plus .jpg, and its
        // parent folders are created first.
        okView.setOnClickListener(v -> {

            if (DoubleClickUtils.isFastDoubleClick()) {
                return;
            }

            if (capturedBitmap == null) return;

            String url;
            if (outputUri != null) {
                url = outputUri.getPath();
            } else {
                url = FileUtils.getSavePath() + File.separator + "camera" + File.separator + System.currentTimeMillis() + ".jpg";
                File file = new File(url);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            }

            ImageUtil.saveBitmap(capturedBitmap, url);

            // Setting the path before finish makes finish return RESULT_OK with it.
            resultPath = url;

            finish();
        });

    }

    /**
     * Overlays are added at index -1, that is after the preview, so they draw above it. For front
     * 0, compareView is a black ImageView and compareLayout stays null, which sends the picture
     * callback to its full-decode branch.
     */
    private void addPreviewBackground() {
        previewContainer = (RelativeLayout) findViewById(R.id.activity_camera_content);
        int front = getIntent().getIntExtra(CAMERA_FRONT, 0);
        if (front == 0) {
            compareView = new ImageView(this);
            ((ImageView) compareView).setImageDrawable(new ColorDrawable(Color.BLACK));
            previewContainer.addView(compareView, -1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            compareView.setVisibility(View.INVISIBLE);
        } else {
            // This branch sets compareLayout, so the picture callback crops. The shadow images are
            // set only from Lollipop on, where Context.getDrawable exists.
            View  backView = LayoutInflater.from(context).inflate(R.layout.tongue_shadow, null);
            View center = backView.findViewById(R.id.tongue_shadow_main);
            ImageView imageView = (ImageView) backView.findViewById(R.id.tongue_shadow_image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.svg_tongue_shadow));
            }
            previewContainer.addView(backView, -1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setViewMargin(center, 419 - DensityUtils.dp2px(context,1000f), 0f);

            compareView = LayoutInflater.from(context).inflate(R.layout.camera_compare, null);
            ImageView compareTongue = (ImageView) compareView.findViewById(R.id.camera_compare_tongue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                compareTongue.setImageDrawable(context.getDrawable(R.drawable.svg_tongue_shadow));
            }
            compareLayout = compareView.findViewById(R.id.camera_compare_layout);
            previewContainer.addView(compareView, -1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            compareView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The view's current params must be RelativeLayout.LayoutParams or the cast throws; the float
     * margins are cut to int.
     */
    private void setViewMargin(View view, float l, float t) {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)view.getLayoutParams());
        params.leftMargin = (int) l;
        params.topMargin = (int) t;
        view.setLayoutParams(params);
    }

    /**
     * Creates the preview only when none exists and puts it at index 0, so every overlay stays
     * above it.
     */
    private void addCameraPreview() {
        if (cameraPreview == null ) {
            cameraPreview = new CameraPreview(this);
            RelativeLayout.LayoutParams paramsLayer = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLayer.leftMargin = 76;

            previewContainer.addView(cameraPreview, 0, paramsLayer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // 开始预览
        addCameraPreview();
        // The overlay is built once; after a pause compareView already exists, so only the preview
        // is created again.
        if (compareView == null) {
            addPreviewBackground();
        }
    }

    @Override
    protected void onPause () {
        super.onPause();

        // While shooting, the preview and its camera are kept through a pause so the pending
        // callback and the review can finish; otherwise the preview is stopped, removed and
        // nulled, and onResume builds a new one.
        if (!shooting) {
            if (cameraPreview != null) {
                cameraPreview.stop();
                previewContainer.removeView(cameraPreview);
                cameraPreview = null;
            }
        }
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Null data leaves shooting set and the keep and discard buttons hidden.
            if (data == null) {
                return;
            }

            if (compareLayout != null){
                ImageView  imageView = (ImageView)compareLayout.findViewById(R.id.camera_compare_result);
                BitmapRegionDecoder decoder;
                try {
                    decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
                    int width = decoder.getWidth();
                    int height = decoder.getHeight();
                    // The region is fixed in picture pixels: a 4000x3000 picture yields the full
                    // 1400x1568 crop, while a 2000x1500 picture is trimmed to the corners 1412,784
                    // and 2000,1500, that is 588x716.
                    Rect rect = new Rect(1412, 784, 2812, 2352);
                    // A smaller picture keeps what of the region it has, or is taken whole.
                    if (!rect.intersect(0, 0, width, height)) {
                        rect.set(0, 0, width, height);
                    }
                    Bitmap bm = decoder.decodeRegion(rect, new BitmapFactory.Options());

                    imageView.setImageBitmap(bm);
                    compareLayout.setVisibility(View.VISIBLE);

                    capturedBitmap = bm;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without the black ImageView cover there is nowhere to show the picture, so
                // nothing is kept and the buttons stay hidden.
                if (!(compareView instanceof ImageView)) {
                    return;
                }

                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                ((ImageView) compareView).setImageBitmap(bm);

                capturedBitmap = bm;
            }

            // Keep and discard appear only after a picture has been decoded.
            okView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void finish() {
        // Every finish call in this class comes through here, so the result is set before the
        // activity closes.
        Intent intent = new Intent();
        if (resultPath != null && resultPath.length() != 0) {

            intent.putExtra(CAMERA_RESULT, resultPath);
            setResult(RESULT_OK, intent);

        } else {

            setResult(RESULT_CANCELED, intent);
        }

        super.finish();
    }



}
