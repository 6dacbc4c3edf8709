/*
 * Decodes a state-group frame whose msgIdL matches MSG_ID into two single-byte fields, step and
 * check. msgIdL is kept as analysisType.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class StateBloodSugarMessage extends LinkMessage {
	
	public static final String ACTION = "com.dalsara.box.core.bluetooth.BleState.StateBloodSugarMessage";
	/**
	 * This shares the value 0x6 with BloodsugarMessage; LinkPacket.unpack tells the two apart by
	 * msgIdH.
	 */
	public static final int MSG_ID = 0x6;
	public static final int MSG_LENGTH = 9;
	public int step;
	public int check;
	public int analysisType;

	public StateBloodSugarMessage() {

	}

	public StateBloodSugarMessage(LinkPacket linkPacket) {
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
		step = linkPayload.getValue();
		// These are the first two payload values in order; any missing value reads as 0.
		check = linkPayload.getValue();
	}

	@Override
	public void init() {
		super.init();
		action = StateBloodSugarMessage.ACTION;
	}
}
