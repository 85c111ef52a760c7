/*
 * Stand-in for the company server (test/dev only, stubs/server): the request router.
 * Maps (verb, path pattern) to a handler. A pattern is the path under /api/ split at "/", where a
 * segment "{name}" (or "{name}.json") matches any one segment and names it; "*" as the verb
 * matches every verb. Fixed segments win over named ones.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router {

    /** Answers one matched request. */
    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String verb;
        final String[] segments;
        final Handler handler;

        Route(String verb, String pattern, Handler handler) {
            this.verb = verb;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String verb, String[] path) {
            if (!this.verb.equals("*") && !this.verb.equals(verb))
                return null;
            if (path.length != segments.length)
                return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String want = segments[i];
                if (want.startsWith("{") && want.endsWith("}")) {
                    if (path[i].isEmpty())
                        return null;
                    vars.put(want.substring(1, want.length() - 1), path[i]);
                } else if (want.contains("{")) {
                    // "{id}.json": a named part followed by a fixed ending
                    int open = want.indexOf('{');
                    int close = want.indexOf('}');
                    String prefix = want.substring(0, open);
                    String suffix = want.substring(close + 1);
                    String got = path[i];
                    if (!got.startsWith(prefix) || !got.endsWith(suffix) || got.length() <= prefix.length() + suffix.length())
                        return null;
                    vars.put(want.substring(open + 1, close), got.substring(prefix.length(), got.length() - suffix.length()));
                } else if (!want.equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Adds a route; verbs may be several, joined by ",". Earlier routes win. */
    void add(String verbs, String pattern, Handler handler) {
        for (String verb : verbs.split(","))
            routes.add(new Route(verb.trim(), pattern, handler));
    }

    /**
     * The reply of the route that matches with the fewest named segments (a fixed path such as
     * feeds/direct_messages.json wins over feeds/{id}.json), the earlier one on a tie; null when
     * none matches.
     */
    Reply route(Call call) throws Exception {
        String[] path = call.path.split("/", -1);
        Route best = null;
        Map<String, String> bestVars = null;
        for (Route route : routes) {
            Map<String, String> vars = route.match(call.verb, path);
            if (vars != null && (best == null || vars.size() < bestVars.size())) {
                best = route;
                bestVars = vars;
            }
        }
        if (best == null)
            return null;
        call.vars = bestVars;
        return best.handler.handle(call);
    }
}
