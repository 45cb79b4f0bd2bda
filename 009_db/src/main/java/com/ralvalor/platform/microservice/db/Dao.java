/*
 * Keeps a registry of Dao instances keyed by data source name and runs SQL against each one
 * through Commons DbUtils' QueryRunner. Each Dao is built from a DataSourceProvider, and its
 * dialect is read once from the database metadata. Query and update methods take a connection from
 * the Tx helper and always hand it back in finally. Paging runs a count query, then a
 * dialect-built page query. tx() shares one thread-local connection with nested calls, and only
 * the outermost call commits, rolls back and closes it.
 */
package com.ralvalor.platform.microservice.db;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.microservice.db.dbutils.MapRowProcessor;
import com.ralvalor.platform.microservice.db.dialect.Dialect;
import com.ralvalor.platform.microservice.db.exception.ActiveRecordException;
import com.ralvalor.platform.microservice.db.exception.NestedTransactionHelpException;
import com.ralvalor.platform.microservice.db.kit.DbKit;
import com.ralvalor.platform.microservice.db.page.Page;
import com.ralvalor.platform.microservice.db.tx.IAtom;
import com.ralvalor.platform.microservice.db.tx.Tx;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.RowProcessor;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表关系映射到java对象数据访问对象.
 *
 * 屏蔽了底层实现差异
 *
 */
public class Dao {

    private static final Logger logger = LoggerFactory.getLogger(Dao.class);

    /**
     * Shared by all threads. Two names can point at the same Dao instance, for example a named
     * source that was also the first one registered.
     */
    private static final Map<String, Dao> daoMap = new ConcurrentHashMap<>(1);

    /**
     * One processor is reused by every map-based handler below.
     */
    private static final RowProcessor ROW_PROCESSOR = new MapRowProcessor();

    /**
     * 首个数据源名称
     */
    public static final String MAIN_DSNAME = UUID.randomUUID().toString();


    /**
     * 创建 Dao
     *
     * @param dsProvider        DataSourceProvider
     * @return  dao             Dao
     */
    static final Dao create(DataSourceProvider dsProvider) {
        return create(MAIN_DSNAME, dsProvider);
    }

    /**
     * 创建指定数据源的Dao, 首个创建的Dao同时注册为MAIN_DSNAME
     *
     * @param dsName            String
     * @param dsProvider        DataSourceProvider
     * @return  dao             Dao
     */
    static final Dao create(String dsName, DataSourceProvider dsProvider) {
        Dao dao = new Dao();
        dao.init(dsProvider);
        // The first Dao ever created is also stored under MAIN_DSNAME, whatever its name. For
        // example, create("a") on an empty map stores one instance under both the main key and
        // "a", and a later create("b") stores it only under "b".
        if (daoMap.size() <= 0 || MAIN_DSNAME.equals(dsName)) {
            daoMap.put(MAIN_DSNAME, dao);
        }
        // Skipped when the caller passed MAIN_DSNAME itself, so the main key is never written
        // twice.
        if (!MAIN_DSNAME.equals(dsName)) {
            daoMap.put(dsName, dao);
        }
        return dao;
    }
    
    
    /**
     * destory all dao instances 
     */
    static final void destory() {
        daoMap.clear();
    }

    /**
     * 销毁指定数据源实例
     *
     * @param dsName            String, 未设定时，默认为MAIN_DSNAME
     */
    static final void destory(String dsName) {
        // A blank name targets the main entry only, so other named entries stay registered.
        if (StrKit.isBlank(dsName)) {
            daoMap.remove(MAIN_DSNAME);
        } else {
            // 同时注册为MAIN_DSNAME时一并移除，以便重新创建时再次注册
            daoMap.remove(MAIN_DSNAME, daoMap.remove(dsName));
        }
    }

    /**
     * Get Dao of the main data source (MAIN_DSNAME).
     * @return Dao
     */
    public static Dao use() {
        return use(MAIN_DSNAME);
    }

