/*
 * Converts CardPresentRoutingOptions to and from a JSON object with Moshi. It handles a single
 * routing priority and a list of them, both optional, and reads both with adapters taken from
 * Moshi at construction. Missing keys stay null and unknown keys are skipped.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class CardPresentRoutingOptionsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CardPresentRoutingOptions>() {
  /**
   * The index of each name must match the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("requestedPriority",
      "computedPriority")

  private val nullableRoutingPriorityAdapter: JsonAdapter<RoutingPriority?> =
      moshi.adapter(RoutingPriority::class.java, emptySet(), "requestedPriority")

  /**
   * newParameterizedType builds the List<RoutingPriority> type so Moshi can resolve an adapter for
   * the elements; only the list as a whole is typed nullable.
   */
  private val nullableListOfRoutingPriorityAdapter:
      JsonAdapter<List<RoutingPriority>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      RoutingPriority::class.java), emptySet(), "computedPriority")

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("CardPresentRoutingOptions").append(')') }

  public override fun fromJson(reader: JsonReader): CardPresentRoutingOptions {
    var requestedPriority: RoutingPriority? = null
    var computedPriority: List<RoutingPriority>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> requestedPriority = this.nullableRoutingPriorityAdapter.fromJson(reader)
        1 -> computedPriority = this.nullableListOfRoutingPriorityAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped along with the name so that the reader stays positioned on the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CardPresentRoutingOptions(
        requestedPriority = requestedPriority,
        computedPriority = computedPriority
    )
  }

  /**
   * Like the options adapter, this throws on a null value and otherwise writes both keys, null or
   * not.
   */
  public override fun toJson(writer: JsonWriter, value_: CardPresentRoutingOptions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("requestedPriority")
    this.nullableRoutingPriorityAdapter.toJson(writer, value_.requestedPriority)
    writer.name("computedPriority")
    this.nullableListOfRoutingPriorityAdapter.toJson(writer, value_.computedPriority)
    writer.endObject()
  }
}
