package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelCollectPaymentMethodResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel collect Interac refund method results.
 *
 * <p>Handles Interac refund method collection cancellation responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel collect Interac refund method operations.
 */
internal class CancelCollectInteracRefundMethodListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelCollectPaymentMethodResponse>
) : HandoffAidlRpcListener<CancelCollectPaymentMethodResponse>(protoAdapter) {
    /**
     * The response uses the shared CancelCollectPaymentMethodResponse type; any decoded instance
     * counts as success and its fields are never read.
     */
    override fun handleResponseContent(result: CancelCollectPaymentMethodResponse) {
        deferred.complete(Unit)
    }

    /**
     * Only the first completion of the deferred takes effect, so an error arriving after success
     * is dropped.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
