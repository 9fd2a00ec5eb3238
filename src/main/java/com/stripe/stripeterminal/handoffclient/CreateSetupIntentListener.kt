/*
 * Bridges a create setup intent RPC reply to a coroutine. The response is turned into a Success or
 * Error result, and the caller's CompletableDeferred<SetupIntent> is completed with the new setup
 * intent or with that result's exception. Failures passed to handleException also complete it
 * exceptionally.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CreateSetupIntentResponse
import com.stripe.stripeterminal.external.models.SetupIntent
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.extensions.CreateSetupIntentResponseExtensions
import com.stripe.stripeterminal.internal.common.extensions.CreateSetupIntentResponseExtensions.CreateSetupIntentResponseResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for setup intent creation results.
 */
internal class CreateSetupIntentListener(
    private val deferred: CompletableDeferred<SetupIntent>,
    protoAdapter: ProtoAdapter<CreateSetupIntentResponse>
) : HandoffAidlRpcListener<CreateSetupIntentResponse>(protoAdapter) {
    override fun handleResponseContent(result: CreateSetupIntentResponse) {
        // The with block brings the toResult extension into scope, and the when picks a branch by
        // the type of result it returns.
        when (val createSetupIntentResult = with(CreateSetupIntentResponseExtensions) { result.toResult() }) {
            is CreateSetupIntentResponseResult.Success -> {
                deferred.complete(createSetupIntentResult.setupIntent)
            }
            is CreateSetupIntentResponseResult.Error -> {
                deferred.completeExceptionally(createSetupIntentResult.exception)
            }
            else -> {
                // Unknown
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
