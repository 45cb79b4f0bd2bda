/*
 * Test base class that builds its own Spring context instead of using the Spring runner. setup
 * creates the context and takes its JPA transaction manager. Before each test the SQL scripts are
 * loaded once for the class and a transaction is opened. rollback discards that test's changes,
 * and tearDown closes the context.
 */
package com.ralvalor.platform.datacenter.jpa.dao;

import com.ralvalor.platform.log.Logger;
import com.ralvalor.platform.log.LoggerFactory;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 继承此类并启用内嵌式数据库，Test运行前加载sql脚本（可通过 Schema 和 ImportData 注解指定，默认加载classpath下所有sql脚本）<br/>
 * <b>注意:此类不使用Spring测试注解，自行创建上下文，并在每个Test后回滚事务。</b>
 */
public abstract class BaseDaoEmbeddedDBWithoutAnnotationTest extends AbstractBaseDaoTest {
	protected static Logger log = LoggerFactory.getLogger(BaseDaoEmbeddedDBWithoutAnnotationTest.class);
	protected static ApplicationContext context;

	private static JpaTransactionManager jpaTM;
	private TransactionStatus tranStatus;
	// JUnit为每个Test新建实例，故初始化标记需按测试类保存
	private static boolean isInit = false;


	@BeforeClass
	public static void setup() {
		context = new ClassPathXmlApplicationContext(new String[] { "classpath:applicationContext-*.xml",
				"classpath:META-INF/spring/applicationContext-platform_datacenter_jpa_test.xml" });
		jpaTM = context.getBean(JpaTransactionManager.class);
		isInit = false;
	}

	@Before
	public void startTransaction() {
		// The scripts are loaded here rather than in setup because initDb reads annotations from
		// the instance's runtime class, which the static setup cannot reach.
		if (!isInit) {
			initDb((DataSource) context.getBean("dataSource"));
			isInit = true;
		}

		tranStatus = jpaTM.getTransaction(new DefaultTransactionDefinition());
	}

	@After
	public void rollback() {
		jpaTM.rollback(tranStatus);
	}

	/**
	 * The cast is needed because the ApplicationContext interface itself has no close method.
	 */
	@AfterClass
	public static void tearDown() {
		((ClassPathXmlApplicationContext) context).close();
	}

}
