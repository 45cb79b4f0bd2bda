/*
 * Checked exception for failures when accessing the queue cache; each constructor passes its
 * message and/or cause straight to Exception.
 */
package com.ralvalor.platform.cacheableQueue.exception;

public class QueueCacheAccessFailureException extends Exception {
	/**
	 * Fixed serialization id, so serialized instances stay compatible across recompiles.
	 */
	private static final long serialVersionUID = -2574172249142829530L;

	public QueueCacheAccessFailureException() {
		super();
	}

	public QueueCacheAccessFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueueCacheAccessFailureException(String message) {
		super(message);
	}

	public QueueCacheAccessFailureException(Throwable cause) {
		super(cause);
	}

}
