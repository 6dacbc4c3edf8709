/*
 * Rebuilds link frames from a byte stream, one value per call, using a state machine. It fills a
 * LinkPacket as the header fields arrive and returns it only when the trailing checksum matches.
 * Callers feed every received byte to parse_char in order and act on each non-null result. The
 * instance keeps the partial frame between calls, so one Parser serves one stream. Accepted frames
 * and checksum failures are both reported to the LinkStats it owns.
 */
package com.dalsara.datalink;

import android.util.Log;

import com.dalsara.datalink.message.LinkStats;

import org.apache.commons.lang3.ArrayUtils;

public class Parser {
	
	enum ParseState {
		PARSE_STATE_UNINIT,
		PARSE_STATE_IDLE,
		PARSE_STATE_GOT_STX,
		PARSE_STATE_GOT_PTYPE,
		PARSE_STATE_GOT_DTYPE,
		PARSE_STATE_GOT_SEQH,
		PARSE_STATE_GOT_SEQL,
		PARSE_STATE_GOT_LENGTH,
		PARSE_STATE_GOT_TASKIDH,
		PARSE_STATE_GOT_TASKIDL,
		PARSE_STATE_GOT_MSGIDH,
		PARSE_STATE_GOT_MSGIDL,
		PARSE_STATE_GOT_PAYLOAD
	}
	
	/**
	 * UNINIT and IDLE behave the same. Each state names the last field consumed, so the next byte
	 * fills the following field.
	 */
	ParseState parseState = ParseState.PARSE_STATE_UNINIT;
	
	private LinkPacket currentPacket;
	
	public LinkStats stats;
	
	public Parser() {
		this(false);
	}
	
	public Parser(boolean radio_in_use){
		stats = new LinkStats(radio_in_use);
	}
	
	/**
	 * Returns the finished packet on the byte that completes a valid frame, and null for every
	 * other byte. A wrong package type or device type byte leaves the state unchanged, so the
	 * parser keeps waiting there instead of restarting.
	 */
	public LinkPacket parse_char(int c){
		  Log.d("message", String.valueOf(c));
		  switch (parseState) {
		    case PARSE_STATE_UNINIT:
		    case PARSE_STATE_IDLE:
		    	if (c ==  LinkPacket.LINK_STX){
		    		parseState = ParseState.PARSE_STATE_GOT_STX; 
		    	}
		    	break;
		    	
		    case PARSE_STATE_GOT_STX:
		    	if(ArrayUtils.contains(LinkPacket.LINK_PACKAGE_TYPE, c)){
		    		// A packet is created only here, so header fields from an earlier frame never
		    		// carry into the next one.
		    		currentPacket = new LinkPacket();
		    		currentPacket.packageType = c;
		    		parseState = ParseState.PARSE_STATE_GOT_PTYPE;
		    	}
		    	break;
		    	
		    case PARSE_STATE_GOT_PTYPE:
		    	if(c == LinkPacket.LINK_DEVICE_TYPE){
		    		parseState = ParseState.PARSE_STATE_GOT_DTYPE;
		    	}
		    	break;
		  
		    case PARSE_STATE_GOT_DTYPE:
		    	currentPacket.seqH = c;
		    	parseState = ParseState.PARSE_STATE_GOT_SEQH;
		    	break;
		    	
		    case PARSE_STATE_GOT_SEQH:
		    	currentPacket.seqL = c;
		    	parseState = ParseState.PARSE_STATE_GOT_SEQL;
		    	break;
		    	
		    case PARSE_STATE_GOT_SEQL:
		    	// setLen creates the payload buffer that the payload state fills.
		    	currentPacket.setLen(c);
		    	parseState = ParseState.PARSE_STATE_GOT_LENGTH;
		    	break;
		    	
		    case PARSE_STATE_GOT_LENGTH:
		    	currentPacket.taskH = c;
		    	parseState = ParseState.PARSE_STATE_GOT_TASKIDH;
			    break;
			    
		    case PARSE_STATE_GOT_TASKIDH:
		    	currentPacket.taskL = c;
		    	parseState = ParseState.PARSE_STATE_GOT_TASKIDL;
			    break;
			    
		    case PARSE_STATE_GOT_TASKIDL:
		    	currentPacket.msgIdH = c;
		    	parseState = ParseState.PARSE_STATE_GOT_MSGIDH;
			    break;
			    
		    case PARSE_STATE_GOT_MSGIDH:
		    	currentPacket.msgIdL = c;
		    	// With no payload, the next byte is taken directly as the checksum.
		    	if(currentPacket.len <= 4){
		    		parseState = ParseState.PARSE_STATE_GOT_PAYLOAD;
		    	}else{
		    		parseState = ParseState.PARSE_STATE_GOT_MSGIDL;
		    	}
			    break;
			    
		    case PARSE_STATE_GOT_MSGIDL:
		    	currentPacket.payload.add(c);
		    	if(currentPacket.payloadIsFilled()){
		    		parseState = ParseState.PARSE_STATE_GOT_PAYLOAD;
		    	}
			    break;
			    
		    case PARSE_STATE_GOT_PAYLOAD:
		    	currentPacket.generateCheck();
		    	// The checksum is recomputed from the stored fields, so it covers exactly the
		    	// header and the payload values received.
		    	if(c == currentPacket.check.getValue()){
		    		stats.newPacket(currentPacket);
		    		parseState = ParseState.PARSE_STATE_IDLE;
		    		return currentPacket;
		    	}else{
		    		parseState = ParseState.PARSE_STATE_IDLE;
		    		// A mismatching byte that equals the start marker is treated as the start of
		    		// the next frame, so that byte is not lost.
		    		if(c == LinkPacket.LINK_STX){
		    			parseState = ParseState.PARSE_STATE_GOT_STX;
		    			currentPacket.check.start_checksum();
		    		}
		    		stats.checkError();
		    	}
			    
		    // The mismatch branch falls through to here, which only ends the switch, so null is
		    // returned.
		    default:
		    	break;
		  }
		return null;
	}
}
