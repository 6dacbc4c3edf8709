/*
 * Collects an emergency contact (name, mobile number and relation) during registration, confirms
 * the number with an SMS code, and saves the User passed in from the previous screen. Text edits
 * in the three inputs and a relation choice each call refreshConfirmButton, which switches the
 * right title button between its skip-and-confirm and confirm texts. That button runs next(). With
 * a field empty, next() offers to skip and save the user as is. Otherwise it checks the name,
 * verifies the code with ValidateCodeService, writes the contact into user and calls
 * submitUserInfo, which saves the user, uploads any local picture and opens
 * RegisterFinishActivity. Keyboard show and hide, detected from layout height changes, scroll the
 * focused field's row into view.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.KeyBoardUtils;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.dialog.RegisterSelectorDialog;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.http.FileService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.UserService;
import com.dalsara.box.h3box.http.ValidateCodeService;
import com.dalsara.box.h3box.view.TimeCount;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置紧急联系人
 *
 */
public class RegisterRelationActivity extends BaseActivity {

    private BGATitleBar titleBar;

    private TextView relationView;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText codeInput;
    private Button validateButton;
    private ScrollView scrollView;
    /**
     * Parallel to relationCodes: the label at index i is shown for, and saved as, the code at the
     * same index.
     */
    private String[] relationLabels = new String[]{"夫妻", "子女", "亲属", "其他"};
    private String[] relationCodes = new String[]{"01", "02", "03", "04"};
    private TimeCount codeTimer;
    private User user;
    /**
     * True once a code request returned 1, or when the passed user already had a contact phone;
     * next() refuses to verify until it is set.
     */
    private boolean codeSent;
    /**
     * The input that last gained focus, or null after it lost focus; keyboard scrolling targets
     * its parent row.
     */
    private View focusedView;
    /**
     * Set by the layout listener in onResume when the content view shrinks or grows by more than
     * 300 px.
     */
    private boolean keyboardShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_relation);
        Serializable bundleSerializableExtra = getIntent().getSerializableExtra(RegisterNameActivity.USER);
        initViews();
        ActivityManager.getManager().addActivity(this);
        // The instanceof test also rejects null, so user stays unset when no User extra was
        // passed.
        if (null != bundleSerializableExtra && bundleSerializableExtra instanceof User) {
            user = (User) bundleSerializableExtra;
            if (StringUtils.isNotEmpty(user.getUserContact())) {
                nameInput.setText(user.getUserContact());
            }
            if (StringUtils.isNotEmpty(user.getContactPhone())) {
                phoneInput.setText(user.getContactPhone());
                // A stored contact phone counts as already verified, so only a 6-digit code is
                // still needed for next() to verify.
                codeSent = true;
            }
            if (StringUtils.isNotEmpty(user.getContactType())) {
                // Turns the stored code back into its label, e.g. "02" gives index 1 and shows 子女;
                // an unknown code gives -1 and leaves the text as it is.
                int index = ArrayUtils.indexOf(relationCodes, user.getContactType());
                if (index >= 0 && index < relationLabels.length) {
                    relationView.setText(relationLabels[index]);
                }
            }
        }
        // Sets the right button text for whatever the prefilled fields hold.
        refreshConfirmButton();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.Delegate() {
            @Override
            public void onClickLeftCtv() {
                // Going back hands the same user and "edition" extra to RegisterMoreActivity, so
                // edits made so far travel with it.
                Intent mintent = new Intent(context, RegisterMoreActivity.class);
                mintent.putExtra(RegisterNameActivity.USER, user);
                mintent.putExtra("edition", getIntent().getStringExtra("edition"));
                startActivity(mintent);
                finish();
            }

            @Override
            public void onClickTitleCtv() {
            }

            @Override
            public void onClickRightCtv() {
                // Taps closer together than 800 ms are dropped, so one submission is not sent
                // twice.
                if (!DoubleClickUtils.isFastDoubleClick(800)) {
                    next();
                }
            }

            @Override
            public void onClickRightSecondaryCtv() {
            }
        });

        scrollView = findViewById(R.id.activity_register_relation_scrollview);

        relationView = findViewById(R.id.activity_register_relation_relation);
        relationView.setOnClickListener(v -> {
            KeyBoardUtils.closeKeybord(v, context);
            // RegisterSelectorDialog keeps its dialog and list in static fields, so the item
            // listener must be attached right after show() has created them.
            RegisterSelectorDialog.show(context, "选择联系人关系", relationLabels, relationView.getText().toString());
            RegisterSelectorDialog.listView.setOnItemClickListener((parent, view, position, id) -> {
                RegisterSelectorDialog.dialog.dismiss();
                // The position indexes relationLabels because the dialog was shown with that same
                // array.
                relationView.setText(relationLabels[position]);
                refreshConfirmButton();
                view.findViewById(R.id.dialog_selector_register_listview_img).setVisibility(View.VISIBLE);
            });
        });

        validateButton = findViewById(R.id.activity_register_relation_validate_btn);
        // Stays off until the phone watcher sees a number PhoneUtil accepts as a mobile.
        validateButton.setEnabled(false);
        // A 30000 ms countdown with 1000 ms ticks; each tick keeps the button off, and the finish
        // turns it back on for another request.
        codeTimer = new TimeCount(30000, 1000, new TimeCount.TimeCallBack() {
            @Override
            public void onTick(long millisUntilFinished) {
                validateButton.setEnabled(false);
                // Integer division drops the fraction, so 29500 ms left shows as 29 seconds.
                validateButton.setText(MessageFormat.format("{0}秒后重新获取", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                validateButton.setEnabled(true);
                validateButton.setText("重新获取验证码");
            }
        });

        validateButton.setOnClickListener(v -> {
            if (PhoneUtil.isMobile(phoneInput.getText().toString())) {
                RetrofitManager.builder().getService(ValidateCodeService.class)
                        .getPhoneVerificationCode(phoneInput.getText().toString(), "02")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                            // Result -2 means the number was refused; 1 means the code was sent,
                            // which starts the countdown and marks codeSent; any other value is a
                            // failed request.
                            if (-2 == value) {
                                refreshConfirmButton();
                                showToast("手机号有误，请检查！");
                            } else if (1 == value) {
                                codeTimer.start();
                                codeSent = true;
                                refreshConfirmButton();
                            } else {
                                refreshConfirmButton();
                                showToast("获取验证码有误，请重新获取！");
                            }
                        }, error -> {
                            // A failed request clears codeSent even if an earlier request had set
                            // it.
                            codeSent = false;
                            refreshConfirmButton();
                            showToast("获取验证码有误，请重新获取！");
                        });
            } else {
                showToast("手机号有误，请检查!");
            }
        });

        nameInput = findViewById(R.id.activity_register_relation_name);
        nameInput.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        nameInput.addTextChangedListener(new MyTextWatch());

        phoneInput = findViewById(R.id.activity_register_relation_phone);
        phoneInput.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code button follows phone validity on every edit; during a countdown the
                // next tick turns it off again.
                if (PhoneUtil.isMobile(s.toString())) {
                    validateButton.setEnabled(true);
                } else {
                    validateButton.setEnabled(false);
                }
                refreshConfirmButton();
            }
        });

        codeInput = findViewById(R.id.activity_register_relation_validate);
        codeInput.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        codeInput.addTextChangedListener(new MyTextWatch());

        // Gaining focus records the field and may scroll to it; losing focus clears the record so
        // no scroll happens.
        nameInput.setOnFocusChangeListener((v, hasFocus) -> {
            View fv = null;
            if (hasFocus) {
                fv = v;
            }
            setFocusView(fv);
        });

        phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
            View fv = null;
            if (hasFocus) {
                fv = v;
            }
            setFocusView(fv);
        });

        codeInput.setOnFocusChangeListener((v, hasFocus) -> {
            View fv = null;
            if (hasFocus) {
                fv = v;
            }
            setFocusView(fv);
        });
    }

    public void next() {
        // Any empty field, including an unchosen relation, turns confirm into a skip prompt
        // instead of validation.
        if (StringUtils.isEmpty(nameInput.getEditableText()) || StringUtils.isEmpty(phoneInput.getEditableText())
                || StringUtils.isEmpty(codeInput.getEditableText()) || StringUtils.isEmpty(relationView.getText())) {
            Bundle bundle = new DialogBundle(null)
                    .setClickDismiss(false).setSingle(false)
                    .setMessage("跳过后您还可以在个人中心<br>添加更多紧急联系人").getBundle();
            new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                @Override
                public void onPositiveResult(BaseDialog dialog) {
                    // Skipping saves user without copying this screen's inputs into it, because
                    // that copy happens only after a code is verified.
                    submitUserInfo();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeResult(BaseDialog dialog) {
                    dialog.dismiss();
                }
            }).show(getBase());
        } else {
            if (StringUtils.isNotEmpty(nameInput.getEditableText())) {
                String errorText = "";
                // Length is counted after trimming and must be 2 to 10, so "张三" passes and a
                // single letter fails.
                String name = nameInput.getText().toString().trim();
                int nameLen = name.length();
                if (nameLen < 2 || nameLen > 10) {
                    errorText = "请输入有效的紧急联系人";
                } else {
                    // The name must be made of runs of CJK ideographs, ASCII letters and digits,
                    // so "LiLei" passes but "Li Lei" fails on the space.
                    Pattern pattern = Pattern.compile("([\\u4e00-\\u9fa5]*|[a-z|A-Z]*|[0-9]*)+");
                    if (!pattern.matcher(name).matches()) {
                        errorText = "请输入有效的紧急联系人";
                    }
                }

                if (StringUtils.isNotEmpty(errorText)) {
                    Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();

                    return;
                }
            }

            // Checked before the code length, so a typed code is not verified until a code was
            // requested or a phone was prefilled.
            if (!this.codeSent) {
                Toast.makeText(context, "请获取验证码！", Toast.LENGTH_SHORT).show();
            } else if (codeInput.getEditableText().toString().length() != 6) {
                Toast.makeText(context, "验证码有误！", Toast.LENGTH_SHORT).show();
            } else {
                // Inputs are read now, so edits made while the verify request is running do not
                // change what gets saved.
                String contactName = nameInput.getText().toString();
                String contactPhone = phoneInput.getText().toString();
                String contactRelation = relationView.getText().toString();

                RetrofitManager.builder().getService(ValidateCodeService.class)
                        .verifyPhoneVerificationCode(contactPhone, codeInput.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                            // 1 means the code matched, 0 means it has expired, and any other
                            // value or an error means it was wrong.
                            if (value == 1) {
                                user.setUserContact(contactName);
                                user.setContactPhone(contactPhone);
                                // Relies on the relation text being one of relationLabels, so the
                                // same index in relationCodes gives its code, e.g. 其他 at index 3
                                // saves "04".
                                user.setContactType(relationCodes[ArrayUtils.indexOf(relationLabels, contactRelation)]);
                                submitUserInfo();
                            } else if (value == 0) {
                                showToast("验证码已失效，请重新获取！");
                            } else {
                                showToast("验证码有误！");
                            }
                        }, error -> showToast("验证码有误！"));
            }
        }
    }

    /**
     * Starts the finish screen with the user and "edition" extra, but does not finish this
     * activity.
     */
    private void openFinishActivity() {
        Intent activity = new Intent(context, RegisterFinishActivity.class);
        activity.putExtra(RegisterNameActivity.USER, user);
        activity.putExtra("edition", getIntent().getStringExtra("edition"));
        startActivity(activity);
    }

    private void submitUserInfo() {
        // On a null or non-positive result, or an error, the right title button is shown again so
        // the user can retry.
        RetrofitManager.builder().getService(UserService.class)
                .saveUserInfo(user.getJsonMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    if (null == value || value <= 0) {
                        titleBar.showRightCtv();
                    } else {
                        if (StringUtils.isNotEmpty(user.getUserPic())) {
                            File imgFile = new File(user.getUserPic());
                            if (imgFile.isFile()) {
                                FileService service = RetrofitManager.builder().getService(FileService.class);
                                // The picture is sent as a multipart part named "file" with an
                                // image/jpeg body read from the local path.
                                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), imgFile);
                                // The upload name is the current millis, an underscore, the new id
                                // and ".jpg"; String.valueOf keeps MessageFormat from inserting
                                // digit grouping into either number.
                                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file",
                                        MessageFormat.format("{0}_{1}.jpg", String.valueOf(System.currentTimeMillis()), String.valueOf(value)),
                                        requestBody);
                                try {
                                    // Success stores the returned server picture on user, and both
                                    // outcomes open the finish screen, so the upload never blocks
                                    // registration.
                                    service.uploadImage(filePart)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(userLocalPic -> {
                                                user.setUserLocalPic(userLocalPic);
                                                openFinishActivity();
                                            }, error -> {
                                                // The user is saved; only the picture is missing.
                                                error.printStackTrace();
                                                openFinishActivity();
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The upload callbacks are delivered on the main thread after this
                            // handler returns, so the id is already set when they open the finish
                            // screen.
                            user.setId(value);
                            if (!imgFile.isFile()) {
                                // A picture no longer on the pad is left out.
                                openFinishActivity();
                            }
                        } else {
                            user.setId(value);
                            openFinishActivity();
                        }
                    }
                }, error -> titleBar.showRightCtv());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        codeTimer.cancel();
    }

    /**
     * Passing null only records that no field is focused; a scroll happens only for a real view.
     */
    public void setFocusView(View focusedView) {
        this.focusedView = focusedView;
        if (null != focusedView) {
            scrollToFocusedView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bottom values of 0 are skipped so the first layout pass counts as neither show nor hide.
        findViewById(android.R.id.content).addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (0 == oldBottom || 0 == bottom) {

            } else if (oldBottom - bottom > 300) {
                keyboardShown = true;
                scrollToFocusedView();
            } else if (bottom - oldBottom > 300) {
                keyboardShown = false;
                scrollToFocusedView();
            }
        });
    }

    private void showToast(String message) {
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void scrollToFocusedView() {
        // Scrolling happens only while the keyboard is up and a field has focus.
        if (!keyboardShown | null == focusedView) {

        } else {
            // Waits 50 ms for the resized layout to settle, then scrolls so the focused field's
            // parent row sits 40 px below the top of the scroll view.
            new Handler().postDelayed(() ->
                    runOnUiThread(() -> scrollView.smoothScrollTo(0,
                            (int) ((View) focusedView.getParent()).getY() - 40)), 50);
        }
    }

    /**
     * Confirm is offered only when every field is filled, the phone passes PhoneUtil.isMobile and
     * the code is exactly 6 characters; otherwise the button reads as skip.
     */
    private void refreshConfirmButton() {
        if (StringUtils.isEmpty(nameInput.getText())
                || StringUtils.isEmpty(codeInput.getText())
                || StringUtils.isEmpty(phoneInput.getText())
                || StringUtils.isEmpty(relationView.getText())
                || !PhoneUtil.isMobile(phoneInput.getText().toString())
                || codeInput.getText().length() != 6) {
            titleBar.getRightCtv().setText(R.string.title_right_skip_confirm);
        } else {
            titleBar.getRightCtv().setText(R.string.title_right_confirm);
        }
    }

    /**
     * Shared by the name and code inputs; the phone input has its own watcher that also toggles
     * the get-code button.
     */
    public class MyTextWatch implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshConfirmButton();
        }
    }
}
