/*
 * Pairs a condition fragment that has named placeholders with the map that binds them. Both are
 * stored as passed, so the caller decides whether the map can change.
 */
package com.ralvalor.platform.datacenter.database.db.helper.sql.condition;

import java.util.Map;

/**
 * 条件：带命名参数的条件语句及其参数
 */
public class Condition {

    private final String sql;

    private final Map<String, Object> params;

    public Condition(String sql, Map<String, Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public String toSqlString() {
        return sql;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
