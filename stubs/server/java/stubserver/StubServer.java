/*
 * Stand-in for the company server (test/dev only, stubs/server). Not part of the app.
 *
 * Serves https://<domain>.<suffix>:<port>/api/... on 127.0.0.1 with a certificate it makes for
 * itself at start (keytool -genkeypair into a temporary PKCS12 keystore), keeping users,
 * sessions, feeds, chats, teams, files, tasks, to-dos, wikis, notes, courses, trackers and
 * notifications in memory (see Store, Api); it starts from stubs/server/seed.json.
 *
 * The app reaches it by its settings alone: preferences domain=<domain>, server_url=<suffix>:<port>,
 * and a JVM that resolves <domain>.<suffix> through a hosts file (-Djdk.net.hosts.file=<file>,
 * see writeHostsFile) and trusts the certificate (installTrust, or -Djavax.net.ssl.trustStore).
 *
 * Standalone: java -cp <classes>:<gson.jar> stubserver.StubServer [--port N] [--seed file]
 *   [--suffix engage.test] [--hosts file] [--truststore file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

    public static final String DEFAULT_SUFFIX = "engage.test";
    private static final String STORE_PASSWORD = "changeit";

    private final Store store;
    private final Api api;
    private final String suffix;
    private HttpsServer server;
    private PushSocket push;
    private Tenor tenor;
    private ExecutorService executor;
    private Path keyStore;
    private int port;

    private StubServer(Store store, String suffix) {
        this.store = store;
        this.suffix = suffix;
        this.api = new Api(store, this);
    }

    /** Starts on a free port with stubs/server/seed.json (found from the working directory). */
    public static StubServer start() throws Exception {
        return start(0, defaultSeed(), DEFAULT_SUFFIX);
    }

    /**
     * Starts the server.
     *
     * @param port   0 for a free port
     * @param seed   the seed file
     * @param suffix the name the domains sit under (server_url without the port)
     */
    public static StubServer start(int port, Path seed, String suffix) throws Exception {
        StubServer stub = new StubServer(Store.fromSeed(seed), suffix);
        stub.listen(port);
        return stub;
    }

    /** stubs/server/seed.json under the working directory (the project root) or its parents. */
    public static Path defaultSeed() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path seed = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(seed))
                return seed;
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    private void listen(int wantedPort) throws Exception {
        keyStore = makeKeyStore();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        push = new PushSocket(store, api, host());
        push.listen();
        tenor = Tenor.start(context);
    }

    /** A self-signed certificate for <domain>.<suffix>, *.<suffix>, <suffix>, localhost, 127.0.0.1 and the GIF service. */
    private Path makeKeyStore() throws IOException, InterruptedException {
        Path dir = Files.createTempDirectory("stub-server-tls");
        Path file = dir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String san = "SAN=dns:" + store.domain + "." + suffix + ",dns:*." + suffix + ",dns:" + suffix
                + ",dns:localhost,ip:127.0.0.1,dns:" + Tenor.HOST;
        List<String> command = new ArrayList<>(List.of(keytool, "-genkeypair", "-noprompt", "-alias", "stub-server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD,
                "-dname", "CN=" + store.domain + "." + suffix + ", O=Stub Server", "-ext", san));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0)
            throw new IOException("keytool failed: " + output);
        file.toFile().deleteOnExit();
        dir.toFile().deleteOnExit();
        return file;
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
        if (push != null)
            push.stop();
        if (tenor != null)
            tenor.stop();
    }

    public int port() {
        return port;
    }

    /** Pushes a stanza to the given users' apps that are connected to the push socket. */
    void push(java.util.Collection<String> userIds, String stanza) {
        if (push != null)
            push.sendTo(userIds, stanza);
    }

    /** Hands a chat message stored from httpsMessaging to the conversation's other members online, as the push socket hands its own. */
    void handOn(String userId, String stanza, Map<String, Object> stored) {
        if (push != null)
            push.handOn(userId, stanza, stored);
    }

    /** The port of the push socket (plain TCP on 127.0.0.1; the app reaches it at host()). */
    public int pushPort() {
        return push.port();
    }

    /** The company domain of the seed, e.g. "acme": the app's `domain` preference. */
    public String domain() {
        return store.domain;
    }

    /** The app's `server_url` preference, e.g. "engage.test:43817" ("engage.test" on port 443). */
    public String serverUrl() {
        return port == 443 ? suffix : suffix + ":" + port;
    }

    /** The company host as the app keeps it (login's domain_url): "acme.engage.test:43817". */
    public String domainUrl() {
        return store.domain + "." + serverUrl();
    }

    /** The host the app calls, e.g. "acme.engage.test". */
    public String host() {
        return store.domain + "." + suffix;
    }

    /** Takes the service down for maintenance (every API call answers 503 Service_Down) or brings it back. */
    public void maintenance(boolean down) {
        api.maintenance = down;
    }

    /** How many requests so far were "VERB path?query" lines containing the text (query as a map's toString). */
    public int requestsCount(String text) {
        synchronized (api.received) {
            return (int) api.received.stream().filter(line -> line.contains(text)).count();
        }
    }

    /** The texts of the mails the service sent to the address (such as the vault's code), newest first. */
    public List<String> mailsTo(String address) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> mail : store.list("mails", m -> address.equals(Json.text(m.get("to")))))
            texts.add(Json.text(mail.get("body")));
        return texts;
    }

    /** https://acme.engage.test:PORT/api/ */
    public String apiBase() {
        return "https://" + domainUrl() + "/api/";
    }

    /** The PKCS12 keystore that holds the certificate; it also serves as a trust store. */
    public Path trustStorePath() {
        return keyStore;
    }

    public String trustStorePassword() {
        return STORE_PASSWORD;
    }

    public String trustStoreType() {
        return "PKCS12";
    }

    /**
     * Makes this JVM trust the server's certificate (and only it): the default SSLContext and
     * HttpsURLConnection's default socket factory are replaced, and javax.net.ssl.trustStore*
     * are set for code that builds its own context from them.
     */
    public void installTrust() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            trust.load(in, STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Copies the keystore to a fixed path (for -Djavax.net.ssl.trustStore=... of another JVM). */
    public Path copyTrustStore(Path target) throws IOException {
        if (target.getParent() != null)
            Files.createDirectories(target.getParent());
        Files.copy(keyStore, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    /**
     * Writes a hosts file mapping localhost and <domain>.<suffix> (plus extra names, such as the
     * sign-up host) to 127.0.0.1, and the GIF service's name to its stand-in (see Tenor), for
     * -Djdk.net.hosts.file=<file>. The JVM reads the property once, at its first name lookup, and
     * the file at each lookup: give the flag at JVM start and write the file before the first
     * lookup of these names.
     */
    public Path writeHostsFile(Path file, String... extraNames) throws IOException {
        writeHostsFile(file, store.domain, suffix, extraNames);
        if (tenor != null)
            Files.write(file, (tenor.address() + " " + Tenor.HOST + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        return file;
    }

    /** As above, without a running server (the names are known from the seed beforehand). */
    public static Path writeHostsFile(Path file, String domain, String suffix, String... extraNames) throws IOException {
        StringBuilder text = new StringBuilder("127.0.0.1 localhost\n");
        text.append("127.0.0.1 ").append(domain).append('.').append(suffix).append('\n');
        text.append("127.0.0.1 ").append(suffix).append('\n');
        for (String name : extraNames)
            text.append("127.0.0.1 ").append(name).append('\n');
        if (file.toAbsolutePath().getParent() != null)
            Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    // ------------------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = readCall(exchange);
            synchronized (store) {
                reply = api.answer(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        byte[] bytes = reply.body instanceof byte[] ? (byte[]) reply.body
                : reply.body instanceof String ? ((String) reply.body).getBytes(StandardCharsets.UTF_8)
                : Json.write(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private Call readCall(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.verb = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        path = path.replaceAll("/+", "/");
        if (path.startsWith("/api/"))
            path = path.substring(5);
        else if (path.startsWith("/"))
            path = path.substring(1);
        call.path = path;
        String host = exchange.getRequestHeaders().getFirst("Host");
        call.host = host == null ? "" : host;
        String name = call.host.contains(":") ? call.host.substring(0, call.host.indexOf(':')) : call.host;
        call.domain = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        readPairs(exchange.getRequestURI().getRawQuery(), call.query);

        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("_felix_session_id"))
                    call.sessionId = pair[1].trim();
            }
        }
        if (call.sessionId == null && call.query.get("_felix_session_id") != null)
            call.sessionId = call.query.get("_felix_session_id");

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        call.rawBody = body.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        call.contentType = type == null ? "" : type;
        String text = new String(call.rawBody, StandardCharsets.UTF_8).trim();
        if (call.contentType.startsWith("multipart/")) {
            // uploads: read by the upload handler
        } else if (text.startsWith("{")) {
            Object parsed = Json.read(text);
            if (parsed instanceof Map) {
                Map<String, Object> json = (Map<String, Object>) parsed;
                call.params.put("_body", json);
                Object inner = json.containsKey("ms_request") ? json.get("ms_request") : json;
                if (inner instanceof Map) {
                    for (Map.Entry<String, Object> entry : ((Map<String, Object>) inner).entrySet()) {
                        call.params.put(entry.getKey(), entry.getValue());
                        if (entry.getValue() instanceof Map)
                            for (Map.Entry<String, Object> nested : ((Map<String, Object>) entry.getValue()).entrySet())
                                call.params.putIfAbsent(nested.getKey(), nested.getValue());
                    }
                }
                for (Map.Entry<String, Object> entry : json.entrySet())
                    call.params.putIfAbsent(entry.getKey(), entry.getValue());
            }
        } else if (!text.isEmpty()) {
            Map<String, String> form = new LinkedHashMap<>();
            readPairs(text, form);
            call.params.putAll(form);
        }
        return call;
    }

    static void readPairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] parts = pair.split("=", 2);
            String key = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
            into.put(key, value);
        }
    }

    // ------------------------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path seed = null;
        String suffix = DEFAULT_SUFFIX;
        Path hosts = null;
        Path trust = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--seed": seed = Paths.get(args[i + 1]); break;
                case "--suffix": suffix = args[i + 1]; break;
                case "--hosts": hosts = Paths.get(args[i + 1]); break;
                case "--truststore": trust = Paths.get(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServer stub = start(port, seed != null ? seed : defaultSeed(), suffix);
        if (hosts != null)
            stub.writeHostsFile(hosts);
        if (trust != null)
            stub.copyTrustStore(trust);
        System.out.println("stub server: " + stub.apiBase());
        System.out.println("  preferences: domain=" + stub.domain() + " server_url=" + stub.serverUrl());
        System.out.println("  trust store: " + (trust != null ? trust : stub.trustStorePath()) + " (PKCS12, password "
                + STORE_PASSWORD + ")");
        if (hosts != null)
            System.out.println("  hosts file: " + hosts + " (-Djdk.net.hosts.file=" + hosts.toAbsolutePath() + ")");
        System.out.println("  curl -k --resolve " + stub.host() + ":" + stub.port() + ":127.0.0.1 " + stub.apiBase() + "login.json ...");
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }

}
