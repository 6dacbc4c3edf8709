/*
 * Lets the user pick any number of Sick entries from a three-column grid of toggle buttons and
 * reports the picks when confirmed. The constructor builds one SelectedButton per entry and
 * indexes them by type code. It then clicks the buttons for the preselected codes, so they pass
 * through the same selection listener as user taps. selectedButtons holds the chosen buttons in
 * selection order. The confirm button, wired in onCreate, dismisses the dialog and hands the
 * matching Sick tags to OnSureClickListener, while the left title button dismisses without
 * reporting.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.entity.Sick;
import com.dalsara.box.h3box.view.SelectedButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SickDialog extends Dialog {

    private Context context;
    private LinearLayout symptomLayout;
    private Button confirmButton;
    private BGATitleBar titleBar;

    private OnSureClickListener sureListener;

    /**
     * Chosen buttons in the order they were selected; each button's tag is its Sick.
     */
    private List<SelectedButton> selectedButtons;
    /**
     * Maps a type code to its button and is used only to apply the preselection. With duplicate
     * codes, the later button takes the entry.
     */
    private HashMap<String, SelectedButton> buttonsByCode;

    public SickDialog(Context context, OnSureClickListener onSureClickListener, List<Sick> list, List<String> selected) {
        super(context, R.style.guide_dialog_style);
        setContentView(R.layout.dialog_sick);
        this.context = context;
        this.sureListener = onSureClickListener;
        symptomLayout = this.findViewById(R.id.dialog_symptom_layout);
        confirmButton = findViewById(R.id.dialog_symptom_confirm);
        titleBar = this.findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                dismiss();
            }
        });
        selectedButtons = new ArrayList<>();
        buttonsByCode = new HashMap<>();
        // Buttons must exist before selectSick can click them. selectListener is a field
        // initializer, so it is already set when addSickButtons attaches it.
        addSickButtons(list);
        selectSick(selected);
    }

    private void selectSick(List<String> selected) {
        if (ListUtil.isEmpty(selected))
            return;
        // Unknown codes are skipped, and a code listed twice clicks its button twice.
        for (String code : selected) {
            if (buttonsByCode.containsKey(code))
                buttonsByCode.get(code).callOnClick();
        }
    }

    private void addSickButtons(List<Sick> list) {
        if (ListUtil.isEmpty(list))
            return;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        for (int i = 0; i < list.size(); i++) {
            int line = i / 3, column = i % 3;
            Sick sick = list.get(i);
            RelativeLayout.LayoutParams params;
            SelectedButton button = new SelectedButton(context);
            params = new RelativeLayout.LayoutParams(310, 55);
            params.topMargin = line * 70;
            params.leftMargin = column * 320;
            button.setText(sick.getTypeName());
            button.setPadding(0, 0, 0, 0);
            // setElevation exists only from API 21, hence the check.
            if (Build.VERSION.SDK_INT >= 21)
                button.setElevation(0);
            button.setBackgroundResource(R.drawable.select_button_primary_blue);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
            button.setTextColor(context.getResources().getColorStateList(R.color.symptom_respiratory_text));
            button.setOnClickListener(selectListener);
            button.setTag(sick);
            relativeLayout.addView(button, params);

            buttonsByCode.put(sick.getTypeCode(), button);
        }
        relativeLayout.setPadding(30, 30, 0, 30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        symptomLayout.addView(relativeLayout, layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is dismissed before the callback runs, and the callback receives an empty
        // list when nothing is selected.
        confirmButton.setOnClickListener(view -> {
            dismiss();
            if (sureListener != null)
                sureListener.getSick(collectSelectedSicks());
        });
    }

    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A selected button is added and an unselected one removed, so the list follows each
            // button's state after the click.
            if (v instanceof SelectedButton) {
                SelectedButton button = (SelectedButton) v;
                if (button.isSelected()) {
                    selectedButtons.add(button);
                } else {
                    selectedButtons.remove(button);
                }
            }
        }
    };

    private List<Sick> collectSelectedSicks() {
        List<Sick> sicks = new ArrayList<>();
        if (!ListUtil.isEmpty(selectedButtons)) {
            for (int i = 0; i < selectedButtons.size(); i++) {
                sicks.add((Sick) selectedButtons.get(i).getTag());
            }
        }
        return sicks;
    }

    /**
     * Clicks from the end because each click can remove the button from selectedButtons, which
     * would shift the indexes still to visit.
     */
    public void clear() {
        int size = selectedButtons.size();
        for (int i = size - 1; i >= 0; i--) {
            selectedButtons.get(i).callOnClick();
        }
    }

    /**
     * Receives the chosen Sick entries in selection order.
     */
    public interface OnSureClickListener {
        void getSick(List<Sick> sicks);
    }

}
