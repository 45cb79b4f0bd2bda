/*
 * Unchecked exception whose message names the rejected database type, so callers need not declare
 * it.
 */
package com.ralvalor.platform.datacenter;

/**
 * 系统对不支持的数据库进行操作时将抛此异常
 */
public class UnsupportedDatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedDatabaseException(String dbType) {
        // String concatenation renders a null dbType as the text "null" in the message.
        super("不支持的数据库类型：" + dbType);
    }
    
}
