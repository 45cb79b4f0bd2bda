/*
 * Starts MicroService once for the class with two recording plugins, a SpringPlugin around a
 * static context holding an ArrayList bean, and EchoOperator. It then checks the start order, a
 * failing start, the HTTP operator endpoint and ClassKit's class scan. The recording plugins
 * append their names to the shared events list when started, so the list shows the order in which
 * init ran them and that afterStart came last. A second init, with a plugin whose start returns
 * false, must throw and skip afterStart.
 */
package com.ralvalor.platform.microservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.core.operator.EchoOperator;
import com.ralvalor.platform.microservice.kit.ClassKit;
import com.ralvalor.platform.microservice.plugin.IPlugin;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.microservice.spring.SpringBeanUtil;
import com.ralvalor.platform.microservice.spring.SpringPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class MicroServiceTest {

    private static final List<String> events = new ArrayList<>();

    /**
     * Returns a plugin that records its name when started and reports the given success. Its stop
     * returns true.
     */
    private static IPlugin plugin(final String name, final boolean success) {
        return new IPlugin() {
            @Override
            public boolean start() {
                events.add(name);
                return success;
            }

            @Override
            public boolean stop() {
                return true;
            }
        };
    }

    @BeforeClass
    public static void startService() throws Exception {
        final StaticApplicationContext ac = new StaticApplicationContext();
        ac.registerSingleton("list", ArrayList.class);
        ac.refresh();
        MicroService.me().init(new MicroServiceConfig() {
            @Override
            public void configPlugin(Plugins me) {
                // EchoOperator is accepted by Plugins.add, so Operator is an IPlugin, as the
                // ClassKit test also checks. The Spring plugin has started before afterStart looks
                // up the bean.
                me.add(plugin("a", true)).add(plugin("b", true)).add(new SpringPlugin(ac)).add(new EchoOperator());
            }

            @Override
            public void afterStart() {
                // Records whether the Spring bean can be found once every plugin has started. The
                // test expects true.
                events.add("afterStart:" + (SpringBeanUtil.getBean(ArrayList.class) != null));
            }
        });
    }

    @Test
    public void startsPluginsInOrderThenAfterStart() {
        // SpringPlugin and EchoOperator add nothing to events, so only a, b and afterStart appear,
        // in that order.
        assertEquals("[a, b, afterStart:true]", events.toString());
    }

    @Test
    public void failingPluginStopsTheStart() {
        final List<String> after = new ArrayList<>();
        try {
            MicroService.me().init(new MicroServiceConfig() {
                @Override
                public void configPlugin(Plugins me) {
                    me.add(plugin("c", false));
                }

                @Override
                public void afterStart() {
                    after.add("called");
                }
            });
            fail("启动应失败");
        } catch (RuntimeException e) {
            // The failing plugin and this config are anonymous classes named MicroServiceTest$...,
            // so a message naming either of them contains this class's name.
            assertTrue(e.getMessage(), e.getMessage().contains(MicroServiceTest.class.getName()));
        }
        // afterStart must not run when a plugin fails to start.
        assertTrue(after.isEmpty());
    }

    private static String post(String json, int expectedStatus) throws Exception {
        int port = PropKit.use("microservice.properties").getInt("http.port");
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(expectedStatus, conn.getResponseCode());
        // For status 400 and above, getInputStream throws, so error bodies are read from
        // getErrorStream.
        InputStream in = expectedStatus == 200 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            body.write(b);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void operatorAnswersOverHttp() throws Exception {
        // The whole JSON text is compared, so the field order code, message, data is part of the
        // check.
        assertEquals("{\"code\":0,\"message\":\"ok\",\"data\":\"hello amy\"}",
                post("{\"method\":\"echo\",\"params\":{\"name\":\"amy\"}}", 200));
        assertTrue(post("{\"method\":\"nothing\"}", 404).contains("未知的方法：nothing"));
        // Empty params leave name null, so EchoOperator throws a ServiceException, which
        // HttpService maps to status 500 with its message.
        assertTrue(post("{\"method\":\"echo\",\"params\":{}}", 500).contains("name为空"));
    }

    @Test
    public void classKitFindsInheritedInterface() throws Exception {
        // EchoOperator is the only class in the operator package. It reaches IPlugin through
        // Operator, not by declaring it.
        List<Class<?>> classes = ClassKit.getClasses("com.ralvalor.platform.microservice.core.operator");
        assertEquals(1, classes.size());
        assertTrue(ClassKit.getAllInterfaces(classes.get(0)).contains(IPlugin.class));
    }
}
