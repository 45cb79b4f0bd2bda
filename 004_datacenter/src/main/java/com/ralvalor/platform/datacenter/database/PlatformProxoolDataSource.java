/*
 * Builds Proxool connection pools from XML, preferring configuration text stored in StaticValue
 * under the key "proxool" and falling back to the given resource. reDefine can be called at any
 * time to close all pools and register new ones from fresh XML. destroy closes all pools when the
 * Spring container shuts down, unless autoShutdown was cleared.
 */
package com.ralvalor.platform.datacenter.database;

import com.ralvalor.ucm.client.jmx.StaticValue;

import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.lang3.StringUtils;
import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.io.Resource;
import org.xml.sax.InputSource;

/**
 * 平台使用的连接池
 */
public class PlatformProxoolDataSource 
        extends ProxoolDataSource implements DisposableBean {
    
    private static final Logger logger =
            LoggerFactory.getLogger(PlatformProxoolDataSource.class);
    /** StaticValue 中连接池配置的 KEY*/
    public static final String KEY = "proxool";
    /** 当服务停止时是否自动关闭连接池*/
    private boolean autoShutdown = true;
    
    /**
     * @param xmlFile 默认的xml文件（平台默认的连接池配置文件）
     */
    public PlatformProxoolDataSource(Resource xmlFile) {
        super();
        // The stored value is cast to String, so any other type stored under this key fails with a
        // ClassCastException.
        Object proxoolConfig = StaticValue.getData(KEY); 
        if (null != proxoolConfig) {
            reDefine((String) proxoolConfig);
        } else {
            // A failure reading or parsing the default file is only logged, so the bean is still
            // created with no pool defined.
            try (InputStream in = xmlFile.getInputStream()) {
                JAXPConfigurator.configure(new InputSource(in), false);
            } catch (Exception e) {
                logger.error("Problem configuring " + xmlFile, e);
            }
        }
    }
    
    /**
     * 重新定义（请注意重新定义时连接池将被重新设置，原先连接池中的连接会被关闭）
     * @param xmlStr xml配置文本
     */
    public static void reDefine(String xmlStr) {
        if (StringUtils.isBlank(xmlStr)) {
            logger.error("初始化proxool数据源出错： 数据源配置信息为空");
            return;
        }
        
        // 关闭原有的连接池
        ProxoolFacade.shutdown(0);
        
        // 重新配置连接池
        try {
            JAXPConfigurator.configure(new InputSource(new StringReader(xmlStr)), false);
        } catch (Exception e) {
            logger.error("Problem configuring " + xmlStr, e);
        }
    }
    
    /**
     * 设置当服务停止时是否自动关闭连接池
     * @param autoShutdown 
     */
    public void setAutoShutdown(boolean autoShutdown) {
        this.autoShutdown = autoShutdown;
    }

    public void setUrl(String url) {
        // The value is handed to Proxool as the pool alias, not as a JDBC URL.
        setAlias(url);
    }

    @Override
    public void destroy() {
        if (autoShutdown) {
            // Shuts down all registered Proxool pools, not just the one behind this bean.
            ProxoolFacade.shutdown(0);
        }
    }
}
