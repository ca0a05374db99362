/*
 * Accumulates elapsed time per processing stage across transactions and prints each stage's
 * average. A caller fills one instance's before/after timestamp fields for a single transaction,
 * then calls updateValues. That method adds each after-minus-before span to class-wide static
 * totals and counts the transaction; printInfo later divides every total by that count. Both
 * methods lock on the class. Stamps are plain longs in whatever unit the caller records, and a
 * pair left at its default of 0 adds nothing.
 */
package com.cisco.framework;

import org.apache.log4j.Logger;

public class TimingObject {
	public static Logger logger = Logger.getLogger(TimingObject.class);

	/**
	 * Running sums shared by every instance; this class changes them only inside updateValues and
	 * never resets them, so averages cover every transaction since class load.
	 */
	public static long unmarshallingTotal = 0;

	public static long soapStringToElementTotal = 0;

	public static long xmlElementToJaxbTotal = 0;

	public static long xmlStringToJaxbTotal = 0;

	public static long servicePreparationTotal = 0;

	public static long fetchServiceTotal = 0;
	
	/**
	 * Sums the gap from beforeBSInvocation to insideServiceImpl, not a before/after pair of one
	 * stage.
	 */
	public static long serviceInvocationDelayTotal = 0;

	/**
	 * Sums two spans per transaction, pre- and post-monitoring, so its average is their combined
	 * time.
	 */
	public static long slaProcessorTotal = 0;

	public static long authProcessorTotal = 0;

	public static long jaxbToStingXMLTotal = 0;

	public static long jaxbToXMLElementTotal = 0;

	public static long marshallingTotal = 0;
	
	public static long jmsSendTotal = 0;

	/**
	 * Divisor for every average printed by printInfo; incremented once per updateValues call.
	 */
	public static int transactionCount = 0;

	/**
	 * Per-transaction timestamps; updateValues reads them but never clears them, so an instance
	 * reused for another transaction needs every pair set again.
	 */
	public long beforeUnmarshalling;

	public long afterUnmarshalling;

	public long axisEntryTime;

	public long axisExitTime;

	public long beforeSOAPStingToElement;

	public long afterSOAPStingToElement;

	public long beforeXMLElementToJaxb;

	public long afterXMLElementToJaxb;

	public long beforeXMLStringToJaxb;

	public long afterXMLStringToJaxb;

	public long beforeServicePreparation;

	public long afterServicePreparation;

	public long beforeWrappedService;

	public long afterWrappedService;
	
	public long beforeBSInvocation;
	
	public long insideServiceImpl;

	public long beforeAuthentication;

	public long afterAuthentication;

	public long beforePreSLAMonitoring;

	public long afterPreSLAMonitoring;

	public long beforePostSLAMonitoring;

	public long afterPostSLAMonitoring;

	public long beforeJaxbToJpub;

	public long afterJaxbToJpub;
	
	public long beforeQPBS;

	public long afterQPBS;
	
	public long beforeJpubToJaxb;

	public long afterJpubToJaxb;
	
	public long beforeJaxbToXMLString;

	public long afterJaxbToXMLString;

	public long beforeJaxbToXMLElment;

	public long afterJaxbToXMLElement;
	
	public long beforeJMSSend;

	public long afterJMSSend;

	public long beforeMarshalling;

	public long afterMarshalling;
	
	public void updateValues() {
		// The totals and count are static, so the class, not this instance, guards them.
		synchronized (TimingObject.class) {
			try {
				// Example: beforeUnmarshalling 1000 and afterUnmarshalling 1250 add 250 to the
				// total.
				unmarshallingTotal = (unmarshallingTotal
						+ (afterUnmarshalling - beforeUnmarshalling));
			
				soapStringToElementTotal = (soapStringToElementTotal + (afterSOAPStingToElement - beforeSOAPStingToElement));
			
				xmlElementToJaxbTotal = (xmlElementToJaxbTotal + (afterXMLElementToJaxb - beforeXMLElementToJaxb));
			
				xmlStringToJaxbTotal =  (xmlStringToJaxbTotal + (afterXMLStringToJaxb - beforeXMLStringToJaxb));
			
				servicePreparationTotal = (servicePreparationTotal + (afterServicePreparation - beforeServicePreparation));
			
				fetchServiceTotal = (fetchServiceTotal + (afterWrappedService - beforeWrappedService));
	
			  	serviceInvocationDelayTotal = serviceInvocationDelayTotal + (insideServiceImpl - beforeBSInvocation);
		  	
				// Example: a pre-monitoring span of 5 and a post-monitoring span of 3 add 8 in one
				// step.
				slaProcessorTotal = slaProcessorTotal
						+ (afterPreSLAMonitoring - beforePreSLAMonitoring)
						+ (afterPostSLAMonitoring - beforePostSLAMonitoring);
			
				authProcessorTotal = (authProcessorTotal + (afterAuthentication - beforeAuthentication));
			
				jaxbToStingXMLTotal = (jaxbToStingXMLTotal + (afterJaxbToXMLString - beforeJaxbToXMLString));
			
				jaxbToXMLElementTotal = (jaxbToXMLElementTotal + (afterJaxbToXMLElement - beforeJaxbToXMLElment));
			
				marshallingTotal = (marshallingTotal
						+ (afterMarshalling - beforeMarshalling));
			
				jmsSendTotal = jmsSendTotal + (afterJMSSend - beforeJMSSend);
			
				// Counted after every total, so printInfo, which holds the same class lock, never
				// sees a total that includes an uncounted transaction.
				transactionCount++;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Averages use long division and are truncated, so a total of 1005 over 10 transactions prints
	 * 100. Stages without a total here are not reported. Nothing is printed before the first
	 * transaction.
	 */
	public static synchronized void printInfo() {
		// Returning here also keeps the divisions below off a zero int count, which would throw
		// ArithmeticException.
		if (transactionCount == 0) {
			return;
		}
		System.out.println("*************************************");
		System.out.println("");
		
		System.out.println("Unmarshalling: "
				+ (unmarshallingTotal / transactionCount));
		// Printed labels differ from field names; xmlStringToJaxbTotal prints as "CISX XML to
		// JAXB".
		System.out.println("CISX XML to JAXB: "
				+ (xmlStringToJaxbTotal / transactionCount));
		System.out.println("CISX Element to JAXB: "
				+ (xmlElementToJaxbTotal / transactionCount));
		System.out.println("Service Preparation: "
				+ (servicePreparationTotal / transactionCount));
		System.out.println("Auth Processor: "
				+ (authProcessorTotal / transactionCount));
		System.out.println("Service Invocation Delay: "
				+ (serviceInvocationDelayTotal / transactionCount));
		System.out.println("SLA Processor: "
				+ (slaProcessorTotal / transactionCount));
		System.out.println("JAXB to CISX XML: "
				+ (jaxbToStingXMLTotal / transactionCount));
		System.out.println("JAXB to CISX Element: "
				+ (jaxbToXMLElementTotal / transactionCount));
		System.out.println("MashallingTime: "
				+ (marshallingTotal / transactionCount));
		System.out.println("JMS Send: " + (jmsSendTotal / transactionCount));
		System.out.println("");
		System.out.println("*************************************");
	}

}
