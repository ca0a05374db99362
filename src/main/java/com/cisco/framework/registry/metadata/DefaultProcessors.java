/*
 * Holds two lists of post-processor and pre-processor entries, both created empty; there is no
 * setter, so entries are added through the returned lists.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class DefaultProcessors {

	private List postProcessor = new ArrayList();

	private List preProcessor = new ArrayList();

	public DefaultProcessors() {
		super();

	}

	public List getPostProcessor() {
		return postProcessor;
	}

	public List getPreProcessor() {
		return preProcessor;
	}
}
