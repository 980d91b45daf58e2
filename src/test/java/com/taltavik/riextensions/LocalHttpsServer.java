/*
 * Serves canned HTTPS answers on the loopback address for tests that make real requests. The
 * constructor binds a free port, installs the shared TLS context and starts one catch-all handler.
 * Tests fill responses through respond(), build addresses with url(), read what arrived from
 * requests, and call stop() when done.
 */
package com.taltavik.riextensions;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test HTTPS server on the loopback address. Its self-signed certificate is made with keytool the
 * first time, and HttpsURLConnection's defaults in this test JVM are set to trust it (Utility
 * forces https). Answers each path registered with respond(), 404 otherwise, and records
 * "path body" for every request.
 */
public class LocalHttpsServer {
    /**
     * Static and guarded by getSslContext's class lock, so concurrent constructors build at most
     * one context.
     */
    private static SSLContext sslContext;

    public final Map<String, String> responses = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public LocalHttpsServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back later. Backlog 0 leaves
        // the queue length to the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(getSslContext()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is recorded before the lookup, so requests answered with 404 are listed
            // too. The body is decoded as UTF-8 and appended after one space.
            requests.add(path + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String body = responses.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. This is used both for a 404
            // and for an empty registered body, which still gets status 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void respond(String path, String body) {
        responses.put(path, body);
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static synchronized SSLContext getSslContext() throws Exception {
        if (sslContext == null) {
            File dir = Files.createTempDirectory("localhttps").toFile();
            File keystore = new File(dir, "server.p12");
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", "password", "-keypass", "password")
                    .redirectErrorStream(true).start();
            // The output is drained before waitFor, so a full pipe cannot stall the child process.
            readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, "password".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "password".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same keystore serves as the trust store, so the self-signed certificate vouches
            // for itself.
            tmf.init(ks);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("127.0.0.1"));
        }
        return sslContext;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
