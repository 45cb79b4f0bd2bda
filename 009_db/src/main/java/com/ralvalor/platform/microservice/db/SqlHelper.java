/*
 * Expands every occurrence of a marker in SQL text into a comma-separated run of ? placeholders.
 */
package com.ralvalor.platform.microservice.db;

import com.ralvalor.platform.common.lite.kit.StrKit;

/**
 * sql辅助类
 *
 */
public class SqlHelper {
    /**
     * IN 的占位符字符串替换为对应的参数占位符
     *
     */
    public static String prepare(String sql, String target, int inParamsSize) {
        // Returning early on a blank marker or a count of zero or less also keeps
        // createInCondition off an empty buffer, where deleteCharAt(-1) would throw.
        if (StrKit.isBlank(target) || inParamsSize <= 0) {
            return sql;
        }

        return sql.replace(target, createInCondition(inParamsSize));
    }

    /**
     * 创建sql参数占位符
     *
     * @param size 占位符个数
     *
     */
    private static String createInCondition(int size) {
        StringBuffer params = new StringBuffer();
        for (int index = 0; index < size; index++) {
            params.append("?").append(",");
        }

        // Size 3 builds "?,?,?," and removing the trailing comma leaves "?,?,?".
        return params.deleteCharAt(params.length() - 1).toString();
    }
}
