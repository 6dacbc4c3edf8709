/*
 * Decodes a blood sugar reading from a data-group frame as one big-endian 16-bit value, tagged
 * with analysisType 6 and its action string.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class BloodsugarMessage extends LinkMessage {
	
	public static final String ACTION = "com.dalsara.box.core.bluetooth.BleState.BloodsugarMessage";
	public static final int MSG_ID = 0x6;
	public static final int MSG_LENGTH = 9;
	public int value;
	public int analysisType;

	public BloodsugarMessage() {

	}

	public BloodsugarMessage(LinkPacket linkPacket) {
		super(linkPacket);
		analysisType = 6;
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
		// Example: bytes 2 and 10 give 2*256+10 = 522. A payload shorter than two values
		// contributes 0 for each missing byte.
		value = linkPayload.getValue() * 256 + linkPayload.getValue();
	}

	@Override
	public void init() {
		super.init();
		action = BloodsugarMessage.ACTION;
	}
}
