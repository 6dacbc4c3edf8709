/*
 * Shows the device's user list as a horizontally paged carousel, lets a tap pick the active user
 * and records the choice on the server, and offers registration, Wi-Fi settings and a way back
 * home. onResume runs loadUserList, which shows the loading view, starts a 10-second timeout and
 * asks the server for the list; a usable result goes through initUserListView, which filters users
 * and builds the adapter. Every view change goes through setViewState, which runs on the UI thread
 * and is the only writer of the shared loading flag. That flag decides whether loadTimeoutTask and
 * handleLoadError may switch to the error view. scrollOffset, summed from scroll deltas, drives
 * snapping to 364-pixel items and the left and right arrows.
 */
package com.dalsara.box.h3box.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.ActivityUserBinding;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.UserService;
import com.dalsara.box.h3box.service.Update;
import com.dalsara.box.h3box.util.ErrorUtils;
import com.dalsara.box.h3box.view.GalleryAdapter;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserActivity extends com.dalsara.albumselector.base.BaseActivity {
    public static final int VIEW_STATE_UNKNOWN = -1;
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;
    public static final String REGISTER = "register";
    protected Context context;
    private ActivityUserBinding binding;
    private RecyclerView userList;
    private GalleryAdapter adapter;
    private User[] users;
    private boolean baseEdition;
    private Handler handler;
    private boolean loading;
    /**
     * Horizontal scroll position in pixels, summed from onScrolled deltas; initUserListView resets
     * it to 0 when a new list is shown.
     */
    private int scrollOffset = 0;
    /**
     * Posted by startLoadTimeout with a 10000 ms delay. Because it checks loading when it fires,
     * any state set before then, such as content, turns it into a no-op.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                setViewState(VIEW_STATE_ERROR);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user);
        binding.setHandlers(this);
        handler = new Handler();
        BGATitleBar titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                back(null);
            }
        });
        binding.setFirstVisibility(View.INVISIBLE);
        // Only the exact extra "01" selects the base edition; a missing or different value selects
        // the extended one, which also switches the title text.
        baseEdition = "01".equals(getIntent().getStringExtra("edition"));
        titleBar.setTitleText(baseEdition ? R.string.activity_home_analysis_base : R.string.activity_home_analysis_extends);
        binding.setLeftVisibility(View.INVISIBLE);
        binding.setRightVisibility(View.INVISIBLE);
        userList = findViewById(R.id.login_activity_layout);
        userList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        userList.setLayoutManager(layout);
        // Snapping and the arrows depend only on scrollOffset, so the 364 here must stay equal to
        // the one used in left, right and refreshScrollArrows.
        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // snap to the nearest 364px item boundary
                    int remainder = scrollOffset % 364;
                    // Example: an offset of 500 leaves remainder 136, so the list scrolls back 136
                    // to 364; 600 leaves 236 and scrolls forward 128 to 728. The smooth scroll
                    // ends idle again with remainder 0, and only then are the arrows refreshed.
                    if (remainder == 0) {
                        refreshScrollArrows();
                    } else if (remainder < 182) {
                        recyclerView.smoothScrollBy(-remainder, 0);
                    } else {
                        recyclerView.smoothScrollBy(364 - remainder, 0);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The arrows are hidden during a drag and shown again only after the list
                    // settles on an item boundary.
                    binding.setLeftVisibility(View.INVISIBLE);
                    binding.setRightVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
            }
        });
        setViewState(VIEW_STATE_LOADING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but loadUserList sends a request only when no list is held yet or
        // the register flag is set.
        loadUserList();
        checkAppUpdate();
    }

    /**
     * Starts an update check only on API 23 or later and only when the battery capacity is above
     * 15 percent; on older versions no check is made.
     */
    private void checkAppUpdate() {
        if (Build.VERSION.SDK_INT >= 23) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            //检测电量大于15%
            if (batteryLevel > 15) {
                new Update().checkUpdate(context, false, false);
            }
        }
    }

    /**
     * Treats three items as fitting on screen. Example: with 5 users and an offset of 728, the
     * level is 2, so the left arrow shows and the right one hides because 2 + 3 >= 5. With three
     * users or fewer, both arrows stay hidden.
     */
    private void refreshScrollArrows() {
        if (users != null && users.length > 3) {
            int offsetLevel = scrollOffset / 364;
            binding.setLeftVisibility(offsetLevel <= 0 ? View.INVISIBLE : View.VISIBLE);
            binding.setRightVisibility(offsetLevel + 3 >= users.length ? View.INVISIBLE : View.VISIBLE);
        } else {
            binding.setLeftVisibility(View.INVISIBLE);
            binding.setRightVisibility(View.INVISIBLE);
        }
    }

    /**
     * The request runs on the IO scheduler with no observeOn, so the callbacks run off the main
     * thread, which is why the toast is posted with runOnUiThread. On "01" it sets the register
     * flag, so the next loadUserList refetches the list after registration.
     */
    public void onRegister(View view) {
        if (!DoubleClickUtils.isFastDoubleClick()) {
            RetrofitManager.builder().getService(UserService.class).queryRegisterStatus(PhoneUtil.getPadId())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            (flag) -> {
                                if ("01".equals(flag)) {
                                    Intent intent = new Intent(view.getContext(), UserAgreementActivity.class);
                                    intent.putExtra("edition", getIntent().getStringExtra("edition"));
                                    SPUtils.pushBoolean(REGISTER, true);
                                    view.getContext().startActivity(intent);
                                } else {
                                    runOnUiThread(() -> Toast.makeText(context, "已达注册上限", Toast.LENGTH_SHORT).show());
                                }
                            },
                            e -> handleLoadError(e)
                    );
        }
    }

    /**
     * Scrolls by exactly one item width, so the idle snap finds remainder 0 and then refreshes the
     * arrows.
     */
    public void left(View view) {
        binding.setLeftVisibility(View.INVISIBLE);
        binding.setRightVisibility(View.INVISIBLE);
        userList.smoothScrollBy(-364, 0);
    }

    public void right(View view) {
        binding.setLeftVisibility(View.INVISIBLE);
        binding.setRightVisibility(View.INVISIBLE);
        userList.smoothScrollBy(364, 0);
    }

    public void wifiSetting(View view) {
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiSettingsIntent.putExtra(":settings:show_fragment_as_subsetting", true);
        startActivity(wifiSettingsIntent);
    }

    /**
     * Also called from the title bar's left button with a null view, which this method never
     * reads.
     */
    public void back(View view) {
        startActivity(new Intent(context, HomeActivity.class));
        finish();
    }

    /**
     * The loading view and the timeout are only used when no users are held, so a refresh of a
     * list already on screen shows no spinner. Removing the earlier callback first keeps a single
     * pending timeout.
     */
    private void startLoadTimeout() {
        if (ArrayUtils.isEmpty(users)) {
            setViewState(VIEW_STATE_LOADING);
            handler.removeCallbacks(loadTimeoutTask);
            handler.postDelayed(loadTimeoutTask, 10000);
        }
    }

    /**
     * A result is accepted if it is fresh, or if it is a cached one while the register flag is
     * set. The list is replaced only when the result is non-empty and ListUtil.compareTo reports a
     * difference. The register flag is cleared only after such a replacement.
     */
    private void loadUserList() {
        boolean register = SPUtils.getBoolean(REGISTER);
        if (users == null || register) {
            startLoadTimeout();
            long padId = PhoneUtil.getPadId();
            // With a negative pad id the error is reported and no request is sent. The loading
            // view stays until loadTimeoutTask switches it to the error view.
            if (padId < 0) {
                ErrorUtils.sendErrorinfo("-1", "002", "蓝牙地址获取错误");
            } else {
                RetrofitManager.builder().getService(UserService.class, true, true).getList(padId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (cacheResult) -> {
                                    if ((!cacheResult.isCache() || register) && cacheResult != null && cacheResult.getResultModel() != null) {
                                        if (cacheResult.getResultModel().length != 0 && ListUtil.compareTo(users, cacheResult.getResultModel()) != 0) {
                                            users = cacheResult.getResultModel();
                                            initUserListView();
                                            SPUtils.pushBoolean(REGISTER, false);
                                        }
                                        // The content state is set even when the list is
                                        // unchanged, which clears loading so loadTimeoutTask does
                                        // nothing.
                                        setViewState(VIEW_STATE_CONTENT);
                                    }
                                },
                                e -> handleLoadError(e)
                        );
            }
        }
    }

    /**
     * A null or empty list becomes a one-slot array holding null, so the code below always has
     * length at least 1. In the extended edition, a list of at most one entry shows the first-use
     * view and stops there, even if that entry is a real user. Longer lists lose null entries and
     * entries whose account status is "02". They are scanned from the end so that removals do not
     * shift entries not yet visited. The base edition keeps every entry.
     */
    public void initUserListView() {
        if (ArrayUtils.isEmpty(users)) {
            users = new User[1];
        }
        scrollOffset = 0;
        if (!baseEdition) {
            if (users.length <= 1) {
                binding.setFirstVisibility(View.VISIBLE);
                binding.setRegisterVisibility(View.INVISIBLE);
                setViewState(VIEW_STATE_CONTENT);
                return;
            } else {
                for (int i = users.length - 1; i >= 0; i--) {
                    User user = users[i];
                    if (user == null || "02".equals(user.getAccountStatus())) {
                        users = ArrayUtils.remove(users, i);
                    }
                }
            }
        }
        if (users.length != 0) {
            binding.setFirstVisibility(View.INVISIBLE);
            binding.setRegisterVisibility(View.VISIBLE);
            adapter = new GalleryAdapter(context, users);
            // In the extended edition a user whose VIP value is "99" opens RenewalActivity with
            // the user name and makes no server call; everyone else goes through updateUserId.
            adapter.setItemClickListener((v) -> {
                if (!DoubleClickUtils.isFastDoubleClick() && v != null && v.getTag() != null) {
                    User user = (User) v.getTag();
                    if (!baseEdition && StringUtils.isNotEmpty(user.getUserVip()) && "99".equals(user.getUserVip())) {
                        Intent intent = new Intent(context, RenewalActivity.class);
                        intent.putExtra("name", user.getUserName());
                        context.startActivity(intent);
                    } else {
                        // The current user is set before the server confirms. Only flag 1 moves
                        // on; anything else, or an error, shows the error view.
                        App.getApplication().setCurrentUser(user);
                        Log.d("user", "net" + System.currentTimeMillis());
                        RetrofitManager.builder().getService(UserService.class)
                                .updateUserId(PhoneUtil.getPadId(), App.getApplication().getCurrentUser().getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((flag) -> {
                                            Log.d("user", "updateUserId" + System.currentTimeMillis());
                                            if (flag == 1) {
                                                // In the extended edition, users with status "02"
                                                // were already filtered out above, so this branch
                                                // only runs in the base edition.
                                                if ("02".equals(user.getAccountStatus())) {
                                                    Intent intent = new Intent(context, BaseAnalysisActivity.class);
                                                    context.startActivity(intent);
                                                    finish();
                                                } else {
                                                    // The intro is shown at most once per user id, keyed
                                                    // by "1V" plus the id. It is skipped when that key
                                                    // is already set or the edition's intro array is
                                                    // empty, and in that case the edition's analysis or
                                                    // main screen opens directly.
                                                    String introName = "1V" + user.getId();
                                                    if (!SPUtils.getBoolean(introName)) {
                                                        int introRes = baseEdition ? R.array.activity_intro_01_user : R.array.activity_intro_02_user;
                                                        String[] texts = getResources().getStringArray(introRes);
                                                        if (texts != null && texts.length > 0) {
                                                            Intent intent = new Intent(context, IntroActivity.class);
                                                            intent.putExtra("introName", introName);
                                                            intent.putExtra("introExit", IntroActivity.INTRO_EXIT_SLIDE);
                                                            intent.putExtra("introSlides", introRes);
                                                            intent.putExtra("introSkip", baseEdition ? BaseAnalysisActivity.class.getName() : MainActivity.class.getName());
                                                            context.startActivity(intent);
                                                            finish();
                                                            return;
                                                        }
                                                    }
                                                    Intent intent = new Intent(context, baseEdition ? BaseAnalysisActivity.class : MainActivity.class);
                                                    context.startActivity(intent);
                                                    finish();
                                                }
                                            } else {
                                                setViewState(VIEW_STATE_ERROR);
                                            }
                                        }
                                        , e -> setViewState(VIEW_STATE_ERROR));
                    }
                }
            });
            // The arrows are only refreshed for more than three users. Otherwise they keep their
            // current visibility, which loadUserList leaves hidden from onCreate.
            if (users.length > 3) refreshScrollArrows();
            userList.setAdapter(adapter);
        }
        setViewState(VIEW_STATE_CONTENT);
    }

    /**
     * Only connect, socket-timeout, timeout and unknown-host errors show the error view, and only
     * when not loading; while loading, loadTimeoutTask covers it. Other errors are only logged. If
     * logging throws, the same check applies.
     */
    private void handleLoadError(Throwable e) {
        try {
            L.d(e.getMessage());
            e.printStackTrace();
            if (e instanceof ConnectException ||
                    e instanceof SocketTimeoutException ||
                    e instanceof TimeoutException ||
                    e instanceof UnknownHostException) {
                if (!loading) {
                    setViewState(VIEW_STATE_ERROR);
                }
            }
        } catch (Exception ex) {
            if (!loading) {
                setViewState(VIEW_STATE_ERROR);
            }
        }
    }

    /**
     * The state is applied through runOnUiThread, so loading changes only when the posted block
     * runs, not when this returns. Content, empty and unknown all hide both the error and loading
     * views, and only the loading state sets loading to true.
     */
    private void setViewState(int state) {
        runOnUiThread(() -> {
            loading = (state == VIEW_STATE_LOADING);
            binding.setErrorVisibility(state == VIEW_STATE_ERROR ? View.VISIBLE : View.GONE);
            binding.setLoadingVisibility(state == VIEW_STATE_LOADING ? View.VISIBLE : View.GONE);
        });
    }
}
