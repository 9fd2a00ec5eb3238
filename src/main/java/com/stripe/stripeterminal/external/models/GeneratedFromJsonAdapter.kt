/*
 * Converts GeneratedFrom to and from a JSON object with the keys charge, paymentMethodDetails and
 * setupAttempt, all of them nullable. fromJson clears one mask bit for each key it meets, so it
 * can tell an absent key from an explicit null. With every key present it calls the plain
 * constructor; otherwise it calls the cached reflective defaults constructor.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeneratedFromJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeneratedFrom>() {
  private val options: JsonReader.Options = JsonReader.Options.of("charge", "paymentMethodDetails",
      "setupAttempt")

  /**
   * Shared by charge and setupAttempt, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "charge")

  private val nullablePaymentMethodDetailsAdapter: JsonAdapter<PaymentMethodDetails?> =
      moshi.adapter(PaymentMethodDetails::class.java, emptySet(), "paymentMethodDetails")

  @Volatile
  private var constructorRef: Constructor<GeneratedFrom>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GeneratedFrom").append(')') }

  override fun fromJson(reader: JsonReader): GeneratedFrom {
    var charge: String? = null
    var paymentMethodDetails: PaymentMethodDetails? = null
    var setupAttempt: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is accepted and still clears the bit, so the field stays null instead of
          // taking its default.
          charge = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          paymentMethodDetails = nullablePaymentMethodDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          setupAttempt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // This is -1 with bits 0 to 2 cleared, meaning all three keys appeared; an object with only
    // charge leaves 0xfffffffe, so paymentMethodDetails and setupAttempt take their defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return GeneratedFrom(
        charge = charge,
        paymentMethodDetails = paymentMethodDetails,
        setupAttempt = setupAttempt
      )
    } else {
      // Looked up once and then kept in the volatile field; its extra Int and marker parameters
      // receive the mask and null.
      val localConstructor: Constructor<GeneratedFrom> = this.constructorRef ?:
          GeneratedFrom::class.java.getDeclaredConstructor(String::class.java,
          PaymentMethodDetails::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        charge,
        paymentMethodDetails,
        setupAttempt,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GeneratedFrom?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("charge")
    // Null fields still go through the adapter after their name; nothing here skips a key.
    nullableStringAdapter.toJson(writer, value_.charge)
    writer.name("paymentMethodDetails")
    nullablePaymentMethodDetailsAdapter.toJson(writer, value_.paymentMethodDetails)
    writer.name("setupAttempt")
    nullableStringAdapter.toJson(writer, value_.setupAttempt)
    writer.endObject()
  }
}
