/*
 * Checked exception for an element class that is not recognised; all four constructors simply
 * delegate to the matching Exception constructor.
 */
package com.ralvalor.platform.cacheableQueue.exception;

public class UnknownElementClassException extends Exception {
	private static final long serialVersionUID = -4813341189803835747L;
	public UnknownElementClassException() {
		super();
	}
	public UnknownElementClassException(String message, Throwable cause) {
		super(message, cause);
	}
	public UnknownElementClassException(String message) {
		super(message);
	}
	public UnknownElementClassException(Throwable cause) {
		super(cause);
	}
	
}
