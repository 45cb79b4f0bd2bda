/*
 * Holds one process-wide default Service; volatile so a new default is seen by later calls on any
 * thread.
 */
package com.ralvalor.platform.rpc.consumer;

/**
 * 远程服务地址池
 */
public class ServicePool {

    private static volatile Service defaultService;

    /**
     * 设置默认服务地址
     */
    public static void setDefaultService(Service service) {
        defaultService = service;
    }

    public static Service getDefaultService() {
        return defaultService;
    }
}
