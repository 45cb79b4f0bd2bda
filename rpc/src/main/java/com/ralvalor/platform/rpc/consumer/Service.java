/*
 * Mutable host and port of a remote RPC endpoint; DefaultServiceRefer connects to these values on
 * the pool's default service.
 */
package com.ralvalor.platform.rpc.consumer;

/**
 * 远程服务地址
 */
public class Service {

    private String addr;

    private int port;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
