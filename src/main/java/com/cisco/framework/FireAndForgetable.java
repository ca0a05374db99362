package com.cisco.framework;

/**
 * Every service interface that extends this interface can invoke
 * asynchronous fire-and-forget operations.
 */
public interface FireAndForgetable {

}
