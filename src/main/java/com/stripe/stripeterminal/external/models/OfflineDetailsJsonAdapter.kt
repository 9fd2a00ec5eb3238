/*
 * Converts OfflineDetails to and from JSON with Moshi, delegating the Date, card details and
 * amount details to their own adapters. fromJson reads the keys in any order and clears a bit of
 * mask0 for each defaulted property it sees. It throws if "storedAt" is null or missing, then
 * chooses between the direct constructor and a cached reflective defaults constructor. toJson
 * writes the five keys in the same order as the options list.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class OfflineDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<OfflineDetails>() {
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("OfflineDetails").append(')')
  }

  /**
   * The indexes returned by selectName follow this order, and each branch clears bit (1 shl
   * index).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "storedAt",
      "cardPresentDetails", "amountDetails", "requiresUpload")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "storedAt")

  private val nullableOfflineCardPresentDetailsAdapter: JsonAdapter<OfflineCardPresentDetails?> =
      moshi.adapter(OfflineCardPresentDetails::class.java, emptySet(),
      "cardPresentDetails")

  private val nullableAmountDetailsAdapter: JsonAdapter<AmountDetails?> =
      moshi.adapter(AmountDetails::class.java, emptySet(), "amountDetails")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "requiresUpload")

  @Volatile
  private var constructorRef: Constructor<OfflineDetails>? = null

  public override fun fromJson(reader: JsonReader): OfflineDetails? {
    var id: String? = null
    var storedAt: Date? = null
    var cardPresentDetails: OfflineCardPresentDetails? = null
    var amountDetails: AmountDetails? = null
    // false is a placeholder. When "requiresUpload" is absent, its bit stays set and the
    // constructor default applies.
    var requiresUpload: Boolean = false
    // Bit 1 is never cleared, because the storedAt branch does not touch the mask. That is why the
    // target value below keeps bit 1 set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // A JSON null throws at once. An absent key is caught later by missingProperty.
          storedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storedAt",
              "storedAt", reader)
        }
        2 -> {
          cardPresentDetails = nullableOfflineCardPresentDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          amountDetails = nullableAmountDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          requiresUpload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresUpload",
              "requiresUpload", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe2 has every low bit cleared except bit 1, which happens when id,
    // cardPresentDetails, amountDetails and requiresUpload were all read. Missing "requiresUpload"
    // leaves 0x10 set, giving 0xfffffff2 and the reflective branch.
    return if (mask0 == 0xffffffe2.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OfflineDetails(
        id = id,
        storedAt = storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
        cardPresentDetails = cardPresentDetails,
        amountDetails = amountDetails,
        requiresUpload = requiresUpload
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          OfflineDetails::class.java.getDeclaredConstructor(String::class.java, Date::class.java,
          OfflineCardPresentDetails::class.java, AmountDetails::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // storedAt is checked on this path too, so both branches reject a body without it.
      localConstructor.newInstance(
          id,
          storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
          cardPresentDetails,
          amountDetails,
          requiresUpload,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: OfflineDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in options order. Nullable fields go through adapters that accept null,
    // while storedAt is always passed to dateAdapter.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("storedAt")
    dateAdapter.toJson(writer, value.storedAt)
    writer.name("cardPresentDetails")
    nullableOfflineCardPresentDetailsAdapter.toJson(writer, value.cardPresentDetails)
    writer.name("amountDetails")
    nullableAmountDetailsAdapter.toJson(writer, value.amountDetails)
    writer.name("requiresUpload")
    booleanAdapter.toJson(writer, value.requiresUpload)
    writer.endObject()
  }
}
