// Stand-in for the platform's HTTP gateway servlet: /servlet/HTTPGateway/<class>/<method>[/<path info>]?<query> calls the class's static method(HTTPRequest, HTTPResponse, InputStream) for a POST body, then method(HTTPRequest, HTTPResponse), inside a method context.
package wt.httpgw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import wt.method.MethodContext;

/**
 * This stub runs its own HTTP server on the loopback address and handles each request there,
 * unlike the platform's gateway, which is a servlet that the web server runs.
 */
public class HTTPGateway {

    public static final String PATH = "/servlet/HTTPGateway/";

    private final HttpServer server;

    /** Starts the gateway on the loopback address; port 0 takes a free one. */
    public HTTPGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(PATH.length()).split("/", 3);
        Properties cgi = new Properties();
        cgi.setProperty("cgi.server_protocol", exchange.getProtocol());
        cgi.setProperty("cgi.request_method", exchange.getRequestMethod());
        cgi.setProperty("cgi.path_info", path.length > 2 ? "/" + path[2] : "");
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            cgi.setProperty("cgi.http_" + h.getKey().toLowerCase().replace('-', '_'), h.getValue().get(0));
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            cgi.setProperty("cgi.content_type", type);
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                cgi.setProperty("cgi.multipart_boundary", type.substring(b + 9).replace("\"", ""));
            }
        }
        InputStream body = exchange.getRequestBody();
        HTTPRequest request = new HTTPRequest(exchange.getRequestURI().getRawQuery(), cgi, body);
        HTTPResponse response = new HTTPResponse();
        MethodContext context = new MethodContext("HTTPGateway " + exchange.getRequestURI(), null);
        try {
            Class<?> target = Class.forName(path[0]);
            boolean called = false;
            if (exchange.getRequestMethod().equals("POST")) {
                called = call(target, path[1], new Class[] { HTTPRequest.class, HTTPResponse.class, InputStream.class }, request, response, body);
            }
            called |= call(target, path[1], new Class[] { HTTPRequest.class, HTTPResponse.class }, request, response);
            if (!called) {
                response.setStatus(404, "No method " + path[1]);
            }
        } catch (InvocationTargetException e) {
            response.setStatus(500, String.valueOf(e.getCause().getLocalizedMessage()));
        } catch (ReflectiveOperationException | ArrayIndexOutOfBoundsException e) {
            response.setStatus(404, e.toString());
        } finally {
            context.unregister();
        }
        for (Map.Entry<String, String> h : response.getHeaders().entrySet()) {
            if (!h.getKey().equalsIgnoreCase("Content-Length")) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        byte[] bytes = response.getStatus() >= 400 && response.getBody().length == 0 && response.getStatusMessage() != null
                ? response.getStatusMessage().getBytes("UTF-8") : response.getBody();
        exchange.sendResponseHeaders(response.getStatus(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean call(Class<?> target, String name, Class[] types, Object... args) throws ReflectiveOperationException {
        Method method;
        try {
            method = target.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return false;
        }
        method.invoke(null, args);
        return true;
    }
}
