/*
 * Reads and writes WechatPayDetails as a JSON object with three optional nullable strings:
 * location, reader and transactionId. All three go through one shared String adapter. Reading
 * tracks in a bitmask which keys appeared. When all three are present the constructor is called
 * directly; otherwise a cached reflective constructor receives the mask, so missing properties
 * take their defaults.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WechatPayDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<WechatPayDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("location", "reader",
      "transactionId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "location")

  @Volatile
  private var constructorRef: Constructor<WechatPayDetails>? = null

  override fun toString(): String {
    val string = StringBuilder(38)
    string.append("GeneratedJsonAdapter(").append("WechatPayDetails").append(')')
    return string.toString()
  }

  override fun fromJson(reader: JsonReader): WechatPayDetails {
    reader.beginObject()
    var location: String? = null
    // The trailing underscore avoids a clash with the JsonReader parameter named reader; the value
    // is still passed to the `reader` property.
    var reader_: String? = null
    var transactionId: String? = null
    // Bits 0, 1 and 2 belong to location, reader and transactionId. Clearing all three gives -1
    // and not 7, which is -8.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          location = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          // As with the other keys, an explicit JSON null clears the bit, so null reaches the
          // object instead of the default.
          reader_ = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2).inv()
        }
        2 -> {
          transactionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4).inv()
        }
      }
    }
    reader.endObject()
    if (mask0 == -8) {
      return WechatPayDetails(
          location = location,
          `reader` = reader_,
          transactionId = transactionId
      )
    } else {
      // For example, with only location and transactionId present, mask0 is -1 and not 1 and not
      // 4, which is -6. Bit 1 stays set, so the constructor applies the default for reader and
      // takes the other two values.
      @Suppress("UNCHECKED_CAST")
      val constructor: Constructor<WechatPayDetails> =
          this.constructorRef ?: WechatPayDetails::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The final null fills the marker parameter that the reflective lookup asks for.
      return constructor.newInstance(
          location,
          reader_,
          transactionId,
          mask0,
          null
      )
    }
  }

  /**
   * The property is written under the JSON key reader, the same key used when reading.
   */
  override fun toJson(writer: JsonWriter, value: WechatPayDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location")
    nullableStringAdapter.toJson(writer, value.location)
    writer.name("reader")
    nullableStringAdapter.toJson(writer, value.`reader`)
    writer.name("transactionId")
    nullableStringAdapter.toJson(writer, value.transactionId)
    writer.endObject()
  }
}
