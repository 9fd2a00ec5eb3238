package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A stand-in server answer: status, body bytes with content type, and extra headers. */
public final class Res {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Res(int status, String contentType, byte[] body) { this.status = status; this.contentType = contentType; this.body = body; }

    /** JSON answer; body is a JsonElement or any object Gson can write. */
    public static Res json(int status, Object body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Res ok(Object body) { return json(200, body); }

    /** {"message": text} with the status. */
    public static Res message(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return json(status, o);
    }

    public static Res bytes(int status, String contentType, byte[] body) { return new Res(status, contentType, body); }

    public Res header(String name, String value) { headers.put(name, value); return this; }
}
