package com.cisco.framework.registry.metadata;

/**
 * Authentication is held as text, not a boolean, and is exposed under the EnableAuthentication
 * accessors.
 */
public class SecurityDef {

	private String allowedUsers;

	private String auth;

	public SecurityDef() {
		super();

	}

	public String getAllowedUsers() {
		return allowedUsers;
	}

	public String getEnableAuthentication() {
		return auth;
	}

	public void setAllowedUsers(String value) {
		this.allowedUsers = value;
	}

	public void setEnableAuthentication(String value) {
		this.auth = value;
	}
}
