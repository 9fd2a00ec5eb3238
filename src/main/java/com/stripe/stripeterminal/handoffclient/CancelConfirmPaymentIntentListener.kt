package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelConfirmPaymentIntentResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel confirm payment intent results.
 *
 * <p>Handles payment intent confirmation cancellation responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel confirm payment intent operations.
 */
internal class CancelConfirmPaymentIntentListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelConfirmPaymentIntentResponse>
) : HandoffAidlRpcListener<CancelConfirmPaymentIntentResponse>(protoAdapter) {
    /**
     * Completing with Unit only signals that the cancel reply arrived; the response fields are not
     * inspected.
     */
    override fun handleResponseContent(result: CancelConfirmPaymentIntentResponse) {
        deferred.complete(Unit)
    }

    /**
     * This fails the awaiting caller with the exception; a deferred that is already complete stays
     * as it was.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
