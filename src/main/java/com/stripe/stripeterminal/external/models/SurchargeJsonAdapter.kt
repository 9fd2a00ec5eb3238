/*
 * Reads and writes Surcharge as a JSON object with two required keys: maximumAmount, a primitive
 * Long, and status, a String. Neither has a default, so the constructor is called directly once
 * the object ends. Unknown keys are skipped.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SurchargeJsonAdapter(moshi: Moshi) : JsonAdapter<Surcharge>() {
  private val options: JsonReader.Options = JsonReader.Options.of("maximumAmount", "status")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "maximumAmount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  override fun toString(): String {
    // 31 is exactly the length of the returned text, so the builder never grows.
    val string = StringBuilder(31)
    string.append("GeneratedJsonAdapter(").append("Surcharge").append(')')
    return string.toString()
  }

  override fun fromJson(reader: JsonReader): Surcharge {
    var maximumAmount: Long? = null
    var status: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null fails at once through unexpectedNull, which names the field and uses the
        // reader for the location.
        0 -> maximumAmount = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("maximumAmount", "maximumAmount", reader)
        1 -> status = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("status", "status", reader)
      }
    }
    reader.endObject()
    // An absent key is caught here instead. maximumAmount is checked first, so when both keys are
    // missing the error names maximumAmount. A repeated key keeps its last value.
    return Surcharge(
        maximumAmount = maximumAmount ?: throw Util.missingProperty("maximumAmount",
        "maximumAmount", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  /**
   * Throws on a null Surcharge; wrap this adapter with nullSafe() to allow null. The two keys are
   * written in the same order they are read.
   */
  override fun toJson(writer: JsonWriter, value: Surcharge?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maximumAmount")
    longAdapter.toJson(writer, value.maximumAmount)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
