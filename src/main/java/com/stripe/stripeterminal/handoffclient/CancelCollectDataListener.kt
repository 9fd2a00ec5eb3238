package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelCollectDataResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel collect data results.
 *
 * <p>Handles cancel collect data responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel collect data operations.
 */
internal class CancelCollectDataListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelCollectDataResponse>
) : HandoffAidlRpcListener<CancelCollectDataResponse>(protoAdapter) {
    /**
     * Any decoded response counts as success; its fields are never read.
     */
    override fun handleResponseContent(result: CancelCollectDataResponse) {
        deferred.complete(Unit)
    }

    /**
     * CompletableDeferred takes only its first completion, so this has no effect if a response
     * already completed it.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
