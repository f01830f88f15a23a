/*
 * Holds a decoded protobuf response with an error code, a repeated list of UpdateConfigItem
 * entries, a product id and a product max version, and keeps any unrecognized fields as raw bytes.
 * The companion ADAPTER does the wire work. decode reads tags into locals and builds an immutable
 * instance. encodedSize and encode walk the same four tags in ascending order and then append the
 * unknown bytes. equals compares the unknown bytes, but hashCode and toString use only the
 * declared fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import okio.ByteString

class CheckUpdateConfigResponse(
    @field:WireField(
        tag = 1,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32"
    )
    val error_code: Int? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.oplus.nearx.cloudconfig.bean.UpdateConfigItem#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val item_list: List<UpdateConfigItem> = emptyList(),
    @field:WireField(
        tag = 3,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
    )
    val product_id: String? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32"
    )
    val product_max_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
    // This message has no builder.
    override fun newBuilder(): Nothing {
        // Instances change only by building new ones through copy, so calling this always throws.
        throw AssertionError()
    }

    /**
     * Any argument left out keeps its current value, unknown-field bytes included, so a copy
     * re-encodes them unchanged.
     */
    fun copy(
        error_code: Int? = this.error_code,
        item_list: List<UpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        product_max_version: Int? = this.product_max_version,
        unknownFields: ByteString = unknownFields()
    ): CheckUpdateConfigResponse =
        CheckUpdateConfigResponse(error_code, item_list, product_id, product_max_version, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // Unknown fields count toward equality, so two responses with the same declared values but
        // different unrecognized bytes are unequal.
        return unknownFields() == other.unknownFields()
                && error_code == other.error_code
                && item_list == other.item_list
                && product_id == other.product_id
                && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        // The inherited hashCode field caches the result, and zero means not yet computed, so a
        // hash that really is zero is recomputed on every call. With only error_code = 0 set, the
        // steps give 0, then 0*37 + 1 (the hash of an empty list) = 1, then 37, then 1369.
        var result = hashCode
        if (result == 0) {
            // Unknown fields are not hashed, which still keeps equal objects at equal hashes
            // because equals checks every field hashed here.
            result = error_code?.hashCode() ?: 0
            result = result * 37 + item_list.hashCode()
            result = result * 37 + (product_id?.hashCode() ?: 0)
            result = result * 37 + (product_max_version?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields and an empty item list are skipped, so a response with nothing set prints as
        // CheckUpdateConfigResponse{}.
        if (error_code != null) result += """error_code=$error_code"""
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        if (product_id != null) result += """product_id=$product_id"""
        if (product_max_version != null) result += """product_max_version=$product_max_version"""
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }


    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> =
            object : ProtoAdapter<CheckUpdateConfigResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                CheckUpdateConfigResponse.javaClass
            ) {
                override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                    // This must add up to exactly the bytes encode writes. Null fields and an
                    // empty item list add zero because nothing is written for them.
                    var size = value.unknownFields().size
                    size += INT32.encodedSizeWithTag(1, value.error_code)
                    size += UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list)
                    size += STRING.encodedSizeWithTag(3, value.product_id)
                    size += INT32.encodedSizeWithTag(4, value.product_max_version)
                    return size
                }

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                    INT32.encodeWithTag(writer, 1, value.error_code)
                    UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.product_id)
                    INT32.encodeWithTag(writer, 4, value.product_max_version)
                    // Unknown bytes go after the known tags, so a decode-then-encode round trip
                    // keeps fields this class does not model.
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                    var error_code: Int? = null
                    val item_list = mutableListOf<UpdateConfigItem>()
                    var product_id: String? = null
                    var product_max_version: Int? = null
                    // forEachTag returns the bytes of every field handed to readUnknownField, and
                    // these become the new instance's unknownFields.
                    val unknownFields = reader.forEachTag { tag: Int ->
                        when (tag) {
                            // If a scalar tag appears twice, the later value overwrites the
                            // earlier one, while each tag 2 record is appended to the list.
                            1 -> error_code = INT32.decode(reader)
                            2 -> item_list.add(UpdateConfigItem.ADAPTER.decode(reader))
                            3 -> product_id = ProtoAdapter.STRING.decode(reader)
                            4 -> product_max_version = INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigResponse(
                        error_code = error_code,
                        item_list = item_list,
                        product_id = product_id,
                        product_max_version = product_max_version,
                        unknownFields = unknownFields
                    )
                }

                override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse {
                    // Declared scalar fields are kept as they are. Only the nested items are
                    // redacted through their own adapter, and the unknown bytes are dropped.
                    return value.copy(
                        item_list = value.item_list.redactElements(UpdateConfigItem.ADAPTER),
                        unknownFields = ByteString.EMPTY
                    )
                }
            }
    }
}
