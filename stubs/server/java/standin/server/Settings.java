// Stand-in for the members backend (the real server cannot be had here): reads the shared settings file.
package standin.server;

import com.google.gson.*;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/** flConfig of the file the native-lib stand-in serves to the app; the PROD_* keys set up the server. */
public final class Settings {
    public static final String ENV = "MEMBERSAPP_SETTINGS";
    public static final String DEFAULT_FILE = "stubs/native-lib/settings.json";

    public final Path file;
    public final JsonObject fl;
    public final int port;
    /** The REST base path ("/") and the OAuth token path ("/oauth/token"). */
    public final String restBasePath, oauthTokenPath, clientId, clientSecret;

    private Settings(Path file, JsonObject fl) {
        this.file = file;
        this.fl = fl;
        URI rest = URI.create(get("PROD_REST_API_BASE_URL"));
        port = rest.getPort();
        restBasePath = slash(rest.getPath());
        oauthTokenPath = slash(URI.create(get("PROD_REST_API_OAUTH_BASE_URL")).getPath()) + get("API_OAUTH_TOKEN");
        clientId = get("PROD_CLIENT_ID");
        clientSecret = get("PROD_CLIENT_SECRET");
    }

    /** From env MEMBERSAPP_SETTINGS, else stubs/native-lib/settings.json under the working directory. */
    public static Settings load() {
        String env = System.getenv(ENV);
        Path file = Path.of(env != null && !env.isEmpty() ? env : DEFAULT_FILE).toAbsolutePath();
        try {
            return new Settings(file, JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("flConfig"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read settings " + file, e);
        }
    }

    /** A flConfig value as text; a missing key is an error. */
    public String get(String key) {
        JsonElement e = fl.get(key);
        if (e == null || e.isJsonNull()) throw new IllegalStateException("settings: no " + key + " in " + file);
        return e.getAsString();
    }

    /** Router template of an API_* key, e.g. api("API_MOOP") = "/api/benefits/beneficiary/PARAM_BEN_ID/moop". */
    public String api(String key) { return restBasePath + get(key); }

    /** A path relative to the REST base, for paths the app hard-codes (Retrofit). */
    public String rest(String relative) { return restBasePath + relative; }
    private static String slash(String p) { return p == null || p.isEmpty() ? "/" : p.endsWith("/") ? p : p + "/"; }
}
