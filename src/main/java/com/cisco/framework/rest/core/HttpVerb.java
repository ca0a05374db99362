/*
 * Fixed set of four HTTP verbs held as singleton constants; the constructor is private, so these
 * are the only instances and callers can compare them by identity.
 */
package com.cisco.framework.rest.core;

public final class HttpVerb {
	
	private final static int GET_STATE = 1;
	private final static int POST_STATE = 2;
	private final static int PUT_STATE = 3;
	private final static int DELETE_STATE = 4;
	
	public final static HttpVerb GET = new HttpVerb(GET_STATE);
	public final static HttpVerb POST = new HttpVerb(POST_STATE);
	public final static HttpVerb PUT = new HttpVerb(PUT_STATE);
	public final static HttpVerb DELETE = new HttpVerb(DELETE_STATE);
			
	private int state;
	
	private HttpVerb(int state){
		this.state=state;
	}
	
	public boolean isGet() {
		return state==GET_STATE;

	}
	
	public boolean isPost() {
		return state==POST_STATE;
	}
	
	public boolean isPut() {
		return state==PUT_STATE;
	}
	
	public boolean isDelete() {
		return state==DELETE_STATE;
	}
	
}
