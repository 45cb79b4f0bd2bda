/*
 * Builds a mutable map of extra key/value data for the coded Logger calls: create starts an
 * instance with one entry, and both put methods add to it and return the same instance for
 * chaining.
 */
package com.ralvalor.platform.microservice.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoggerExtData {
	
	private LoggerExtData() {
		extDataMap = new HashMap<String, Object>();
	}
	
	public static LoggerExtData create(String key,Object value){
		return new LoggerExtData().put(key, value);
	}
	
	public LoggerExtData put(String key, Object value) {
		extDataMap.put(key, value);
		return this;
	}
	
	public LoggerExtData put(Map<String, Object> extDataMap) {
		// A null or empty map is ignored, and a key that is already present takes the new value.
		if(null != extDataMap && !extDataMap.isEmpty()){
			this.extDataMap.putAll(extDataMap);
		}
		return this;
	}
	
	public Map<String,Object> getExtData(){
		if(extDataMap==null){
			return Collections.emptyMap();
		}
		return extDataMap;
	}
	
	private Map<String,Object> extDataMap=null;
}
