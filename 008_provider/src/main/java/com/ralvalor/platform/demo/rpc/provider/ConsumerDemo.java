package com.ralvalor.platform.demo.rpc.provider;

import com.ralvalor.platform.demo.rpc.provider.service.HelloService;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;

/**
 * 调用远程服务demo
 */
public class ConsumerDemo {
	
	public ConsumerDemo(){
		Service da = new Service();
		da.setAddr("127.0.0.1");
		da.setPort(8080);
		ServicePool.setDefaultService(da);
	}

	public static void main(String[] args) {
		new ConsumerDemo();//设置默认服务地址
		
		HelloService helloService = DefaultServiceRefer.getServiceRefer(HelloService.class);//得到代理类
		helloService.sayHello("张三");
		
	}

}
