/*
 * Gives the platform one data access object that runs plain SQL through a
 * NamedParameterJdbcTemplate and entity work through the current Hibernate session, both drawn
 * from the same session factory and its data source. afterPropertiesSet must run first: it builds
 * the templates and reads the database product name, which queryForPage later uses to choose MySQL
 * LIMIT paging or Oracle ROWNUM paging. Paged queries, whether plain SQL or HQL from a Finder,
 * count rows first, return an empty list when the count is below one, and otherwise fetch just the
 * requested slice. Updater-based updates load the persistent object and copy selected bean
 * properties onto it.
 */
package com.ralvalor.platform.datacenter.database.db;

import com.ralvalor.platform.datacenter.UnsupportedDatabaseException;
import com.ralvalor.platform.datacenter.database.db.helper.Finder;
import com.ralvalor.platform.datacenter.database.db.helper.HibernateEntryUtils;
import com.ralvalor.platform.datacenter.database.db.helper.Updater;
import com.ralvalor.platform.datacenter.database.db.helper.property.OrderProperty;
import com.ralvalor.platform.datacenter.database.db.helper.property.QueryProperty;
import com.ralvalor.platform.datacenter.database.db.helper.sql.condition.Condition;
import com.ralvalor.platform.datacenter.database.page.Pagination;
import com.ralvalor.platform.datacenter.service.DataCenterService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.Criteria;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.orm.hibernate4.HibernateTemplate;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.orm.hibernate4.SessionFactoryUtils;
import org.springframework.util.Assert;

/**
 * 数据中心提供的对外DAO服务
 */
public class Dao implements InitializingBean, DataCenterService {
	
    /**日志工具*/
    protected Logger logger = LoggerFactory.getLogger(getClass());
    
    /*其他操作对象*/
    
    /**hibernate会话工厂*/
    @Autowired
    private LocalSessionFactoryBean sessionFactory;
    /**SQL执行对象*/
    protected NamedParameterJdbcTemplate namedJdbcTemplate;
    /**HQL*/
    protected HibernateTemplate hibernateTemplate;
    
    /**数据库名称*/
    private enum DbName {
        /**
         * Constant names must equal the upper-cased JDBC product name, because afterPropertiesSet
         * maps that name with valueOf.
         */
        MYSQL,
        ORACLE
    }
    
    /**使用的数据库名称*/
    private DbName dbName;

