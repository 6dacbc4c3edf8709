/*
 * Decodes a frame whose first payload value is stored in start; the packet constructor sets
 * analysisType to a fixed 0x05 and unpacks at once, and init assigns ACTION as the action.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class UricacidMessage extends LinkMessage {
    public final static int MSG_LENGTH = 0x09;
    public final static int MSG_ID = 0x05;
    public final static String ACTION = "com.dalsara.box.core.bluetooth.BleState.UricacidMessage";
    public int analysisType;

    public int start;

    public UricacidMessage() {
    }

    public UricacidMessage(LinkPacket pack) {
        super(pack);
        // Fixed at 0x05, the same as MSG_ID, whatever msgIdL the packet holds.
        analysisType = 0x05;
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
