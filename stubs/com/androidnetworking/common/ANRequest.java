// Stand-in for Fast Android Networking's ANRequest and its builders: builds an OkHttp request
// (path and query parameters, form / JSON / multipart body), sends it asynchronously through the
// client given to AndroidNetworking.initialize, parses the answer (org.json or Gson) off the main
// thread and delivers the listener callbacks on the Android main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private enum Kind { GET, POST, MULTIPART }

    private final Kind kind;
    private final String url;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final String jsonBody;
    private final Map<String, String> parts;
    private final Map<String, File> files;
    private final Priority priority;

    private ANRequest(Builder<?> b) {
        String u = b.url;
        for (Map.Entry<String, String> e : b.path.entrySet()) {
            u = u.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        kind = b.kind;
        url = u;
        query = b.query;
        form = b.form;
        jsonBody = b.jsonBody;
        parts = b.parts;
        files = b.files;
        priority = b.priority;
    }

    /**
     * The priority is only stored and handed back here; execute ignores it and sends every request
     * straight to OkHttp. The library, by contrast, uses it to order requests in its executor
     * queue.
     */
    public Priority getPriority() {
        return priority;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(JSONObject::new, listener::onResponse, listener::onError);
    }

    public void getAsString(StringRequestListener listener) {
        execute(body -> body, listener::onResponse, listener::onError);
    }

    public <T> void getAsObject(Class<T> objectClass, ParsedRequestListener<T> listener) {
        execute(body -> GSON.fromJson(body, objectClass), listener::onResponse, listener::onError);
    }

    public <T> void getAsObjectList(Class<T> objectClass, ParsedRequestListener<List<T>> listener) {
        execute(body -> GSON.<List<T>>fromJson(body, TypeToken.getParameterized(List.class, objectClass).getType()),
                listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private <T> void execute(Parser<T> parser, Consumer<T> onOk, Consumer<ANError> onFail) {
        Request request;
        try {
            request = toOkHttpRequest();
        } catch (RuntimeException e) {
            ANError error = new ANError(ANError.CONNECTION_ERROR, null, e);
            onMain(() -> onFail.accept(error));
            return;
        }
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ANError error = new ANError(ANError.CONNECTION_ERROR, null, e);
                onMain(() -> onFail.accept(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody rb = response.body()) {
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    ANError error = new ANError(ANError.CONNECTION_ERROR, null, e);
                    onMain(() -> onFail.accept(error));
                    return;
                }
                if (!response.isSuccessful()) {
                    ANError error = new ANError(response.code(), body);
                    onMain(() -> onFail.accept(error));
                    return;
                }
                T parsed;
                try {
                    parsed = parser.parse(body);
                } catch (Exception e) {
                    ANError error = new ANError(ANError.PARSE_ERROR, body, e);
                    onMain(() -> onFail.accept(error));
                    return;
                }
                onMain(() -> onOk.accept(parsed));
            }
        });
    }

    private Request toOkHttpRequest() {
        HttpUrl parsed = HttpUrl.get(url);
        HttpUrl.Builder ub = parsed.newBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) ub.addQueryParameter(e.getKey(), e.getValue());
        Request.Builder rb = new Request.Builder().url(ub.build());
        switch (kind) {
            case GET:
                rb.get();
                break;
            case POST:
                if (jsonBody != null) {
                    rb.post(RequestBody.create(jsonBody, JSON));
                } else {
                    FormBody.Builder fb = new FormBody.Builder();
                    for (Map.Entry<String, String> e : form.entrySet()) fb.add(e.getKey(), e.getValue());
                    rb.post(fb.build());
                }
                break;
            case MULTIPART:
                if (parts.isEmpty() && files.isEmpty()) {
                    rb.post(new FormBody.Builder().build());
                    break;
                }
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : parts.entrySet()) mb.addFormDataPart(e.getKey(), e.getValue());
                for (Map.Entry<String, File> e : files.entrySet()) {
                    File f = e.getValue();
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
                    mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(f, mt));
                }
                rb.post(mb.build());
                break;
        }
        return rb.build();
    }

    /** An object's fields as strings (via Gson); nested objects and arrays become JSON text. */
    private static Map<String, String> toStringMap(Object object) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement tree = GSON.toJsonTree(object);
        if (!tree.isJsonObject()) return out;
        for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) continue;
            out.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return out;
    }

    private static void putAll(Map<String, String> target, Map<String, String> source) {
        if (source == null) return;
        for (Map.Entry<String, String> e : source.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) target.put(e.getKey(), e.getValue());
        }
    }

    /** Parts shared by every builder; null keys or values are left out. */
    public abstract static class Builder<B extends Builder<B>> {
        final Kind kind;
        final String url;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> path = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, String> parts = new LinkedHashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();
        String jsonBody;
        Priority priority = Priority.MEDIUM;

        Builder(Kind kind, String url) {
            this.kind = kind;
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B addQueryParameter(String key, String value) {
            if (key != null && value != null) query.put(key, value);
            return self();
        }

        public B addQueryParameter(Map<String, String> queryParameterMap) {
            putAll(query, queryParameterMap);
            return self();
        }

        public B addPathParameter(String key, String value) {
            if (key != null && value != null) path.put(key, value);
            return self();
        }

        public B setPriority(Priority priority) {
            this.priority = priority;
            return self();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(Kind.GET, url);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        public PostRequestBuilder(String url) {
            super(Kind.POST, url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (key != null && value != null) form.put(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> bodyParameterMap) {
            putAll(form, bodyParameterMap);
            return this;
        }

        /** Sends the object as the JSON body (Gson), in place of any form parameters. */
        public PostRequestBuilder addApplicationJsonBody(Object object) {
            jsonBody = object == null ? null : GSON.toJson(object);
            return this;
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        public MultiPartBuilder(String url) {
            super(Kind.MULTIPART, url);
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> multiPartParameterMap) {
            putAll(parts, multiPartParameterMap);
            return this;
        }

        /** Each non-null field of the object becomes a text part. */
        public MultiPartBuilder addMultipartParameter(Object object) {
            if (object instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) object).entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        parts.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            } else if (object != null) {
                parts.putAll(toStringMap(object));
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (key != null && file != null) files.put(key, file);
            return this;
        }
    }
}
