/*
 * Plugin that builds a c3p0 pool from the given properties in start, hands it out through
 * getDataSource, and closes it in stop. getDataSource returns null before start and after stop, so
 * the plugin must be started before the data source is used.
 */
package com.ralvalor.platform.microservice.db.c3p0;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.ralvalor.platform.microservice.db.DataSourceProvider;
import com.ralvalor.platform.microservice.plugin.IPlugin;

import java.beans.PropertyVetoException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * c3p0连接池插件，配置项：jdbcUrl、user、password、driverClass
 */
public class C3p0Plugin implements IPlugin, DataSourceProvider {

    private final Properties properties;

    private ComboPooledDataSource dataSource;

    public C3p0Plugin(Properties properties) {
        // Fails at construction, so a missing configuration is reported before start is called.
        if (null == properties) {
            throw new IllegalArgumentException("参数properties不能为空");
        }
        this.properties = properties;
    }

    @Override
    public boolean start() {
        ComboPooledDataSource ds = new ComboPooledDataSource();
        ds.setJdbcUrl(properties.getProperty("jdbcUrl"));
        ds.setUser(properties.getProperty("user"));
        ds.setPassword(properties.getProperty("password"));
        try {
            ds.setDriverClass(properties.getProperty("driverClass"));
        } catch (PropertyVetoException e) {
            // The half-built pool is closed before rethrowing, and the field keeps its previous
            // value.
            ds.close();
            throw new IllegalArgumentException("数据库驱动类不存在：" + properties.getProperty("driverClass"), e);
        }
        // Assigned only after every setting has been applied.
        dataSource = ds;
        return true;
    }

    @Override
    public boolean stop() {
        // A second stop finds null and does nothing; start can build a new pool afterwards.
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        return true;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }
}
