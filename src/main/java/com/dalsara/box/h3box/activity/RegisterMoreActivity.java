/*
 * Registration screen for region, address, ID card and diseases. It edits the User received from
 * the previous step and passes it on. The disease options come from a string array, with codes
 * taken from their positions. SickDialog and the city picker write codes to the User, while the
 * screen shows names. Back returns to RegisterDetailsActivity with the User. Next checks the ID
 * card, then starts RegisterRelationActivity. The User must arrive in the intent, because the
 * pickers and Next write to it directly.
 */
package com.dalsara.box.h3box.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dalsara.box.core.ActivityManager;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.IDCardUtils;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.dialog.SickDialog;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.entity.Sick;
import com.dalsara.box.h3box.view.CityPickerView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The optional registration step: address, ID card and diseases. Codes go to the User, names to
 * the screen.
 */
public class RegisterMoreActivity extends BaseActivity {
    private TextView areaText;
    private EditText addrEdit;
    private EditText idCardEdit;
    private TextView sickText;
    /**
     * Rebuilt on each tap on the area. It is kept in a field because the picker callbacks, created
     * before it exists, call it.
     */
    private CityPickerView cityPicker;
    /**
     * Every disease offered, as code and name, in array order. showSicks and SickDialog both read
     * it.
     */
    private List<Sick> sicks = new ArrayList<>();
    /**
     * Handed between steps as an intent extra, so each screen works on its own deserialized copy.
     * Edits made here reach the other screens only through the extras sent from here.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_register);
        ActivityManager.getManager().addActivity(this);
        // The array order decides the codes, so the third entry is "03". Reordering or inserting
        // entries in the resource changes what codes already stored mean.
        String[] sickNames = getResources().getStringArray(R.array.register_more_sick);
        for (int i = 0; i < sickNames.length; i++) {
            // Codes are the two-digit positions in the array, from "01".
            sicks.add(new Sick(StringUtils.leftPad(String.valueOf(i + 1), 2, "0"), sickNames[i]));
        }
        // The views must exist before the User's values are put into them below.
        initViews();
        Serializable serializableExtra = getIntent().getSerializableExtra(RegisterNameActivity.USER);
        // Without a User extra, the fields stay empty and user stays null.
        if (serializableExtra instanceof User) {
            user = (User) serializableExtra;
            addrEdit.setText(user.getUserAddr());
            idCardEdit.setText(user.getUserIdcard());
            // The area text is not filled here; it is set only after a pick in the city picker.
            showSicks(user.getUserSick());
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
                // Back builds the previous step anew instead of relying on the back stack. It
                // carries the region and disease picks already written to the User. The address
                // and ID card typed here are saved only by Next, so they are not carried back.
                Intent intent = new Intent(context, RegisterDetailsActivity.class);
                intent.putExtra(RegisterNameActivity.USER, user);
                // The edition extra is passed through every step unchanged.
                intent.putExtra("edition", getIntent().getStringExtra("edition"));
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
        addrEdit = findViewById(R.id.activity_more_register_addr);
        addrEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        idCardEdit = findViewById(R.id.activity_more_register_idcard);
        idCardEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        areaText = findViewById(R.id.activity_more_register_area);
        areaText.setOnClickListener(v -> showCityPicker());
        sickText = findViewById(R.id.activity_more_register_sick);
        // SickDialog gets every option plus the User's current codes. The items it returns replace
        // the User's whole disease list as codes.
        sickText.setOnClickListener(v -> new SickDialog(context, picked -> {
            List<String> codes = new ArrayList<>();
            for (Sick sick : picked) {
                codes.add(sick.getTypeCode());
            }
            user.setUserSick(codes);
            showSicks(codes);
        }, sicks, user.getUserSick()).show());
    }

    private void showCityPicker() {
        // On confirm, the picker is dismissed and the three selected indexes are handed to
        // cityPicker, which ends in the select listener below.
        OptionsPickerView.Builder pickerBuilder = new OptionsPickerView.Builder(context, (options1, options2, options3, v) -> {
            cityPicker.dismiss();
            cityPicker.onOptionsSelect(options1, options2, options3, v);
        }).setLayoutRes(R.layout.pickerview_custom_city, v -> v.findViewById(R.id.tv_finish)
                .setOnClickListener(view -> cityPicker.returnData()))
                .isDialog(true)
                .isCenterLabel(false)
                .setContentTextSize(24)
                .setLineSpacingMultiplier(2)
                .setDividerColor(Color.TRANSPARENT)
                .setTextColorCenter(getResources().getColor(R.color.primary_blue))
                .setTextColorOut(getResources().getColor(R.color.primary_secondary));
        // A new picker is built from this builder on every tap.
        cityPicker = new CityPickerView(pickerBuilder);
        cityPicker.setCityPicker(cityPicker);
        // The picker opens at the User's stored province, region and city codes.
        cityPicker.setCurrentItem(user.getUserProvince(), user.getUserRegion(), user.getUserCity());
        cityPicker.setCitySelectListener((province, region, city) -> {
            // Codes are stored as strings. A level the pick leaves empty becomes null.
            user.setUserProvince(province == null ? null : String.valueOf(province.getRegCode()));
            user.setUserRegion(region == null ? null : String.valueOf(region.getRegCode()));
            user.setUserCity(city == null ? null : String.valueOf(city.getRegCode()));
            // join writes null as an empty string, and trim removes the spaces left at the ends by
            // missing levels. A province alone therefore shows with no trailing space.
            areaText.setText(StringUtils.join(new Object[]{province, region, city}, " ").trim());
        });
        cityPicker.show();
    }

    /**
     * Names follow the array order, not the order of the codes. Codes matching no option are
     * dropped.
     */
    private void showSicks(List<String> codes) {
        List<String> names = new ArrayList<>();
        if (!ListUtil.isEmpty(codes)) {
            for (Sick sick : sicks) {
                if (codes.contains(sick.getTypeCode())) {
                    names.add(sick.getTypeName());
                }
            }
        }
        // No codes shows empty text. Names are joined with the Chinese enumeration comma.
        sickText.setText(StringUtils.join(names, "、"));
    }

    private void next() {
        // An empty ID card is allowed and is stored as "". A non-empty one must pass
        // IDCardValidate, whose "" means valid.
        String idCard = idCardEdit.getText().toString().trim();
        try {
            if (StringUtils.isNotEmpty(idCard) && StringUtils.isNotEmpty(IDCardUtils.IDCardValidate(idCard))) {
                Toast.makeText(context, "请核查身份证信息", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            // A ParseException is only printed, and the flow goes on to save the ID card.
            e.printStackTrace();
        }
        // The ID card and address are read from the fields only here, so only Next puts them into
        // the User.
        user.setUserIdcard(idCard);
        user.setUserAddr(addrEdit.getText().toString().trim());
        // Stays open behind the next step; RegisterFinishActivity closes it.
        Intent intent = new Intent(context, RegisterRelationActivity.class);
        intent.putExtra(RegisterNameActivity.USER, user);
        intent.putExtra("edition", getIntent().getStringExtra("edition"));
        startActivity(intent);
    }
}
