/*
 * Hosts a crosswalk web view whose pages drive the native side through the JavaScript bridges
 * registered in createXWalkView, and switches between that page and native analysis fragments in
 * one frame. Bottom buttons carry page paths in their tags; urlClickListener resolves them with
 * Http.getUrl and passes them to loadPage, which either loads the view directly or sets
 * location.href inside the running page. setViewState keeps the loading, error and content layers
 * of the binding in step, and removes fragments whenever the web layer becomes current. onCreate
 * needs a current user, or it returns to HomeActivity; the first page loads only after the web
 * runtime finishes initialising, by clicking the home button.
 */
package com.dalsara.box.h3box.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.dalsara.albumselector.ImageSelector;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.FragmentUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.ActivityAnalysisBaseBinding;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.fragment.AnalysisResultEcgWaveFragment;
import com.dalsara.box.h3box.http.FileService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.jsinterface.AlbumInterface;
import com.dalsara.box.h3box.jsinterface.CrossWalkInterface;
import com.dalsara.box.h3box.jsinterface.DialogInterface;
import com.dalsara.box.h3box.jsinterface.EcgInterface;
import com.dalsara.box.h3box.jsinterface.ErrorInterface;
import com.dalsara.box.h3box.jsinterface.HomeInterface;
import com.dalsara.box.h3box.jsinterface.PageInterface;
import com.dalsara.box.h3box.jsinterface.VersionInterface;
import com.dalsara.box.h3box.view.CityPickerView;
import com.dalsara.box.h3box.view.ImageTextButton;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.xwalk.core.JavascriptInterface;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Page paths used here are resolved through Http.getUrl, so both relative paths and full URLs
 * reach loadPage.
 */
public class BaseAnalysisActivity extends ViewStateActivity {
    /**
     * onCreate appends the current user's account status to this to build INDEX, the home page
     * address.
     */
    public static final String INDEX_BASE = "/webpage/mall/utIndexbase.html?user=";
    private static String tag = BaseAnalysisActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and read by the bridge objects below, so it is null before onCreate
     * runs.
     */
    protected Context context;
    private ActivityAnalysisBaseBinding binding;
    private ImageTextButton homeButton, historyButton, mydataButton;
    private ImageView userImage;

