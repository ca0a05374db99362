/*
 * Turns each WS-Security password callback into a fresh UserCredentials object and stores it on
 * the current TransactionContext. Every callback in the array overwrites the previous one, so the
 * last password callback wins.
 */
package com.cisco.framework.axis2.security;

import com.cisco.framework.ServiceContext;
import com.cisco.framework.UserCredentials;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.log4j.Logger;
import org.apache.ws.security.WSPasswordCallback;

/**
 * Password callback of the WS-Security UsernameToken that GenericInOutReceiver processes:
 * the user name and the plain text password of the token become the UserCredentials of the
 * TransactionContext, as the HTTP Basic authorization header does. The password itself is
 * checked by the service's AuthProcessor (SecurityDef), not here.
 */
public class PasswordCallbackHandler implements CallbackHandler {

	private static Logger log = Logger.getLogger(PasswordCallbackHandler.class);

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			// Any other callback type aborts the whole call, even if earlier password callbacks in
			// the same array have already stored credentials.
			if (!(callbacks[i] instanceof WSPasswordCallback)) {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
			WSPasswordCallback pwcb = (WSPasswordCallback) callbacks[i];
			log.debug("UsernameToken of user " + pwcb.getIdentifier());
			UserCredentials userCredential = new UserCredentials();
			userCredential.setUserName(pwcb.getIdentifier());
			// A token without a password yields an empty string instead of null, so the password
			// handed to setPassword is never null.
			userCredential.setPassword(pwcb.getPassword() == null ? "" : pwcb.getPassword());
			// The context is fetched on each pass, so the credentials land on whatever context
			// ServiceContext returns at that moment.
			ServiceContext.getTransactionContext().setUserCredentials(userCredential);
		}
	}
}
