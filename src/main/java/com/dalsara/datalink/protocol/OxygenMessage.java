/*
 * Decodes an oxygen frame into an oxygen byte, a pulse byte and a list of wave values. Every
 * remaining payload value becomes one wave value, and analysisType is fixed at 1.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

import java.util.ArrayList;
import java.util.List;

public class OxygenMessage extends LinkMessage {

	public static final String ACTION = "com.dalsara.box.core.bluetooth.BleState.OxygenMessage";
	public static final int MSG_ID = 0x1;
	public static final int MSG_LENGTH = 9;
	public int oxygen;
	public int pulse;
	public List<Integer> wave;
	public int analysisType;

	public OxygenMessage() {

	}

	public OxygenMessage(LinkPacket linkPacket) {
		super(linkPacket);
		analysisType = 1;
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
		oxygen = linkPayload.getValue();
		pulse = linkPayload.getValue();
		wave = new ArrayList<>();
		// The loop runs size - 2 times because two values are already consumed; 7 received values
		// give 5 wave points. With fewer than two values the loop does not run and the list stays
		// empty.
		for (int i = 0; i < linkPayload.size() - 2; i++) {
			wave.add(linkPayload.getValue());
		}
	}

	@Override
	public void init() {
		super.init();
		this.action = OxygenMessage.ACTION;
	}
}
