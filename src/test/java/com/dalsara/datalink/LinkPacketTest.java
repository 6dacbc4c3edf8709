/*
 * Builds a LinkPacket from the bytes of one frame and checks that unpacking an idle state frame
 * gives a StateMessage with the frame's state, sequence and task.
 */
package com.dalsara.datalink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.StateMessage;

import org.junit.Test;

public class LinkPacketTest {

    /** Fills a packet from the bytes of one whole frame, as they stand on the wire. */
    static LinkPacket packet(int... frame) {
        LinkPacket packet = new LinkPacket();
        // Bytes 0 and 2 of the frame are not copied, since the packet is filled without them.
        packet.packageType = frame[1];
        packet.seqH = frame[3];
        packet.seqL = frame[4];
        // The length byte counts the payload plus 4. In the test frame, 5 is one payload byte plus
        // 4.
        packet.setLen(frame[5]);
        packet.taskH = frame[6];
        packet.taskL = frame[7];
        packet.msgIdH = frame[8];
        packet.msgIdL = frame[9];
        // The payload runs from byte 10 up to, but not including, the last byte, which holds the
        // check.
        for (int i = 10; i < frame.length - 1; i++) {
            packet.payload.add(frame[i]);
        }
        packet.generateCheck();
        // The check computed by generateCheck must equal the frame's own last byte, which catches
        // a mistyped frame before unpacking.
        assertEquals(frame[frame.length - 1], packet.check.getValue());
        return packet;
    }

    @Test
    public void idleStateFrameUnpacksToStateMessage() {
        // Sequence 00 01 gives 1, task FF FF gives 0xFFFF, message id 00 00 identifies a state
        // message, and the single payload byte 00 is the idle state.
        LinkMessage message = packet(0x53, 0x54, 0x0E, 0x00, 0x01, 0x05, 0xFF, 0xFF, 0x00, 0x00, 0x00, 0x0D).unpack();
        assertTrue(message instanceof StateMessage);
        StateMessage state = (StateMessage) message;
        assertEquals(0, state.state);
        assertEquals(1, state.sequenceId);
        assertEquals(0xFFFF, state.taskId);
        assertEquals(StateMessage.ACTION, state.action);
    }
}
