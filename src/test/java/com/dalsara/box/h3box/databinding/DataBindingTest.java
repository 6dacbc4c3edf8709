/*
 * Checks that data-bound layouts show bound values and route clicks. Each test builds an activity,
 * view or binding, then shown idles the main looper so pending bindings run and finds the text
 * view showing a given text. clickAndGetStarted taps a view and returns the intent the activity
 * started. The last test inflates the device error layout directly and records which event method
 * each button calls.
 */
package com.dalsara.box.h3box.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsara.box.core.entity.Time;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.HelpActivity;
import com.dalsara.box.h3box.activity.HomeActivity;
import com.dalsara.box.h3box.activity.SettingActivity;
import com.dalsara.box.h3box.activity.UserActivity;
import com.dalsara.box.h3box.dialog.AppointmentDialog;
import com.dalsara.box.h3box.head.HeadUpdateControl;
import com.dalsara.box.h3box.viewevent.DeviceErrorEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each bound layout as the app inflates it: values set on the binding reach its views once the
 * main looper runs the pending bindings, and clicks on wired views reach the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Before
    public void pointAppAtStandIns() {
        StandIns.pointAppAtThem();
    }

    /** Runs the pending bindings, then finds the text view under root whose text is text. */
    private static View shown(View root, String text) {
        // Bindings are applied on the main looper, so idling it first puts the bound values into
        // the views before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        return view;
    }

    /**
     * Depth-first search that returns the first match in child order. Buttons also match, since
     * they are TextViews. Returns null when no view shows exactly text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The ViewGroup test sits in the loop condition, so a leaf view skips the loop and returns
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent clickAndGetStarted(Activity activity, View view) {
        view.performClick();
        // Gives null when the click started no activity, which would make the callers'
        // getComponent or getAction calls throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsDateAndEditionButtonOpensUserList() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The date as Time formats it for today must appear, and it must be in the day view.
        TextView day = (TextView) shown(root, new Time(Calendar.getInstance()).getDate());
        assertEquals(R.id.activity_home_day, day.getId());
        // The edition button is found by its tag "02", and the same value must travel on as the
        // edition extra.
        Intent next = clickAndGetStarted(activity, root.findViewWithTag("02"));
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("02", next.getStringExtra("edition"));
    }

    @Test
    public void settingShowsWifiNameAndOpensDateSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The Wi-Fi name field must show 未连接 in the test environment.
        shown(root, "未连接");
        assertEquals(Settings.ACTION_DATE_SETTINGS, clickAndGetStarted(activity, shown(root, "日期设置")).getAction());
    }

    @Test
    public void helpAppointmentButtonOpensDialog() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        shown(activity.getWindow().getDecorView(), "预约回电").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppointmentDialog);
    }

    @Test
    public void userListHidesArrowsAndBackReturnsHome() {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        View back = shown(root, "返回");
        // The list's parent row holds the arrows. Its first child must be invisible rather than
        // gone, so it still keeps its place.
        ViewGroup listRow = (ViewGroup) activity.findViewById(R.id.login_activity_layout).getParent();
        assertEquals(View.INVISIBLE, listRow.getChildAt(0).getVisibility());
        assertEquals(HomeActivity.class.getName(), clickAndGetStarted(activity, back).getComponent().getClassName());
    }

    @Test
    public void statusBarHeadShowsToday() {
        HeadUpdateControl head = new HeadUpdateControl(RuntimeEnvironment.getApplication());
        // The pattern uses unpadded month and day, so it has to match the head's own format
        // exactly.
        shown(head, new SimpleDateFormat("yyyy年M月d日").format(new Date()));
    }

    @Test
    public void deviceErrorButtonsCallTheirEvents() {
        List<String> calls = new ArrayList<>();
        // The layout is inflated without a parent or activity, so only the binding and the event
        // set on it are involved.
        DeviceErrorBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), R.layout.device_error, null, false);
        binding.setEvent(new DeviceErrorEvent() {
            @Override
            public void call(View v) {
                calls.add("call");
            }

            @Override
            public void online(View v) {
                calls.add("online");
            }
        });
        // The buttons are clicked first by their visible text, then through the binding's fields.
        // Each pair adds call then online, giving the four entries asserted below.
        shown(binding.getRoot(), "预约回电").performClick();
        shown(binding.getRoot(), "在线客服").performClick();
        // each of the binding's buttons calls the handler it is named for
        ((View) ReflectionHelpers.getField(binding, "callButton")).performClick();
        ((View) ReflectionHelpers.getField(binding, "onlineButton")).performClick();
        assertEquals("[call, online, call, online]", calls.toString());
    }
}
