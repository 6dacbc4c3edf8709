/*
 * Fixed-capacity store for a frame's payload values, capped at 255. add writes at the IntBuffer
 * position and size reports that position. getValue reads separately by index, starting from zero
 * after resetIndex.
 */
package com.dalsara.datalink.message;

import android.util.Log;

import java.nio.IntBuffer;

public class LinkPayload {

	public static final int MAX_PAYLOAD_SIZE = 255;
	public final IntBuffer payload;
	public int index;
	
	public LinkPayload(int payloadSize) {
		if(payloadSize > MAX_PAYLOAD_SIZE){
			payload = IntBuffer.allocate(MAX_PAYLOAD_SIZE);
		}else{
			payload = IntBuffer.allocate(payloadSize);	
		}
	}
	
	public IntBuffer getData(){
		return this.payload;
	}
	
	public int size(){
		return payload.position();
	}
	
	/**
	 * When the buffer is full the overflow exception is caught and only logged, so size stops
	 * growing at capacity.
	 */
	public void add(int c){
		try{
			payload.put(c);
		}catch(Exception e){
			Log.d("payload", String.valueOf(this.size()));
		}
	}
	
	public void resetIndex(){
		index = 0;
	}
	
	/**
	 * The limit equals the capacity here. Reads past it return 0 but still advance the index, and
	 * slots that were never written read as 0.
	 */
	public int getValue(){
		if(index < 0 || index >= payload.limit()){
			index++;
			return 0;
		}
		int value = payload.get(index);
		index++;
		return value;
	}
}
