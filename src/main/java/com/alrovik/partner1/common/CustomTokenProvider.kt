package com.alrovik.partner1.common

import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.alrovik.partner1.network.ApiClient

/**
 * Both fields are mutable, so each token fetch uses whatever values they hold at that moment.
 */
class CustomTokenProvider(
    var s_location_id: String,
    var businessId: String
) : ConnectionTokenProvider {

    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        // Only ConnectionTokenException reaches the SDK; any other exception escapes without
        // calling either callback method.
        try {
            // Make a synchronous request to get the ConnectionToken
            val connectionToken: String = ApiClient.createConnectionToken(s_location_id, businessId)
            // Give the ConnectionToken back to the SDK
            callback.onSuccess(connectionToken)
        } catch (e: ConnectionTokenException) {
            // Give the exception back to the SDK
            callback.onFailure(e)
        }
    }
}
