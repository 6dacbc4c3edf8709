/*
 * Holds one link frame as separate header fields plus a payload, and turns a completed frame into
 * a typed LinkMessage. The parser fills the fields one byte at a time. It must call setLen before
 * any payload byte arrives, because setLen creates the buffer. payloadIsFilled tells the parser
 * when to stop collecting, and generateCheck recomputes the XOR checksum that the parser compares
 * with the trailing byte. unpack picks a LinkMessage subclass from msgIdH, and from msgIdL as well
 * for the state and data groups. Each subclass constructor then reads the header and payload
 * itself.
 */
package com.dalsara.datalink;

import com.dalsara.datalink.message.Check;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.message.LinkPayload;
import com.dalsara.datalink.protocol.BloodPressureMessage;
import com.dalsara.datalink.protocol.BloodsugarMessage;
import com.dalsara.datalink.protocol.EcgMessage;
import com.dalsara.datalink.protocol.ErrorMessage;
import com.dalsara.datalink.protocol.HeartBeatMessage;
import com.dalsara.datalink.protocol.OxygenMessage;
import com.dalsara.datalink.protocol.QueryMessage;
import com.dalsara.datalink.protocol.SnMessage;
import com.dalsara.datalink.protocol.StartMessage;
import com.dalsara.datalink.protocol.StateBloodPressureMessage;
import com.dalsara.datalink.protocol.StateBloodSugarMessage;
import com.dalsara.datalink.protocol.StateMessage;
import com.dalsara.datalink.protocol.StateUricacidMessage;
import com.dalsara.datalink.protocol.StopMessage;
import com.dalsara.datalink.protocol.TemperatureMessage;
import com.dalsara.datalink.protocol.TestMessage;
import com.dalsara.datalink.protocol.UricacidMessage;
import com.dalsara.datalink.protocol.VersionMessage;

import java.io.Serializable;

public class LinkPacket implements Serializable {

	private static final long serialVersionUID = 2095947771227815314L;
	public static final int LINK_STX = 0x53;
	/**
	 * The parser accepts only these three values as the byte after the start marker. Any other
	 * value leaves it waiting in the same state.
	 */
	public static final int[] LINK_PACKAGE_TYPE = { 0x43, 0x44, 0x54 };
	public static final int LINK_DEVICE_TYPE = 0x0E;
	/**
	 * These values of msgIdH are groups, where unpack also needs msgIdL to choose a class. Other
	 * msgIdH values map to a class directly.
	 */
	public static final int LINK_STATE_MESSAGE = 0x0;
	public static final int LINK_TEST_MESSAGE = 0x1;
	public static final int LINK_DATA_MESSAGE = 0xE;
	
	public int packageType;
	public int seqH;
	public int seqL;
	/**
	 * The length byte counts the four task and message id bytes plus the payload, so the payload
	 * holds len - 4 values.
	 */
	public int len;
	public int taskH;
	public int taskL;
	public int msgIdH;
	public int msgIdL;
	public LinkPayload payload;
	public Check check;
	
	public LinkPacket() {
		
	}
	
	/**
	 * This replaces the payload with a fresh buffer, so it must run before payload bytes are
	 * added. A length of 4 or less gives an empty buffer. Example: len 9 leaves room for 5 payload
	 * values.
	 */
	public void setLen(int len){
		this.len = len;
		if(this.len > 4){
			payload = new LinkPayload(this.len - 4);
		}else{
			payload = new LinkPayload(0);
		}
	}
	
	/**
	 * This compares the buffer's write position with len - 4. With len at or below 4, the empty
	 * payload already counts as filled.
	 */
	public boolean payloadIsFilled(){
		return payload.size() >= len - 4;
	}
	
