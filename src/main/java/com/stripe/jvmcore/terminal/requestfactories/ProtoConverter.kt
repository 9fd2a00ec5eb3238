/*
 * Converts routing priorities between the SDK type and the proto type by writing one to JSON with
 * a shared Moshi instance and reading that JSON back as the other, so both types must agree on
 * their JSON form.
 */
package com.stripe.jvmcore.terminal.requestfactories

import com.squareup.moshi.Moshi
import com.squareup.wire.WireJsonAdapterFactory
import com.stripe.json.createEnumJsonAdapterWithFallback
import com.stripe.proto.model.rest.PaymentMethodOptions
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.RoutingPriority

internal object ProtoConverter {
    /**
     * Wire adapters here also write identity (default) values, so fields holding defaults still
     * appear in the JSON being read back.
     */
    val moshi = Moshi.Builder()
        .add(WireJsonAdapterFactory(writeIdentityValues = true))
        .add(PaymentIntentStatus::class.java, createEnumJsonAdapterWithFallback(PaymentIntentStatus::class.java, null))
        .build()

    // Round-trips the value through JSON using the runtime class of the input.
    private inline fun <Input : Any, reified Output : Any> convert(
        input: Input,
    ): Output {
        val inputJson = moshi.adapter(input.javaClass).toJson(input)
        // The `!!` throws if the JSON parses to null.
        return moshi.adapter(Output::class.java).fromJson(inputJson)!!
    }

    fun RoutingPriority.toProtoPriority(): PaymentMethodOptions.RoutingPriority {
        // Output is inferred from the declared return type.
        return convert(this)
    }

    fun PaymentMethodOptions.RoutingPriority.toSdkPriority(): RoutingPriority {
        return convert(this)
    }
}
