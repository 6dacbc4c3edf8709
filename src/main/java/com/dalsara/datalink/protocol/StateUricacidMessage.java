/*
 * Decodes a frame whose first payload value is kept in start: the packet constructor copies the
 * packet's msgIdL into analysisType and unpacks at once, and init sets action to ACTION after the
 * superclass setup.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class StateUricacidMessage extends LinkMessage {
    public final static int MSG_LENGTH = 0x09;
    public final static int MSG_ID = 0x05;
    public final static String ACTION = "com.dalsara.box.core.bluetooth.BleState.StateUricacidMessage";
    public int analysisType;

    public int start;

    public StateUricacidMessage() {
    }

    public StateUricacidMessage(LinkPacket pack) {
        super(pack);
        // Unlike UricacidMessage, analysisType here comes from the packet rather than a fixed
        // 0x05.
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
        start = payload.getValue();
    }
}
