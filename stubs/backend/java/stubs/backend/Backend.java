// Stand-in for the app's backend hosts (api.*.example) and maps.googleapis.com: one server on 127.0.0.1,
// http on port 80 and https on port 443, dispatching on the path whatever the host.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static final String STARTED = "stub.backend.started";
    private static final String LOCK = "stubs.backend.Backend.start";

    private Backend() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    // Idempotent across class loaders: the lock is an interned string literal (one per JVM), the guard a system
    // property, and a port in use counts as already running.
    public static void start() {
        synchronized (LOCK) {
            if (System.getProperty(STARTED) != null) return;
            // servers created from a daemon thread get daemon dispatcher threads, so a test JVM can exit
            FutureTask<Void> task = new FutureTask<>(() -> {
                bind();
                return null;
            });
            Thread t = new Thread(task, "stub-backend-start");
            t.setDaemon(true);
            t.start();
            try {
                task.get();
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in backend failed to start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    private static void bind() throws Exception {
        File dataDir = new File(System.getProperty("stub.data.dir", "stubs/backend/data"));
        Api api = new Api(dataDir);
        HttpHandler handler = ex -> serve(api, ex);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", handler);
            http.setExecutor(pool);
            http.start();
        } catch (BindException e) {
            System.err.println("Stand-in backend: port 80 in use, taken as already running");
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(dataDir)));
            https.createContext("/", handler);
            https.setExecutor(pool);
            https.start();
        } catch (BindException e) {
            System.err.println("Stand-in backend: port 443 in use, taken as already running");
        }
    }

    private static SSLContext tls(File dataDir) throws Exception {
        File dir = new File(System.getProperty("stub.keys.dir", "target/stub-keys"));
        File keys = new File(dir, "backend.jks");
        if (!keys.exists()) {
            String script = new File(dataDir.getParentFile(), "make-keys.sh").getPath();
            new ProcessBuilder("sh", script, dir.getPath()).inheritIO().start().waitFor();
        }
        char[] password = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(KeyStore.getInstance(keys, password), password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(Api api, HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            synchronized (api) {
                body = api.handle(ex.getRequestURI().getPath(), p, ex.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (Api.Fail f) {
            code = f.code;
            body = Api.map("status", "false", "message", f.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            body = Api.map("status", "false", "message", String.valueOf(e));
        }
        byte[] out = Api.json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // query strings and form bodies alike; empty pairs (as in "?&uid=") are skipped
    private static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
