// Stand-in for the members backend (the real server cannot be had here): one incoming request.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Req {
    final HttpExchange ex;
    Map<String, String> params = Map.of();
    private String body;

    Req(HttpExchange ex) { this.ex = ex; }
    public String method() { return ex.getRequestMethod(); }

    /** Raw path without query, e.g. "/api/messages/list". */
    public String path() { return ex.getRequestURI().getRawPath(); }

    /** Path parameter: "{name}" segments by name, "PARAM_X" segments as "PARAM_X". */
    public String param(String name) { return params.get(name); }
    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    public String body() throws IOException {
        if (body == null) body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body;
    }

    /** Body as JSON; a missing or malformed body is a 400. */
    public JsonElement json() throws IOException {
        JsonElement e = null;
        try {
            e = JsonParser.parseString(body());
        } catch (JsonParseException ignored) { }
        if (e == null || e.isJsonNull()) throw Reply.fail(400, "invalid_request", "The request body is not valid JSON.");
        return e;
    }

    public <T> T json(Class<T> type) throws IOException { return StandInServer.GSON.fromJson(json(), type); }

    /** Body as application/x-www-form-urlencoded fields (first value of each). */
    public Map<String, String> form() throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body().split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
