/*
 * Mutable HTTP request body: the method name selects the registered Operator, and params holds its
 * arguments, starting as an empty map.
 */
package com.ralvalor.platform.microservice.httpservice.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP服务请求：方法名及请求参数
 */
public class RequestBean {

    /** 方法名，对应Operator的getMethod() */
    private String method;

    /** 请求参数 */
    private Map<String, Object> params = new HashMap<>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * This setter can replace the default empty map with null, so params is not guaranteed
     * non-null after it is called.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
