/*
 * Bridges a cancel setup intent RPC reply to a coroutine. The response is turned into a Success or
 * Error result, and the caller's CompletableDeferred<SetupIntent> is completed with the cancelled
 * setup intent or with that result's exception. Failures passed to handleException also complete
 * it exceptionally.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelSetupIntentResponse
import com.stripe.stripeterminal.external.models.SetupIntent
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.extensions.CancelSetupIntentResponseExtensions
import com.stripe.stripeterminal.internal.common.extensions.CancelSetupIntentResponseExtensions.CancelSetupIntentResponseResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel setup intent results.
 */
internal class CancelSetupIntentListener(
    private val deferred: CompletableDeferred<SetupIntent>,
    protoAdapter: ProtoAdapter<CancelSetupIntentResponse>
) : HandoffAidlRpcListener<CancelSetupIntentResponse>(protoAdapter) {
    override fun handleResponseContent(result: CancelSetupIntentResponse) {
        // The with block brings the toResult extension into scope, and the when picks a branch by
        // the type of result it returns.
        when (val cancelSetupIntentResult = with(CancelSetupIntentResponseExtensions) { result.toResult() }) {
            is CancelSetupIntentResponseResult.Success -> {
                deferred.complete(cancelSetupIntentResult.setupIntent)
            }
            is CancelSetupIntentResponseResult.Error -> {
                deferred.completeExceptionally(cancelSetupIntentResult.exception)
            }
            else -> {
                // Shouldn't happen
            }
        }
    }

    /**
     * Only the first completion of the deferred counts, so an exception arriving after a success
     * is ignored.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
