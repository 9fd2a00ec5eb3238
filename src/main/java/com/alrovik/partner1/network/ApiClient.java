package com.alrovik.partner1.network;

import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.network.NetworkInterceptor;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to the app's server, for callers already off the main thread (the Stripe Terminal
 * SDK asks for connection tokens on its own thread).
 */
public class ApiClient {
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new NetworkInterceptor()).build();

    /**
     * A Stripe Terminal connection token for the location and business, from the server's
     * connection-token endpoint; its secret is what the SDK takes.
     */
    public static String createConnectionToken(String locationId, String businessId) throws ConnectionTokenException {
        FormBody.Builder form = new FormBody.Builder().add("business_id", businessId);
        if (locationId != null) form.add("location", locationId);
        Request request = new Request.Builder().url(ApiEndPoints.CARD_READER_TOKEN).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            if (!response.isSuccessful())
                throw new ConnectionTokenException(json.optString("message", "Failed to fetch connection token"));
            return json.getString("secret");
        } catch (IOException | JSONException e) {
            throw new ConnectionTokenException("Failed to fetch connection token", e);
        }
    }
}
