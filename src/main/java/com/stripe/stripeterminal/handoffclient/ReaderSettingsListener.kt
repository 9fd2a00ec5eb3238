package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.GetReaderSettingsResponse
import com.stripe.stripeterminal.external.models.ReaderSettings
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

/**
 * Listener for reader settings operations.
 *
 * <p>Handles reader settings responses and completes the
 * deferred operation with the reader settings from the response, or the default ones. Any exception during processing
 * completes the deferred exceptionally.</p>
 *
 * This class is used internally by HandoffReaderController for reader settings operations.
 */
internal class ReaderSettingsListener(
    private val deferred: CompletableDeferred<ReaderSettings>,
    private val controller: HandoffReaderController,
    protoAdapter: ProtoAdapter<GetReaderSettingsResponse>
) : HandoffAidlRpcListener<GetReaderSettingsResponse>(protoAdapter) {
    override fun handleResponseContent(result: GetReaderSettingsResponse) {
        // When the response field is null, getReaderSettings is skipped and getOrDefault receives
        // null; getOrDefault decides the value the deferred completes with.
        deferred.complete(controller.getOrDefault(result.response?.let { controller.getReaderSettings(it) }))
    }

    override fun handleException(e: TerminalException) {
        // Only exceptions passed here fail the deferred; this path does no conversion.
        deferred.completeExceptionally(e)
    }
}
