/*
 * Signs in a member or a guest through Portal's helpers, opens the base analysis activity on its
 * index page and drives it through its buttons and the appError and apppage bridges. The tests
 * rely on those helpers to load pages and to report their text. The last test instead clears the
 * current user and builds the activity directly.
 */
package com.dalsara.box.h3box.activity;

import static com.dalsara.box.h3box.activity.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.FragmentUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.jsinterface.ErrorInterface;
import com.dalsara.box.h3box.jsinterface.PageInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The base portal: the index for the user's account status, guests kept from their records, and
 * the page opening single measurements.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePortalTest {

    /**
     * A member's history button loads the history page, and the error bridge's reload brings back
     * the same page; apppage then switches to a measurement fragment and back to the index.
     */
    @Test
    public void memberOpensRecordsAndMeasurements() throws Exception {
        signIn("戊", "01");
        BaseAnalysisActivity base = open(BaseAnalysisActivity.class, "webpage/mall/utIndexbase.html?user=01");
        base.findViewById(R.id.main_activity_function_history).performClick();
        assertTrue(shown(base, url("webpage/health/hisDataIndex.html?isrequest=1&app=01&user=01&check=02")).contains("历史数据"));
        js(Portal.<ErrorInterface>bridge(base, "appError")::reload);
        assertTrue(shown(base, url("webpage/health/hisDataIndex.html?isrequest=1&app=01&user=01&check=02")).contains("历史数据"));

        PageInterface page = bridge(base, "apppage");
        js(() -> page.show(14));
        // Awaited, because the switch has not happened yet when the bridge call returns.
        StandIns.waitFor(() -> base.getCurrentFragment() instanceof AnalysisFragment && visible(base, 1), 5000);
        assertEquals(4, base.getCurrentFragment().getArguments().getInt("AnalysisType"));
        js(() -> page.show(0));
        shown(base, url("webpage/mall/utIndexbase.html?user=01"));
    }

    /** A measurement left at once, before its start has run, closes quietly. */
    @Test
    public void measurementLeftAtOnceClosesQuietly() throws Exception {
        signIn("庚", "01");
        BaseAnalysisActivity base = open(BaseAnalysisActivity.class, "webpage/mall/utIndexbase.html?user=01");
        Bundle bundle = new Bundle();
        bundle.putInt("AnalysisType", AnalysisType.BloodPressure.value());
        // Added through the app's helper with a blood pressure argument; executing the pending
        // transactions then gives the pop below something to undo.
        FragmentUtils.switchFragment(base.getFragmentManager(), R.id.main_activity_framelayout, null, AnalysisFragment.class, bundle);
        base.getFragmentManager().executePendingTransactions();
        base.getFragmentManager().popBackStackImmediate();
        // Runs whatever the short-lived fragment posted; the test passes only if nothing brings
        // the fragment back.
        Screens.settle();
        assertNull(base.getFragmentManager().findFragmentByTag("AnalysisFragment"));
    }

    @Test
    public void guestSeesNoRecords() throws Exception {
        signIn("己", "02");
        BaseAnalysisActivity base = open(BaseAnalysisActivity.class, "webpage/mall/utIndexbase.html?user=02");
        assertTrue(shown(base, base.webView.getUrl()).contains("游客"));
        // The guest's data button is refused with a toast, and the page stays where it was.
        base.findViewById(R.id.main_activity_function_mydata).performClick();
        assertEquals("游客身份权限受限", ShadowToast.getTextOfLatestToast());
        assertEquals(url("webpage/mall/utIndexbase.html?user=02"), base.webView.getUrl());
    }

    @Test
    public void withNoUserItLeavesForHome() {
        // Cleared before building, so the activity meets no user during setup.
        App.getApplication().setCurrentUser(null);
        BaseAnalysisActivity base = Robolectric.buildActivity(BaseAnalysisActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        assertTrue(base.isFinishing());
    }
}
