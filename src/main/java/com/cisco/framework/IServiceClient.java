package com.cisco.framework;

/**
 * Framework internal usage only.
 * The IServiceClient interface declares the sendReceive method
 * for synchronous invocations, the fireAndForget method for
 * asynchronous fire-and-forget invocations and the sendRobust method.
 */
public interface IServiceClient extends Service {
	
	/**
	 * The synchronous overloads differ only in whether a service name and one extra header name
	 * and value pair are passed. Any Exception may be thrown.
	 */
	Object sendReceive(Object _request, String _serviceName,
			String _operation, Class _resClass) throws Exception;
	Object sendReceive(Object _request, String _serviceName,
			String _operation, Class _resClass, String headerName, String headerValue) throws Exception;

	Object sendReceive(Object _request, String _operation, Class _resClass)
			throws Exception;

	void fireAndForget(Object _request, String _serviceName)
			throws Exception;
	
	void sendRobust(Object _request, String serviceName) throws Exception;
}
