package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.proto.api.sdk.QueryCollectDataResponse
import com.stripe.proto.model.rest.ReaderCollectedData
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode

/**
 * Listener for data collection operations.
 *
 * <p>Handles data collection responses and invokes the callback
 * when data is collected successfully. Any exception during processing finishes the reader
 * activity and invokes the failure callback.</p>
 *
 * This class is used internally by HandoffReaderController for data collection operations.
 */
internal class CollectDataListener(
    private val onDataCollected: (ReaderCollectedData) -> Unit,
    private val controller: HandoffReaderController,
    private val onFailure: (TerminalException) -> Unit,
    protoAdapter: ProtoAdapter<QueryCollectDataResponse>
) : HandoffAidlRpcListener<QueryCollectDataResponse>(protoAdapter) {
    override fun handleResponseContent(result: QueryCollectDataResponse) {
        // onDataCollected returns Unit, which is non-null, so the elvis branch runs only when
        // collected_data is null.
        result.collected_data?.let { onDataCollected(it) }
            ?: handleException(
                TerminalException(
                    TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                    "No collected data found in response"
                )
            )
    }

    override fun handleException(e: TerminalException) {
        // The reader activity is finished before onFailure runs on both error paths: exceptions
        // passed in and a response without collected data. The success path does not finish it
        // here.
        controller.finishReaderActivity()
        onFailure(e)
    }
}
