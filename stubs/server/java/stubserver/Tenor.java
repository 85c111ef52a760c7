/*
 * Stand-in for the GIF search service the chat's GIF picker calls (test/dev only, stubs/server):
 * its v1 API at https://api.tenor.com/v1/trending and /v1/search. It holds a small catalogue of
 * GIF images drawn at start and answers as the service does:
 *   GET /v1/trending?limit=N&pos=P          -> every GIF of the catalogue, from P, at most N
 *   GET /v1/search?q=WORDS (or tag=WORDS)   -> those whose title or tags hold the words, paged alike
 *   {"results":[{"id","title","tags","media":[{"nanogif":{"url","dims"},"gif":{"url","dims"}}]}],"next":"P"}
 *   GET /media/<id>/nanogif.gif, /media/<id>/gif.gif -> the images (a small and a larger one)
 *
 * The app calls the service by its name on port 443, and each test JVM runs its own stand-in, so
 * it listens on 443 at the first loopback address that is free (127.0.0.2, 127.0.0.3, ...);
 * StubServer.writeHostsFile maps the name to that address and its certificate carries the name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class Tenor {

    static final String HOST = "api.tenor.com";

    /** The catalogue: id, title, tags, colour (RGB) of its picture. */
    private static final Object[][] CATALOGUE = {
            {"1", "Thumbs up", "thumbs up, ok, yes, great", 0x2E7D32},
            {"2", "Waving hello", "hello, hi, wave, welcome", 0x1565C0},
            {"3", "Party time", "party, celebrate, happy, congrats", 0xAD1457},
            {"4", "Coffee break", "coffee, break, morning", 0x6D4C41},
            {"5", "Thank you", "thanks, thank you, grateful", 0xEF6C00},
            {"6", "Facepalm", "facepalm, oops, fail", 0x6A1B9A},
    };

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    private Tenor(HttpsServer server) {
        this.server = server;
        for (Object[] gif : CATALOGUE) {
            images.put(gif[0] + "/nanogif.gif", picture(32, (Integer) gif[3]));
            images.put(gif[0] + "/gif.gif", picture(96, (Integer) gif[3]));
        }
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on port 443 at the first free loopback address, with the given TLS context; null when none is free. */
    static Tenor start(SSLContext context) {
        byte[] address;
        try {
            address = InetAddress.getByName("127.0.0.1").getAddress();
        } catch (IOException e) {
            return null;
        }
        for (int last = 2; last < 255; last++) {
            address[3] = (byte) last;
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(address), 443), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(context));
                return new Tenor(server);
            } catch (IOException e) {
                // taken by another JVM's stand-in (or 443 not open to this user): the next one
            }
        }
        return null;
    }

    /** The address it listens at, as the hosts file names it. */
    String address() {
        return server.getAddress().getAddress().getHostAddress();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        StubServer.readPairs(exchange.getRequestURI().getRawQuery(), query);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/media/") && images.containsKey(path.substring(7))) {
            body = images.get(path.substring(7));
            type = "image/gif";
        } else if (path.equals("/v1/trending") || path.equals("/v1/search")) {
            String words = path.equals("/v1/search") ? query.getOrDefault("q", query.getOrDefault("tag", "")) : "";
            body = Json.write(results(words.trim().toLowerCase(Locale.ROOT), query)).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = Json.write(Json.map("error", "Not found: " + path)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** The catalogue's GIFs that hold every word (all of them for none), from pos, at most limit. */
    private Map<String, Object> results(String words, Map<String, String> query) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] gif : CATALOGUE) {
            String text = (gif[1] + ", " + gif[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words.split("\\s+"))
                all &= text.contains(word);
            if (all)
                found.add(gif);
        }
        int pos = number(query.get("pos"), 0);
        int limit = number(query.get("limit"), 20);
        List<Object> page = new ArrayList<>();
        for (int i = pos; i < found.size() && page.size() < limit; i++) {
            String id = (String) found.get(i)[0];
            page.add(Json.map("id", id, "title", found.get(i)[1], "tags", List.of(((String) found.get(i)[2]).split(", ")),
                    "media", List.of(Json.map(
                            "nanogif", Json.map("url", "https://" + HOST + "/media/" + id + "/nanogif.gif", "dims", List.of(32, 32)),
                            "gif", Json.map("url", "https://" + HOST + "/media/" + id + "/gif.gif", "dims", List.of(96, 96))))));
        }
        int next = pos + page.size();
        return Json.map("results", page, "next", next < found.size() ? String.valueOf(next) : "0");
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /**
     * A size x size GIF: a disc of the colour on white. Written with 8-bit codes (LZW code size 7,
     * a clear code every 100 pixels so the code width never grows), which any decoder reads.
     */
    static byte[] picture(int size, int rgb) {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
        gif.writeBytes(new byte[]{(byte) size, (byte) (size >> 8), (byte) size, (byte) (size >> 8), (byte) 0xF6, 0, 0});
        byte[] palette = new byte[128 * 3];
        palette[0] = palette[1] = palette[2] = (byte) 0xFF;
        palette[3] = (byte) (rgb >> 16);
        palette[4] = (byte) (rgb >> 8);
        palette[5] = (byte) rgb;
        gif.writeBytes(palette);
        gif.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, (byte) size, (byte) (size >> 8), (byte) size, (byte) (size >> 8), 0, 7});
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        float middle = (size - 1) / 2f, radius = size * 0.4f;
        for (int i = 0; i < size * size; i++) {
            if (i % 100 == 0)
                codes.write(128);
            float dx = i % size - middle, dy = i / size - middle;
            codes.write(dx * dx + dy * dy <= radius * radius ? 1 : 0);
        }
        codes.write(129);
        byte[] data = codes.toByteArray();
        for (int from = 0; from < data.length; from += 255) {
            int length = Math.min(255, data.length - from);
            gif.write(length);
            gif.write(data, from, length);
        }
        gif.writeBytes(new byte[]{0, 0x3B});
        return gif.toByteArray();
    }
}
