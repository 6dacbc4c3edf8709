/*
 * Shows a prompt dialog on the UI thread with a title, a string-resource message and one or two
 * buttons. It uses warning colours when isRebot is true and blue ones otherwise.
 */
package com.dalsara.box.h3box.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;

import org.apache.commons.lang3.StringUtils;

public class TipUtil {
    public static void tipError(Activity activity,boolean isRebot, String title, String positive, String negative, @StringRes int message, OnDialogResultListener listener) {
        // An empty or null title means no dialog is built at all, and the listener is never handed
        // on.
        if (!StringUtils.isEmpty(title)) {
            // Posting through runOnUiThread lets callers invoke this from background threads.
            activity.runOnUiThread(() -> {
                try {
                    // A null or empty negative text makes the dialog single-button, and
                    // click-dismiss is turned off.
                    Bundle dialogBundle = new DialogBundle(null)
                            .setClickDismiss(false)
                            .setTitleText(title)
                            .setPositiveText(positive)
                            .setNegativeText(negative)
                            .setTitleBackgroundColor(isRebot
                                    ? R.drawable.primary_warning_top
                                    : R.drawable.primary_blue_top)
                            .setPositiveColor(isRebot
                                    ? R.drawable.primary_warning
                                    : R.drawable.primary_blue)
                            .setNegativeColor(isRebot
                                    ? R.drawable.border_primary_warning
                                    : R.drawable.border_primary_blue)
                            .setNegativeTextColor(isRebot
                                    ? R.color.primary_warning
                                    : R.color.primary_blue)
                            .setSingle(StringUtils.isEmpty(negative))
                            .setMessage(activity,message)
                            .getBundle();
                    PromptDialogFragment dialogFragment = new PromptDialogFragment(activity, dialogBundle, listener);
                    // The cast requires the activity to be a BaseActivity. Otherwise the
                    // ClassCastException is caught, like any other failure here, and only printed,
                    // so no dialog appears.
                    dialogFragment.show(((BaseActivity) activity).getBase());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });
        }
    }

}
