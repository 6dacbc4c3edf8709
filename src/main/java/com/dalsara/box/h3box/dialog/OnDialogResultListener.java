/*
 * Callback for the positive or negative result of a BaseDialog, each one passed that dialog.
 */
package com.dalsara.box.h3box.dialog;

public interface OnDialogResultListener {
    void onPositiveResult(BaseDialog dialog);

    void onNegativeResult(BaseDialog dialog);
}
