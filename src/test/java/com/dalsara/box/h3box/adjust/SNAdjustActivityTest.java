/*
 * Drives the SN adjust screen against the simulated device. A scan result is handed straight to
 * the activity, which writes the number to the device, reads it back into the SN label and draws a
 * QR code. The test then decodes that QR bitmap with ZXing to check its text. Finally it clears
 * the label with reset and fetches the SN again with get.
 */
package com.dalsara.box.h3box.adjust;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.device.DeviceSimulator;

@RunWith(RobolectricTestRunner.class)
public class SNAdjustActivityTest {

    /** A scanned 10-digit code is written as the SN, read back and shown with its QR code. */
    @Test
    public void writesTheScannedSnAndReadsItBack() throws Exception {
        StandIns.pointAppAtThem();
        DeviceSimulator device = StandIns.device();
        // Zeroing the device SN first means the later 123456789 can only have come from this
        // write.
        device.setSn(0);
        SNAdjustActivity activity = Robolectric.buildActivity(SNAdjustActivity.class).setup().get();
        TextView sn = activity.findViewById(R.id.sn);
        ImageView qr = activity.findViewById(R.id.qrcode);
        // The scanned text 0123456789 becomes the number 123456789: its leading zero is lost, so
        // both the label and the device expect nine digits.
        activity.handleResult(new Result("0123456789", null, null, BarcodeFormat.CODE_128));
        StandIns.waitFor(() -> "SN:123456789".equals(sn.getText().toString()), 5000);
        assertEquals(123456789L, device.getSn());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The decode assumes the QR bitmap is exactly 400 by 400; getPixels throws if the bitmap
        // is smaller than the region asked for.
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // The QR text is the SN and the pad id, joined by a comma.
        assertEquals("123456789," + PhoneUtil.getPadId(), new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)))).getText());
        activity.findViewById(R.id.reset).performClick();
        // Reset empties the label at once, so no wait is needed here, while get must ask the
        // device again and is waited for.
        assertEquals("SN:", sn.getText().toString());
        activity.findViewById(R.id.get).performClick();
        StandIns.waitFor(() -> "SN:123456789".equals(sn.getText().toString()), 5000);
    }
}
