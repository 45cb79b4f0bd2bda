/*
 * Serves Operators over HTTP with the JDK's built-in server. Every request, on any path and with
 * any method, is parsed from JSON into a RequestBean, looked up by its method name with
 * Operator.get, and answered with a JSON body. The status is 200 with the operator's result, 404
 * when no operator has that name, 500 for a ServiceException or runtime exception, and 400 when
 * the body cannot be read or mapped. Exchanges run on a cached thread pool.
 */
package com.ralvalor.platform.microservice.httpservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.platform.microservice.ServiceException;
import com.ralvalor.platform.microservice.httpservice.bean.RequestBean;
import com.ralvalor.platform.microservice.httpservice.bean.ResponseBean;
import com.ralvalor.platform.microservice.httpservice.operator.Operator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operator的HTTP服务：POST一个JSON格式的RequestBean，由其方法名对应的Operator处理，返回JSON格式的ResponseBean
 */
public class HttpService {

    private static final Logger logger = LoggerFactory.getLogger(HttpService.class);

    private static final ObjectMapper mapper = new ObjectMapper();

    private final HttpServer server;

    public HttpService(int port) throws IOException {
        // A backlog of 0 leaves the connection queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        // A cached pool gives each exchange a new or reused thread, so operators may run
        // concurrently.
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
        logger.info("Operator HTTP服务已启动，端口：{}", server.getAddress().getPort());
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object response;
        try {
            RequestBean request = mapper.readValue(exchange.getRequestBody(), RequestBean.class);
            Operator operator = Operator.get(request.getMethod());
            if (null == operator) {
                status = 404;
                response = new ResponseBean(404, "未知的方法：" + request.getMethod(), null);
            } else {
                response = operator.operate(request);
            }
        } catch (ServiceException | RuntimeException e) {
            status = 500;
            response = new ResponseBean(500, "服务异常：" + e.getMessage(), null);
        } catch (IOException e) {
            status = 400;
            response = new ResponseBean(400, "请求格式错误：" + e.getMessage(), null);
        }
        // The body is serialised before the headers are sent because sendResponseHeaders needs its
        // exact length.
        byte[] body = mapper.writeValueAsBytes(response);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
