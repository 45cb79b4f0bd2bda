/*
 * Checked exception with a message and an optional cause; Operator.operate declares it for
 * requests it cannot complete.
 */
package com.ralvalor.platform.microservice;

/**
 * 服务异常：业务处理（如Operator）无法完成请求时抛出
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
