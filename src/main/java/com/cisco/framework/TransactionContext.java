package com.cisco.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * This holds one transaction's ID, sequence number and credentials, plus a map of arbitrary extra
 * properties.
 */
public class TransactionContext {

	private String transactionID;

	private String sequenceNumber;
	
	private UserCredentials userCredentials;
	
	public UserCredentials getUserCredentials() {
		return userCredentials;
	}

	public void setUserCredentials(UserCredentials userCredentials) {
		this.userCredentials = userCredentials;
	}

	/**
	 * Keys may be any object, including null, and setting an existing key replaces its value.
	 */
	private Map tcProperty = new HashMap();

	/**
	 * Construts a Transaction Context with the passed Transaction ID.
	 * 
	 * @param transactionID
	 *            The ID to be used for this Transction Context.
	 */
	public TransactionContext(String transactionID) {
		this.transactionID = transactionID;
	}
	
	public TransactionContext(){
		
	}

	/**
	 * Returns the transaction ID for this transaction context.
	 * 
	 * @return the transaction ID for this transaction context.
	 */
	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}


	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setProperty(Object key, Object value) {
		tcProperty.put(key, value);
	}

	/**
	 * The result is null both for an absent key and for a key stored with a null value.
	 */
	public Object getProperty(Object key) {
		return tcProperty.get(key);
	}

}
