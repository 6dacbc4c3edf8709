/*
 * Collects the album options on one shared instance through chained setters, and startSelect
 * copies them into Intent extras for ImageSelectorActivity. Because that instance lives as long as
 * the process, options stay as the last caller left them. A caller should therefore set every
 * option it relies on before calling startSelect.
 */
package com.dalsara.albumselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the album for the caller's activity. The picked paths come back to its onActivityResult
 * with SELECTOR_REQUEST_CODE and the extra EXTRA_RESULT, an ArrayList of file paths.
 */
public class ImageSelector {
    /**
     * Callers compare this with requestCode in onActivityResult to tell the album's reply apart
     * from others.
     */
    public static final int SELECTOR_REQUEST_CODE = 4132;
    public static final String EXTRA_RESULT = "selected_result";
    /**
     * The keys below are read back by ImageSelectorActivity in the same package.
     */
    static final String EXTRA_SELECT_MODEL = "selectModel";
    static final String EXTRA_GRID_COLUMNS = "gridColumns";
    static final String EXTRA_SHOW_CAMERA = "showCamera";
    static final String EXTRA_TOOLBAR_COLOR = "toolbarColor";

    private static final ImageSelector INSTANCE = new ImageSelector();
    private int selectModel;
    /**
     * Four columns unless changed; the activity also falls back to 4 when the extra is missing.
     */
    private int gridColumns = 4;
    private boolean showCamera;
    private int toolbarColor;

    public static ImageSelector getInstance() {
        return INSTANCE;
    }

    /**
     * 0 picks a single image.
     */
    public ImageSelector setSelectModel(int selectModel) {
        this.selectModel = selectModel;
        return this;
    }

    public ImageSelector setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
        return this;
    }

    public ImageSelector setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImageSelector setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        return this;
    }

    /**
     * The context must be an Activity, or the cast before startActivityForResult throws
     * ClassCastException.
     */
    public void startSelect(Context context) {
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_MODEL, selectModel);
        intent.putExtra(EXTRA_GRID_COLUMNS, gridColumns);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
        ((Activity) context).startActivityForResult(intent, SELECTOR_REQUEST_CODE);
    }
}
