/*
 * Checks MathUtil: getXORString folds every byte of a hex frame with XOR into two upper-case hex
 * digits, which must equal the check LinkPacket.generateCheck computes for the same frame; round
 * rounds half up and prints exactly the given number of decimals.
 */
package com.dalsara.box.core.util;

import static org.junit.Assert.assertEquals;

import com.dalsara.box.core.codec.binary.Hex;
import com.dalsara.datalink.LinkPacket;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void frameCheckIsXorOfAllBytesFromStx() {
        assertEquals("EB", MathUtil.getXORString("53430EFFFF04FFFFF100"));
        assertEquals("E4", MathUtil.getXORString("53430EFFFF05FFFF0000FF"));
        // Traced: 53^54=07, ^0E=09, ^00=09, ^01=08, ^05=0D, ^FF=F2, ^FF=0D, and the zeros leave
        // 0D, printed with its leading zero.
        assertEquals("0D", MathUtil.getXORString("53540E000105FFFF000000"));
        assertEquals("62", MathUtil.getXORString("53440E000509001A0E030078005048"));
    }

    /** The check the app appends is the one the receiving Parser computes for the frame. */
    @Test
    public void frameCheckMatchesLinkPacket() throws Exception {
        String cmd = "53430eFFFF07FFFF0104011388";
        byte[] frame = Hex.decodeHex(cmd.toCharArray());
        LinkPacket packet = new LinkPacket();
        // & 0xFF turns each signed byte into 0..255 before it goes into the packet's int fields;
        // bytes 0 and 2 are not copied, and the payload is everything from byte 10 on.
        packet.packageType = frame[1] & 0xFF;
        packet.seqH = frame[3] & 0xFF;
        packet.seqL = frame[4] & 0xFF;
        packet.setLen(frame[5] & 0xFF);
        packet.taskH = frame[6] & 0xFF;
        packet.taskL = frame[7] & 0xFF;
        packet.msgIdH = frame[8] & 0xFF;
        packet.msgIdL = frame[9] & 0xFF;
        for (int i = 10; i < frame.length; i++) {
            packet.payload.add(frame[i] & 0xFF);
        }
        packet.generateCheck();
        // The hex result is parsed back to an int to compare with the packet's check value.
        assertEquals(packet.check.getValue(), Integer.parseInt(MathUtil.getXORString(cmd), 16));
    }

    @Test
    public void roundIsHalfUpWithExactlyScaleDecimals() {
        // A whole number still gets the requested decimals, "70.0", and scale 0 gives no decimal
        // point at all.
        assertEquals("70.0", MathUtil.round(7000 / 100.0, 1));
        assertEquals("55", MathUtil.round(5500 / 100.0, 0));
        assertEquals("2.5", MathUtil.round(2500 / 1000.0, 1));
        assertEquals("36.52", MathUtil.round(3652 / 100.0, 2));
        // The double 36.525 is stored just below 36.525, so "36.53" shows rounding works on the
        // value's decimal form rather than its exact binary value.
        assertEquals("36.53", MathUtil.round(36.525, 2));
        assertEquals("3", MathUtil.round(2.5, 0));
    }
}
