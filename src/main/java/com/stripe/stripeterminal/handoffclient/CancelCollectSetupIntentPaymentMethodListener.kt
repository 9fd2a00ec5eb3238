package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelCollectPaymentMethodResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel collect setup intent payment method results.
 *
 * <p>Handles setup intent payment method collection cancellation responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel collect setup intent payment method operations.
 */
internal class CancelCollectSetupIntentPaymentMethodListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelCollectPaymentMethodResponse>
) : HandoffAidlRpcListener<CancelCollectPaymentMethodResponse>(protoAdapter) {
    /**
     * This reuses the payment method cancel response type; any decoded response completes the
     * deferred with Unit, without reading its fields.
     */
    override fun handleResponseContent(result: CancelCollectPaymentMethodResponse) {
        deferred.complete(Unit)
    }

    /**
     * Errors reach the caller through the deferred; only its first completion counts, so a later
     * call here is ignored.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
