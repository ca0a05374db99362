/*
 * Groups two lists of post-processor and pre-processor entries, both created empty; callers fill
 * them through the getters.
 */
package com.cisco.framework.registry.metadata;

import java.util.ArrayList;
import java.util.List;

public class ProcessorMapping {

	private List postProcessor = new ArrayList();

	private List preProcessor = new ArrayList();

	public ProcessorMapping() {
		super();
	}

	public List getPostProcessor() {
		return postProcessor;
	}

	public List getPreProcessor() {
		return preProcessor;
	}
}
