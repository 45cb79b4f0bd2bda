/*
 * Runs SQL through Spring's NamedParameterJdbcTemplate with named parameters, and adds paging that
 * depends on the database. When the bean is initialised, the dialect reported for the injected
 * DataSource selects one of three database kinds. Every paged query then switches on that kind:
 * MySQL and H2 share a LIMIT form, and Oracle gets a nested ROWNUM form. Each paged query first
 * counts rows by wrapping the caller's SQL as a subquery, builds a Pagination from that count, and
 * runs the page query only when the count is positive. The other methods pass updates, batches,
 * lists, single rows and counts straight through, and two of them build DELETE or COUNT statements
 * from a table name and a Condition.
 */
package com.ralvalor.platform.datacenter.jpa.dao.helper;

import com.ralvalor.platform.datacenter.jpa.UnsupportedDatabaseException;
import com.ralvalor.platform.datacenter.jpa.dao.helper.condition.Condition;
import com.ralvalor.platform.datacenter.jpa.page.Pagination;
import com.ralvalor.platform.datacenter.jpa.persistence.Hibernates;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.MySQL5InnoDBDialect;
import org.hibernate.dialect.Oracle10gDialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.util.Assert;

public class JdbcOperator implements InitializingBean {
	
	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	public Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private DataSource dataSource;
	
	@Autowired
	public NamedParameterJdbcTemplate namedJdbcTemplate;
	
	/**
	 * Set once by afterPropertiesSet and read by every queryForPage overload; it stays null if the
	 * bean was never initialised, and switching on a null enum throws NullPointerException.
	 */
	private DbName dbName;
	
	private enum DbName {
		MYSQL, ORACLE, H2
	}
	
	@Override
	public void afterPropertiesSet() {
		String dialect = Hibernates.getDialect(dataSource);
		// The dialect is matched against exact class names, so any other dialect class, even a
		// related one, matches none of the branches.
		if(MySQL5InnoDBDialect.class.getName().equals(dialect)){
			dbName = DbName.MYSQL;
		}else if(Oracle10gDialect.class.getName().equals(dialect)){
			dbName = DbName.ORACLE;
		}else if(H2Dialect.class.getName().equals(dialect)){
			dbName = DbName.H2;
		}
		// If none of the three matched, dbName is still null here and startup fails with an
		// IllegalArgumentException that carries the dialect text.
		Assert.notNull(dbName, "不支持的数据库类型：" + dialect);
		
		logger.debug("当前系统使用的数据库为：{}", dbName);
	}
	
	/**
	 * 分页查询
	 * @param sql SQL语句
	 * @param pageSize 每页条数
	 * @param pageNo 当前页码
	 * @return
	 */
	public Pagination<Map<String, Object>> queryForPage(String sql, Integer pageSize, Integer pageNo) {
		return queryForPage(sql, pageSize, pageNo, new MapSqlParameterSource());
	}

	/**
	 * 分页查询
	 * @param sql SQL语句
	 * @param pageSize 每页条数
	 * @param pageNo 当前页码
	 * @param mapper ResultSet转换器
	 * @return
	 */
	public <T> Pagination<T> queryForPage(String sql, Integer pageSize, Integer pageNo, RowMapper<T> mapper) {
		// Passes a null parameter source; the count query gets that null, and a fresh source is
		// created only before the paging values are added.
		return queryForPage(sql, pageSize, pageNo, null, mapper);
	}

	/**
	 * 分页查询
	 * @param sql SQL语句
	 * @param pageSize 每页条数
	 * @param pageNo 当前页码
	 * @param paramSource SQL参数
	 * @return
	 */
	public Pagination<Map<String, Object>> queryForPage(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource) {
		switch (dbName) {
			case MYSQL : 
				return this.queryForPageMysql(sql, pageSize, pageNo, paramSource);
			case ORACLE : 
				return this.queryForPageOracle(sql, pageSize, pageNo, paramSource);
			case H2 : 
				// H2 accepts the same LIMIT offset, count syntax, so it reuses the MySQL path.
				return this.queryForPageMysql(sql, pageSize, pageNo, paramSource);
			default : 
				throw new UnsupportedDatabaseException("不支持的数据库类型：" + dbName);
		}
	}

	/**
	 * 分页查询
	 * @param sql SQL语句
	 * @param pageSize 每页条数
	 * @param pageNo 当前页码
	 * @param paramSource SQL参数
	 * @param mapper ResultSet转换器
	 * @return
	 */
	public <T> Pagination<T> queryForPage(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource, RowMapper<T> mapper) {
		switch (dbName) {
			case MYSQL : 
				return this.queryForPageMysql(sql, pageSize, pageNo, paramSource, mapper);
			case ORACLE : 
				return this.queryForPageOracle(sql, pageSize, pageNo, paramSource, mapper);
			case H2 : 
				return this.queryForPageMysql(sql, pageSize, pageNo, paramSource, mapper);
			default : 
				throw new UnsupportedDatabaseException("不支持的数据库类型：" + dbName);
		}
	}
	
