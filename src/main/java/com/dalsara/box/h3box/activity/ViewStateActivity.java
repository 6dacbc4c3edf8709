/*
 * Hosts a Crosswalk XWalkView and a set of analysis fragments inside one activity, and routes the
 * back action between them. onCreate builds an XWalkInitializer with the activity as its listener.
 * When initialization completes, createXWalkView configures the view, serves "local" scheme
 * requests from bundled assets and adds the view to the main_activity_webview container. Page-load
 * callbacks share the loadFailed, isClear and handler state to drive setViewState through the
 * loading, web and error states, with a 15 second timer that stops slow loads. back() hands the
 * action to a visible fragment unless the web state is active or no fragment is visible; otherwise
 * it walks the web history or leaves for HomeActivity from the page matching INDEX.
 */
package com.dalsara.box.h3box.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.fragment.AnalysisResultEcgWaveFragment;
import com.dalsara.box.h3box.fragment.BaseFragment;
import com.dalsara.box.h3box.fragment.TongueManifestationFragment;
import com.dalsara.box.h3box.view.ImageTextButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * @ClassName: ViewStateActivity
 * @Description: 视图状态
 */

public class ViewStateActivity extends BaseActivity implements XWalkInitializer.XWalkInitListener {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;
    public static final int VIEW_STATE_WEB = 4;
    public static final int VIEW_STATE_SETTING = 4;

    public static final int VIEW_STATE_UNKNOWN = -1;

    /**
     * Static, so one value is shared by every instance of this activity and its subclasses; back()
     * and the back-button label treat any URL containing it as the home page.
     */
    public static String INDEX = "";
    /**
     * Holds the current VIEW_STATE_ value; back() compares it with VIEW_STATE_WEB to decide
     * whether the web view or a fragment handles the back action.
     */
    protected int viewState;

    /**
     * Set by clearCache(); the next history update or page-load stop clears the navigation history
     * and resets the flag, so each set acts only once.
     */
    protected boolean isClear = false;
    protected AnimationDrawable animationDrawable;

    /**
     * Created in onCreate with this activity as listener; its callbacks decide when the web view
     * comes to exist.
     */
    protected XWalkInitializer mXWalkInitializer;
    /**
     * Null until onXWalkInitCompleted runs createXWalkView, so uses outside that method check it
     * for null first.
     */
    protected XWalkView webView;

    protected ImageTextButton backView;

    //活动内切换
    public void setViewState(int viewState) {


    }

    /**
     * Checks the three analysis fragment tags in this fixed order and returns the first fragment
     * found under its tag that is not hidden, or null when there is none. A fragment is only found
     * if it was added with its class simple name as tag. Anything found is cast to BaseFragment,
     * so a fragment of another type under one of these tags would throw ClassCastException.
     */
    public BaseFragment getCurrentFragment() {
        BaseFragment fragment = null;

        List<String> fragments = new ArrayList<>();
        fragments.add(AnalysisFragment.class.getSimpleName());
        fragments.add(AnalysisResultEcgWaveFragment.class.getSimpleName());
        fragments.add(TongueManifestationFragment.class.getSimpleName());
        for (String name : fragments) {
            Fragment mFragment = getFragmentManager().findFragmentByTag(name);
            if (mFragment != null && !mFragment.isHidden()) {
                fragment = (BaseFragment) mFragment;
                break;
            }
        }
        return fragment;
    }

    /**
     * Removes each fragment found under the same three tags, each in its own transaction. commit()
     * only schedules the removal, so the fragments may still be findable until the fragment
     * manager runs its pending transactions.
     */
    public void removeFragments() {
        List<String> fragments = new ArrayList<>();
        fragments.add(AnalysisFragment.class.getSimpleName());
        fragments.add(AnalysisResultEcgWaveFragment.class.getSimpleName());
        fragments.add(TongueManifestationFragment.class.getSimpleName());
        for (String name : fragments) {
            Fragment mFragment = getFragmentManager().findFragmentByTag(name);
            if (mFragment != null) {
                getFragmentManager().beginTransaction().remove(mFragment).commit();
            }
        }
    }

    public void dismissDialogFragment() {
        // The instanceof test also covers a null lookup, so with no "dialog" fragment this does
        // nothing.
        Fragment dialogFragment = getFragmentManager().findFragmentByTag("dialog");
        if (dialogFragment instanceof DialogFragment) {
            ((DialogFragment) dialogFragment).dismiss();
        }
    }

    /**
     * Delegates to getReloadCallback(), which subclasses can override to supply the reload action.
     */
    public void reload(View view) {
        getReloadCallback();
    }

    public void setting(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.putExtra(":settings:show_fragment_as_subsetting", true);
        startActivity(intent);
    }

    public void setBackVisibility(boolean visibility) {

    }

    /**
     * Ignored until backView is assigned; onPageLoadStarted calls this to switch the label between
     * an exit text on the home page and a back text elsewhere.
     */
    public void setBackText(String text) {
        if (backView != null) {
            backView.setButtonText(text);
        }
    }

    public void syncUser() {

    }

    protected void getReloadCallback() {

    }

    public void goHome() {

    }


    public void load(Bundle extra) {

    }

    /**
     * Returns a fixed edition code as a string; because the method is public and not final, a
     * subclass may return another.
     */
    public String getAppEdition() {
        return "02";
    }

    protected boolean isIndex(String uriString, String fileName) {
        return StringUtils.isNotEmpty(uriString) && uriString.contains(fileName);
    }


