/*
 * Starts a microservice by registering a Spring plugin. Once the platform has started, it loads
 * system.properties, passes it to the subclass's init, and only then opens an embedded Jetty
 * server. That server sends every request path to a Spring MVC DispatcherServlet configured from
 * spring-mvc.xml. Because the server starts only after init returns, no HTTP request is served
 * before the subclass's services are set up.
 */
package com.ralvalor.cssp.open.as.api;

import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.microservice.spring.SpringPlugin;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 开放平台服务配置：启动Spring，读取system.properties后初始化各接口服务，再启动HTTP接口（Jetty + Spring MVC）
 */
public abstract class AbstractConfig extends MicroServiceConfig {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void configPlugin(Plugins me) {
        me.add(new SpringPlugin());
    }

    @Override
    public void afterStart() {
        // PropKit keeps the parsed file by name, so later lookups of system.properties reuse this
        // same Prop.
        Prop prop = PropKit.use("system.properties");
        init(prop);

        String host = prop.get("host");
        // getInt returns null for a missing http.port, and unboxing it into int throws
        // NullPointerException before any server is created.
        int httpPort = prop.getInt("http.port");
        Server server = new Server(new InetSocketAddress(host, httpPort));
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new DispatcherServlet());
        holder.setInitParameter("contextConfigLocation", "classpath:spring-mvc.xml");
        // Mapping to "/" makes the dispatcher the default servlet, so it receives every request
        // path.
        context.addServlet(holder, "/");
        server.setHandler(context);
        try {
            server.start();
        } catch (Exception e) {
            // A failed start is rethrown unchecked with host and port in the message, so
            // afterStart stops before logging success.
            throw new RuntimeException("HTTP接口服务启动失败：" + host + ":" + httpPort, e);
        }
        logger.info("====>HTTP接口服务{}:{}启动成功！", host, httpPort);
    }

    /**
     * 初始化接口服务
     *
     * @param systemProp system.properties
     */
    protected abstract void init(Prop systemProp);
}
