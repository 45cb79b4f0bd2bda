/*
 * Abstract base for JDBC data-access classes in which each protected method forwards its arguments
 * unchanged to an injected JdbcOperator and returns its result. Subclasses get paging, querying,
 * deleting, counting and batch writes without reaching the operator themselves. The operator is
 * injected from the bean named jdbcOperator and must be in place before any method here runs.
 * Overloads differ only in whether they take named parameters and a RowMapper; without a mapper,
 * rows come back as Map<String, Object>.
 */
package com.ralvalor.platform.datacenter.jpa.dao;

import com.ralvalor.platform.datacenter.jpa.dao.helper.JdbcOperator;
import com.ralvalor.platform.datacenter.jpa.dao.helper.condition.Condition;
import com.ralvalor.platform.datacenter.jpa.page.Pagination;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * JDBC Dao
 */
public abstract class BaseJdbcDao {
	
	/**
	 * Named after the concrete subclass, because getClass() is resolved at run time, not on this
	 * abstract type.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Injected by bean name, so the context must hold a bean called jdbcOperator of this type;
	 * every method below dereferences it.
	 */
	@Resource(name = "jdbcOperator")
	protected JdbcOperator jdbcOperator;
	
	/**
	 * Page size and number are passed through as boxed Integers, so null handling is whatever the
	 * operator does with them.
	 */
	protected Pagination<Map<String, Object>> queryForPage(String sql, Integer pageSize, Integer pageNo) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo);
	}

	protected Pagination<Map<String, Object>> queryForPage(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo, paramSource);
	}

	protected <T> Pagination<T> queryForPage(String sql, Integer pageSize, Integer pageNo, RowMapper<T> mapper) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo, mapper);
	}

	protected <T> Pagination<T> queryForPage(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource, RowMapper<T> mapper) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo, paramSource, mapper);
	}

	protected int deleteBySql(String sql, SqlParameterSource sqlParams) {
		return jdbcOperator.deleteBySql(sql, sqlParams);
	}

	/**
	 * Returns one count per parameter source; a call with exactly one source resolves to the
	 * single-source overload above instead, since Java prefers the non-varargs match.
	 */
	protected int[] deleteBySql(String sql, SqlParameterSource... sqlParams) {
		return jdbcOperator.deleteBySql(sql, sqlParams);
	}

	protected int deleteByCondition(String tableName, Condition condition) {
		return jdbcOperator.deleteByCondition(tableName, condition);
	}

	protected int executeSql(String sql, SqlParameterSource sqlParam) {
		return jdbcOperator.executeSql(sql, sqlParam);
	}
	
	protected List<Map<String, Object>> queryForList(String sql, SqlParameterSource sqlParam) {
		return jdbcOperator.queryForList(sql, sqlParam);
	}

	protected <T> List<T> queryForList(String sql, SqlParameterSource sqlParam, RowMapper<T> mapper) {
		return jdbcOperator.queryForList(sql, sqlParam, mapper);
	}

	protected <T> T queryForObject(String sql, SqlParameterSource sqlParam, RowMapper<T> mapper) {
		return jdbcOperator.queryForObject(sql, sqlParam, mapper);
	}

	protected Map<String, Object> queryForMap(String sql, SqlParameterSource sqlParam) {
		return jdbcOperator.queryForMap(sql, sqlParam);
	}

	protected int queryForInt(String sql, SqlParameterSource sqlParam) {
		return jdbcOperator.queryForInt(sql, sqlParam);
	}

	protected long queryForLong(String sql, SqlParameterSource sqlParam) {
		return jdbcOperator.queryForLong(sql, sqlParam);
	}

	/**
	 * Runs the same SQL once per parameter source and returns the operator's per-source counts.
	 */
	protected int[] addOrUpdate(String sql, SqlParameterSource... sqlParams) {
		return jdbcOperator.addOrUpdate(sql, sqlParams);
	}

	protected int countByCondition(String tableName, Condition condition) {
		return jdbcOperator.countByCondition(tableName, condition);
	}

}
