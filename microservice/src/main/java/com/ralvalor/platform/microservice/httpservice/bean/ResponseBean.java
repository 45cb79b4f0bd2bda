/*
 * Mutable response holder with a code, a message and arbitrary data, returned by Operator.operate.
 * It can be built field by field through the setters or all at once through the three-argument
 * constructor.
 */
package com.ralvalor.platform.microservice.httpservice.bean;

/**
 * HTTP服务响应：返回码、信息及数据
 */
public class ResponseBean {

    /**
     * No meaning is given to code values here; it stays 0 until set.
     */
    private int code;

    private String message;

    private Object data;

    public ResponseBean() {
    }

    public ResponseBean(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
