/*
 * Replaces Robolectric's camera shadow so that takePicture returns a real JPEG: a solid-colour
 * bitmap of the installed size, compressed at quality 90. install stores the picture size in
 * static fields and registers camera 0 as back-facing. shoot then drives the CameraActivity the
 * portal started (focus, take, confirm) and feeds its result back into the portal as if the camera
 * screen had finished.
 */
package com.dalsara.box.h3box.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera, with a tongue in front of it: a picture is a full-size JPEG in the colour
 * of a tongue. Needs the native graphics mode, for real JPEGs.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // width and height are static and set only by install, so install must run first: with
        // both still 0, createBitmap throws.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 120));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Only the jpeg callback is called; shutter and raw never are, and the camera argument is
        // null.
        jpeg.onPictureTaken(out.toByteArray(), null);
    }

    private static int width, height;

    /** The pad's back camera, as CameraActivity looks for it, taking full-size pictures. */
    public static void install() {
        // 4224 by 3136 is the full size; the overload lets a test take smaller pictures.
        install(4224, 3136);
    }

    /** The pad's back camera, taking pictures of this size. */
    public static void install(int width, int height) {
        PhotoCamera.width = width;
        PhotoCamera.height = height;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Runs the camera screen the portal asked for as a user does (focus, shoot, confirm) and hands
     * its result back to the portal.
     */
    public static void shoot(Activity portal) {
        // The pending request-for-result is taken from the portal and consumed, so shoot must
        // follow the portal's camera request.
        Intent request = shadowOf(portal).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        Screens.settle();
        camera.findViewById(R.id.activity_camera_focus).performClick();
        ViewGroup content = camera.findViewById(R.id.activity_camera_content);
        // The preview is expected to be the content's first child; its camera is the one whose
        // focus is reported.
        Camera device = ((CameraPreview) content.getChildAt(0)).getmCamera();
        // The focus click only asks for focus; the success callback is fired by hand.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        camera.findViewById(R.id.activity_camera_take_picture).performClick();
        camera.findViewById(R.id.activity_camera_take_ok).performClick();
        // The camera's result code and intent reach the portal under the original request.
        shadowOf(portal).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }
}
