/*
 * Runs the registration step that collects an optional phone number and SMS code, then passes the
 * User on to the details screen. onCreate reads the User from the intent; if it already carries a
 * phone, that phone and its code are filled in and locked as originalPhone and originalCode. The
 * code button requests an SMS code, and a success starts a 30-second countdown and sets codeSent.
 * refreshTitleButton derives the right title label from originalPhone, codeSent and both fields.
 * handleNext reads that label to choose between a skip confirmation and a server check of the
 * code.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.ValidateCodeService;
import com.dalsara.box.h3box.view.TimeCount;

import java.io.Serializable;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterPasswordActivity extends BaseActivity {
    private BGATitleBar titleBar;
    private EditText phoneEdit;
    private EditText validateEdit;
    private Button validateButton;
    private TimeCount timeCount;

    private User user;
    /**
     * Phone already held by the incoming User; while the phone field equals it, no new code is
     * needed and the label reads next.
     */
    private String originalPhone;
    private String originalCode;
    /**
     * Set only when a code request returns status 1, and cleared on unexpected statuses or errors;
     * refreshTitleButton treats it as a precondition for the next label on a new phone.
     */
    private boolean codeSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_register);
        initViews();
        ActivityManager.getManager().addActivity(this);

        // Without a User extra, user stays null and the fields start empty; with one whose phone
        // is set, both code controls are disabled so the stored code stands.
        Serializable serializableExtra = getIntent().getSerializableExtra(RegisterNameActivity.USER);
        if (serializableExtra != null && serializableExtra instanceof User) {
            user = (User) serializableExtra;
            if (StringUtils.isNotEmpty(user.getUserPhone())) {
                phoneEdit.setText(user.getUserPhone());
                originalPhone = user.getUserPhone();
                validateEdit.setText(user.getValidateCode());
                originalCode = user.getValidateCode();
                validateEdit.setEnabled(false);
                validateButton.setEnabled(false);
            }
        }
        // Run after any prefill so the label matches the restored fields.
        refreshTitleButton();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                // Back starts RegisterNameActivity explicitly, passing the edition and the User
                // (with any phone stored here), and finishes this screen instead of popping the
                // stack.
                Intent intent = new Intent(context, RegisterNameActivity.class);
                intent.putExtra("edition", getIntent().getStringExtra("edition"));
                intent.putExtra(RegisterNameActivity.USER, user);
                startActivity(intent);
                finish();
            }

            @Override
            public void onClickRightCtv() {
                super.onClickRightCtv();
                handleNext();
            }
        });

        phoneEdit = findViewById(R.id.activity_register_psw_phone);
        phoneEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        validateEdit = findViewById(R.id.activity_register_psw_validate);
        validateButton = findViewById(R.id.activity_register_psw_validate_btn);

        // 30000 ms total with 1000 ms ticks; the label shows whole seconds by integer division,
        // e.g. 12500 ms left shows 12.
        timeCount = new TimeCount(30000, 1000, new TimeCount.TimeCallBack() {
            @Override
            public void onTick(long millisUntilFinished) {
                validateButton.setEnabled(false);
                validateButton.setText(MessageFormat.format("{0}秒后重新获取", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                validateButton.setEnabled(true);
                validateButton.setText("重新获取验证码");
            }
        });
        // Stays disabled until the phone watcher sees a valid mobile number.
        validateButton.setEnabled(false);
        validateButton.setOnClickListener(v -> {
            if (!DoubleClickUtils.isFastDoubleClick()) {
                // Rechecked at click time because the button can be enabled by the countdown's
                // onFinish whatever the field holds.
                if (PhoneUtil.isMobile(phoneEdit.getText().toString())) {
                    RetrofitManager.builder().getService(ValidateCodeService.class)
                            .getPhoneVerificationCode(phoneEdit.getText().toString(), "01")
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(status -> {
                                // Statuses -4, -3 and -2 only refresh the label and inform the
                                // user, leaving codeSent unchanged; 1 starts the countdown, which
                                // keeps the button disabled; any other value clears codeSent so
                                // the label falls back to skip.
                                if (-4 == status) {
                                    refreshTitleButton();
                                    showToast("已达今日短信最大发送量！");
                                } else if (-3 == status) {
                                    refreshTitleButton();
                                    Bundle bundle = new DialogBundle(null)
                                            .setClickDismiss(false)
                                            .setSingle(true)
                                            .setMessage("当前手机号已被绑定，每个手机号只<br>能绑定一个用户，建议更改手机号！")
                                            .getBundle();
                                    // Single-button prompt; both callbacks only dismiss it.
                                    new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                                        @Override
                                        public void onPositiveResult(BaseDialog baseDialog) {
                                            baseDialog.dismiss();
                                        }

                                        @Override
                                        public void onNegativeResult(BaseDialog baseDialog) {
                                            baseDialog.dismiss();
                                        }
                                    }).show(getBase());
                                } else if (-2 == status) {
                                    refreshTitleButton();
                                    showToast("手机号有误，请检查！");
                                } else if (1 == status) {
                                    timeCount.start();
                                    codeSent = true;
                                    refreshTitleButton();
                                } else {
                                    codeSent = false;
                                    refreshTitleButton();
                                    showToast("获取验证码有误，请重新获取！");
                                }
                            }, throwable -> {
                                codeSent = false;
                                refreshTitleButton();
                                showToast("获取验证码有误，请重新获取！");
                            });
                } else {
                    showToast("手机号有误，请检查！");
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Retyping the original phone restores its stored code and relocks both controls;
                // any other valid number unlocks the code field and clears it; an invalid one
                // clears it and keeps the button disabled. A running countdown is not stopped, so
                // its next tick disables the button again.
                if (!StringUtils.isEmpty(s)) {
                    if (StringUtils.isNotEmpty(originalPhone)
                            && originalPhone.equals(s.toString())) {
                        validateButton.setEnabled(false);
                        validateEdit.setText(originalCode);
                        validateEdit.setEnabled(false);
                        validateButton.setEnabled(false);
                    } else if (PhoneUtil.isMobile(s.toString())) {
                        validateButton.setEnabled(true);
                        validateEdit.setEnabled(true);
                        validateEdit.setText("");
                    } else {
                        validateButton.setEnabled(false);
                        validateEdit.setEnabled(true);
                        validateEdit.setText("");
                    }
                } else {
                    // Clearing the phone clears the code but leaves the code field's enabled state
                    // as it was.
                    validateButton.setEnabled(false);
                    validateEdit.setText("");
                }
                refreshTitleButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshTitleButton();
            }
        });

        validateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each code edit re-evaluates the label, so typing the sixth digit can switch it
                // to next.
                refreshTitleButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String str) {
        if (StringUtils.isNotEmpty(str)) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleNext() {
        // Phone and code are captured now, so edits made while the verify request runs do not
        // change what is stored on the User.
        String phone = phoneEdit.getText().toString();
        String code = validateEdit.getText().toString();
        // The right title button reads "skip" until a valid phone and code are entered
        if (titleBar.getRightCtv().getText().toString().contains("跳过")) {
            // Confirming the skip blanks the User's phone and code before opening the details
            // screen; cancelling just closes the prompt.
            Bundle bundle = new DialogBundle(null)
                    .setClickDismiss(false)
                    .setSingle(false)
                    .setMessage("跳过后您还可以在个人中心<br>绑定您的手机号码")
                    .getBundle();
            new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                @Override
                public void onPositiveResult(BaseDialog baseDialog) {
                    user.setUserPhone("");
                    user.setValidateCode("");
                    openDetails();
                    baseDialog.dismiss();
                }

                @Override
                public void onNegativeResult(BaseDialog baseDialog) {
                    baseDialog.dismiss();
                }
            }).show(getBase());
        } else {
            // The already-accepted phone goes on without a server check.
            if (StringUtils.isNotEmpty(originalPhone)
                    && originalPhone.equals(phone)) {
                openDetails();
            } else {
                // Status 1 stores the captured phone and code and moves on; 0 shows the
                // expired-code message; any other status or an error shows the wrong-code message.
                RetrofitManager.builder().getService(ValidateCodeService.class)
                        .verifyPhoneVerificationCode(phone, validateEdit.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(status -> {
                            if (status == 1) {
                                user.setUserPhone(phone);
                                user.setValidateCode(code);
                                openDetails();
                            } else if (status == 0) {
                                showToast("验证码已失效，请重新获取！");
                            } else {
                                showToast("验证码输入有误！");
                            }
                        }, error -> showToast("验证码输入有误！"));
            }
        }
    }

    /**
     * Unlike the back path, this does not finish the activity, so it stays in the back stack.
     */
    private void openDetails() {
        Intent intent = new Intent(context, RegisterDetailsActivity.class);
        intent.putExtra("edition", getIntent().getStringExtra("edition"));
        intent.putExtra(RegisterNameActivity.USER, user);
        startActivity(intent);
    }

    /**
     * The label is next when the phone equals originalPhone, or when a code was sent and the phone
     * is a valid mobile number with a code of exactly 6 characters; otherwise it is skip. For
     * example, with codeSent true and a valid phone, "12345" gives skip and "123456" gives next.
     */
    private void refreshTitleButton() {
        String phone = phoneEdit.getText().toString();
        String code = validateEdit.getText().toString();
        if (StringUtils.isNotEmpty(originalPhone) && originalPhone.equals(phone)) {
            titleBar.getRightCtv().setText(R.string.title_right_next);
        } else if (codeSent) {
            if (PhoneUtil.isMobile(phone) && StringUtils.isNotEmpty(code) && code.length() == 6) {
                titleBar.getRightCtv().setText(R.string.title_right_next);
            } else {
                titleBar.getRightCtv().setText(R.string.title_right_skip);
            }
        } else {
            titleBar.getRightCtv().setText(R.string.title_right_skip);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed whenever the screen returns to the foreground, because handleNext reads the
        // label text.
        refreshTitleButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        timeCount.cancel();
    }
}
