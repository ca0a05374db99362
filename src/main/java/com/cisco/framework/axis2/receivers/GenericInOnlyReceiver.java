package com.cisco.framework.axis2.receivers;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;

/**
 * In-only receiver: runs the business logic without an outgoing message.
 *
 */

public class GenericInOnlyReceiver extends GenericInOutReceiver {

	
	@Override
	public void invokeBusinessLogic(MessageContext inMessage) throws AxisFault {
		// An in-only exchange has no outgoing message, so null is passed.
		super.invokeBusinessLogic(inMessage, null);
	}
}
