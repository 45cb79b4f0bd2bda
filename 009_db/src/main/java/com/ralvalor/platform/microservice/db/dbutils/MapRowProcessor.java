/*
 * Replaces dbutils' row-to-map conversion with a LinkedHashMap keyed by column label, which is the
 * alias when one is given. Keys keep result-set order and their exact case. With duplicate labels,
 * the last value is kept at the first position.
 */
package com.ralvalor.platform.microservice.db.dbutils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.dbutils.BasicRowProcessor;

/**
 * 行转换：每行转为以列标签为键的Map（保持列顺序）
 */
public class MapRowProcessor extends BasicRowProcessor {

    @Override
    public Map<String, Object> toMap(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        Map<String, Object> row = new LinkedHashMap<>();
        // JDBC columns are numbered from 1 to getColumnCount.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            row.put(meta.getColumnLabel(i), rs.getObject(i));
        }
        return row;
    }
}
