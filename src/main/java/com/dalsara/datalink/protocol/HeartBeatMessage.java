/*
 * Wraps a heartbeat frame, keeping only the header ids and msgIdL as analysisType. Its constructor
 * never decodes the payload, and it does not override init, so action stays null.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

public class HeartBeatMessage extends LinkMessage {
	
	public static final int MSG_ID = 0xF2;
	public static final int MSG_LENGTH = 4;
	public int analysisType;
	
	public HeartBeatMessage() {

	}
	
	public HeartBeatMessage(LinkPacket linkPacket) {
		super(linkPacket);
		this.analysisType = linkPacket.msgIdL;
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
	}

}
