/*
 * Hosts the main screen: a Crosswalk web view that shows the app's pages, with a native bar of
 * navigation buttons, a cart badge, the user's avatar and a frame for native analysis fragments.
 * onCreate sends users with no session to HomeActivity, wires the buttons, prepares text-to-speech
 * and starts the web view's async init; when init completes, the home button is clicked to load
 * INDEX. Page script then drives the app through the bridge objects registered in createXWalkView.
 * Those calls load URLs through load(Bundle) and navigateTo, or swap in AnalysisFragment and its
 * siblings. setViewState moves the screen between fragment content, web page, loading and error,
 * and remembers the last content or web state so reloads know their target. The speech fields are
 * shared between splitAndSpeak and the synthesizer listener, and the badge counts are shared
 * between the cart bridge and refreshCartNum.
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.dalsara.albumselector.ImageSelector;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BaseData;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.AppUtils;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.FragmentUtils;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.ActivityMainBinding;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.fragment.AnalysisResultEcgWaveFragment;
import com.dalsara.box.h3box.fragment.TongueManifestationFragment;
import com.dalsara.box.h3box.http.CartNumService;
import com.dalsara.box.h3box.http.FileService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.jsinterface.AlbumInterface;
import com.dalsara.box.h3box.jsinterface.CallBackInterface;
import com.dalsara.box.h3box.jsinterface.CartInterface;
import com.dalsara.box.h3box.jsinterface.CrossWalkInterface;
import com.dalsara.box.h3box.jsinterface.DialogInterface;
import com.dalsara.box.h3box.jsinterface.EcgInterface;
import com.dalsara.box.h3box.jsinterface.ErrorInterface;
import com.dalsara.box.h3box.jsinterface.HomeInterface;
import com.dalsara.box.h3box.jsinterface.PageInterface;
import com.dalsara.box.h3box.jsinterface.SpeechInterface;
import com.dalsara.box.h3box.jsinterface.VersionInterface;
import com.dalsara.box.h3box.service.Update;
import com.dalsara.box.h3box.view.CityPickerView;
import com.dalsara.box.h3box.view.ImageTextButton;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.xwalk.core.JavascriptInterface;

import q.rorbin.badgeview.QBadgeView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends ViewStateActivity {

    private static String TAG = MainActivity.class.getSimpleName();
    protected Context context;
    private ActivityMainBinding binding;

    private ImageTextButton homeButton, historyButton, myDataButton, cartButton, noticeButton;
    private QBadgeView badgeView;
    /**
     * Both counts are kept at zero or above by updateBadge; only cartBadgeCount feeds badgeView,
     * which is bound to cartButton.
     */
    private int cartBadgeCount, noticeBadgeCount;
    private ImageView userImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        context = this;
        // The rest of onCreate and refreshCartNum, syncUser and onActivityResult all dereference
        // the current user, so without a user the activity hands over to HomeActivity and returns
        // before any of that runs.
        if(App.getApplication().getCurrentUser() == null){
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        binding.setHandlers(this);

        // Set before bindButtons, which tags the home button with it, and before any setViewState
        // call, which compares the current URL against it to choose the back label.
        INDEX = "/webpage/mall/utIndexzs.html";
        backView = (ImageTextButton) findViewById(R.id.main_activity_back);
        // The loading view's background animation; setViewState starts it for the loading state
        // and stops it for every other state.
        animationDrawable = (AnimationDrawable) findViewById(R.id.main_activity_loading_animation).getBackground();

        homeButton = (ImageTextButton) findViewById(R.id.main_activity_function_home);
        historyButton = (ImageTextButton) findViewById(R.id.main_activity_function_history);
        myDataButton = (ImageTextButton) findViewById(R.id.main_activity_function_mydata);
        cartButton = (ImageTextButton) findViewById(R.id.main_activity_function_shoppingcart);
        noticeButton = (ImageTextButton) findViewById(R.id.main_activity_function_notice);
        // The badge is built before bindButtons because bindButtons calls refreshCartNum, whose
        // result is written into badgeView.
        badgeView = new QBadgeView(context);
        badgeView.bindTarget(cartButton);
        badgeView.setBadgeGravity(Gravity.START | Gravity.TOP);
        badgeView.setGravityOffset(20, 0, false);
        badgeView.setBadgeTextSize(16, false);
        badgeView.setBadgePadding(4, false);
        badgeView.setExactMode(false);
        badgeView.setClickable(false);
        // Must run after the buttons are found, since it sets their listeners and tags.
        bindButtons();

        userImage = (ImageView) findViewById(R.id.main_activity_user_img);

        // userImage must be assigned first, because syncUser loads the avatar straight into it.
        refreshUserInfo();

        // When the last fragment is popped, the screen falls back to the web state, which also
        // clears leftover fragments and refreshes the back label.
        getFragmentManager().addOnBackStackChangedListener(
                () -> {
                    if (getCurrentFragment() == null) {
                        setViewState(VIEW_STATE_WEB);
                    }
                });
        // The asset copy runs before initSpeech because initSpeech points the synthesizer's model
        // parameters at the copied files under the save path.
        copyTtsAssets();
        initSpeech();
        // Init finishes asynchronously; onXWalkInitCompleted fires afterwards, once the web view
        // exists.
        mXWalkInitializer.initAsync();
    }

    @Override
    public void onXWalkInitCompleted() {
        super.onXWalkInitCompleted();
        // The click goes through navClickListener with the INDEX tag, so the first page load
        // follows the same path as a user tapping home.
        homeButton.callOnClick();
    }

    /**
     * The sentences of the text being read; speakSegment and both listener callbacks index into
     * it.
     */
    private String[] speechSentences;
    /**
     * Name of a page function to call once the last sentence has finished playing; set by the
     * speech bridge's start.
     */
    private String speechCallback;
    private SpeechSynthesizer speechSynthesizer;
    /**
     * How many sentences past the first have been queued for synthesis; speakSegment(speechIndex)
     * queues sentence speechIndex + 1.
     */
    private int speechIndex = 0;

    private void splitAndSpeak(String data) {
        // Empty or null text is ignored, and any earlier text keeps playing.
        if(!StringUtils.isEmpty(data)){
            speechIndex = 0;
            // ASCII and full-width semicolons, question marks and exclamation marks are all turned
            // into the full stop, then the text is split on it. Java's split drops trailing empty
            // strings, so text made of two sentences, each ending in a full stop, yields two
            // sentences, not three.
            speechSentences = data.replace("；", "。")
                    .replace(";", "。")
                    .replace("?","。")
                    .replace("!","。")
                    .replace("！","。")
                    .replace("？","。").split("。");
            // speakSegment(-1) queues sentence 0 with utterance id "0"; the listener chains the
            // rest.
            speakSegment(-1);
        }
    }
    private void copyTtsAssets() {
        FileUtils.initPath("baiduTTS");
        FileUtils.copyFromAssetsToSdcard(context, false, "bd_etts_speech_female.dat", "baiduTTS" + File.separator + "bd_etts_speech_female.dat");
        FileUtils.copyFromAssetsToSdcard(context, false, "bd_etts_text.dat", "baiduTTS" + File.separator + "bd_etts_text.dat");
    }

    private void initSpeech() {
        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(this);
        speechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            // Index of the last sentence whose playback finished; it lives in the listener and is
            // kept across texts.
            private int lastIndex = 0;
            @Override
            public void onSynthesizeStart(String utteranceId) {

            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {
                // Utterance ids are the sentence positions set by speakSegment; an id that does
                // not parse leaves index at 0.
                int index = 0;
                try {
                    index = Integer.parseInt(utteranceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Synthesis can only run a bounded distance ahead of playback. Trace with
                // lastIndex 0: finishing "0" with speechIndex 0 gives 0 + 2 > 0, so sentence 1 is
                // queued and speechIndex becomes 1; finishing "1" gives min(1, 0) + 2 = 2 > 1, so
                // sentence 2 is queued; finishing "2" gives 2 > 2, false, so queuing waits for
                // playback.
                if (Math.min(index,lastIndex) + 2 > speechIndex) {
                    speakSegment(speechIndex);
                    speechIndex++;
                }
            }

            @Override
            public void onSpeechStart(String utteranceId) {

            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {

            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                int index = 0;
                try {
                    index = Integer.parseInt(utteranceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastIndex = index;
                // Playback end resumes the chain that synthesis stopped. Continuing the trace:
                // when "1" finishes, lastIndex becomes 1, and 1 + 2 = 3 > 2 queues sentence 3.
                if (lastIndex + 2 > speechIndex) {
                    speakSegment(speechIndex);
                    speechIndex++;
                }
                // ++index turns the finished position into a count, so with three sentences only
                // the finish of "2" matches the length and calls the page callback. The callback
                // is posted to the UI thread because the web view is driven from there.
                if(StringUtils.isNotEmpty(speechCallback) && ArrayUtils.isNotEmpty(speechSentences) && speechSentences.length == ++index){
                    runOnUiThread(()->{
                        webView.evaluateJavascript("javascript:" + speechCallback + "()", null);
                    });
                }
            }

            @Override
            public void onError(String utteranceId, SpeechError speechError) {

            }

        });
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, FileUtils.getSavePath() + File.separator + "baiduTTS" + File.separator + "bd_etts_text.dat");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, FileUtils.getSavePath() + File.separator + "baiduTTS" + File.separator + "bd_etts_speech_female.dat");
        speechSynthesizer.setAppId("YOUR_APP_ID");
        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // All model, speaker and mix-mode parameters are set before initTts is called.
        speechSynthesizer.initTts(TtsMode.MIX);
    }

    private void speakSegment(int index) {
        // Shifts to the next sentence, so -1 speaks sentence 0; the position doubles as the
        // utterance id that the listener parses back. Positions past the end are ignored, which is
        // how the chain stops.
        int i = index + 1;
        if(ArrayUtils.isNotEmpty(speechSentences)) {
            if (speechSentences.length > i) {
                speechSynthesizer.speak(speechSentences[i], String.valueOf(i));
            }
        }
    }

    private void refreshUserInfo() {
        syncUser();
    }


    @Override
    public void load(Bundle bundle) {
        // A null bundle does nothing. The stored view state is applied only if it lies in the
        // CONTENT..WEB range; a missing key gives VIEW_STATE_UNKNOWN, which is then skipped.
        if(bundle != null){
            int value = bundle.getInt("ViewState", VIEW_STATE_UNKNOWN);
            if(value >= VIEW_STATE_CONTENT && value <= VIEW_STATE_WEB){
                setViewState(value);
            }

            boolean isClearHistory = bundle.getBoolean("clearHistory", false);
            String skipUrl = bundle.getString("skipUrl", "");
            // An empty or missing skipUrl makes navigateTo a no-op, so a bundle may carry only a
            // view state.
            navigateTo(isClearHistory, skipUrl);
        }
    }

    /**
     * Resolves the path with Http.getUrl. With no current page, or for a file: URL, it loads the
     * web view directly and shows the web state. Otherwise it sets location.href from script, so
     * the change happens inside the page that is already showing.
     */
    private void navigateTo(boolean isClearHistory, String url){
        if(!StringUtils.isEmpty(url)) {
            // The clear-history request is recorded in isClear before loading begins.
            isClear = isClearHistory;
            String reqUrl = Http.getUrl(url);
            if(StringUtils.isEmpty(getUrl()) || reqUrl.toLowerCase().startsWith("file:")){
                if (webView != null) {
                    webView.loadUrl(reqUrl, null);
                    setViewState(VIEW_STATE_WEB);
                }
            }
            else {
                runOnUiThread(
                        ()->{
                            webView.evaluateJavascript("javascript:location.href =" + "'" + reqUrl + "'", null);
                        });
            }
        }
    }


    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button tags hold relative paths set in bindButtons; a view with no tag resolves the
            // empty path.
            String tag = v.getTag() != null ? (String)v.getTag() : "";
            String url = Http.getUrl(tag);
            if(!StringUtils.isEmpty(url)){
                // While an AnalysisFragment is shown, its tipBack may claim the tap and run the
                // navigation later through the callback; in that case nothing else happens now.
                if(interceptBack(o -> {
                    navigateTo(true, tag);
                })){
                    return;
                }
                // Tapping the button for the page already loaded only brings the web view back to
                // the front without reloading it. The index page is excluded, so home always
                // reloads.
                if(url.equalsIgnoreCase(getUrl()) && !isIndex(url, INDEX)) {
                    setViewState(VIEW_STATE_WEB);
                    return;
                }
            }
            // An empty URL reaches here too and is dropped by navigateTo.
            navigateTo(true, url);
        }
    };

    /**
     * The picker currently on screen; city() replaces it on each call, and the picker's own
     * callbacks reach it through this field.
     */
    CityPickerView cityPicker;

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Web view timers follow the activity lifecycle: paused in onPause, resumed here.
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
        // Only a successful image-selector result is handled here; every other result goes to the
        // current fragment.
        if (requestCode == ImageSelector.SELECTOR_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("selected_result");
            if(imagePaths != null) {
                // Only the first selected path is used, matching the single-select model set in
                // picSelect.
                String path = imagePaths.get(0);
                if(!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.isFile()) {
                        FileService httpService = RetrofitManager.builder().getService(FileService.class);
                        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                        // The upload part is named "file" and its file name is
                        // "<millis>_<userId>.jpg", for example user 42 gives "<millis>_42.jpg".
                        // String.valueOf keeps MessageFormat from grouping the numbers with
                        // separators.
                        MultipartBody.Part body =
                                MultipartBody.Part.createFormData(
                                        "file",
                                        MessageFormat.format("{0}_{1}.jpg", String.valueOf(System.currentTimeMillis()), String.valueOf(App.getApplication().getCurrentUser().getId())),
                                        requestFile);
                        httpService.uploadImage(body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(s -> {
                                    // The returned string is handed to the page's setUserPic,
                                    // saved as the user's local picture, and syncUser then reloads
                                    // the avatar from it.
                                    runOnUiThread(()-> webView.evaluateJavascript("javascript:setUserPic(\"" + s + "\")", null));
                                    App.getApplication().getCurrentUser().setUserLocalPic(s);
                                    syncUser();
                                }, Throwable::printStackTrace);
                    }
                }
            }
        } else {
            Fragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void syncUser() {
        super.syncUser();
        User currentUser = App.getApplication().getCurrentUser();
        // The avatar path is resolved through Http.getUrl before Glide loads it into the header
        // image.
        Glide.with(context).load(Http.getUrl(currentUser.getUserLocalPic())).into(userImage);
    }

    /**
     * Each tag is the relative path that navClickListener resolves; all but the home tag embed the
     * pad id.
     */
    private void bindButtons() {
        homeButton.setOnClickListener(navClickListener);
        homeButton.setTag(INDEX);
        cartButton.setOnClickListener(navClickListener);
        cartButton.setTag("rest/mall/queryCart/" + String.valueOf(PhoneUtil.getPadId()));
        historyButton.setOnClickListener(navClickListener);
        historyButton.setTag("rest/health/reportHealthIndex/" + String.valueOf(PhoneUtil.getPadId()));
        myDataButton.setOnClickListener(navClickListener);
        myDataButton.setTag("webpage/mall/personalc_info.html?padId=" + String.valueOf(PhoneUtil.getPadId()));
        noticeButton.setOnClickListener(navClickListener);
        noticeButton.setTag("webpage/mall/noticeIndex.html?padId=" + String.valueOf(PhoneUtil.getPadId()));
        // The cart count is fetched right away, so the badge is filled in without waiting for the
        // page.
        refreshCartNum();
    }


    private void refreshCartNum() {
        // The server count replaces the local value (increase is false); a null response leaves
        // the badge unchanged.
        RetrofitManager.builder().getService(CartNumService.class)
                .queryCartNum(String.valueOf(App.getApplication().getCurrentUser().getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s != null) {
                        updateBadge(s, "01", false);
                    }
                }, Throwable::printStackTrace);
    }

    private boolean interceptBack(Callback callback) {
        // Only an AnalysisFragment can hold back navigation, and only when its tipBack returns
        // true; every other fragment, or none, returns false.
        return getCurrentFragment() instanceof AnalysisFragment && ((AnalysisFragment) getCurrentFragment()).tipBack(callback);
    }

    // tag "01": shopping cart badge, "02": notice count
    private void updateBadge(int count, String tag, boolean increase) {
        // With increase, count is added, so it can be negative; otherwise it replaces the total.
        // Example: the cart holds 3 and setIncrementNumber(-5, "01") gives -2, which is clamped to
        // 0 and hides the badge.
        if("01".equals(tag)){
            if(increase){
                cartBadgeCount += count;
            }
            else {
                cartBadgeCount = count;
            }
            if(cartBadgeCount <= 0){
                cartBadgeCount = 0;
            }

            // The badge is changed on the UI thread because bridge calls can arrive on another
            // thread; the runnable reads cartBadgeCount when it runs, not when it is posted.
            runOnUiThread(() -> {
                if (cartBadgeCount > 0) {
                    badgeView.setBadgeNumber(cartBadgeCount);
                } else {
                    badgeView.hide(false);
                }
            });
        }
        else if("02".equals(tag)){
            if(increase){
                noticeBadgeCount += count;
            }
            else {
                noticeBadgeCount = count;
            }
            if(noticeBadgeCount <= 0){
                noticeBadgeCount = 0;
            }

        }
    }
    SpeechInterface speechInterface = new SpeechInterface() {
        @Override
        @JavascriptInterface
        public void start(String callback, String text) {
            // If no synthesizer exists yet, it is built here, so start can be called at any time.
            if(speechSynthesizer == null){
                copyTtsAssets();
                initSpeech();
            }
            // Starting new text replaces the callback and restarts the sentence index, so a later
            // start takes over the queue.
            speechCallback = callback;
            splitAndSpeak(text);
        }
        @Override
        @JavascriptInterface
        public void resume() {
            if(speechSynthesizer != null) {
                speechSynthesizer.resume();
            }
        }
        @Override
        @JavascriptInterface
        public void pause() {
            if(speechSynthesizer != null) {
                speechSynthesizer.pause();
            }
        }
    };

    CallBackInterface callBackInterface = new CallBackInterface() {
        @Override
        @JavascriptInterface
        public void callback(String command) {

        }
    };

    CartInterface cartInterface = new CartInterface() {
        @Override
        @JavascriptInterface
        public void setIncrementNumber(int number, String key) {
            // key is the badge tag passed on to updateBadge, so the page picks which counter
            // changes.
            updateBadge(number, key, true);
        }
        @Override
        @JavascriptInterface
        public void setNumber(int number, String key) {
            updateBadge(number, key, false);
        }
    };

    AlbumInterface albumInterface = new AlbumInterface() {
        @Override
        @JavascriptInterface
        public void picSelect() {
            // Opens the image selector with a camera tile; its result comes back to
            // onActivityResult under ImageSelector.SELECTOR_REQUEST_CODE.
            ImageSelector.getInstance().setSelectModel(0)
                    .setGridColumns(6)
                    .setShowCamera(true)
                    .setToolbarColor(getResources().getColor(R.color.primary_blue))
                    .startSelect(context);
        }
    };
    HomeInterface homeInterface = new HomeInterface() {
        @Override
        @JavascriptInterface
        public void home() {
            // Leaves the main screen for HomeActivity and finishes this one, so back does not
            // return here.
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    };
    CrossWalkInterface crossWalkInterface = new CrossWalkInterface() {
        @Override
        @JavascriptInterface
        public void clearCache() {
            // Web view calls are posted to the UI thread because the bridge call may arrive on
            // another thread; a missing web view is skipped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.clearCache(true);
                    }
                }
            });
        }
        @Override
        @JavascriptInterface
        public void clearHistory() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.getNavigationHistory().clear();
                    }
                }
            });
        }
    };
    PageInterface pageInterface = new PageInterface() {
        @Override
        @JavascriptInterface
        public void complete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the current user's inspection complete; a later show(4) then opens the
                    // report instead of the next analysis.
                    CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).setComplete(true);
                }
            });
        }
        @Override
        @JavascriptInterface
        public void started() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the inspection started and immediately runs show(4) so the first or
                    // next analysis opens; the debounce in show applies to this call too.
                    CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).setStarted(true);
                    show(4);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void loading(int state) {
            // Every signal counts, however soon after the last: the page's start and end of
            // loading may come together.
            if (state == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewState(VIEW_STATE_WEB);
                    }
                });
            } else if (state == 1) {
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
        public void show(int state) {
            // Calls that arrive too soon after the previous one are dropped by the
            // DoubleClickUtils check. States: 0 home, 2 tongue manifestation, 3 tongue analysis, 4
            // continue the inspection, 5 recover from a failed step, 11 to 18 open one analysis
            // type directly.
            if (!DoubleClickUtils.isFastDoubleClick()) {
                L.d("page"+String.valueOf(state));
                if (state == 0) {
                    //返回首页
                    runOnUiThread(homeButton::callOnClick);
                } else if (state == 2) {
                    runOnUiThread(() -> FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null,
                            TongueManifestationFragment.class, new Bundle()));
                } else if (state == 3) {
                    //舌象去显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setViewState(VIEW_STATE_LOADING);
                            // The inspection is fetched with a true flag before the tongue
                            // analysis opens; that fragment's bundle has no InspectionType flag.
                            CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId(), true);
                            Bundle bundle = new Bundle();
                            bundle.putInt("AnalysisType", AnalysisType.Tongue.value());
                            FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null,
                                    AnalysisFragment.class, bundle);
                            // Content is shown straight after the switch, so the loading state set
                            // above only lasts until this runnable ends.
                            setViewState(VIEW_STATE_CONTENT);
                        }
                    });
                } else if (state == 4) {
                    // The inspection is read on the calling thread to pick a branch: complete
                    // opens the report, started opens the next analysis, and neither opens the
                    // tongue result or the tongue analysis.
                    CompleteInspection completeInspection = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId());
                    L.d("page"+String.valueOf(completeInspection.getId()));
                    if (completeInspection.isComplete()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setViewState(VIEW_STATE_LOADING);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("clearHistory", true);
                                // Goes through load so clearHistory and skipUrl pass through
                                // navigateTo; the id goes through String.valueOf so MessageFormat
                                // does not group its digits.
                                bundle.putString("skipUrl", MessageFormat.format("webpage/health/utReport.html?cId={0}&check=03",
                                        String.valueOf(CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getId())));
                                ((ViewStateActivity) context).load(bundle);
                            }
                        });
                    } else {
                        if (completeInspection.isStarted()) {
                            L.d("pagestarted");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setViewState(VIEW_STATE_LOADING);
                                    // next() gives the next analysis to run; InspectionType marks
                                    // the fragment as a step of the inspection.
                                    AnalysisType nextAnalysisType = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).next();
                                    if (nextAnalysisType != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("AnalysisType", nextAnalysisType.value());
                                        bundle.putBoolean("InspectionType", true);

                                        FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null,
                                                AnalysisFragment.class, bundle);
                                    } else {
                                        //血糖检查完成后自动显示在webView中
                                        Object analysisIdObject = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getProcessId(AnalysisType.BloodSugar);
                                        // The instanceof test already rejects null.
                                        if (analysisIdObject != null && analysisIdObject instanceof BaseData) {
                                            BaseData baseData = (BaseData) analysisIdObject;
                                            L.d("app" + baseData.getAnalysisId());
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("clearHistory", false);
                                            bundle.putString("skipUrl", MessageFormat.format("{0}/webpage/health/detectDetailsxt.html?analysisId={1}&app=02&user=01&check=03",
                                                    Http.BASE_URL, String.valueOf(baseData.getAnalysisId())));
                                            load(bundle);
                                        }
                                    }
                                }
                            });
                        } else {
                            Object tongueIdObject = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).getProcessId(AnalysisType.Tongue);
                            // A stored tongue id with non-empty text means the tongue step already
                            // has a result, so its detail page is shown instead of running the
                            // analysis again.
                            if (tongueIdObject != null && !StringUtils.isEmpty(tongueIdObject.toString())) {
                                //舌象去显示
                                runOnUiThread(() -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("clearHistory", false);
                                    // app comes from getAppEdition and user from the current
                                    // account status; history is kept so back returns to the
                                    // previous page.
                                    bundle.putString("skipUrl", MessageFormat.format("{0}/webpage/health/hisDataSxjyDetails.html?tongueId={1}&app={2}&user={3}&check=03",
                                            Http.BASE_URL, tongueIdObject.toString(),
                                            getAppEdition(),
                                            App.getApplication().getCurrentUser().getAccountStatus()
                                    ));
                                    load(bundle);
                                });
                            }
                            else {
                                //舌象去显示
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setViewState(VIEW_STATE_LOADING);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("InspectionType", true);
                                        bundle.putInt("AnalysisType", AnalysisType.Tongue.value());
                                        FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null,
                                                AnalysisFragment.class, bundle);
                                    }
                                });
                            }
                        }

                    }
                } else if (state == 5) {
                    //检查失败
                    CompleteInspection completeInspection = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId());
                    // The failed step's analysis type is removed from the inspection, so next()
                    // moves past it. If no type is recorded, nothing happens.
                    Integer failReasonAnalysisType = completeInspection.getAnalysisType();
                    if (failReasonAnalysisType != null) {
                        completeInspection.remove(AnalysisType.valueOf(failReasonAnalysisType));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setViewState(VIEW_STATE_LOADING);
                                //检查失败后续检查
                                AnalysisType nextAnalysisType = CompleteInspection.getCurrent(App.getApplication().getCurrentUser().getId()).next();
                                // If no step remains, the loading state set above stays until
                                // something else changes the view.
                                if (nextAnalysisType != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("AnalysisType", nextAnalysisType.value());
                                    bundle.putBoolean("InspectionType", true);
                                    FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null,
                                            AnalysisFragment.class, bundle);
                                }
                            }
                        });
                    }
                } else if (state > 10 && state <= 18) {
                    // Values 11 to 18 map to analysis types 1 to 8; for example 13 opens
                    // AnalysisType.valueOf(3). 10 and lower fall outside the range.
                    AnalysisType analysisType = AnalysisType.valueOf(state - 10);
                    Bundle bundle = new Bundle();
                    bundle.putInt("AnalysisType", analysisType.value());
                    FragmentUtils.switchFragment(getFragmentManager(), R.id.main_activity_framelayout, null,
                            AnalysisFragment.class, bundle);
                }
            }
        }
    };


    DialogInterface dialogInterface = new DialogInterface() {

        @Override
        @JavascriptInterface
        public void city(String province, String region, String city, String callback) {
            // Debounced like show, so a double tap in the page opens only one picker.
            if (!DoubleClickUtils.isFastDoubleClick()) {
                runOnUiThread(() -> {
                    // Selecting options dismisses the picker and forwards the choice to the
                    // current cityPicker, which reports it through the listener set below.
                    OptionsPickerView.Builder pickerBuilder = new OptionsPickerView.Builder(context, (options1, options2, options3, v) -> {
                        if (cityPicker != null) {
                            cityPicker.dismiss();
                            cityPicker.onOptionsSelect(options1, options2, options3, v);
                        }
                    }).setLayoutRes(R.layout.pickerview_custom_city, v -> {
                        // The custom layout's finish button asks the current picker to return its
                        // data.
                        v.findViewById(R.id.tv_finish)
                                .setOnClickListener(view -> {
                                    if (cityPicker != null) {
                                        cityPicker.returnData();
                                    }
                                });
                    })
                            .isDialog(true)
                            .isCenterLabel(false)
                            .setContentTextSize(24)
                            .setLineSpacingMultiplier(2)
                            .setDividerColor(Color.TRANSPARENT)
                            .setTextColorCenter(getResources().getColor(R.color.primary_blue))
                            .setTextColorOut(getResources().getColor(R.color.primary_secondary));

                    cityPicker = new CityPickerView(pickerBuilder);
                    cityPicker.setCityPicker(cityPicker);
                    // Pre-selects the province, region and city the page passed in.
                    cityPicker.setCurrentItem(province, region, city);
                    //设置选择的三级单位
                    cityPicker.setCitySelectListener((provinceData, regionData, cityData) -> runOnUiThread(() -> {
                        // The quote is passed as argument 4 because a literal apostrophe in a
                        // MessageFormat pattern would be taken as an escape. Example: callback
                        // onCity with codes 11, 1101 and no city gives
                        // javascript:onCity('11','1101',''); a missing level becomes an empty
                        // string, and String.valueOf avoids digit grouping.
                        String transStr = MessageFormat.format("javascript:{0}({4}{1}{4},{4}{2}{4},{4}{3}{4})", callback,
                                provinceData != null && provinceData.getRegCode() != null ? String.valueOf(provinceData.getRegCode()) : "",
                                regionData != null && regionData.getRegCode() != null ? String.valueOf(regionData.getRegCode()) : "",
                                cityData != null && cityData.getRegCode() != null ? String.valueOf(cityData.getRegCode()) : "",
                                "'"
                        );
                        webView.evaluateJavascript(transStr, null);
                    }));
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
            // The analysis id travels in the bundle; the switch is posted to the UI thread and
            // passes the fragment currently shown.
            runOnUiThread(() -> FragmentUtils.switchFragment(((Activity)context).getFragmentManager(), R.id.main_activity_framelayout, ((ViewStateActivity)context).getCurrentFragment(),
                    AnalysisResultEcgWaveFragment.class, bundle,false));
        }
    };

    VersionInterface versionInterface = new VersionInterface() {
        @Override
        @JavascriptInterface
        public String getVersionName() {
            // Returns the installed version name to the page synchronously.
            return AppUtils.getVersionName(context);
        }

        @Override
        @JavascriptInterface
        public void checkUpdate() {
            // Runs an update check with this activity as its context.
            Update update = new Update();
            update.checkUpdate(context, false, true);
        }
    };

    ErrorInterface errorInterface = new ErrorInterface() {
        @Override
        @JavascriptInterface
        public void reload() {
            // Reload is posted to the UI thread, as the bridge call may not be on it.
            runOnUiThread(() -> webView.reload(0));
        }

        @Override
        @JavascriptInterface
        public void wifiSetting() {
            // Opens the system Wi-Fi settings over this activity so the user can come back once
            // connected.
            Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            mIntent.putExtra(":settings:show_fragment_as_subsetting", true);
            startActivity(mIntent);
        }
    };

    @Override
    protected void pageStarted() {
        super.pageStarted();
        // Any sentence still playing stops when a new page starts loading, so narration does not
        // carry over to the next page.
        if (speechSynthesizer != null) {
            speechSynthesizer.stop();
        }
    }

    @Override
    protected void createXWalkView() {
        super.createXWalkView();

        // Each object is exposed to page script under the name given, for example apppage.show(4)
        // or speech.start(callback, text); the current User object is exposed as uji.
        webView.addJavascriptInterface(App.getApplication().getCurrentUser(), "uji");
        webView.addJavascriptInterface(callBackInterface, "callBack");
        webView.addJavascriptInterface(cartInterface, "numberTips");
        webView.addJavascriptInterface(albumInterface, "album");
        webView.addJavascriptInterface(errorInterface, "appError");
        webView.addJavascriptInterface(crossWalkInterface, "crossWalk");
        webView.addJavascriptInterface(homeInterface, "home");
        webView.addJavascriptInterface(ecgInterface, "ecg");
        webView.addJavascriptInterface(dialogInterface, "dialog");
        webView.addJavascriptInterface(versionInterface, "hxkVersion");
        webView.addJavascriptInterface(pageInterface, "apppage");
        webView.addJavascriptInterface(speechInterface, "speech");
    }

    // view states: 0 fragment content, 1 error, 3 loading, 4 web page
    @Override
    public void setViewState(int viewState) {
        // Only the content and web states are remembered; loading and error are passing states
        // that getReloadCallback must look past.
        super.setViewState(viewState);
        if(viewState == VIEW_STATE_CONTENT || viewState == VIEW_STATE_WEB) {
            this.viewState = viewState;
        }
        if(viewState == VIEW_STATE_LOADING){
            getBase().dismiss();
        }
        if (animationDrawable != null) {
            if (viewState == VIEW_STATE_LOADING) {
                // The animation start is posted to the handler instead of being made inline, so it
                // runs on a later pass of the message loop.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            } else {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }
        if(binding != null) {
            binding.setLoadingVisibility(viewState == VIEW_STATE_LOADING ? View.VISIBLE : View.GONE);
            binding.setErrorVisibility(viewState == VIEW_STATE_ERROR ? View.VISIBLE : View.GONE);
            // Content is made INVISIBLE rather than GONE outside the content state, so the
            // fragment frame keeps its layout while hidden.
            binding.setContentVisibility(viewState != VIEW_STATE_CONTENT ? View.INVISIBLE : View.VISIBLE);
        }
        // Returning to the web page drops any fragments and sets the back label to the exit text
        // on the index page and the back text elsewhere.
        if (viewState == VIEW_STATE_WEB) {
            removeFragments();
            setBackText(isIndex(getUrl(), INDEX) ? "退出" : "返回");
        }
    }

    @Override
    protected void getReloadCallback() {
        // Reloads whatever setViewState last remembered: the web page, or the current fragment
        // through its own reload.
        if (viewState == VIEW_STATE_WEB && webView != null) {
            if (webView != null) {
                webView.reload(0);
            }
        } else if(viewState == VIEW_STATE_CONTENT && getCurrentFragment() != null) {
            getCurrentFragment().reload();
        }
    }


    @Override
    public void goHome() {
        // Clears history and loads INDEX through load, the same path the page bridge uses.
        Bundle b = new Bundle();
        b.putBoolean("clearHistory", true);
        b.putString("skipUrl", INDEX);
        ((ViewStateActivity) context).load(b);
    }

    @Override
    public String getAppEdition() {
        // Sent as the app parameter in the tongue detail URL built in show.
        return "02";
    }
}
