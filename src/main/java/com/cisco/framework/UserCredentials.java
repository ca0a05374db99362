/*
 * Mutable holder of a caller's name and password; greetXml reads the name, and both fields start
 * null.
 */
package com.cisco.framework;

/**
 * The user name and password a caller presents for one invocation.
 */
public class UserCredentials {

	private String userName;

	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
