// Stand-in for the Stripe Terminal SDK's Callback: the outcome of an operation with no result.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.TerminalException;

public interface Callback {
    void onSuccess();

    void onFailure(TerminalException e);
}
