/*
 * Drives the measuring screens in Robolectric. portal signs in a user and opens a portal activity,
 * open puts an AnalysisFragment in it, and start, clickDialog and click tap views found by their
 * text. settle gives the looper a second after each step. The portal controller is static and
 * shared, so close must end each test: it destroys the portal, resets the box through the serial
 * link while its answer is watched, and closes the port.
 */
package com.dalsara.box.h3box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.SerialPortDevice;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.FragmentUtils;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.datalink.protocol.StopMessage;
import com.dalsara.serialport.SerialUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the measuring screen as a user does: a signed-in user on the portal, the portal's
 * apppage.show opening a type, symptoms confirmed, the state widget tapped.
 */
public final class Screens {

    /**
     * The portal opened last; close destroys it and sets it back to null.
     */
    private static ActivityController<? extends ViewStateActivity> portal;

    private Screens() {
    }

    /** The portal with a signed-in user (male, 40, 170 cm), its home page loaded. */
    public static BaseAnalysisActivity portal(long userId) {
        // Opens BaseAnalysisActivity; the typed form lets a test choose the portal class.
        return portal(BaseAnalysisActivity.class, userId);
    }

    /** The given portal (BaseAnalysisActivity or MainActivity) with a signed-in user. */
    public static <T extends ViewStateActivity> T portal(Class<T> type, long userId) {
        User user = new User();
        user.setId(userId);
        user.setAccountStatus("01");
        user.setUserSex("01");
        user.setUserAge(40);
        user.setUserHeight(170);
        // The user is set before the activity is built, so the portal finds a signed-in user when
        // it starts.
        App.getApplication().setCurrentUser(user);
        // Frames come when the main looper runs, not at once: a running animation would otherwise
        // move the clock ahead of the device and fire the link watchdog.
        ShadowChoreographer.setPaused(true);
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        portal = controller;
        T activity = controller.get();
        // The portal counts as loaded once its web view shows the home page text, 首页; otherwise
        // the wait ends after five seconds.
        StandIns.waitFor(() -> page(activity).contains("首页"), 5000);
        settle();
        return activity;
    }

    /** Opens the type's screen as the portal does and waits until its control has started. */
    public static AnalysisFragment open(Activity activity, AnalysisType type, boolean inspection) {
        Bundle bundle = new Bundle();
        // The bundle keys are the ones AnalysisFragment reads: the type's int value and the
        // inspection flag.
        bundle.putInt("AnalysisType", type.value());
        bundle.putBoolean("InspectionType", inspection);
        FragmentUtils.switchFragment(activity.getFragmentManager(), R.id.main_activity_framelayout, null, AnalysisFragment.class, bundle);
        // The fragment is found by its tag and counts as open only once its view is created.
        StandIns.waitFor(() -> fragment(activity) != null && fragment(activity).getView() != null, 5000);
        settle();
        return fragment(activity);
    }

    public static AnalysisFragment fragment(Activity activity) {
        // Null when no fragment with the tag "AnalysisFragment" is added.
        return (AnalysisFragment) activity.getFragmentManager().findFragmentByTag("AnalysisFragment");
    }

