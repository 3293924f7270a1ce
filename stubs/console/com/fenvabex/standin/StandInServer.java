package com.fenvabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hosts https://iap-server.example and https://api.studio.example: one HTTPS
 * server on port 443 of the loopback address that the JVM's hosts file (-Djdk.net.hosts.file, made
 * per build folder) gives both names, with the build's self-signed key store (-Dstandin.keystore,
 * default target/standin.p12, password "standin").
 * Requests go by Host header + path to the {@link Endpoints}; data files live in
 * -Dstandin.data (default stubs/server-data).
 */
public final class StandInServer {

    private static final String PASSWORD = "standin";
    private static boolean started;

    /** Starts the server once per JVM; a port already bound means it is already running. */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByName("api.studio.example");
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            final Map<String, Endpoint> endpoints = Endpoints.all();
            server.createContext("/", exchange -> serve(exchange, endpoints));
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            // Started from a daemon thread so that its dispatcher thread is a daemon too and the JVM can end.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException alreadyRunning) {
            // Another JVM (or class loader) serves the port already.
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
        started = true;
    }

    /** A data file of the stand-in server. */
    public static Path dataFile(String name) {
        return Paths.get(System.getProperty("standin.data", "stubs/server-data"), name);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange, Map<String, Endpoint> endpoints) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Endpoint endpoint = endpoints.get(host + path);
            answer = endpoint == null ? null
                    : endpoint.handle(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
            if (answer == null) {
                status = 404;
                answer = "no stand-in endpoint for " + host + path;
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        boolean json = answer.startsWith("{") || answer.startsWith("[");
        exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private StandInServer() {
    }
}
