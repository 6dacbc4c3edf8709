/*
 * Base for decoded messages. The packet constructor joins the split header bytes into 16-bit ids
 * and keeps msgIdH as msgId; subclasses set action in init and decode the payload in unpack.
 */
package com.dalsara.datalink.message;

import com.dalsara.datalink.LinkPacket;

import java.io.Serializable;

public abstract class LinkMessage implements Serializable {

	public static final String DATA = "data";
	private static final long serialVersionUID = -7754622750478538539L;
	public String action;
	public int length;
	public int sequenceId;
	public int msgId;
	public int taskId;

	public LinkMessage() {
		init();
	}

	public LinkMessage(LinkPacket linkPacket) {
		init();
		// Example: seqH 1 and seqL 2 give sequenceId 258.
		this.sequenceId = (linkPacket.seqH * 256 + linkPacket.seqL);
		this.msgId = (linkPacket.msgIdH);
		this.taskId = (linkPacket.taskH * 256 + linkPacket.taskL);
	}

	public void init() {

	}

	public abstract LinkPacket pack();

	public abstract void unpack(LinkPayload linkPayload);

}
