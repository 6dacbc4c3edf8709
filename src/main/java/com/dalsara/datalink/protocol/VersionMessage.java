/*
 * Decodes a version frame with id 0xfb: constructing from a packet copies msgIdL into analysisType
 * and stores the payload's first value in start, and init sets action to ACTION.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class VersionMessage extends LinkMessage {
    public final static int MSG_LENGTH = 0x09;
    public final static int MSG_ID = 0xfb;
    public final static String ACTION = "com.dalsara.box.core.bluetooth.BleState.VersionMessage";
    public int analysisType;

    public int start;

    public VersionMessage() {
    }

    public VersionMessage(LinkPacket pack) {
        super(pack);
        analysisType = pack.msgIdL;
        unpack(pack.payload);
    }

    public void init() {
        super.init();
        action = ACTION;
    }

    public LinkPacket pack() {
        LinkPacket pack = new LinkPacket();
        pack.setLen(MSG_LENGTH);

        return null;
    }

    public void unpack(LinkPayload payload) {
        payload.resetIndex();
        // Only the first payload value is kept; unpack reads no further values.
        start = payload.getValue();
    }
}