	private Pagination<Map<String, Object>> queryForPageMysql(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource) {
		// The count runs before offset and rows are added, so it sees only the caller's own
		// parameters.
		int totalCount = namedJdbcTemplate.queryForObject(getRowCountSql(sql), paramSource, Integer.class);
		Pagination<Map<String, Object>> p = new Pagination<Map<String, Object>>(pageNo, pageSize, totalCount);
		// With a zero count the page query is skipped, and the result holds an empty list, not
		// null.
		if(totalCount < 1) {
			p.setList(new ArrayList<Map<String, Object>>());
			return p;
		}
		// The caller's SQL must not already end in a LIMIT clause. For example, if getFirstResult
		// returns 20 and the page size is 10, this becomes limit 20, 10, which returns rows 21 to
		// 30.
		sql += " limit :offset, :rows";
		if(paramSource == null) {
			paramSource = new MapSqlParameterSource();
		}
		// A caller-supplied source is modified in place, so offset and rows remain in it after the
		// call.
		paramSource.addValue("offset", p.getFirstResult());
		paramSource.addValue("rows", p.getPageSize());
		p.setList(namedJdbcTemplate.queryForList(sql, paramSource));
		return p;
	}
	
	/**
	 * Same steps as the Map variant, except that each row is converted by the given mapper.
	 */
	private <T> Pagination<T> queryForPageMysql(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource, RowMapper<T> mapper) {
		int totalCount = namedJdbcTemplate.queryForObject(getRowCountSql(sql), paramSource, Integer.class);
		Pagination<T> p = new Pagination<T>(pageNo, pageSize, totalCount);
		if(totalCount < 1) {
			p.setList(new ArrayList<T>());
			return p;
		}
		sql += " limit :offset, :rows";
		if(paramSource == null) {
			paramSource = new MapSqlParameterSource();
		}
		paramSource.addValue("offset", p.getFirstResult());
		paramSource.addValue("rows", p.getPageSize());
		p.setList(namedJdbcTemplate.query(sql, paramSource, mapper));
		return p;
	}
	
	private Pagination<Map<String, Object>> queryForPageOracle(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource) {
		int totalCount = namedJdbcTemplate.queryForObject(getRowCountSql(sql), paramSource, Integer.class);
		Pagination<Map<String, Object>> p = new Pagination<Map<String, Object>>(pageNo, pageSize, totalCount);
		if(totalCount < 1) {
			p.setList(new ArrayList<Map<String, Object>>());
			return p;
		}
		// ROWNUM is assigned as rows pass the filter, so it can only cap the end inside; the lower
		// bound is applied one level out through the myRownum alias. With firstResult 20 and page
		// size 10, the inner level keeps rows up to 30 and the outer level keeps rows from 21,
		// giving rows 21 to 30.
		sql = "SELECT * FROM (SELECT pagedTable.*, ROWNUM AS myRownum FROM (" + sql + ") pagedTable WHERE ROWNUM<= :endRow" + " ) WHERE myRownum>= :startRow";
		if(paramSource == null) {
			paramSource = new MapSqlParameterSource();
		}
		// ROWNUM starts at 1, hence the +1 on startRow, while endRow is inclusive.
		paramSource.addValue("endRow", p.getFirstResult() + p.getPageSize());
		paramSource.addValue("startRow", p.getFirstResult() + 1);
		// Each returned map also contains the extra myRownum column added by the wrapper.
		p.setList(namedJdbcTemplate.queryForList(sql, paramSource));
		return p;
	}
	
	private <T> Pagination<T> queryForPageOracle(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource, RowMapper<T> mapper) {
		int totalCount = namedJdbcTemplate.queryForObject(getRowCountSql(sql), paramSource, Integer.class);
		Pagination<T> p = new Pagination<T>(pageNo, pageSize, totalCount);
		if(totalCount < 1) {
			p.setList(new ArrayList<T>());
			return p;
		}
		sql = "SELECT * FROM (SELECT pagedTable.*, ROWNUM AS myRownum FROM (" + sql + ") pagedTable WHERE ROWNUM<= :endRow" + " ) WHERE myRownum>= :startRow";
		if(paramSource == null) {
			paramSource = new MapSqlParameterSource();
		}
		paramSource.addValue("endRow", p.getFirstResult() + p.getPageSize());
		paramSource.addValue("startRow", p.getFirstResult() + 1);
		p.setList(namedJdbcTemplate.query(sql, paramSource, mapper));
		return p;
	}
	
	/**
	 * The caller's SQL is used unchanged inside the parentheses, so it must be a complete query
	 * that is valid as a subquery.
	 */
	private String getRowCountSql(String sql) {
		// 以目标sql为子查询：select列表中的from、group by、distinct均不影响总数
		return "SELECT COUNT(*) FROM (" + sql + ") countTable";
	}
	
