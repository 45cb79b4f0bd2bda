/*
 * Wraps the SLF4J logger for a class in a PlatformLogger and caches it by logger name in a static
 * table, so later calls reuse it. It also fans logging events out to the static listener array
 * that LoggerPlugin installs.
 */
package com.ralvalor.platform.microservice.log;

import java.util.Hashtable;

public class LoggerFactory {
	private static final Hashtable<String, Logger> loggerCache = new Hashtable<String, Logger>();

	public static Logger getLogger(Class<?> clazz) {
		org.slf4j.Logger slf4jLogger = org.slf4j.LoggerFactory.getLogger(clazz.getName());
		String loggerName = slf4jLogger.getName();
		if (loggerCache.containsKey(loggerName)) {
			return loggerCache.get(loggerName);
		} else {
			Logger logger = new PlatformLogger(slf4jLogger);
			loggerCache.put(loggerName, logger);
			return logger;
		}
	}
	
	
	static void dispatchListener(LoggingEvent loggingEvent){
		// A null or empty listener array does nothing, and null entries are skipped; the other
		// listeners get the event in array order.
		if(null!=loggerListeners && loggerListeners.length>0){
			for(LoggerListener loggerListener : loggerListeners){
				if(null!=loggerListener){
					loggerListener.log(loggingEvent);
				}
			}
		}
	}
	
	static LoggerListener[] loggerListeners =null;
}
