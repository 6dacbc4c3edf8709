/*
 * DialogFragment base whose dialog is built in fixed steps: onCreateDialog calls createDialog,
 * which inflates the view through createDialogView and sets it up in createDialogViewed, and then
 * createDialoged sizes the window. Subclasses replace single steps but not their order. Arguments,
 * when present, set the size (540 by 220 by default) and whether an outside touch closes the
 * dialog (yes by default). show closes any dialog fragment already shown under the same tag before
 * showing this one.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalsara.box.h3box.R;

public class BaseDialogFragment extends DialogFragment {
    protected DialogFragment dialogFragment;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored so the root touch listener below can dismiss this fragment.
        dialogFragment = this;
        Dialog dialog = createDialog(savedInstanceState);
        createDialoged(dialog);
        return dialog;
    }

    protected Dialog createDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_alert_dialog);
        View dialogView = createDialogView();
        createDialogViewed(dialogView);
        builder.setView(dialogView);
        return builder.create();
    }

    protected void createDialogViewed(View dialogView) {
        if (getArguments() != null) {
            boolean click = getArguments().getBoolean(DialogBundle.DIALOG_CLICK_DISMISS, true);
            // createDialoged reads the same keys with the same defaults; here they only set the
            // view's minimum size.
            int width = getArguments().getInt(DialogBundle.DIALOG_WIDTH, 540);
            int height = getArguments().getInt(DialogBundle.DIALOG_HEIGHT, 220);
            dialogView.setMinimumHeight(height);
            dialogView.setMinimumWidth(width);
            // The dialog view consumes its own touches, so only touches outside it reach the root
            // listener. The root is the dialog window's, set once the view is in that window.
            dialogView.setOnTouchListener((view, event) -> true);
            dialogView.post(() -> {
                if (click) {
                    dialogView.getRootView().setOnTouchListener((view, motionEvent) -> {
                        // Returns false, so the touch is left unconsumed after the dismiss.
                        dialogFragment.dismiss(); // 点击外部隐藏
                        return false;
                    });
                } else {
                    // With outside dismissal off, touches on the root are consumed and do nothing.
                    dialogView.getRootView().setOnTouchListener((view, motionEvent) -> true);
                }
            });
        }
    }

    protected View createDialogView() {
        return getActivity().getLayoutInflater().inflate(R.layout.dialog_state, null);
    }

    protected void createDialoged(Dialog dialog) {
        // Without arguments none of this runs, and the dialog keeps AlertDialog's own size and
        // cancel behaviour.
        if (getArguments() != null) {
            if (getArguments().getBoolean(DialogBundle.DIALOG_LOCK_SCREEN, false)) {
            }
            dialog.setCanceledOnTouchOutside(getArguments().getBoolean(DialogBundle.DIALOG_CLICK_DISMISS, true));
            int width = getArguments().getInt(DialogBundle.DIALOG_WIDTH, 540);
            int height = getArguments().getInt(DialogBundle.DIALOG_HEIGHT, 220);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Fragment fragment = manager.findFragmentByTag(tag);
            // Any other dialog fragment under this tag is closed first, so repeated show calls
            // leave only one open.
            if (fragment instanceof DialogFragment)
                ((DialogFragment) fragment).dismiss();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void simpleShow(FragmentManager manager, String tag) {
        try {
            // Unlike show, this leaves open any fragment already shown under the same tag.
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DialogFragment getFragment(FragmentManager manager, String name) {
        Fragment dialogFragment = manager.findFragmentByTag(name);
        // Returns null both for a missing tag and for a fragment that is not a DialogFragment.
        if (dialogFragment == null || !(dialogFragment instanceof DialogFragment)) {
            return null;
        }

        return (DialogFragment) dialogFragment;

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
