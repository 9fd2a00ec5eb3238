package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelConfirmSetupIntentResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel confirm setup intent results.
 *
 * <p>Handles setup intent confirmation cancellation responses and completes the deferred operation with the
 * success result. Any exception during processing completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for cancel confirm setup intent operations.
 */
internal class CancelConfirmSetupIntentListener(
    private val deferred: CompletableDeferred<Unit>,
    protoAdapter: ProtoAdapter<CancelConfirmSetupIntentResponse>
) : HandoffAidlRpcListener<CancelConfirmSetupIntentResponse>(protoAdapter) {
    /**
     * Any decoded response finishes the operation with Unit; its content is not examined.
     */
    override fun handleResponseContent(result: CancelConfirmSetupIntentResponse) {
        deferred.complete(Unit)
    }

    /**
     * Completing exceptionally makes await() throw e; only the first completion of the deferred
     * has effect.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
