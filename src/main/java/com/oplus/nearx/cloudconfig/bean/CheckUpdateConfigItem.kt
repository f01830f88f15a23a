/*
 * Models one config entry as a protobuf message with an optional string code under tag 1 and an
 * optional int version under tag 2, and keeps any unrecognised bytes as unknownFields. The
 * companion ADAPTER does the wire work: encodedSize and encode write tag 1, then tag 2, then the
 * raw unknown bytes, and decode rebuilds an instance from a ProtoReader. copy is what redact
 * builds on, and equals, hashCode and toString give the message value semantics over its two
 * fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import okio.ByteString

/**
 * unknownFields holds the bytes of tags this type does not model, so they survive a decode and
 * re-encode round trip.
 */
class CheckUpdateConfigItem(
    @field:com.oplus.nearx.protobuff.wire.WireField(
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING",
        tag = 1
    )
    val config_code: String? = null,
    @field:WireField(
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32",
        tag = 2
    )
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> =
            object : ProtoAdapter<CheckUpdateConfigItem>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
            ) {
                // The sum must equal the number of bytes encode writes for the same value; a null
                // field adds nothing, so an item with both fields null and no unknown bytes sizes
                // to 0.
                override fun encodedSize(value: CheckUpdateConfigItem): Int {
                    return ProtoAdapter.STRING.encodedSizeWithTag(
                        1,
                        value.config_code
                    ) +
                            ProtoAdapter.INT32.encodedSizeWithTag(
                                2,
                                value.version
                            ) +
                            value.unknownFields().size
                }

                override fun encode(
                    writer: ProtoWriter,
                    value: CheckUpdateConfigItem
                ) {
                    ProtoAdapter.STRING.encodeWithTag(
                        writer,
                        1,
                        value.config_code
                    )
                    ProtoAdapter.INT32.encodeWithTag(
                        writer,
                        2,
                        value.version
                    )
                    // The unknown bytes are written after the known tags, so fields this type does
                    // not model are passed through again on re-encode.
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                    var config_code: String? = null
                    var version: Int? = null
                    // forEachTag visits every tag and returns the bytes of those handed to
                    // readUnknownField; a tag that appears twice keeps its later value, and an
                    // absent tag leaves its field null.
                    val unknownFields = reader.forEachTag { it ->
                        when (it) {
                            1 -> config_code =
                                ProtoAdapter.STRING.decode(reader)
                            2 -> version =
                                ProtoAdapter.INT32.decode(reader)
                            else -> reader.readUnknownField(it)
                        }
                    }
                    return CheckUpdateConfigItem(
                        config_code = config_code,
                        version = version, unknownFields = unknownFields
                    )
                }

                // Only the unknown bytes are dropped; config_code and version are kept as they
                // are.
                override fun redact(value: CheckUpdateConfigItem): CheckUpdateConfigItem {
                    return value.copy(
                        unknownFields = ByteString.EMPTY
                    )
                }
            }
    }

    // This message has no builder.
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        config_code: String? = this.config_code,
        version: Int? = this.version,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigItem = CheckUpdateConfigItem(
        config_code = config_code,
        version = version,
        unknownFields = unknownFields
    )

    override fun equals(other: Any?): Boolean =
        other === this ||
                other is CheckUpdateConfigItem &&
                unknownFields() == other.unknownFields() &&
                config_code == other.config_code &&
                version == other.version

    /**
     * The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
     * hash that works out to 0 is recomputed on each call; for example, config_code null and
     * version 5 give 0 * 37 + 5 = 5, and unknownFields is left out, which stays consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = (config_code?.hashCode()
                ?: 0)
            result = result * 37 + (version?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Null fields are omitted: config_code "a" with version 3 gives
     * CheckUpdateConfigItem{config_code=a, version=3}, and both null gives
     * CheckUpdateConfigItem{}.
     */
    override fun toString(): String = buildString {
        val result = mutableListOf<String>()
        config_code?.let { result += """config_code=$it""" }
        version?.let { result += """version=$it""" }
        return result.joinToString(
            prefix = "CheckUpdateConfigItem{",
            separator = ", ",
            postfix = "}"
        )
    }
}
