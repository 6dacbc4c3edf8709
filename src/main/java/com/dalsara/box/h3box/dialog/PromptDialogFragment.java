/*
 * Builds a titled prompt dialog with a message and either one or two buttons, set up entirely from
 * a Bundle whose keys come from DialogBundle. The constructor reads each option with a fallback
 * and binds the views of the prompt layout. It then styles the buttons and wires their clicks to
 * the optional OnDialogResultListener. The listener receives the dialog itself, so it can act on
 * it.
 */
package com.dalsara.box.h3box.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

public class PromptDialogFragment extends BaseDialog {

    private TextView messageText;

    public PromptDialogFragment(@NonNull Context context, Bundle bundle, OnDialogResultListener onDialogResultListener) {
        super(context, bundle);
        setContentView(R.layout.dialog_prompt);
        // Each option falls back to a default when its key is absent, so a Bundle without these
        // keys still yields a two-button dialog with the default title and labels.
        CharSequence message = bundle.getCharSequence(DialogBundle.DIALOG_MESSAGE, "");
        boolean isSingleButton = bundle.getBoolean(DialogBundle.DIALOG_SINGLE, false);
        String positiveText = bundle.getString(DialogBundle.DIALOG_POSITIVE_TEXT, "确  定");
        String negativeText = bundle.getString(DialogBundle.DIALOG_NEGATIVE_TEXT, "取  消");
        // Color and background options are resource ids, not raw values. Text colors go through
        // getColor and backgrounds through setBackgroundResource, so a caller must store an
        // R.color or R.drawable id under these keys.
        int positiveTextColor = bundle.getInt(DialogBundle.DIALOG_POSITIVE_TEXT_COLOR, R.color.primary_white);
        int negativeTextColor = bundle.getInt(DialogBundle.DIALOG_NEGATIVE_TEXT_COLOR, R.color.primary_blue);
        int titleColor = bundle.getInt(DialogBundle.DIALOG_TITLE_BACKGROUND_COLOR, R.drawable.primary_blue_top);
        String title = bundle.getString(DialogBundle.DIALOG_TITLE_TEXT, "温馨提示");

        TextView titleText = findViewById(R.id.dialog_prompt_title);
        titleText.setText(title);
        titleText.setBackgroundResource(titleColor);
        messageText = findViewById(R.id.dialog_prompt_text);
        TextView positiveButton = findViewById(R.id.dialog_prompt_sure);
        TextView negativeButton = findViewById(R.id.dialog_prompt_cancel);

        int positiveBackgroundColor = bundle.getInt(DialogBundle.DIALOG_POSITIVE_COLOR, R.drawable.primary_blue);
        positiveButton.setBackgroundResource(positiveBackgroundColor);

        int negativeBackgroundColor = bundle.getInt(DialogBundle.DIALOG_NEGATIVE_COLOR, R.drawable.border_primary_blue);
        negativeButton.setBackgroundResource(negativeBackgroundColor);

        // Single-button mode hides the negative button and leaves its text, color and listener
        // unset, so only the positive click is reported.
        if (isSingleButton) {
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(context.getResources().getColor(positiveTextColor));
            // With a null listener the click does nothing. These handlers never dismiss the dialog
            // themselves, so the listener must do that through the dialog it receives.
            positiveButton.setOnClickListener(v -> {
                if (onDialogResultListener != null)
                    onDialogResultListener.onPositiveResult(this);
            });
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(context.getResources().getColor(positiveTextColor));
            negativeButton.setText(negativeText);
            negativeButton.setTextColor(context.getResources().getColor(negativeTextColor));
            positiveButton.setOnClickListener(v -> {
                if (onDialogResultListener != null)
                    onDialogResultListener.onPositiveResult(this);
            });
            negativeButton.setOnClickListener(v -> {
                if (onDialogResultListener != null)
                    onDialogResultListener.onNegativeResult(this);
            });
        }

        messageText.setText(message);
    }
}
