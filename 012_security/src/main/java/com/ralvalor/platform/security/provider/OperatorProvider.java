/*
 * Builds an Operator from an identifier and a map of attributes; implementations define the
 * mapping.
 */
package com.ralvalor.platform.security.provider;

import com.ralvalor.platform.security.bean.Operator;

import java.util.Map;

/**
 * operator提供者，根据认证凭证和cas返回的属性构造{@link Operator}
 */
public interface OperatorProvider {
    Operator provideOperator(String id, Map<String, Object> attributes);
}
