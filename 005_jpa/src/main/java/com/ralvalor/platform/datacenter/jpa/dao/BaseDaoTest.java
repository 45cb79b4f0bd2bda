/*
 * Deprecated Spring JUnit base class that runs each test in a transaction against the data source
 * from the non-test jpa context file. It does not extend AbstractBaseDaoTest, so no SQL scripts
 * are loaded before its tests.
 */
package com.ralvalor.platform.datacenter.jpa.dao;

import com.ralvalor.platform.log.Logger;
import com.ralvalor.platform.log.LoggerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

/**
 * 继承此类运行Test，使用 applicationContext-platform_datacenter_jpa.xml 中配置的数据源<br/>
 * <b>此类已废弃，请使用 {@link com.ralvalor.platform.datacenter.jpa.dao.BaseDaoEmbeddedDBTest}</b>
 */
@Deprecated
@RunWith(SpringJUnit4ClassRunner.class)
@TransactionConfiguration(transactionManager = "transactionManager")
@Transactional
@ContextConfiguration(locations = { "classpath:applicationContext-*.xml",
        "classpath:META-INF/spring/applicationContext-platform_datacenter_jpa.xml" })
public abstract class BaseDaoTest {
    protected Logger log = LoggerFactory.getLogger(this.getClass());

	// These class-level hooks do nothing; a subclass's static methods with the same names hide
	// them rather than override them.
	@BeforeClass
	public static void setup() {
		// Do Nothing.
	}
	@AfterClass
	public static void tearDown() {
		// Do Nothing.
	}
}
