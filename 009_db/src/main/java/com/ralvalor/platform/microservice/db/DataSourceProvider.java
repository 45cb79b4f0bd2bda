/*
 * Exposes a JDBC DataSource; C3p0Plugin implements it by returning its own pool.
 */
package com.ralvalor.platform.microservice.db;

import javax.sql.DataSource;

/**
 * 数据源提供者
 */
public interface DataSourceProvider {

    DataSource getDataSource();
}
