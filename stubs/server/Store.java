package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's database: the in-memory data of the stand-in server, loaded from the
 * seed file (stubs/seed.json), one JSON array (or object) per collection, e.g. "users",
 * "restaurants", "businesses", "orders", "invoices", "reviews". Every area works on the same
 * Store; callers synchronize on it (StandInServer runs each handler inside synchronized(store)).
 *
 * Relative dates in the seed: any string value of the seed of one of these forms is replaced at
 * load time by a date computed from the current local date and time, so the dashboard always has
 * figures for today, this week and this month:
 *   "now"                       the load time                      -> "yyyy-MM-dd HH:mm:ss"
 *   "-1d", "+2h", "-1d-3h", "-45m", "-2w"  offset(s) from now      -> "yyyy-MM-dd HH:mm:ss"
 *   "-1d 18:30" / "+0d 09:00:00"  the day offset at a fixed time   -> "yyyy-MM-dd HH:mm:ss"
 *   "date:-1d"                  the day only                       -> "yyyy-MM-dd"
 *   "time:+30m"                 the time only                      -> "HH:mm"
 *   "iso:-1d"                   UTC ISO instant                    -> "yyyy-MM-dd'T'HH:mm:ss'Z'"
 *   "epoch:-1d"                 unix seconds (a JSON number)
 * (units: w weeks, d days, h hours, m minutes, s seconds). Everything else is kept as written.
 */
public final class Store {
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter ZULU = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Pattern REL = Pattern.compile(
            "^(date:|time:|iso:|epoch:)?(now|(?:[+-]\\d+[wdhms])+)(?: (\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?$");

    private final JsonObject data;

