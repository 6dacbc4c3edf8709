/*
 * Robolectric tests of MainActivity as the extended portal. Each test signs in a fresh user
 * through Portal.signIn and opens INDEX. It then drives the page's JavaScript bridges, which it
 * looks up by their registered names and calls from a background thread through Portal.js. It
 * waits for the effects on the main looper: pages loaded, fragments shown, dialogs, evaluated
 * scripts and started intents. Some tests replace server state, assets or library listeners first,
 * and through reflection they read private fields, such as the badge count and the chart data,
 * that have no public getter.
 */
package com.dalsara.box.h3box.activity;

import static com.dalsara.box.h3box.activity.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.dalsara.albumselector.ImageSelectorActivity;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.camera.CameraActivity;
import com.dalsara.box.h3box.entity.CityData;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.fragment.AnalysisResultEcgWaveFragment;
import com.dalsara.box.h3box.fragment.TongueManifestationFragment;
import com.dalsara.box.h3box.jsinterface.AlbumInterface;
import com.dalsara.box.h3box.jsinterface.CartInterface;
import com.dalsara.box.h3box.jsinterface.CrossWalkInterface;
import com.dalsara.box.h3box.jsinterface.DialogInterface;
import com.dalsara.box.h3box.jsinterface.EcgInterface;
import com.dalsara.box.h3box.jsinterface.ErrorInterface;
import com.dalsara.box.h3box.jsinterface.HomeInterface;
import com.dalsara.box.h3box.jsinterface.PageInterface;
import com.dalsara.box.h3box.jsinterface.SpeechInterface;
import com.dalsara.box.h3box.jsinterface.VersionInterface;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.runtime.RuntimeSchema;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import q.rorbin.badgeview.QBadgeView;

