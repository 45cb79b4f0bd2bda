/*
 * Builds and runs SQL scripts against a data source for test base classes, choosing them from the
 * Schema and ImportData annotations on the concrete test class. initDb reads both annotations from
 * the runtime class and resolves each entry as a classpath pattern. It queues every match in one
 * populator and executes them in that order.
 */
package com.ralvalor.platform.datacenter.jpa.dao;

import com.ralvalor.platform.datacenter.jpa.dao.annotation.ImportData;
import com.ralvalor.platform.datacenter.jpa.dao.annotation.Schema;
import com.ralvalor.platform.log.Logger;
import com.ralvalor.platform.log.LoggerFactory;

import java.io.IOException;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * 单元测试基类
 */
abstract class AbstractBaseDaoTest {
    private static Logger log = LoggerFactory.getLogger(AbstractBaseDaoTest.class);

    /**
     * 初始化嵌入式数据库
     * @param dataSource 数据源
     */
    protected void initDb(DataSource dataSource) {

        ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        String[] sqlFiles = null;
        // getClass() returns the concrete subclass, so annotations placed on the test class itself
        // are the ones found here.
        Schema schemaAnnon = this.getClass().getAnnotation(Schema.class);
        ImportData importAnnon = this.getClass().getAnnotation(ImportData.class);

        // 根据注解配置装入相应的SQL数据脚本
        if (null != schemaAnnon && ArrayUtils.isNotEmpty(schemaAnnon.value())) {
            // ArrayUtils.addAll treats a null first array as empty, so Schema entries always come
            // first; e.g. Schema {"schema.sql"} plus ImportData {"data.sql"} gives [schema.sql,
            // data.sql], so tables are created before rows are inserted.
            sqlFiles = ArrayUtils.addAll(sqlFiles, schemaAnnon.value());
        }
        if (null != importAnnon && ArrayUtils.isNotEmpty(importAnnon.value())) {
            sqlFiles = ArrayUtils.addAll(sqlFiles, importAnnon.value());
        }
        // 若无注解配置，则导入所有sql脚本
        if (null == sqlFiles) {
            sqlFiles = new String[]{"*.sql"};
        }
        try {
            for (String sqlFile : sqlFiles) {
                for (Resource resource : resolver.getResources("classpath:/" + sqlFile)) {
                    populator.addScript(resource);
                }
            }
        } catch (IOException e) {
            // A lookup failure stops resolving further entries, but the scripts already queued
            // still run below.
            log.error("加载数据库初始文件失败", e);
        }
        DatabasePopulatorUtils.execute(populator, dataSource);
    }

}
