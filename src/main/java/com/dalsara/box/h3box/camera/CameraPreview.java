/*
 * Shows the back camera's live preview in a SurfaceView, sizes the view to the preview's aspect
 * ratio, sets the display orientation and the preview and picture sizes, and runs autofocus on a
 * fixed area. The constructor opens the camera and registers for surface events. surfaceCreated
 * binds the camera to the holder, and each surfaceChanged runs restartPreview. On its first pass
 * restartPreview may resize the layout and return; the resize causes a second surfaceChanged,
 * which configures the camera, starts the preview and notifies PreviewReadyCallback.
 * surfaceDestroyed or stop releases the camera, after which every camera path does nothing.
 */
package com.dalsara.box.h3box.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.h3box.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Nesting depth of surfaceChanged: 1 for a normal call, 2 while the retry inside
     * restartPreview runs.
     */
    private int changeDepth = 0;
    private static boolean debugEnabled = true;
    /**
     * Preview size in landscape terms; it is also the aspect ratio the view is fitted to, with
     * width and height swapped in portrait.
     */
    private static int previewWidth = 1632;
    private static int previewHeight = 1224;
    /**
     * Passed unchanged to setPictureSize on every configuration.
     */
    private static int pictureWidth = 4224;
    private static int pictureHeight = 3136;
    /**
     * A value of -1 means no centre has been set, so layout margins are left alone until
     * setCenterPosition stores a value of 0 or more.
     */
    private int centerX = -1;
    private int centerY;
    PreviewReadyCallback previewReadyCallback = null;
    /**
     * True between a layout resize and the surfaceChanged that resize causes, so the second pass
     * skips resizing and goes straight to configuring.
     */
    protected boolean mSurfaceConfiguring = false;
    protected Camera mCamera;
    protected Activity mActivity;
    private SurfaceHolder surfaceHolder;

    public CameraPreview(Activity activity) {
        super(activity);
        mActivity = activity;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera is held from construction until stop().
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        mCamera.cancelAutoFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On failure the camera is released and nulled, which makes the later surfaceChanged
            // return at once.
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (IOException ex) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        // There is no camera once setting the preview display failed.
        if (mCamera == null) {
            return;
        }
        // Raised around restartPreview so that the nested retry sees a depth of 2.
        changeDepth++;
        restartPreview(w, h);

        changeDepth--;
    }

    /**
     * The preview is stopped first because the display orientation and sizes are changed while it
     * is stopped.
     */
    private void restartPreview(int w, int h) {
        // stop preview before making changes
        mCamera.stopPreview();
        boolean isPortrait = isPortrait();
        // On a pass where no resize is pending, the layout is refitted first.
        if (!mSurfaceConfiguring) {
            mSurfaceConfiguring = adjustSurfaceLayoutSize(isPortrait, w, h);
            //If sufaceChanged() can happen before surfaceConfiguring()
            if (mSurfaceConfiguring && changeDepth <= 1) {
                return;
            }
        }

        configureCameraParameters(mCamera, isPortrait);
        // Cleared so that the next size change checks the layout again.
        mSurfaceConfiguring = false;

        // start preview with new settings
        try {
            mCamera.startPreview();

        } catch (Exception e) {
            Log.w("CameraPreviewSample", "Failed to start preview: " + e.getMessage());
            // Retries once with the same size. The nested call raises changeDepth, so it does not
            // return early after a resize, and does not retry again.
            if (changeDepth <= 1) {
                surfaceChanged(null, 0, w, h);
            }
        }
        // Reached after any startPreview attempt, whether it succeeded or threw.
        if (previewReadyCallback != null) {
            previewReadyCallback.onPreviewReady();
        }
    }

    /**
     * Scales the preview size by the smaller of the two fit factors, so the whole preview fits the
     * space with its aspect ratio kept. Example in landscape with 1920 x 1080 available: factH =
     * 1080/1224 ≈ 0.882 and factW = 1920/1632 ≈ 1.176, so fact ≈ 0.882 and the layout becomes
     * about 1440 x 1080. Returns true only when it had to change the layout params.
     */
    protected boolean adjustSurfaceLayoutSize(boolean isPortrait, int availableWidth, int availableHeight) {
        float tmpLayoutHeight, tmpLayoutWidth;
        if (isPortrait) {
            tmpLayoutHeight = previewWidth;
            tmpLayoutWidth = previewHeight;
        } else {
            tmpLayoutHeight = previewHeight;
            tmpLayoutWidth = previewWidth;
        }

        float factH, factW, fact;
        factH = availableHeight / tmpLayoutHeight;
        factW = availableWidth / tmpLayoutWidth;
        if (factH < factW) {
            fact = factH;
        } else {
            fact = factW;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

        int layoutHeight = (int) (tmpLayoutHeight * fact);
        int layoutWidth = (int) (tmpLayoutWidth * fact);
        if (debugEnabled) {
            Log.v("CameraPreviewSample", "Preview Layout Size - w: " + layoutWidth + ", h: " + layoutHeight);
            Log.v("CameraPreviewSample", "Scale factor: " + fact);
        }

        boolean layoutChanged;
        // When the size already matches, it returns false so the caller configures the camera in
        // this same pass.
        if ((layoutWidth != this.getWidth()) || (layoutHeight != this.getHeight())) {
            layoutParams.height = layoutHeight;
            layoutParams.width = layoutWidth;

            // Subtracting half the new size keeps the view's middle at (centerX, centerY).
            if (centerX >= 0) {
                layoutParams.topMargin = centerY - layoutHeight / 2;
                layoutParams.leftMargin = centerX - layoutWidth / 2;
            }

            this.setLayoutParams(layoutParams); // this will trigger another surfaceChanged invocation.
            layoutChanged = true;
        } else
            layoutChanged = false;

        return layoutChanged;
    }

    /**
     * Takes effect the next time adjustSurfaceLayoutSize changes the layout.
     */
    public void setCenterPosition(int x, int y) {
        centerX = x;
        centerY = y;
    }

    protected void configureCameraParameters(Camera camera, boolean isPortrait) {
        // Now that the size is known, set up the camera parameters.
        int angle;

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // Turns the display's rotation constant into degrees, with 0 for any other value.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            default:
                angle = 0;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + angle) % 360;
            angle = (360 - angle) % 360;  // compensate the mirror
        } else {  // back-facing
            // Example for a back camera mounted at 90 degrees: rotation 0 gives (90 - 0 + 360) %
            // 360 = 90, and rotation 90 gives 0.
            angle = (info.orientation - angle + 360) % 360;
        }
        Log.v("CameraPreviewSample", "angle: " + angle);
        camera.setDisplayOrientation(angle);

        // The fixed preview and picture sizes are applied together in one setParameters call.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);

        parameters.setPictureSize(pictureWidth, pictureHeight);

        camera.setParameters(parameters);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        this.stop();
    }

    /**
     * Safe to call repeatedly because of the null check. Afterwards getmCamera returns null, and
     * focusOnRect and surfaceChanged do nothing.
     */
    public void stop() {
        // Because the Camera object is a shared resource, it's very
        // important to release it when the activity is paused.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Reads the resource configuration's orientation, not the display rotation used in
     * configureCameraParameters.
     */
    public boolean isPortrait() {
        return (mActivity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT);
    }

    public Camera getmCamera() {
        return mCamera;
    }

    /**
     * Set before an autofocus request and cleared in its callback or when starting it throws, so
     * overlapping requests are dropped.
     */
    private boolean focusing;
    private View focusIndicator;
    /**
     * Side length of the focus square in the camera's -1000..1000 area coordinates.
     */
    private int focusAreaSize = 200;

    public void hiddenFocus() {
        if (focusIndicator != null) {
            focusIndicator.setVisibility(GONE);
        }
    }

    /**
     * Focuses on the fixed view point (511, 400). The indicator is created once and added to the
     * parent at index -1 (the end). Its 160-pixel square is centred on that point: 511 - 80 = 431
     * from the view's left, and 400 - 80 = 320.
     */
    public void focusOnTouch(final Callback callback) {
        if (focusing) {
            return;
        }
        Rect rect = computeFocusRect(511, 400, 1);
        if (focusIndicator == null) {
            focusIndicator = new ImageView(getContext());
            // Context.getDrawable(int) exists from API 21, so on older devices the indicator is
            // added without an image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) focusIndicator).setImageDrawable(getContext().getDrawable(R.drawable.svg_focus));
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(160, 160);
            params.leftMargin = getLeft() + 431;
            params.topMargin = 320;
            ((ViewGroup) getParent()).addView(focusIndicator, -1, params);
        } else if (focusIndicator.getVisibility() != VISIBLE) {
            focusIndicator.setVisibility(VISIBLE);
        }
        focusing = true;
        focusOnRect(rect, callback);
    }

    /**
     * Maps a view point to camera area space, where each axis runs from -1000 to 1000. Example for
     * a 1440-wide view: x = 511 gives 511/1440*2000 - 1000 ≈ -290, so with a size of 200, left =
     * -390.
     */
    private Rect computeFocusRect(float x, float y, float coefficient) {
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();

        int centerX = (int) (x / getWidth() * 2000 - 1000);
        int centerY = (int) (y / getHeight() * 2000 - 1000);

        // Only left and top are clamped. Right and bottom are always left or top plus areaSize.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Switches to auto focus mode and sets one area of weight 1000 if the camera supports focus
     * areas. It cancels any pending autofocus, applies the parameters and starts a new one. The
     * callback clears focusing and passes success on. If setParameters or autoFocus throws,
     * focusing is cleared and the callback is not called.
     */
    protected void focusOnRect(Rect rect, Callback callback) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> list = new ArrayList<>();
                list.add(new Camera.Area(rect, 1000));
                parameters.setFocusAreas(list);
            }

            mCamera.cancelAutoFocus();
            try {
                mCamera.setParameters(parameters);
                mCamera.autoFocus((success, camera) -> {
                    focusing = false;
                    if (callback != null) {
                        callback.run(success);
                    }
                });
            } catch (Exception e) {
                focusing = false;
            }
        }
    }

    //======================================static interface=============================//
    public interface PreviewReadyCallback {
        /**
         * Called at the end of each restartPreview pass that reaches startPreview.
         */
        void onPreviewReady();
    }

}
