/*
 * Configures a microservice with a Spring plugin, then launches the Netty RPC provider from
 * afterStart; main hands an instance to MicroService.me().init.
 */
package com.ralvalor.platform.demo.rpc.provider;

import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.core.MicroService;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.provider.ProviderStarter;

import java.net.BindException;

public class ProviderDemo extends MicroServiceConfig {

	@Override
	public void configPlugin(Plugins me) {
		me.add(new SpringPlugin());
	}

	@Override
	public void afterStart() {
		try {
			ProviderStarter.NETTY.start("127.0.0.1", 8080);
		} catch (BindException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		MicroService.me().init(new ProviderDemo());
	}
}
