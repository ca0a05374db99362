/*
 * Carries per-call state for a wrapped service invocation in its instance fields. It carries
 * per-thread state in three static inheritable thread locals: a map holding the
 * TransactionContext, the transaction ID and the parent node ID. ServiceWrapper calls cleanup(),
 * which clears all three, only when its own call created the transaction ID.
 */
package com.cisco.framework;

import java.util.HashMap;

public class ServiceContext {
 
    private HashMap  attributes = new HashMap();
    private Object[] inputParams;
    private Object   result;
    private UserCredentials userCredentials;
    
    /**
     * get() never returns null: the first read on a thread, or the first after remove(), stores
     * and returns a new empty map.
     */
    static private InheritableThreadLocal tc = new InheritableThreadLocal() {
        @Override
        public Object get() {
            Object obj = super.get();
            if(obj == null) {
                obj = new HashMap();
                super.set(obj);
            }
            return obj;
        }
        
        /* 
         * A child created from the main thread starts with a fresh context;
         * any other child thread inherits the parent's context.
         */
        @Override
        public Object childValue(Object parentValue) {
        	// childValue runs in the parent thread while the child is constructed, so this tests
        	// the creating thread. Returning null gives the child a fresh map on its first get(),
        	// while returning parentValue makes the child share the very same HashMap object.
        	long currentThreadId = Thread.currentThread().getId();
        	if (currentThreadId == FrameworkUtils.getMainThreadID()) {
        		return null;
        	}
        	return parentValue;
        }
      
    };
    
    /**
     * These use the default childValue, so every child thread starts with the parent's current
     * IDs.
     */
    private static InheritableThreadLocal parentIDTC = new InheritableThreadLocal();
    private static InheritableThreadLocal transactionIDTC = new InheritableThreadLocal();
    
    public static TransactionContext getTransactionContext() {
    	HashMap tLocal = (HashMap) tc.get();
    	
    	TransactionContext tranContext = (TransactionContext) tLocal.get(ServiceConstants.TRANSACTION_CONTEXT);
    	// Created lazily, so callers always get a context, e.g. right after cleanup().
    	if (tranContext == null) {
    		tranContext = new TransactionContext();
    		setTransactionContext(tranContext);
    	}
    	return tranContext;
    }
    
    public static void setTransactionContext(TransactionContext transactionContext) {
    	HashMap tLocal = (HashMap) tc.get();
    	tLocal.put(ServiceConstants.TRANSACTION_CONTEXT, transactionContext);
    	tc.set(tLocal);
    }
    
    public Object[] getInputParams() {
        return inputParams;
    }

    public void setInputParams(Object[] inputParams) {
        this.inputParams = inputParams;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void addAttribute(String key, String value) {
        attributes.put(key, value);        
    }
    
    public String getAttribute(String key) {
        return (String)attributes.get(key);      
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }
    
    public static String  getParentNodeId() {
        return (String) parentIDTC.get();
    }
    
    public static void  setParentNodeId(String parentID) {
        parentIDTC.set(parentID);
    }

    
    public static String  getTransactionID() {
        return (String) transactionIDTC.get();
    }
    
    public static void  setTransactionID(String transactionID) {
    	// Writes the ID in two places; getTransactionID reads only the thread local, not the
    	// TransactionContext.
    	getTransactionContext().setTransactionID(transactionID);
        transactionIDTC.set(transactionID);
    }
    
    public static void  cleanup() {
        tc.remove();
        parentIDTC.remove();
        transactionIDTC.remove();
    }
    
}
