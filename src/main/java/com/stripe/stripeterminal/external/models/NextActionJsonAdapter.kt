/*
 * Converts NextAction to and from a JSON object with the keys "type" and "wechatPayDisplayQrCode"
 * through Moshi. fromJson reads the keys in any order into locals and records in mask0 whether the
 * defaulted property appeared. It then builds the result with the plain constructor or with a
 * cached reflective constructor that fills Kotlin defaults. toJson writes both keys in a fixed
 * order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NextActionJsonAdapter(moshi: Moshi) : JsonAdapter<NextAction>() {
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("NextAction").append(')')
  }

  /**
   * selectName returns an index into this list, so the order of these names must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "wechatPayDisplayQrCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "type")

  private val nullableWechatPayDisplayQrCodeAdapter: JsonAdapter<WechatPayDisplayQrCode?> =
      moshi.adapter(WechatPayDisplayQrCode::class.java, emptySet(),
      "wechatPayDisplayQrCode")

  /**
   * Holds the reflective defaults constructor after the first lookup, so later reads skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<NextAction>? = null

  public override fun fromJson(reader: JsonReader): NextAction? {
    var type: String? = null
    var wechatPayDisplayQrCode: WechatPayDisplayQrCode? = null
    // A set bit means the matching parameter was not read. Only bit 1 (wechatPayDisplayQrCode) is
    // ever cleared, because type is cleared by no branch.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          wechatPayDisplayQrCode = nullableWechatPayDisplayQrCodeAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is 0xfffffffd only when wechatPayDisplayQrCode appeared, even as JSON null. A body
    // holding just "type" leaves mask0 at -1, so the reflective path lets the Kotlin default
    // apply.
    return if (mask0 == 0xfffffffd.toInt()) {
      NextAction(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        wechatPayDisplayQrCode = wechatPayDisplayQrCode
      )
    } else {
      val localConstructor = this.constructorRef ?:
          NextAction::class.java.getDeclaredConstructor(String::class.java,
          WechatPayDisplayQrCode::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // A missing "type" throws here as well, before the constructor runs.
      localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader), wechatPayDisplayQrCode, mask0, null) 
    }
  }

  public override fun toJson(writer: JsonWriter, value_: NextAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("wechatPayDisplayQrCode")
    nullableWechatPayDisplayQrCodeAdapter.toJson(writer, value_.wechatPayDisplayQrCode)
    writer.endObject()
  }
}
