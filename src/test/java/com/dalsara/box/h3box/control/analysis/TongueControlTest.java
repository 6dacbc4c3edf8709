/*
 * Runs the tongue photo analysis with PhotoCamera installed as a shadow in place of the camera.
 * shoot opens the tongue screen for a user, taps the symptom choice, accepts the dialog, starts,
 * takes a picture and waits for the result page. One test checks the detail link, the uploaded
 * picture's name, an analysed colour and that the progress ring has stopped. The other only needs
 * a smaller picture to still reach a result.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.camera.PhotoCamera;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoCamera.class)
public class TongueControlTest {

    @After
    public void close() {
        Screens.close();
    }

    private AnalysisFragment screen;

    private BaseAnalysisActivity shoot(long userId) {
        BaseAnalysisActivity portal = Screens.portal(userId);
        screen = Screens.open(portal, AnalysisType.Tongue, false);
        // On this screen the symptom dialog comes from tapping 症状选择, and settle lets the dialog
        // appear before clickDialog looks for it.
        Screens.click(screen.getView(), "症状选择");
        Screens.settle();
        Screens.clickDialog("无上述症状，开始检测");
        Screens.start(screen);
        PhotoCamera.shoot(portal);
        StandIns.waitFor(() -> Screens.page(portal).contains("舌象结果"), 10000);
        return portal;
    }

    @Test
    public void photoIsTakenUploadedAndItsAnalysisShown() {
        StandIns.pointAppAtThem();
        PhotoCamera.install();
        BaseAnalysisActivity portal = shoot(51);
        String page = Screens.page(portal);
        assertTrue(page, page.contains("hisDataSxjyDetails.html?tongueId="));
        // The uploaded picture is named after the user id, 51, and the page must also show the
        // analysed colour in its table.
        assertTrue(page, page.matches("(?s).*<img src=\"[^\"]*/08_\\d+_51\\.jpg\".*<th>color</th><td>淡红</td>.*"));
        // the accepted analysis ends the upload's progress ring
        Animator ring = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "analysisStateBase"), "animator");
        assertFalse(ring.isRunning());
    }

    /** A camera whose pictures are smaller than the tongue's region gives the whole picture. */
    @Test
    public void smallerPictureIsTakenWhole() {
        StandIns.pointAppAtThem();
        // 1280×720 is smaller than the tongue region, so the whole picture is used. The test
        // passes once shoot sees the result page within its wait.
        PhotoCamera.install(1280, 720);
        shoot(52);
    }
}
