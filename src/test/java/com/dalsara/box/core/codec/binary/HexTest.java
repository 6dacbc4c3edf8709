/*
 * Checks the hex codec both ways: encoding gives two lower-case digits for each byte, and decoding
 * accepts either case but throws DecoderException for text of odd length or with a character that
 * is not a hex digit.
 */
package com.dalsara.box.core.codec.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalsara.box.core.codec.DecoderException;

import org.junit.Test;

public class HexTest {

    @Test
    public void encodesLowerCaseAndDecodesEitherCase() throws Exception {
        // Negative bytes must encode by their low eight bits, so (byte) 0xFF becomes "ff" and
        // (byte) 0xa5 becomes "a5".
        byte[] bytes = {0x53, 0x43, 0x0E, (byte) 0xFF, 0x00, (byte) 0xa5};
        assertEquals("53430eff00a5", Hex.encodeHexString(bytes));
        assertEquals("53430eff00a5", new String(Hex.encodeHex(bytes)));
        assertArrayEquals(bytes, Hex.decodeHex("53430EfF00A5".toCharArray()));
    }

    @Test
    public void oddLengthOrBadDigitFails() {
        // "53430" has five characters, "5G" holds a G and "0x" an x, so each decode must throw
        // before fail is reached.
        for (String text : new String[]{"53430", "5G", "0x"}) {
            try {
                Hex.decodeHex(text.toCharArray());
                fail(text);
            } catch (DecoderException expected) {
            }
        }
    }
}
