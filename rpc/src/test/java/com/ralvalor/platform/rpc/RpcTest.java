/*
 * Starts a provider on a free local port with a Spring context holding GreeterImpl, points the
 * consumer's default service at it, and calls Greeter through a DefaultServiceRefer proxy. The
 * tests check a normal result and an exception rethrown with its type and message. They also check
 * that a whitelisted list is echoed back, that a call fails when an argument class is outside the
 * whitelist or the result cannot be serialized, that a second start on the taken port throws
 * BindException, and that an interface without @RemoteService is refused.
 */
package com.ralvalor.platform.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.platform.rpc.provider.ProviderStarter;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class RpcTest {

    @RemoteService
    public interface Greeter {
        String greet(String name);

        Object echo(Object value);

        /** 返回服务对象本身（不能序列化） */
        Object self();
    }

    /** 没有@RemoteService标注 */
    public interface Plain {
        String greet(String name);
    }

    /**
     * The class implements both interfaces, so a bean exists for Plain too. The last test's
     * refusal therefore comes from the missing annotation and not from a missing bean.
     */
    public static class GreeterImpl implements Greeter, Plain {
        @Override
        public String greet(String name) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("名字为空");
            }
            return "你好，" + name + "！";
        }

        @Override
        public Object echo(Object value) {
            return value;
        }

        @Override
        public Object self() {
            return this;
        }
    }

    private static int port;

    @BeforeClass
    public static void startProvider() throws Exception {
        StaticApplicationContext ac = new StaticApplicationContext();
        ac.registerSingleton("greeter", GreeterImpl.class);
        ac.refresh();
        // SpringPlugin is started directly so that the provider's bean lookup can find
        // GreeterImpl.
        new SpringPlugin(ac).start();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // start returns after binding, so the calls in the tests can follow at once.
        ProviderStarter.NETTY.setMaxWorkThread(2).start("127.0.0.1", port);
        Service service = new Service();
        service.setAddr("127.0.0.1");
        service.setPort(port);
        ServicePool.setDefaultService(service);
    }

    @Test
    public void roundTripReturnsResultAndRethrowsException() {
        Greeter greeter = DefaultServiceRefer.getServiceRefer(Greeter.class);
        assertEquals("你好，张三！", greeter.greet("张三"));
        try {
            greeter.greet("");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("名字为空", e.getMessage());
        }
    }

    /**
     * The 10 second limit fails the test if either refused call hangs instead of failing.
     */
    @Test(timeout = 10000)
    public void refusedArgumentOrUnserializableResultFailsTheCall() {
        Greeter greeter = DefaultServiceRefer.getServiceRefer(Greeter.class);
        // ArrayList, Integer and String lie directly in java.util or java.lang, so the list passes
        // the whitelist in both directions.
        assertEquals(Arrays.asList(1, "一"), greeter.echo(new ArrayList<>(Arrays.asList(1, "一"))));
        // 白名单外的类不反序列化
        try {
            // File is in java.io, so decoding is refused, the provider closes the connection, and
            // the proxy reports an IllegalStateException.
            greeter.echo(new File("a"));
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // GreeterImpl is not Serializable, so encoding the response fails and the connection
            // is closed.
            greeter.self();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test(expected = BindException.class)
    public void secondStartOnTakenPortFails() throws Exception {
        // The provider from startProvider still holds port, so this start gets a BindException
        // after shutting down the groups it created.
        ProviderStarter.NETTY.start("127.0.0.1", port);
    }

    @Test
    public void interfaceWithoutRemoteServiceIsRefused() {
        try {
            // The proxy call reaches the provider, whose interface check rejects Plain with an
            // IllegalArgumentException naming @RemoteService.
            DefaultServiceRefer.getServiceRefer(Plain.class).greet("张三");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("@RemoteService"));
        }
    }
}
