package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request to the stand-in server, as handed to a route's handler. */
public final class Req {
    /** An uploaded multipart file part. */
    public static final class Upload {
        public final String filename, contentType;
        public final byte[] bytes;
        Upload(String filename, String contentType, byte[] bytes) { this.filename = filename; this.contentType = contentType; this.bytes = bytes; }
    }

    public String method;
    /** Path relative to /api/public/ without trailing slash (e.g. "alrovik/restaurants/1"), or the raw path for others. */
    public String path;
    /** Capture groups of the route's regex: groups.get(0) is group 1. */
    public List<String> groups;
    public final Map<String, String> query = new LinkedHashMap<>();
    /** Body params: form fields, multipart text parts, or the top-level members of a JSON object body as text. */
    public final Map<String, String> body = new LinkedHashMap<>();
    /** Header names in lower case. */
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public byte[] raw = new byte[0];
    /** The parsed JSON body, when the body was JSON (else null). */
    public JsonElement json;
    /** The signed-in user record, set by StandInServer.authed (else null). */
    public JsonObject user;
    /** The token the request was authenticated with. */
    public String token;

    public String group(int i) { return groups.get(i - 1); }

    /** A body param, else a query param, else null. */
    public String param(String name) {
        String v = body.get(name);
        return v != null ? v : query.get(name);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try { return Integer.parseInt(param(name, String.valueOf(def)).trim()); } catch (NumberFormatException e) { return def; }
    }

    public String header(String name) { return headers.get(name.toLowerCase()); }

    /** Body and query params together (body wins). */
    public Map<String, String> params() {
        Map<String, String> m = new LinkedHashMap<>(query);
        m.putAll(body);
        return m;
    }
}
