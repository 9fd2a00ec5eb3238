// Stand-in for the Stripe Terminal SDK's ConnectionTokenException: the app could not get a
// connection token.
package com.stripe.stripeterminal.external.models;

public class ConnectionTokenException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionTokenException(String message) {
        super(message);
    }

    public ConnectionTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
