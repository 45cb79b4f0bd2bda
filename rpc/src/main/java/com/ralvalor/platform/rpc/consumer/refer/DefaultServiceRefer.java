/*
 * Client side of the RPC. getServiceRefer returns a JDK dynamic proxy for an interface, and each
 * non-Object call on it becomes an RpcRequest sent to ServicePool's default service as it is at
 * call time. Each call opens a new Netty connection on a shared daemon event loop group, writes
 * the request with Java object serialization, waits for one RpcResponse, then closes the channel.
 * A remote exception is rethrown to the caller as is; otherwise the remote result is returned.
 */
package com.ralvalor.platform.rpc.consumer.refer;

import com.ralvalor.platform.rpc.bean.RpcRequest;
import com.ralvalor.platform.rpc.bean.RpcResponse;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * 远程服务引用：生成接口的代理，每次调用发往调用时ServicePool的默认服务
 */
public class DefaultServiceRefer {

    /**
     * Zero threads lets Netty choose its default count, and daemon threads keep the group from
     * holding the JVM open.
     */
    private static final EventLoopGroup group = new NioEventLoopGroup(0,
            new DefaultThreadFactory("rpc-consumer", true));

    /**
     * 获取远程服务接口的代理
     */
    @SuppressWarnings("unchecked")
    public static <T> T getServiceRefer(final Class<T> serviceInterface) {
        return (T) Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
                (proxy, method, args) -> {
                    // equals, hashCode and toString are answered locally, so they never reach the
                    // network.
                    if (method.getDeclaringClass() == Object.class) {
                        return invokeObjectMethod(proxy, method, args, serviceInterface);
                    }
                    RpcResponse response = call(ServicePool.getDefaultService(), new RpcRequest(serviceInterface,
                            method.getName(), method.getParameterTypes(), args));
                    if (response.getException() != null) {
                        // A checked exception that the interface method does not declare reaches
                        // the caller wrapped in UndeclaredThrowableException, as with any JDK
                        // proxy.
                        throw response.getException();
                    }
                    return response.getResult();
                });
    }

    private static Object invokeObjectMethod(Object proxy, Method method, Object[] args, Class<?> serviceInterface) {
        switch (method.getName()) {
            case "equals":
                // Identity equality: two proxies for the same interface are equal only if they are
                // the same object.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // The only other Object method a proxy dispatches is toString, so it lands here.
                return "远程服务代理：" + serviceInterface.getName();
        }
    }

    private static RpcResponse call(Service service, RpcRequest request) throws Exception {
        if (null == service) {
            throw new IllegalStateException("未设置远程服务地址（ServicePool.setDefaultService）");
        }
        // Completed by whichever comes first of a response, a disconnect or an error; later
        // completions are ignored.
        final CompletableFuture<RpcResponse> future = new CompletableFuture<>();
        // Response classes are resolved with the interface's class loader, with class caching
        // disabled.
        final ClassLoader loader = request.getServiceInterface().getClassLoader();
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Integer.MAX_VALUE as the decoder's maximum object size puts no practical
                        // limit on frame size.
                        ch.pipeline().addLast(new ObjectEncoder(),
                                new ObjectDecoder(Integer.MAX_VALUE, ClassResolvers.cacheDisabled(loader)),
                                new SimpleChannelInboundHandler<RpcResponse>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, RpcResponse msg) {
                                        future.complete(msg);
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        // If the server closes without replying, the waiting call
                                        // fails instead of blocking forever; once a response has
                                        // arrived, this has no effect.
                                        future.completeExceptionally(new IllegalStateException("远程服务连接已关闭"));
                                    }

                                    @Override
                                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                        future.completeExceptionally(cause);
                                        ctx.close();
                                    }
                                });
                    }
                });
        // sync() blocks until connected. A failed connect throws here, before the try, so there is
        // no channel to close.
        Channel channel = bootstrap.connect(service.getAddr(), service.getPort()).sync().channel();
        try {
            channel.writeAndFlush(request).sync();
            // Blocks with no timeout until the future completes.
            return future.get();
        } catch (ExecutionException e) {
            // Unwrapping lets the caller see the original exception, such as the
            // IllegalStateException for a closed connection. A cause that is not an Exception,
            // such as an Error, stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            // Closed on every path, so each call uses exactly one connection.
            channel.close();
        }
    }
}
