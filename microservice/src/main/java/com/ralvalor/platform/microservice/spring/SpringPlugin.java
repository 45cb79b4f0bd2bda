/*
 * Plugin that publishes a Spring context to SpringBeanUtil on start. If no context was passed in,
 * it creates one from applicationContext.xml on the classpath. On stop it closes the context when
 * it is a ConfigurableApplicationContext.
 */
package com.ralvalor.platform.microservice.spring;

import com.ralvalor.platform.microservice.plugin.IPlugin;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Spring插件：未指定上下文时加载classpath下的applicationContext.xml
 */
public class SpringPlugin implements IPlugin {

    private ApplicationContext ac;

    public SpringPlugin() {
    }

    public SpringPlugin(ApplicationContext ac) {
        this.ac = ac;
    }

    @Override
    public boolean start() {
        if (null == ac) {
            // The context is created here, so a failing XML load throws from start(), and
            // MicroService treats that as a startup failure.
            ac = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        SpringBeanUtil.setApplicationContext(ac);
        return true;
    }

    @Override
    public boolean stop() {
        // A supplied context that is not configurable is left open, and SpringBeanUtil keeps its
        // reference after stop.
        if (ac instanceof ConfigurableApplicationContext) {
            ((ConfigurableApplicationContext) ac).close();
        }
        return true;
    }
}
