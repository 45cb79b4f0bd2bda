/*
 * Defines the three Thrift server working modes, each pairing a string label with a numeric code,
 * and maps a code back to its mode.
 */
package com.ralvalor.platform.thrift.server.config;

/**
 * 简述
 * 详述
 * <pre>
 * 说明
 * ThriftServer 支持的工作模式
 *
 * 目前仅支持3中工作模式：
 *  1.线程池模式
 *  2.非阻塞模式
 *  3.半同步半异步模式（默认模式）
 * </pre>
 * <p/>
 */
public enum ThriftServerMode {
    SERVER_MODE_THREAD_POOL("THREAD_POOL", 1),
    SERVER_MODE_NONBLOCKING("NONBLOCKING", 2),
    SERVER_MODE_THREADEDSELECTOR("THREADED_SELECTOR", 3);

    /**
     * The label differs from the constant name, e.g. THREADED_SELECTOR versus
     * SERVER_MODE_THREADEDSELECTOR.
     */
    public String name;
    public int value;

    private ThriftServerMode(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Looks up a mode by numeric code; any code but 1, 2 or 3, such as 0, throws a
     * RuntimeException.
     */
    public static ThriftServerMode valueOf(int value) {
        switch (value) {
            case 1:
                return SERVER_MODE_THREAD_POOL;
            case 2:
                return SERVER_MODE_NONBLOCKING;
            case 3:
                return SERVER_MODE_THREADEDSELECTOR;
            default:
                throw new RuntimeException("不支持的thrift server工作模式：" + value);
        }
    }

}
