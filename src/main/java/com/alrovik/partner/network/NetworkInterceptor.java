/*
 * OkHttp interceptor that stamps each outgoing request with the app's package name and any stored
 * token headers, then saves fresh tokens that the server returns in response headers. I/O failures
 * pass through unchanged to the caller.
 */
package com.alrovik.partner.network;

import android.os.Handler;
import android.os.Looper;

import com.alrovik.partner.MyApp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Request.Builder requestBuilder = request.newBuilder();

            Map<String, String> headerMap = MyApp.getInstance().getMyPreferences().getBusinessToken();
            requestBuilder.addHeader("package-name", MyApp.getInstance().getPackageName());
            if (headerMap != null) {
                // header() replaces any same-named header already on the request, so stored values
                // win.
                for (Map.Entry<String, String> entry : headerMap.entrySet()) requestBuilder.header(entry.getKey(), entry.getValue());
            }
            Response response = chain.proceed(requestBuilder.build());

            // Store refreshed tokens returned by the server
            String token = response.header("x-token", null);
            String refreshToken = response.header("x-refresh-token", null);
            // Tokens are saved only as a pair; a response carrying just one is ignored.
            if (token != null && refreshToken != null) {
                MyApp.getInstance().getMyPreferences().saveBusinessToken(token, refreshToken);
            }

            return response;
        } catch (UnknownHostException e) {
            new Handler(Looper.getMainLooper()).post(() -> {
            });
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> {
            });
            throw e;
        }
    }
}
