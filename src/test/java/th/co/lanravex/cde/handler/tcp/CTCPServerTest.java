/*
 * Checks that CTCPServer forwards raw socket bytes to an HTTP endpoint and writes the reply body
 * back to the client. A JDK HttpServer on loopback acts as the target. forward() starts the server
 * on its own thread and sets the static port and thread fields that exchange() and the tests then
 * read, so forward() must run before exchange(). Each exchange opens a new connection, sends its
 * bytes and reads until the server closes the socket.
 */
package th.co.lanravex.cde.handler.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class CTCPServerTest {

    static HttpServer http;
    static CTCPServer forwarder;
    static Thread thread;
    static int port;

    /** The transfer side: /reverse answers the posted bytes reversed, /fail answers 500. */
    @BeforeAll
    public static void start() throws Exception {
        // Port 0 lets the system choose a free loopback port for the target.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/reverse", exchange -> {
            byte[] body = new StringBuilder(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .reverse().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        http.start();
    }

    @AfterAll
    public static void stop() {
        http.stop(0);
    }

    static CTCPServer forward(String path) throws Exception {
        // A free port is found by binding and releasing it, so the forwarder can bind it
        // afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CTCPServer server = new CTCPServer(port, 4, 5, CTCPHandler.class.getName(),
                "http://127.0.0.1:" + http.getAddress().getPort() + path);
        thread = new Thread(server);
        thread.start();
        return server;
    }

    static String exchange(String request) throws Exception {
        // The server thread may not be listening yet, so connecting is tried up to 51 times, 100
        // ms apart, which is about 5 seconds.
        for (int tries = 0; ; tries++) {
            try (Socket client = new Socket("127.0.0.1", port)) {
                client.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().flush();
                // readAllBytes returns only once the server closes the connection, so the reply is
                // everything written before the close.
                return new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException notYetListening) {
                if (tries == 50) {
                    throw notYetListening;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void forwardsTheBytesAndWritesTheReplyBack() throws Exception {
        CTCPServer server = forward("/reverse");
        assertEquals("olleh", exchange("hello"));
        // A second connection shows the server keeps accepting after the first exchange.
        assertEquals("ylper dnoces", exchange("second reply"));
        server.stop();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aFailingTransferClosesTheClientWithoutReply() throws Exception {
        CTCPServer server = forward("/fail");
        // When the target answers 500, the client sees the connection closed with no bytes, so the
        // read gives an empty string.
        assertEquals("", exchange("hello"));
        server.stop();
    }

    @Test
    public void aPortInUseEndsTheServerAndShutsItsPool() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            // The port is still held by busy, so run() is called directly on the test thread and
            // is expected to return with the pool shut down.
            CTCPServer server = new CTCPServer(busy.getLocalPort(), 1, 0, CTCPHandler.class.getName(), "http://127.0.0.1:1/");
            server.run();
            assertTrue(server.threadPool.isShutdown());
        }
    }
}
