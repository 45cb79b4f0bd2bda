/*
 * Builds equality conditions. For example, eq("age", 5) gives "age = :age" bound by an
 * unmodifiable {age=5}.
 */
package com.ralvalor.platform.datacenter.database.db.helper.sql.condition;

import java.util.Collections;

/**
 * 条件工厂
 */
public class Conditions {

    /**
     * 等于：name = :name
     */
    public static Condition eq(String name, Object value) {
        return new Condition(name + " = :" + name, Collections.singletonMap(name, value));
    }
}
