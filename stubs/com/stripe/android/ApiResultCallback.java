// Stand-in for stripe-android's ApiResultCallback: the answer of a Stripe call, on the main thread.
package com.stripe.android;

import androidx.annotation.NonNull;

public interface ApiResultCallback<ResultType> {
    void onSuccess(@NonNull ResultType result);

    void onError(@NonNull Exception e);
}
