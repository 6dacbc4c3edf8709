/*
 * Shows a completion screen at the end of registration. It closes the registration screens still
 * open through ActivityManager and, after 3 seconds, opens HomeActivity with the same edition
 * extra and finishes itself.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.h3box.R;

import java.io.Serializable;

public class RegisterFinishActivity extends BaseActivity {

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finish);

        Serializable serializableExtra = getIntent().getSerializableExtra(RegisterNameActivity.USER);
        if(serializableExtra!=null && serializableExtra instanceof User){
            user=(User) serializableExtra;
        }
        //注销之前activity
        ActivityManager.getManager().finishActivity(RegisterNameActivity.class);
        ActivityManager.getManager().finishActivity(RegisterPasswordActivity.class);
        ActivityManager.getManager().finishActivity(RegisterMoreActivity.class);
        ActivityManager.getManager().finishActivity(RegisterDetailsActivity.class);
        ActivityManager.getManager().finishActivity(RegisterRelationActivity.class);
        ActivityManager.getManager().finishActivity(UserAgreementActivity.class);
        handler.postDelayed(() -> {
            jumpToHome();
        },3000);
    }

    /**
     * The field initializer runs before onCreate, so the handler exists when the delayed jump is
     * posted.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before the 3 s opens no home screen.
        handler.removeCallbacksAndMessages(null);
    }
    private void jumpToHome() {
        // The edition extra is passed on so the home screen gets the same value the registration
        // flow carried.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("edition",getIntent().getStringExtra("edition"));
        RegisterFinishActivity.this.context.startActivity(intent);
        finish();
    }
}
