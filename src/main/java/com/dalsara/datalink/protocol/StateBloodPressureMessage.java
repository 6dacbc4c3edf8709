/*
 * Decodes a state-group frame whose msgIdL matches MSG_ID into a type byte followed by a
 * big-endian 16-bit pressure. msgIdL is kept as analysisType.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class StateBloodPressureMessage extends LinkMessage {
	
	public static final String ACTION = "com.dalsara.box.core.bluetooth.BleState.StateBloodpressureMessage";
	/**
	 * This shares the value 0x3 with BloodPressureMessage; LinkPacket.unpack tells the two apart
	 * by msgIdH.
	 */
	public static final int MSG_ID = 0x3;
	public static final int MSG_LENGTH = 9;
	public int type;
	public int pressure;
	public int analysisType;

	public StateBloodPressureMessage() {

	}

	public StateBloodPressureMessage(LinkPacket linkPacket) {
		super(linkPacket);
		analysisType = linkPacket.msgIdL;
		unpack(linkPacket.payload);
	}

	@Override
	public LinkPacket pack() {
		LinkPacket linkPacket = new LinkPacket();
		linkPacket.setLen(MSG_LENGTH);
		return null;
	}

	@Override
	public void unpack(LinkPayload linkPayload) {
		linkPayload.resetIndex();
		type = linkPayload.getValue();
		// Example: payload 1, 0, 150 gives type 1 and pressure 150.
		pressure = linkPayload.getValue() * 256 + linkPayload.getValue();
	}
	
	@Override
	public void init() {
		super.init();
		this.action = StateBloodPressureMessage.ACTION;
	}
}
