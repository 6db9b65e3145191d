// Stand-in for the members backend (the real server cannot be had here): in-memory data, seeded from seed.json.
package standin.server;

import com.google.gson.*;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The seed is JSON objects of named arrays (seed.json plus one seed-<area>.json per route group). "members" is typed; every other array is kept as
 * JSON under its name in records, for route groups that have no typed class yet.
 * The server handles requests one at a time while holding this object's lock.
 */
public final class State {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    public static final class Member {
        public int userId, beneficiaryId;
        public String username, password, memberId, beneficiaryProtectedId;
        public String firstName, lastName, email, birthDate, phone, zip, gender, city;
        public boolean member, caregiver, sosEnabled;
        public List<Integer> features = new ArrayList<>(); // FeaturesConstants ids, sent in the token's role claim
    }

    private final Path seedFile;
    public final List<Member> members = new ArrayList<>();
    public final Map<String, JsonArray> records = new LinkedHashMap<>();
    /** Issued tokens (access and refresh) by value. */
    public final Map<String, Auth.Token> tokens = new ConcurrentHashMap<>();
    public long accessTtlSeconds, refreshTtlSeconds;

    State(Path seedFile) {
        this.seedFile = seedFile;
        reset();
    }

    /** Back to the seed: data re-read, tokens dropped, lifetimes restored. */
    public synchronized void reset() {
        JsonObject seed = new JsonObject();
        // seed.json, then every seed-<area>.json beside it, each adding its own named arrays.
        try (DirectoryStream<Path> areas = Files.newDirectoryStream(seedFile.getParent(), "seed-*.json")) {
            List<Path> files = new ArrayList<>(List.of(seedFile));
            areas.forEach(files::add);
            for (Path f : files) JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet().forEach(e -> seed.add(e.getKey(), e.getValue()));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedFile, e);
        }
        members.clear();
        records.clear();
        tokens.clear();
        accessTtlSeconds = 3600;
        refreshTtlSeconds = 14 * 24 * 3600;
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            if (e.getKey().equals("members")) {
                for (JsonElement m : e.getValue().getAsJsonArray()) members.add(StandInServer.GSON.fromJson(m, Member.class));
            } else {
                records.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
    }

    /** A named seed array (empty and kept if absent), e.g. records("messages"). */
    public synchronized JsonArray records(String name) { return records.computeIfAbsent(name, k -> new JsonArray()); }

    public synchronized Member member(String username) {
        if (username == null) return null;
        for (Member m : members) if (m.username.equalsIgnoreCase(username)) return m;
        return null;
    }

    public synchronized Member memberByProtectedId(String protectedId) {
        for (Member m : members) if (m.beneficiaryProtectedId.equals(protectedId)) return m;
        return null;
    }
}
