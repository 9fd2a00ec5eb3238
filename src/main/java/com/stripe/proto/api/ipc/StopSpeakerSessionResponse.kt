/*
 * Holds a proto3 message with a boolean success flag and an optional talkback session status, and
 * keeps any fields it does not recognize as raw bytes. It is converted to and from the protobuf
 * wire format by the Wire ProtoAdapter in its companion. Decoding collects field values into
 * locals and then builds one immutable instance. The Builder collects values mutably instead, and
 * build() produces the instance. Fields holding their default (false, null) are never written, so
 * a message with both defaults encodes to nothing but its unknown-field bytes.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.stripe.proto.api.ipc.AccessibilityUpdate.TalkbackSessionStatus
import okio.ByteString

/**
 * Both fields use OMIT_IDENTITY, so a false success or a null sessionStatus is left off the wire,
 * and decoding the missing tag gives the same default back.
 */
public class StopSpeakerSessionResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  @JvmField
  public val success: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "com.stripe.proto.api.ipc.AccessibilityUpdate${'$'}TalkbackSessionStatus#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  @JvmField
  public val sessionStatus: TalkbackSessionStatus? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StopSpeakerSessionResponse, StopSpeakerSessionResponse.Builder>(StopSpeakerSessionResponse.Companion.ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Copies both fields and the retained unknown bytes, so build() on the result gives an equal
   * message; Kotlin callers use copy instead because this is hidden from them.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.sessionStatus = sessionStatus
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Unknown fields take part in equality, so two messages with identical known fields but
   * different retained unknown bytes are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StopSpeakerSessionResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    if (sessionStatus != other.sessionStatus) return false
    return true
  }

  /**
   * The result is cached in the hashCode field inherited from Message, with 0 meaning not yet
   * computed; a hash that really is 0 is therefore recomputed on every call. The value is the
   * unknownFields hash h, then h*37 plus the success hash, then that times 37 plus the status
   * hash, or 0 when the status is null.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      result = result * 37 + (sessionStatus?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * success is always printed but sessionStatus only when non-null, so a default message prints as
   * StopSpeakerSessionResponse{success=false}; unknown fields are never shown.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """success=$success"""
    if (sessionStatus != null) result += """sessionStatus=$sessionStatus"""
    return result.joinToString(prefix = "StopSpeakerSessionResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(
    success: Boolean = this.success,
    sessionStatus: TalkbackSessionStatus? = this.sessionStatus,
    unknownFields: ByteString = this.unknownFields,
  ): StopSpeakerSessionResponse = StopSpeakerSessionResponse(success, sessionStatus, unknownFields)

  public class Builder : Message.Builder<StopSpeakerSessionResponse, Builder>() {
    @JvmField
    public var success: Boolean = false

    @JvmField
    public var sessionStatus: TalkbackSessionStatus? = null

    public fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    public fun sessionStatus(sessionStatus: TalkbackSessionStatus?): Builder {
      this.sessionStatus = sessionStatus
      return this
    }

    // buildUnknownFields supplies whatever was passed to addUnknownFields, for example by
    // newBuilder.
    public override fun build(): StopSpeakerSessionResponse = StopSpeakerSessionResponse(
      success = success,
      sessionStatus = sessionStatus,
      unknownFields = buildUnknownFields()
    )
  }

  public companion object {
    /**
     * Length-delimited, proto3 adapter; the type URL and the schema path are metadata only and
     * play no part in the encode and decode logic below.
     */
    @JvmField
    public val ADAPTER: ProtoAdapter<StopSpeakerSessionResponse> = object :
        ProtoAdapter<StopSpeakerSessionResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      StopSpeakerSessionResponse::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.StopSpeakerSessionResponse", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // Must match exactly what encode writes: the unknown bytes plus each field only when it is
      // non-default. For success=true that is 2 bytes, one byte for the tag-1 varint key and one
      // for the value.
      public override fun encodedSize(`value`: StopSpeakerSessionResponse): Int {
        var size = value.unknownFields.size + if (value.success)
            ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success) else 0
        size += if (value.sessionStatus != null)
            AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.encodedSizeWithTag(2,
            value.sessionStatus) else 0
        return size
      }

      // Forward order is tag 1, then tag 2, then the unknown bytes.
      public override fun encode(writer: ProtoWriter, `value`: StopSpeakerSessionResponse) {
        if (value.success) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        if (value.sessionStatus != null)
            AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.encodeWithTag(writer, 2,
            value.sessionStatus)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills from the end toward the front, so the steps run in the opposite
      // order to the forward encode to give the same byte layout.
      public override fun encode(writer: ReverseProtoWriter, `value`: StopSpeakerSessionResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.sessionStatus != null)
            AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.encodeWithTag(writer, 2,
            value.sessionStatus)
        if (value.success) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      // Locals start at the defaults, so an absent tag keeps false or null; if a tag repeats, the
      // later value overwrites the earlier one.
      public override fun decode(reader: ProtoReader): StopSpeakerSessionResponse {
        var success: Boolean = false
        var sessionStatus: TalkbackSessionStatus? = null
        // forEachTag visits each field and returns the bytes stored by readUnknownField, which
        // become the message's unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            2 -> sessionStatus = AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return StopSpeakerSessionResponse(
          success = success,
          sessionStatus = sessionStatus,
          unknownFields = unknownFields
        )
      }

      // Runs the status through its own adapter's redact and drops all unknown bytes; success is
      // kept as it is.
      public override fun redact(`value`: StopSpeakerSessionResponse): StopSpeakerSessionResponse =
          value.copy(
        sessionStatus = value.sessionStatus?.let(AccessibilityUpdate.TalkbackSessionStatus.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L

    /**
     * Lets Kotlin callers set Builder properties in a lambda, for example build { success = true
     * }.
     */
    public inline fun build(body: Builder.() -> Unit): StopSpeakerSessionResponse =
        Builder().apply(body).build()
  }
}
