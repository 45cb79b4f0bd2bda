package com.ralvalor.platform.security.web;

import static org.junit.Assert.assertEquals;

import com.ralvalor.platform.security.filter.CasFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.Filter;

import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.junit.Test;

public class SecurityFilterFactoryBeanTest {

    @Test
    public void configuredChainsFirstThenItsFourPaths() throws Exception {
        SecurityFilterFactoryBean factory = new SecurityFilterFactoryBean();
        factory.setSecurityManager(new DefaultWebSecurityManager());
        factory.setFilters(Collections.<String, Filter>singletonMap("cas", new CasFilter()));
        factory.setFilterChainDefinitions("/static/** = anon\n/admin/** = authc, perms[admin]");

        AbstractShiroFilter filter = (AbstractShiroFilter) factory.getObject();
        PathMatchingFilterChainResolver resolver = (PathMatchingFilterChainResolver) filter.getFilterChainResolver();
        assertEquals(Arrays.asList("/static/**", "/admin/**", "/casFailure.do", "/serviceUnavailable.do", "/cas", "/**"),
                new ArrayList<String>(resolver.getFilterChainManager().getChainNames()));
        assertEquals("cas", factory.getFilterChainDefinitionMap().get("/cas"));
    }
}
