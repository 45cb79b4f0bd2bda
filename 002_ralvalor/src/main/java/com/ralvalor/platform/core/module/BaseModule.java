/*
 * Contract for platform modules; ModuleInitializer calls init with the context on each refresh of
 * that context.
 */
package com.ralvalor.platform.core.module;

import com.ralvalor.platform.core.ServiceException;

import org.springframework.context.ApplicationContext;

/**
 * 平台模块：Spring上下文启动后由平台调用init
 */
public interface BaseModule {

    void init(ApplicationContext context) throws ServiceException;
}