	/**
	 * 删除数据
	 * @param sql SQL语句
	 * @param sqlParams SQL参数
	 * @return
	 */
	public int deleteBySql(String sql, SqlParameterSource sqlParams) {
	    // A call with exactly one parameter source resolves here and not to the varargs overload,
	    // because Java prefers the non-varargs match.
	    return namedJdbcTemplate.update(sql, sqlParams);
	}

	/**
	 * 删除数据
	 * @param sql SQL语句
	 * @param sqlParams SQL参数
	 * @return
	 */
	public int[] deleteBySql(String sql, SqlParameterSource... sqlParams) {
		// An empty varargs array becomes a one-element array holding null, so the statement still
		// runs once as a single-entry batch.
		if(ArrayUtils.isEmpty(sqlParams)) {
			sqlParams = ArrayUtils.add(sqlParams, null);
		}
		return namedJdbcTemplate.batchUpdate(sql, sqlParams);
	}

	/**
	 * 删除数据
	 * @param tableName 表名
	 * @param condition 删除条件
	 * @return
	 */
	public int deleteByCondition(String tableName, Condition condition) {
		StringBuffer sql = new StringBuffer("DELETE FROM ");
		// The table name is concatenated verbatim; the condition supplies the WHERE text, and its
		// values are bound by name.
		sql.append(tableName).append(" WHERE ").append(condition.toSqlString());
		return deleteBySql(sql.toString(), new MapSqlParameterSource(condition.getParams()));
	}

	/**
	 * 执行SQL
	 * @param sql SQL语句
	 * @param sqlParam SQL参数
	 * @return
	 */
	public int executeSql(String sql, SqlParameterSource sqlParam) {
		return namedJdbcTemplate.update(sql, sqlParam);
	}
	
	/**
	 * 数据库查询
	 * @param sql
	 * @param sqlParam
	 * @return
	 */
	public List<Map<String, Object>> queryForList(String sql, SqlParameterSource sqlParam) {
		return namedJdbcTemplate.queryForList(sql, sqlParam);
	}

	/**
	 * 数据库查询
	 * @param sql SQL语句
	 * @param sqlParam SQL参数
	 * @param mapper ResultSet转换器
	 * @return
	 */
	public <T> List<T> queryForList(String sql, SqlParameterSource sqlParam, RowMapper<T> mapper) {
		return namedJdbcTemplate.query(sql, sqlParam, mapper);
	}

	/**
	 * 数据库查询
	 * @param sql SQL语句
	 * @param sqlParam SQL参数
	 * @param mapper ResultSet转换器
	 * @return
	 */
	public <T> T queryForObject(String sql, SqlParameterSource sqlParam, RowMapper<T> mapper) {
		// Spring throws EmptyResultDataAccessException when no row comes back and
		// IncorrectResultSizeDataAccessException when more than one does.
		return namedJdbcTemplate.queryForObject(sql, sqlParam, mapper);
	}

	/**
	 * 数据库查询
	 * @param sql
	 * @param sqlParam
	 * @return
	 */
	public Map<String, Object> queryForMap(String sql, SqlParameterSource sqlParam) {
		// The same single-row rule as queryForObject applies; the map is keyed by column label.
		return namedJdbcTemplate.queryForMap(sql, sqlParam);
	}

	/**
	 * 数据库查询
	 * @param sql
	 * @param sqlParam
	 * @return
	 */
	public int queryForInt(String sql, SqlParameterSource sqlParam) {
		// If the query yields SQL NULL, for example MAX over no rows, unboxing the Integer throws
		// NullPointerException.
		return namedJdbcTemplate.queryForObject(sql, sqlParam, Integer.class);
	}

	/**
	 * 数据库查询
	 * @param sql
	 * @param sqlParam
	 * @return
	 */
	public long queryForLong(String sql, SqlParameterSource sqlParam) {
		// Same unboxing rule as queryForInt, for results that need the long range.
		return namedJdbcTemplate.queryForObject(sql, sqlParam, Long.class);
	}
	
	/**
	 * Runs the statement once per parameter source in one batch and returns each entry's update
	 * count in order; no sources means one run with a null source.
	 */
	public int[] addOrUpdate(String sql, SqlParameterSource... sqlParams) {
		if(ArrayUtils.isEmpty(sqlParams)) {
			sqlParams = ArrayUtils.add(sqlParams, null);
		}
		return namedJdbcTemplate.batchUpdate(sql, sqlParams);
	}
	
	/**
	 * 查询条数
	 * @param tableName 表名
	 * @param condition 查询条件
	 * @return
	 */
	public int countByCondition(String tableName, Condition condition) {
		StringBuffer sql = new StringBuffer();
		// COUNT(1) counts the same rows as COUNT(*); the condition's named values are bound
		// through a map-backed source.
		sql.append("SELECT COUNT(1) FROM ").append(tableName).append(" WHERE ").append(condition.toSqlString());
		return queryForInt(sql.toString(), new MapSqlParameterSource(condition.getParams()));
	}
	
}