/**
 * The extended portal: its pages from the server and each family of bridges its pages call.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * Path of the start page relative to the server's base URL, which every test opens first.
     */
    private static final String INDEX = "webpage/mall/utIndexzs.html";

    @Test
    public void buttonsLoadTheirPagesAndTheCartBadgeCounts() throws Exception {
        User user = signIn("张三", "01");
        // The server holds 4 items in the cart before the page opens, so the badge must reach 4
        // with no click.
        StandIns.SERVER.setCartCount(user.getId(), 4);
        MainActivity main = open(MainActivity.class, INDEX);
        assertTrue(shown(main, url(INDEX)).contains("张三"));
        assertBack(main, "退出");
        // The badge is set asynchronously, so it is polled rather than asserted once.
        StandIns.waitFor(() -> badge(main) == 4, 2000);

        main.findViewById(R.id.main_activity_function_shoppingcart).performClick();
        assertTrue(shown(main, url("rest/mall/queryCart/" + PhoneUtil.getPadId())).contains("共 4 件商品"));
        main.findViewById(R.id.main_activity_function_history).performClick();
        assertTrue(shown(main, url("rest/health/reportHealthIndex/" + PhoneUtil.getPadId())).contains("历史数据"));
        assertBack(main, "返回");
        // the button cleared the history, so back goes to the index
        main.findViewById(R.id.main_activity_back).performClick();
        shown(main, url(INDEX));

        CartInterface cart = bridge(main, "numberTips");
        // 3 set, then 2 added, gives the badge of 5 that is awaited below.
        js(() -> cart.setNumber(3, "01"));
        js(() -> cart.setIncrementNumber(2, "01"));
        StandIns.waitFor(() -> badge(main) == 5, 2000);
        // 5 - 9 would be -4, and the test expects the badge to show 0.
        js(() -> cart.setIncrementNumber(-9, "01"));
        StandIns.waitFor(() -> badge(main) == 0, 2000);
    }

    @Test
    public void pageBridgesReachTheUserTheViewAndHome() throws Exception {
        User user = signIn("李四", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        // The "uji" bridge hands the page the user that signIn set as current.
        assertEquals(user.getId(), Portal.<User>bridge(main, "uji").getId());

        main.findViewById(R.id.main_activity_function_mydata).performClick();
        String mydata = url("webpage/mall/personalc_info.html?padId=" + PhoneUtil.getPadId());
        assertTrue(shown(main, mydata).contains("李四"));
        // Loading a second page directly adds a history entry, which the canGoBack check below
        // relies on.
        main.webView.loadUrl(url("rest/health/reportHealthIndex/" + PhoneUtil.getPadId()));
        assertTrue(shown(main, url("rest/health/reportHealthIndex/" + PhoneUtil.getPadId())).contains("暂无记录"));
        // The check is saved after the page has loaded, so its text shows only after the error
        // bridge's reload.
        call("rest/check/queryCheckInfo", json("{\"userId\":" + user.getId() + ",\"checkType\":\"03\"}"));
        ErrorInterface error = bridge(main, "appError");
        js(error::reload);
        StandIns.waitFor(() -> shown(main, main.webView.getUrl()).contains("血压"), 5000);

        CrossWalkInterface crossWalk = bridge(main, "crossWalk");
        assertTrue(main.webView.getNavigationHistory().canGoBack());
        js(crossWalk::clearHistory);
        StandIns.waitFor(() -> !main.webView.getNavigationHistory().canGoBack(), 2000);

        js(error::wifiSetting);
        // getNextStartedActivity takes the intent off the queue, so the next call sees the
        // activity that home starts.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        js(Portal.<HomeInterface>bridge(main, "home")::home);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void albumPicksAPhotoThatBecomesTheUsersPicture() throws Exception {
        User user = signIn("王五", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        js(Portal.<AlbumInterface>bridge(main, "album")::picSelect);
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), album.intent.getComponent().getClassName());

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // The selector's result carries the picked paths under "selected_result".
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_result", picked));
        // String.valueOf turns a null (no script yet) into "null", so startsWith can be polled
        // safely.
        StandIns.waitFor(() -> String.valueOf(lastScript(main)).startsWith("javascript:setUserPic("), 5000);
        // The same User object that signIn made current is read here, so the app stored the local
        // picture path on it.
        String url = user.getUserLocalPic();
        assertEquals("javascript:setUserPic(\"" + url + "\")", lastScript(main));
        // The server's user list for the pad carries the same path, so the upload reached the
        // server.
        assertTrue(call("rest/transmit/getuserlist/" + PhoneUtil.getPadId(), null).contains(url));
    }

    @Test
    public void cityPickerPassesThePickedCodesBack() throws Exception {
        signIn("赵六", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        // a city list of its own, laid over the app's asset: two provinces with one district and one
        // city each, and between them one with none
        File apk = File.createTempFile("city", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/city"));
            List<CityData> cities = new ArrayList<>();
            // Each pair is {regCode, pid}, and a pid of 0 marks a province. 71 has no children,
            // while 44 → 4403 → 440305 is a full chain.
            int[][] regs = {{11, 0}, {1101, 11}, {110101, 1101}, {71, 0}, {44, 0}, {4403, 44}, {440305, 4403}};
            for (int[] reg : regs) {
                CityData city = new CityData();
                city.setRegCode(reg[0]);
                city.setPid(reg[1]);
                // Names equal the codes, so the picker's displayed values can be compared with
                // codes.
                city.setRegName(String.valueOf(reg[0]));
                cities.add(city);
            }
            // The list is written with protostuff as the "assets/city" entry, and addAssetPath
            // lays it over the app's own asset.
            ProtostuffIOUtil.writeListTo(zip, cities, RuntimeSchema.getSchema(CityData.class), LinkedBuffer.allocate());
        }
        main.getAssets().addAssetPath(apk.getPath());
        // The dialog opens preset to 44, 4403 and 440305, and "pickCity" is the page function it
        // calls back.
        js(() -> Portal.<DialogInterface>bridge(main, "dialog").city("44", "4403", "440305", "pickCity"));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        NumberPicker districts = ShadowDialog.getLatestDialog().findViewById(R.id.options2);
        assertEquals("4403", districts.getDisplayedValues()[districts.getValue()]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        // Finishing without changes hands the three preset codes back in order.
        assertEquals("javascript:pickCity('44','4403','440305')", lastScript(main));
    }

    @Test
    public void speechSpeaksEachSentenceInOrderThenCallsThePage() throws Exception {
        signIn("孙七", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        // The singleton's private listener is swapped for a proxy that records each utterance id
        // from onSpeechStart and forwards every call to the app's listener.
        Field field = SpeechSynthesizer.class.getDeclaredField("listener");
        field.setAccessible(true);
        SpeechSynthesizerListener app = (SpeechSynthesizerListener) field.get(SpeechSynthesizer.getInstance());
        List<String> spoken = new CopyOnWriteArrayList<>();
        field.set(SpeechSynthesizer.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SpeechSynthesizerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSpeechStart")) {
                        spoken.add((String) args[0]);
                    }
                    return method.invoke(app, args);
                }));
        // The text has four sentences, ended by the four punctuation marks, so ids "0" to "3" are
        // expected in that order.
        js(() -> Portal.<SpeechInterface>bridge(main, "speech").start("spoken", "血压正常；心率偏快！注意休息？多喝水。"));
        // After the last sentence the bridge calls the page function named as the first argument.
        StandIns.waitFor(() -> "javascript:spoken()".equals(lastScript(main)), 5000);
        assertEquals(Arrays.asList("0", "1", "2", "3"), spoken);
    }

    @Test
    public void versionBridgeDownloadsANewerVersionShowingItsProgress() throws Exception {
        signIn("周八", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        VersionInterface version = bridge(main, "hxkVersion");
        assertEquals("1.0.0", version.getVersionName());
        // Port 0 lets the system pick a free port for the download site.
        try (ServerSocket site = new ServerSocket(0)) {
            StandIns.SERVER.setVersion("{\"currentVersion\":2,\"versionUrl\":\"http://127.0.0.1:" + site.getLocalPort() + "/app.apk\"}");
            // 4000 bytes sent in four parts 700 ms apart keep the download running for at least
            // 2.8 s, so its progress can be seen midway.
            answer(site, "200 OK", new byte[4000], 700);
            js(version::checkUpdate);
            StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && progress().matches("[1-9]\\d%"), 5000);
            StandIns.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null, 5000);
            assertEquals("com.dalsara.home.HomeActivity", shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // the installer's pm install, due 300 ms later, is dropped: nothing is installed here
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
            assertEquals("100%", progress());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The version goes back to 0 so other tests get no update offer.
            StandIns.SERVER.setVersion("{\"currentVersion\":0}");
        }
    }

    @Test
    public void ecgWaveDrawsTheResultsPoints() throws Exception {
        User user = signIn("吴九", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        // Uploading the three-point result gives the analysisId that the bridge opens.
        String id = new JSONObject(call("rest/check/queryEcg", ecg(user))).getString("analysisId");
        js(() -> Portal.<EcgInterface>bridge(main, "ecg").showEcg(id));
        StandIns.waitFor(() -> main.getCurrentFragment() instanceof AnalysisResultEcgWaveFragment && visible(main, 1), 5000);
        BGATitleBar title = main.getCurrentFragment().getView().findViewById(R.id.title);
        assertEquals("返回\n心电图\n\n", Screens.text(title));
        LineChart chart = main.findViewById(R.id.ecg_history_activity_surfaceview);
        // getDeclaredField sees only fields declared by LineChart itself, and the chart's data is
        // read from that private field.
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        List<Float> points = new ArrayList<>();
        for (Entry entry : ((LineData) data.get(chart)).getDataSet().getEntries()) {
            points.add(entry.getVal());
        }
        // The points are exactly the three lines of the uploaded file, in order.
        assertEquals(Arrays.asList(12f, -5f, 30f), points);
        // a wave left before its points come takes them quietly
        android.app.Fragment earlier = main.getFragmentManager().findFragmentByTag("AnalysisResultEcgWaveFragment");
        js(() -> Portal.<EcgInterface>bridge(main, "ecg").showEcg(id));
        // the main looper's tasks one by one, up to the new page asking for its points
        for (int i = 0; i < 20 && main.getFragmentManager().findFragmentByTag("AnalysisResultEcgWaveFragment") == earlier; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        main.getFragmentManager().popBackStackImmediate();
        Screens.settle();
        // The activity is still running after the late answer arrives with no wave on screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageEventsOpenMeasurementsTheInspectionAndItsReport() throws Exception {
        User user = signIn("郑十", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        PageInterface page = bridge(main, "apppage");
        // loading(1) shows layer 2 and loading(0) hides it again.
        js(() -> page.loading(1));
        StandIns.waitFor(() -> visible(main, 2), 2000);
        js(() -> page.loading(0));
        StandIns.waitFor(() -> !visible(main, 2), 2000);
        // a start and an end of loading together leave no spinner
        js(() -> {
            page.loading(1);
            Thread.sleep(50);
            page.loading(0);
        });
        Screens.settle();
        assertFalse(visible(main, 2));

        js(() -> page.show(13));
        assertOpens(main, AnalysisFragment.class, "{AnalysisType=3}");
        js(() -> page.show(3));
        assertOpens(main, AnalysisFragment.class, "{AnalysisType=8}");
        // The inspection id is read before started, so it is the one whose report should open at
        // the end.
        long check = CompleteInspection.getCurrent(user.getId()).getId();
        js(page::started);
        // started reopens the same analysis type with InspectionType=true added.
        assertOpens(main, AnalysisFragment.class, "{AnalysisType=8, InspectionType=true}");
        js(page::complete);
        js(() -> page.show(4));
        // After complete, show(4) loads the report for the inspection read earlier.
        assertTrue(shown(main, url("webpage/health/utReport.html?cId=" + check + "&check=03")).contains("全套检测报告"));
    }

    @Test
    public void tongueShotIsAnalysedAndCanBeDiscarded() throws Exception {
        User user = signIn("钱一", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        js(() -> Portal.<PageInterface>bridge(main, "apppage").show(2));
        assertOpens(main, TongueManifestationFragment.class, "{}");
        main.findViewById(R.id.fragment_tongue_shot).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        File photo = File.createTempFile("tongue", ".png");
        // A 90×90 image filled with one colour stands for the camera's shot.
        BufferedImage image = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, 0xd08080);
            }
        }
        ImageIO.write(image, "png", photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("cameraResult", photo.getPath()));
        View result = main.findViewById(R.id.fragment_tongue_result_layout);
        StandIns.waitFor(() -> result.getVisibility() == View.VISIBLE, 5000);
        assertTrue(((TextView) main.findViewById(R.id.fragment_tongue_result_detail_color)).getText().toString().startsWith("舌色"));
        // The analysed shot was saved, so the server answers with code 1.
        String saved = call("rest/transmit/queryUserTongueSingle/" + user.getId() + "/08", null);
        assertTrue(saved.contains("\"code\":1"));

        Screens.settle();
        ((BGATitleBar) main.findViewById(R.id.title)).getLeftCtv().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure).performClick();
        StandIns.waitFor(() -> result.getVisibility() == View.GONE, 5000);
        assertEquals("{\"code\":0}", call("rest/transmit/queryUserTongueSingle/" + user.getId() + "/08", null));
        // a shot whose upload still runs when the page goes: its answer comes to no page
        main.getCurrentFragment().onActivityResult(8264, Activity.RESULT_OK, new Intent().putExtra("cameraResult", photo.getPath()));
        main.getFragmentManager().popBackStackImmediate();
        Screens.settle();
        assertFalse(main.isFinishing());
    }

    /** Waits for the fragment to show with these arguments, given in key order. */
    private static void assertOpens(MainActivity main, Class<?> fragment, String arguments) {
        // Bundle key order is not fixed, so the arguments are put into a TreeMap, whose toString
        // lists them in key order, for example "{AnalysisType=8, InspectionType=true}".
        StandIns.waitFor(() -> fragment.isInstance(main.getCurrentFragment()) && visible(main, 1)
                && arguments.equals(new TreeMap<>(main.getCurrentFragment().getArguments().keySet().stream()
                .collect(Collectors.toMap(k -> k, k -> main.getCurrentFragment().getArguments().get(k)))).toString()), 5000);
    }

    private static String progress() {
        // Reads the progress text of the latest dialog, so it can be called only after a dialog
        // has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_text)).getText().toString();
    }

    /**
     * Reads the private badgeView of MainActivity and its private number. Reflection failures
     * become AssertionError, so the method can be used inside waitFor lambdas without checked
     * exceptions.
     */
    private static int badge(MainActivity main) {
        try {
            Field view = MainActivity.class.getDeclaredField("badgeView");
            view.setAccessible(true);
            Field number = QBadgeView.class.getDeclaredField("number");
            number.setAccessible(true);
            return number.getInt(view.get(main));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
