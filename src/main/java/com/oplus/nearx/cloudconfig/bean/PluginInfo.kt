/*
 * Holds a decoded protobuf record describing a plugin by name, md5 string, size and path, and
 * keeps unrecognized fields as raw bytes. The companion ADAPTER decodes tags 1 to 4 into locals
 * and builds an immutable instance. encodedSize and encode walk the same tags in order and then
 * append the unknown bytes, so the two must stay in step. redact only drops the unknown bytes, and
 * equals compares them, but hashCode and toString use just the four declared fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import okio.ByteString

class PluginInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
    )
    val pluginName: String? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
    )
    val md5: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#UINT64"
    )
    val size: Long? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
    )
    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {
    // This message has no builder.
    override fun newBuilder(): Nothing {
        // New values come from copy, so this call always throws.
        throw AssertionError()
    }

    /**
     * Omitted arguments keep their current values, unknown bytes included.
     */
    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path,
        unknownFields: ByteString = unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }

    override fun hashCode(): Int {
        // Zero in the cached field means not yet computed. With only size = 5L set, the hash runs
        // 0, 0, 5, 185.
        var result = hashCode
        if (result == 0) {
            result = pluginName?.hashCode() ?: 0
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (pluginName != null) result += """pluginName=$pluginName"""
        if (md5 != null) result += """md5=$md5"""
        // Null fields are left out, so a record with nothing set prints as PluginInfo{}.
        if (size != null) result += """size=$size"""
        if (path != null) result += """path=$path"""
        return result.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }



    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> =
            object : ProtoAdapter<PluginInfo>(
                FieldEncoding.LENGTH_DELIMITED,
                PluginInfo.javaClass
            ) {
                override fun encodedSize(value: PluginInfo): Int {
                    var size = value.unknownFields().size
                    size += STRING.encodedSizeWithTag(1, value.pluginName)
                    size += STRING.encodedSizeWithTag(2, value.md5)
                    // UINT64 sizes the value as an unsigned varint, so a negative Long takes the
                    // full ten bytes.
                    size += UINT64.encodedSizeWithTag(3, value.size)
                    size += STRING.encodedSizeWithTag(4, value.path)
                    return size
                }

                override fun encode(writer: ProtoWriter, value: PluginInfo) {
                    STRING.encodeWithTag(writer, 1, value.pluginName)
                    STRING.encodeWithTag(writer, 2, value.md5)
                    UINT64.encodeWithTag(writer, 3, value.size)
                    STRING.encodeWithTag(writer, 4, value.path)
                    // Unknown bytes are appended last, so fields this class does not model survive
                    // a decode-encode round trip.
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): PluginInfo {
                    var pluginName: String? = null
                    var md5: String? = null
                    var size: Long? = null
                    var path: String? = null
                    // forEachTag collects whatever readUnknownField consumes and returns it as the
                    // unknown-field bytes.
                    val unknownFields = reader.forEachTag { tag: Int ->
                        when (tag) {
                            1 -> pluginName = STRING.decode(reader)
                            2 -> md5 = STRING.decode(reader)
                            // size is read as unsigned 64-bit into a signed Long, so values above
                            // Long.MAX_VALUE come out negative. For any tag seen twice, the later
                            // value wins.
                            3 -> size = UINT64.decode(reader)
                            4 -> path = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return PluginInfo(
                        pluginName = pluginName,
                        md5 = md5,
                        size = size,
                        path = path,
                        unknownFields = unknownFields
                    )
                }

                // No declared field is redacted, so pluginName, md5, size and path are kept and
                // only the unknown bytes are cleared.
                override fun redact(value: PluginInfo): PluginInfo = value.copy(
                    unknownFields = ByteString.EMPTY
                )
            }
    }
}
