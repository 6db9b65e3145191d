// Stand-in for the members backend (the real server cannot be had here): an HTTP reply and a thrown error reply.
package standin.server;

import com.google.gson.JsonObject;

/** Status plus a body that Gson serialises (JsonElement, Map, POJO), a String sent as an HTML page, or null for no body. */
public record Reply(int status, Object body) {
    public static Reply ok(Object body) { return new Reply(200, body); }
    public static Reply of(int status, Object body) { return new Reply(status, body); }

    /** Error body in the shape the app's login handler reads: error_description is JSON text
     *  holding {"responseDescription": message}. */
    public static JsonObject errorBody(String error, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("isValid", false);
        inner.addProperty("responseDescription", message);
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", inner.toString());
        return o;
    }

    /** For `throw Reply.fail(...)` from handlers and helpers. */
    public static Failure fail(int status, String error, String message) {
        return new Failure(new Reply(status, errorBody(error, message)));
    }

    @SuppressWarnings("serial")
    public static final class Failure extends RuntimeException {
        public final Reply reply;
        Failure(Reply reply) {
            super(String.valueOf(reply.body()), null, false, false);
            this.reply = reply;
        }
    }
}
