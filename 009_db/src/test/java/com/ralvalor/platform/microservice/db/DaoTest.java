/*
 * Tests Dao on an in-memory H2 database. The class setup starts a C3p0 pool and a DbUtils plugin
 * named "test" once, and before each test the item table is recreated with ids 1 to 5. The tests
 * cover paging and its totals, rejection of a page number below 1, and when tx commits or rolls
 * back, including a nested tx.
 */
package com.ralvalor.platform.microservice.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.platform.microservice.db.c3p0.C3p0Plugin;
import com.ralvalor.platform.microservice.db.exception.ActiveRecordException;
import com.ralvalor.platform.microservice.db.page.Page;

import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DaoTest {

    private static Dao dao;

    @BeforeClass
    public static void startPlugins() {
        Properties props = new Properties();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the table persists across pool connections.
        props.setProperty("jdbcUrl", "jdbc:h2:mem:daotest;DB_CLOSE_DELAY=-1");
        props.setProperty("user", "sa");
        props.setProperty("password", "");
        props.setProperty("driverClass", "org.h2.Driver");
        C3p0Plugin pool = new C3p0Plugin(props);
        // Both starts are asserted here, so a pool that fails to start fails the class setup
        // rather than each test.
        assertTrue(pool.start());
        assertTrue(new DbUtilsPlugin("test", pool).start());
        dao = Dao.use("test");
    }

    @Before
    public void fill() throws Exception {
        dao.update("drop table if exists item");
        dao.update("create table item(id int, name varchar(20))");
        dao.batch("insert into item values(?, ?)", new Object[][] { { 1, "a" }, { 2, "b" }, { 3, "c" },
                { 4, "d" }, { 5, "e" } });
    }

    @Test
    public void paginateWithOrderBy() throws Exception {
        // Five rows at 2 per page give 3 pages, and page 2 of the ids in descending order holds 3
        // and 2. H2 reports the unquoted column name in upper case, hence the key "ID".
        Page<Map<String, Object>> page = dao.paginate(2, 2, "select id, name", "from item where id > ? order by id desc", 0);
        assertEquals(5, page.getTotalRow());
        assertEquals(3, page.getTotalPage());
        assertEquals(2, page.getList().size());
        assertEquals(3, page.getList().get(0).get("ID"));
        // 驱动返回的整数不是Long时（此处为Integer）也能取得
        assertEquals(Long.valueOf(5), dao.queryForLong("select max(id) from item"));
        try {
            dao.paginate(0, 2, "select *", "from item");
            fail("页码小于1应被拒绝");
        } catch (ActiveRecordException expected) {
        }
    }

    private long count() throws Exception {
        return dao.queryForLong("select count(*) from item");
    }

    @Test
    public void txCommitsOnTrueAndRollsBackOnFalseOrException() throws Exception {
        assertTrue(dao.tx(() -> dao.update("delete from item where id = 1") == 1));
        assertEquals(4, count());

        // A row count is not negative, so the callback returns false and the delete of every row
        // is rolled back.
        assertFalse(dao.tx(() -> dao.update("delete from item") < 0));
        assertEquals(4, count());

        try {
            // The exception rolls the delete back and reaches the caller as the same
            // IllegalStateException.
            dao.tx(() -> {
                dao.update("delete from item");
                throw new IllegalStateException("boom");
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(4, count());
    }

    @Test
    public void nestedFalseRollsBackOuterTransaction() throws Exception {
        // The inner tx returning false makes the outer tx return false and also undoes the outer
        // delete, so all 5 rows remain.
        assertFalse(dao.tx(() -> {
            dao.update("delete from item where id = 1");
            return dao.tx(() -> false);
        }));
        assertEquals(5, count());
    }
}
