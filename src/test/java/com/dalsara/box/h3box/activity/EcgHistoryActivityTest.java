/*
 * Builds the ECG history screen with no extras and checks that only the list shows at first, while
 * the chart surface stays invisible.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dalsara.box.h3box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcgHistoryActivityTest {

    /** The history opens on its list, the chart hidden behind it. */
    @Test
    public void opensOnItsList() {
        // setup() carries the activity to resumed, so the visibilities checked are the ones left
        // after startup.
        EcgHistoryActivity activity = Robolectric.buildActivity(EcgHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ecg_history_activity_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ecg_history_activity_surfaceview).getVisibility());
    }
}
