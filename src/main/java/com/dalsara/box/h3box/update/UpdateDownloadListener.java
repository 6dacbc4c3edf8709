/*
 * Mirrors download progress in a dialog: onStart shows it, onProgress forwards each value to it,
 * and onFinish dismisses it and clears the reference.
 */
package com.dalsara.box.h3box.update;

import android.app.Activity;
import android.content.Context;

import com.dalsara.box.h3box.dialog.UpdateDialogFragment;

import ezy.boost.update.OnDownloadListener;

public class UpdateDownloadListener implements OnDownloadListener {
    private UpdateDialogFragment dialogFragment;
    private Context context;

    public UpdateDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        // No dialog is shown when the context is not an Activity or is finishing. That leaves
        // dialogFragment null, so the later callbacks do nothing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            UpdateDialogFragment dialog = UpdateDialogFragment.newInstance(null);
            dialog.show(((Activity) context).getFragmentManager(), "dialog");
            dialogFragment = dialog;
        }


    }

    @Override
    public void onProgress(int progress) {
        if (dialogFragment != null) {
            dialogFragment.setProgress(progress);
        }
    }

    @Override
    public void onFinish() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            // Clearing the field makes any progress reported after finish a no-op.
            dialogFragment = null;
        }
    }


}
