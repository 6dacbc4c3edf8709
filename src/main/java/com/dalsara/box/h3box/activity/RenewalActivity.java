/*
 * Shows a renewal notice that greets the user by the name passed in the intent and closes on
 * confirm.
 */
package com.dalsara.box.h3box.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 延期
 *
 */
public class RenewalActivity extends BaseActivity {

    /**
     * Intent extra key for the user's name.
     */
    public static final String NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal);
        String name = getIntent().getStringExtra(NAME);
        TextView text = findViewById(R.id.activity_renewal_text);
        StringBuilder builder =new StringBuilder();
        // An empty or missing name falls back to 用户, so the greeting always has a subject.
        builder.append(MessageFormat.format("尊敬的{0}，", StringUtils.isEmpty(name)?"用户":name));
        builder.append(getResources().getString(R.string.target_detail_renewal));
        text.setText(builder.toString());
        View button = findViewById(R.id.activity_renewal_confirm);
        button.setOnClickListener(v->finish());
    }
}
