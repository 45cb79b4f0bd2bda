package com.ralvalor.platform.rpc.provider;

import com.ralvalor.platform.microservice.spring.SpringBeanUtil;
import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.platform.rpc.bean.RpcRequest;
import com.ralvalor.platform.rpc.bean.RpcResponse;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程服务提供者启动器：接收调用，由Spring中该接口的实现执行，返回结果或异常
 */
public enum ProviderStarter {
    NETTY;

    private static final Logger logger = LoggerFactory.getLogger(ProviderStarter.class);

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
        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        final EventLoopGroup ioGroup = new NioEventLoopGroup();
        final EventExecutorGroup workGroup = new DefaultEventExecutorGroup(maxWorkThread);
        ServerBootstrap bootstrap = new ServerBootstrap().group(bossGroup, ioGroup)
                .channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ObjectEncoder(),
                                new ObjectDecoder(Integer.MAX_VALUE, ClassResolvers.cacheDisabled(loader)));
                        ch.pipeline().addLast(workGroup, new InvokeHandler());
                    }
                });
        try {
            bootstrap.bind(host, port).sync();
        } catch (Exception e) {
            bossGroup.shutdownGracefully();
            ioGroup.shutdownGracefully();
            workGroup.shutdownGracefully();
            if (e instanceof BindException || e instanceof InterruptedException) {
                throw e;
            }
            throw new IllegalStateException("RPC服务启动失败：" + host + ":" + port, e);
        }
        logger.info("RPC服务已启动：{}:{}，最大工作线程数：{}", host, port, maxWorkThread);
    }

    /**
     * 执行远程调用
     */
    private static class InvokeHandler extends SimpleChannelInboundHandler<RpcRequest> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, RpcRequest request) {
            RpcResponse response;
            try {
                response = new RpcResponse(invoke(request), null);
            } catch (InvocationTargetException e) {
                response = new RpcResponse(null, e.getTargetException());
            } catch (Exception e) {
                response = new RpcResponse(null, e);
            }
            ctx.writeAndFlush(response);
        }

        private Object invoke(RpcRequest request) throws Exception {
            Class<?> service = request.getServiceInterface();
            if (!service.isInterface() || !service.isAnnotationPresent(RemoteService.class)) {
                throw new IllegalArgumentException("不是远程服务接口（缺少@RemoteService）：" + service.getName());
            }
            Method method = service.getMethod(request.getMethodName(), request.getParameterTypes());
            return method.invoke(SpringBeanUtil.getBean(service), request.getArgs());
        }
    }
}
