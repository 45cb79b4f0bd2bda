/*
 * Registers a data source with Dao when the plugin starts and hands its name to Dao.destory when
 * it stops. Both constructors reject a null provider, and the two-argument one also rejects a
 * blank name, so start only ever sees a usable provider.
 */
package com.ralvalor.platform.microservice.db;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.microservice.plugin.IPlugin;

/**
 * DbUtils插件
 *
 */
public class DbUtilsPlugin implements IPlugin {

    /**
     * Stays null with the one-argument constructor; start then takes the default-source branch,
     * and stop passes null through unchanged.
     */
    private String dsName = null;
    private DataSourceProvider dsProvider = null;

    /**
     * 使用的默认数据源
     *
     * @param dsProvider    数据源提供者
     */
    public DbUtilsPlugin(DataSourceProvider dsProvider) {
        if (null == dsProvider) {
            throw new IllegalArgumentException("参数dsProvider不能为空");
        }
        this.dsProvider = dsProvider;
    }

    /**
     * 使用指定名称的数据源
     *
     * @param dsName        数据源名称
     * @param dsProvider    数据源提供者
     */
    public DbUtilsPlugin(String dsName, DataSourceProvider dsProvider) {
        if (StrKit.isBlank(dsName)) {
            throw new IllegalArgumentException("参数dsName不能为空");
        }
        if (null == dsProvider) {
            throw new IllegalArgumentException("参数dsProvider不能为空");
        }
        this.dsName = dsName;
        this.dsProvider = dsProvider;
    }

    @Override
    public boolean start() {
        if (StrKit.isBlank(dsName)) { //默认数据源
            Dao.create(dsProvider);
        } else {
            Dao.create(dsName, dsProvider);
        }
        return true;
    }

    /**
     * 销毁指定的数据源实例
     *
     * @return boolean
     */
    @Override
    public boolean stop() {
        Dao.destory(dsName);
        return true;
    }

}
