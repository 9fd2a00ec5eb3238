/*
 * Resolves a payment intent next actions query into a PaymentIntent or an exception. It checks the
 * response's payment intent first, then the decline response error, then the next actions error,
 * and completes the caller's deferred from the first one present.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.QueryPaymentIntentNextActionsResponse
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.extensions.toTerminalException
import com.stripe.stripeterminal.internal.common.proto.ProtoConverter
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for payment intent next actions query results.
 */
internal class PaymentIntentNextActionsListener(
    private val deferred: CompletableDeferred<PaymentIntent>,
    protoAdapter: ProtoAdapter<QueryPaymentIntentNextActionsResponse>
) : HandoffAidlRpcListener<QueryPaymentIntentNextActionsResponse>(protoAdapter) {
    override fun handleResponseContent(result: QueryPaymentIntentNextActionsResponse) {
        // Each let returns the non-null Boolean from complete, so the elvis chain stops at the
        // first present field even if the deferred was already completed.
        result.payment_intent?.let {
            deferred.complete(with(ProtoConverter) { it.toSdkPaymentIntent() })
        } ?: result.decline_response?.error?.let {
            deferred.completeExceptionally(with(ProtoConverter) { it.toTerminalException() })
        } ?: result.next_actions_error?.let {
            deferred.completeExceptionally(it.toTerminalException())
        }
    }

    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
