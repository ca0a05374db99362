package com.cisco.framework;

import java.rmi.dgc.VMID;

/**
 * This takes care of generating unique ids.
 * The id is formed by appending a running number, incremented for this
 * instance of the JVM, to the id of the VM.
 * 
 */
public class UniqueIDGenerator {

	private static String vmID = new VMID().toString();
	
	private static long counter=0;
	
	/**
	 * Returns a unique ID to the caller. Its thread safe.
	 * This method is synchronized to prevent duplicate ids.
	 * @return uniqueID
	 */
	public static synchronized String getID(){
		// The ID is the VMID text followed by the counter in decimal, so counter 42 gives the VMID
		// text then "42".
		return vmID + counterNextValue();
	}
	
	/**
	 * Returns the next number to be used in forming the id.
	 * When the counter exceeds 2147483644 it resets the generator,
	 * which picks a new VM id and restarts the counter at zero.
	 * @return counter
	 */
	private static long counterNextValue(){
		// This is only called under getID's lock. The largest value returned is 2147483644, after
		// which the next call starts a new VMID at 0.
		if(counter > 2147483644L){
			resetGenerator();
		}
		return counter++;
	}
	
	/**
	 * Resets the vmId and counter of the generator. 
	 */
	private static void resetGenerator(){
		vmID = new VMID().toString();
		counter=0;
	}
}
