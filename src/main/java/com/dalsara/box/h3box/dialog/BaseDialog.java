/*
 * Base dialog that applies the shared dialog style and reads an optional Bundle to decide whether
 * touches outside close it, which they do by default. show(BaseActivity) opens it only on an
 * activity that is not finishing, then registers it with that activity.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;

public class BaseDialog extends Dialog {
    protected Context context;
    protected Bundle dialogBundle;

    public BaseDialog(@NonNull Context context, Bundle dialogBundle) {
        super(context, R.style.guide_dialog_style);
        this.context = context;
        if (dialogBundle != null) {
            this.dialogBundle = dialogBundle;
            // A missing key means outside touches dismiss the dialog.
            boolean click = dialogBundle.getBoolean(DialogBundle.DIALOG_CLICK_DISMISS, true);
            if (dialogBundle.getBoolean(DialogBundle.DIALOG_LOCK_SCREEN, false)) {

            }
            setCanceledOnTouchOutside(click);
        }
    }

    public void show(BaseActivity baseActivity) {
        show(baseActivity, true);
    }

    public void show(BaseActivity baseActivity, boolean dismiss) {
        if (baseActivity.isFinishing())
            return;
        if (dismiss) {
            // The activity first closes the dialog it holds, unless the caller passes false.
            baseActivity.dismiss();
        }
        show();
        baseActivity.runOnUiThread(() -> {
            // The Handler post delays setDialog until after the current UI task, so the activity
            // records this dialog after show has returned.
            new Handler().post(() -> baseActivity.setDialog(this));
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
