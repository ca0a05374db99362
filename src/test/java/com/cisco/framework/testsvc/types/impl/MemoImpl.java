/*
 * Memo subclass that adds nothing, placed in the impl package under types.
 */
package com.cisco.framework.testsvc.types.impl;

import com.cisco.framework.testsvc.types.Memo;

public class MemoImpl extends Memo {
}
