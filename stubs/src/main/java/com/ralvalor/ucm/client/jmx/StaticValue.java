package com.ralvalor.ucm.client.jmx;

/**
 * 【替身】UCM 配置中心客户端的简单替身（真实的配置中心是外部服务，此处不可得）。
 * 配置中心推送的值取自同名的 JVM 系统属性，例如 -Dproxool=&lt;xml&gt;；没有时返回 null。
 */
public class StaticValue {

    /**
     * 获取配置中心推送的值
     *
     * @param key 配置项
     * @return 值，未推送时为null
     */
    public static Object getData(String key) {
        return System.getProperty(key);
    }
}
