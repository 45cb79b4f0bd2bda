/*
 * Holds an operator id and a copy of its permissions as an ordered set without duplicates. Callers
 * get a read-only view of the set.
 */
package com.ralvalor.platform.security.bean;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 当前登录的操作员及其拥有的权限
 */
public class Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 操作员标识 */
    private final String id;

    /** 权限字符串 */
    private final Set<String> permissions = new LinkedHashSet<String>();

    public Operator(String id, Collection<String> permissions) {
        this.id = id;
        // A null collection leaves the set empty.
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * 拥有的权限，没有时为空集合
     */
    public Set<String> getPermissions() {
        // A read-only view of the internal set, which nothing in this class changes after
        // construction.
        return Collections.unmodifiableSet(permissions);
    }
}
