/*
 * STAND-IN for the gate's controller, a device these machines lack. It is not the controller's
 * software: it keeps a gate state and answers the app's HTTP(S) links the way a controller with a
 * SUPLA-style JSON API would.
 *
 *   java stubs/GateStub.java [port=8080] [httpsPort=8443] [move=3] [user=U pass=P]
 *                            [trust=target/gate-trust.p12] [unplugged=true]
 *
 * Links, any method (GET, PUT, PATCH, POST):
 *   /open, /close, /toggle  set the gate moving towards open or closed; it takes move seconds
 *   /sensor/open            {"connected":true,"hi":true} when fully open, "hi":false otherwise
 *   /sensor/close           {"connected":true,"hi":true} when fully closed, "hi":false otherwise
 * With unplugged=true both sensors answer {"connected":false}. With user and pass, a request
 * without that basic authorisation gets 401 and a Basic challenge. HTTPS uses a self-signed key
 * made at start with the JDK's keytool; its certificate is written to the trust store file
 * (password gatestub), for the app's run to trust through javax.net.ssl.trustStore.
 * Each request is logged on standard output.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GateStub {

    private static final String STORE_PASS = "gatestub";
    private static final Set<String> PLAIN_HEADERS = Set.of("Host", "User-agent", "Accept", "Connection",
            "Content-length", "Content-type", "Accept-encoding", "Authorization", "Cache-control", "Pragma", "Cookie", "Cookie2");

    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> options;
    private final HttpServer http;
    private final HttpsServer https;
    private boolean open = false;
    private long moveUntil = 0;

    public static void main(String[] args) throws Exception {
        GateStub stub = start(args);
        System.out.println("Gate controller stand-in: http://localhost:" + stub.port() + "  https://localhost:" + stub.httpsPort()
                + "  trust store " + stub.options.get("trust"));
    }

    public static GateStub start(String... args) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of("port", "8080", "httpsPort", "8443", "move", "3",
                "trust", "target/gate-trust.p12", "unplugged", "false"));
        for (String arg : args) {
            int eq = arg.indexOf('=');
            options.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        return new GateStub(options);
    }

    private GateStub(Map<String, String> options) throws Exception {
        this.options = options;
        http = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(options.get("port"))), 0);
        https = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(options.get("httpsPort"))), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext(options.get("trust"))));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    // keytool makes the key pair; its certificate goes to the trust store file for the client
    private static SSLContext selfSignedContext(String trustFile) throws Exception {
        File dir = Files.createTempDirectory("gatestub").toFile();
        File keyFile = new File(dir, "gate.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "gate", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyFile.getPath(), "-storepass", STORE_PASS)
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyFile)) {
            keys.load(in, STORE_PASS.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("gate", keys.getCertificate("gate"));
        File trustOut = new File(trustFile).getAbsoluteFile();
        trustOut.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(trustOut)) {
            trust.store(out, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private synchronized boolean moving() {
        return System.currentTimeMillis() < moveUntil;
    }

    private synchronized void moveTo(boolean toOpen) {
        if (toOpen == open && !moving()) return;
        open = toOpen;
        moveUntil = System.currentTimeMillis() + Long.parseLong(options.get("move")) * 1000;
    }

    private synchronized String sensor(boolean openEnd) {
        if (Boolean.parseBoolean(options.get("unplugged"))) return "{\"connected\":false}";
        boolean hi = !moving() && open == openEnd;
        return "{\"connected\":true,\"hi\":" + hi + "}";
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Headers headers = exchange.getRequestHeaders();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = headers.getFirst("Authorization");
        StringBuilder line = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        line.append(" Content-Type=").append(headers.getFirst("Content-Type"));
        headers.forEach((name, values) -> {
            if (!PLAIN_HEADERS.contains(name)) line.append(' ').append(name).append('=').append(values.get(0));
        });
        line.append(" auth=").append(auth != null).append(" body=").append(body);
        log.add(line.toString());
        System.out.println(line);

        int status = 200;
        String answer = "{\"success\":true}";
        String user = options.get("user");
        String expected = user == null ? null : "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + options.get("pass")).getBytes(StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        if (expected != null && !expected.equals(auth)) {
            status = 401;
            answer = "{\"error\":\"unauthorized\"}";
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gate\"");
        } else if (path.equals("/open")) {
            moveTo(true);
        } else if (path.equals("/close")) {
            moveTo(false);
        } else if (path.equals("/toggle")) {
            synchronized (this) {
                moveTo(!open);
            }
        } else if (path.equals("/sensor/open")) {
            answer = sensor(true);
        } else if (path.equals("/sensor/close")) {
            answer = sensor(false);
        } else {
            status = 404;
            answer = "{\"error\":\"not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
