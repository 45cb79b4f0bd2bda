package com.ralvalor.platform.microservice.config;

import com.ralvalor.platform.microservice.plugin.Plugins;

/**
 * 微服务配置：由{@link com.ralvalor.platform.microservice.core.MicroService#init(MicroServiceConfig)}启动
 */
public abstract class MicroServiceConfig {

    /**
     * 配置插件，插件按添加顺序启动
     */
    public abstract void configPlugin(Plugins me);

    /**
     * 所有插件启动之后调用
     */
    public void afterStart() {
    }
}
