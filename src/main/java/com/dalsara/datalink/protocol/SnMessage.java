/*
 * Decodes a serial-number frame. The first four payload values form a big-endian 32-bit number
 * held in a long, and msgIdL is kept as analysisType.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class SnMessage extends LinkMessage {

	public static final String ACTION = "com.dalsara.datalink.protocol.SnMessage";
	public static final int MSG_ID = 0xFD;
	public static final int MSG_LENGTH = 12;
	public int start;
	public long sn;
	public int analysisType;

	public SnMessage() {

	}

	public SnMessage(LinkPacket linkPacket) {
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
		// The cast applies to the first term, so its product is computed in long and cannot
		// overflow int. Example: 0x01, 0x02, 0x03, 0x04 gives 16909060.
		sn = (long) linkPayload.getValue() * 256 * 256 * 256
				+ linkPayload.getValue() * 256 * 256
				+ linkPayload.getValue() * 256 + linkPayload.getValue();
	}

	@Override
	public void init() {
		super.init();
		this.action = SnMessage.ACTION;
	}
}
