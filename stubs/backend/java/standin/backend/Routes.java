package standin.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the route table. A route is a method ("GET", "POST", ... or ANY), a path pattern as it reads after
 * the context prefix ("/api/activateSMS/{otp}"), whether it needs a live session, and a handler.
 */
public final class Routes {

    public interface Handler {
        /** Returns a JSONObject or JSONArray (sent as JSON), a Reply, or null (sent as {}). */
        Object handle(Req req) throws Exception;
    }

    public static final String ANY = "*";
    public static final boolean SESSION = true;
    public static final boolean PUBLIC = false;

    static final class Route {
        final String method;
        final String pattern;
        final String[] parts;
        final boolean session;
        final Handler handler;

        Route(String method, String pattern, boolean session, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.parts = split(pattern);
            this.session = session;
            this.handler = handler;
        }

        int literals() {
            int n = 0;
            for (String p : parts) {
                if (!p.startsWith("{")) n++;
            }
            return n;
        }

        Map<String, String> match(String[] path) {
            if (path.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    params.put(p.substring(1, p.length() - 1), path[i]);
                } else if (!p.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    static final class Match {
        final Route route;
        final Map<String, String> params;

        Match(Route route, Map<String, String> params) {
            this.route = route;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Routes add(String method, String pattern, boolean session, Handler handler) {
        for (Route r : routes) {
            if (r.pattern.equals(pattern) && (r.method.equals(method) || r.method.equals(ANY) || method.equals(ANY))) {
                throw new IllegalStateException("route registered twice: " + method + " " + pattern);
            }
        }
        routes.add(new Route(method, pattern, session, handler));
        return this;
    }

    /** The best match for the path (most literal segments), preferring one that allows the method. */
    Match find(String method, String path) {
        String[] segs = split(path);
        Match best = null;
        boolean bestAllows = false;
        for (Route r : routes) {
            Map<String, String> params = r.match(segs);
            if (params == null) continue;
            boolean allows = r.method.equals(ANY) || r.method.equalsIgnoreCase(method);
            if (best == null || (allows && !bestAllows)
                    || (allows == bestAllows && r.literals() > best.route.literals())) {
                best = new Match(r, params);
                bestAllows = allows;
            }
        }
        return best;
    }

    static boolean allows(Route r, String method) {
        return r.method.equals(ANY) || r.method.equalsIgnoreCase(method);
    }

    static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.isEmpty()) return new String[0];
        return p.split("/", -1);
    }
}
