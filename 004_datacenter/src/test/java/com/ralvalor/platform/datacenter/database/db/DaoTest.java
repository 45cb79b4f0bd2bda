/*
 * Exercises DataCenterService against the database from applicationContext-test.xml, using
 * TestItem and its dc_test_item table. It covers entity CRUD, property and condition queries, HQL
 * paging through Finder, and plain SQL calls. Each test runs in a transaction that Spring rolls
 * back by default, so rows added here do not last between tests.
 */
package com.ralvalor.platform.datacenter.database.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvalor.platform.datacenter.database.db.helper.Finder;
import com.ralvalor.platform.datacenter.database.db.helper.property.OrderProperty;
import com.ralvalor.platform.datacenter.database.db.helper.property.QueryProperty;
import com.ralvalor.platform.datacenter.database.db.helper.sql.condition.Conditions;
import com.ralvalor.platform.datacenter.database.page.Pagination;
import com.ralvalor.platform.datacenter.service.DataCenterService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext-test.xml")
@Transactional
public class DaoTest {

    @Autowired
    private DataCenterService dao;

    /**
     * Inserts one item and returns the id that the database generated for it.
     */
    private Long add(String name, Integer qty, String tag) {
        return dao.add(new TestItem(name, qty, tag)).getId();
    }

    @Test
    public void crudAndPropertyQueries() {
        Long a = add("a", 1, "x");
        Long b = add("b", 2, "x");
        add("c", 3, "y");
        assertEquals("b", dao.get(TestItem.class, b).getName());

        // 部分更新：name 为空时保留原值
        TestItem partial = new TestItem(null, 20, null);
        partial.setId(b);
        // Only b's qty becomes 20, and b keeps its name, so the HQL query finds exactly one row.
        dao.updateDefault(TestItem.class, partial);
        assertEquals(1, dao.find(Finder.create("from TestItem where name='b' and qty=20")).size());

        List<TestItem> xs = dao.findByProperty(TestItem.class, QueryProperty.create("tag", "x"), OrderProperty.createAsc("id"));
        assertEquals(a, xs.get(0).getId());
        assertEquals(b, xs.get(1).getId());
        // QueryProperty chains conditions, here tag y and qty 3, and only c matches both.
        assertEquals("c", dao.findUniqueByProperty(TestItem.class, QueryProperty.create("tag", "y").eq("qty", 3)).getName());
        assertEquals(2, dao.countByProperty(TestItem.class, QueryProperty.create("tag", "x")));

        // Deleting by tag y removes c and deleting by a's id removes a, which leaves only b for
        // the final count of 1.
        assertEquals(1, dao.deleteByCondition(TestItem.class, Conditions.eq("tag", "y")));
        dao.deleteByPid(TestItem.class, a);
        assertEquals(1, dao.countQueryResult(Finder.create("from TestItem")));
    }

    @Test
    public void finderPagingCountsWithoutOrderBy() {
        for (int i = 1; i <= 5; i++) {
            add("n" + i, i, "p");
        }
        Finder finder = Finder.create("from TestItem where tag=:tag").append(" order by qty desc").setParam("tag", "p");
        // The count HQL drops the trailing order by and replaces the select part, as this exact
        // string shows.
        assertEquals("select count(*) from TestItem where tag=:tag ", finder.getRowCountHql());
        // Sorted by qty descending the rows run n5, n4, n3, n2, n1, so page 2 of size 2 holds n3
        // and n2, out of 3 pages.
        Pagination page = dao.queryForPage(finder, 2, 2);
        assertEquals(5, page.getTotalCount());
        assertEquals(3, page.getTotalPage());
        assertEquals(2, page.getPageNo());
        assertEquals("n3", ((TestItem) page.getList().get(0)).getName());
        assertEquals("n2", ((TestItem) page.getList().get(1)).getName());
    }

    @Test
    public void sqlCallsOnMysql() {
        MapSqlParameterSource[] rows = new MapSqlParameterSource[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new MapSqlParameterSource("name", "s" + i).addValue("qty", i).addValue("tag", "sql");
        }
        // One batch insert with three parameter sets gives rows s0, s1 and s2 with qty 0, 1 and 2.
        dao.addOrUpdate("insert into dc_test_item(name, qty, tag) values(:name, :qty, :tag)", rows);
        MapSqlParameterSource tag = new MapSqlParameterSource("tag", "sql");

        // Page 2 of size 2 over three rows holds only s2; SQL pages return rows as maps keyed by
        // column name.
        Pagination page = dao.queryForPage("select name from dc_test_item where tag = :tag order by qty", 2, 2, tag);
        assertEquals(3, page.getTotalCount());
        assertEquals(1, page.getList().size());
        assertEquals("s2", ((Map<?, ?>) page.getList().get(0)).get("name"));
        // select列表含from、group by时，总数为分组数
        page = dao.queryForPage("select qty as from_qty, count(*) as n from dc_test_item where tag = :tag group by qty", 1, 10, tag);
        // The qty values 0, 1 and 2 form three groups.
        assertEquals(3, page.getTotalCount());

        assertEquals(3, dao.queryForInt("select count(*) from dc_test_item where tag = :tag", tag));
        // The sum of 0, 1 and 2 is 3.
        assertEquals(3L, dao.queryForLong("select sum(qty) from dc_test_item where tag = :tag", tag));
        assertEquals(3, dao.queryForList("select * from dc_test_item where tag = :tag", tag).size());
        assertEquals("s1", dao.queryForMap("select name from dc_test_item where qty = 1 and tag = :tag", tag).get("name"));
        assertEquals("s0", dao.queryForObject("select name from dc_test_item where qty = 0 and tag = :tag", tag,
                new SingleColumnRowMapper<String>(String.class)));
        // Retagging s0 leaves two rows tagged sql, which the following count and delete both
        // report.
        assertEquals(1, dao.executeSql("update dc_test_item set tag = 'z' where qty = 0 and tag = :tag", tag));
        assertEquals(2, dao.countByCondition("dc_test_item", Conditions.eq("tag", "sql")));
        assertEquals(2, dao.deleteByCondition("dc_test_item", Conditions.eq("tag", "sql")));
        // With no row tagged sql left, findUniqueByProperty returns null rather than throwing.
        assertNull(dao.findUniqueByProperty(TestItem.class, QueryProperty.create("tag", "sql")));
    }
}
