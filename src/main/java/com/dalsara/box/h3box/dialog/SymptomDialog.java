/*
 * Lets the user pick up to five symptoms from category grids and reports them when confirmed. The
 * constructor draws one icon-headed grid per known category type in a fixed order and indexes each
 * button by symptom id. It then clicks the preselected buttons and sets the confirm label. Taps,
 * preselection and clear all go through selectListener, which keeps selectedButtons in order and
 * enforces the limit. It also refreshes the confirm label and the title bar's clear button.
 * Confirm, wired in onCreate, dismisses the dialog and hands the selected Symptom tags to
 * OnSureClickListener.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.entity.Symptom;
import com.dalsara.box.h3box.entity.SymptomCategory;
import com.dalsara.box.h3box.view.SelectedButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SymptomDialog extends Dialog {

    private Context context;
    private LinearLayout categoryLayout;
    private Button confirmButton;
    private BGATitleBar titleBar;

    private OnSureClickListener sureListener;

    /**
     * Chosen buttons in the order selected, held to five by selectListener; each tag is its
     * Symptom.
     */
    private List<SelectedButton> selectedButtons;
    /**
     * Maps a symptom id to its button and is used for preselection. A repeated id keeps the last
     * button.
     */
    private HashMap<Long, SelectedButton> buttonsById;

    public SymptomDialog(Context context, OnSureClickListener onSureClickListener, List<SymptomCategory> list, List<Symptom> selected) {
        super(context, R.style.guide_dialog_style);
        setContentView(R.layout.dialog_symptom);
        this.context = context;
        this.sureListener = onSureClickListener;
        titleBar = this.findViewById(R.id.title);
        // The right title button clears the selection; updateConfirmText hides it while nothing is
        // selected.
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickRightCtv() {
                super.onClickRightCtv();
                clear();
            }
        });
        categoryLayout = this.findViewById(R.id.dialog_symptom_layout);
        confirmButton = findViewById(R.id.dialog_symptom_confirm);

        selectedButtons = new ArrayList<>();
        buttonsById = new HashMap<>();

        // Order matters: buttons must exist before preselection clicks them, and the label must
        // reflect the preselection. selectListener is a field initializer, so it is set before
        // addCategories attaches it.
        addCategories(list);
        selectSymptoms(selected);
        updateConfirmText();
    }

    private void selectSymptoms(List<Symptom> selected) {
        if (ListUtil.isEmpty(selected))
            return;
        for (Symptom symptom : selected) {
            // Ids without a button are skipped. Beyond five, preselected buttons are rejected just
            // like taps.
            if (buttonsById.containsKey(symptom.getId()))
                buttonsById.get(symptom.getId()).callOnClick();
        }
    }

    private void addCategories(List<SymptomCategory> list) {
        if (list == null)
            return;
        // Keeps one category per type. A later entry replaces an earlier one unless it has no
        // symptoms and the type is already present, so a filled 01 followed by an empty 01 keeps
        // the filled one.
        HashMap<String, SymptomCategory> map = new HashMap<>();
        for (SymptomCategory category : list) {
            if (ListUtil.isEmpty(category.getSyms()) && map.containsKey(category.getSymType())) {
                continue;
            }
            map.put(category.getSymType(), category);
        }
        // Categories are added in the fixed order 01, 04, 03, 02, 05, each with its own icon and
        // border. Any other type is ignored.
        if (map.containsKey("01")) {
            addCategory(R.mipmap.symptom_circulatory,
                    map.get("01").getSyms(),
                    R.drawable.symptom_circulatory_border,
                    R.color.symptom_respiratory_text);
        }
        if (map.containsKey("04")) {
            addCategory(R.mipmap.symptom_respiratory,
                    map.get("04").getSyms(),
                    R.drawable.symptom_respiratory_border,
                    R.color.symptom_respiratory_text);
        }
        if (map.containsKey("03")) {
            addCategory(R.mipmap.symptom_alimentary,
                    map.get("03").getSyms(),
                    R.drawable.symptom_alimentary_border,
                    R.color.symptom_respiratory_text);
        }
        if (map.containsKey("02")) {
            addCategory(R.mipmap.symptom_liver,
                    map.get("02").getSyms(),
                    R.drawable.symptom_liver_border,
                    R.color.symptom_respiratory_text);
        }
        if (map.containsKey("05")) {
            addCategory(R.mipmap.symptom_urinary,
                    map.get("05").getSyms(),
                    R.drawable.symptom_urinary_border,
                    R.color.symptom_respiratory_text);
        }
    }

    private void addCategory(int icon, List<Symptom> list, int background, int textColor) {
        // An empty symptom list adds no category view at all.
        if (ListUtil.isEmpty(list))
            return;
        View categoryView = LayoutInflater.from(context).inflate(R.layout.symptom_category, null);
        ImageView imageView = categoryView.findViewById(R.id.symptom_category_icon);
        imageView.setImageResource(icon);
        RelativeLayout relativeLayout = categoryView.findViewById(R.id.symptom_category_layout);
        for (int i = 0; i < list.size(); i++) {
            int line = i / 5, column = i % 5;
            Symptom symptom = list.get(i);
            RelativeLayout.LayoutParams params;
            SelectedButton button = new SelectedButton(context);
            params = new RelativeLayout.LayoutParams(180, 55);
            params.topMargin = line * 65;
            params.leftMargin = column * 190;
            button.setText(symptom.getSymName());
            button.setPadding(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= 21)
                button.setElevation(0);
            button.setBackgroundResource(background);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
            button.setTextColor(context.getResources().getColorStateList(textColor));
            button.setOnClickListener(selectListener);
            button.setTag(symptom);
            relativeLayout.addView(button, params);

            buttonsById.put(symptom.getId(), button);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 15;
        layoutParams.bottomMargin = 15;
        this.categoryLayout.addView(categoryView, layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmButton.setOnClickListener(view -> {
            dismiss();
            if (sureListener != null)
                sureListener.getSymptom(collectSelectedSymptoms());
        });
    }

    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof SelectedButton) {
                SelectedButton button = (SelectedButton) v;
                if (button.isSelected()) {
                    // At most five symptoms: undo the selection by toggling the button back
                    if (selectedButtons.size() >= 5) {
                        // This click re-enters onClick, whose own pass refreshes the label.
                        // Returning here skips adding the button and a second update.
                        button.callOnClick();
                        return;
                    }
                    selectedButtons.add(button);
                } else {
                    selectedButtons.remove(button);
                }
            }
            // Runs after each handled tap, so the label and clear button follow every change.
            updateConfirmText();
        }
     };

    private List<Symptom> collectSelectedSymptoms() {
        List<Symptom> symptoms = new ArrayList<>();
        // With nothing chosen the listener still gets one entry, a placeholder Symptom with id 0
        // and a fixed name, rather than an empty list.
        if (ListUtil.isEmpty(selectedButtons)) {
            Symptom symptom = new Symptom();
            symptom.setId(0L);
            symptom.setSymName("未选择症状");
            symptoms.add(symptom);
        } else {
            for (int i = 0; i < selectedButtons.size(); i++) {
                symptoms.add((Symptom) selectedButtons.get(i).getTag());
            }
        }
        return symptoms;
    }

    private void updateConfirmText() {
        // An empty selection shows the empty-selection label and hides the clear button; otherwise
        // the label switches to the confirm text.
        if (selectedButtons == null || selectedButtons.size() == 0) {
            confirmButton.setText("无上述症状，开始检测");
            titleBar.hiddenRightCtv();
        } else {
            confirmButton.setText("确定");
            titleBar.showRightCtv();
            String s = "";
            for (int i = 0; i < selectedButtons.size(); i++) {
                if (i > 0)
                    s += "+";
                s += selectedButtons.get(i).getText();
            }

        }
    }

    /**
     * Clicks from the end because each click can remove the button from selectedButtons. Each of
     * these clicks also refreshes the label.
     */
    public void clear() {
        int size = selectedButtons.size();
        for (int i = size - 1; i >= 0; i--) {
            selectedButtons.get(i).callOnClick();
        }
    }

    /**
     * Receives the chosen symptoms in selection order, or the single placeholder when none were
     * chosen.
     */
    public interface OnSureClickListener {
        void getSymptom(List<Symptom> symptom);
    }

}
