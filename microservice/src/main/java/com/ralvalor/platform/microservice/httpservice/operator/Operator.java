/*
 * Abstract HTTP operation that is also a plugin. start() registers the instance in a static,
 * thread-safe map keyed by getMethod(), and stop() removes it, so get() finds an operator only
 * while it is started. Subclasses supply the method name and the operate() handler.
 */
package com.ralvalor.platform.microservice.httpservice.operator;

import com.ralvalor.platform.microservice.ServiceException;
import com.ralvalor.platform.microservice.httpservice.bean.RequestBean;
import com.ralvalor.platform.microservice.httpservice.bean.ResponseBean;
import com.ralvalor.platform.microservice.plugin.IPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP服务的操作：启动时按方法名注册，停止时移除
 */
public abstract class Operator implements IPlugin {

    private static final Map<String, Operator> operators = new ConcurrentHashMap<>();

    /**
     * 按方法名获取已注册的Operator
     *
     * @return 未注册时返回null
     */
    public static Operator get(String method) {
        // The null check matters because ConcurrentHashMap.get(null) throws NullPointerException.
        return null == method ? null : operators.get(method);
    }

    @Override
    public boolean start() {
        // A second operator with the same method name replaces the first in the map.
        operators.put(getMethod(), this);
        return true;
    }

    @Override
    public boolean stop() {
        // The two-argument remove deletes the entry only if it still maps to this instance, so
        // stopping a replaced operator leaves its replacement registered.
        operators.remove(getMethod(), this);
        return true;
    }

    /**
     * 本操作对应的方法名
     */
    protected abstract String getMethod();

    /**
     * 处理请求
     */
    public abstract ResponseBean operate(RequestBean requestBean) throws ServiceException;
}
