package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelConfirmInteracRefundResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel confirm Interac refund results.
 *
 * <p>Handles Interac refund confirmation cancellation responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel confirm Interac refund operations.
 */
internal class CancelConfirmInteracRefundListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelConfirmInteracRefundResponse>
) : HandoffAidlRpcListener<CancelConfirmInteracRefundResponse>(protoAdapter) {
    /**
     * Every decoded response is treated as a completed cancel; none of its fields are checked.
     */
    override fun handleResponseContent(result: CancelConfirmInteracRefundResponse) {
        deferred.complete(Unit)
    }

    /**
     * The caller awaiting the deferred gets this exception thrown; this is ignored if the deferred
     * was already completed.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
