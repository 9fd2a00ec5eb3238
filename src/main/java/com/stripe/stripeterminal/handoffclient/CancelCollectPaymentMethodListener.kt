package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelCollectPaymentMethodResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel collect payment method results.
 *
 * <p>Handles payment method collection cancellation responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel collect payment method operations.
 */
internal class CancelCollectPaymentMethodListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelCollectPaymentMethodResponse>
) : HandoffAidlRpcListener<CancelCollectPaymentMethodResponse>(protoAdapter) {
    /**
     * Success carries no data: the deferred completes with Unit whatever the response holds.
     */
    override fun handleResponseContent(result: CancelCollectPaymentMethodResponse) {
        deferred.complete(Unit)
    }

    /**
     * The TerminalException reaches the awaiting caller unchanged; if the deferred is already
     * complete this does nothing.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
