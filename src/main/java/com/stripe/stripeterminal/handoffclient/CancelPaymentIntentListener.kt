/*
 * Bridges a cancel payment intent RPC reply to a coroutine. The response is turned into a Success
 * or Error result, and the caller's CompletableDeferred<PaymentIntent> is completed with the
 * cancelled intent or with that result's exception. Failures passed to handleException also
 * complete it exceptionally.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.CancelPaymentIntentResponse
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.extensions.CancelPaymentIntentResponseExtensions
import com.stripe.stripeterminal.internal.common.extensions.CancelPaymentIntentResponseExtensions.CancelPaymentIntentResponseResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for cancel payment intent results.
 */
internal class CancelPaymentIntentListener(
    private val deferred: CompletableDeferred<PaymentIntent>,
    protoAdapter: ProtoAdapter<CancelPaymentIntentResponse>
) : HandoffAidlRpcListener<CancelPaymentIntentResponse>(protoAdapter) {
    override fun handleResponseContent(result: CancelPaymentIntentResponse) {
        // The with block brings the toResult extension into scope, and the when picks a branch by
        // the type of result it returns.
        when (val cancelPaymentIntentResult = with(CancelPaymentIntentResponseExtensions) { result.toResult() }) {
            is CancelPaymentIntentResponseResult.Success -> {
                deferred.complete(cancelPaymentIntentResult.paymentIntent)
            }
            is CancelPaymentIntentResponseResult.Error -> {
                deferred.completeExceptionally(cancelPaymentIntentResult.exception)
            }
            else -> {
                // Shouldn't happen
            }
        }
    }

    /**
     * A CompletableDeferred takes only its first completion, so a call here after a success has no
     * effect.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