    /**
     * 获取指定数据源Dao
     *
     *
     * @param dsName            String，数据源名
     * @return Dao
     */
    public static Dao use(String dsName) {
        // Returns null when no Dao is registered under dsName, including before any create call.
        return daoMap.get(dsName);
    }
    
    private DataSource ds = null;
    private QueryRunner queryRunner = null;
    private Tx tx = null;
    private Dialect dialect = null;



    private Dao() {
    }

    /**
     * 创建Dao
     *
     * @param dsProvider        DataSourceProvider
     */
    private void init(DataSourceProvider dsProvider) {
        if (null == dsProvider) {
            throw new IllegalArgumentException("参数dsProvider为空");
        }
        // The dialect must be resolved after ds is set, because getDialect opens a connection from
        // it.
        ds = dsProvider.getDataSource();
        dialect = getDialect();
        tx = new Tx(ds);
        queryRunner = new QueryRunner();
    }

    public <T> List<T> queryForList(Class<T> type, String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // BeanListHandler maps each row to a new instance of type. An empty result gives an
            // empty list.
            return getQueryRunner().query(conn, sql, new BeanListHandler<>(type), params);
        } finally {
            tx.close(conn);
        }
    }

    public <T> List<T> queryForList(String sql, ResultSetHandler<List<T>> handler, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try{
            return getQueryRunner().query(conn, sql, handler, params);
        } finally {
            tx.close(conn);
        }
    }

    public List<Map<String, Object>> queryForList(String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // MapListHandler with the shared processor gives one map per row.
            return getQueryRunner().query(conn, sql, new MapListHandler(ROW_PROCESSOR), params);
        } finally {
            tx.close(conn);
        }
    }

    /**
     * 分页
     *
     * @param pageNumber
     * @param pageSize
     * @param select
     * @param sqlExceptSelect from后面的语句
     * @param params
     * @return Page<T/>
     * @throws SQLException
     */
    public <T> Page<T> paginate(Class<T> type, int pageNumber, int pageSize, String select, String sqlExceptSelect, Object... params) throws SQLException {
        // Both values are validated before any SQL is sent.
        if (pageNumber < 1 || pageSize < 1) {
            throw new ActiveRecordException("pageNumber and pageSize must be more than 0");
        }
        
        int totalPage = 0;
        // The count query reuses params as given. So sqlExceptSelect must hold the same
        // placeholders as the page query, after being passed through
        // DbKit.replaceFormatSqlOrderBy.
        long totalRow = queryForLong("select count(*) " + DbKit.replaceFormatSqlOrderBy(sqlExceptSelect), params);
        if (totalRow == 0) {
            // With no rows, the page SQL is never built or run.
            return new Page<>(new ArrayList<T>(0), pageNumber, pageSize, 0, 0);
        }
        
        // Ceiling division: 23 rows at pageSize 10 gives 2, and the remainder 3 raises it to 3
        // pages. A pageNumber above totalPage is not rejected; the page query still runs.
        totalPage = (int) (totalRow / pageSize);
        if (totalRow % pageSize != 0) {
            totalPage++;
        }

        //分页sql语句
        StringBuilder sql = new StringBuilder();
        dialect.forPaginate(sql, pageNumber, pageSize, select, sqlExceptSelect);
        List<T> list = queryForList(type, sql.toString(), params);
        // totalRow is narrowed to int for Page, so counts above Integer.MAX_VALUE would wrap.
        return new Page<>(list, pageNumber, pageSize, totalPage, (int) totalRow);
    }


    /**
     * 分页
     *
     * @param pageNumber    页码
     * @param pageSize      每页记录数
     * @param select        从sql的select命令开始
     * @param sqlExceptSelect from后面的语句
     * @param params
     * @return Page
     * @throws SQLException
     */
    public Page<Map<String, Object>> paginate(int pageNumber, int pageSize, String select, String sqlExceptSelect,
            Object... params) throws SQLException {

        if (pageNumber < 1 || pageSize < 1) {
            throw new ActiveRecordException("pageNumber and pageSize must be more than 0");
        }
        
        int totalPage = 0;
        // Same count-then-page flow as the bean version above, but rows come back as maps.
        long totalRow = queryForLong("select count(*) " + DbKit.replaceFormatSqlOrderBy(sqlExceptSelect), params);
        if (totalRow == 0) {
            return new Page<>(new ArrayList<Map<String, Object>>(0), pageNumber, pageSize, 0, 0); 
        }
        
        totalPage = (int) (totalRow / pageSize);
        if (totalRow % pageSize != 0) {
            totalPage++;
        }

        StringBuilder sql = new StringBuilder();
        dialect.forPaginate(sql, pageNumber, pageSize, select, sqlExceptSelect);
        // Goes through the map-list overload, so rows use the shared ROW_PROCESSOR.
        List<Map<String, Object>> result = queryForList(sql.toString(), params);
        return new Page<>(result, pageNumber, pageSize, totalPage, (int) totalRow);
    }

    public <T> T queryForObject(Class<T> type, String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // BeanHandler maps only the first row. It returns null when the query yields no rows.
            return getQueryRunner().query(conn, sql, new BeanHandler<>(type), params);
        } finally {
            tx.close(conn);
        }
    }

    /**
     * 执行sql
     *
     */
    public Map<String,Object> queryForMap(String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // Only the first row is converted. The result is null when there is no row.
            return getQueryRunner().query(conn, sql, new MapHandler(ROW_PROCESSOR), params);
        } finally {
            tx.close(conn);
        }
    }

    /**
     * 执行sql
     */
    public <K, V> Map<K, V> queryForMap(String sql, ResultSetHandler<Map<K, V>> rsh, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            return getQueryRunner().query(conn, sql, rsh, params);
        } finally {
            tx.close(conn);
        }
    }

    /**
     * 执行sql
     */
    private <T> T queryForColumn(String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // ScalarHandler with no column argument reads the first column of the first row, or
            // gives null when there are no rows. The generic return type is cast unchecked by each
            // caller.
            return getQueryRunner().query(conn, sql, new ScalarHandler<>(), params);
        } finally {
            tx.close(conn);
        }
    }

    /**
     * 执行sql
     */
    public String queryForStr(String sql, Object... params) throws SQLException {
        // A direct cast, so a driver returning another type for this column gives
        // ClassCastException.
        return (String) queryForColumn(sql, params);
    }

    /**
     * 执行sql
     */
    public Integer queryForInt(String sql, Object... params) throws SQLException {
        // Throws ClassCastException if the driver returns Long or BigDecimal for the column.
        // queryForLong avoids this by widening through Number.
        return (Integer) queryForColumn(sql, params);
    }

    /**
     * 执行sql
     */
    public Long queryForLong(String sql, Object... params) throws SQLException {
        // 各数据库驱动返回的整数类型不同（如Integer、BigDecimal），统一转为Long
        Number value = queryForColumn(sql, params);
        // A null result means no row, or a SQL NULL in the first column.
        return null == value ? null : value.longValue();
    }

    /**
     * 执行sql
     */
    public Double queryForDouble(String sql, Object... params) throws SQLException {
        // Same direct-cast rule as queryForInt: only a value the driver returns as Double passes.
        return (Double) queryForColumn(sql, params);
    }

    /**
     * 执行sql
     */
    public Float queryForFloat(String sql, Object... params) throws SQLException {
        return (Float) queryForColumn(sql, params);
    }

    public int[] batch(String sql, Object[][] params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // Each inner array of params is one set of bind values for sql. The result holds one
            // update count per set, in the same order.
            return getQueryRunner().batch(conn, sql, params);
        } finally {
            tx.close(conn);
        }
    }

    public int update(String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try {
            // Returns the number of rows affected.
            return getQueryRunner().update(conn, sql, params);
        } finally {
            tx.close(conn);
        }
    }

    public <T> T insert(Class<T> type, String sql, Object... params) throws SQLException {
        Connection conn = tx.getConnection();
        try{
            // QueryRunner.insert passes generated keys to the handler. So the bean is built from
            // the generated-key result set, not from the inserted row.
            return getQueryRunner().insert(conn, sql, new BeanHandler<>(type), params);
        } finally {
            tx.close(conn);
        }
    }

    public void insert(String sql, Object... params) throws SQLException {
        // Reuses the bean path with Object.class and discards the result.
        insert(Object.class, sql, params);
    }

    private QueryRunner getQueryRunner() {
        return queryRunner;
    }
    
    private Dialect getDialect() {
        Dialect dialect = null;
        Connection connection = null;

        try {
            connection = ds.getConnection();
            DatabaseMetaData dmd = connection.getMetaData();
            // The upper-cased product name must equal a Dialect constant name exactly. Otherwise
            // valueOf throws, and it is rethrown below as a RuntimeException.
            dialect = Dialect.valueOf(dmd.getDatabaseProductName().toUpperCase());
        } catch (Exception e) {
            throw new RuntimeException("获取数据库方言（类型）失败", e);
        } finally {
            if (null != connection) {
                try {
                    // This probe connection is closed directly rather than through Tx, since Tx is
                    // not built until after the dialect is known.
                    connection.close();
                } catch (SQLException e) {
                    throw new RuntimeException("获取数据库方言（类型）后关闭数据库连接失败", e);
                }
            }
        }
        return dialect;
    }

    public boolean tx(int transactionLevel, IAtom atom) {
        // 已有外层事务时加入其中
        Connection conn = tx.getThreadLocalConnection();
        if(conn != null){
            try {
                // Isolation is only raised, never lowered. The JDBC levels grow stricter as their
                // values increase (READ_COMMITTED 2, REPEATABLE_READ 4, SERIALIZABLE 8), so the
                // outer transaction keeps the strongest level asked for.
                if(conn.getTransactionIsolation() < transactionLevel)
                    conn.setTransactionIsolation(transactionLevel);
                boolean result = atom.run();
                if(result){
                    return true;
                }else {
                    // A nested call cannot roll back by itself. This exception lets the outer call
                    // roll the whole transaction back and return false.
                    throw new NestedTransactionHelpException("Notice the outer transaction that the nested transaction return false");
                }
            } catch (SQLException e) {
                throw new ActiveRecordException(e);
            } 
        }

        // Stays null if getConnection fails, so the finally block knows not to restore
        // auto-commit.
        Boolean autoCommit = null;
        try {
            conn = tx.getConnection();
            autoCommit = conn.getAutoCommit();
            // Registered before atom.run, so every tx call made inside the atom on this thread
            // takes the nested branch above.
            tx.setThreadLocalConnection(conn);
            conn.setTransactionIsolation(transactionLevel);
            conn.setAutoCommit(false);
            boolean result = atom.run();
            if(result)
                conn.commit();
            else
                conn.rollback();
            return result;
        }catch(NestedTransactionHelpException e) {
            // Reached when a nested atom returned false. The outer call rolls back and reports
            // false instead of throwing.
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (Exception e1) {
                    logger.error(e1.getMessage(), e1);
                }
            }
            return false;
        } catch (Throwable t) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (Exception e1) {
                    logger.error(e1.getMessage(), e1);
                }
            }
            // RuntimeExceptions pass through unchanged. Checked exceptions and Errors are wrapped
            // in ActiveRecordException.
            throw t instanceof RuntimeException ? (RuntimeException)t : new ActiveRecordException(t);
        } finally{
            try {
                if (conn != null) {
                    if (autoCommit != null)
                        conn.setAutoCommit(autoCommit);
                    // Closed directly here, not through tx.close, after the original auto-commit
                    // mode is put back.
                    conn.close();
                }
            }catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
           finally{
               // In its own finally so the thread-local is cleared even when restoring or closing
               // fails. Otherwise a later tx call on this thread would join a dead connection.
               tx.removeThreadLocalConnection();
            }
        }
    }


    /**
     * 事务session 默认使用 Connection.TRANSACTION_READ_COMMITTED 级别
     *
     */
    public boolean tx(IAtom atom) {
        // READ_COMMITTED is a floor when nested: an outer transaction with a stricter level keeps
        // it.
        return tx(Connection.TRANSACTION_READ_COMMITTED, atom);
    }

}
