// In-process stand-in for the Easemob chat SDK (com.easemob.exceptions), which is not served by any
// package registry. Thrown by the stand-in's managers when a call cannot be done (not signed in, an
// unknown group, a missing message attribute...).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
