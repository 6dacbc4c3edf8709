/*
 * Collects sex, birthday, height, weight and an optional photo as one step of a registration flow.
 * It fills the fields from a User passed in the intent and passes the updated User on to the next
 * screen. Every edit, picker pick and image result calls refreshRightButton, which runs checkInput
 * and shows the title bar's right button only when that check returns an empty prompt. checkInput
 * also writes the parsed sexCode, birthday, height and weight fields that the right-button handler
 * copies into the User, so it must run before those fields are read. A layout listener tracks
 * whether the soft keyboard is open and scrolls the focused field's row into view.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bumptech.glide.Glide;
import com.dalsara.albumselector.ImageSelector;
import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.DateUtil;
import com.dalsara.box.core.util.IDCardUtils;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.dialog.RegisterSelectorDialog;
import com.dalsara.box.h3box.entity.PressActionModeCallback;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class RegisterDetailsActivity extends BaseActivity {
    private TextView sexTextView;
    /**
     * "01" when the first option is shown, "02" for anything else; only checkInput sets it.
     */
    private String sexCode;
    private String[] sexOptions= new String[]{"男","女"};

    public static TextView birthdayTextView;
    TimePickerView birthdayPicker;

    private EditText heightEdit,weightEdit;
    /**
     * Parsed from the two edit texts by checkInput and copied into the User when moving forward.
     */
    int height,weight;

    private ImageView picImageView;

    private View focusView;
    private ScrollView scrollView;

    private BGATitleBar titleBar;
    private User user;

    private View picLayout,sexLayout,birthdayLayout,bottomLayout;

    /**
     * Local path or URL of the chosen photo; it stays empty when none is picked and is still
     * stored on the User.
     */
    private String picPath="";
    /**
     * Carried over from the incoming User unchanged; checkInput validates it only when it is
     * non-empty.
     */
    String idCard;
    /**
     * Birthday in epoch milliseconds; 0 means no date has parsed yet, which checkInput reports as
     * an error.
     */
    long birthday=0;
    /**
     * Set by the layout listener added in onResume; scrolling to the focused field happens only
     * while this is true.
     */
    private boolean keyboardShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_register);
        // Registered so RegisterFinishActivity can close this screen by its class.
        ActivityManager.getManager().addActivity(this);
        // Views must be bound before the User's values are written into them below.
        initViews();
        Serializable serializableExtra = getIntent().getSerializableExtra(RegisterNameActivity.USER);
        if(serializableExtra!=null && serializableExtra instanceof User){
            user=(User) serializableExtra;
            if (StringUtils.isNotEmpty(user.getUserSex())) {
                // Stored code "01" maps to the first label; any other non-empty code shows the
                // second.
                sexTextView.setText("01".equals(user.getUserSex()) ? "男":"女");
            }
            if (user.getUserBirth()>0) {
                Date birthDate = new Date(user.getUserBirth());
                // Uses the same year-month-day pattern as the picker callback, so checkInput and
                // the picker can parse this text back.
                birthdayTextView.setText(DateUtil.dateToString(birthDate,"yyyy年M月d日"));
            }
            if (user.getUserHeight()>0) {
                heightEdit.setText(String.valueOf(user.getUserHeight()));
            }
            if (user.getUserWeight()>0) {
                // The weight is cast to int because checkInput parses it with Integer.valueOf; a
                // value such as 65.5 shows as 65.
                weightEdit.setText(String.valueOf((int)user.getUserWeight()));
            }
            if (StringUtils.isNotEmpty(user.getUserPic())) {
                picPath = user.getUserPic();
                Glide.with(this).load(user.getUserPic()).into(picImageView);
            }
            idCard = user.getUserIdcard();
        }
        // Sets the first state of the right button from the prefilled values; a fully filled,
        // valid User shows it at once.
        refreshRightButton();

    }

    private void initViews() {
        titleBar=findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.Delegate() {
            @Override
            public void onClickLeftCtv() {
                // Back goes to the password step by starting it with the same User and closing
                // this screen, and it keeps the edition extra.
                Intent intent = new Intent(context, RegisterPasswordActivity.class);
                intent.putExtra(RegisterNameActivity.USER,user);
                intent.putExtra("edition",getIntent().getStringExtra("edition"));
                startActivity(intent);
                finish();
            }
            @Override
            public void onClickTitleCtv() {
            }
            @Override
            public void onClickRightCtv() {
                // On success checkInput has also refreshed sexCode, birthday, height and weight,
                // which the lines below copy.
                String s = checkInput();
                if (StringUtils.isNotEmpty(s)) {
                    // A single-button prompt that shows the message for the first rule that
                    // failed.
                    Bundle bundle = new DialogBundle(null).setClickDismiss(false).setPositiveText("确  定").setSingle(true).setMessage(s).getBundle();
                    new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                        @Override
                        public void onPositiveResult(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                        @Override
                        public void onNegativeResult(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show(getBase());
                    return;
                }
                user.setPadId(PhoneUtil.getPadId());
                user.setUserSex(sexCode);
                user.setUserBirth(birthday);
                user.setUserWeight(weight);
                user.setUserHeight(height);
                user.setUserPic(picPath);
                user.setUserIdcard(idCard);
                // This screen is not finished here, so returning from the next step finds its
                // fields as they were.
                Intent intent = new Intent(context, RegisterMoreActivity.class);
                intent.putExtra(RegisterNameActivity.USER,user);
                intent.putExtra("edition",getIntent().getStringExtra("edition"));
                startActivity(intent);
            }
            @Override
            public void onClickRightSecondaryCtv() {
            }
        });
        picLayout=findViewById(R.id.activity_details_register_pic_layout);
        picLayout.setOnClickListener(v -> {
            // Single-select mode with a camera entry; the chosen path comes back through
            // onActivityResult.
            ImageSelector.getInstance().setSelectModel(0).setGridColumns(6).setShowCamera(true).setToolbarColor(getResources().getColor(R.color.primary_blue)).startSelect(context);
        });
        sexLayout=findViewById(R.id.activity_details_register_sex_layout);
        sexLayout.setOnClickListener(v -> {
            RegisterSelectorDialog.show(context, "选择性别",sexOptions,sexTextView.getText().toString());
            // The item listener is set on the dialog's static list after show, so show has to run
            // first.
            RegisterSelectorDialog.listView.setOnItemClickListener((parent, view, position, id) -> {
                RegisterSelectorDialog.dialog.dismiss();
                sexTextView.setText(sexOptions[position]);
                refreshRightButton();
                view.findViewById(R.id.dialog_selector_register_listview_img).setVisibility(View.VISIBLE);
            });
        });
        birthdayLayout=findViewById(R.id.activity_details_register_birthday_layout);
        birthdayLayout.setOnClickListener(v -> {
            //时间选择器
            if(birthdayPicker!=null){
                birthdayPicker.show();
            }else {
                Date date = null;
                Calendar selectedDate = Calendar.getInstance();
                try {
                    // Turns shown text such as "1990年5月3日" into "1990-5-3" to fit the "yyyy-M-d"
                    // pattern; empty text leaves date null.
                    date = StringUtils.isEmpty(birthdayTextView.getText().toString())?null:
                            DateUtils.parseDate(birthdayTextView.getText().toString().replace("年", "-").
                                    replace("月", "-").replace("日", ""), "yyyy-M-d");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(date!=null){
                    selectedDate.setTime(date);
                }else {
                    // With no parsable date, the picker starts at today minus 18 years, which is
                    // also the latest date allowed.
                    selectedDate.add(Calendar.YEAR, -18);
                }
                //起始时间
                Calendar startDate = Calendar.getInstance();
                startDate.add(Calendar.YEAR, -100);
                //结束时间
                Calendar endDate = Calendar.getInstance();
                // The range runs from 100 to 18 years before today, so any date picked here gives
                // an age of at least 18.
                endDate.add(Calendar.YEAR, -18);
                //时间选择器
                birthdayPicker = new TimePickerView.Builder(context, (date1, v1) -> {//选中事件回调
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
                    birthdayTextView.setText(format.format(date1));
                    // Refresh after the text is set so checkInput sees the new date.
                    refreshRightButton();
                    birthdayPicker.dismiss();
                })
                        .setDate(selectedDate)
                        .setRangDate(startDate,endDate)//设置最大最小日期
                        .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                            @Override
                            public void customLayout(View v) {
                                TextView tv_finish = v.findViewById(R.id.tv_finish);
                                tv_finish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // returnData fires the selection callback above, which
                                        // writes the text and dismisses the picker.
                                        birthdayPicker.returnData();
                                    }
                                });
                            }
                        })
                        .isDialog(true)
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .isCenterLabel(false)
                        .setContentSize(24)
                        .setLineSpacingMultiplier(2)
                        .setDividerColor(Color.TRANSPARENT)
                        .setTextColorCenter(getResources().getColor(R.color.primary_blue))
                        .setTextColorOut(getResources().getColor(R.color.primary_secondary))
                        .build();
                birthdayPicker.show();
            }
        });
        sexTextView=findViewById(R.id.activity_details_register_sex);
        birthdayTextView=findViewById(R.id.activity_details_register_birthday);
        bottomLayout=findViewById(R.id.activity_details_register_bottom_layout);
        scrollView=findViewById(R.id.activity_details_register_scrollview);
        weightEdit=findViewById(R.id.activity_details_register_weight_edit);
        weightEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        // A focused edit becomes the scroll target; losing focus clears it.
        weightEdit.setOnFocusChangeListener((v, hasFocus) -> setFocusView(hasFocus?v:null));
        weightEdit.addTextChangedListener(new MyTextWatch());
        heightEdit=findViewById(R.id.activity_details_register_height_edit);
        heightEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        heightEdit.setOnFocusChangeListener((v, hasFocus) -> setFocusView(hasFocus?v:null));
        heightEdit.addTextChangedListener(new MyTextWatch());
        picImageView=findViewById(R.id.activity_details_register_pic);
    }

    /**
     * Both callbacks rerun validation, so each text change runs checkInput twice.
     */
    public class MyTextWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshRightButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshRightButton();
        }
    }

    public void setFocusView(View view){
        focusView=view;
        if(focusView!=null) scrollToFocusView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== ImageSelector.SELECTOR_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the first path is used, which matches single-select mode.
            ArrayList<String> result = data.getStringArrayListExtra("selected_result");
            if(result!=null){
                picPath = result.get(0);
                Glide.with(this).load(picPath).into(picImageView);
                refreshRightButton();
            }
        }
    }

    /**
     * Returns an empty string when all input is valid, or else the message for the first problem.
     * Required fields are checked in the order sex, height, birthday, weight; only when all four
     * are present are values parsed and range-checked. Example: height "180", weight "70" and a
     * parsable date pass, while height "100" fails because the allowed range is 101 to 250.
     */
    private String checkInput(){
        String prompt="";
        if(StringUtils.isEmpty(sexTextView.getText().toString())){
            prompt="请输入性别信息";
        }else if(StringUtils.isEmpty(heightEdit.getText().toString())){
            prompt="请输入身高信息";
        }else if(StringUtils.isEmpty(birthdayTextView.getText().toString())){
            prompt="请输入生日信息";
        }else if(StringUtils.isEmpty(weightEdit.getText().toString())){
            prompt="请输入体重信息";
        }
        // For one string isNoneEmpty means non-empty, so this branch runs only when no required
        // field was blank.
        if(!StringUtils.isNoneEmpty(prompt)){
            // Stores the parsed values in fields as a side effect, even if a later range check
            // fails.
            sexCode=sexTextView.getText().toString().equals("男")?"01":"02";
            try {
                birthday = DateUtils.parseDate(birthdayTextView.getText().toString().replace("年", "-").
                        replace("月", "-").replace("日", ""), "yyyy-M-d").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            height=Integer.valueOf(heightEdit.getText().toString());
            weight=Integer.valueOf(weightEdit.getText().toString());
            // birthday is still 0 only when no parse has ever succeeded.
            if(birthday==0){
                prompt="请核查生日信息";
            }else if(height<=100||height>250){
                prompt="请核查身高信息";
            }else if(weight<20||weight>300){
                prompt="请核查体重信息";
            }else if(!StringUtils.isEmpty(idCard)){
                try {
                    String result = IDCardUtils.IDCardValidate(this.idCard);
                    if(!StringUtils.isEmpty(result)){
                        prompt="请核查身份证信息";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return prompt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A drop of more than 300 px in the content view's bottom is taken as the keyboard opening
        // and a rise of more than 300 px as it closing; zero values from the first layout are
        // ignored. Example: bottom going from 1200 to 700 sets keyboardShown to true.
        findViewById(android.R.id.content).addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (oldBottom != 0 && bottom != 0 &&(oldBottom -bottom > 300)) {
                keyboardShown = true;
                scrollToFocusView();
            } else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > 300)) {
                keyboardShown = false;
                scrollToFocusView();
            }
        });
    }

    private void scrollToFocusView() {
        if(!keyboardShown|focusView==null) return;
        // The 50 ms delay lets the resized layout settle; the scroll aims at the parent row's Y
        // plus 40 px so the whole row shows.
        new Handler().postDelayed(() -> RegisterDetailsActivity.this.runOnUiThread(()->{
            scrollView.smoothScrollTo(0, (int) ((View) focusView.getParent()).getY()+40);
        }),50);
    }

    private void refreshRightButton() {
        // A non-empty message means some input is missing or invalid, so the next-step button is
        // hidden.
        if(StringUtils.isNoneEmpty(checkInput())){
            titleBar.hiddenRightCtv();
        }else {
            titleBar.showRightCtv();
        }
    }
}
