/*
 * Maps a transform-type constant to a new handler on each call: 0 gives XsltHandler and 1 gives
 * JibxHandler.
 */
package com.cisco.services.transformer;

public class HandlerFactory {

	public static final int XSLT_TRANSFORMATION = 0;
	public static final int JIBX_TRANSFORMATION = 1;
	
	public  GenericHandler createHandler (int transformType) {
	
		GenericHandler handler = null;
		switch (transformType) {
		
		case XSLT_TRANSFORMATION:
			handler = new XsltHandler();
			break;
			
		case JIBX_TRANSFORMATION:
			handler = new JibxHandler();
			break;
		
		// Any other value, such as 2 or -1, leaves handler null and returns it.
		default:
			break;
			
		}
		return handler;
	}
}
