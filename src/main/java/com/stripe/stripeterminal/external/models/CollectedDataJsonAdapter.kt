/*
 * Converts CollectedData to and from a JSON object with the keys id, created and livemode, using a
 * separate adapter for each value type. fromJson records in a bit mask which of created and
 * livemode appeared. It then builds the object through the plain constructor when both did, or
 * otherwise through the defaults constructor found by reflection and cached in constructorRef.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CollectedDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CollectedData>() {
  /**
   * The position of each name here is the index selectName returns, so reordering this list remaps
   * the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "created", "livemode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "created")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "livemode")

  @Volatile
  private var constructorRef: Constructor<CollectedData>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("CollectedData").append(')') }

  override fun fromJson(reader: JsonReader): CollectedData {
    var id: String? = null
    // 0L and false only fill the slot when the key is absent; the mask bit left set then makes the
    // constructor use the declared default instead.
    var created: Long? = 0L
    var livemode: Boolean? = false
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
          // An explicit JSON null fails here with a data exception rather than being stored.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          created = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          livemode = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("livemode",
              "livemode", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // This is -1 with bits 1 and 2 cleared, so both keys were read; JSON holding only id and
    // created leaves 0xfffffffd, which takes the reflective branch with livemode defaulted.
    if (mask0 == 0xfffffff9.toInt()) {
      return CollectedData(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        created = created!!,
        livemode = livemode!!
      )
    } else {
      val localConstructor: Constructor<CollectedData> = this.constructorRef ?:
          CollectedData::class.java.getDeclaredConstructor(String::class.java, Long::class.java,
          Boolean::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also
          { this.constructorRef = it }
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        created,
        livemode,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CollectedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are written, in the same order as options.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("created")
    longAdapter.toJson(writer, value_.created)
    writer.name("livemode")
    booleanAdapter.toJson(writer, value_.livemode)
    writer.endObject()
  }
}
