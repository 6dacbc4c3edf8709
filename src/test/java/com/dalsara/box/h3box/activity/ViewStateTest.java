/*
 * Drives MainActivity's WebView against a local ServerSocket whose replies come from Portal's
 * answer helper, and reads Portal's numbered layers through visible. As the waits show, layer 2
 * appears while a page loads, layer 3 after a failed load, and layer 1 while a fragment is open.
 * The back button's behaviour depends on which of these is current. The first test only inflates a
 * layout.
 */
package com.dalsara.box.h3box.activity;

import static com.dalsara.box.h3box.activity.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.fragment.AnalysisResultEcgWaveFragment;
import com.dalsara.box.h3box.jsinterface.EcgInterface;
import com.dalsara.box.h3box.view.ImageTextButton;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The portal's view states: loading while a page loads, the page once it finished, the error
 * state when it failed, a load stopped after 15 s, and what back does in each.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewStateTest {
    /**
     * Portal page that open() loads first and that url() turns into a full address.
     */
    private static final String INDEX = "webpage/mall/utIndexzs.html";
    /**
     * Body every answer serves; the reload check looks for its "page".
     */
    private static final byte[] PAGE = "<p>a page</p>".getBytes(StandardCharsets.UTF_8);

    /** The portal's back button centres its label, and shows its disabled colour when disabled. */
    @Test
    public void backButtonCentresItsLabelAndShowsWhenDisabled() {
        // The layout is inflated without an activity, so only the view's own state is checked.
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_analysis_base, null);
        ImageTextButton back = layout.findViewById(R.id.main_activity_back);
        assertEquals(Gravity.CENTER, ((LinearLayout) back.findViewById(R.id.button_image_text_area)).getGravity());
        back.setEnabled(false);
        assertEquals(0xFFBDBDBD, ((GradientDrawable) back.getBackground().getCurrent()).getColor().getDefaultColor());
    }

    @Test
    public void aFailedPageShowsTheErrorStateUntilReloaded() throws Exception {
        signIn("甲", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        // Port 0 picks a free port, and the try block closes the socket at the end.
        try (ServerSocket site = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + site.getLocalPort() + "/page.html";
            answer(site, "500 Server Error", PAGE, 250);
            main.webView.loadUrl(url);
            // The error layer must be up and the loading layer gone.
            StandIns.waitFor(() -> visible(main, 3) && !visible(main, 2), 5000);
            // The error layer's button row is child 3 of the frame's parent. Its second button
            // opens the Wi-Fi settings, and its first button reloads the page.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_activity_framelayout).getParent()).getChildAt(3)).getChildAt(0);
            buttons.getChildAt(1).performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

            // The next reply is a success, so the reload that follows succeeds.
            answer(site, "200 OK", PAGE, 250);
            buttons.getChildAt(0).performClick();
            assertTrue(shown(main, url).contains("page"));
            // A successful reload removes the error layer.
            assertFalse(visible(main, 3));
        }
    }

    @Test
    public void aPageStillLoadingAfter15sIsStopped() throws Exception {
        signIn("乙", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        try (ServerSocket site = new ServerSocket(0)) {
            // Kept so the test can join the thread that answers the late page.
            Thread late = answer(site, "200 OK", PAGE, 250);
            main.webView.loadUrl("http://127.0.0.1:" + site.getLocalPort() + "/late.html");
            StandIns.waitFor(() -> visible(main, 2), 2000);
            // 15 s of looper time pass while the page is still loading, which triggers the stop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            late.join();
            StandIns.waitFor(() -> true, 500);
            // After the stop the portal loads its index again through loadDataWithBaseURL, with
            // the index as the base URL.
            assertEquals(url(INDEX), shadowOf(main.webView).getLastLoadDataWithBaseURL().baseUrl);
        }
    }

    @Test
    public void backStepsThroughPagesAndFragmentsThenLeavesFromTheIndex() throws Exception {
        User user = signIn("丙", "01");
        MainActivity main = open(MainActivity.class, INDEX);
        // The history page's address ends with this pad's id.
        String history = url("rest/health/reportHealthIndex/" + PhoneUtil.getPadId());
        main.webView.loadUrl(history);
        shown(main, history);
        View back = main.findViewById(R.id.main_activity_back);
        // Back from a second page returns to the index instead of leaving the activity.
        back.performClick();
        shown(main, url(INDEX));

        // Asks the server for an ECG result for this user and takes its analysisId.
        String id = new JSONObject(call("rest/check/queryEcg", ecg(user))).getString("analysisId");
        // The id is handed to the bridge registered under "ecg" so that its result fragment opens.
        js(() -> Portal.<EcgInterface>bridge(main, "ecg").showEcg(id));
        StandIns.waitFor(() -> main.getCurrentFragment() instanceof AnalysisResultEcgWaveFragment && visible(main, 1), 5000);
        Screens.settle();
        back.performClick();
        // This back only closes the fragment layer.
        StandIns.waitFor(() -> !visible(main, 1), 2000);

        // Back on the index leaves: HomeActivity starts and MainActivity finishes.
        back.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
