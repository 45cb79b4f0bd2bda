/*
 * Unchecked exception created only through create, since the constructor is private. The code is
 * put in brackets before the text, e.g. 500 and "db down" give "[500] db down".
 */
package com.ralvalor.platform.core;

/**
 * 平台服务异常：带错误码
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ServiceException(int code, String msg, Throwable cause) {
        super("[" + code + "] " + msg, cause);
    }

    public static ServiceException create(int code, String msg, Throwable cause) {
        return new ServiceException(code, msg, cause);
    }
}