    public void back(View view) {
        L.d("sssss" + viewState + INDEX);

        // With no visible fragment, or in the web state, back acts on the web view. With no
        // view, it falls back to the normal back. On the home page it leaves for HomeActivity.
        // Otherwise it steps back one history entry, or reloads the home page when there is no
        // history.
        if (viewState == VIEW_STATE_WEB || getCurrentFragment() == null) {
            if (webView == null) {
                onBackPressed();
            } else if (isIndex(getUrl(), INDEX)) {
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            } else if (webView.getNavigationHistory().canGoBack()) {
                webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            } else {
                // With no history, as right after clearCache took effect, the home page is loaded
                // through Http.getUrl(INDEX) instead.
                webView.loadUrl(Http.getUrl(INDEX), null);
            }
            return;
        }

        // Reached only with a visible fragment outside the web state; the lookup is repeated
        // rather than reusing the result of the check above.
        BaseFragment currentFragment = getCurrentFragment();

        // With canBack 0, tipBack can veto: goBack runs only when tipBack returns false. With 1,
        // the tip is shown and the fragment never goes back. With 2, the tip is shown and the
        // fragment goes back when tipBack invokes the callback, whatever Boolean it passes. Any
        // other value does nothing.
        int canBack = currentFragment.canBack();

        if (canBack == 0) {
            if (!currentFragment.tipBack(canBack, null)) {
                currentFragment.goBack();
            }
        } else if (canBack == 1) {
            currentFragment.tipBack(canBack, null);
        } else if (canBack == 2) {
            currentFragment.tipBack(canBack, aBoolean -> currentFragment.goBack());
        }

    }


    protected void pageStarted() {

    }

    /**
     * Called from onXWalkInitCompleted. The content view holding main_activity_webview must be set
     * by then, or findViewById returns null and addView throws NullPointerException.
     */
    protected void createXWalkView() {

        webView = new XWalkView(context.getApplicationContext(), this);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        // File access is allowed for the view itself, but pages loaded from file URLs may not read
        // other files or other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOverScrollMode(XWalkView.OVER_SCROLL_NEVER);
        // Returning true consumes long presses, so the view's default long-press handling never
        // runs.
        webView.setOnLongClickListener(view -> {
            //禁止长按
            return true;
        });
        webView.setResourceClient(new XWalkResourceClient(webView) {
            @Override
            public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (isClear) {
                    isClear = false;
                    webView.getNavigationHistory().clear();
                }
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                Uri uri = request.getUrl();
                if (uri != null && "local".equals(uri.getScheme())) {
                    try {
                        InputStream stream = getAssets().open("hxk/webpage" + uri.getPath());

                        return createXWalkWebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath())), "UTF-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptLoadRequest(view, request);
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
                loadFailed = true;
                handler.removeCallbacks(stopLoadingTask);
                new Handler().postDelayed(() -> setViewState(VIEW_STATE_ERROR), 100L);

            }
        });
        webView.setUIClient(new XWalkUIClient(webView) {
            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                loadFailed = false;
                //是否首页
                setBackText(isIndex(url, INDEX) ? "退出" : "返回");
                handler.removeCallbacks(stopLoadingTask);
                handler.postDelayed(stopLoadingTask, 15 * 1000L);
                setViewState(VIEW_STATE_LOADING);
                pageStarted();
                super.onPageLoadStarted(view, url);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                if (isClear) {
                    isClear = false;
                    webView.getNavigationHistory().clear();
                }
                if ("about:blank".equals(url)) {

                    goHome();

                } else {
                    super.onPageLoadStopped(view, url, status);
                    if (!loadFailed && view != null && LoadStatus.FINISHED == status) {
                        handler.removeCallbacks(stopLoadingTask);
                        new Handler().postDelayed(() -> setViewState(VIEW_STATE_WEB), 100L);
                    }
                }


            }

            @Override
            public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                Bundle bundle = new DialogBundle(null)
                        .setClickDismiss(false)
                        .setSingle(true).setMessage(message)
                        .getBundle();
                new PromptDialogFragment(context, bundle, new OnDialogResultListener() {
                    @Override
                    public void onPositiveResult(BaseDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeResult(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                }).show(getBase());
                result.confirm();
                return true;
            }
        });

        LinearLayout container = findViewById(R.id.main_activity_webview);
        container.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Set by onReceivedLoadError and cleared at each load start; it keeps a failed page from being
     * shown as loaded.
     */
    private boolean loadFailed;
    /**
     * Created along with the activity, so it posts to the constructing thread's looper; here it
     * carries only the load timeout.
     */
    private Handler handler = new Handler();
    // Stops a page load that has not finished in time
    private Runnable stopLoadingTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(stopLoadingTask);
            if (webView != null) {
                webView.stopLoading();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps it from calling stopLoading on a web view that has
        // already been destroyed.
        handler.removeCallbacks(stopLoadingTask);
        if (webView != null) {
            webView.removeAllViews();
            webView.onDestroy();
        }
    }

    /**
     * Only sets the flag; the history itself is cleared at the next history update or page-load
     * stop.
     */
    public void clearCache() {
        isClear = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The activity is its own init listener, so the callbacks below move it to the loading
        // state, build the web view on completion, or replace it with HomeActivity on failure.
        mXWalkInitializer = new XWalkInitializer(this, this);

    }


    @Override
    public void onXWalkInitStarted() {
        setViewState(VIEW_STATE_LOADING);
    }

    @Override
    public void onXWalkInitCancelled() {
        L.d("onXWalkInitCancelled");

    }

    @Override
    public void onXWalkInitFailed() {
        L.d("onXWalkInitFailed");
        startActivity(new Intent(this, HomeActivity.class));
        finish();

    }

    @Override
    public void onXWalkInitCompleted() {
        createXWalkView();
    }

    /**
     * Returns an empty string while there is no view, which makes isIndex return false.
     */
    protected String getUrl() {
        return webView == null ? "" : webView.getUrl();
    }
}
