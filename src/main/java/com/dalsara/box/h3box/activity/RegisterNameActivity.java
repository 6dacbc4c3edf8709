/*
 * First registration step. It takes the User from the intent or creates a new one, then lets the
 * user enter a name. Next checks the name before starting RegisterPasswordActivity with the User
 * and the edition extra. Back returns to UserAgreementActivity with the User and closes this
 * screen.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.entity.PressActionModeCallback;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * First step of the registration: the user's name. Every step hands the User on under USER.
 */
public class RegisterNameActivity extends BaseActivity {
    /**
     * The extra key that every registration step reads and writes, so a change here must hold for
     * all of them.
     */
    public static final String USER = "user";
    private EditText nameEdit;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_register);
        ActivityManager.getManager().addActivity(this);
        initViews();
        Serializable serializableExtra = getIntent().getSerializableExtra(USER);
        // The agreement screen passes null on a new registration.
        user = serializableExtra instanceof User ? (User) serializableExtra : new User();
        // A User coming back from a later step refills the name field.
        if (StringUtils.isNotEmpty(user.getUserName())) {
            nameEdit.setText(user.getUserName());
        }
    }

    private void initViews() {
        BGATitleBar titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setText(R.string.title_right_next);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                // Back sends the User with its name as last saved by Next. Text typed here but not
                // confirmed is not kept.
                Intent intent = new Intent(context, UserAgreementActivity.class);
                intent.putExtra("edition", getIntent().getStringExtra("edition"));
                intent.putExtra(USER, user);
                startActivity(intent);
                finish();
            }

            @Override
            public void onClickRightCtv() {
                super.onClickRightCtv();
                // Guards against a fast double tap starting the next step twice.
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    next();
                }
            }
        });
        nameEdit = findViewById(R.id.activity_name_register_name);
        nameEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
    }

    private void next() {
        // Trimmed, so leading and trailing spaces neither count toward the length nor fail the
        // pattern.
        String name = nameEdit.getText().toString().trim();
        String prompt = "";
        if (StringUtils.isEmpty(name)) {
            prompt = "请输入姓名";
        } else if (name.length() < 2 || name.length() > 10
                || !Pattern.compile("([\\u4e00-\\u9fa5]*|[a-zA-Z]*|[0-9]*)+").matcher(name).matches()) {
            // Reached for a length outside 2 to 10 chars, or for a character other than a Chinese
            // ideograph, Latin letter or digit. "张三a1" passes, while "Li Ming" fails on its space.
            prompt = "请输入有效的姓名";
        }
        // An empty prompt means the name passed.
        if (StringUtils.isNotEmpty(prompt)) {
            Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name goes into the User only after it passes.
        user.setUserName(name);
        // Stays open behind the next steps; RegisterFinishActivity closes it.
        Intent intent = new Intent(context, RegisterPasswordActivity.class);
        intent.putExtra(USER, user);
        intent.putExtra("edition", getIntent().getStringExtra("edition"));
        startActivity(intent);
    }
}
