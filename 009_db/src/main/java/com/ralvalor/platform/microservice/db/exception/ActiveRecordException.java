/*
 * Unchecked exception for data access failures, carrying either a message or the underlying cause.
 */
package com.ralvalor.platform.microservice.db.exception;

/**
 * 数据访问异常
 */
public class ActiveRecordException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ActiveRecordException(String message) {
        super(message);
    }

    public ActiveRecordException(Throwable cause) {
        super(cause);
    }
}
