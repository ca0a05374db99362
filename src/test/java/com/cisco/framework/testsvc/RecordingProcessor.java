/*
 * Appends the context's ServiceName attribute to the static RUNS list on every run and always
 * returns true.
 */
package com.cisco.framework.testsvc;

import com.cisco.framework.ServiceContext;
import com.cisco.framework.processors.IProcessor;

import java.util.ArrayList;
import java.util.List;

/** Records each run, so a test can see that the wrapper ran its processors. */
public class RecordingProcessor implements IProcessor {
	/**
	 * Static, unsynchronized and never cleared here, so entries build up across runs.
	 */
	public static final List RUNS = new ArrayList();

	public boolean doProcess(ServiceContext s) {
		RUNS.add(s.getAttribute("ServiceName"));
		return true;
	}
}
