/*
 * Decodes a test frame: the packet constructor copies msgIdL into analysisType and unpacks the
 * payload, taking the first value as start and turning every later value into hex text in other.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

import org.apache.commons.lang3.StringUtils;

/**
 * 测试消息
 */

public class TestMessage extends LinkMessage {
    public final static int MSG_LENGTH = 0x09;
    public final static int MSG_ID = 0x01;
    public final static String ACTION = "com.dalsara.datalink.protocol.TestMessage";
    public int analysisType;
    public int start;
    public String other;

    public TestMessage() {
    }

    public TestMessage(LinkPacket pack) {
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
        other = new String();
        start = payload.getValue();
        // Starts at 1 because the first value already went to start; each remaining value becomes
        // two lowercase hex digits, so 10 then 255 give "0aff", and a payload of size 1 or less
        // leaves other empty.
        for (int i = 1; i < payload.size(); i++) {
            other += StringUtils.leftPad(Integer.toHexString(payload.getValue()), 2, "0");
        }
    }
}
