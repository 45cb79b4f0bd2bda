/*
 * Runs the RPC provider on Netty. Each connection decodes serialized RpcRequest objects, checking
 * every class name against a whitelist before loading it. It then calls the named method, on a
 * separate worker group, on the Spring bean of the requested interface, and writes back an
 * RpcResponse holding either the result or the exception. Only interfaces marked @RemoteService
 * are served. NETTY is the single constant, setMaxWorkThread takes effect only for later calls to
 * start, and start returns once the port is bound or shuts its three groups down if binding fails.
 */
package com.ralvalor.platform.rpc.provider;

import com.ralvalor.platform.microservice.spring.SpringBeanUtil;
import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.platform.rpc.bean.RpcRequest;
import com.ralvalor.platform.rpc.bean.RpcResponse;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程服务提供者启动器：接收调用，由Spring中该接口的实现执行，返回结果或异常
 */
public enum ProviderStarter {
    NETTY;

    private static final Logger logger = LoggerFactory.getLogger(ProviderStarter.class);

    /** 允许反序列化的类（及其数组）：基本类型，java.lang、java.util、java.math、java.time包中的类，本平台的类 */
    private static final Pattern ALLOWED_CLASSES = Pattern.compile("\\[*([ZBCSIJFD]|boolean|byte|char|short|int|long|float|double"
            + "|L?(java\\.(lang|util|math|time)\\.[^.]+|com\\.ralvalor\\..+);?)");

    /**
     * It is volatile so that a value set on one thread is seen by start on another. It is read
     * only when start builds the worker group.
     */
    private volatile int maxWorkThread = 100;

    /**
     * 设置最大工作线程数
     */
    public ProviderStarter setMaxWorkThread(int maxWorkThread) {
        this.maxWorkThread = maxWorkThread;
        return this;
    }

    /**
     * 在host:port上启动服务，绑定成功后返回
     *
     * @throws BindException 端口已被占用
     */
    public void start(String host, int port) throws BindException, InterruptedException {
        // The context class loader is captured here, so decoding on Netty's I/O threads resolves
        // classes as the starting thread would.
        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        final EventLoopGroup ioGroup = new NioEventLoopGroup();
        // Invocations run on this group instead of the I/O threads, so a slow service method does
        // not hold up socket reads. The group has maxWorkThread executors.
        final EventExecutorGroup workGroup = new DefaultEventExecutorGroup(maxWorkThread);
        ServerBootstrap bootstrap = new ServerBootstrap().group(bossGroup, ioGroup)
                .channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ObjectEncoder(),
                                new ObjectDecoder(Integer.MAX_VALUE, whitelist(ClassResolvers.cacheDisabled(loader))));
                        ch.pipeline().addLast(workGroup, new InvokeHandler());
                    }
                });
        try {
            // sync waits for the bind and rethrows its failure, such as a BindException when the
            // port is taken.
            bootstrap.bind(host, port).sync();
        } catch (Exception e) {
            bossGroup.shutdownGracefully();
            ioGroup.shutdownGracefully();
            workGroup.shutdownGracefully();
            // BindException and InterruptedException pass through as declared, and any other
            // failure is wrapped with the address.
            if (e instanceof BindException || e instanceof InterruptedException) {
                throw e;
            }
            throw new IllegalStateException("RPC服务启动失败：" + host + ":" + port, e);
        }
        logger.info("RPC服务已启动：{}:{}，最大工作线程数：{}", host, port, maxWorkThread);
    }

    /**
     * 只解析白名单中的类；其余的抛出SecurityException（ClassNotFoundException会使ObjectInputStream改用默认方式加载）
     */
    private static ClassResolver whitelist(final ClassResolver resolver) {
        return className -> {
            // Any number of leading [ marks an array, followed by a primitive letter or keyword,
            // or by a class name optionally written as L...; directly in java.lang, java.util,
            // java.math or java.time, or anywhere under com.ralvalor. Because [^.]+ allows no dot,
            // subpackages are excluded. For example, java.util.ArrayList and [Ljava.lang.String;
            // match, while java.util.concurrent.Foo and java.io.File do not.
            if (!ALLOWED_CLASSES.matcher(className).matches()) {
                throw new SecurityException("不允许反序列化的类：" + className);
            }
            return resolver.resolve(className);
        };
    }

    /**
     * 执行远程调用
     */
    private static class InvokeHandler extends SimpleChannelInboundHandler<RpcRequest> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, RpcRequest request) {
            RpcResponse response;
            try {
                // A service method's own exception arrives wrapped in InvocationTargetException
                // and is unwrapped, so the caller gets the original. Any other failure, such as a
                // missing method or a refused interface, is sent as it is.
                response = new RpcResponse(invoke(request), null);
            } catch (InvocationTargetException e) {
                response = new RpcResponse(null, e.getTargetException());
            } catch (Exception e) {
                response = new RpcResponse(null, e);
            }
            // 结果或异常不能序列化时交由exceptionCaught关闭连接，调用方随即得到连接已关闭的异常
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // 请求不能解码（如含白名单外的类）或结果不能编码时关闭连接
            logger.warn("RPC请求处理失败，关闭连接：{}", ctx.channel().remoteAddress(), cause);
            ctx.close();
        }

        private Object invoke(RpcRequest request) throws Exception {
            Class<?> service = request.getServiceInterface();
            // A request naming a class that is not an interface, or has no @RemoteService, is
            // refused before any method lookup or bean access.
            if (!service.isInterface() || !service.isAnnotationPresent(RemoteService.class)) {
                throw new IllegalArgumentException("不是远程服务接口（缺少@RemoteService）：" + service.getName());
            }
            // getMethod needs the exact parameter types that were sent, which also tells overloads
            // apart. The target is the Spring bean of the interface type.
            Method method = service.getMethod(request.getMethodName(), request.getParameterTypes());
            return method.invoke(SpringBeanUtil.getBean(service), request.getArgs());
        }
    }
}
