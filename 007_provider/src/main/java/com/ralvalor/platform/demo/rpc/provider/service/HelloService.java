/*
 * RemoteService-annotated interface with one void method that accepts a name.
 */
package com.ralvalor.platform.demo.rpc.provider.service;

import com.ralvalor.platform.rpc.RemoteService;

@RemoteService
public interface HelloService {

    void sayHello(String name);
}
