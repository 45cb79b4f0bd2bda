/*
 * Listens for Spring context refresh events and calls init on every BaseModule bean found in the
 * refreshed context, logging each module after its init returns.
 */
package com.ralvalor.platform.core.module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Spring上下文启动后初始化其中的全部平台模块
 */
@Component
public class ModuleInitializer implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger logger = LoggerFactory.getLogger(ModuleInitializer.class);

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        // An exception from one module's init ends the loop, so the modules after it stay
        // uninitialised. A later refresh runs init on all of them again.
        for (BaseModule module : context.getBeansOfType(BaseModule.class).values()) {
            module.init(context);
            logger.info("平台模块已初始化：{}", module.getClass().getName());
        }
    }
}
