/*
 * Its constructor installs the given listeners as LoggerFactory's shared static array, and a later
 * instance replaces it. start and stop only report success.
 */
package com.ralvalor.platform.microservice.log;

import com.ralvalor.platform.microservice.plugin.IPlugin;

public class LoggerPlugin implements IPlugin {
	public LoggerPlugin(LoggerListener ... loggerListenerList) {
		LoggerFactory.loggerListeners=loggerListenerList;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
	
}
