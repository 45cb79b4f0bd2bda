/*
 * Keeps one Prop per file name, so each file is read only once.
 */
package com.ralvalor.platform.common.lite.kit.prop;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 属性文件工具：每个文件读取一次后保存
 */
public class PropKit {

    private static final Map<String, Prop> map = new ConcurrentHashMap<>();

    private PropKit() {
    }

    /**
     * 使用classpath下的属性文件（UTF-8），首次使用时读取并保存
     *
     * @param fileName 文件名
     * @return Prop
     */
    public static Prop use(String fileName) {
        // computeIfAbsent yields a single Prop per name even on concurrent first use. If loading
        // throws, nothing is stored and the next call tries again.
        return map.computeIfAbsent(fileName, Prop::new);
    }
}
