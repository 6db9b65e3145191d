// Stand-in for the members backend (the real server cannot be had here): method + path-template routing.
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Templates are paths from the server root, e.g. "api/messages/{id}/delete" or a settings template
 * such as "api/benefits/beneficiary/PARAM_BEN_ID/moop". A segment "{x}" binds param "x", a segment
 * starting with "PARAM_" binds itself. Literal segments match case-insensitively; when several
 * routes match, the one with the most literal segments wins.
 */
public final class Router {
    @FunctionalInterface
    public interface Handler { Reply handle(Req r) throws Exception; }
    private record Route(String method, String[] segs, Handler handler) {}
    private final List<Route> routes = new ArrayList<>();

    public synchronized void add(String method, String template, Handler h) {
        routes.add(new Route(method.toUpperCase(), split(template), h));
    }

    Reply dispatch(Req r) throws Exception {
        String[] path = split(r.path());
        Route best = null;
        Map<String, String> bestParams = null;
        int bestScore = -1;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route rt : routes) {
                Map<String, String> p = match(rt.segs, path);
                if (p == null) continue;
                pathKnown = true;
                int score = rt.segs.length - p.size();
                if (rt.method.equals(r.method()) && score > bestScore) {
                    best = rt; bestParams = p; bestScore = score;
                }
            }
        }
        if (best == null) throw pathKnown ? Reply.fail(405, "method_not_allowed", r.method() + " is not allowed here.")
                : Reply.fail(404, "not_found", "No stand-in route for " + r.path());
        r.params = bestParams;
        return best.handler.handle(r);
    }

    private static Map<String, String> match(String[] t, String[] path) {
        if (t.length != path.length) return null;
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < t.length; i++) {
            String s = t[i];
            if (s.startsWith("{") && s.endsWith("}")) p.put(s.substring(1, s.length() - 1), decode(path[i]));
            else if (s.startsWith("PARAM_")) p.put(s, decode(path[i]));
            else if (!s.equalsIgnoreCase(path[i])) return null;
        }
        return p;
    }

    private static String decode(String seg) { return URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8); }
    private static String[] split(String path) { return path.replaceAll("^/+|/+$", "").split("/+", -1); }
}
