package com.ralvalor.platform.microservice.plugin;

/**
 * 插件接口
 */
public interface IPlugin {

    /**
     * 启动插件
     *
     * @return 成功时返回true
     */
    boolean start();

    /**
     * 停止插件
     *
     * @return 成功时返回true
     */
    boolean stop();
}
