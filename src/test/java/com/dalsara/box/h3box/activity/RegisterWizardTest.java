/*
 * Robolectric tests of the registration wizard. The full test walks every step from UserActivity:
 * agreement, name, phone code, details with a photo from the album's camera cell, area and
 * illnesses, and skipping the contact. It then reopens the list and reads the saved user. The
 * other tests build a single step through step, with a prepared User in the intent, and check
 * refusals, the values carried to the next step, and finishing when the server is down or the
 * photo is missing. Each step hands the User on to the next in the intent extra
 * RegisterNameActivity.USER, and next(...) follows that chain.
 */
package com.dalsara.box.h3box.activity;

import static com.dalsara.box.h3box.activity.Screen.next;
import static com.dalsara.box.h3box.activity.Screen.shown;
import static com.dalsara.box.h3box.activity.Screen.tap;
import static com.dalsara.box.h3box.activity.Screen.tapInDialog;
import static com.dalsara.box.h3box.activity.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalsara.albumselector.ImageSelectorActivity;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.dialog.RegisterSelectorDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The registration wizard from the user list's register button to the new user in the list, and
 * the refusals and returns its steps rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterWizardTest {

    /**
     * Builds one step directly with edition "01" and the given user, skipping the earlier steps;
     * the name step gets a null user.
     */
    private static <T extends Activity> T step(Class<T> type, User user) {
        StandIns.pointAppAtThem();
        Intent intent = new Intent().putExtra("edition", "01").putExtra(RegisterNameActivity.USER, user);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A user as the details step leaves it. */
    private static User details() {
        User user = new User();
        user.setUserName("赵六");
        user.setUserSex("01");
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        user.setUserBirth(birth.getTimeInMillis());
        user.setUserHeight(170);
        user.setUserWeight(65);
        return user;
    }

    /** Asks for a code for phone and waits until the app counts down; the code as the phone shows it. */
    private static String smsCode(RegisterPasswordActivity password, String phone) {
        type(password, R.id.activity_register_psw_phone, phone);
        tap(password, "获取验证码");
        // the button counts down, disabled, once the app has the server's reply
        StandIns.waitFor(() -> !password.findViewById(R.id.activity_register_psw_validate_btn).isEnabled(), 10000);
        return StandIns.SERVER.getSmsCode(phone);
    }

    @Test
    public void registersUserWithPhotoWhoThenAppearsInTheList() throws Exception {
        StandIns.pointAppAtThem();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:00:00:00:07:01");
        Intent start = new Intent().putExtra("edition", "01");
        UserActivity users = Robolectric.buildActivity(UserActivity.class, start).setup().get();
        tap(users, "注册");
        UserAgreementActivity agreement = next(users, UserAgreementActivity.class);
        // The agreement's "next" button stays hidden until the terms are accepted.
        assertNull(shown(agreement, "下一步"));
        tap(agreement, "我已阅读并同意以上条款");
        tap(agreement, "下一步");
        RegisterNameActivity name = next(agreement, RegisterNameActivity.class);
        type(name, R.id.activity_name_register_name, "王小明");
        tap(name, "下一步");
        RegisterPasswordActivity password = next(name, RegisterPasswordActivity.class);
        type(password, R.id.activity_register_psw_validate, smsCode(password, "13900000701"));
        tap(password, "下一步");

        RegisterDetailsActivity details = next(password, RegisterDetailsActivity.class);
        details.findViewById(R.id.activity_details_register_sex_layout).performClick();
        shown(details, "");
        // The sex dialog's list is read from the static RegisterSelectorDialog.listView, and item
        // 0 is picked.
        shadowOf(RegisterSelectorDialog.listView).performItemClick(0);
        details.findViewById(R.id.activity_details_register_birthday_layout).performClick();
        tapInDialog("完成");
        type(details, R.id.activity_details_register_height_edit, "170");
        type(details, R.id.activity_details_register_weight_edit, "65");
        // the photo: the album's camera cell, and the camera writes the picture
        details.findViewById(R.id.activity_details_register_pic_layout).performClick();
        Intent pick = shadowOf(details).getNextStartedActivity();
        ImageSelectorActivity album = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        // The grid is the second child of the content's first child, and position 0 is the camera
        // cell.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        Intent camera = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bytes are written to the path the album put in EXTRA_OUTPUT, as the camera would;
        // the album's result then goes back to the details step.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{-1, -40, -1, -39});
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(details).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        tap(details, "下一步");

        RegisterMoreActivity more = next(details, RegisterMoreActivity.class);
        more.findViewById(R.id.activity_more_register_area).performClick();
        tapInDialog("完成");
        // The area dialog's preset choice gives this text, and code 110101 is saved for it.
        assertNotNull(shown(more, "北京市 市辖区 东城区"));
        type(more, R.id.activity_more_register_idcard, "11010519491231002X");
        more.findViewById(R.id.activity_more_register_sick).performClick();
        tapInDialog("高血压");
        tapInDialog("确定");
        tap(more, "下一步");
        RegisterRelationActivity relation = next(more, RegisterRelationActivity.class);
        tap(relation, "跳过并完成");
        tapInDialog("确  定");
        RegisterFinishActivity finish = next(relation, RegisterFinishActivity.class);
        assertNotNull(next(finish, HomeActivity.class));

        // A new list from the same intent shows the pad's users, loaded asynchronously, so the
        // test waits for the single row.
        UserActivity list = Robolectric.buildActivity(UserActivity.class, start).setup().get();
        RecyclerView view = list.findViewById(R.id.login_activity_layout);
        StandIns.waitFor(() -> view.getChildCount() == 1, 10000);
        User user = (User) view.getChildAt(0).getTag();
        assertEquals("王小明", user.getUserName());
        assertEquals("13900000701", user.getUserPhone());
        assertEquals("110101", user.getUserCity());
        assertEquals("[01]", String.valueOf(user.getUserSick()));
        // The local picture file is named after the saved user's id.
        assertTrue(user.getUserLocalPic().endsWith("_" + user.getId() + ".jpg"));
    }

    @Test
    public void refusesEmptyNameWrongCodeAndHeightOf300() {
        RegisterNameActivity name = step(RegisterNameActivity.class, null);
        tap(name, "下一步");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        RegisterPasswordActivity password = step(RegisterPasswordActivity.class, new User());
        String code = smsCode(password, "13900000702");
        // The sixth character becomes 1 if it was 0 and 0 otherwise, so the typed code always
        // differs: 123450 becomes 123451, and 123457 becomes 123450.
        type(password, R.id.activity_register_psw_validate, code.substring(0, 5) + (code.charAt(5) == '0' ? 1 : 0));
        tap(password, "下一步");
        StandIns.waitFor(() -> "验证码输入有误！".equals(ShadowToast.getTextOfLatestToast()), 10000);

        RegisterDetailsActivity details = step(RegisterDetailsActivity.class, details());
        assertNotNull(shown(details, "下一步"));
        type(details, R.id.activity_details_register_height_edit, "300");
        // A height of 300 is out of range, so "next" hides and no step starts.
        assertNull("next hides while a field is out of range", shown(details, "下一步"));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void detailsKeepPhotoAndIdCardOfEarlierPass() {
        User user = details();
        user.setUserPic("/sdcard/DCIM/photo.jpg");
        user.setUserIdcard("11010519491231002X");
        RegisterDetailsActivity details = step(RegisterDetailsActivity.class, user);
        tap(details, "下一步");
        // The photo and ID card already on the user pass unchanged to the next step.
        User passed = (User) next(details, RegisterMoreActivity.class).getIntent().getSerializableExtra(RegisterNameActivity.USER);
        assertEquals("/sdcard/DCIM/photo.jpg", passed.getUserPic());
        assertEquals("11010519491231002X", passed.getUserIdcard());
    }

    /**
     * The server out of service at the contact's code check gives a toast; out of service for the
     * photo, after the user was saved, the wizard still finishes.
     */
    @Test
    public void serverDownAtCodeCheckToastsAndAtPhotoUploadStillFinishes() throws Exception {
        StandIns.pointAppAtThem();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:00:00:00:07:05");
        long pad = PhoneUtil.getPadId();
        User user = details();
        user.setPadId(pad);
        user.setUserContact("李四");
        user.setContactPhone("13900000705");
        user.setContactType("01");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{-1, -40, -1, -39});
        user.setUserPic(photo.getPath());
        RegisterRelationActivity relation = step(RegisterRelationActivity.class, user);
        type(relation, R.id.activity_register_relation_validate, "123456");
        try {
            StandIns.SERVER.setDown(true);
            tap(relation, "完成");
            // With the server down, the contact code check fails and shows this toast.
            StandIns.waitFor(() -> "验证码有误！".equals(ShadowToast.getTextOfLatestToast()), 10000);
            StandIns.SERVER.setDown(false);

            // The code is cleared, and skipping the contact takes the path that saves without a
            // code check.
            type(relation, R.id.activity_register_relation_validate, "");
            tap(relation, "跳过并完成");
            tapInDialog("确  定");
            // the save answered, the server goes down before the app takes up the answer
            long until = System.currentTimeMillis() + 10000;
            while (!Portal.call("rest/transmit/getuserlist/" + pad, null).contains("赵六") && System.currentTimeMillis() < until) {
                Thread.sleep(20);
            }
            StandIns.SERVER.setDown(true);
            assertNotNull(next(relation, RegisterFinishActivity.class));
        } finally {
            // The server always comes back up, even when an assertion fails, so later tests find
            // it running.
            StandIns.SERVER.setDown(false);
        }
    }

    @Test
    public void photoGoneBySubmitStillFinishes() {
        StandIns.pointAppAtThem();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:00:00:00:07:04");
        User user = details();
        user.setPadId(PhoneUtil.getPadId());
        // A photo path with no file behind it, which the wizard must get past when it submits.
        user.setUserPic("/sdcard/DCIM/gone.jpg");
        RegisterRelationActivity relation = step(RegisterRelationActivity.class, user);
        tap(relation, "跳过并完成");
        tapInDialog("确  定");
        assertNotNull(next(relation, RegisterFinishActivity.class));
    }
}
