/*
 * Returns a new Date from the system clock on each call.
 */
package com.ralvalor.platform.util;

import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

    /**
     * 当前时间
     */
    public static Date getCurrentTime() {
        return new Date();
    }
}
