/*
 * Checked exception for use of a component before it has been initialized; each constructor
 * forwards its arguments to Exception unchanged.
 */
package com.ralvalor.platform.cacheableQueue.exception;

public class UninitializedException  extends Exception {
	private static final long serialVersionUID = 3563653431676160135L;
	public UninitializedException() {
		super();
	}
	public UninitializedException(String message, Throwable cause) {
		super(message, cause);
	}
	public UninitializedException(String message) {
		super(message);
	}
	public UninitializedException(Throwable cause) {
		super(cause);
	}

}