	/**
	 * An existing Check is reset rather than replaced, so repeated calls don't fold the bytes in
	 * twice. The device type enters as the constant, which the parser has already required the
	 * received byte to equal.
	 */
	public void generateCheck(){
		if(check == null){
			check = new Check();
		}else{
			check.start_checksum();
		}
		check.update_checksum(LINK_STX);
		check.update_checksum(packageType);
		check.update_checksum(LINK_DEVICE_TYPE);
		check.update_checksum(seqH);
		check.update_checksum(seqL);
		check.update_checksum(len);
		check.update_checksum(taskH);
		check.update_checksum(taskL);
		check.update_checksum(msgIdH);
		check.update_checksum(msgIdL);
		int size;
		if(payload != null){
			// getValue reads by its own index, not by the buffer position, so the index is rewound
			// first. size() is the write position, so only the values actually added are summed.
			payload.resetIndex();
			size = payload.size();
			for(int i = 0 ; i < size; i++){
				check.update_checksum(payload.getValue());
			}
		}
	}
	
	// The returned array is allocated but left unfilled.
	public byte[] encodePacket(){
		// Six bytes come before the part that len counts (start marker through the length byte),
		// and two more are added on top.
		byte[] packetByte = new byte[len + 6 + 2];
		int size;
		size = payload.size();
		for(int i = 0 ; i < size; i++){
			
		}
		// This refreshes check from the current fields as a side effect.
		generateCheck();
		return packetByte;
	}
	
	/**
	 * Returns null when nothing matches, including an unknown msgIdL inside the state or data
	 * group. The outer break after each inner switch keeps group ids from reaching the direct
	 * cases below.
	 */
	public LinkMessage unpack(){
		LinkMessage message = null;
		// Example: msgIdH 0xE with msgIdL 0x3 yields BloodPressureMessage, while msgIdH 0x0 with
		// the same msgIdL yields StateBloodPressureMessage. Equal MSG_ID values in different
		// groups therefore never clash.
		switch(msgIdH){
		case LINK_TEST_MESSAGE:
			message = new TestMessage(this);
			break;
		case LINK_STATE_MESSAGE:
			switch(msgIdL){
			case StateMessage.MSG_ID:
				message = new StateMessage(this);
				break;
			case StateBloodPressureMessage.MSG_ID:
				message = new StateBloodPressureMessage(this);
				break;
			case StateUricacidMessage.MSG_ID:
				message = new StateUricacidMessage(this);
				break;
			case StateBloodSugarMessage.MSG_ID:
				message = new StateBloodSugarMessage(this);
				break;
			}
			break;
		case LINK_DATA_MESSAGE:
			switch(msgIdL){
			case OxygenMessage.MSG_ID:
				message = new OxygenMessage(this);
				break;
			case EcgMessage.MSG_ID:
				message = new EcgMessage(this);
				break;
			case BloodPressureMessage.MSG_ID:
				message = new BloodPressureMessage(this);
				break;
			case TemperatureMessage.MSG_ID:
				message = new TemperatureMessage(this);
				break;
			case UricacidMessage.MSG_ID:
				message = new UricacidMessage(this);
				break;
			case BloodsugarMessage.MSG_ID:
				message = new BloodsugarMessage(this);
				break;
			}
			break;
		// These ids are matched against msgIdH directly, so msgIdL stays free for the message;
		// several of them copy it into analysisType.
		case QueryMessage.MSG_ID:
			message = new QueryMessage(this);
			break;
		case StartMessage.MSG_ID:
			message = new StartMessage(this);
			break;
		case StopMessage.MSG_ID:
			message = new StopMessage(this);
			break;
		case HeartBeatMessage.MSG_ID:
			message = new HeartBeatMessage(this);
			break;
		case VersionMessage.MSG_ID:
			message = new VersionMessage(this);
			break;
		case SnMessage.MSG_ID:
			message = new SnMessage(this);
			break;
		case ErrorMessage.MSG_ID:
			message = new ErrorMessage(this);
			break;
		default:
			break;
		}
		return message;
	}
}
