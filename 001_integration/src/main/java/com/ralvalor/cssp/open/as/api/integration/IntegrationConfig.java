/*
 * Starts two listeners for the unified authentication API in one process: a Netty RPC provider on
 * host and rpc.port, then a Thrift server on thrift.port. The RPC provider is started first, on
 * the calling thread. The Thrift server follows on its own thread. A bind or interrupt failure
 * during RPC start, or any exception while starting Thrift, ends the JVM with exit status 0.
 */
package com.ralvalor.cssp.open.as.api.integration;

import com.ralvalor.cssp.open.as.api.AbstractConfig;
import com.ralvalor.cssp.open.as.api.integration.thrift.AsServiceImpl;
import com.ralvalor.cssp.open.as.api.thrift.service.AsService;
import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.microservice.core.MicroService;
import com.ralvalor.platform.rpc.provider.ProviderStarter;
import com.ralvalor.platform.thrift.server.ThriftServer;

import java.net.BindException;

import org.apache.thrift.TProcessor;

/**
 * 统一认证接口RPC、thrift服务启动
 */
public class IntegrationConfig extends AbstractConfig {
	@Override
	protected void init(Prop systemProp) {
		//RPC
		String host = systemProp.get("host");
		int rpcPort = systemProp.getInt("rpc.port");
		// Falls back to 100 worker threads when rpc.maxWorkThread is not set.
		int maxWorkThread = systemProp.getInt("rpc.maxWorkThread", 100);
		try {
			ProviderStarter.NETTY.setMaxWorkThread(maxWorkThread).start(host, rpcPort);
			logger.info("====>开放平台-统一认证RPC接口服务{}:{}启动成功，最大工作线程数为{}个！", host, rpcPort, maxWorkThread);
		} catch (BindException e) {
			logger.error("服务绑定异常", e.getMessage());
			System.exit(0);
		} catch (InterruptedException e) {
			logger.error("线程异常", e.getMessage());
			System.exit(0);
		}
		//Thrift
		int thriftPort = systemProp.getInt("thrift.port");
		// Runs on a separate thread so init does not wait on the Thrift server.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Wraps the Thrift-package AsServiceImpl, not the RPC implementation of the
					// same name.
					TProcessor processor = new AsService.Processor<>(new AsServiceImpl());
					ThriftServer.build(thriftPort, processor).start();
				} catch (Exception e) {
					logger.error("thrift服务启动失败", e);
					System.exit(0);
				}
			}
		}).start();
	}

	public static void main(String[] args) {
		MicroService.me().init(new IntegrationConfig());
	}
}
