/*
 * Unchecked exception whose message reports, in Chinese, the rejected database type string.
 */
package com.ralvalor.platform.datacenter.jpa;

/**
 * 不支持的数据库
 */
public class UnsupportedDatabaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedDatabaseException(String dbType) {
		super("不支持的数据库类型：" + dbType);
	}
	

}
