/*
 * Checks that SPUtils stores a Serializable object and reads back an equal copy, and that missing
 * or unreadable keys give "" for strings and null for objects instead of throwing.
 */
package com.dalsara.box.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dalsara.box.core.entity.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilsTest {

    @Before
    public void setUp() {
        App.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsSerializableObject() {
        Location location = new Location();
        location.setCity("杭州市");
        location.setAdCode("330106");
        // The object is serialized under the key; getValue builds a new Location with the same
        // city and district code.
        SPUtils.pushValue("locationSp", location);

        Location read = (Location) SPUtils.getValue("locationSp");
        assertEquals("杭州市", read.getCity());
        assertEquals("330106", read.getAdCode());
    }

    @Test
    public void absentKeysReadEmpty() {
        assertEquals("", SPUtils.getString("updateFile"));
        assertNull(SPUtils.getValue("1completeInspection"));
        // A stored string that cannot be read as an object makes getValue return null.
        SPUtils.pushString("broken", "zz");
        assertNull(SPUtils.getValue("broken"));
    }
}
