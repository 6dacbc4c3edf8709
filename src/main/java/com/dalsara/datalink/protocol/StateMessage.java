/*
 * Decodes a state frame: the packet constructor copies msgIdL into analysisType and calls unpack,
 * which stores the first payload value in state; init sets action to ACTION after the superclass
 * setup.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

/**
 * 状态消息
 */
public class StateMessage extends LinkMessage {
    public final static int MSG_LENGTH = 9;
    public final static int MSG_ID = 0x00;
    public final static String ACTION = "com.dalsara.datalink.protocol.StateMessage";

    public int analysisType;

    public int state;

    public StateMessage() {
    }

    public StateMessage(LinkPacket pack) {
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
        state = payload.getValue();
        // taskId is set to the constant 0xffff for every state message instead of being read from
        // the payload.
        taskId = 0xffff;
    }
}
