/*
 * Spring JUnit base class that loads the SQL scripts into the injected data source once per test
 * class. Each test runs in a transaction managed by the bean named transactionManager.
 */
package com.ralvalor.platform.datacenter.jpa.dao;

import com.ralvalor.platform.log.Logger;
import com.ralvalor.platform.log.LoggerFactory;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

/**
 * 继承此类并启用内嵌式数据库，Test运行前加载sql脚本（可通过 Schema 和 ImportData 注解指定，默认加载classpath下所有sql脚本）
 */
@RunWith(SpringJUnit4ClassRunner.class)
@TransactionConfiguration(transactionManager = "transactionManager")
@Transactional
@ContextConfiguration(locations = { "classpath:applicationContext-*.xml",
        "classpath:META-INF/spring/applicationContext-platform_datacenter_jpa_test.xml" })
public abstract class BaseDaoEmbeddedDBTest extends AbstractBaseDaoTest{
    protected Logger log = LoggerFactory.getLogger(this.getClass());
	// JUnit为每个Test新建实例并注入，故初始化标记需按测试类保存
	private static boolean isInit = false;

	@BeforeClass
	public static void setup() {
		// This runs before any instance of the class is created, so the first injection for each
		// test class loads the scripts again.
		isInit = false;
	}
	@AfterClass
	public static void tearDown() {
		// Do Nothing.
	}

    @Autowired
    public void setDataSource(DataSource dataSource) {
        if (!isInit) {
            initDb(dataSource);
            isInit = true;
        }
    }

}
