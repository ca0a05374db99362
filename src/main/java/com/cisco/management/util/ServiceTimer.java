package com.cisco.management.util;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ServiceTimer
implements ServiceTimerMBean {

	private static Logger      logger            =      Logger.getLogger(ServiceTimer.class);

	/**
	 * Maps a request ID to its start time in milliseconds and is shared by all threads, so the
	 * methods below read and change it under the class's lock. An entry stays until stop removes it.
	 */
	public static final HashMap timerMap = new HashMap();

	public ServiceTimer() {
	}
	
	protected static synchronized void putStartTime(String id){
		timerMap.put(id, new Long(System.currentTimeMillis()));
	}
	
	protected static synchronized void removeStartTime(String id){
		timerMap.remove(id);
	}
	
	/**
	 * clickTimer
	 * THis method toggles the timers and
	 * calls start if the corresponding ID is not present in the 
	 * hashMap
	 * calls stop if the corresponding id is already present.
	 *
	 */
	public static synchronized void clickTimer(String serviceRequestID)
	{
		// Two calls with the same ID time the interval between them. A third call starts a new
		// timing.
		if (timerMap.containsKey(serviceRequestID))
		{
			stop(serviceRequestID);
		}
		else
		{
			start(serviceRequestID);
		}
	}
	
	/**
	 * start
	 * This method should be called at the beginning of any service 
	 * method
	 *
	 */
	public static void start(String serviceRequestID)
	{
		putStartTime(serviceRequestID);
	}

	/**
	 * stop
	 * This method should be called at the end of any service 
	 * method.
	 *
	 */
	public static final synchronized void stop(String serviceRequestId)
	{
		// Throws NullPointerException if start was never called for this ID. For example, a start
		// at 5000 and a stop at 5120 log 120.
		recordTimings(System.currentTimeMillis() - ((Long)timerMap.get(
				serviceRequestId)).longValue(),
				serviceRequestId);
		removeStartTime(serviceRequestId);
	}

	/**
	 * 
	 * @param executionTime   the time in milli secs that was involved 
	 *                to complete this request.
	 */
	public static void recordTimings(long executionTime, String serviceRequestID)
	{
		logger.info("Time taken by the service ID :"+serviceRequestID+" = "+executionTime);
	}
}
