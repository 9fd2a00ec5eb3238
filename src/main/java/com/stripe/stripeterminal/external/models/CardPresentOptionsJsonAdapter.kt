/*
 * Converts CardPresentOptions to and from a JSON object with Moshi. It handles seven optional
 * keys, and each one is handed to a nullable adapter that the given Moshi instance supplies once,
 * at construction. Reading fills one local per key and then calls the constructor, so a missing
 * key leaves its property null and an unrecognized key is skipped. Writing emits every key in a
 * fixed order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CardPresentOptionsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CardPresentOptions>() {
  /**
   * The position of each name is the index selectName returns, so it must match the numbered
   * branches in fromJson; reordering these names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("requestExtendedAuthorization",
      "requestIncrementalAuthorizationSupport", "routing", "requestDynamicCurrencyConversion",
      "dynamicCurrencyConversion", "surcharge", "requestPartialAuthorization")

  /**
   * javaObjectType asks for the boxed Boolean so null can be held; this one adapter serves both
   * boolean keys, even though only the first name is passed.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "requestExtendedAuthorization")

  private val nullableCardPresentRoutingOptionsAdapter:
      JsonAdapter<CardPresentRoutingOptions?> = moshi.adapter(CardPresentRoutingOptions::class.java,
      emptySet(), "routing")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "requestDynamicCurrencyConversion")

  private val nullableDynamicCurrencyConversionOptionsAdapter:
      JsonAdapter<DynamicCurrencyConversionOptions?> =
      moshi.adapter(DynamicCurrencyConversionOptions::class.java, emptySet(),
      "dynamicCurrencyConversion")

  private val nullableSurchargeAdapter: JsonAdapter<Surcharge?> =
      moshi.adapter(Surcharge::class.java, emptySet(), "surcharge")

  private val nullableCardPresentRequestPartialAuthorizationAdapter:
      JsonAdapter<CardPresentRequestPartialAuthorization?> =
      moshi.adapter(CardPresentRequestPartialAuthorization::class.java, emptySet(),
      "requestPartialAuthorization")

  /**
   * 40 is only the starting capacity of the builder.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CardPresentOptions").append(')') }

  /**
   * If a key appears twice, the later value replaces the earlier one because each branch just
   * reassigns its local.
   */
  public override fun fromJson(reader: JsonReader): CardPresentOptions {
    var requestExtendedAuthorization: Boolean? = null
    var requestIncrementalAuthorizationSupport: Boolean? = null
    var routing: CardPresentRoutingOptions? = null
    var requestDynamicCurrencyConversion: String? = null
    var dynamicCurrencyConversion: DynamicCurrencyConversionOptions? = null
    var surcharge: Surcharge? = null
    var requestPartialAuthorization: CardPresentRequestPartialAuthorization? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 when the name is not listed there.
      when (reader.selectName(this.options)) {
        0 -> requestExtendedAuthorization = this.nullableBooleanAdapter.fromJson(reader)
        1 -> requestIncrementalAuthorizationSupport =
            this.nullableBooleanAdapter.fromJson(reader)
        2 -> routing = this.nullableCardPresentRoutingOptionsAdapter.fromJson(reader)
        3 -> requestDynamicCurrencyConversion = this.nullableStringAdapter.fromJson(reader)
        4 -> dynamicCurrencyConversion =
            this.nullableDynamicCurrencyConversionOptionsAdapter.fromJson(reader)
        5 -> surcharge = this.nullableSurchargeAdapter.fromJson(reader)
        6 ->
            requestPartialAuthorization =
                this.nullableCardPresentRequestPartialAuthorizationAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its value must both be consumed, or the next hasNext and selectName would
          // read the skipped value as a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CardPresentOptions(
        requestExtendedAuthorization = requestExtendedAuthorization,
        requestIncrementalAuthorizationSupport = requestIncrementalAuthorizationSupport,
        routing = routing,
        requestDynamicCurrencyConversion = requestDynamicCurrencyConversion,
        dynamicCurrencyConversion = dynamicCurrencyConversion,
        surcharge = surcharge,
        requestPartialAuthorization = requestPartialAuthorization
    )
  }

  /**
   * Every property is written under its name even when it is null; whether a null then shows up in
   * the output depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: CardPresentOptions?) {
    // A null top-level value is rejected here rather than written as JSON null; callers that need
    // null must wrap this adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("requestExtendedAuthorization")
    this.nullableBooleanAdapter.toJson(writer, value_.requestExtendedAuthorization)
    writer.name("requestIncrementalAuthorizationSupport")
    this.nullableBooleanAdapter.toJson(writer, value_.requestIncrementalAuthorizationSupport)
    writer.name("routing")
    this.nullableCardPresentRoutingOptionsAdapter.toJson(writer, value_.routing)
    writer.name("requestDynamicCurrencyConversion")
    this.nullableStringAdapter.toJson(writer, value_.requestDynamicCurrencyConversion)
    writer.name("dynamicCurrencyConversion")
    this.nullableDynamicCurrencyConversionOptionsAdapter.toJson(writer,
        value_.dynamicCurrencyConversion)
    writer.name("surcharge")
    this.nullableSurchargeAdapter.toJson(writer, value_.surcharge)
    writer.name("requestPartialAuthorization")
    this.nullableCardPresentRequestPartialAuthorizationAdapter.toJson(writer,
        value_.requestPartialAuthorization)
    writer.endObject()
  }
}
