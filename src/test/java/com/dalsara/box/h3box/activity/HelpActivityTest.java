/*
 * Tests the help screen against the shared stub server: the video grid filled from the server's
 * list, playing one item, reloading, and booking a call-back through AppointmentDialog. Both tests
 * call pointAppAtThem first so the screen's requests reach the stub. Results arrive on background
 * threads, so the assertions wait with StandIns.waitFor while the main looper runs.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.dialog.AppointmentDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** Help lists the server's videos; a tap opens the player on the video's file; reload fetches the list again. */
    @Test
    public void listsTheServersVideosAndPlaysOne() throws Exception {
        StandIns.pointAppAtThem();
        // The same three-byte temp file backs every video; only the titles differ.
        File file = File.createTempFile("help", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        StandIns.SERVER.addVideo("血压测量", file);
        StandIns.SERVER.addVideo("血糖测量", file);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.activity_help_recyclerView);
        // Waits until the adapter exists and at least the two rows just added are laid out.
        StandIns.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() >= 2, 10000);
        int n = grid.getAdapter().getItemCount();
        // Other tests may have added videos to the shared server before: bring the last into view.
        grid.scrollToPosition(n - 1);
        StandIns.waitFor(() -> grid.findViewHolderForAdapterPosition(n - 1) != null, 5000);
        TextView last = grid.findViewHolderForAdapterPosition(n - 1).itemView.findViewById(R.id.activity_help_item_name);
        // The item added last is shown last, so the final position holds the second title.
        assertEquals("血糖测量", last.getText().toString());
        grid.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoPath").startsWith(StandIns.SERVER.getBaseUrl() + "files/"));
        StandIns.SERVER.addVideo("体温测量", file);
        activity.findViewById(R.id.activity_help_load).performClick();
        // Reload must fetch again: the count grows by exactly the one video added after the first
        // load.
        StandIns.waitFor(() -> grid.getAdapter().getItemCount() == n + 1, 10000);
    }

    /** The call-back booking: an invalid number can't be sent, a landline reaches the server. */
    @Test
    public void booksACallBack() throws Exception {
        StandIns.pointAppAtThem();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Opens the dialog directly, passing no view.
        activity.onAppointment(null);
        AppointmentDialog dialog = (AppointmentDialog) ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.dialog_appointment_phone);
        TextView confirm = dialog.findViewById(R.id.dialog_appointment_confirm);
        // With six digits the confirm button stays disabled; the area-coded landline enables it.
        phone.setText("138123");
        assertFalse(confirm.isEnabled());
        phone.setText("0571-88776655");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        TextView result = dialog.findViewById(R.id.dialog_appointment_result_text);
        StandIns.waitFor(() -> result.isShown(), 10000);
        assertEquals("预约成功啦！", result.getText().toString());
        // Reads the stub server's notice page for this pad directly, the \A delimiter taking the
        // whole body as one token, to prove the number reached the server.
        String notices = new Scanner(new URL(StandIns.SERVER.getBaseUrl()
                + "webpage/mall/noticeIndex.html?padId=" + PhoneUtil.getPadId()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(notices, notices.contains("0571-88776655"));
        // A second press, once the result shows, closes the dialog after the looper idles.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
