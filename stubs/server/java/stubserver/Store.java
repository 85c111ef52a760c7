/*
 * Stand-in for the company server (test/dev only, stubs/server): the in-memory data of one
 * company (domain). Every kind of item (users, teams, feeds, comments, conversations, messages,
 * folders, files, tasks, todos, wikis, notes, courses, trackers, notifications, ...) is a table of
 * records (maps) by id; sessions map a session id to a user id. Filled from seed.json at start.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

    final String domain;
    final String company;
    private final Map<String, Map<String, Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private long nextId = 1000;
    private long clock;
    private final SecureRandom random = new SecureRandom();

    private Store(String domain, String company) {
        this.domain = domain;
        this.company = company;
    }

    /** Reads seed.json (see stubs/server/seed.json for its shape). */
    @SuppressWarnings("unchecked")
    static Store fromSeed(Path seedFile) throws IOException {
        Object parsed = Json.read(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        if (!(parsed instanceof Map))
            throw new IOException("seed file is not a JSON object: " + seedFile);
        Map<String, Object> seed = (Map<String, Object>) parsed;
        Store store = new Store(Json.text(seed.getOrDefault("domain", "acme")), Json.text(seed.getOrDefault("company", "Acme")));
        long now = System.currentTimeMillis();
        // seeded items are dated back in time, the first the oldest
        store.clock = now - 3_600_000L;
        for (Map.Entry<String, Object> entry : seed.entrySet()) {
            if (!(entry.getValue() instanceof List))
                continue;
            for (Object item : (List<Object>) entry.getValue()) {
                // an item with age_days is dated that many days back
                if (item instanceof Map && ((Map<?, ?>) item).get("age_days") != null)
                    ((Map<String, Object>) item).put("created_at", now - num(((Map<?, ?>) item).remove("age_days")) * 86_400_000L);
                if (item instanceof Map)
                    store.add(entry.getKey(), new LinkedHashMap<>((Map<String, Object>) item));
            }
        }
        store.clock = 0;
        return store;
    }

    long now() {
        if (clock > 0) {
            clock += 60_000L;
            return clock;
        }
        return System.currentTimeMillis();
    }

    Map<String, Map<String, Object>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    Map<String, Object> get(String kind, String id) {
        if (id == null)
            return null;
        return table(kind).get(id);
    }

    /** Adds a record; it gets an id (a number, unless it has one), created_at and updated_at. */
    Map<String, Object> add(String kind, Map<String, Object> record) {
        Object id = record.get("id");
        if (id == null || Json.text(id).isEmpty()) {
            id = nextId++;
            record.put("id", id);
        } else if (id instanceof Number && ((Number) id).longValue() >= nextId) {
            nextId = ((Number) id).longValue() + 1;
        }
        long time = now();
        record.putIfAbsent("created_at", time);
        record.put("updated_at", time);
        table(kind).put(Json.text(record.get("id")), record);
        return record;
    }

    void touch(Map<String, Object> record) {
        record.put("updated_at", now());
    }

    Map<String, Object> remove(String kind, String id) {
        return table(kind).remove(id);
    }

    /** The records of a kind that pass the test, newest change first. */
    List<Map<String, Object>> list(String kind, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : table(kind).values())
            if (test == null || test.test(record))
                out.add(record);
        out.sort((a, b) -> Long.compare(num(b.get("updated_at")), num(a.get("updated_at"))));
        return out;
    }

    /** The first record of a kind whose field equals the value (ignoring case). */
    Map<String, Object> find(String kind, String field, String value) {
        for (Map<String, Object> record : table(kind).values())
            if (Json.text(record.get(field)).equalsIgnoreCase(value))
                return record;
        return null;
    }

    String newSession(String userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder session = new StringBuilder();
        for (byte b : bytes)
            session.append(String.format("%02x", b));
        sessions.put(session.toString(), userId);
        return session.toString();
    }

    Map<String, Object> sessionUser(String session) {
        if (session == null)
            return null;
        return get("users", sessions.get(session));
    }

    void endSession(String session) {
        sessions.remove(session);
    }

    boolean hasSession(String userId) {
        return sessions.containsValue(userId);
    }

    static long num(Object value) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            return Long.parseLong(Json.text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list field of a record (created when missing), holding ids as text. */
    @SuppressWarnings("unchecked")
    static List<String> ids(Map<String, Object> record, String field) {
        Object value = record.get(field);
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<Object>) value)
                list.add(Json.text(item));
        } else if (value != null && !Json.text(value).isEmpty()) {
            for (String part : Json.text(value).split(","))
                list.add(part.trim());
        }
        record.put(field, list);
        return list;
    }
}