    /**
     * Holds the latest picker so that listeners built before it is assigned can reach it; each
     * city() call replaces it.
     */
    CityPickerView cityPicker;
    /**
     * 游客拦截
     */
    View.OnClickListener guestClickListener = view -> Toast.makeText(context, "游客身份权限受限", Toast.LENGTH_SHORT).show();
    /**
     * 跳到指定地址
     */
    View.OnClickListener urlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a tag give an empty string, which Http.getUrl then resolves.
            String tag = v.getTag() != null ? (String) v.getTag() : "";
            String url = Http.getUrl(tag);
            if (!StringUtils.isEmpty(url)) {
                //有兄弟页面未返回
                if (!interceptBack(o -> {
                    // Passes the raw tag; loadPage resolves it again with Http.getUrl.
                    loadPage(true, tag);
                })) {
                    //跳转地址就是当前地址 则直接显示内容
                    if (url.equalsIgnoreCase(getUrl()) && !isIndex(url, INDEX)) {
                        // The index is left out of this shortcut, so pressing home on the index
                        // still reloads it instead of only revealing the web layer.
                        setViewState(VIEW_STATE_WEB);
                    } else {
                        loadPage(true, url);
                    }
                }
            } else {
                // loadPage returns without loading anything when the URL is empty.
                loadPage(true, url);
            }
        }
    };
    /**
     * 图片选择
     */
    AlbumInterface albumInterface = new AlbumInterface() {
        // The chosen image returns in onActivityResult under ImageSelector.SELECTOR_REQUEST_CODE,
        // where the first path is uploaded.
        @JavascriptInterface
        @Override
        public void picSelect() {
            ImageSelector.getInstance()
                    .setSelectModel(0)
                    .setGridColumns(6)
                    .setShowCamera(true)
                    .setToolbarColor(context.getResources().getColor(R.color.primary_blue))
                    .startSelect(context);
        }
    };
    /**
     * Starts HomeActivity and finishes this activity, so back does not return here.
     */
    HomeInterface homeInterface = new HomeInterface() {
        @JavascriptInterface
        @Override
        public void home() {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    };
    CrossWalkInterface crossWalkInterface = new CrossWalkInterface() {
        @Override
        @JavascriptInterface
        public void clearCache() {
            // Web view work is posted to the UI thread, where the view must be used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.clearCache(true);
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void clearHistory() {
            runOnUiThread(() -> {
                if (webView != null) {
                    // Empties the navigation history so back cannot reach earlier pages.
                    webView.getNavigationHistory().clear();
                }
            });
        }
    };
    /**
     * started and complete do nothing; only loading and show change the screen.
     */
    PageInterface pageInterface = new PageInterface() {
        @Override
        @JavascriptInterface
        public void started() {
        }

        @Override
        @JavascriptInterface
        public void complete() {
        }

        @Override
        @JavascriptInterface
        public void loading(int load) {
            // Every signal counts, however soon after the last: the page's start and end of
            // loading may come together.
            if (load == 0) {
                // 0 shows the web layer, and setViewState also stops the loading animation.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewState(VIEW_STATE_WEB);
                    }
                });
            } else if (load == 1) {
                // 1 shows the loading layer; every other value leaves the state unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewState(VIEW_STATE_LOADING);
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void show(int page) {
            // Calls that isFastDoubleClick flags as too quick after the last one are dropped.
            if (!DoubleClickUtils.isFastDoubleClick()) {
                runOnUiThread(() -> {
                    if (page == 0) {
                        // Page 0 goes through the home button's listener, the same path as a tap.
                        homeButton.callOnClick();
                    } else if (page > 10 && page <= 18) {
                        AnalysisType type = AnalysisType.valueOf(page - 10);
                        Bundle bundle = new Bundle();
                        bundle.putInt("AnalysisType", type.value());
                        FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null, AnalysisFragment.class, bundle);
                    }
                });
            }
        }
    };
    /**
     * 级联选择城市
     */
    DialogInterface dialogInterface = new DialogInterface() {
        @Override
        @JavascriptInterface
        public void city(String province, String city, String area, String callback) {
            if (!DoubleClickUtils.isFastDoubleClick()) {
                runOnUiThread(() -> {
                    // The lambda reads cityPicker when the user picks, so it reaches the picker
                    // assigned a few lines below.
                    OptionsPickerView.Builder builder = new OptionsPickerView.Builder(context, (options1, option2, options3, v) -> {
                        if (cityPicker != null) {
                            cityPicker.dismiss();
                            cityPicker.onOptionsSelect(options1, option2, options3, v);
                        }
                    })
                            .setLayoutRes(R.layout.pickerview_custom_city, v1 -> {
                                //自定义布局中的控件初始化及事件处理
                                v1.findViewById(R.id.tv_finish).setOnClickListener(v2 -> {
                                    if (cityPicker != null) {
                                        cityPicker.returnData();
                                    }
                                });
                            })
                            .isDialog(true) //显示外部布局
                            .setCyclic(true, true, true)
                            .isCenterLabel(false)
                            .setContentTextSize(24)
                            .setLineSpacingMultiplier(2.0f)
                            .setDividerColor(Color.TRANSPARENT)
                            .setTextColorCenter(getResources().getColor(R.color.primary_blue))
                            .setTextColorOut(getResources().getColor(R.color.primary_secondary));
                    cityPicker = new CityPickerView<>(builder);
                    cityPicker.setCityPicker(cityPicker);
                    cityPicker.setCurrentItem(province, city, area);
                    // The fifth argument is a single quote wrapped around each code, so callback
                    // "onCity" with codes 1, 2, 3 gives javascript:onCity('1','2','3'). A missing
                    // region or code becomes ''.
                    cityPicker.setCitySelectListener((province1, city1, area1) -> runOnUiThread(() -> webView.evaluateJavascript(MessageFormat.format("javascript:{0}({4}{1}{4},{4}{2}{4},{4}{3}{4})",
                            callback,
                            province1 != null && province1.getRegCode() != null ? String.valueOf(province1.getRegCode()) : "",
                            city1 != null && city1.getRegCode() != null ? String.valueOf(city1.getRegCode()) : "",
                            area1 != null && area1.getRegCode() != null ? String.valueOf(area1.getRegCode()) : "", "'"), null)));
                    cityPicker.show();
                });
            }
        }
    };
    EcgInterface ecgInterface = new EcgInterface() {
        @Override
        @JavascriptInterface
        public void showEcg(String id) {
            Bundle bundle = new Bundle();
            bundle.putString("analysisId", id);
            runOnUiThread(() -> FragmentUtils.switchFragment(((Activity) context).getFragmentManager(), R.id.main_activity_framelayout, ((ViewStateActivity) context).getCurrentFragment(), AnalysisResultEcgWaveFragment.class, bundle, false));
        }
    };
    /**
     * Reports a fixed version name to the page.
     */
    VersionInterface versionInterface = new VersionInterface() {
        @Override
        @JavascriptInterface
        public String getVersionName() {
            return "1.0.1.0630";
        }

        @Override
        @JavascriptInterface
        public void checkUpdate() {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    };
    ErrorInterface errorInterface = new ErrorInterface() {
        @Override
        @JavascriptInterface
        public void reload() {
            // Reloads the current page on the UI thread.
            runOnUiThread(() -> webView.reload(0));
        }

        @Override
        @JavascriptInterface
        public void wifiSetting() {
            // Opens the system Wi-Fi settings screen on top of this activity.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            intent.putExtra(":settings:show_fragment_as_subsetting", true);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setViewState runs, because that method drives the layer
        // visibilities through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_analysis_base);
        context = this;
        // Without a user, nothing below is set up. The buttons stay null and the web runtime is
        // never started.
        if (App.getApplication().getCurrentUser() == null) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            // 主页地址随账号状态变化
            INDEX = INDEX_BASE + App.getApplication().getCurrentUser().getAccountStatus();
            binding.setHandlers(this);
            backView = (ImageTextButton) findViewById(R.id.main_activity_back);
            animationDrawable = (AnimationDrawable) findViewById(R.id.main_activity_loading_animation).getBackground();
            homeButton = (ImageTextButton) findViewById(R.id.main_activity_function_home);
            historyButton = (ImageTextButton) findViewById(R.id.main_activity_function_history);
            mydataButton = (ImageTextButton) findViewById(R.id.main_activity_function_mydata);
            // Must follow the INDEX assignment, because it copies INDEX into the home button's
            // tag.
            setupButtons();
            userImage = (ImageView) findViewById(R.id.main_activity_user_img);
            // Runs after userImage is found, because syncUser loads the avatar into it.
            initUser();
            // When the back stack empties to no fragment, the web page becomes the visible layer
            // again.
            getFragmentManager().addOnBackStackChangedListener(() -> {
                if (getCurrentFragment() == null) {
                    setViewState(VIEW_STATE_WEB);
                }
            });
            // Completion arrives in onXWalkInitCompleted, which loads the first page.
            mXWalkInitializer.initAsync();
        }
    }

    @Override
    public void onXWalkInitCompleted() {
        super.onXWalkInitCompleted();
        // The first page load uses the same listener path as a user tapping home.
        homeButton.callOnClick();
    }

    @Override
    public void load(Bundle bundle) {
        // Reads the keys goHome writes. A null bundle is ignored, and a missing skipUrl gives "",
        // so nothing loads.
        if (bundle != null) {
            boolean clearHistory = bundle.getBoolean("clearHistory", false);
            String url = bundle.getString("skipUrl", "");
            L.d(url);
            loadPage(clearHistory, url);
        }
    }

    /**
     * Stores isClear in the inherited field for the base class. A first load, or a file: URL in
     * any letter case, goes straight to loadUrl and shows the web layer. Any other URL is assigned
     * to location.href inside the running page.
     */
    private void loadPage(boolean isClear, String url) {
        if (!StringUtils.isEmpty(url)) {
            this.isClear = isClear;
            url = Http.getUrl(url);
            if (StringUtils.isEmpty(getUrl()) || url.toLowerCase().startsWith("file:")) {
                //首次加载或者是本地静态资源
                if (webView != null) {
                    webView.loadUrl(url);
                    setViewState(VIEW_STATE_WEB);
                }
            } else {
                final String finalUrl = url;
                runOnUiThread(() -> webView.evaluateJavascript("javascript:location.href ='" + finalUrl + "'", null));
            }
        }
    }

    private void setupButtons() {
        homeButton.setOnClickListener(urlClickListener);
        homeButton.setTag(INDEX);
        // Accounts whose status is "02" get greyed history and data buttons wired to the guest
        // toast. Every other status gets page paths as tags for urlClickListener.
        if ("02".equals(App.getApplication().getCurrentUser().getAccountStatus())) {
            historyButton.getButtonTextView().setTextColor(getResources().getColor(R.color.primary_text));
            historyButton.getIconView().setBackgroundColor(getResources().getColor(R.color.primary_text));
            mydataButton.getButtonTextView().setTextColor(getResources().getColor(R.color.primary_text));
            mydataButton.getIconView().setBackgroundColor(getResources().getColor(R.color.primary_text));
            historyButton.setOnClickListener(guestClickListener);
            mydataButton.setOnClickListener(guestClickListener);
        } else {
            historyButton.setOnClickListener(urlClickListener);
            historyButton.setTag("webpage/health/hisDataIndex.html?isrequest=1&app=01&user=01&check=02");
            mydataButton.setOnClickListener(urlClickListener);
            mydataButton.setTag("webpage/mall/personalc_info.html?app=01&user=01&check=02");
        }
    }

    /**
     * Returns true only when the current fragment is an AnalysisFragment and its tipBack accepted
     * the callback.
     */
    private boolean interceptBack(Callback callback) {
        boolean isIntercept = false;
        if (getCurrentFragment() instanceof AnalysisFragment) {
            isIntercept = ((AnalysisFragment) getCurrentFragment()).tipBack(callback);
        }
        return isIntercept;
    }

    private void initUser() {
        syncUser();
    }

    /**
     * Web view timers follow the activity: they resume here and pause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected path is used, and only if it points to an existing file.
        if (requestCode == ImageSelector.SELECTOR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("selected_result");
            if (images != null) {
                String url = images.get(0);
                if (!StringUtils.isEmpty(url)) {
                    File file = new File(url);
                    if (file.isFile()) {
                        FileService service = RetrofitManager.builder().getService(FileService.class);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                        // The file name is millis_userId.jpg, for example 1700000000000_42.jpg.
                        // String.valueOf keeps MessageFormat from adding number grouping.
                        service.uploadImage(MultipartBody.Part.createFormData("file", MessageFormat.format("{0}_{1}.jpg", String.valueOf(System.currentTimeMillis()), String.valueOf(App.getApplication().getCurrentUser().getId())), requestBody))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(imgUrl -> {
                                    // On success, the page gets the new picture, both picture
                                    // fields of the user are set, and syncUser refreshes the
                                    // avatar. Upload errors are only printed.
                                    runOnUiThread(() -> webView.evaluateJavascript("javascript:setUserPic(\"" + imgUrl + "\")", null));
                                    App.getApplication().getCurrentUser().setUserLocalPic(imgUrl);
                                    App.getApplication().getCurrentUser().setUserPic(imgUrl);
                                    syncUser();
                                }, Throwable::printStackTrace);

                    }
                }
            }
        } else {
            // Results for other request codes are forwarded to the current fragment, if there is
            // one.
            Fragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void syncUser() {
        super.syncUser();
        User user = App.getApplication().getCurrentUser();
        // Loads the user's local picture path, resolved through Http.getUrl, into the avatar view.
        Glide.with(context).load(Http.getUrl(user.getUserLocalPic())).into(userImage);
    }

    @Override
    protected void createXWalkView() {
        super.createXWalkView();
        // Exposes to the page the user object that is current at this moment, along with the
        // bridges, under these window names.
        webView.addJavascriptInterface(App.getApplication().getCurrentUser(), "uji");
        webView.addJavascriptInterface(albumInterface, "album");
        webView.addJavascriptInterface(errorInterface, "appError");
        webView.addJavascriptInterface(crossWalkInterface, "crossWalk");
        webView.addJavascriptInterface(homeInterface, "home");
        webView.addJavascriptInterface(ecgInterface, "ecg");
        webView.addJavascriptInterface(dialogInterface, "dialog");
        webView.addJavascriptInterface(versionInterface, "hxkVersion");
        webView.addJavascriptInterface(pageInterface, "apppage");
    }

    @Override
    public void setViewState(int viewState) {
        // Only CONTENT and WEB are remembered in viewState. LOADING and ERROR are overlays that
        // leave it unchanged, so getReloadCallback still sees the last real layer.
        if (viewState == VIEW_STATE_CONTENT || viewState == VIEW_STATE_WEB) {
            this.viewState = viewState;
        }
        if (animationDrawable != null) {
            if (viewState == VIEW_STATE_LOADING) {
                // Starting is posted to run after the current message, while stopping happens at
                // once.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            } else if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        if (binding != null) {
            binding.setLoadingVisibility((viewState == VIEW_STATE_LOADING ? View.VISIBLE : View.GONE));
            binding.setErrorVisibility((viewState == VIEW_STATE_ERROR ? View.VISIBLE : View.GONE));
            // Every state except CONTENT hides the content layer with INVISIBLE, which keeps its
            // layout.
            binding.setContentVisibility((viewState != VIEW_STATE_CONTENT ? View.INVISIBLE : View.VISIBLE));
        }
        if (viewState == VIEW_STATE_WEB) {
            removeFragments();
            // The back label changes depending on whether the current URL is the index.
            setBackText(isIndex(getUrl(), INDEX) ? "退出" : "返回");
        }
    }

    @Override
    public void getReloadCallback() {
        // Reloads only while the web layer is the remembered state.
        if (viewState == VIEW_STATE_WEB) {
            if (webView != null) {
                webView.reload(0);
            }
        }
    }

    @Override
    public void goHome() {
        // Uses the same keys load reads, clearing history and targeting INDEX.
        Bundle bundle = new Bundle();
        bundle.putBoolean("clearHistory", true);
        bundle.putString("skipUrl", INDEX);
        ((ViewStateActivity) context).load(bundle);
    }

    @Override
    public String getAppEdition() {
        return "01";
    }
}
