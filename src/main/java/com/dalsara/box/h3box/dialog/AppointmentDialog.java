/*
 * Dialog that takes a phone number, sends a reservation request for it and then shows the result
 * in the same window. It opens with the input view visible and the result view hidden, and the
 * confirm button stays disabled until the text is a valid mobile or landline number. The first
 * confirm click sends the request off the main thread; the reply, or any error, switches to the
 * result view, after which the same button only closes the dialog. Closing also hides the
 * keyboard.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.bumptech.glide.Glide;
import com.dalsara.box.core.util.KeyBoardUtils;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.http.CustomerService;
import com.dalsara.box.h3box.http.RetrofitManager;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppointmentDialog extends Dialog {
    /**
     * Kept for Glide image loading and for closing the keyboard in dismiss.
     */
    private Context context;
    private BGATitleBar titleBar;
    private View mainView;
    private View resultView;
    private EditText phoneInput;
    private Button confirmButton;

    public AppointmentDialog(Context context) {
        super(context, R.style.guide_dialog_style);
        setContentView(R.layout.dialog_appointment);
        this.context = context;
        mainView = findViewById(R.id.dialog_appointment_main);
        resultView = findViewById(R.id.dialog_appointment_result);
        mainView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        phoneInput = findViewById(R.id.dialog_appointment_phone);
        phoneInput.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        confirmButton = findViewById(R.id.dialog_appointment_confirm);
        titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                // The left title-bar control closes the dialog; showResult hides it, so on the
                // result view only the confirm button closes it.
                dismiss();
            }
        });
        confirmButton.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Checked again on every edit: the number must be non-empty and pass one of the
                // two PhoneUtil checks, or else the button is disabled again.
                if (StringUtils.isNotEmpty(charSequence) &&
                        (PhoneUtil.isMobile(charSequence.toString()) || PhoneUtil.isTel(charSequence.toString()))) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        confirmButton.setOnClickListener(view -> {
            // The main view's visibility separates the two phases: visible means no reply has been
            // shown yet, and once showResult hides it, a click closes the dialog.
            if (mainView.getVisibility() == View.VISIBLE) {
                // One request at a time: the button waits for the reply.
                confirmButton.setEnabled(false);
                // The request carries the typed number and PhoneUtil.getPadId, runs on the io
                // scheduler and delivers its result on the main thread; an error is passed on as
                // null, so it shows the failure view.
                RetrofitManager.builder().getService(CustomerService.class).getReservation(phoneInput.getText().toString(), PhoneUtil.getPadId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showResult, e -> showResult(null));
            } else
                dismiss();
        });
    }

    private void showResult(Integer integer) {
        ImageView resultImage = resultView.findViewById(R.id.dialog_appointment_image);
        TextView resultText = resultView.findViewById(R.id.dialog_appointment_result_text);
        TextView hintText = resultView.findViewById(R.id.dialog_appointment_hint);

        // Only a reply of exactly 1 counts as success; null from an error, 0 or any other value
        // shows the failure texts.
        if (integer != null && integer.equals(1)) {
            Glide.with(context).load(R.mipmap.mode_good_drug).into(resultImage);
            resultText.setText("预约成功啦！");
            // The hint repeats the number read back from the input field.
            hintText.setText(MessageFormat.format("回电号码:{0}，请您确保电话畅通！", phoneInput.getText().toString()));
        } else {
            Glide.with(context).load(R.mipmap.mode_bad_drug).into(resultImage);
            resultText.setText("预约失败！");
            hintText.setText("请您稍后再次预约");
        }
        resultView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        confirmButton.setText("确定");
        // Re-enabled because the click handler disabled it when the request was sent; its new text
        // marks it as the close button.
        confirmButton.setEnabled(true);
        titleBar.hiddenLeftCtv();
    }

    @Override
    public void dismiss() {
        // The keyboard is closed before the window goes away.
        KeyBoardUtils.closeKeybord(phoneInput, context);
        super.dismiss();
    }
}
