/*
 * Hands the same connection to all work on one thread. setThreadLocalConnection pins a connection
 * for the current thread, and getConnection then returns it instead of a new one. close leaves the
 * pinned connection open, and removeThreadLocalConnection unpins it. Each Tx has its own
 * ThreadLocal.
 */
package com.ralvalor.platform.microservice.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据源的连接管理：当前线程有事务连接时使用该连接
 */
public class Tx {

    private final DataSource ds;

    private final ThreadLocal<Connection> threadLocal = new ThreadLocal<>();

    public Tx(DataSource ds) {
        this.ds = ds;
    }

    /**
     * 当前线程的事务连接，没有时取新连接
     */
    public Connection getConnection() throws SQLException {
        Connection conn = threadLocal.get();
        return conn != null ? conn : ds.getConnection();
    }

    /**
     * 关闭连接，当前线程的事务连接除外
     */
    public void close(Connection conn) throws SQLException {
        // Uses identity comparison, so only the exact pinned connection stays open; null is
        // ignored.
        if (conn != null && conn != threadLocal.get()) {
            conn.close();
        }
    }

    public Connection getThreadLocalConnection() {
        return threadLocal.get();
    }

    public void setThreadLocalConnection(Connection conn) {
        threadLocal.set(conn);
    }

    public void removeThreadLocalConnection() {
        threadLocal.remove();
    }
}
