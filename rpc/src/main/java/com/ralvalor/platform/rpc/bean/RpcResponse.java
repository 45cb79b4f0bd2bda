/*
 * Serializable outcome of one remote call: either the returned value or the throwable the remote
 * method raised. The consumer rethrows a non-null exception instead of returning the result.
 */
package com.ralvalor.platform.rpc.bean;

import java.io.Serializable;

/**
 * 远程调用结果：返回值或抛出的异常
 */
public class RpcResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object result;
    private final Throwable exception;

    public RpcResponse(Object result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    public Object getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
