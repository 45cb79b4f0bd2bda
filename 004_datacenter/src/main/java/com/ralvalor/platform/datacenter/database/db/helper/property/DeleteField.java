/*
 * Builds the WHERE clause and matching named parameters for a delete on one column, for Spring's
 * named-parameter JDBC. The static factory stores one column name with its values, and getWhere
 * and getParams walk the same map in the same order. A single value yields an equality test and a
 * scalar parameter; several yield an IN list bound to a collection.
 */
package com.ralvalor.platform.datacenter.database.db.helper.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.util.Assert;

public class DeleteField {

	/**
	 * Keeps insertion order, so the clause and the parameters list columns in the same sequence;
	 * each array holds at least one value.
	 */
	private Map<String, Object[]> properties = new LinkedHashMap<String, Object[]>();

	public static final DeleteField create(String name, Object... value) {
		return new DeleteField().add(name, value);
	}

	private DeleteField add(String name, Object... value) {
		// Spring's Assert throws IllegalArgumentException on a null or empty array, so later
		// length checks never see zero.
		Assert.notEmpty(value);
		properties.put(name, value);
		return this;
	}

	public String getWhere() {
		StringBuffer where = new StringBuffer(" where ");
		for (String property : properties.keySet()) {
			where.append(property);
			// create("id", 5) gives " where id = :id", while create("id", 5, 7) gives " where id
			// in (:id)".
			if (properties.get(property).length == 1) {
				where.append(" = :").append(property);
			} else {
				where.append(" in ").append("(:").append(property).append(")");
			}
			where.append(" and ");
		}
		String whereReturn = where.toString();
		// Each column appends a trailing " and ", so the last one is cut off here.
		if (whereReturn.endsWith(" and ")) {
			whereReturn = StringUtils.removeEnd(whereReturn, " and ");
		}
		return whereReturn;
	}

	public SqlParameterSource getParams() {
		MapSqlParameterSource sqlParam = new MapSqlParameterSource();
		for (String property : properties.keySet()) {
			if (properties.get(property).length == 1) {
				sqlParam.addValue(property, properties.get(property)[0]);
			} else {
				// The values are copied into a list so the IN placeholder can be bound to several
				// values.
				Collection<Object> tmpIds = new ArrayList<Object>();
				CollectionUtils.addAll(tmpIds, properties.get(property));
				sqlParam.addValue(property, tmpIds);
			}
		}
		return sqlParam;
	}
}
