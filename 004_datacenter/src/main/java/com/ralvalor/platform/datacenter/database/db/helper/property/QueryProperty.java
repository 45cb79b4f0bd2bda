/*
 * Accumulates Hibernate equality restrictions. create adds the first one, and eq adds more and
 * returns the same instance for chaining. getCriterions hands them back as a new array for the
 * caller to add to a Criteria.
 */
package com.ralvalor.platform.datacenter.database.db.helper.property;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * 查询条件（属性等于某值，多个条件为and）
 */
public class QueryProperty {

    private final List<Criterion> criterions = new ArrayList<Criterion>();

    public static QueryProperty create(String name, Object value) {
        return new QueryProperty().eq(name, value);
    }

    public QueryProperty eq(String name, Object value) {
        criterions.add(Restrictions.eq(name, value));
        return this;
    }

    public Criterion[] getCriterions() {
        return criterions.toArray(new Criterion[criterions.size()]);
    }
}
