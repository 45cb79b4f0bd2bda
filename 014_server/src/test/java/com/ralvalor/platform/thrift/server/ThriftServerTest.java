/*
 * Starts a ThriftServer in each ThriftServerMode on a free local port with one service registered
 * as echo. It calls that service over a raw socket with hand-written binary-protocol messages
 * instead of generated stubs. ECHO reads the call's struct and replies with the string it found,
 * while call writes the request, retries until the port opens and returns the reply's first
 * string. The thread-pool mode is called without framing and every other mode through
 * TFramedTransport. A server built around a single processor refuses registerService.
 */
package com.ralvalor.platform.thrift.server;

import static org.junit.Assert.assertEquals;

import com.ralvalor.platform.thrift.server.config.ThriftConfig;
import com.ralvalor.platform.thrift.server.config.ThriftServerMode;

import java.net.ServerSocket;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;

public class ThriftServerTest {

    /** 回显第一个字符串参数 */
    private static final TProcessor ECHO = new TProcessor() {
        @Override
        public void process(TProtocol in, TProtocol out) throws TException {
            TMessage msg = in.readMessageBegin();
            in.readStructBegin();
            String text = null;
            TField field;
            // Every field is read as a string, so the request may carry only string fields. With
            // several fields, the last one wins.
            while ((field = in.readFieldBegin()).type != TType.STOP) {
                text = in.readString();
                in.readFieldEnd();
            }
            in.readStructEnd();
            in.readMessageEnd();
            // The reply reuses the call's name and seqid so the client can match it, and it sends
            // the text back in field 0.
            out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
            writeText(out, (short) 0, text);
            out.writeMessageEnd();
            out.getTransport().flush();
        }
    };

    /**
     * Writes a struct with one string field under the given id, followed by STOP. The request uses
     * id 1 and the reply uses id 0.
     */
    private static void writeText(TProtocol out, short id, String text) throws TException {
        out.writeStructBegin(new TStruct("echo"));
        out.writeFieldBegin(new TField("text", TType.STRING, id));
        out.writeString(text);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    /**
     * Binding port 0 lets the system pick a free port, which is released when the socket closes
     * and then handed to the server.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String call(int port, boolean framed, String text) throws Exception {
        TTransport transport = new TSocket("127.0.0.1", port);
        if (framed) {
            transport = new TFramedTransport(transport);
        }
        // The server starts on another thread, so opening is retried every 100 ms. After 52 failed
        // tries, about 5 seconds, the last exception is rethrown.
        for (int i = 0; ; i++) {
            try {
                transport.open();
                break;
            } catch (Exception e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
        try {
            // TMultiplexedProtocol prefixes the message name with "echo" and a separator, so the
            // server routes the call to the service registered under that name.
            TProtocol protocol = new TMultiplexedProtocol(new TBinaryProtocol(transport), "echo");
            protocol.writeMessageBegin(new TMessage("echo", TMessageType.CALL, 1));
            writeText(protocol, (short) 1, text);
            protocol.writeMessageEnd();
            transport.flush();
            // Reads only up to the first field's string, and closing the transport in finally
            // discards the rest of the reply.
            protocol.readMessageBegin();
            protocol.readStructBegin();
            protocol.readFieldBegin();
            return protocol.readString();
        } finally {
            transport.close();
        }
    }

    @Test
    public void servesRegisteredServiceInEveryMode() throws Exception {
        for (ThriftServerMode mode : ThriftServerMode.values()) {
            ThriftConfig config = new ThriftConfig();
            config.setPort(freePort());
            config.setServerMode(mode);
            final ThriftServer server = ThriftServer.build(config).registerService("echo", ECHO);
            // start runs on its own thread, and stop in finally ends the server before the next
            // mode starts on a new port.
            new Thread(server::start).start();
            try {
                // Only the thread-pool mode is reached without framing. Using the wrong transport
                // would leave the call unanswered.
                boolean framed = mode != ThriftServerMode.SERVER_MODE_THREAD_POOL;
                assertEquals(mode.name, "hello", call(config.getPort(), framed, "hello"));
            } finally {
                server.stop();
            }
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void registerServiceRefusedOnPlainProcessor() throws Exception {
        // The expected exception comes from registerService, and stop in finally still runs before
        // JUnit checks it.
        ThriftServer server = ThriftServer.build(freePort(), ECHO);
        try {
            server.registerService("echo", ECHO);
        } finally {
            server.stop();
        }
    }
}
