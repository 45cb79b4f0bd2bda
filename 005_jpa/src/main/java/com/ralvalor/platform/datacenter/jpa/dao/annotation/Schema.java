/*
 * Declares a class-level annotation kept at runtime, so reflection can read its string array while
 * tests run.
 */
package com.ralvalor.platform.datacenter.jpa.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Junit测试专属注解
 * <p>若需手动添加建表sql脚本文件，或不同测试类需测试不同sql文件，可以此注解实现<p/>
 * <p>注解数组长度为0或未使用时忽略此注解；若 ImportData 亦未指定，则默认加载classpath下所有sql脚本文件
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Schema {
    // Has no default, so every use must supply an array, even an empty one.
    String[] value();
}
