// Stand-in for the members backend (the real server cannot be had here): JDK HttpServer on 127.0.0.1,
// started in-process by tests or alone through main.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

/**
 * {@code StandInServer s = StandInServer.start(); s.reset(); ... s.stop();}
 * Port, OAuth path and client credentials come from Settings; data from stubs/server/seed.json
 * under the working directory (the project root under Maven). Requests run one at a time.
 */
public final class StandInServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Route groups; add new ones here. */
    private static final List<Routes> GROUPS = List.of(new OAuthRoutes(), new MsgOtcRoutes(), new AuthRoutes(), new RetrofitRoutes(), new HealthRoutes(), new SosRoutes());

    private static StandInServer running;

    private final Settings settings = Settings.load();
    private final State state = new State(Path.of(State.DEFAULT_SEED).toAbsolutePath());
    private final Auth auth = new Auth(settings, state);
    private final Router router = new Router();
    private final HttpServer http;

    private StandInServer() throws IOException {
        for (Routes g : GROUPS) g.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", settings.port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized StandInServer start() {
        try {
            if (running == null) running = new StandInServer();
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server cannot listen on 127.0.0.1", e);
        }
    }

    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    /** Back to the seed data; drops all issued tokens. */
    public void reset() { state.reset(); }
    public State state() { return state; }
    public Settings settings() { return settings; }
    public Auth auth() { return auth; }
    public Router router() { return router; }

    /** e.g. "http://127.0.0.1:18080/" */
    public String baseUrl() { return "http://127.0.0.1:" + settings.port + settings.restBasePath; }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (state) {
                reply = router.dispatch(new Req(ex));
            }
        } catch (Reply.Failure f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, Reply.errorBody("server_error", String.valueOf(e)));
        }
        if (reply.status() >= 404) System.err.println("stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
        boolean page = reply.body() instanceof String; // an HTML page, sent as it is
        byte[] out = reply.body() == null ? new byte[0] : (page ? (String) reply.body() : GSON.toJson(reply.body())).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start();
        System.out.println("stand-in server on " + s.baseUrl() + ", OAuth " + s.settings.oauthTokenPath + ", settings " + s.settings.file);
    }
}
