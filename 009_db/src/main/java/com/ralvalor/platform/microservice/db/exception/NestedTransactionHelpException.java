/*
 * Unchecked exception that carries only a message.
 */
package com.ralvalor.platform.microservice.db.exception;

/**
 * 嵌套事务返回false时通知外层事务回滚
 */
public class NestedTransactionHelpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NestedTransactionHelpException(String message) {
        super(message);
    }
}
