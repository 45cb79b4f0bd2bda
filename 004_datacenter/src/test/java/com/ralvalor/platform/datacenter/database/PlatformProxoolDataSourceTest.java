/*
 * Checks that PlatformProxoolDataSource builds its pool from XML held in the system property KEY
 * in place of the proxool.xml resource, and that reDefine later replaces the pool settings.
 */
package com.ralvalor.platform.datacenter.database;

import static org.junit.Assert.assertEquals;

import com.ralvalor.platform.datacenter.database.PlatformProxoolDataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Scanner;

import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.springframework.core.io.ClassPathResource;

public class PlatformProxoolDataSourceTest {

    private static String xml() throws Exception {
        try (InputStream in = new ClassPathResource("proxool.xml").getInputStream();
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes next() return the whole stream as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static int maxConnections() throws Exception {
        return ProxoolFacade.getConnectionPoolDefinition("ralvalor").getMaximumConnectionCount();
    }

    @Test
    public void poolFromStaticValueThenReDefined() throws Exception {
        String original = xml();
        // Turns every >10< text node into >7<; the test then reads 7 back as the maximum
        // connection count of the ralvalor pool.
        System.setProperty(PlatformProxoolDataSource.KEY, original.replace(">10<", ">7<"));
        try {
            PlatformProxoolDataSource ds = new PlatformProxoolDataSource(new ClassPathResource("proxool.xml"));
            ds.setUrl("ralvalor");
            try (Connection conn = ds.getConnection()) {
                assertEquals("MySQL", conn.getMetaData().getDatabaseProductName());
            }
            assertEquals(7, maxConnections());
        } finally {
            // Clearing the property and redefining from the file restores the pool to 10 for the
            // check below and for later tests.
            System.clearProperty(PlatformProxoolDataSource.KEY);
            PlatformProxoolDataSource.reDefine(original);
        }
        assertEquals(10, maxConnections());
    }
}
