/*
 * Converts OfflineCardPresentDetails to and from JSON with Moshi, using a shared nullable-string
 * adapter for four text fields and delegating the receipt and locale list to their own adapters.
 * fromJson fills one local per property and clears one bit of mask0 per key it reads. If every key
 * was present it calls the constructor directly. Otherwise it calls a cached synthetic constructor
 * that substitutes defaults for the unread ones. toJson writes all eight keys in the same fixed
 * order as the options list.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OfflineCardPresentDetailsJsonAdapter(moshi: Moshi) :
    JsonAdapter<OfflineCardPresentDetails>() {
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("OfflineCardPresentDetails").append(')')
  }

  /**
   * The JSON key "receipt" maps to the receiptDetails property, and toJson writes the same key, so
   * a rename must change both places. List order must match the when indexes in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("brand", "expMonth", "expYear",
      "last4", "readMethod", "cardholderName", "receipt", "preferredLocales")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "brand")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "expMonth")

  private val nullableReceiptDetailsAdapter: JsonAdapter<ReceiptDetails?> =
      moshi.adapter(ReceiptDetails::class.java, emptySet(),
      "receiptDetails")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "preferredLocales")

  /**
   * Cached after the first reflective lookup and shared by every fromJson call on this adapter.
   */
  @Volatile
  private var constructorRef: Constructor<OfflineCardPresentDetails>? = null

  public override fun fromJson(reader: JsonReader): OfflineCardPresentDetails? {
    var brand: String? = null
    // 0 is only a placeholder. If "expMonth" is absent, its mask bit stays set and the constructor
    // default is used instead of this value.
    var expMonth: Int = 0
    var expYear: Int = 0
    var last4: String? = null
    var readMethod: String? = null
    var cardholderName: String? = null
    var receiptDetails: ReceiptDetails? = null
    var preferredLocales: List<String>? = null
    // Bit i (1 shl i) tracks options index i. Every key, including an explicit JSON null for a
    // nullable field, clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          brand = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // An explicit JSON null throws instead of keeping 0, because the property is a non-null
          // Int.
          expMonth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expMonth",
              "expMonth", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          expYear = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expYear", "expYear",
              reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          last4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          readMethod = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          cardholderName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          receiptDetails = nullableReceiptDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          // A JSON null list throws. A missing key leaves preferredLocales null here but its bit
          // set, so the constructor default replaces it.
          preferredLocales = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("preferredLocales", "preferredLocales", reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped along with their whole value, so extra fields never fail the
          // read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 means all eight bits were cleared, which happens only when every key appeared.
    // Omitting "receipt" leaves 0x40 set, giving 0xffffff40 and the reflective branch.
    return if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OfflineCardPresentDetails(
        brand = brand,
        expMonth = expMonth,
        expYear = expYear,
        last4 = last4,
        readMethod = readMethod,
        cardholderName = cardholderName,
        receiptDetails = receiptDetails,
        preferredLocales = preferredLocales as List<String>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          OfflineCardPresentDetails::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, ReceiptDetails::class.java,
          List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the synthetic constructor which parameters take their defaults.
      // null fills the marker slot.
      localConstructor.newInstance(
          brand,
          expMonth,
          expYear,
          last4,
          readMethod,
          cardholderName,
          receiptDetails,
          preferredLocales,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: OfflineCardPresentDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Every property is named here. Whether a null value keeps its key depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("brand")
    nullableStringAdapter.toJson(writer, value_.brand)
    writer.name("expMonth")
    intAdapter.toJson(writer, value_.expMonth)
    writer.name("expYear")
    intAdapter.toJson(writer, value_.expYear)
    writer.name("last4")
    nullableStringAdapter.toJson(writer, value_.last4)
    writer.name("readMethod")
    nullableStringAdapter.toJson(writer, value_.readMethod)
    writer.name("cardholderName")
    nullableStringAdapter.toJson(writer, value_.cardholderName)
    writer.name("receipt")
    nullableReceiptDetailsAdapter.toJson(writer, value_.receiptDetails)
    writer.name("preferredLocales")
    listOfStringAdapter.toJson(writer, value_.preferredLocales)
    writer.endObject()
  }
}
