/*
 * Decodes an ECG frame into a lead byte, a pulse byte and wave samples in one of two layouts,
 * chosen by payload size. Large payloads carry 100 signed 16-bit samples. Smaller ones carry
 * packed samples offset by 512, with four samples for every five bytes.
 */
package com.dalsara.datalink.protocol;

import com.dalsara.datalink.LinkPacket;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;

import java.util.ArrayList;
import java.util.List;

public class EcgMessage extends LinkMessage {

	public static final String ACTION = "com.dalsara.box.core.bluetooth.BleState.ANALYSISDATA";
	public static final int MSG_ID = 0x2;
	public static final int MSG_LENGTH = 9;
	public int lead;
	public int pulse;
	public List<Integer> ecgWave;
	public int analysisType;

	public EcgMessage() {

	}

	public EcgMessage(LinkPacket linkPacket) {
		super(linkPacket);
		analysisType = 2;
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
		lead = linkPayload.getValue();
		pulse = linkPayload.getValue();
		int lastValue = 0;
		ecgWave = new ArrayList<>();
		// The test uses size, which also counts the lead and pulse values.
		if (linkPayload.size() > 200) {
			for (int i = 0; i < 100; i++) {
				// The short cast makes values from 0x8000 upward negative; bytes 0xFF and 0xFE
				// give -2.
				short value = (short) (linkPayload.getValue() * 256 + linkPayload
						.getValue());
				ecgWave.add((int) value);
			}
		} else {
			// Every fifth byte holds the 2-bit high parts of the next four samples.
			for (int i = 0; i < linkPayload.size() - 2; i++) {
				int data = linkPayload.getValue();
				int m = i % 5;
				if (m == 0) {
					lastValue = data;
				} else {
					// Example: group byte 0b11100100 then data 10. Here m=1 takes bits 7-6, which
					// is 3, giving 3*256+10-512 = 266.
					ecgWave.add(256 * (((lastValue >> ((4 - m) * 2)) & 0x3))
							+ data - 512);
				}
			}
		}
	}

	@Override
	public void init() {
		super.init();
		this.action = EcgMessage.ACTION;
	}
}
