/*
 * Runs the user-picking flow against the test server. onPad saves users for one Bluetooth address
 * and returns the last id. userList opens UserActivity for an edition and waits for the list rows.
 * Screen's tap and next step through the following activities. Each test sets its own address, so
 * users saved by one test don't appear in another's list. The last test checks User's ordering and
 * equality without any screen.
 */
package com.dalsara.box.h3box.activity;

import static com.dalsara.box.h3box.activity.Screen.next;
import static com.dalsara.box.h3box.activity.Screen.shown;
import static com.dalsara.box.h3box.activity.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.UserService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking who is measured: the pad's users from the server, the intro, the renewal notice and
 * the register button, each pad (Bluetooth address) with its own users.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * The adapter address is set before PhoneUtil.getPadId() is read for every saved user. An
     * empty name is saved through saveVisitorInfo as a guest; any other name goes through
     * saveUserInfo. Returns the id of the last name, or 0 when none are given.
     */
    private static long onPad(String address, String... names) {
        StandIns.pointAppAtThem();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(address);
        long id = 0;
        for (String name : names) {
            User user = new User();
            user.setPadId(PhoneUtil.getPadId());
            user.setUserName(name);
            UserService service = RetrofitManager.builder().getService(UserService.class);
            // toBlocking().single() makes each save finish before the next starts and before any
            // screen loads the list.
            id = (name.isEmpty() ? service.saveVisitorInfo(user.getJsonMap()) : service.saveUserInfo(user.getJsonMap())).toBlocking().single();
        }
        return id;
    }

    private static UserActivity userList(String edition, int shown) {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("edition", edition)).setup().get();
        RecyclerView list = activity.findViewById(R.id.login_activity_layout);
        // getChildCount counts the rows the RecyclerView has laid out, not the adapter's items.
        StandIns.waitFor(() -> list.getChildCount() == shown, 10000);
        return activity;
    }

    @Test
    public void picksUserFromHomeAndLandsInPortal() {
        // Three saves, one of them a guest, so id is the last user's.
        long id = onPad("00:00:00:00:06:01", "张三", "", "李四");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home button is found by the tag "02", the same value as the edition this list shows.
        home.findViewById(android.R.id.content).findViewWithTag("02").performClick();
        UserActivity users = next(home, UserActivity.class);
        RecyclerView list = users.findViewById(R.id.login_activity_layout);
        // Three users were saved but two rows are expected, because the guest is not listed in
        // this edition.
        StandIns.waitFor(() -> list.getChildCount() == 2, 10000);
        assertNull("guests are left out", shown(users, "游客"));
        tap(users, "李四");
        IntroActivity intro = next(users, IntroActivity.class);
        // Two pages of the intro, then its last button.
        tap(intro, "下一步");
        tap(intro, "下一步");
        tap(intro, "立即体验");
        assertNotNull(next(intro, MainActivity.class));
        // The tapped user, the last one saved, becomes the app's current user.
        assertEquals(Long.valueOf(id), App.getApplication().getCurrentUser().getId());

        // A second pass with the same user goes straight to MainActivity.
        UserActivity again = userList("02", 2);
        tap(again, "李四");
        assertNotNull("the intro shows once a user", next(again, MainActivity.class));
    }

    @Test
    public void expiredMemberSeesRenewalAndGuestGetsBaseEdition() {
        long id = onPad("00:00:00:00:06:02", "张三", "李四");
        // The server's record for the last user is changed so that picking that user leads to the
        // renewal notice.
        StandIns.SERVER.markUser(id, "99", null);
        UserActivity extended = userList("02", 2);
        tap(extended, "李四");
        RenewalActivity renewal = next(extended, RenewalActivity.class);
        // The notice includes the user's name.
        assertNotNull(shown(renewal, "尊敬的李四，您的会员服务已到期，为了不影响您继续使用健康检测服务，请及时联系客服办理续费。"));
        tap(renewal, "我知道了");
        assertTrue(renewal.isFinishing());

        // The record is changed again, and the base edition "01" list offers a 游客 entry even
        // though this pad has no guest saved.
        StandIns.SERVER.markUser(id, null, "02");
        UserActivity base = userList("01", 2);
        tap(base, "游客");
        assertNotNull(next(base, BaseAnalysisActivity.class));
    }

    @Test
    public void registerRefusedAtTheServersLimit() {
        onPad("00:00:00:00:06:03", "张三", "李四");
        // The limit equals the number of users already saved, so the next registration is over it.
        StandIns.SERVER.setRegisterLimit(PhoneUtil.getPadId(), 2);
        UserActivity users = userList("01", 2);
        tap(users, "注册");
        // The refusal arrives as a toast once the server answers, so the test waits for it instead
        // of reading it at once.
        StandIns.waitFor(() -> "已达注册上限".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused registration leaves the screen in place.
        assertNull(shadowOf(users).getNextStartedActivity());
    }

    /** The list compares users by id, then picture: a sort agrees both ways, a new picture counts, an unsaved user equals none. */
    @Test
    public void usersOrderByIdThenPicture() {
        User[] users = new User[3];
        for (int i = 0; i < 3; i++) {
            users[i] = new User();
            // users[0] and users[1] share id 1 and differ only in their picture; users[2] has id
            // 2.
            users[i].setId(i < 2 ? 1L : 2L);
            users[i].setUserLocalPic(i == 1 ? "c.jpg" : "a.jpg");
        }
        List<User> sorted = new ArrayList<>(Arrays.asList(users[2], users[1], users[0]));
        // The list is sorted from reversed order: id 1 comes before id 2, and within id 1 "a.jpg"
        // comes before "c.jpg", giving 0, 1, 2.
        Collections.sort(sorted);
        assertTrue(sorted.get(0) == users[0] && sorted.get(1) == users[1] && sorted.get(2) == users[2]);
        // Equal ids with different pictures still compare as different, so a changed picture
        // counts as a change to the list.
        assertNotEquals(0, ListUtil.compareTo(new User[]{users[1]}, new User[]{users[0]}));
        // A User with no id set does not equal a saved one.
        assertFalse(new User().equals(users[0]));
    }

    @Test
    public void noBluetoothAddressShowsError() {
        StandIns.pointAppAtThem();
        // With no adapter address the pad has no id to load users for.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(null);
        UserActivity users = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Advances the looper clock by 10 s and runs the delayed tasks due in that time, including
        // whatever posts the error view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shown(users, "网络设置").isShown());
    }
}
