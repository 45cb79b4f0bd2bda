package com.ralvalor.platform.thrift.server.config;

import com.ralvalor.platform.common.lite.kit.StrKit;

/**
 * 简述 ThriftServer配置信息 详述 用于ThriftServer的构造
 *
 */
public class ThriftConfig {
    private String serverName = "DEFAULT_THRIFT";

    private ThriftServerMode serverMode = ThriftServerMode.SERVER_MODE_THREADEDSELECTOR;

    private int port = 6666;

    private int listerThreadNum = 10;

    private int workerThreadNum = 50;

    /**
     * Get the configuration value of serverName
     *
     * @return the configuration value of serverName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Set the value of serverName
     *
     * @param serverName The new configuration value of serverName
     */
    public void setServerName(String serverName) {
        // Blank names are ignored, so the previous value, initially DEFAULT_THRIFT, is kept.
        if (StrKit.notBlank(serverName)) {
            this.serverName = serverName;
        }
    }

    /**
     * Get the configuration value of serverMode
     *
     * @return the configuration value of serverMode
     */
    public ThriftServerMode getServerMode() {
        return serverMode;
    }

    /**
     * Set the value of serverMode
     *
     * @param serverMode The new configuration value of serverMode
     */
    public void setServerMode(ThriftServerMode serverMode) {
        // Null is ignored, which guarantees createServer always has a mode to switch on.
        if (null != serverMode) {
            this.serverMode = serverMode;
        }
    }

    /**
     * Get the configuration value of port
     *
     * @return the configuration value of port
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the value of port
     *
     * @param port The new configuration value of port
     */
    public void setPort(int port) {
        // The port is not range-checked. An unusable value only fails when ThriftServer builds its
        // socket.
        this.port = port;
    }

    /**
     * Get the configuration value of listerThreadNum
     *
     * @return the configuration value of listerThreadNum
     */
    public int getListerThreadNum() {
        return listerThreadNum;
    }

    /**
     * Set the value of listerThreadNum
     *
     * @param listerThreadNum The new configuration value of listerThreadNum
     */
    public void setListerThreadNum(int listerThreadNum) {
        // Only the threaded-selector mode reads this. The other modes ignore it.
        this.listerThreadNum = listerThreadNum;
    }

    /**
     * Get the configuration value of workerThreadNum
     *
     * @return the configuration value of workerThreadNum
     */
    public int getWorkerThreadNum() {
        return workerThreadNum;
    }

    /**
     * Set the value of workerThreadNum
     *
     * @param workerThreadNum The new configuration value of workerThreadNum
     */
    public void setWorkerThreadNum(int workerThreadNum) {
        // This is the maximum pool size in thread-pool mode and the worker count in
        // threaded-selector mode. The non-blocking mode ignores it.
        this.workerThreadNum = workerThreadNum;
    }

}
