/*
 * Shows a titled tip with text content in a styled dialog. Everything is bound in the constructor,
 * and the close view is the only dismiss path the class itself adds.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.h3box.R;

public class TipPopDialog extends Dialog {

    private BGATitleBar titleBar;
    private View closeView;
    private TextView contentView;

    public TipPopDialog(Context context, String title, CharSequence content) {
        super(context, R.style.guide_dialog_style);
        setContentView(R.layout.dialog_tip_pop);
        titleBar = this.findViewById(R.id.title);
        titleBar.setTitleText(title);
        closeView = this.findViewById(R.id.dialog_tip_pop_close);
        closeView.setOnClickListener(view -> {
            dismiss();
        });
        contentView = this.findViewById(R.id.dialog_tip_pop_content);
        // The content is a CharSequence, so styled text keeps its spans.
        contentView.setText(content);
    }
}
