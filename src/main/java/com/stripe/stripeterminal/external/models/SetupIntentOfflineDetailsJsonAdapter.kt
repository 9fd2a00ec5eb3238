/*
 * Converts SetupIntentOfflineDetails to and from a JSON object with the keys id, storedAt,
 * cardPresentDetails and requiresUpload. Each value goes through an adapter taken once from the
 * Moshi instance when the adapter is constructed. Reading collects the fields into locals and
 * records in a bitmask which defaultable fields appeared. It then builds the object either
 * directly or through a cached reflective constructor that receives the mask. Writing emits all
 * four keys in a fixed order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class SetupIntentOfflineDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<SetupIntentOfflineDetails>() {
  /**
   * The key order fixes the indices selectName returns: id is 0, storedAt is 1, cardPresentDetails
   * is 2 and requiresUpload is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "storedAt",
      "cardPresentDetails", "requiresUpload")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "storedAt")

  private val nullableOfflineCardPresentDetailsAdapter:
      JsonAdapter<OfflineCardPresentDetails?> = moshi.adapter(OfflineCardPresentDetails::class.java,
      emptySet(), "cardPresentDetails")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "requiresUpload")

  @Volatile
  private var constructorRef: Constructor<SetupIntentOfflineDetails>? = null

  override fun toString(): String {
    val string = StringBuilder(36)
    string.append("GeneratedJsonAdapter(").append("SetupIntentOfflineDetails").append(')')
    return string.toString()
  }

  override fun fromJson(reader: JsonReader): SetupIntentOfflineDetails {
    var id: String? = null
    var storedAt: Date? = null
    var cardPresentDetails: OfflineCardPresentDetails? = null

    reader.beginObject()
    var requiresUpload: Boolean? = false
    // Starts with every bit set. Bits 0, 2 and 3 are cleared when id, cardPresentDetails and
    // requiresUpload are read, and bit 1 is never touched because storedAt is required. A repeated
    // key overwrites the earlier value.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is JSON null, so an explicit null replaces
          // the constructor's default for id.
          mask0 = mask0 and (1).inv()
        }
        // A JSON null for storedAt fails here. An absent key fails later, at missingProperty.
        1 -> storedAt = dateAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("storedAt", "storedAt", reader)
        2 -> {
          cardPresentDetails = nullableOfflineCardPresentDetailsAdapter.fromJson(reader)
          mask0 = mask0 and (4).inv()
        }
        3 -> {
          // A JSON null for requiresUpload throws instead of leaving the local unset.
          requiresUpload = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("requiresUpload", "requiresUpload", reader)
          mask0 = mask0 and (8).inv()
        }
      }
    }
    reader.endObject()
    if (mask0 == -30) {
      return SetupIntentOfflineDetails(
          id = id,
          storedAt = storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
          cardPresentDetails = cardPresentDetails,
          requiresUpload = requiresUpload as Boolean
      )
    } else {
      // This path uses the declared constructor that takes the four values plus an int mask and a
      // marker. A set bit in the mask makes it apply that property's default instead of the passed
      // value. For example, if only storedAt is present, mask0 stays -1, so id, cardPresentDetails
      // and requiresUpload all take their defaults and the false assigned above is not used.
      @Suppress("UNCHECKED_CAST")
      val constructor: Constructor<SetupIntentOfflineDetails> =
          this.constructorRef ?: SetupIntentOfflineDetails::class.java.getDeclaredConstructor(
              String::class.java,
          Date::class.java,
          OfflineCardPresentDetails::class.java,
          Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also {
          this.constructorRef = it
        }
      // The trailing null fills the marker parameter. storedAt is checked before the call, so a
      // missing value fails with its property name.
      return constructor.newInstance(
          id,
          storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
          cardPresentDetails,
          requiresUpload,
          mask0,
          null
      )
    }
  }

  /**
   * Rejects a null value itself; callers that need null handling wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: SetupIntentOfflineDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("storedAt")
    dateAdapter.toJson(writer, value.storedAt)
    writer.name("cardPresentDetails")
    nullableOfflineCardPresentDetailsAdapter.toJson(writer, value.cardPresentDetails)
    writer.name("requiresUpload")
    booleanAdapter.toJson(writer, value.requiresUpload)
    writer.endObject()
  }
}
