/*
 * Keeps a running one-byte XOR of every value fed in. It starts at zero and start_checksum clears
 * it again.
 */
package com.dalsara.datalink.message;

public class Check {

	private int checksum; /// The checksum itself

	public void update_checksum(int data) {
		this.checksum ^= data;
		checksum &= 0xFF;
	}
	
	public void start_checksum() {
		checksum = 0;
	}
	
	public int getValue(){
		return checksum;
	}
	
	public Check(){
		start_checksum();
	}
}
