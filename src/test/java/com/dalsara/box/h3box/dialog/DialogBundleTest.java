/*
 * Checks how DialogBundle formats a message. The text is parsed as markup, so the b tags disappear
 * from the text, and a 30 px size span and a grey colour span cover the whole message.
 */
package com.dalsara.box.h3box.dialog;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBundleTest {

    /** A message is shown grey at 30 px, inner markup kept. */
    @Test
    public void messageTakesTheFontsColourAndSize() {
        Spanned message = (Spanned) new DialogBundle(null).setMessage("是否<b>更新</b>").getBundle()
                .getCharSequence(DialogBundle.DIALOG_MESSAGE);
        assertEquals("是否更新", message.toString());
        AbsoluteSizeSpan size = message.getSpans(0, message.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(30, size.getSize());
        // The span ends at 4, the length of 是否更新 once the tags are removed, so it covers the whole
        // message.
        assertEquals(4, message.getSpanEnd(size));
        assertEquals(0xFF666666, message.getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
