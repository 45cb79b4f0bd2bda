/*
 * Receives the LoggingEvent objects that LoggerFactory.dispatchListener hands to each registered
 * listener.
 */
package com.ralvalor.platform.microservice.log;

public interface LoggerListener {
	public void log(LoggingEvent loggingEvent);
}
