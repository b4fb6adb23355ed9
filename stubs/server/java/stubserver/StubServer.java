package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in server (own code, test scope): one server for every backend host the app names. The hosts
 * resolve to its address (-Dstubserver.address, 127.0.0.1) through the hosts file it writes from
 * {@code stubs/server/hosts} where surefire's -Djdk.net.hosts.file points; it listens
 * on 443 with a certificate made at start for all of them, which it writes to the trust store that
 * surefire's -Djavax.net.ssl.trustStore names, and on 80 for the http:// addresses. State is kept in
 * memory, starting from {@code stubs/server/seed.json}; each reply is computed from the request and that
 * state. {@link #get()} starts it once per JVM.
 *
 * Routes are "host/path" (a WebSocket upgrade is answered when a listener is registered for the route),
 * or "host/path#method" for the old API, whose body is Base64 of {"method":..,"req":{..}} (or the fields beside
 * "method") and whose
 * reply is Base64 of {"status":..,"msg":..,"data":..}.
 */
public final class StubServer {

    /** One route: the request in, the reply body out. */
    public interface Route {
        String answer(Call call) throws Exception;
    }

    /** A request as the routes see it. */
    public static final class Call {
        public final RecordedRequest request;
        public final String body;
        /** For the old API: the "req" object; else the body parsed as JSON when it is JSON. */
        public final JsonObject json;
        /** For the old API: the whole decoded object (token, userId beside "req"); else as json. */
        public final JsonObject top;

        Call(RecordedRequest request, String body, JsonObject json, JsonObject top) {
            this.request = request;
            this.body = body;
            this.json = json;
            this.top = top;
        }

        public String field(String name) {
            return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
        }
    }

    private static StubServer instance;
    /** MockWebServer logs each request; the server prints its own line instead. */
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    public final Accounts accounts;
    public final IdentityChecks identityChecks;
    public final Releases releases;
    public final SdkServer sdk;
    public final Seals seals;
    public final Contracts contracts;
    public final Platform platform;
    public final PushTokens pushTokens;
    public final SealApplications sealApplications;
    public final RemoteApprovals remoteApprovals;
    public final Consoles consoles;
    public final Contacts contacts;
    public final Messages messages;
    public final Packages packages;
    public final EvidenceFiles evidenceFiles;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, WebSocketListener> sockets = new HashMap<>();
    private final List<MockWebServer> servers = new ArrayList<>();

    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        File base = new File(System.getProperty("user.dir"), "stubs/server");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(base, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        accounts = new Accounts(this, seed);
        evidenceFiles = new EvidenceFiles(this);
        remoteApprovals = new RemoteApprovals(this);
        consoles = new Consoles(this);
        identityChecks = new IdentityChecks(this);
        releases = new Releases(this, seed);
        sdk = new SdkServer(this);
        seals = new Seals(this);
        contracts = new Contracts(this, new File(base, "contracts.json"));
        platform = new Platform(this);
        pushTokens = new PushTokens(this);
        sealApplications = new SealApplications(this);
        contacts = new Contacts(this);
        messages = new Messages(this);
        packages = new Packages(this);

        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("stand-in server")
                .addSubjectAlternativeName(System.getProperty("stubserver.address", "127.0.0.1"));
        String address = System.getProperty("stubserver.address", "127.0.0.1");
        StringBuilder hosts = new StringBuilder();
        for (String line : Files.readAllLines(new File(base, "hosts").toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && !line.startsWith("#")) {
                builder.addSubjectAlternativeName(parts[1]);
                hosts.append(address).append(' ').append(parts[1]).append('\n');
            }
        }
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile != null) {
            new File(hostsFile).getParentFile().mkdirs();
            Files.write(new File(hostsFile).toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
        }
        HeldCertificate certificate = builder.build();
        writeTrustStore(certificate);
        HandshakeCertificates tls = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();

        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        };
        QUIET.setLevel(java.util.logging.Level.WARNING);
        InetAddress local = InetAddress.getByName(address);
        MockWebServer https = new MockWebServer();
        https.useHttps(tls.sslSocketFactory(), false);
        https.setDispatcher(dispatcher);
        https.start(local, 443);
        MockWebServer http = new MockWebServer();
        http.setDispatcher(dispatcher);
        http.start(local, 80);
        servers.add(https);
        servers.add(http);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (MockWebServer server : servers) {
                try {
                    server.shutdown();
                } catch (Exception ignored) {
                }
            }
        }));
    }

    private static void writeTrustStore(HeldCertificate certificate) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in server", certificate.certificate());
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray());
        }
    }

    /** Registers a route: "host/path", or "host/path#method" for the old API. */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    /** Answers a WebSocket upgrade on "host/path" with this listener. */
    public void webSocket(String key, WebSocketListener listener) {
        sockets.put(key, listener);
    }

    private MockResponse dispatch(RecordedRequest request) {
        String host = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = request.getRequestUrl().encodedPath();
        String key = host + path;
        String body = request.getBody().readUtf8();
        try {
            if (sockets.containsKey(key) && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                System.out.println("server: websocket " + key);
                return new MockResponse().withWebSocketUpgrade(sockets.get(key));
            }
            if (path.endsWith("/callingInterface")) {
                JsonObject all = JsonParser.parseString(decode(body)).getAsJsonObject();
                String method = all.get("method").getAsString();
                System.out.println("server: " + key + " " + method);
                Route route = routes.get(key + "#" + method);
                if (route == null) {
                    return new MockResponse().setResponseCode(404);
                }
                JsonObject req = all.has("req") && all.get("req").isJsonObject() ? all.getAsJsonObject("req") : all;
                return new MockResponse().setBody(encode(route.answer(new Call(request, body, req, all))));
            }
            System.out.println("server: " + request.getMethod() + " " + key);
            Route route = routes.get(key);
            if (route == null) {
                return new MockResponse().setResponseCode(404);
            }
            JsonObject json = null;
            if (body.startsWith("{")) {
                json = JsonParser.parseString(body).getAsJsonObject();
            }
            return new MockResponse().setBody(route.answer(new Call(request, body, json, json)));
        } catch (Exception e) {
            System.out.println("server: " + key + " failed: " + e);
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The last SMS or mail code any backend sent, by address (StartApp's sms: types it). */
    private static final Map<String, String> SENT_CODES = new java.util.concurrent.ConcurrentHashMap<>();

    /** A code sent by SMS or mail, printed as the phone or mailbox shows it. */
    static void sent(String channel, String to, String code) {
        SENT_CODES.put(to, code);
        System.out.println("server: " + channel + " to " + to + ": " + code);
    }

    public static String lastCode(String to) {
        return SENT_CODES.get(to);
    }

    /** The old API's reply: {"status":..,"msg":..,"data":..}; data is sent as text, as the app parses it. */
    public static String reply(String status, String msg, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("msg", msg);
        out.addProperty("data", data == null ? "" : data.toString());
        return out.toString();
    }

    public static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
