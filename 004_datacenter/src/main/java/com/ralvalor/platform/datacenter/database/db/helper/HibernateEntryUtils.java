/*
 * Reads a bean's current property values into a map that keeps descriptor order, using
 * commons-beanutils.
 */
package com.ralvalor.platform.datacenter.database.db.helper;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 实体工具
 */
public class HibernateEntryUtils {

    /**
     * 实体的可读写属性：属性名 → 值
     */
    public static Map<String, Object> describe(Object bean) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
            // Properties without both a getter and a setter are skipped; this drops getClass.
            if (pd.getReadMethod() == null || pd.getWriteMethod() == null) {
                continue;
            }
            try {
                map.put(pd.getName(), PropertyUtils.getProperty(bean, pd.getName()));
            } catch (Exception e) {
                // Any reflection failure aborts the whole call, with the property name in the
                // message.
                throw new RuntimeException("读取属性出错：" + pd.getName(), e);
            }
        }
        return map;
    }
}
