/*
 * Wraps a data source provider as a plugin: start creates a Dao from it, under the given name or
 * through the unnamed create call when no name was given, and stop passes the same name to
 * Dao.destory, so start should run before stop.
 */
package com.ralvalor.platform.microservice.db;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.microservice.plugin.IPlugin;

import org.nutz.log.Logs;
import org.slf4j.LoggerFactory;

public class DaoPlugin implements IPlugin {

    /**
     * Stays null when the one-argument constructor is used, which makes start take the unnamed
     * Dao.create path.
     */
    private String dsName = null;
    private DataSourceProvider dsProvider = null;

    public DaoPlugin(DataSourceProvider dsProvider) {

        if (null == dsProvider) {
            throw new IllegalArgumentException("参数dsProvider不能为空");
        }
        this.dsProvider = dsProvider;
    }

    public DaoPlugin(String dsName, DataSourceProvider dsProvider) {

        if (StrKit.isBlank(dsName)) {
            throw new IllegalArgumentException("参数dsName不能为空");
        }

        if (null == dsProvider) {
            throw new IllegalArgumentException("参数dsProvider不能为空");
        }
        this.dsName = dsName;
        this.dsProvider = dsProvider;
    }

    /**
     * 启动
     * @return 始终返回true
     */
    @Override
    public boolean start() {
        // 非debug模式下关闭nutz自身的日志输出
        if (!LoggerFactory.getLogger(this.getClass()).isDebugEnabled()) {
            // Happens only when this class's slf4j logger has debug disabled, and it switches off
            // nutz logging globally, not just for this plugin.
            Logs.setAdapter(Logs.NOP_ADAPTER);
        }
        if (StrKit.isBlank(dsName)) {
            Dao.create(dsProvider);
        } else {
            Dao.create(dsName, dsProvider);
        }
        return true;
    }

    /**
     * 停止
     * @return 始终返回true
     */
    @Override
    public boolean stop() {
        // dsName may be null here, matching the unnamed create done in start.
        Dao.destory(dsName);
        return true;
    }
}
