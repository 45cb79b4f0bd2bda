/*
 * Strips a trailing order by clause that contains no closing parenthesis, for use in count
 * queries.
 */
package com.ralvalor.platform.microservice.db.kit;

import java.util.regex.Pattern;

/**
 * 数据库工具
 */
public class DbKit {

    /** 末尾（不在括号内）的order by子句 */
    private static final Pattern ORDER_BY = Pattern.compile("\\s+order\\s+by\\s+[^)]*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * 去掉sql末尾的order by子句，用于分页的总数查询
     */
    public static String replaceFormatSqlOrderBy(String sql) {
        // Leaves sql unchanged when nothing matches; e.g. "select x from t order by qty" becomes
        // "select x from t".
        return ORDER_BY.matcher(sql).replaceFirst("");
    }
}
