/*
 * Declares a data-access contract covering typed lookup, insert, update and delete of entities by
 * class, id, Condition or raw SQL with named parameters, plus property-based finds and counts,
 * row-mapped and map-shaped queries, batch add-or-update, and paginated queries. Generic methods
 * take a Class token so the returned or accepted value is typed as that entity class. Raw-SQL
 * methods pair a SQL string with a SqlParameterSource that supplies the named parameter values.
 */
package com.ralvalor.platform.datacenter.service;

import com.ralvalor.platform.datacenter.database.db.helper.Finder;
import com.ralvalor.platform.datacenter.database.db.helper.Updater;
import com.ralvalor.platform.datacenter.database.db.helper.property.OrderProperty;
import com.ralvalor.platform.datacenter.database.db.helper.property.QueryProperty;
import com.ralvalor.platform.datacenter.database.db.helper.sql.condition.Condition;
import com.ralvalor.platform.datacenter.database.page.Pagination;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * The generic parameter T ties each Class argument to the entity type accepted or returned, so a
 * mismatched class and entity fail to compile.
 */
public interface DataCenterService {
    /**
     * Looks up one entity of the given class by its identifier; Serializable lets callers pass any
     * key type, such as a Long or a String.
     */
    public <T> T get(final Class<T> clazz, final Serializable id);

    /**
     * 正常插入BaseEntity,存入表中
     */
    public <T> T add(final T entity);

    /**
     * Batch counterpart of add; it returns void, so no stored entities are handed back through
     * this signature.
     */
    public <T> void addAll(final Collection<T> entities);

    /**
     * Takes the class alongside the entity and returns a T, giving the caller the result typed as
     * that class.
     */
    public <T> T updateDefault(Class<T> clazz, T entity);

    <T> T updateByUpdater(Class<T> clazz, Updater<T> updater);

    /**
     * 通过sql语句删除数据
     *
     * @param sql
     * @param paramSource 每对参数的Key要与sql中的参数名对应
     * @return
     */
    public int deleteBySql(final String sql, final SqlParameterSource paramSource);

    /**
     * Works on a raw table name instead of an entity class, unlike the class-based overload below,
     * while both take the same Condition type.
     */
    public int deleteByCondition(final String tableName, final Condition condition);

    /**
     * 根据实体对象的默认条件删除数据
     *
     * @param clazz
     * @return
     */
    <T> int deleteByCondition(Class<T> clazz, Condition condition);

    /**
     * 通过PID主键删除对象
     *
     * @param clazz
     */
    public <T> void deleteByPid(final Class<T> clazz, final Serializable pid);

    /**
     * 通过sql语句对单表操作
     *
     * @param sql
     * @param paramSource 每对参数的Key要与sql中的参数名对应
     * @return
     */
    public int executeSql(final String sql, final SqlParameterSource paramSource);


    /**
     * @param clazz
     * @param property 列信息
     * @return
     */
    <T> List<T> findByProperty(Class<T> clazz, QueryProperty property);

    <T> List<T> findByProperty(Class<T> clazz, QueryProperty property, final OrderProperty orderProperty);


    /**
     * @param clazz
     * @param property 列信息
     * @param <T>
     * @return
     */
    public <T> T findUniqueByProperty(final Class<T> clazz, final QueryProperty property);

    /**
     * 按属性统计记录数
     *
     * @param clazz
     * @param property
     * @param <T>
     * @return
     */
    public <T> int countByProperty(final Class<T> clazz, final QueryProperty property);

    /**
     * count(*)语句
     *
     * @param tableName 表名
     * @param condition 查询条件
     * @return count结果
     */
    public int countByCondition(final String tableName, final Condition condition);

    /**
     * 对于Map类型的查询
     */
    public List<Map<String, Object>> queryForList(final String sql, final SqlParameterSource paramSource);

    /**
     * 自行定义处理结果ROW
     */
    public <T> List<T> queryForList(final String sql, final SqlParameterSource paramSource, RowMapper<T> rowMapper);

    /**
     * 自行定义处理结果ROW
     */
    public <T> T queryForObject(final String sql, final SqlParameterSource paramSource, RowMapper<T> rowMapper);

    /**
     * 对于单行,Map类型的查询
     */
    public Map<String, Object> queryForMap(final String sql, final SqlParameterSource paramSource);

    /**
     * 对于简单的Integer型查询
     */
    public int queryForInt(final String sql, final SqlParameterSource paramSource);

    /**
     * Long counterpart of queryForInt for results that can exceed the int range, such as values
     * above 2,147,483,647.
     */
    public long queryForLong(String sql, SqlParameterSource sqlParameterSource);
    //----------SqlUpdate--------------------

    /**
     * @param paramSources 需要批量操作的数据（全部数据放入map中）
     * @param sql          批量添加或者修改
     * @return
     */
    public int[] addOrUpdate(String sql, SqlParameterSource... paramSources);

    /**
     * pageNo and pageSize are boxed Integers, so null is accepted by the signature; this overload
     * passes no named parameter values alongside the SQL.
     */
    Pagination queryForPage(String sql, Integer pageNo, Integer pageSize);

    /**
     * Same paging as above, but with a MapSqlParameterSource, a map-backed class, rather than the
     * SqlParameterSource interface used by the other methods.
     */
    Pagination queryForPage(String sql, Integer pageNo, Integer pageSize, MapSqlParameterSource parameterSource);

    /**
     * Paging driven by a Finder, the same type that find and countQueryResult take, so one Finder
     * can serve list, count and page queries.
     */
    Pagination queryForPage(Finder finder, Integer pageNo, Integer pageSize);

    /**
     * 查询
     *
     * @param finder 查询sql
     * @return 查询结果
     */
    <T> List<T> find(Finder finder);


    /**
     * 查询总记录数
     *
     * @param finder 查询sql
     * @return 记录数
     */
    int countQueryResult(Finder finder);

}
