/*
 * Builds its screen in code as a toolbar over a grid, loads every image path from MediaStore into
 * images, and shows them through ImageAdapter. When the camera cell is on, it takes position 0 in
 * both the grid and the adapter, and every image sits one position later. For that reason the
 * click listener and getView both subtract one before indexing images. A tap on an image, or a
 * photo the camera saved into cameraFile, goes through finishWith, which returns that one path and
 * closes the screen.
 */
package com.dalsara.albumselector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsara.albumselector.base.BaseActivity;
import com.dalsara.albumselector.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The album: the device's images in a grid, newest first, behind a camera cell when asked for.
 * A tap on an image, or a photo taken, ends it with that path.
 */
public class ImageSelectorActivity extends BaseActivity {
    /**
     * Request code for the camera app, told apart from other replies in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private final ArrayList<String> images = new ArrayList<>();
    private boolean showCamera;
    /**
     * Set by openCamera before the camera starts, and read when the camera's result arrives.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCamera = getIntent().getBooleanExtra(ImageSelector.EXTRA_SHOW_CAMERA, false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        // This opaque blue is used only when the extra is missing; startSelect always sends one,
        // and its default of 0 has zero alpha.
        toolbar.setBackgroundColor(getIntent().getIntExtra(ImageSelector.EXTRA_TOOLBAR_COLOR, 0xFF2196F3));
        toolbar.setTitle("选择图片");
        toolbar.setNavigationOnClickListener(v -> finish());
        layout.addView(toolbar);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(getIntent().getIntExtra(ImageSelector.EXTRA_GRID_COLUMNS, 4));
        layout.addView(gridView);
        setContentView(layout);
        // The list is filled before the adapter is set, so the first getCount already sees every
        // image.
        loadImages();
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (showCamera && position == 0) {
                openCamera();
            } else {
                // With the camera cell on, grid position 5 maps to images index 4.
                finishWith(images.get(showCamera ? position - 1 : position));
            }
        });
    }

    private void loadImages() {
        // Only the DATA column, the file path, is fetched, with the newest DATE_ADDED first.
        // Try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // query may return null; the grid then holds only the camera cell, or nothing.
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        }
    }

    private void openCamera() {
        try {
            // The empty file is made first so its Uri can be handed to the camera app, which
            // writes the photo into it.
            cameraFile = FileUtils.createTmpFile(this, "");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (IOException e) {
            // If the file cannot be created, the camera is not started and the album stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                finishWith(cameraFile.getAbsolutePath());
            } else {
                // A cancelled or failed capture leaves the empty file behind, so it is deleted
                // here.
                cameraFile.delete();
            }
        }
    }

    /**
     * Wraps the single path in an ArrayList because EXTRA_RESULT carries a string list.
     */
    private void finishWith(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, result));
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one item for the camera cell when it is shown: 30 images with the camera on
            // give 31 cells.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are square and sized from the grid's width: a 1080-pixel grid with 4 columns
            // gives 270 by 270.
            int size = parent.getWidth() / ((GridView) parent).getNumColumns();
            if (showCamera && position == 0) {
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(0xFF9E9E9E);
                camera.setLayoutParams(new GridView.LayoutParams(size, size));
                return camera;
            }
            ImageView imageView = new ImageView(ImageSelectorActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            // Glide loads the file into the cell in the background, using the same minus-one shift
            // as the click listener.
            Glide.with(ImageSelectorActivity.this).load(images.get(showCamera ? position - 1 : position)).into(imageView);
            return imageView;
        }
    }
}
