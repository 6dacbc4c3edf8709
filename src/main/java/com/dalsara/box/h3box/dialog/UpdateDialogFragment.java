/*
 * Builds the update dialog's view and keeps the latest percent, so it can be shown whenever the
 * view is ready.
 */
package com.dalsara.box.h3box.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

/**
 * Shows the download progress of an app update, in percent.
 */
public class UpdateDialogFragment extends BaseDialogFragment {
    private ProgressBar progressBar;
    private TextView progressText;
    private int progress;

    public static UpdateDialogFragment newInstance(Bundle bundle) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        // Wraps the caller's bundle and stores it as the arguments with click-dismiss set to
        // false.
        fragment.setArguments(new DialogBundle(bundle).setClickDismiss(false).getBundle());
        return fragment;
    }

    @Override
    protected View createDialogView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update, null);
        progressBar = view.findViewById(R.id.dialog_update_progress);
        progressText = view.findViewById(R.id.dialog_update_text);
        // Shows any percent that was set before the view existed.
        setProgress(progress);
        return view;
    }

    /**
     * Kept until the dialog's view exists, then shown on the main thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            // The posted task reads this.progress when it runs, so after setProgress(40) and then
            // setProgress(55), both tasks show 55%.
            progressBar.post(() -> {
                progressBar.setProgress(this.progress);
                progressText.setText(this.progress + "%");
            });
        }
    }
}
