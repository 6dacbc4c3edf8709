/*
 * Decodes a frame carrying two 16-bit readings: the packet constructor fixes analysisType at 0x04
 * and calls unpack, which combines four successive payload values into temperature and resistance,
 * high value first.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class TemperatureMessage extends LinkMessage {
    public final static int MSG_LENGTH = 0x09;
    public final static int MSG_ID = 0x04;
    public final static String ACTION = "com.dalsara.box.core.bluetooth.BleState.TemperatureMessage";

    public int analysisType;

    public int temperature;
    public int resistance;

    public TemperatureMessage() {
    }

    public TemperatureMessage(LinkPacket pack) {
        super(pack);
        // analysisType is the constant 0x04, equal to MSG_ID, and is not read from the packet.
        analysisType = 0x04;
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
        temperature = payload.getValue();
        // Each reading is built from two values, high first: values 1 then 44 give 1*256+44 = 300.
        temperature *= 256;
        temperature += payload.getValue();

        resistance = payload.getValue();
        resistance *= 256;
        resistance += payload.getValue();

    }

}
