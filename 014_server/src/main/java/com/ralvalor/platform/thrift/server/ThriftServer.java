/*
 * Wraps an Apache Thrift TServer so callers get a ready server from a static build call, register
 * named services, then block in start. Every build overload ends in the private constructor, which
 * stores the config and processor and at once creates the server socket and the TServer for the
 * configured mode. Only instances holding a TMultiplexedProcessor, which build(int) and
 * build(ThriftConfig) supply, accept registerService, and each registered name is kept for the
 * banner that start logs. start serves on the calling thread until stop is called, so stop has to
 * come from another thread.
 */
package com.ralvalor.platform.thrift.server;

import com.ralvalor.platform.thrift.server.config.ThriftConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TNonblockingServerTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransportFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简述 Thrift Server的创建、服务注册及服务器的启动/停止 详述 通过本类对TServer进行封装 + 以便在统一方式下创建及管理thrift服务
 * <p/>
 * <pre>
 * 使用：
 *  1.构造ThriftServer实例
 *      1.1 通过ThriftConfig构造：{@link ThriftServer#build(ThriftConfig)}
 *      1.2 通过监听端口（其余值使用默认值）构造：{@link ThriftServer#build(int)}
 *      1.3 通过服务（注册多个服务业务实现类{@link TProcessor}）构造:{@link ThriftServer#build(int, TProcessor)}
 *  2.业务服务注册
 *      2.1 通过{@link ThriftServer#registerService(String, TProcessor)}， [说明：服务注册必须在启动服务之前]
 *  3.启动服务
 *      3.1 启动服务 {@link ThriftServer#start()}
 *      【thriftServer.start() 是一个阻塞方法，如果需要在同一个JVM内执行其它任务，
 *        需要考虑通过线程启动服务】
 * </pre>
 *
 */
public class ThriftServer {
    private static Logger logger = LoggerFactory
            .getLogger(ThriftServer.class);
    /**
     * The processor handed to every server mode; registerService can add to it only when it is a
     * TMultiplexedProcessor.
     */
    private TProcessor processor;

    /**
     * 简述 通过一个监听端口创建ThriftServer实例，并注册一个可以分发多个服务的处理器 详述 其余参数使用默认值，ThriftServer的服务分发使用{@link
     * TMultiplexedProcessor} 通过调用{@link
     * ThriftServer#registerService(String, TProcessor)} 注册多个真实的业务服务 <pre>
     * 效果等同于：
     *      ThriftServer.build(ThriftConfig config) +
     *          ThriftServer.registerService(String, TProcessor)
     * </pre>
     *
     * @param port 监听端口
     * @return 服务实例
     */
    public static ThriftServer build(int port) throws TTransportException {
        // A fresh config keeps every other ThriftConfig default (server name DEFAULT_THRIFT, 10
        // selector threads, 50 workers) and replaces only the port. Delegating to
        // build(ThriftConfig) then supplies a multiplexed processor, so registerService works on
        // the result.
        ThriftConfig config = new ThriftConfig();
        config.setPort(port);
        return ThriftServer.build(config);
    }

    /**
     * 简述 通过一个监听端口创建ThriftServer实例，并注册处理器 详述 通过指定 任意一个TProcessor
     * 比如{@link org.apache.thrift.TMultiplexedProcessor}，这样便可以将多个服务业务统一注册到这个Processor
     * <pre>
     * 效果等同于：
     *      ThriftServer.build(ThriftConfig config, TProcessor processor)
     * </pre>
     *
     * @param port      监听端口
     * @param processor 任意一个TProcessor实例
     * @return 服务实例
     */
    public static ThriftServer build(int port, TProcessor processor)
            throws TTransportException {
        // Unlike build(int), the processor is used as given; if it is not a TMultiplexedProcessor,
        // a later registerService call throws.
        ThriftConfig config = new ThriftConfig();
        config.setPort(port);
        return ThriftServer.build(config, processor);
    }

    /**
     * 简述 通过一个ThriftConfig创建ThriftServer实例，并注册一个可以分发多个服务的处理器
     *
     * @param config 服务配置 {@link ThriftConfig}
     * @return 服务实例
     */
    public static ThriftServer build(ThriftConfig config)
            throws TTransportException {
        // A null config is replaced by an all-defaults one instead of failing, which gives a
        // server on port 6666.
        if (null == config) {
            config = new ThriftConfig();
        }
        return new ThriftServer(config, new TMultiplexedProcessor());
    }

    /**
     * 简述 通过一个ThriftConfig创建ThriftServer实例，并注册处理器 详述 可以通过指定 任意一个TProcessor
     * 比如{@link org.apache.thrift.TMultiplexedProcessor}，这样便可以将多个服务业务统一注册到这个Processor
     *
     * @param config    服务配置 {@link ThriftConfig}
     * @param processor 任意一个TProcessor实例
     * @return 服务实例
     */
    public static ThriftServer build(ThriftConfig config, TProcessor processor)
            throws TTransportException {
        // Null config is handled the same way; the processor is not checked and is passed through
        // unchanged.
        if (null == config) {
            config = new ThriftConfig();
        }
        return new ThriftServer(config, processor);
    }

    /**
     * Assigned in every branch of createServer, so it is non-null once construction returns.
     */
    private TServer server = null;

    private final ThriftConfig config;

    //==========================================================================================================//
    //  分割线  强制通过build() 构造ThriftServer实例（请看上面4个重载的build方法）                                                  //
    //==========================================================================================================//
    private ThriftServer(ThriftConfig config, TProcessor processor)
            throws TTransportException {
        // Both fields must be set before createServer, which reads them. The socket is opened
        // during construction, so a port that cannot be bound makes the build call throw
        // TTransportException rather than start.
        this.config = config;
        this.processor = processor;
        createServer();
    }

    /**
     * 通过配置信息config创建对应的thrift server
     *
     * @throws org.apache.thrift.transport.TTransportException
     */
    private void createServer() throws TTransportException {
        TNonblockingServerTransport serverTransport;
        // The mode picks both the server type and the framing. The nonblocking and default
        // branches wrap connections in TFramedTransport, while thread-pool mode uses the plain
        // socket transport, so clients must use the framing of the chosen mode.
        switch (config.getServerMode()) {
            case SERVER_MODE_NONBLOCKING:
                TNonblockingServerSocket tnbSocketTransport = new TNonblockingServerSocket(
                        config.getPort());
                TNonblockingServer.Args tnbArgs = new TNonblockingServer.Args(
                        tnbSocketTransport);
                tnbArgs.processor(processor);
                tnbArgs.transportFactory(new TFramedTransport.Factory());
                tnbArgs.protocolFactory(new TBinaryProtocol.Factory());
                server = new TNonblockingServer(tnbArgs);
                break;
            // In thread-pool mode, maxWorkerThreads caps the pool at workerThreadNum, 50 by
            // default; listerThreadNum is not used here.
            case SERVER_MODE_THREAD_POOL:
                TServerSocket serverSocket = new TServerSocket(
                        config.getPort());
                TThreadPoolServer.Args threadPoolServerArgs = new TThreadPoolServer.Args(
                        serverSocket);
                threadPoolServerArgs.processor(processor);
                threadPoolServerArgs.maxWorkerThreads(config.getWorkerThreadNum());
                threadPoolServerArgs
                        .protocolFactory(new TBinaryProtocol.Factory());
                server = new TThreadPoolServer(threadPoolServerArgs);
                break;
            // Any other mode, including the ThriftConfig default SERVER_MODE_THREADEDSELECTOR,
            // builds a TThreadedSelectorServer.
            default:
                // TNonblockingServerTransport
                serverTransport = new TNonblockingServerSocket(
                        config.getPort());
                TTransportFactory transportFactory = new TFramedTransport.Factory();
                TThreadedSelectorServer.Args tArgs = new TThreadedSelectorServer.Args(
                        serverTransport);

                tArgs.processor(processor);
                // With default config this gives 10 selector threads from listerThreadNum and 50
                // worker threads. No protocol factory is set, so the Args default applies.
                tArgs.selectorThreads(config.getListerThreadNum()).workerThreads(config.getWorkerThreadNum())
                        .transportFactory(transportFactory);
                server = new TThreadedSelectorServer(tArgs);
                break;
        }
    }

    //==========================================================================================================//
    //  分割线        以下为服务注册：{@link #processor}必须是 {@link TMultiplexedProcessor}                                   //
    //==========================================================================================================//
    private List<String> services = new ArrayList<String>();
    /**
     * Text of the UnsupportedOperationException thrown by registerService, naming the two build
     * overloads whose caller-supplied processor may not be multiplexed.
     */
    private final String msg = "以下情况不可以调用该方法：\n1.通过build(int port, TProcessor processor)构造的thrift服务且processor不是TMultiplexedProcessor\n" +
            "2.通过build(ThriftConfig config, TProcessor processor)构造的thrift服务且processor不是TMultiplexedProcessor\n";

    /**
     * 简述 ThriftServer 服务注册 详述 需要将多个thrift业务服务一个个注册到本服务器中 说明 服务注册必须在{@link ThriftServer#start()}执行之前
     *
     * @param serviceName      业务服务名
     * @param serviceProcessor 业务实现类转换成的Processor
     * @return 当前注册的服务实例
     */
    public ThriftServer registerService(String serviceName, TProcessor serviceProcessor) {
        // Only a TMultiplexedProcessor can route calls by service name, so any other processor
        // makes this method throw before anything is recorded.
        if (!(processor instanceof TMultiplexedProcessor)) {
            throw new UnsupportedOperationException(msg);
        }
        TMultiplexedProcessor multiplexedProcessor = (TMultiplexedProcessor) processor;
        multiplexedProcessor.registerProcessor(serviceName, serviceProcessor);
        // The name is kept only for the startup banner; registering the same name twice leaves two
        // entries in this list.
        services.add(serviceName);
        return this;
    }

    /**
     * SLF4J template with four placeholders, which start fills in order: server name, port, mode
     * name and the registered service names.
     */
    private String serverInfo =
            "\n\n \t**********************************************\n " +
                    "\t   \t----{}----\n \t   \tlisten Port: {}\n \t   \tserver mode: {}\n " +
                    "\t  ================支持的业务服务================\n \t   {}\n" +
                    " \t**********************************************\n";

    //==========================================================================================================//
    //  分割线             对象方法                                                                              //
    //==========================================================================================================//

    /**
     * 简述 启动 TServer 详述 说明 该方法是阻塞执行，执行成功之后当前线程无其它命令输出
     */
    public void start() {
        // Service names are joined with a newline and an indent so each appears on its own banner
        // line; with no services registered, the last placeholder is empty.
        logger.info(serverInfo, config.getServerName(), config.getPort(), config.getServerMode().name,
                StringUtils.join(services, "\n\t   "));
        // Blocks the calling thread while serving and returns only once serving ends, for example
        // after stop.
        server.serve();
    }

    /**
     * 简述 停止 TServer 详述
     * <p/>
     * <pre>
     *  通过：{@link org.apache.thrift.server.TServer#stop()} 停止服务器
     *      打印日志：停止thrift服务器
     * </pre>
     */
    public void stop() {
        logger.info("停止thrift服务器");
        // Tells the TServer to stop, which lets the thread blocked in start return.
        server.stop();
    }

}
