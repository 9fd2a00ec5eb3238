/*
 * Turns a completed AIDL RPC reply into a call on one of two abstract hooks that subclasses
 * implement. The raw bytes are parsed as an RpcResponse and then converted to a typed response
 * with the given proto adapter. A success hands the decoded message to handleResponseContent. An
 * application error or RPC error is mapped to a TerminalException and handed to handleException.
 * An exception thrown by handleResponseContent is also caught and sent to handleException, so a
 * subclass may see both hooks for one reply.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.stripe.core.aidlrpc.AidlRpcListener
import com.stripe.jvmcore.crpcclient.CrpcResponse
import com.stripe.jvmcore.crpcclient.toResponseType
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.logging.terminal.log.SimpleLogger
import com.stripe.loggingmodels.ApplicationTrace
import com.stripe.loggingmodels.ApplicationTraceResult
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcResponse
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.internal.common.remotereadercontrollers.ActivateReaderInvalidOfflineConnectionTokenException

abstract class HandoffAidlRpcListener<M : Message<M, *>>(
  private val protoAdapter: ProtoAdapter<M>,
  private val logger: SimpleLogger<ApplicationTrace, ApplicationTraceResult> =
    Log.getLogger(HandoffAidlRpcListener::class.java),
) : AidlRpcListener.Stub() {
  override fun onComplete(completeBytes: ByteArray) {
    logger.d("onComplete")

    // Only the Success branch below is guarded, so an exception from decoding here propagates out
    // of onComplete instead of going through handleException.
    val rpcResponse = RpcResponse.ADAPTER.decode(completeBytes)

    when (val rpcResponseType = rpcResponse.toResponseType(protoAdapter)) {
      is CrpcResponse.ApplicationError -> {
        // Cancellations are expected and are not logged as errors
        val e = if (rpcResponseType.isCancellation) {
          // A cancellation maps to CANCELED whatever its application code is.
          TerminalException(
            TerminalErrorCode.CANCELED,
            "Payment was canceled",
          )
        } else {
          when {
            // SERVER_ERROR is reported as a Stripe API connection problem rather than a reader
            // fault.
            rpcResponseType.code == ApplicationEC.SERVER_ERROR -> {
              TerminalException(
                TerminalErrorCode.STRIPE_API_CONNECTION_ERROR,
                "Could not connect to Stripe. Please retry.",
              )
            }
            else -> {
              // Any other code becomes READER_COMMUNICATION_ERROR with the code and message in its
              // text. The helper's result is what gets passed on, and it may add a cause depending
              // on the response.
              ActivateReaderInvalidOfflineConnectionTokenException.addInvalidOfflineConnectionTokenExceptionCauseIfNeeded(
                TerminalException(
                  TerminalErrorCode.READER_COMMUNICATION_ERROR,
                  "RPC application error ${rpcResponseType.code}" +
                    " with message ${rpcResponseType.message}"
                ),
                rpcResponseType,
              )
            }
          }.also {
            logger.e("onComplete - CrpcResponse.ApplicationError", it)
          }
        }

        handleException(e)
      }
      is CrpcResponse.RpcError -> {
        // The RPC error's own cause is kept, so the underlying failure stays in the exception
        // chain.
        val e = TerminalException(
          TerminalErrorCode.READER_COMMUNICATION_ERROR,
          "RPC error ${rpcResponseType.code} with message ${rpcResponseType.message}",
          rpcResponseType.cause
        ).also { logger.e("onComplete - CrpcResponse.RpcError", it) }

        handleException(e)
      }
      is CrpcResponse.Success -> {
        try {
          // The response is assumed to have been decoded with protoAdapter and so to be an M. A
          // failure while handling it lands in the catch below.
          @Suppress("UNCHECKED_CAST")
          handleResponseContent(rpcResponseType.response as M)
          // Success is logged only after the handler returns without throwing.
          logger.i("onComplete - CrpcResponse.Success")
        } catch (e: Exception) {
          logger.e("onComplete - CrpcResponse.Success unexpected exception handling response", e)
          handleException(
            TerminalException(
              TerminalErrorCode.UNEXPECTED_SDK_ERROR,
              "Unexpected error when handling response",
              e,
            )
          )
        }
      }
    }
  }

  /**
   * Receives the decoded message for a successful reply.
   */
  abstract fun handleResponseContent(result: M)
  /**
   * Receives the mapped error for application errors, RPC errors and failures inside
   * handleResponseContent.
   */
  abstract fun handleException(e: TerminalException)
}