    //===================初始化方法===============
    public void afterPropertiesSet() {
        // Both templates are built before the database check, so they exist even when the check
        // fails and startup then stops at the assertion below.
        namedJdbcTemplate = new NamedParameterJdbcTemplate(getDataSource());
        hibernateTemplate = new HibernateTemplate(sessionFactory.getObject());
        // 判断使用的数据库
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            // For example, a product name of "MySQL" becomes MYSQL. A name matching no constant
            // makes valueOf throw, which is caught and logged, leaving dbName null.
            dbName = DbName.valueOf(
                    conn.getMetaData().getDatabaseProductName().toUpperCase());
            logger.info("当前系统使用的数据库为：{}", dbName);
        } catch (Throwable e) {
            logger.error("判断系统使用的数据库类型出错", e);
        } finally {
            if (conn != null) {
                try {
                    // The connection is borrowed only to read metadata, and a failure while
                    // closing it is ignored.
                    conn.close();
                } catch (SQLException e) {}
            }
        }
        // Stops bean initialization when the database type could not be found, so paging never
        // runs without a type.
        Assert.notNull(dbName, "未知的数据库类型");
    }
    
    //===================SQL相关的操作===================
    
    @Override
    public Pagination queryForPage(
            String sql,  Integer pageNo, Integer pageSize) {
        // A null parameter source is accepted; the paging helpers create one when they need to add
        // the paging values.
        return queryForPage(sql, pageNo, pageSize, null);
    }
    
    @Override
    public Pagination queryForPage(String sql,  Integer pageNo, 
            Integer pageSize, MapSqlParameterSource paramSource) {
        switch (dbName) {
        case MYSQL:
            // The helpers take pageSize before pageNo, the reverse of this method's order, so the
            // two arguments change places in these calls.
            return queryForPageMysql(sql, pageSize, pageNo, paramSource);
        case ORACLE:
            return queryForPageOracle(sql, pageSize, pageNo, paramSource);
        default:
            throw new UnsupportedDatabaseException("不支持的数据库类型：" + dbName);
        }
    }
    
    /**
     * Mysql 分页查询。<br>
     * @param sql 查询sql
     * @param pageSize 每页记录数
     * @param pageNo 当前页
     * @param paramSource 查询参数
     * @return 返回分页信息对象
     */
    private Pagination queryForPageMysql(String sql, Integer pageSize, Integer pageNo, 
            MapSqlParameterSource paramSource) {
        //1. 获得总数
        int totalCount = namedJdbcTemplate.queryForObject(
                getRowCountSql(sql), paramSource, Integer.class);
        // Pagination receives the requested page, the size and the total; its getFirstResult and
        // getPageSize then supply the slice fetched below.
        Pagination p = new Pagination(pageNo, pageSize, totalCount);
        if (totalCount < 1) {
            // With no rows, the data query is skipped and an empty list is returned.
            p.setList(Collections.EMPTY_LIST);
            return p;
        }

        //2. 拼分页sql 查询分页结果
        sql += " limit :offset, :rows";
        if (paramSource == null) {
            paramSource = new MapSqlParameterSource();
        }
        // MySQL LIMIT takes the offset, then the row count. A first result of 20 with a page size
        // of 10 fetches rows 21 to 30. The values go into the caller's own parameter source, so a
        // caller parameter named offset or rows is overwritten.
        paramSource.addValue("offset", p.getFirstResult());
        paramSource.addValue("rows", p.getPageSize());
        List<Map<String, Object>> pageList = namedJdbcTemplate.
                queryForList(sql, paramSource);
        p.setList(pageList);
        
        return p;
    }
    
    /**
     * Oracle 分页查询。<br>
     * 注意:本方法不会对sql中参数名称进行转换
     * @param sql 查询sql
     * @param pageSize 每页记录数
     * @param pageNo 当前页
     * @param paramSource 查询参数
     * @return 返回分页信息对象
     */
    private Pagination queryForPageOracle(String sql, Integer pageSize, Integer pageNo, 
            MapSqlParameterSource paramSource) {
        //1. 获得总数
        int totalCount = namedJdbcTemplate.queryForObject(
                getRowCountSql(sql), paramSource, Integer.class);
        // 回显参数
        Pagination p = new Pagination(pageNo, pageSize, totalCount);
        
        // 没有记录时直接返回
        if (totalCount < 1) {
            // With no rows, the wrapped ROWNUM query is skipped and an empty list is returned.
            p.setList(Collections.EMPTY_LIST);
            return p;
        }
        
        //2. 查询分页结果
        sql = new StringBuilder().
                append("SELECT * FROM (SELECT pagedTable.*, ROWNUM AS myRownum FROM (").
                append(sql).
                append(") pagedTable WHERE ROWNUM<= :endRow").
                append(" ) WHERE myRownum>= :startRow").toString();
        
        if (paramSource == null) {
            paramSource = new MapSqlParameterSource();
        }
        // The inner query keeps ROWNUM up to endRow and the outer query keeps rows from startRow;
        // both are 1-based and inclusive. With a first result of 20 and a page size of 10, endRow
        // is 30 and startRow is 21, giving rows 21 to 30. Caller parameters with these names are
        // overwritten.
        paramSource.addValue("endRow", p.getFirstResult() + p.getPageSize());
        paramSource.addValue("startRow", p.getFirstResult() + 1);
        
        List<Map<String, Object>> pageList = namedJdbcTemplate.
                queryForList(sql, paramSource);
        
        p.setList(pageList);
        
        return p;
    }

    
    //===================HQL相关操作===================
    
    @Override
    public <T> List<T> find(Finder finder)  {
        // The Finder builds and binds the query itself, and the list is cast unchecked to the
        // caller's element type.
        Query query = finder.createQuery(getSession());
        @SuppressWarnings("unchecked")
        List<T> list = query.list();
        return list;
    }
    
    @Override
    public Pagination queryForPage(Finder finder, Integer pageNo, Integer pageSize) {
        // 获得行数结果集数 
        int totalCount = countQueryResult(finder);
        
        // 尝试获取分页
        Pagination p = new Pagination(pageNo, pageSize, totalCount);
        
        // 没有记录，直接返回
        if (totalCount < 1) {
            // The count runs first, so an empty result never issues the data query.
            p.setList(Collections.EMPTY_LIST);
            return p;
        } else {
            // The page query uses the Finder's original HQL with the same bound parameters as the
            // count, so both see the same rows. The first result and max results then cut out the
            // page.
            Query query = getSession().createQuery(finder.getOrigHql());
            finder.setParamsToQuery(query);
            query.setFirstResult(p.getFirstResult());
            query.setMaxResults(p.getPageSize());
            
            // Cache 查询结果
            if (finder.isCacheable()) {
                // Caching is switched on only when the Finder asks for it, separately for the
                // count and for the page query.
                query.setCacheable(true);
            }
            List<?> list = query.list();
            p.setList(list);
            return p;
        }
    }

    @Override
    public int countQueryResult(Finder finder) {
        // Counting uses the Finder's separate row-count HQL.
        Query query = getSession().createQuery(finder.getRowCountHql());
        finder.setParamsToQuery(query);
        
        // Cache 查询结果
        if (finder.isCacheable()) {
            query.setCacheable(true);
        }
        // Only the first result of the count query is read; it must be numeric and is narrowed to
        // int.
        return ((Number) query.iterate().next()).intValue();
    }
    
    /**
     * 根据目标SQL语句获取查询总数的SQL语句
     * @param origSql 目标sql语句
     * @return 获取结果总数的sql
     */
    private String getRowCountSql(String origSql) {
        // 以目标sql为子查询：select列表中的from、group by、distinct均不影响总数
        return "SELECT COUNT(*) FROM (" + origSql + ") countTable";
    }
    
    /**
     * Gets <code>T</code> entity according to the persistence class and primary key.
     * 
     * @param <T> the class type.
     * @param clazz key of entity class, the object can not be a proxy objects, 
     *  or lazy-loading, otherwise will throws exceptions.
     * @param pid primary key, can not null, and must the property of T.
     * @return T.
     */
    @Override
    public <T> T get(Class<T> clazz, Serializable pid) {
        // Reads without a lock; Session.get returns null when no row has this key.
        return get(clazz, pid, false);
    }
    
    // see get(Class<T>, Serializable)
    @SuppressWarnings("unchecked")
    private <T> T get(Class<T> clazz, Serializable pid, boolean lock) {
        T entity;
        if (lock) {
            // UPGRADE asks the database for a pessimistic row lock held for the rest of the
            // transaction.
            entity = (T) getSession().get(clazz, pid, LockOptions.UPGRADE);
        } else {
            entity = (T) getSession().get(clazz, pid);
        }
        return entity;
    }
    
    //================数据库增删改查(不采用HQL方式等)==================
    
    @Override
    public <T> T add(T entity) {
        Assert.notNull(entity);
        // The entity becomes persistent in the current Hibernate session and is returned as
        // passed, with any generated identifier set on it by the save.
        hibernateTemplate.save(entity);
        return entity;
    }

    @Override
    public <T> void addAll(Collection<T> entitys) {
        Assert.notNull(entitys);
        // Elements are saved one at a time in iteration order, so a failure part way leaves the
        // earlier saves in the session.
        for (T entity : entitys) {
            hibernateTemplate.save(entity);
        }
    }

    @Override
    public int deleteBySql(String sql, SqlParameterSource sqlParams) {
        // Runs whatever statement is passed, not just a DELETE, and returns the affected row
        // count.
        return namedJdbcTemplate.update(sql, sqlParams);
    }
    
    @Override
    public int deleteByCondition(String tableName, Condition condition) {
        StringBuffer sql = new StringBuffer("DELETE FROM ");
        // The table name and condition text are concatenated into the SQL, while the condition's
        // values travel as named parameters from getParams.
        sql.append(tableName).append(" WHERE ").append(condition.toSqlString());
        return deleteBySql(sql.toString(), 
                new MapSqlParameterSource(condition.getParams()));
    }

    @Override
    public <T> int deleteByCondition(Class<T> clazz, Condition condition) {
        Assert.notNull(condition);
        StringBuffer hql = new StringBuffer("delete ");
        // Builds a bulk HQL delete on the entity class name; it runs in the database, so objects
        // already loaded in the session are not changed by it.
        hql.append(clazz.getName()).append(" where ").
            append(condition.toSqlString());
        
        Query query = createQuery(hql.toString());
        Map<String, Object> params = condition.getParams();
        // Each condition parameter is bound by name; createQuery receives no positional values
        // here.
        for (String param : params.keySet()) {
            query.setParameter(param, params.get(param));
        }
        return query.executeUpdate();
    }
    
    @Override
    public <T> void deleteByPid(Class<T> clazz, Serializable pid) {
        Assert.notNull(pid);
        // load may return an uninitialized proxy, which delete then removes.
        hibernateTemplate.delete(load(clazz, pid, false));
    }

    @Override
    public int executeSql(String sql, SqlParameterSource sqlParam) {
        return namedJdbcTemplate.update(sql, sqlParam);
    }
    
    /**
     * Return the persistent instance of <code>T</code> with the given identifier.
     * When {@code lock} is {@code false} the instance may be a proxy.
     * 
     * @param <T> the class type.
     * @param clazz key of entity class.
     * @param pid primary key, can not null, and must the property of T.
     * @param lock when {@code true}, the instance is loaded with
     *  {@link LockOptions#UPGRADE}.
     * @return T persistent instance or a proxy.
     */
    @SuppressWarnings("unchecked")
    private <T> T load(Class<T> clazz, Serializable pid, boolean lock) {
        T entity;
        if (lock) {
            entity = (T) getSession().load(clazz, pid, LockOptions.UPGRADE);
        } else {
            entity = (T) getSession().load(clazz, pid);
        }
        return entity;
    }
    
    
    // =========================使用updater方式实现更新操作(慎用此方式)=================
    
    @Override
    public <T> T updateDefault(Class<T> clazz, T entity) {
        // Updater.create builds the default updater for the entity; the class is passed separately
        // as the type to load.
        return this.updateByUpdater(clazz, Updater.create(entity));
    }

    @Override
    // 勿用重载，获得的updater泛型不会确认
    public <T> T updateByUpdater(Class<T> clazz, Updater<T> updater) {
        // Metadata comes from the bean's runtime class, and the identifier is read from the bean
        // so the persistent object with that id can be loaded in the current session.
        ClassMetadata cm = getClassMetadata(updater.getBean().getClass());
        T bean = updater.getBean();
        T po = (T)getSession().load(clazz,
                cm.getIdentifier(bean, (SessionImplementor) getSession()));
        // Properties are copied onto the persistent instance, so Hibernate writes the changes when
        // the session flushes. The returned object is that instance, not the updater's bean.
        updaterCopyToPersistentObject(updater,po);
        return po;
    }
    
    /**
     * updater.getBean为更新源，将每个属性值复制给PO对应属性 
     * 
     * @param updater 用于更新持久化对象<code>PO</code>的组件
     * @param po <code>PO</code>对象，要更新的对象
     */
    private <T> void updaterCopyToPersistentObject(
            Updater<T> updater, T po) {
        // TODO 此处需要更好的使用hibernate自动机制而不是指定属性更新
        Map<String, Object> map = HibernateEntryUtils.describe(updater.getBean());
        // describe maps property names to the bean's current values, and only entries that
        // updater.isUpdate accepts are copied.
        Set<Map.Entry<String, Object>> set = map.entrySet();
        for (Map.Entry<String, Object> entry:set) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (!updater.isUpdate(name, value)) continue;
            try {
                // A failure setting a property is rethrown unchecked, and properties copied before
                // it stay set on the persistent object.
                PropertyUtils.setProperty(po, name, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * 获取对象元数据 
     * 
     * @param clazz  实体类型
     * @return 对象元数据,如果没有则抛出异常
     */
    private ClassMetadata getClassMetadata(Class<?> clazz) {
        // A class with no Hibernate mapping yields null metadata, which becomes the exception
        // below.
        ClassMetadata cm = sessionFactory.getObject().getClassMetadata(clazz);
        if (cm == null) {
            throw new RuntimeException("所更新的对象没有映射或不是实体对象");
        } else {
            return cm;
        }

    }

    //===============SQL查询 =============
    
    @Override
    public List<Map<String, Object>> queryForList(String sql,
            SqlParameterSource sqlParam) {
        return namedJdbcTemplate.queryForList(sql, sqlParam);
    }

    @Override
    public <T> List<T> queryForList(String sql, SqlParameterSource sqlParam,
            RowMapper<T> mapper) {
        return namedJdbcTemplate.query(sql, sqlParam, mapper);
    }

    @Override
    public <T> T queryForObject(String sql, SqlParameterSource sqlParam,
            RowMapper<T> mapper) {
        return namedJdbcTemplate.queryForObject(sql, sqlParam, mapper);
    }

    @Override
    public Map<String, Object> queryForMap(String sql, SqlParameterSource sqlParam) {
        return namedJdbcTemplate.queryForMap(sql, sqlParam);
    }

    @Override
    public int queryForInt(String sql, SqlParameterSource sqlParam) {
        // queryForObject expects exactly one row, which a count query gives; zero or several rows
        // make it throw.
        return namedJdbcTemplate.queryForObject(sql, sqlParam, Integer.class);
    }

    @Override
    public long queryForLong(String sql, SqlParameterSource sqlParam) {
        return namedJdbcTemplate.queryForObject(sql, sqlParam, Long.class);
    }
    
    //======================批量执行操作========================
    @Override
    public int[] addOrUpdate(String sql, SqlParameterSource ... sqlParams) {
        if (ArrayUtils.isEmpty(sqlParams)) {
            // With no parameter sources, one null entry is added so the statement still runs as a
            // batch of one without parameters. The result holds one update count per entry.
            sqlParams = ArrayUtils.add(sqlParams, null);
        }
        return namedJdbcTemplate.batchUpdate(sql, sqlParams);
    }
    
    //==========================构建查询相关==========================
    
    @Override
    public <T> List<T> findByProperty(Class<T> clazz, 
            QueryProperty queryProperty, OrderProperty orderProperty) {
        // orderProperty must not be null here, and its orders are applied after the criteria.
        return findByCriteria(clazz, orderProperty.getOrders(), 
                queryProperty.getCriterions());
    }
    
    @Override
    public <T> List<T> findByProperty(Class<T> clazz, QueryProperty queryProperty) {
        // No orders are passed, so the database decides the result order.
        return findByCriteria(clazz, null, queryProperty.getCriterions());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T findUniqueByProperty(Class<T> clazz,
            QueryProperty queryProperty) {
        Assert.notNull(queryProperty);
        // uniqueResult returns null when nothing matches and throws when more than one entity
        // matches.
        return (T) createCriteria(clazz, queryProperty.getCriterions()).uniqueResult();
    }

    @Override
    public <T> int countByProperty(Class<T> clazz, 
            QueryProperty queryProp) {
        Assert.notNull(queryProp);
        // A rowCount projection turns the criteria into a count, which is narrowed to int.
        return ((Number) createCriteria(clazz, queryProp.getCriterions())
                .setProjection(Projections.rowCount()).uniqueResult()).intValue();
    }
    
    @Override
    public int countByCondition(String tableName, Condition condition) {
        StringBuffer sql = new StringBuffer();
        // Counts rows with plain SQL, building the table name and condition text the same way as
        // deleteByCondition.
        sql.append("SELECT COUNT(1) FROM ").append(tableName).
            append(" WHERE ").append(condition.toSqlString());
        return queryForInt(sql.toString(), new MapSqlParameterSource(condition.getParams()));
    }
    
    /**
     * 使用Criteria 查询方式
     * @param persistClass pojo对应的类
     * @param orders 排序条件
     * @param criterion 过滤条件
     * @param <T> Pojo类
     * @return List PO 集合
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> findByCriteria(
            Class<T> persistClass, Order[] orders, Criterion ... criterion) {
    	return createCriteria(persistClass, orders, criterion).list();
    }
    
    // 构建带过滤与排序条件的Criteria
    private <T> Criteria createCriteria(
            Class<T> persistClass, Order[] orders, Criterion ... criterions) {
    	Criteria criteria = getSession().createCriteria(persistClass);
    	// A null criterion or order array adds nothing, so every row of the class is selected,
    	// unordered.
    	if (criterions != null) {
    	    for (Criterion c : criterions) {
    	        criteria.add(c);
    	    }
    	}
    	if (orders != null) {
    	    for (Order o : orders) {
    	        criteria.addOrder(o);
    	    }
    	}
    	return criteria;
    }
    
    // 构建只带过滤条件的Criteria
	private <T> Criteria createCriteria(
	        Class<T> persistClass, Criterion ... criterions) {
        // This overload has no orders and is chosen when the call gives no order array.
        Criteria criteria = getSession().createCriteria(persistClass);
        if (criterions != null) {
            for (Criterion c : criterions) {
                criteria.add(c);
            }
        }
        return criteria;
    }
    
	/**
	 * 参数从0开始
	 * @param queryString 查询语句
	 * @param values 参数，从0开始计数
	 * @return Query 查询
	 */
	private Query createQuery(String queryString, Object ... values) {
		Query queryObject = getSession().createQuery(queryString);
		if (values != null) {
		    for (int i = 0; i < values.length; i++) {
		        // Positions start at 0, and each value is bound to its own index.
		        queryObject.setParameter(i, values[i]);
		    }
		}
		return queryObject;
	}
	
    /** 获取当前Hibernate Session对象 */
    private Session getSession() {
        // getCurrentSession returns the session bound to the current context, so callers need an
        // open transaction or bound session around the call; otherwise Hibernate throws.
        return sessionFactory.getObject().getCurrentSession();
    }
    /** 获取当前数据源*/
    private DataSource getDataSource() {
        // The JDBC data source is taken from the session factory, so SQL and HQL work against the
        // same database.
        return SessionFactoryUtils.getDataSource(sessionFactory.getObject());
    }
}
