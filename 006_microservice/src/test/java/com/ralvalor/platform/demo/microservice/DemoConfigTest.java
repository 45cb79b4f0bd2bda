/*
 * Starts the demo microservice with DemoConfig and checks two effects of startup: the h2 user
 * table holds two seeded users, and the HTTP endpoint answers a call to the test method.
 */
package com.ralvalor.platform.demo.microservice;

import static org.junit.Assert.assertEquals;

import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.demo.microservice.operator.User;
import com.ralvalor.platform.microservice.core.MicroService;
import com.ralvalor.platform.microservice.db.Dao;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

public class DemoConfigTest {

    @Test
    public void startFillsUserTableAndServesTestOperator() throws Exception {
        MicroService.me().init(new DemoConfig());

        // Ordering by id fixes the row order, so index 0 is amy aged 30 and index 1 is ben aged
        // 32.
        List<User> users = Dao.use("h2").queryForList(User.class, "select * from user order by id");
        assertEquals(2, users.size());
        assertEquals("amy", users.get(0).getName());
        assertEquals(Integer.valueOf(30), users.get(0).getAge());
        assertEquals("ben", users.get(1).getName());
        assertEquals(Integer.valueOf(32), users.get(1).getAge());

        int port = PropKit.use("microservice.properties").getInt("http.port");
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write("{\"method\":\"test\"}".getBytes("UTF-8"));
        }
        // The status is checked before the body is read, so an error status fails here and not as
        // an IOException from getInputStream.
        assertEquals(200, conn.getResponseCode());
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            // TestOperator 返回 null
            assertEquals("null", in.next());
        }
    }
}
