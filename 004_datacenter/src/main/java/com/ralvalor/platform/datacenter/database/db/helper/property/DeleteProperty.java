/*
 * Builds a WHERE clause with named placeholders and a plain parameter map for deleting rows by one
 * column. The factory stores one column name with its values, and both getters walk that
 * insertion-ordered map. One value becomes an equality test; several become an IN placeholder.
 */
package com.ralvalor.platform.datacenter.database.db.helper.property;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class DeleteProperty {

	private Map<String, Object[]> properties = new LinkedHashMap<String, Object[]>();

	public static final DeleteProperty create(String name, Object... value) {
		return new DeleteProperty().add(name, value);
	}

	private DeleteProperty add(String name, Object... value) {
		// A null or empty array fails here with IllegalArgumentException.
		Assert.notEmpty(value);
		properties.put(name, value);
		return this;
	}

	public String getWhere() {
		StringBuffer where = new StringBuffer(" where ");
		for (String property : properties.keySet()) {
			where.append(property);
			if (properties.get(property).length == 1) {
				where.append(" = :").append(property);
			} else {
				where.append(" in ").append("(:").append(property).append(")");
			}
			where.append(" and ");
		}
		String whereReturn = where.toString();
		// This removes the " and " left after the last column.
		if (whereReturn.endsWith(" and ")) {
			whereReturn = StringUtils.removeEnd(whereReturn, " and ");
		}
		return whereReturn;
	}

	public Map<String, Object> getParams() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (String property : properties.keySet()) {
			if (properties.get(property).length == 1) {
				params.put(property, properties.get(property)[0]);
			} else {
				// Unlike the single-value case, the whole varargs array is stored as the value,
				// not copied into a collection.
				params.put(property, properties.get(property));
			}
		}
		return params;
	}
}
