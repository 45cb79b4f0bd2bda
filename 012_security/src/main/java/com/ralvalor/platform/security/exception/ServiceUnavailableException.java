/*
 * Subclasses Shiro's AuthenticationException, so it travels through Shiro's authentication flow
 * like any other authentication failure.
 */
package com.ralvalor.platform.security.exception;

import org.apache.shiro.authc.AuthenticationException;

/**
 * 使用cas的应用服务不可用：由{@link com.ralvalor.platform.security.provider.OperatorProvider}在应用自身的服务不可用时抛出
 */
public class ServiceUnavailableException extends AuthenticationException {

    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(String message) {
        super(message);
    }
}
