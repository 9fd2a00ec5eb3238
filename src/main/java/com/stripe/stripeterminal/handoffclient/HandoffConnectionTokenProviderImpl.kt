/*
 * Fetches a connection token from the reader's handoff service over AIDL RPC. fetchConnectionToken
 * binds to the reader server and sends an empty CREATE_CONNECTION_TOKEN request. A Listener
 * forwards either the token or an error to the caller's callback. Exceptions thrown while binding
 * or sending go through the same Listener, and errors handled by the Listener reach the callback
 * wrapped in a ConnectionTokenException.
 */
package com.stripe.stripeterminal.handoffclient

import com.stripe.core.aidlrpc.AidlRpcException
import com.stripe.core.aidlrpc.AidlServers
import com.stripe.core.aidlrpc.AidlServices
import com.stripe.proto.api.sdk.CreateConnectionTokenRequest
import com.stripe.proto.api.sdk.CreateConnectionTokenResponse
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode

/**
 * Implementation of [ConnectionTokenProvider] which communicates with the reader's handoff
 * service over RPC to fetch the connection token.
 */
class HandoffConnectionTokenProviderImpl(
  private val handoffRpcClient: HandoffRpcClient,
) : ConnectionTokenProvider {

  override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
    val listener = Listener(callback)
    // If bindToService throws, makeRequest is skipped and the failure goes to listener.onFailure.
    runCatching {
      handoffRpcClient.bindToService(AidlServers.Reader)

      handoffRpcClient.makeRequest(
        AidlServices.ReaderService.HandoffService,
        "CREATE_CONNECTION_TOKEN",
        CreateConnectionTokenRequest(),
        listener,
      )
    }.onFailure { listener.onFailure(it) }
  }

  internal class Listener(
    private val callback: ConnectionTokenCallback,
  ) : HandoffAidlRpcListener<CreateConnectionTokenResponse>(CreateConnectionTokenResponse.ADAPTER) {
    override fun handleResponseContent(result: CreateConnectionTokenResponse) {
      // Only the connection_token field of the response is passed to the caller.
      callback.onSuccess(result.connection_token)
    }

    override fun handleException(e: TerminalException) {
      callback.onFailure(ConnectionTokenException("Unable to create connection token for device", e))
    }

    /**
     * Maps synchronous bind or request failures. A TerminalException caused by an AidlRpcException
     * becomes UNSUPPORTED_OPERATION and keeps that cause. Other TerminalExceptions pass through
     * unchanged, and anything else becomes UNEXPECTED_SDK_ERROR.
     */
    internal fun onFailure(t: Throwable) {
      if (t is TerminalException && t.cause is AidlRpcException) {
        handleException(
          TerminalException(
            TerminalErrorCode.UNSUPPORTED_OPERATION,
            "HandoffConnectionTokenProvider is supported only when running on a Stripe reader",
            t.cause,
          )
        )
      } else if (t is TerminalException) {
        handleException(t)
      } else {
        // A throwable with no message gets a fixed fallback text.
        handleException(
          TerminalException(
            TerminalErrorCode.UNEXPECTED_SDK_ERROR,
            t.message ?: "Call to createConnectionToken failed",
            t,
          )
        )
      }
    }
  }
}
