/*
 * Adds fixed path rules to the filter chain map. The two error pages allow anonymous access, the
 * CAS callback path goes through the cas filter, and every remaining path requires authentication.
 */
package com.ralvalor.platform.security.web;

import java.util.Map;

/**
 * <code>SecurityFilterFactoryBean</code> 扩展父类{@link AbstractSecurityFilterFactoryBean}, 实现
 * 自定定义过虑器的具体权限判断逻辑。
 */
public class SecurityFilterFactoryBean extends AbstractSecurityFilterFactoryBean {
    /**
     * 添加自定义的权限过虑器，包括<code>casFilter</code>(cas登录验证过虑器)
     * <p/>
     * 自定义的过虑请求路径：<code>/casFailure.do</code>, <code>/serviceUnavailable.do</code>
     *
     * @param filterChainDefinitions 请求路径过虑链
     * @see AbstractSecurityFilterFactoryBean#processCustomPermission(java.util.Map)
     */
    @Override
    void processCustomPermission(Map<String, String> filterChainDefinitions) {
        filterChainDefinitions.put("/casFailure.do", "anon");
        filterChainDefinitions.put("/serviceUnavailable.do", "anon");
        filterChainDefinitions.put("/cas", "cas");
        // The catch-all is put last. Shiro matches chain definitions in order, so this relies on
        // the map keeping insertion order.
        filterChainDefinitions.put("/**", "authc");
    }

}
