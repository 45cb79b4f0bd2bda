/*
 * Boots a service from a MicroServiceConfig. The config fills a Plugins list, and each plugin is
 * started in list order. If any started plugin is an Operator, an HTTP service opens on the port
 * read from microservice.properties. Shutdown hooks stop that HTTP service and stop the started
 * plugins in reverse order. afterStart() runs last, and only when every earlier step succeeded.
 */
package com.ralvalor.platform.microservice.core;

import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.httpservice.HttpService;
import com.ralvalor.platform.microservice.httpservice.operator.Operator;
import com.ralvalor.platform.microservice.plugin.IPlugin;
import com.ralvalor.platform.microservice.plugin.Plugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微服务：按配置启动插件及Operator的HTTP服务
 */
public class MicroService {

    private static final Logger logger = LoggerFactory.getLogger(MicroService.class);

    /**
     * Eagerly created singleton; the private constructor leaves me() as the only way to reach it.
     */
    private static final MicroService me = new MicroService();

    private MicroService() {
    }

    public static MicroService me() {
        return me;
    }

    /**
     * 启动微服务：配置插件，按顺序启动插件，有Operator时启动HTTP服务（端口为microservice.properties的http.port），
     * 最后调用afterStart()。JVM退出时按相反顺序停止插件。
     */
    public void init(MicroServiceConfig config) {
        Plugins plugins = new Plugins();
        config.configPlugin(plugins);

        final List<IPlugin> started = new ArrayList<>();
        // The hook is registered before any plugin starts and shares the started list, so if
        // startup fails midway, JVM shutdown still stops exactly the plugins that did start.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stopPlugins(started)));
        boolean hasOperator = false;
        for (IPlugin plugin : plugins.getPluginList()) {
            String name = plugin.getClass().getName();
            boolean success;
            try {
                success = plugin.start();
            } catch (Exception e) {
                throw new RuntimeException("插件启动失败：" + name, e);
            }
            // A plugin that returns false is treated like one that threw; no later plugin is
            // started.
            if (!success) {
                throw new RuntimeException("插件启动失败：" + name);
            }
            started.add(plugin);
            // Only plugins that started successfully are counted here.
            hasOperator |= plugin instanceof Operator;
            logger.info("插件已启动：{}", name);
        }

        if (hasOperator) {
            try {
                final HttpService httpService = new HttpService(
                        PropKit.use("microservice.properties").getInt("http.port"));
                httpService.start();
                // This hook is separate from the plugin hook, and JVM shutdown hooks run
                // concurrently in no set order, so the HTTP service may stop before or after the
                // plugins.
                Runtime.getRuntime().addShutdownHook(new Thread(httpService::stop));
            } catch (IOException e) {
                throw new RuntimeException("Operator HTTP服务启动失败", e);
            }
        }
        config.afterStart();
    }

    private static void stopPlugins(List<IPlugin> started) {
        // The copy keeps the shared list unchanged. For example, started A, B, C stop as C, B, A.
        // A plugin that throws on stop is logged, and the rest are still stopped.
        List<IPlugin> reversed = new ArrayList<>(started);
        Collections.reverse(reversed);
        for (IPlugin plugin : reversed) {
            try {
                plugin.stop();
            } catch (Exception e) {
                logger.error("插件停止失败：" + plugin.getClass().getName(), e);
            }
        }
    }
}
