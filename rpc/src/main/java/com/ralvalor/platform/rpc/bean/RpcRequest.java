/*
 * Immutable, serializable description of one remote call: the interface, the method name with its
 * parameter types (which together pick an overload), and the argument values. It is sent with Java
 * object serialization, so every argument must be serializable too.
 */
package com.ralvalor.platform.rpc.bean;

import java.io.Serializable;

/**
 * 远程调用请求：接口、方法及参数
 */
public class RpcRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<?> serviceInterface;
    private final String methodName;
    private final Class<?>[] parameterTypes;
    private final Object[] args;

    /**
     * The arrays are stored as given, not copied.
     */
    public RpcRequest(Class<?> serviceInterface, String methodName, Class<?>[] parameterTypes, Object[] args) {
        this.serviceInterface = serviceInterface;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.args = args;
    }

    public Class<?> getServiceInterface() {
        return serviceInterface;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public Object[] getArgs() {
        return args;
    }
}