    /** Taps the labelled views of the dialog shown last, in order. */
    public static void clickDialog(String... labels) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String label : labels) {
            // Each label must match a view's whole text; a missing one fails with all the dialog's
            // text in the message.
            if (!click(dialog.getWindow().getDecorView(), label)) {
                throw new AssertionError("no " + label + " in " + text(dialog.getWindow().getDecorView()));
            }
        }
        // One settle after all the taps, so a label opening the next dialog is handled before the
        // caller reads it.
        settle();
    }

    /**
     * A user's pause: runs the main looper for a second, through the next frames and what waits
     * on them, and past the app's 800 ms double-tap guard.
     */
    public static void settle() {
        // The deadline is taken on the wall clock once; waitFor runs the looper until it passes,
        // within a two-second bound.
        long until = System.currentTimeMillis() + 1000;
        StandIns.waitFor(() -> System.currentTimeMillis() >= until, 2000);
    }

    /** Taps the state widget, the screen's start button. */
    public static void start(AnalysisFragment fragment) {
        ViewGroup analysis = fragment.getView().findViewById(R.id.analysis_fragment_analysis);
        // The state widget is the last child of the analysis container, so a layout that adds a
        // child after it moves this tap.
        analysis.getChildAt(analysis.getChildCount() - 1).performClick();
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and later dismissed gives "" as well as when none exists.
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    /** The texts of a view and its children, one a line. */
    public static String text(View view) {
        // Unlike HomeStart.shows, hidden views and empty texts are kept, the empty ones as blank
        // lines.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    public static boolean click(View view, String label) {
        // The label must equal the whole text; the first match found depth-first is clicked.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            // performClick returns false when the view has no click listener, and then the search
            // goes on to later views.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The address and the text of the page the web view shows last. */
    public static String page(Activity activity) {
        XWalkView web = find(activity.getWindow().getDecorView());
        // "" when no web view is found or nothing has been loaded into it with a base URL.
        if (web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null) {
            return "";
        }
        // The address and the loaded data are joined by a newline, so a test can match either one.
        return web.getUrl() + "\n" + shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first search that returns the first XWalkView under view, or null.
     */
    private static XWalkView find(View view) {
        if (view instanceof XWalkView) {
            return (XWalkView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                XWalkView web = find(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the screen's control has its runnable queued on its handler, both named by their
     * fields, then closes the portal: the runnable must go with it.
     */
    public static void closeStops(AnalysisFragment screen, String handler, String runnable) {
        // The control and its handler and runnable are private fields, read by reflection under
        // the names the caller gives.
        Object control = ReflectionHelpers.getField(screen, "analysisControl");
        Handler queue = ReflectionHelpers.getField(control, handler);
        Runnable task = ReflectionHelpers.getField(control, runnable);
        // The runnable must be queued before close runs; otherwise its absence afterwards would
        // prove nothing.
        StandIns.waitFor(() -> queue.hasCallbacks(task), 10000, 10);
        close();
        // After the portal is destroyed, a callback still queued fails the test under the
        // runnable's field name.
        if (queue.hasCallbacks(task)) {
            throw new AssertionError(runnable + " is still queued");
        }
    }

    /**
     * Closes the portal, so that its screens' controls stop listening to the link, resets the box,
     * so that no run of one test reaches the next, then ends the app's serial reader and closes
     * the port, before the device simulator goes.
     */
    public static void close() {
        if (portal != null) {
            // Destroying the portal first makes its screens' controls stop listening before the
            // link is reset.
            portal.pause().stop().destroy();
            portal = null;
        }
        // The box answers the reset after every frame that it sent before it: once the answer is
        // read, no reading of this run is left on the line for the next test. A silent box sends
        // nothing, so the wait has a bound.
        SerialPortDevice device = SerialPortDevice.getDevice();
        // The app's own callback is kept so the wrapper can forward every message to it and so it
        // can be put back afterwards.
        SerialUtil.SerialPortCallBack app = ReflectionHelpers.getField(SerialUtil.INIT, "callback");
        AtomicBoolean reset = new AtomicBoolean();
        // The wrapper marks the reset's answer, a StopMessage, and still forwards every message,
        // so the app handles the frames that arrive before the answer.
        SerialUtil.INIT.setCallback(message -> {
            if (message instanceof StopMessage) {
                reset.set(true);
            }
            app.onDataReceived(message);
        });
        // The wait runs only if the frame was sent; it polls every 10 ms and gives up after five
        // seconds.
        if (device.measure("53430EFFFF04FFFFF100")) {
            try {
                for (long end = System.currentTimeMillis() + 5000; !reset.get() && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can see it; the reset wait simply
                // ends early.
                Thread.currentThread().interrupt();
            }
        }
        // The app's callback is restored before the device is disconnected and stopped.
        SerialUtil.INIT.setCallback(app);
        device.disconnect();
        device.stop();
    }
}
