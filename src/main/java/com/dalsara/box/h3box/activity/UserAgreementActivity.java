/*
 * Shows the service agreement as HTML text with an image bullet and lets the user continue only
 * after ticking the agree box. The check box listener and onCreate both call updateRightButton,
 * which shows the title bar's right button only while the box is checked. The right button
 * forwards the edition extra and the user read from the intent to RegisterNameActivity. When this
 * screen is opened from UserActivity.onRegister no user extra is set, so that user is null. The
 * left button returns to UserActivity with the same edition.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.h3box.R;

import java.io.Serializable;
import java.text.MessageFormat;

public class UserAgreementActivity extends BaseActivity {
    private User user;
    private BGATitleBar titleBar;
    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_user);
        initViews();
        ActivityManager.getManager().addActivity(this);
        Serializable serializable = getIntent().getSerializableExtra(RegisterNameActivity.USER);
        // The instanceof test is false for null, so user is left null when the extra is missing or
        // has another type.
        if (serializable != null && serializable instanceof User) {
            this.user = (User) serializable;
        }
        // Runs after initViews has assigned both views, so the right button starts hidden unless
        // the box is already checked.
        updateRightButton();
    }

    private void initViews() {
        TextView textView = findViewById(R.id.activity_agreement_user_info);
        int bulletPoint = R.drawable.nullimg;
        String source = "<img src=\"{0}\"/><font color=\"#222222\">服务须知</font><br/>" +
                "<img src=\"{0}\"/>为保护用户的合法权益，请您在使用本产品前务必仔细阅读我们随附本产品提供的说明书和本免责声明（以下合称“产品文件”）。示例公司（以下简称“示例公司”）保留对产品文件不时进行更新的权利。请您务必按照产品文件的要求使用及操作本产品。<br/>" +
                "<img src=\"{0}\"/><font color=\"#222222\">仪器检测</font><br/>" +
                "<img src=\"{0}\"/>1、本产品为多功能检测仪器，主要针对健康人群监测身体状况，其提供的检验结果和分析建议不能代替医院诊断结果。如有任何身体不适症状，用户应及时就医。<br/>" +
                "<img src=\"{0}\"/>2、本产品并非医用治疗仪器，不能通过使用本产品达到治疗或急救目的。因用户未及时寻求医院治疗导致任何后果的，示例公司将不承担任何责任。<br/>" +
                "<img src=\"{0}\"/><font color=\"#222222\">服务条款</font><br/>" +
                "<img src=\"{0}\"/>1、一旦开始使用本产品，即视为您已阅读、理解、认可和接受本产品的说明书及免责声明的全部条款和内容。用户承诺仅出于正当目的使用本产品，并对自已的行为及因此而产生的所有后果负责。<br/>" +
                "<img src=\"{0}\"/>2、在使用本产品的过程中，请您务必严格遵守并执行产品文件的要求。对于违反产品文件所提示的使用行为或不可抗力等因素导致的一切人身伤害、事故、财产损失、法律纠纷，及其他一切造成利益冲突的不利事件，均由用户自行承担相关责任和损失。<br/>" +
                "<img src=\"{0}\"/>3、示例公司保留对产品文件的最终解释权。";
        // MessageFormat writes the drawable resource id as decimal text into every {0} image
        // source, and the image getter parses it back to an int to load the drawable. A source
        // that is not a number would make parseInt throw.
        textView.setText(Html.fromHtml(MessageFormat.format(source, String.valueOf(bulletPoint)), (String source_) -> {
            int source_id = Integer.parseInt(source_);
            Drawable drawable = getResources().getDrawable(source_id);//源中字符表示的图片
            // The bounds give each bullet a width of 0 and a height of 12 (from 20 to 32).
            drawable.setBounds(0, 20, 0, 32);
            return drawable;
        }, null));
        agreeCheckBox = findViewById(R.id.activity_agreement_user_check);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateRightButton();
        });
        titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    super.onClickLeftCtv();
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("edition", getIntent().getStringExtra("edition"));
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onClickRightCtv() {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    super.onClickRightCtv();
                    Intent intent = new Intent(context, RegisterNameActivity.class);
                    intent.putExtra("edition", getIntent().getStringExtra("edition"));
                    intent.putExtra(RegisterNameActivity.USER, user);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void updateRightButton() {
        if (agreeCheckBox != null) {
            if (agreeCheckBox.isChecked()) {
                titleBar.showRightCtv();
            } else {
                titleBar.hiddenRightCtv();
            }
        }
    }
}
