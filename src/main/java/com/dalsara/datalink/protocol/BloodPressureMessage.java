/*
 * Decodes a blood pressure result from a data-group frame: big-endian 16-bit systolic and
 * diastolic values, then one pulse byte. The constructor reads the header through LinkMessage,
 * fixes analysisType at 3 and then decodes; init supplies the action string.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class BloodPressureMessage extends LinkMessage {
	
	public static final String ACTION = "com.dalsara.box.core.bluetooth.BleState.BloodPressureMessage";
	public static final int MSG_ID = 0x3;
	public static final int MSG_LENGTH = 9;
	public int systolic;
	public int diastolic;
	public int pulse;
	public int analysisType;

	public BloodPressureMessage() {

	}

	public BloodPressureMessage(LinkPacket linkPacket) {
		super(linkPacket);
		analysisType = 3;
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
		// Java evaluates the left operand first, so the first byte is the high one. Example: bytes
		// 1 and 44 give 300.
		systolic = linkPayload.getValue() * 256 + linkPayload.getValue();
		diastolic = linkPayload.getValue() * 256 + linkPayload.getValue();
		pulse = linkPayload.getValue();
	}
	
	@Override
	public void init() {
		super.init();
		this.action = BloodPressureMessage.ACTION;
	}
}
