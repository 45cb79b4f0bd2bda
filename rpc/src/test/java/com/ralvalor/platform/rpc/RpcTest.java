package com.ralvalor.platform.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.platform.rpc.provider.ProviderStarter;

import java.net.BindException;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class RpcTest {

    @RemoteService
    public interface Greeter {
        String greet(String name);
    }

    /** 没有@RemoteService标注 */
    public interface Plain {
        String greet(String name);
    }

    public static class GreeterImpl implements Greeter, Plain {
        @Override
        public String greet(String name) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("名字为空");
            }
            return "你好，" + name + "！";
        }
    }

    private static int port;

    @BeforeClass
    public static void startProvider() throws Exception {
        StaticApplicationContext ac = new StaticApplicationContext();
        ac.registerSingleton("greeter", GreeterImpl.class);
        ac.refresh();
        new SpringPlugin(ac).start();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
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

    @Test(expected = BindException.class)
    public void secondStartOnTakenPortFails() throws Exception {
        ProviderStarter.NETTY.start("127.0.0.1", port);
    }

    @Test
    public void interfaceWithoutRemoteServiceIsRefused() {
        try {
            DefaultServiceRefer.getServiceRefer(Plain.class).greet("张三");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("@RemoteService"));
        }
    }
}
