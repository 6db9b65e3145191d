// Stand-in for the members backend (the real server cannot be had here): the OAuth token endpoint.
package standin.server;

import com.google.gson.JsonObject;
import java.util.Map;

/** POST form to settings' OAuth path with Basic client credentials; grants client_credentials, password, refresh_token. */
final class OAuthRoutes implements Routes {
    @Override
    public void register(StandInServer s) {
        s.router().add("POST", s.settings().oauthTokenPath, r -> token(s, r));
    }

    private static Reply token(StandInServer s, Req r) throws Exception {
        Auth auth = s.auth();
        auth.requireClient(r);
        Map<String, String> f = r.form();
        String grant = f.getOrDefault("grant_type", "");
        switch (grant) {
            case "client_credentials":
                return answer(auth.issueClient(), null);
            case "password": {
                State.Member m = s.state().member(f.get("username"));
                if (m == null || !m.password.equals(f.get("password")))
                    throw Reply.fail(400, "invalid_grant", "The user name or password is incorrect.");
                return answer(auth.issueUser(m), auth.issueRefresh(m));
            }
            case "refresh_token": {
                Auth.Token rt = auth.live(f.get("refresh_token"));
                String user = f.getOrDefault("username", "");
                State.Member m = rt == null || rt.kind() != Auth.Kind.REFRESH ? null : s.state().member(rt.subject());
                if (m == null || !(user.isEmpty() || user.equalsIgnoreCase(m.username)))
                    throw Reply.fail(400, "invalid_grant", "The refresh token is invalid or has expired.");
                return answer(auth.issueUser(m), rt); // the refresh token stays valid until it expires
            }
            default:
                throw Reply.fail(400, "unsupported_grant_type", "The grant type '" + grant + "' is not supported.");
        }
    }

    private static Reply answer(Auth.Token access, Auth.Token refresh) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access.value());
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", access.expiresInSeconds());
        if (refresh != null) o.addProperty("refresh_token", refresh.value());
        return Reply.ok(o);
    }
}