    public Store(JsonObject seed) {
        this.data = seed.deepCopy();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Map.Entry<String, JsonElement> e : data.entrySet()) e.setValue(resolve(e.getValue(), now));
    }

    /** Loads the seed file and the seed-*.json files beside it; when it is missing, falls back to a "seed.json" classpath resource. */
    public static Store load(String path) {
        try {
            Path p = Path.of(path);
            String text;
            if (Files.exists(p)) text = Files.readString(p, StandardCharsets.UTF_8);
            else try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IllegalStateException("Seed file not found: " + p.toAbsolutePath());
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
            // Each area may keep its collections in a file of its own beside it: seed-<area>.json.
            Path dir = p.toAbsolutePath().getParent();
            if (dir != null && Files.isDirectory(dir)) try (var files = Files.list(dir)) {
                for (Path f : files.filter(f -> f.getFileName().toString().matches("seed-.+\\.json")).sorted().toList())
                    JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                            .forEach(e -> seed.add(e.getKey(), e.getValue()));
            }
            return new Store(seed);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed " + path, e);
        }
    }

    // ---- collections ----

    /** The named array collection, created empty when absent. */
    public JsonArray list(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) { e = new JsonArray(); data.add(name, e); }
        return e.getAsJsonArray();
    }

    /** The named object collection (e.g. a settings record), created empty when absent. */
    public JsonObject object(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonObject()) { e = new JsonObject(); data.add(name, e); }
        return e.getAsJsonObject();
    }

    public List<JsonObject> all(String coll) { return where(coll, o -> true); }

    public List<JsonObject> where(String coll, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(coll)) if (e.isJsonObject() && p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    /** Records whose field equals value (compared as text, so 1 and "1" match). */
    public List<JsonObject> where(String coll, String field, Object value) {
        return where(coll, o -> eq(o, field, value));
    }

    public JsonObject first(String coll, String field, Object value) {
        List<JsonObject> l = where(coll, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public JsonObject find(String coll, Object id) { return first(coll, "id", id); }

    public long nextId(String coll) {
        long max = 0;
        for (JsonObject o : all(coll)) try { max = Math.max(max, Long.parseLong(str(o, "id"))); } catch (NumberFormatException ignored) { }
        return max + 1;
    }

    /** Adds the record, giving it the next numeric id (and a "created" time) when it has none. */
    public JsonObject insert(String coll, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId(coll));
        if (!o.has("created")) o.addProperty("created", now());
        list(coll).add(o);
        return o;
    }

    public boolean remove(String coll, Object id) {
        JsonArray a = list(coll);
        for (int i = 0; i < a.size(); i++)
            if (a.get(i).isJsonObject() && eq(a.get(i).getAsJsonObject(), "id", id)) { a.remove(i); return true; }
        return false;
    }

    // ---- updates ----

    /**
     * Writes text params into a record. A key that is absent at the top but present in one of the
     * record's nested objects (e.g. restaurant_timing.pick_monday_status) is written there. Values
     * keep the stored kind: a number field stays a number when the text parses, a boolean field
     * stays boolean.
     */
    public static void apply(JsonObject target, Map<String, String> params, String... skip) {
        outer:
        for (Map.Entry<String, String> e : params.entrySet()) {
            for (String s : skip) if (s.equals(e.getKey())) continue outer;
            JsonObject dest = target;
            if (!target.has(e.getKey()))
                for (Map.Entry<String, JsonElement> n : target.entrySet())
                    if (n.getValue().isJsonObject() && n.getValue().getAsJsonObject().has(e.getKey())) { dest = n.getValue().getAsJsonObject(); break; }
            dest.add(e.getKey(), typed(dest.get(e.getKey()), e.getValue()));
        }
    }

    /** Deep-merges a JSON object into a record (nested objects merged, everything else replaced). */
    public static void merge(JsonObject target, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement old = target.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else target.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    static JsonElement typed(JsonElement old, String v) {
        if (v == null) return JsonNull.INSTANCE;
        if (old != null && old.isJsonPrimitive()) {
            JsonPrimitive p = old.getAsJsonPrimitive();
            if (p.isBoolean() && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false") || v.equals("1") || v.equals("0")))
                return new JsonPrimitive(v.equalsIgnoreCase("true") || v.equals("1"));
            if (p.isNumber()) try {
                return v.matches("-?\\d+") ? new JsonPrimitive(Long.parseLong(v)) : new JsonPrimitive(Double.parseDouble(v));
            } catch (NumberFormatException ignored) { }
        }
        return new JsonPrimitive(v);
    }

    // ---- field helpers ----

    public static boolean eq(JsonObject o, String field, Object value) {
        String s = str(o, field);
        return s != null && value != null && s.equals(String.valueOf(value));
    }

    /** The field as text, or null when absent/null (arrays and objects give their JSON). */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static String str(JsonObject o, String field, String def) {
        String s = str(o, field);
        return s == null ? def : s;
    }

    public static double num(JsonObject o, String field) {
        try { return Double.parseDouble(str(o, field, "0")); } catch (NumberFormatException e) { return 0; }
    }

    public static String now() { return LocalDateTime.now().format(DATE_TIME); }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", ISO "…T…" (with or without Z); null if not a date. */
    public static LocalDateTime time(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            if (s.length() == 10) return LocalDate.parse(s, DATE).atStartOfDay();
            if (s.endsWith("Z")) return LocalDateTime.ofInstant(java.time.Instant.parse(s), ZoneId.systemDefault());
            return LocalDateTime.parse(s.replace('T', ' ').substring(0, Math.min(19, s.length())), DATE_TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static LocalDateTime time(JsonObject o, String field) { return time(str(o, field)); }

    /** A copy of o with these date fields as UTC instants, as the app's PHP_DATE_TIME_FORMAT_ZULU reads them. */
    public static JsonObject zulu(JsonObject o, String... fields) {
        JsonObject c = o.deepCopy();
        for (String f : fields)
            if (time(c, f) != null)
                c.addProperty(f, time(c, f).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(ZULU));
        return c;
    }

    // ---- relative seed dates ----

    private static JsonElement resolve(JsonElement e, LocalDateTime now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolve(m.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) return relative(m, now);
        }
        return e;
    }

    private static JsonElement relative(Matcher m, LocalDateTime now) {
        LocalDateTime t = now;
        if (!m.group(2).equals("now")) {
            Matcher p = Pattern.compile("([+-]\\d+)([wdhms])").matcher(m.group(2));
            while (p.find()) {
                long n = Long.parseLong(p.group(1));
                switch (p.group(2)) {
                    case "w": t = t.plusWeeks(n); break;
                    case "d": t = t.plusDays(n); break;
                    case "h": t = t.plusHours(n); break;
                    case "m": t = t.plusMinutes(n); break;
                    default: t = t.plusSeconds(n);
                }
            }
        }
        if (m.group(3) != null)
            t = t.toLocalDate().atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
        String kind = m.group(1) == null ? "" : m.group(1);
        switch (kind) {
            case "date:": return new JsonPrimitive(t.format(DATE));
            case "time:": return new JsonPrimitive(t.format(DateTimeFormatter.ofPattern("HH:mm")));
            case "iso:": return new JsonPrimitive(t.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")));
            case "epoch:": return new JsonPrimitive(t.atZone(ZoneId.systemDefault()).toEpochSecond());
            default: return new JsonPrimitive(t.format(DATE_TIME));
        }
    }
}
