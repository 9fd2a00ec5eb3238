// Stand-in for stripe-android's Stripe client, whose server host can't be pointed elsewhere: the
// same calls, sent with the publishable key to Stripe's API paths (/v1/payment_methods, /v1/tokens,
// /v1/payment_intents) under the base the "stripe.api.base" setting gives (default Stripe's own),
// so runs reach the stand-in server. Requests run off the main thread; callbacks come on it.
// confirmPayment hands its result back through the fragment's onActivityResult, as the library's
// relay activity does, and onPaymentResult then reads the confirmed intent.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.Token;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_CLIENT_SECRET = "stripe.client_secret";
    private static final String EXTRA_ERROR = "stripe.error";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stripe-android");
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String publishableKey;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Stripe(@NonNull Context context, @NonNull String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createPaymentMethod(@NonNull PaymentMethodCreateParams params, @NonNull ApiResultCallback<PaymentMethod> callback) {
        run(() -> PaymentMethod.fromJson(send("POST", "/v1/payment_methods", params.toParamMap())), callback);
    }

    public void createCardToken(@NonNull CardParams cardParams, @NonNull ApiResultCallback<Token> callback) {
        run(() -> Token.fromJson(send("POST", "/v1/tokens", cardParams.toParamMap())), callback);
    }

    public void retrievePaymentIntent(@NonNull String clientSecret, @NonNull ApiResultCallback<PaymentIntent> callback) {
        run(() -> retrieve(clientSecret), callback);
    }

    /** Confirms the intent, then delivers the outcome to the fragment's onActivityResult. */
    public void confirmPayment(@NonNull Fragment fragment, @NonNull ConfirmPaymentIntentParams params) {
        EXECUTOR.execute(() -> {
            Intent data = new Intent().putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
            try {
                send("POST", "/v1/payment_intents/" + intentId(params.getClientSecret()) + "/confirm", params.toParamMap());
            } catch (StripeCardException e) {
                // A declined card leaves the intent needing a payment method; its error is read from it.
            } catch (Exception e) {
                data.putExtra(EXTRA_ERROR, e.getMessage());
            }
            main.post(() -> fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data));
        });
    }

    /** Reads the outcome of confirmPayment; false when the result is not one of its own. */
    public boolean onPaymentResult(int requestCode, Intent data, @NonNull ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) return false;
        String error = data.getStringExtra(EXTRA_ERROR);
        String secret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        run(() -> {
            if (error != null) throw new IOException(error);
            return new PaymentIntentResult(retrieve(secret));
        }, callback);
        return true;
    }

    private PaymentIntent retrieve(String clientSecret) throws IOException {
        return PaymentIntent.fromJson(send("GET", "/v1/payment_intents/" + intentId(clientSecret),
                Map.of("client_secret", clientSecret, "expand[]", "payment_method")));
    }

    private static String intentId(String clientSecret) {
        int i = clientSecret == null ? -1 : clientSecret.indexOf("_secret");
        if (i < 0) throw new IllegalArgumentException("Invalid client secret");
        return clientSecret.substring(0, i);
    }

    private <T> void run(Callable<T> call, ApiResultCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                T result = call.call();
                main.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                main.post(() -> callback.onError(e));
            }
        });
    }

    private JsonObject send(String method, String path, Map<String, String> params) throws IOException {
        HttpUrl url = HttpUrl.get(System.getProperty("stripe.api.base", "https://api.stripe.com") + path);
        Request.Builder request = new Request.Builder().header("Authorization", "Bearer " + publishableKey);
        if (method.equals("GET")) {
            HttpUrl.Builder u = url.newBuilder();
            params.forEach(u::addQueryParameter);
            request.url(u.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            params.forEach((k, v) -> { if (v != null) form.add(k, v); });
            request.url(url).post(form.build());
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            JsonElement json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            if (response.isSuccessful()) return json.getAsJsonObject();
            JsonObject error = json.isJsonObject() && json.getAsJsonObject().has("error") ? json.getAsJsonObject().getAsJsonObject("error") : new JsonObject();
            String message = error.has("message") ? error.get("message").getAsString() : "Request failed: " + response.code();
            if (error.has("type") && "card_error".equals(error.get("type").getAsString())) throw new StripeCardException(message);
            throw new IOException(message);
        }
    }

    /** A card the server refused (e.g. declined); the message is the server's. */
    public static final class StripeCardException extends IOException {
        StripeCardException(String message) {
            super(message);
        }
    }
}
