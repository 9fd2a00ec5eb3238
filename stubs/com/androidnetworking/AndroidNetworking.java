// Stand-in for Fast Android Networking (com.androidnetworking): entry point that starts request
// builders and holds the OkHttpClient the app hands over at start-up.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static volatile OkHttpClient client;

    private AndroidNetworking() {
    }

    /** Keeps the client (with the app's interceptors) that every request is sent through. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client given to initialize, or a plain one when the app never called it. */
    public static OkHttpClient getClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (AndroidNetworking.class) {
                if (client == null) client = new OkHttpClient();
                c = client;
            }
        }
        return c;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
