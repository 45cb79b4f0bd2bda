/*
 * Static holder for the Spring ApplicationContext that SpringPlugin sets on start. getBean throws
 * IllegalStateException until a context is set.
 */
package com.ralvalor.platform.microservice.spring;

import org.springframework.context.ApplicationContext;

/**
 * 从SpringPlugin启动的上下文中获取bean
 */
public class SpringBeanUtil {

    /**
     * volatile so a context set on the startup thread is visible to other threads.
     */
    private static volatile ApplicationContext applicationContext;

    /**
     * Package-private, so it can be called only from within this package.
     */
    static void setApplicationContext(ApplicationContext ac) {
        applicationContext = ac;
    }

    public static <T> T getBean(Class<T> requiredType) {
        if (null == applicationContext) {
            throw new IllegalStateException("Spring上下文未启动，请先添加并启动SpringPlugin");
        }
        return applicationContext.getBean(requiredType);
    }
}
