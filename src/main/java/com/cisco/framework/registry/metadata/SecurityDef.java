/*
 * Two security settings, allowed users and enable-authentication, both kept as strings rather than
 * parsed values and null until set.
 */
package com.cisco.framework.registry.metadata;

public class SecurityDef {

	private String allowedUsers;

	private String enableAuthentication;

	public SecurityDef() {
		super();

	}

	public String getAllowedUsers() {
		return allowedUsers;
	}

	public String getEnableAuthentication() {
		return enableAuthentication;
	}

	public void setAllowedUsers(String value) {
		this.allowedUsers = value;
	}

	public void setEnableAuthentication(String value) {
		this.enableAuthentication = value;
	}
}
