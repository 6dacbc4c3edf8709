/*
 * Wraps a frame whose msgIdH matches MSG_ID. It keeps msgIdL as analysisType and reads the first
 * payload value into start.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class StartMessage extends LinkMessage {
	
	public static final String ACTION = "com.dalsara.datalink.protocol.StartMessage";
	public static final int MSG_ID = 0xF0;
	public static final int MSG_LENGTH = 9;
	public int start;
	public int analysisType;

	public StartMessage() {

	}

	public StartMessage(LinkPacket linkPacket) {
		super(linkPacket);
		// The class was chosen by msgIdH alone, so msgIdL is stored as the type.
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
		// With an empty payload this is 0, since reads past the limit return 0.
		start = linkPayload.getValue();
	}
	
	@Override
	public void init() {
		super.init();
		this.action = StartMessage.ACTION;
	}

}
