/*
 * Stand-in for the company server (test/dev only, stubs/server): one request as the handlers see it.
 * The path is the part after "/api/" (or the whole path for the upload and messaging paths);
 * params hold the query and the body: a JSON body {"ms_request":{...}} is opened, and the members
 * of maps inside ms_request (user, feed, comment, conversation, ...) are lifted to the top level
 * while the whole body stays under "_body"; a form body is read as name=value pairs.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {
    String verb;
    String path;
    /** The company of the request: the first label of the Host name ("acme" of acme.engage.test). */
    String domain;
    /** Host header as the client sent it, e.g. "acme.engage.test:8443". */
    String host;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, Object> params = new LinkedHashMap<>();
    Map<String, String> vars = new LinkedHashMap<>();
    String sessionId;
    /** The signed-in user, or null. */
    Map<String, Object> user;
    byte[] rawBody = new byte[0];
    String contentType = "";

    String var(String name) {
        return vars.get(name);
    }

    /** The first non-empty value among the names, from the query or the body, as text; "" if none. An empty object
     *  ({}) is the app's way of sending no value (JsonEncoder.getRequiredValue). */
    String param(String... names) {
        for (String name : names) {
            Object value = query.get(name);
            if (value == null || value.toString().isEmpty())
                value = params.get(name);
            if (value != null && !value.toString().isEmpty() && !"null".equals(value.toString()) && !value.equals(Map.of()))
                return Json.text(value);
        }
        return "";
    }

    boolean has(String name) {
        return query.containsKey(name) || params.containsKey(name);
    }

    /** A list parameter: a JSON array, or text split at commas. */
    List<String> list(String... names) {
        List<String> out = new ArrayList<>();
        for (String name : names) {
            Object value = params.get(name);
            if (value == null)
                value = query.get(name);
            if (value instanceof List) {
                for (Object item : (List<?>) value)
                    if (item != null && !Json.text(item).isEmpty())
                        out.add(Json.text(item));
            } else if (value != null) {
                for (String part : Json.text(value).split(","))
                    if (!part.trim().isEmpty())
                        out.add(part.trim().replace("\"", "").replace("[", "").replace("]", ""));
            }
            if (!out.isEmpty())
                break;
        }
        return out;
    }

    String userId() {
        return user == null ? "" : Json.text(user.get("id"));
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
