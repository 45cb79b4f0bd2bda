package com.ralvalor.platform.demo.rpc.provider;

import com.ralvalor.platform.demo.rpc.provider.service.HelloService;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 调用远程服务demo
 */
public class ConsumerDemoForSpring {
	
	/**
	 * Null until the constructor assigns it.
	 */
	private static ApplicationContext ac =  null;
	
	public ConsumerDemoForSpring(){
		
		ac = new ClassPathXmlApplicationContext("applicationContext.xml");
		
		Service service = new Service();
		service.setAddr("127.0.0.1");
		service.setPort(8080);
		ServicePool.setDefaultService(service);
	}

	public static void main(String[] args) {
		new ConsumerDemoForSpring();//加载spring配置并设置默认服务地址
		
		// Lookup by type needs exactly one HelloService bean in the context.
		HelloService helloService = ac.getBean(HelloService.class);
		helloService.sayHello("张三");
		
	}

}
