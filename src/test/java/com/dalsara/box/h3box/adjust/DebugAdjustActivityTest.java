/*
 * Checks DebugAdjustActivity's base-URL field. A value without a scheme is refused with a toast
 * and leaves Http.BASE_URL as it was. A full URL loses its query and gains a trailing slash, and
 * is stored under "BASE_URL" in SPUtils. Rerunning the application's onCreate loads the stored
 * value back into Http.BASE_URL.
 */
package com.dalsara.box.h3box.adjust;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugAdjustActivityTest {

    /** A saved base URL is rebuilt as http://host:port/path/, stored, and used from the next start on. */
    @Test
    public void savedBaseUrlIsUsedFromTheNextStart() {
        StandIns.pointAppAtThem();
        DebugAdjustActivity activity = Robolectric.buildActivity(DebugAdjustActivity.class).setup().get();
        EditText host = activity.findViewById(R.id.activity_adjust_debug_host);
        // The field starts out showing the URL currently in use.
        assertEquals(Http.BASE_URL, host.getText().toString());
        host.setText("server:8080");
        activity.findViewById(R.id.activity_adjust_debug_static_stop).performClick();
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());
        // After a refusal the URL is still the test server's, as set by pointAppAtThem.
        assertEquals(StandIns.SERVER.getBaseUrl(), Http.BASE_URL);
        host.setText("http://localhost:8080/hxk2?debug=1");
        activity.findViewById(R.id.activity_adjust_debug_static_stop).performClick();
        // The query is dropped and a slash added after the path.
        assertEquals("http://localhost:8080/hxk2/", SPUtils.getString("BASE_URL"));
        // Cleared so that only the stored value can fill it again.
        Http.BASE_URL = "";
        RuntimeEnvironment.getApplication().onCreate();
        // Only a rerun of the application's onCreate puts the stored URL back in use.
        assertEquals("http://localhost:8080/hxk2/", Http.BASE_URL);
    }
}
