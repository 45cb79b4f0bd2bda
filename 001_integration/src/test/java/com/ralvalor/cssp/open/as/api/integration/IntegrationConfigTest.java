/*
 * Starts the service once through MicroService with IntegrationConfig, then checks that the
 * thrift, RPC and HTTP entry points return the same codes for the same inputs. Host and ports come
 * from system.properties. Each channel is tried with a good signature, a bad one, an unknown app
 * and a blank field.
 */
package com.ralvalor.cssp.open.as.api.integration;

import static org.junit.Assert.assertEquals;

import com.ralvalor.cssp.open.as.api.rpc.service.bean.RequestBean;
import com.ralvalor.cssp.open.as.api.thrift.service.AsService;
import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.core.MicroService;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;

public class IntegrationConfigTest {

    /**
     * The expected 0 results depend on this value matching the secret configured for app demo and
     * the data hello.
     */
    private static final String SIGNATURE = "LSAv2JacO6NPoZVtZ0y+jLpCXPhrY8eGQf0ZnTUOCJ0=";

    /**
     * Posts the JSON body to /verify and reads the first integer of the response as the result
     * code; a non-2xx status makes getInputStream throw.
     */
    private static int http(int port, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/verify").openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return in.nextInt();
        }
    }

    private static RequestBean rpcRequest(String appId, String signData, String signature) {
        RequestBean request = new RequestBean();
        request.setAppId(appId);
        request.setSignData(signData);
        request.setSignature(signature);
        return request;
    }

    @Test
    public void verifiesOverThriftRpcAndHttp() throws Exception {
        MicroService.me().init(new IntegrationConfig());
        Prop prop = PropKit.use("system.properties");

        // thrift：服务在线程中启动，等待端口就绪
        TTransport transport = new TFramedTransport(new TSocket("127.0.0.1", prop.getInt("thrift.port")));
        // Retries every 100 ms because thrift starts in its own thread. When the attempt with i at
        // 51 fails, after 52 tries and about five seconds of sleeping, the last error is rethrown.
        for (int i = 0; !transport.isOpen(); i++) {
            try {
                transport.open();
            } catch (Exception e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
        try {
            AsService.Client client = new AsService.Client(new TBinaryProtocol(transport));
            assertEquals(0, client.verify("demo", "s1", "q1", "hello", SIGNATURE));
            assertEquals(100002, client.verify("demo", "s1", "q1", "hello", "bad"));
            assertEquals(100001, client.verify("nobody", "s1", "q1", "hello", SIGNATURE));
            assertEquals(100000, client.verify("demo", "s1", "q1", "", SIGNATURE));
        } finally {
            transport.close();
        }

        // Points the default RPC consumer at host and rpc.port before the proxy is obtained, so
        // calls go to this process.
        Service service = new Service();
        service.setAddr(prop.get("host"));
        service.setPort(prop.getInt("rpc.port"));
        ServicePool.setDefaultService(service);
        com.ralvalor.cssp.open.as.api.rpc.service.AsService rpc =
                DefaultServiceRefer.getServiceRefer(com.ralvalor.cssp.open.as.api.rpc.service.AsService.class);
        assertEquals(0, rpc.verify(rpcRequest("demo", "hello", SIGNATURE)));
        assertEquals(100002, rpc.verify(rpcRequest("demo", "hello", "bad")));
        assertEquals(100001, rpc.verify(rpcRequest("nobody", "hello", SIGNATURE)));
        // A signature of a single space counts as blank, not as a wrong signature.
        assertEquals(100000, rpc.verify(rpcRequest("demo", "hello", " ")));
        assertEquals(100000, rpc.verify(null));

        int httpPort = prop.getInt("http.port");
        assertEquals(0, http(httpPort, "{\"appId\":\"demo\",\"signData\":\"hello\",\"signature\":\"" + SIGNATURE + "\"}"));
        assertEquals(100002, http(httpPort, "{\"appId\":\"demo\",\"signData\":\"hello\",\"signature\":\"bad\"}"));
        assertEquals(100001, http(httpPort, "{\"appId\":\"nobody\",\"signData\":\"hello\",\"signature\":\"x\"}"));
        // Omitting appId from the JSON gives 100000, so a missing field is treated the same as a
        // blank one.
        assertEquals(100000, http(httpPort, "{\"signData\":\"hello\",\"signature\":\"x\"}"));
    }
}
