/*
 * Stand-in for the company server (test/dev only, stubs/server): one answer, a status and a JSON
 * body. The app's decoder wants "data" to be an object, and reads an error from {"error":{"message"}}.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    final int status;
    final Object body;
    String contentType = "application/json; charset=utf-8";

    Reply(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    /** {"data": data} with status 200. */
    static Reply data(Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return new Reply(200, body);
    }

    /** {"data": {key: value}} with status 200. */
    static Reply data(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data(data);
    }

    static Reply ok() {
        return data("status", "success");
    }

    /** {"error": {"message": message, "status": status}} */
    static Reply error(int status, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        error.put("status", String.valueOf(status));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        return new Reply(status, body);
    }

    static Reply notFound(String what) {
        return error(404, what + " not found");
    }
}
