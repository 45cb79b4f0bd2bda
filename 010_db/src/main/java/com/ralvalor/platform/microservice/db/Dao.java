/*
 * Wraps a JDBC data source in a Dao that runs raw SQL through a commons-dbutils QueryRunner and
 * maps the rows to beans, maps or single values, or builds paged results from them. Instances come
 * only from the package-level create methods, which register each one in a static name-to-Dao map
 * that use() reads; the first Dao registered also becomes the default under MAIN_DSNAME. Each
 * query method gets its connection from Nutz Trans, so it joins the current transaction when one
 * is open, and hands the connection back in finally. Paging counts the rows first, then lets the
 * Dialect build the SQL for the requested page.
 */
package com.ralvalor.platform.microservice.db;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.microservice.db.dbutils.MapRowProcessor;
import com.ralvalor.platform.microservice.db.dbutils.ScalarHandler;
import com.ralvalor.platform.microservice.db.dialect.Dialect;
import com.ralvalor.platform.microservice.db.exception.ActiveRecordException;
import com.ralvalor.platform.microservice.db.kit.DbKit;
import com.ralvalor.platform.microservice.db.page.Page;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.RowProcessor;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.nutz.dao.impl.NutDao;
import org.nutz.lang.Lang;
import org.nutz.trans.Trans;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dao extends NutDao {

	protected static final Logger logger = LoggerFactory.getLogger(Dao.class);

	/**
	 * Registry read by use(); one Dao may sit under two keys, its own name and MAIN_DSNAME.
	 */
	private final static Map<String, Dao> daoMap = new ConcurrentHashMap<String, Dao>(1);

	private final static RowProcessor ROW_PROCESSOR = new MapRowProcessor();

	/**
	 * A new random UUID each time the class loads, so callers reach the default Dao through use()
	 * with no argument rather than by a fixed name.
	 */
	public final static String MAIN_DSNAME = UUID.randomUUID().toString();

	static final Dao create(DataSourceProvider provider) {
		return create(MAIN_DSNAME, provider);
	}

	static final Dao create(String dsName, DataSourceProvider provider) {
		Dao dao = new Dao();
		dao.init(provider);
		// The first Dao created becomes the default whatever its name: on an empty map,
		// create("a", p) stores it under both MAIN_DSNAME and "a", while a later create("b", p)
		// stores it only under "b".
		if (daoMap.size() <= 0 || MAIN_DSNAME.equals(dsName)) {
			daoMap.put(MAIN_DSNAME, dao);
		}
		if (!MAIN_DSNAME.equals(dsName)) {
			daoMap.put(dsName, dao);
		}
		return dao;
	}

	static final void destory() {
		daoMap.clear();
	}

	/**
	 * A blank name removes only the default entry. Otherwise the named entry is removed, and the
	 * default entry goes too only if it maps to that same Dao; if nothing was stored under dsName,
	 * the two-argument remove gets null and leaves the default in place.
	 */
	static final void destory(String dsName) {
		if (StrKit.isBlank(dsName)) {
			daoMap.remove(MAIN_DSNAME);
		} else {
			// 同时注册为MAIN_DSNAME时一并移除，以便重新创建时再次注册
			daoMap.remove(MAIN_DSNAME, daoMap.remove(dsName));
		}
	}

	public static Dao use() {
		return use(MAIN_DSNAME);
	}

	/**
	 * Returns null when no Dao is registered under dsName.
	 */
	public static Dao use(String dsName) {
		return daoMap.get(dsName);
	}

	private QueryRunner queryRunner = null;
	private Dialect dialect = null;

	private Dao() {
	}

	private void init(DataSourceProvider dsProvider) {
		if (null == dsProvider) {
			throw new IllegalArgumentException("参数dsProvider为空");
		}

		// The data source must be set before meta() is called, because the product name comes from
		// that data source's metadata.
		this.setDataSource(dsProvider.getDataSource());
		// The SQL dialect used for paging is chosen by the upper-cased database product name.
		dialect = Dialect.valueOf(this.meta().getProductName().toUpperCase());
		// Built without a DataSource, so every call below must pass its connection explicitly.
		queryRunner = new QueryRunner();
	}

	/**
	 * 执行查询，并将结果集转换为指定对象类型的结果集
	 * 
	 * @param <T>
	 * @param type
	 *            指定的对象类型
	 * @param sql
	 * @param params
	 * @return
	 */
	public <T> List<T> queryForList(Class<T> type, String sql, Object... params) {
		Connection conn = null;
		try {
			// Inside a Trans block this returns the transaction's connection; closeConnectionAuto
			// in finally then leaves it open for the transaction to finish.
			conn = Trans.getConnectionAuto(this.dataSource);
			return getQueryRunner().query(conn, sql, new BeanListHandler<T>(type), params);
		} catch (SQLException e) {
			// SQLException is rethrown unchecked, so callers never see a checked exception.
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}
	
	public <T> List<T> queryForList(String sql, ResultSetHandler<List<T>> handler, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			return getQueryRunner().query(conn, sql, handler, params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}

	/**
	 * 执行查询，拉平复杂对象
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> queryForList(String sql, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			return getQueryRunner().query(conn, sql, new MapListHandler(ROW_PROCESSOR), params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}

	/**
	 * 执行查询，并将结果集转换为指定对象类型的结果集
	 * 
	 * @param <T>
	 * @param type
	 *            指定的对象类型
	 * @param sql
	 * @param params
	 * @return
	 */
	public <T> Page<T> queryForPage(Class<T> type, String sql, int pageNumber, int pageSize, Object... params) {
		// Splits at the first "from", matched case-insensitively, and drops the single character
		// before it: "select a, b from t" gives select "select a, b" and sqlExceptSelect "from t".
		int fromIndex = sql.toLowerCase().indexOf("from");
		String select = sql.substring(0, fromIndex - 1);
		String sqlExceptSelect = sql.substring(fromIndex);

		return queryForPage(type, pageNumber, pageSize, select, sqlExceptSelect, params);
	}
	
	/**
	 * 执行查询，并将结果集转换为指定对象类型的结果集
	 * 
	 * @param <T>
	 * @param type
	 *            指定的对象类型
	 * @param sql
	 * @param params
	 * @return
	 */
	public <T> Page<T> queryForPage(Class<T> type, int pageNumber, int pageSize, String select, String sqlExceptSelect, Object... params) {
		// Both values must be at least 1, since they feed the page arithmetic and the dialect's
		// paging SQL.
		if (pageNumber < 1 || pageSize < 1) {
			throw new ActiveRecordException("pageNumber and pageSize must be more than 0");
		}
		int totalPage = 0;
		// The total row count is taken over the same FROM part with the same params, after DbKit
		// rewrites it (going by its name, for an ORDER BY clause).
		long totalRow = queryForLong("select count(*) " + DbKit.replaceFormatSqlOrderBy(sqlExceptSelect), params);
		// An empty result returns at once, with zero pages and zero rows, and runs no page query.
		if (totalRow == 0L) {
			return new Page<T>(new ArrayList<T>(0), pageNumber, pageSize, 0, 0);
		}
		// Pages are rounded up: 23 rows at pageSize 10 give 23 / 10 = 2, and the remainder 3 adds
		// one, so 3 pages.
		totalPage = (int) (totalRow / pageSize);
		if (totalRow % pageSize != 0L) {
			totalPage++;
		}

		StringBuilder sql = new StringBuilder();
		// The dialect writes the page query into sql; the params are reused as given, so the
		// paging it builds must not add placeholders.
		dialect.forPaginate(sql, pageNumber, pageSize, select, sqlExceptSelect);

		List<T> list = queryForList(type, sql.toString(), params);

		return new Page<T>(list, pageNumber, pageSize, totalPage, (int) totalRow);
	}

	

	/**
	 * 执行查询，拉平复杂对象，去复合属性的结果集
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public Page<Map<String, Object>> queryForPage(String sql, int pageNumber, int pageSize, Object... params) {
		// Same split as the typed overload, but the page rows come back as maps built by the
		// shared ROW_PROCESSOR.
		int fromIndex = sql.toLowerCase().indexOf("from");
		String select = sql.substring(0, fromIndex - 1);
		String sqlExceptSelect = sql.substring(fromIndex);

		return queryForPage(pageNumber, pageSize, select, sqlExceptSelect, params);
	}
	
	/**
	 * 执行查询，拉平复杂对象，去复合属性的结果集
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public Page<Map<String, Object>> queryForPage(int pageNumber, int pageSize, String select, String sqlExceptSelect, Object... params) {
		if (pageNumber < 1 || pageSize < 1) {
			throw new ActiveRecordException("pageNumber and pageSize must be more than 0");
		}
		int totalPage = 0;
		long totalRow = queryForLong("select count(*) " + DbKit.replaceFormatSqlOrderBy(sqlExceptSelect), params);
		if (totalRow == 0L) {
			return new Page<Map<String, Object>>(new ArrayList<Map<String, Object>>(0), pageNumber, pageSize, 0, 0);
		}
		totalPage = (int) (totalRow / pageSize);
		if (totalRow % pageSize != 0L) {
			totalPage++;
		}

		StringBuilder sql = new StringBuilder();
		dialect.forPaginate(sql, pageNumber, pageSize, select, sqlExceptSelect);

		// Runs the map-returning queryForList, so each row goes through ROW_PROCESSOR rather than
		// being mapped to a bean.
		List<Map<String, Object>> list = queryForList(sql.toString(), params);

		return new Page<Map<String, Object>>(list, pageNumber, pageSize, totalPage, (int) totalRow);
	}

	/**
	 * 查询并返回类型为指定类的对象
	 * 
	 * @param <T>
	 * @param type
	 * @param sql
	 * @param params
	 * @return
	 */
	public <T> T queryForObject(Class<T> type, String sql, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			// BeanHandler maps only the first row and yields null when the query returns no rows.
			return getQueryRunner().query(conn, sql, new BeanHandler<T>(type), params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}

	/**
	 * 查询并拉平结果集
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public Map<String, Object> queryForMap(String sql, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			// Only the first row is returned, built by the shared ROW_PROCESSOR.
			return getQueryRunner().query(conn, sql, new MapHandler(ROW_PROCESSOR), params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}

	/**
	 * 查询并返回hash结果集
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public <K, V> Map<K, V> queryForMap(String sql, ResultSetHandler<Map<K, V>> rsh, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			return getQueryRunner().query(conn, sql, rsh, params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}

	/**
	 * 查询并返回结果集第一条对象某字段值
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	private <T> T queryForColumn(ScalarHandler<T> handler, String sql, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			// The handler picks the value out of the first row; every typed queryForX method below
			// funnels through here.
			return getQueryRunner().query(conn, sql, handler, params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}

	}

	public String queryForStr(String sql, Object... params) {
		// The empty braces create an anonymous subclass, which keeps the type argument in its
		// generic superclass where reflection can read it at runtime.
		return queryForColumn(new ScalarHandler<String>(){}, sql, params);
	}

	public Integer queryForInt(String sql, Object... params) {
		return queryForColumn(new ScalarHandler<Integer>(){}, sql, params);
	}

	public Long queryForLong(String sql, Object... params) {
		return queryForColumn(new ScalarHandler<Long>(){}, sql, params);
	}

	public Double queryForDouble(String sql, Object... params) {
		return queryForColumn(new ScalarHandler<Double>(){}, sql, params);
	}

	public Float queryForFloat(String sql, Object... params) {
		return queryForColumn(new ScalarHandler<Float>(){}, sql, params);
	}

	/**
	 * 执行批量
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public int[] batch(String sql, Object[][] params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			// Each inner array of params is one set of bind values; the result holds one update
			// count per set.
			return getQueryRunner().batch(conn, sql, params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}

	/**
	 * 执行更新操作
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public int exec(String sql, Object... params) {
		Connection conn = null;
		int result;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			// The update count is stored and returned after finally, so the connection is handed
			// back first.
			result = getQueryRunner().update(conn, sql, params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
		return result;
	}

	/**
	 * 执行更新操作，并返回插入记录的主键
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public <T> T insert(Class<T> type, String sql, Object... params) {
		Connection conn = null;
		try {
			conn = Trans.getConnectionAuto(this.dataSource);
			// QueryRunner.insert passes the generated-keys result set, not the inserted rows, to
			// the handler, so type must be able to hold the key columns.
			return getQueryRunner().insert(conn, sql, new BeanHandler<T>(type), params);
		} catch (SQLException e) {
			throw Lang.wrapThrow(e);
		} finally {
			Trans.closeConnectionAuto(conn);
		}
	}
	
	public void insert(String sql, Object... params) {
		// The generated keys are mapped to a plain Object and discarded.
		this.insert(Object.class, sql, params);
	}

	private QueryRunner getQueryRunner() {
		return queryRunner;
	}
}
