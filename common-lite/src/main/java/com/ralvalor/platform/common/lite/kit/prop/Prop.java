/*
 * Loads one properties file from the context class loader as UTF-8 at construction. It then
 * answers string and integer lookups; PropKit keeps one instance per file name.
 */
package com.ralvalor.platform.common.lite.kit.prop;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 属性文件：从classpath以UTF-8读取
 */
public class Prop {

    private final Properties properties = new Properties();

    /**
     * 读取classpath下的属性文件
     *
     * @param fileName 文件名，如 "system.properties"
     */
    public Prop(String fileName) {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        // A missing resource fails at construction, so a Prop always has its file loaded.
        if (in == null) {
            throw new IllegalArgumentException("属性文件不存在：" + fileName);
        }
        // try-with-resources closes the reader and the stream, even when load fails.
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new RuntimeException("读取属性文件出错：" + fileName, e);
        }
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public Integer getInt(String key) {
        return getInt(key, null);
    }

    public Integer getInt(String key, Integer defaultValue) {
        String value = get(key);
        // Trims before parsing, so " 8080 " gives 8080. Non-numeric text throws
        // NumberFormatException, and a missing key returns the default.
        return value != null ? Integer.valueOf(value.trim()) : defaultValue;
    }

    public Properties getProperties() {
        // Returns the internal Properties object, so changes to it affect later get calls.
        return properties;
    }
}
