/*
 * Writes paginated SQL per database. H2 and MYSQL use the default limit/offset form, and ORACLE
 * overrides it with nested rownum filtering.
 */
package com.ralvalor.platform.microservice.db.dialect;

/**
 * 数据库方言，常量名为JDBC数据库产品名的大写
 */
public enum Dialect {
    H2, MYSQL, ORACLE {
        @Override
        public void forPaginate(StringBuilder sql, int pageNumber, int pageSize, String select,
                String sqlExceptSelect) {
            // For example, page 3 with 10 per page gives start 20 and end 30, which keeps rows 21
            // to 30.
            int start = (pageNumber - 1) * pageSize;
            int end = pageNumber * pageSize;
            sql.append("select * from (select row_.*, rownum rownum_ from (");
            // The full query is wrapped so rownum is counted over its finished, ordered rows.
            sql.append(select).append(" ").append(sqlExceptSelect);
            sql.append(") row_ where rownum <= ").append(end).append(") where rownum_ > ").append(start);
        }
    };

    /**
     * 生成分页sql（H2、MySQL使用limit/offset）
     *
     * @param sql             用于写入分页sql
     * @param pageNumber      页码，从1开始
     * @param pageSize        每页记录数
     * @param select          select部分
     * @param sqlExceptSelect from及之后的部分
     */
    public void forPaginate(StringBuilder sql, int pageNumber, int pageSize, String select, String sqlExceptSelect) {
        // For example, page 2 with 10 per page appends " limit 10 offset 10".
        int offset = (pageNumber - 1) * pageSize;
        sql.append(select).append(" ").append(sqlExceptSelect);
        sql.append(" limit ").append(pageSize).append(" offset ").append(offset);
    }
}
