/*
 * Wraps a frame whose msgIdH matches MSG_ID. It keeps msgIdL as analysisType and reads the first
 * payload value into start.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class QueryMessage extends LinkMessage {

	public static final String ACTION = "com.dalsara.datalink.protocol.QueryMessage";
	public static final int MSG_ID = 0xF;
	public static final int MSG_LENGTH = 9;
	public int start;
	public int analysisType;

	public QueryMessage() {

	}

	public QueryMessage(LinkPacket linkPacket) {
		super(linkPacket);
		// LinkPacket.unpack chose this class by msgIdH alone, so the second id byte is stored here
		// as the type.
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
		// A missing payload value reads as 0.
		start = linkPayload.getValue();
	}

	@Override
	public void init() {
		super.init();
		this.action = QueryMessage.ACTION;
	}
}
