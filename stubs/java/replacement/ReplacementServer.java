/*
 * Replacement server: stands in, on this machine's loopback, for the outside servers whose placeholder hosts
 * (*.example) the app's URLs name. The JVM resolves those hosts to the loopback address -Dreplacement.ip
 * (127.0.0.1 by default) through the hosts file stubs/hosts, which the build writes into target/hosts with
 * that address (-Djdk.net.hosts.file), and trusts the server's self-signed certificate through
 * -Djavax.net.ssl.trustStore, so the URL literals of the code stay as they are. Plain HTTP listens on port 80,
 * HTTPS on 443. Each part of the app adds its endpoints in registerAll(); they store what they receive under
 * storage() and answer from it.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

    /** One endpoint. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    /** What an endpoint receives and how it answers. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String host;
        public final String path;
        private byte[] body;

        Request(HttpExchange exchange, String host) {
            this.exchange = exchange;
            this.host = host;
            this.path = exchange.getRequestURI().getPath();
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                body = readAll(exchange.getRequestBody());
            }
            return body;
        }

        /** Query parameters, and for a form post or a multipart post its fields too. */
        public Map<String, String> params() throws IOException {
            Map<String, String> map = parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                map.putAll(parseForm(new String(body(), StandardCharsets.UTF_8)));
            }
            for (Part part : parts()) {
                if (part.fileName == null) {
                    map.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
            return map;
        }

        /** The parts of a multipart/form-data body, in order; none for any other body. */
        public List<Part> parts() throws IOException {
            List<Part> parts = new ArrayList<Part>();
            String type = header("Content-Type");
            Matcher boundary = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary == null || !type.startsWith("multipart/") || !boundary.find()) {
                return parts;
            }
            String delimiter = "--" + boundary.group(1);
            String text = new String(body(), StandardCharsets.ISO_8859_1);
            int start = text.indexOf(delimiter);
            while (start >= 0) {
                int headEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + delimiter, headEnd);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                parts.add(new Part(attribute(head, "name"), attribute(head, "filename"), Arrays.copyOfRange(body(), headEnd + 4, next)));
                start = next + 2;
            }
            return parts;
        }

        private static String attribute(String head, String name) {
            Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        public void reply(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }

        public void reply(int status, String contentType, String text) throws IOException {
            reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void json(String json) throws IOException {
            reply(200, "application/json; charset=utf-8", json);
        }
    }

    /** One part of a multipart body: a field (fileName null) or a file. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public static final int HTTP_PORT = Integer.getInteger("replacement.http.port", 80);
    public static final int HTTPS_PORT = Integer.getInteger("replacement.https.port", 443);

    private static ReplacementServer running;

    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    private final List<Closeable> services = new ArrayList<Closeable>();
    private final File storage;
    private HttpServer http;
    private HttpsServer https;

    private ReplacementServer(File storage) {
        this.storage = storage;
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized ReplacementServer start() throws IOException {
        if (running == null) {
            File dir = new File(System.getProperty("replacement.storage", "target/replacement-storage"));
            ReplacementServer server = new ReplacementServer(dir);
            server.registerAll();
            server.listen();
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            for (Closeable service : running.services) {
                try {
                    service.close();
                } catch (IOException ignored) {
                }
            }
            running = null;
        }
    }

    public static synchronized ReplacementServer get() {
        return running;
    }

    /** Where the endpoints keep what they receive. */
    public File storage(String part) {
        File dir = new File(storage, part);
        dir.mkdirs();
        return dir;
    }

    /**
     * Routes host + path to a handler; a null host serves the path on every host, a path ending in "/*" every file of
     * that folder on the host.
     */
    public void route(String host, String path, Handler handler) {
        routes.put((host == null ? "*" : host) + path, handler);
    }

    /** A service of its own (a TCP port, say) that stops with the server. */
    public void addService(Closeable service) {
        services.add(service);
    }

    private void registerAll() {
        CoreEndpoints.register(this);
        HttpEndpoints.register(this);
        VoiceEndpoints.register(this);
        CollectorEndpoints.register(this);
        WebEndpoints.register(this);
        ReportEndpoints.register(this);
        ChannelEndpoints.register(this);
        ActiveEndpoints.register(this);
        CloudEndpoints.register(this);
    }

    private void listen() throws IOException {
        InetAddress loopback = InetAddress.getByName(System.getProperty("replacement.ip", "127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
        https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(host + path);
        if (handler == null) {
            handler = routes.get("*" + path);
        }
        if (handler == null) {
            handler = routes.get(host + path.substring(0, path.lastIndexOf('/') + 1) + "*");
        }
        Request request = new Request(exchange, host);
        try {
            if (handler == null) {
                request.reply(404, "text/plain", "no endpoint " + host + path);
            } else {
                handler.handle(request);
            }
        } catch (RuntimeException e) {
            request.reply(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            char[] password = System.getProperty("replacement.keystore.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(System.getProperty("replacement.keystore", "target/replacement.jks"));
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("replacement server certificate: " + e, e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** JSON text of a map whose values are strings, numbers, booleans, lists and maps of the same. */
    public static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement server on " + System.getProperty("replacement.ip", "127.0.0.1") + ":" + HTTP_PORT + " and :" + HTTPS_PORT);
        Thread.currentThread().join();
    }
}
