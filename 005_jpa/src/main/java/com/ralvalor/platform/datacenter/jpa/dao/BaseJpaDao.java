/*
 * Generic JPA repository base that extends genericdao's GenericDAOImpl for entity T keyed by ID,
 * adding page-shaped search results, JDBC shortcuts and cache clearing. Spring supplies the
 * EntityManager and search processor through the overridden setters, and the JdbcOperator by bean
 * name. The search and cache methods go through em(), so the setters must have run first. Search
 * methods convert between the search's zero-based page index and Pagination's one-based page
 * number, while the JDBC methods forward unchanged to the operator.
 */
package com.ralvalor.platform.datacenter.jpa.dao;

import com.googlecode.genericdao.dao.jpa.GenericDAOImpl;
import com.googlecode.genericdao.search.ISearch;
import com.googlecode.genericdao.search.Search;
import com.googlecode.genericdao.search.SearchResult;
import com.googlecode.genericdao.search.jpa.JPASearchProcessor;
import com.ralvalor.platform.datacenter.jpa.dao.helper.HibernateUtils;
import com.ralvalor.platform.datacenter.jpa.dao.helper.JdbcOperator;
import com.ralvalor.platform.datacenter.jpa.dao.helper.condition.Condition;
import com.ralvalor.platform.datacenter.jpa.page.Pagination;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * JPA Dao
 * @param <T>
 * @param <ID>
 */
@Repository
public abstract class BaseJpaDao<T, ID extends Serializable> extends GenericDAOImpl<T, ID> {
	
    protected Logger logger = LoggerFactory.getLogger(getClass());
	
    @Resource(name = "jdbcOperator")
    protected JdbcOperator jdbcOperator;
    
	@PersistenceContext
	@Override
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	@Resource
	@Override
	public void setSearchProcessor(JPASearchProcessor searchProcessor) {
		super.setSearchProcessor(searchProcessor);
	}
	
	/**
	 * Public accessor for the injected EntityManager, which the superclass exposes only through
	 * em().
	 */
	public EntityManager getEntityManager() {
		return em();
	}
	
	/**
	 * Uses whatever page and size are already set on the search; getPage() is zero-based, so page
	 * 0 is reported to Pagination as page 1, along with the total from searchAndCount.
	 */
	public Pagination<T> searchFroPage(ISearch search) {
	    SearchResult<T> rs = searchAndCount(search);
	    Pagination<T> p = new Pagination<T>(search.getPage() + 1, search.getMaxResults(), rs.getTotalCount());
	    p.setList(rs.getResult());
	    return p;
	}
	
	/**
	 * Normalises one-based input before searching: null pageNo becomes 0, null pageSize becomes
	 * 20, and a positive pageNo is decremented, so 0 and 1 both select the first page. For pageNo
	 * 3 and pageSize 10 the search gets page 2, and the result reports page 3 of size 10. The
	 * caller's Search is modified in place.
	 */
	public Pagination<T> searchFroPage(Search search,Integer pageSize, Integer pageNo) {
	    if(null == pageNo){
	        pageNo = 0;
	    }
	    if(null == pageSize){
	        pageSize = 20;
	    }
	    if(pageNo > 0){
	        pageNo = pageNo-1;
	    }
	    search.setPage(pageNo);
        search.setMaxResults(pageSize);
	    SearchResult<T> rs = searchAndCount(search);
	    Pagination<T> p = new Pagination<T>(search.getPage() + 1, search.getMaxResults(), rs.getTotalCount());
	    p.setList(rs.getResult());
	    return p;
	}

	protected Pagination<Map<String, Object>> queryForPage(String sql, Integer pageSize, Integer pageNo) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo);
	}

	protected Pagination<Map<String, Object>> queryForPage(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo, paramSource);
	}

	/**
	 * Unlike the BaseJdbcDao overloads, this mapper must produce the entity type T.
	 */
	protected Pagination<T> queryForPage(String sql, Integer pageSize, Integer pageNo, RowMapper<T> mapper) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo, mapper);
	}

	protected Pagination<T> queryForPage(String sql, Integer pageSize, Integer pageNo, MapSqlParameterSource paramSource, RowMapper<T> mapper) {
		return jdbcOperator.queryForPage(sql, pageSize, pageNo, paramSource, mapper);
	}

	protected int deleteBySql(String sql, SqlParameterSource sqlParams) {
	    return jdbcOperator.deleteBySql(sql, sqlParams);
	}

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

	protected List<T> queryForList(String sql, SqlParameterSource sqlParam, RowMapper<T> mapper) {
		return jdbcOperator.queryForList(sql, sqlParam, mapper);
	}

	protected T queryForObject(String sql, SqlParameterSource sqlParam, RowMapper<T> mapper) {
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

	protected int[] addOrUpdate(String sql, SqlParameterSource... sqlParams) {
		return jdbcOperator.addOrUpdate(sql, sqlParams);
	}

	protected int countByCondition(String tableName, Condition condition) {
		return jdbcOperator.countByCondition(tableName, condition);
	}

	/**
	 * Detaches every managed entity from this persistence context; changes to them that were not
	 * yet flushed are then not written.
	 */
	protected void clearLevel1Cache() {
		HibernateUtils.clearLevel1Cache(em());
	}
	
	/**
	 * Goes through the shared factory, so it empties cached data for every EntityManager built
	 * from that factory, not only this DAO's.
	 */
	protected void clearLevel2Cache() {
		HibernateUtils.clearLevel2Cache(em());
	}


}
