package com.ralvalor.platform.security.web;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.servlet.AbstractShiroFilter;

/**
 * 扩展{@link ShiroFilterFactoryBean}：创建过虑器时，在已配置的请求路径过虑链之后加入子类自定义的过虑链
 */
public abstract class AbstractSecurityFilterFactoryBean extends ShiroFilterFactoryBean {

    @Override
    protected AbstractShiroFilter createInstance() throws Exception {
        // Copied into a LinkedHashMap so the configured chains keep their order and custom chains
        // go after them. Shiro uses the first matching path, so configured paths take priority.
        Map<String, String> filterChainDefinitions = new LinkedHashMap<String, String>(getFilterChainDefinitionMap());
        processCustomPermission(filterChainDefinitions);
        setFilterChainDefinitionMap(filterChainDefinitions);
        return super.createInstance();
    }

    /**
     * 加入自定义的请求路径过虑链（已配置的在前，保持顺序）
     *
     * @param filterChainDefinitions 请求路径过虑链
     */
    abstract void processCustomPermission(Map<String, String> filterChainDefinitions);
}
