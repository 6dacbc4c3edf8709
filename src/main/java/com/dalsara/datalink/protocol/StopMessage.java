/*
 * Represents a stop frame with id 0xf1 that decodes no fields: the packet constructor only copies
 * msgIdL into analysisType and never calls unpack, whose body is empty, so any payload is ignored;
 * init sets action to ACTION.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class StopMessage extends LinkMessage {
    public final static int MSG_LENGTH = 9;
    public final static int MSG_ID = 0xf1;
    public final static String ACTION = "com.dalsara.datalink.protocol.StopMessage";

    public int analysisType;

    public StopMessage() {
    }

    public StopMessage(LinkPacket pack) {
        super(pack);
        analysisType = pack.msgIdL;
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
    }
}
