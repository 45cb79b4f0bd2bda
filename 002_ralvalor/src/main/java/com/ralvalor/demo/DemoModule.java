/*
 * Registers a Spring component that implements BaseModule; its init callback only prints a startup
 * message to standard output and touches nothing in the context.
 */
package com.ralvalor.demo;

import com.ralvalor.platform.core.ServiceException;
import com.ralvalor.platform.core.module.BaseModule;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * @ClassName DemoModule.java
 * @Description demo模块
 */
@Component
public class DemoModule implements BaseModule {
	@Override
	public void init(ApplicationContext context) throws ServiceException {
		System.out.println("演示程序模块初始化......");
	}
}
