/*
 * Registers a loopback endpoint as ServicePool's default service in the constructor, then main
 * gets a HelloService reference and calls sayHello on it, so the constructor must run first.
 */
package com.ralvalor.platform.demo.rpc.provider;

import com.ralvalor.platform.demo.rpc.provider.service.HelloService;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;

/**
 * 调用远程服务demo
 */
public class ConsumerDemo {
	
	/**
	 * Only the side effect on ServicePool matters; main discards the instance.
	 */
	public ConsumerDemo(){
		Service service = new Service();
		service.setAddr("127.0.0.1");
		service.setPort(8080);
		ServicePool.setDefaultService(service);
	}

	public static void main(String[] args) {
		new ConsumerDemo();//设置默认服务地址
		
		HelloService helloService = DefaultServiceRefer.getServiceRefer(HelloService.class);//得到代理类
		helloService.sayHello("张三");
		
	}

}
