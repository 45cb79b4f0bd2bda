/*
 * Implements HelloService by printing a greeting with the given name to standard output.
 */
package com.ralvalor.platform.demo.rpc.provider.service;

public class HelloServiceImpl implements HelloService {
    @Override
    public void sayHello(String username) {
        // A null username prints as "null".
        System.out.println(String.format("你好，%s！", username));
    }
}
