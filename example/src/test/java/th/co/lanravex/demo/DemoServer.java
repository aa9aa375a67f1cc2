package th.co.lanravex.demo;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Deploys a web app folder in Jetty 10 as the container does: the engine's listeners, filter and
 * servlet are found by annotation scanning of the engine jar.
 */
public class DemoServer {

    final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    final CookieManager cookies = new CookieManager();
    final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

    final WebAppContext context;

    public DemoServer(String webapp) throws Exception {
        context = new WebAppContext(webapp, "/");
        context.addConfiguration(new AnnotationConfiguration());
        // the application's classes are the web app's own, as WEB-INF/classes would be; the
        // engine's classes stay shared with the test so that it can read their state
        context.setExtraClasspath("target/classes");
        context.setParentLoaderPriority(true);
        context.setAttribute(MetaInfConfiguration.CONTAINER_JAR_PATTERN, ".*/cde-[^/]*\\.jar$");
        server.setHandler(context);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
    }

    /** Sends a request; headers come as name, value pairs. */
    public HttpResponse<String> send(String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url(path)));
        if (headers.length > 0) {
            request.headers(headers);
        }
        if (body != null) {
            request.POST(HttpRequest.BodyPublishers.ofString(body));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public void stop() throws Exception {
        server.stop();
    }
}
