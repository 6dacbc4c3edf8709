/*
 * newPacket rebuilds each frame's 16-bit sequence from its high and low bytes and adds the gap
 * since the previous frame to lostPacketCount; checkError only counts.
 */
package com.dalsara.datalink.message;

import com.dalsara.datalink.LinkPacket;

/**
 * Link counters kept by the Parser: frames received, frames dropped for a bad check, and frames
 * lost, counted from gaps in the 16-bit sequence number.
 */
public class LinkStats {

	public int receivedPacketCount;

	public int checkErrorCount;

	public int lostPacketCount;

	/**
	 * Holds -1 until the first frame, so the first frame never counts any loss.
	 */
	private int lastSequence = -1;

	/**
	 * radio_in_use is taken for the Parser's call; this link has no radio frames to leave out.
	 */
	public LinkStats(boolean radio_in_use) {
	}

	/**
	 * From sequence 5 to 8 two frames count as lost; 0xFFFF is followed by 0.
	 */
	public void newPacket(LinkPacket packet) {
		int sequence = packet.seqH * 256 + packet.seqL;
		if (lastSequence >= 0) {
			// The mask keeps the gap in 0 to 65535 across the wrap: 0xFFFE followed by 1 gives (1
			// - 65534 - 1) & 0xFFFF = 2.
			lostPacketCount += (sequence - lastSequence - 1) & 0xFFFF;
		}
		lastSequence = sequence;
		receivedPacketCount++;
	}

	public void checkError() {
		checkErrorCount++;
	}
}
