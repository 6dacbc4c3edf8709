/*
 * Shows a status dialog with an icon and a message read from a Bundle. It falls back to the
 * default dialog icon and an empty message when the keys are absent.
 */
package com.dalsara.box.h3box.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

public class StateDialogFragment extends BaseDialog {

    public StateDialogFragment(@NonNull Context context, Bundle bundle) {
        super(context, bundle);
        setContentView(R.layout.dialog_state);
        // The icon value is a drawable resource id passed to setImageResource.
        int icon = bundle.getInt(DialogBundle.DIALOG_IMAGE, R.mipmap.dialog_icon);
        CharSequence message = bundle.getCharSequence(DialogBundle.DIALOG_MESSAGE, "");
        TextView messageText;
        messageText = findViewById(R.id.dialog_state_text);
        ImageView img = findViewById(R.id.dialog_state_img);
        img.setImageResource(icon);
        messageText.setText(message);
    }
}
