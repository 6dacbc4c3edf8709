/*
 * Shows a fixed region cropped from the image whose path arrives in the "cameraResult" extra, and
 * saves that crop next to the source. The back button only finishes the activity.
 */
package com.dalsara.box.h3box.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalsara.box.core.util.ImageUtil;
import com.dalsara.box.h3box.R;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class PreviewAcitvity extends Activity {

    ImageView previewImage;
    private int maxSize = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        previewImage = (ImageView) findViewById(R.id.activity_camera_preview);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("cameraResult");
        if (StringUtils.isNotEmpty(filePath)) {
            // Fixed region in the source image's pixel coordinates.
            Rect rect = new Rect(784, 1320, 2352, 2904);
            Bitmap bitmap = decodeCropRegion(filePath, rect);
            previewImage.setImageBitmap(bitmap);
            File file = new File(filePath);
            String absoluteFilePath = file.getAbsolutePath();
            // Replaces everything after the last dot with "crop.jpg": "/a/img.jpg" becomes
            // "/a/img.crop.jpg". With no dot, lastIndexOf gives -1 and the result is just
            // "crop.jpg".
            absoluteFilePath = absoluteFilePath.substring(0, absoluteFilePath.lastIndexOf(".") + 1) + "crop.jpg";
            ImageUtil.saveBitmap(bitmap, absoluteFilePath);
        }
        findViewById(R.id.activity_camera_preview_back).setOnClickListener(view -> finish());
    }
    //从一个大图上裁剪
    private Bitmap decodeCropRegion(String filePath, Rect rect) {
        // Returns null when the file cannot be opened or the region cannot be decoded; that null
        // is then shown and saved by onCreate.
        Bitmap bitmap =null;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, false);
            try {
                bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
            } catch (IllegalArgumentException e) {
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }



}
