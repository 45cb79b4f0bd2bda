/*
 * Builds an HQL string piece by piece, together with its named parameters, and binds both to a
 * Hibernate Query. Callers create a Finder with the base HQL, then append clauses and call
 * setParam in any order. createQuery then needs an open Session. getRowCountHql derives a count
 * query from the same text, and the same parameters can be bound to it with setParamsToQuery.
 */
package com.ralvalor.platform.datacenter.database.db.helper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * HQL语句构建及命名参数
 */
public class Finder {

    /**
     * Whole-word and case-insensitive, so "FROM" matches but "fromDate" does not.
     */
    private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);

    private final StringBuilder hqlBuilder;

    /**
     * Insertion-ordered; setting the same name again replaces its value.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    /**
     * When true, createQuery marks the query cacheable for Hibernate's query cache.
     */
    private boolean cacheable = false;

    private Finder(String hql) {
        this.hqlBuilder = new StringBuilder(hql);
    }

    public static Finder create(String hql) {
        return new Finder(hql);
    }

    public Finder append(String hql) {
        hqlBuilder.append(hql);
        return this;
    }

    /**
     * 设置命名参数，值为集合或数组时作为参数列表（in）
     */
    public Finder setParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public String getOrigHql() {
        return hqlBuilder.toString();
    }

    /**
     * 查询总数的HQL：select count(*) 加上from之后、order by之前的部分
     */
    public String getRowCountHql() {
        String hql = getOrigHql();
        Matcher from = FROM.matcher(hql);
        // Drops everything before the first "from", such as a select clause; text without "from"
        // is kept whole.
        if (from.find()) {
            hql = hql.substring(from.start());
        }
        int orderBy = -1;
        Matcher order = ORDER_BY.matcher(hql);
        // Keeps the position of the last "order by". For example, "select u from User u where
        // u.age > :a order by u.name" becomes "select count(*) from User u where u.age > :a ".
        while (order.find()) {
            orderBy = order.start();
        }
        // A position of 0 would mean the text starts with "order by"; only later positions are
        // cut.
        if (orderBy > 0) {
            hql = hql.substring(0, orderBy);
        }
        return "select count(*) " + hql;
    }

    /**
     * 创建查询并设置参数
     */
    public Query createQuery(Session session) {
        Query query = session.createQuery(getOrigHql());
        setParamsToQuery(query);
        if (cacheable) {
            query.setCacheable(true);
        }
        return query;
    }

    /**
     * 将命名参数设置到查询中
     */
    public Query setParamsToQuery(Query query) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            // Collections and arrays are bound as parameter lists so they expand inside "in
            // (:name)". Every other value, including null, is bound as a single value.
            if (value instanceof Collection) {
                query.setParameterList(param.getKey(), (Collection<?>) value);
            } else if (value instanceof Object[]) {
                query.setParameterList(param.getKey(), (Object[]) value);
            } else {
                query.setParameter(param.getKey(), value);
            }
        }
        return query;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }
}
