// Stand-in for the Stripe Terminal SDK's ConnectionTokenProvider: the app's source of connection
// tokens, asked by the SDK (off the main thread) before it talks to a reader.
package com.stripe.stripeterminal.external.callable;

public interface ConnectionTokenProvider {
    void fetchConnectionToken(ConnectionTokenCallback callback);
}
