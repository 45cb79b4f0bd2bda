/*
 * Ordered plugin list that MicroService starts front to back. add() rejects null and returns this
 * for chaining.
 */
package com.ralvalor.platform.microservice.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件列表，按添加顺序启动
 */
public class Plugins {

    private final List<IPlugin> pluginList = new ArrayList<>();

    public Plugins add(IPlugin plugin) {
        if (null == plugin) {
            throw new IllegalArgumentException("plugin不能为空");
        }
        pluginList.add(plugin);
        return this;
    }

    public List<IPlugin> getPluginList() {
        // The live list is returned, so callers can change it directly.
        return pluginList;
    }
}
