/*
 * Completes the caller's deferred with the DiscoverReadersResponse proto unconverted, or
 * exceptionally with the TerminalException passed to handleException.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.DiscoverReadersResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for reader discovery results.
 */
internal class DiscoverReadersListener(
    private val deferred: CompletableDeferred<DiscoverReadersResponse>,
    protoAdapter: ProtoAdapter<DiscoverReadersResponse>
) : HandoffAidlRpcListener<DiscoverReadersResponse>(protoAdapter) {
    override fun handleResponseContent(result: DiscoverReadersResponse) {
        // Callers receive the proto object itself and do any conversion on their side.
        deferred.complete(result)
    }

    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
