/*
 * Wraps an entity with a per-property update rule. Here isUpdate is true exactly when the new
 * value is non-null. The protected constructor and the non-final isUpdate let subclasses change
 * the rule.
 */
package com.ralvalor.platform.datacenter.database.db.helper;

/**
 * 更新器：默认只更新新值不为null的属性
 */
public class Updater<T> {

    private final T bean;

    protected Updater(T bean) {
        this.bean = bean;
    }

    public static <T> Updater<T> create(T bean) {
        return new Updater<T>(bean);
    }

    public T getBean() {
        return bean;
    }

    /**
     * 属性是否需要更新
     *
     * @param property 属性名
     * @param value    新值
     */
    public boolean isUpdate(String property, Object value) {
        return value != null;
    }
}
