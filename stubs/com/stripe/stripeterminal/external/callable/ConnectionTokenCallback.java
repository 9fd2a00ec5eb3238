// Stand-in for the Stripe Terminal SDK's ConnectionTokenCallback: the app hands the SDK a
// connection token (its secret), or the failure to get one.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ConnectionTokenException;

public interface ConnectionTokenCallback {
    void onSuccess(String token);

    void onFailure(ConnectionTokenException e);
}
