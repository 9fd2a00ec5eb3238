/*
 * Reads and writes SurchargeDetails as a JSON object with one optional key, amount, parsed as a
 * nullable Long. When amount is present the constructor is called directly. When it is absent, a
 * cached reflective constructor receives a bitmask so the property's own default applies instead
 * of null.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SurchargeDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<SurchargeDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("amount")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(java.lang.Long::class.java,
      emptySet(), "amount")

  @Volatile
  private var constructorRef: Constructor<SurchargeDetails>? = null

  override fun toString(): String {
    val string = StringBuilder(38)
    string.append("GeneratedJsonAdapter(").append("SurchargeDetails").append(')')
    return string.toString()
  }

  override fun fromJson(reader: JsonReader): SurchargeDetails {
    reader.beginObject()
    var amount: Long? = null
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          amount = nullableLongAdapter.fromJson(reader)
          // Clearing bit 0 yields -2, the value checked below. An explicit JSON null clears the
          // bit too, so null is passed instead of the default.
          mask0 = mask0 and (1).inv()
        }
      }
    }
    reader.endObject()
    if (mask0 == -2) {
      return SurchargeDetails(
          amount = amount
      )
    } else {
      // Reached when amount was absent and mask0 is still -1; its set bit 0 makes the constructor
      // use the default for amount.
      @Suppress("UNCHECKED_CAST")
      val constructor: Constructor<SurchargeDetails> =
          this.constructorRef ?: SurchargeDetails::class.java.getDeclaredConstructor(
              java.lang.Long::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return constructor.newInstance(
          amount,
          mask0,
          null
      )
    }
  }

  /**
   * Calls name for amount even when the amount is null, and leaves that null to the nullable
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value: SurchargeDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amount")
    nullableLongAdapter.toJson(writer, value.amount)
    writer.endObject()
  }
}
