/*
 * Decides whether the caller in a service context may invoke the named service, returning true to
 * allow. A context without user credentials counts as a local call and is allowed, as is a service
 * whose registry metadata has no security definition. Otherwise LdapConnector first checks the
 * password when authentication is enabled. The user is then matched against the service's
 * comma-separated allowed-user list, and an empty list allows anyone who got that far. Any
 * exception during the check denies access.
 */
package com.cisco.framework.processors;

import com.cisco.framework.ServiceContext;
import com.cisco.framework.UserCredentials;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.SecurityDef;
import com.cisco.framework.registry.metadata.ServiceMeta;

import org.apache.log4j.Logger;

public class AuthProcessor implements IProcessor {


	private Logger logger = Logger.getLogger(AuthProcessor.class);
	public boolean doProcess(final ServiceContext  svcCntx) {

		logger.debug(">> Enter doProcess ");
		String serviceName = svcCntx.getAttribute("ServiceName");
		try
		{
			UserCredentials userCred = svcCntx.getUserCredentials();
			if(userCred==null){
            logger.debug("Local Invocation Autherization and Authentication not required");
            return true;
			}
			
			ServiceMeta svcMeta = ServiceRegistryManager.getServiceMeta(serviceName); 
			SecurityDef securityDef= svcMeta.getSecurityDef();
			
			if(securityDef==null) {
				return true;
			}

			// Only the text true, in any case, turns on the LDAP bind check.
			if("true".equalsIgnoreCase(securityDef.getEnableAuthentication())) {
				LdapConnector ldapConnector = new LdapConnector();
				if(!ldapConnector.isAuthenticatedUser(userCred.getUserName(), userCred.getPassword()))
				{
					logger.warn("User[ " +userCred.getUserName()+" ]"+"NOT Authenticated to invoke the Service [ "+serviceName +" ]");
					return false;
				}
				else
				{
					logger.debug("User[ " +userCred.getUserName()+" ]"+"Authenticated to invoke the Service [ "+serviceName +" ]");
				}
			}
			String strUsersList=securityDef.getAllowedUsers();
			if(strUsersList==null || strUsersList.trim().length()<=0)
			{
				logger.debug("User[ " +userCred.getUserName()+" ]"+"Allowed to invoke the Service [ "+serviceName +" ]");

				return true;
			}
			// Wrapping the list in commas matches whole names only: for "bob,al" the text
			// ",bob,al," contains ",al," but not ",b,". Spaces are kept, so "bob, al" does not
			// admit al.
			strUsersList=","+strUsersList+",";

			if( strUsersList.indexOf(","+userCred.getUserName()+",") !=-1)
			{
				logger.debug("User[ " +userCred.getUserName()+" ]"+"Allowed to invoke the Service [ "+serviceName +" ]");

				return true;
			}
			else
			{
				logger.warn("User[ " +userCred.getUserName()+" ]"+" NOT Allowed to invoke the Service [ "+serviceName +" ]");
				return false;
			}

		}
		catch(Exception e)
		{
			logger.debug(e.getMessage(), e);
		}
		return false;
	}
}
