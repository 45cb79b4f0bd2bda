/*
 * Runs ProviderDemo in a child JVM, waits for its port, then runs both consumer demos and expects
 * the provider's output to contain the greeting twice.
 */
package com.ralvalor.platform.demo.rpc.provider;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;
import java.util.Scanner;

import org.junit.Test;

public class ConsumerDemoTest {

    /** 提供者在子进程中运行，类路径不含本模块，以加载007的applicationContext.xml */
    @Test
    public void bothConsumersReachTheProvider() throws Exception {
        // Rebuilds the classpath without entries under this module's target directory, giving each
        // kept entry a trailing separator.
        String cp = "", target = new File("target").getAbsolutePath();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            cp += entry.startsWith(target) ? "" : entry + File.pathSeparator;
        }
        Process provider = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", cp, ProviderDemo.class.getName())
                .redirectErrorStream(true).start();
        StringBuffer output = new StringBuffer();
        // The thread drains the merged output into a StringBuffer, which is synchronized, so the
        // main thread can read it while lines are still being appended.
        new Thread(() -> {
            Scanner in = new Scanner(provider.getInputStream(), "UTF-8");
            while (in.hasNextLine()) {
                output.append(in.nextLine()).append('\n');
            }
        }).start();
        try {
            // Polls port 8080 every 100 ms for about 30 seconds; if the port never opens, the
            // consumers run anyway.
            for (int i = 0; i < 300 && !connects(); i++) {
                Thread.sleep(100);
            }
            ConsumerDemo.main(new String[0]);
            ConsumerDemoForSpring.main(new String[0]);
            int count = 0;
            for (int i = 0; i < 100 && count < 2; i++, Thread.sleep(100)) {
                // split with limit -1 keeps trailing empty pieces, so the piece count minus one is
                // the number of greetings.
                count = output.toString().split("你好，张三！", -1).length - 1;
            }
            assertEquals(output.toString(), 2, count);
        } finally {
            provider.destroy();
        }
    }

    private static boolean connects() {
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
