/*
 * Maps Wallet to and from a JSON object with a single required string key, type, and skips any
 * other keys while reading.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WalletJsonAdapter(moshi: Moshi) : JsonAdapter<Wallet>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun toString(): String {
    // The capacity of 28 equals the length of the produced text.
    val string = StringBuilder(28)
    string.append("GeneratedJsonAdapter(").append("Wallet").append(')')
    return string.toString()
  }

  override fun fromJson(reader: JsonReader): Wallet {
    var type: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for type throws at once. A key that never appears leaves the local null, and
        // missingProperty reports it after endObject.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
      }
    }
    reader.endObject()
    return Wallet(
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  /**
   * A null Wallet throws; otherwise exactly one key is written.
   */
  override fun toJson(writer: JsonWriter, value: Wallet?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
