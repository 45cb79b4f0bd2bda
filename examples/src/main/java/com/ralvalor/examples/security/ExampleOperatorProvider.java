/*
 * Builds an Operator from CAS attributes: uid becomes the id and a comma-separated permissions
 * attribute becomes its permissions. A uid of "offline" is rejected with
 * ServiceUnavailableException.
 */
package com.ralvalor.examples.security;

import com.ralvalor.platform.security.bean.Operator;
import com.ralvalor.platform.security.exception.ServiceUnavailableException;
import com.ralvalor.platform.security.provider.OperatorProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 示例的操作员提供者：操作员为CAS属性uid，权限为CAS属性permissions（逗号分隔）；用户offline无法服务
 */
public class ExampleOperatorProvider implements OperatorProvider {

    @Override
    public Operator provideOperator(String id, Map<String, Object> attributes) {
        // Casts to String, so a uid of another type throws ClassCastException. A missing uid gives
        // a null id.
        String uid = (String) attributes.get("uid");
        if ("offline".equals(uid)) {
            throw new ServiceUnavailableException("示例应用无法为用户服务：" + uid);
        }
        Object permissions = attributes.get("permissions");
        // For example, "read, write" gives [read, write], and a missing attribute gives no
        // permissions. A value that is not a String is split by its toString text.
        List<String> list = permissions == null ? Collections.<String>emptyList()
                : Arrays.asList(permissions.toString().split("\\s*,\\s*"));
        return new Operator(uid, list);
    }
}
