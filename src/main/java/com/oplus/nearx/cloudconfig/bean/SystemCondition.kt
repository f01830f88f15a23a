/*
 * Defines a Wire protobuf message with eleven optional fields that describe an app, its build,
 * channel and device platform. Each field is nullable and null means absent. The companion ADAPTER
 * does all serialization: encodedSize and encode write the fields in tag order, and decode reads
 * tags in any order into locals. Decode then builds an instance that keeps the bytes of
 * unrecognized tags, so a decode/encode round trip does not drop them. There is no builder, so
 * copy is the only way to derive a changed instance, and redact strips only the unknown bytes.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.WireField
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * @Description : 系统化信息，支持packageName、versionCode、channelId、brand、osVersion、androidVersion、model
 *
 */
internal class SystemCondition(

    @field:WireField(tag = 1, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val package_name: String? = null,

    @field:WireField(tag = 2, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32")
    val version_code: Int? = null,

    @field:WireField(tag = 3, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val build_number: String? = null,

    @field:WireField(tag = 4, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val channel_id: String? = null,

    @field:WireField(tag = 5, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val platform_brand: String? = null,

    @field:WireField(tag = 6, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val platform_os_version: String? = null,

    @field:WireField(tag = 7, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32")
    val platform_android_version: Int? = null,

    @field:WireField(tag = 8, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val model: String? = null,

    @field:WireField(tag = 9, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val region_code: String? = null,
    @field:WireField(tag = 10, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32")
    val adg_model: Int? = null,

    @field:WireField(tag = 11, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32")
    val preview: Int? = null,

    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

    // The Builder type parameter is Nothing, so no builder exists and any call throws
    // AssertionError; callers that need a modified message must use copy instead.
    override fun newBuilder(): Nothing = throw AssertionError()

    // Two instances are equal only when all eleven fields and the preserved unknown bytes match,
    // with null matching only null. Messages that differ solely in tags this class cannot read
    // therefore compare unequal.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SystemCondition) return false
        return unknownFields() == other.unknownFields()
                && package_name == other.package_name
                && version_code == other.version_code
                && build_number == other.build_number
                && channel_id == other.channel_id
                && platform_brand == other.platform_brand
                && platform_os_version == other.platform_os_version
                && platform_android_version == other.platform_android_version
                && model == other.model
                && region_code == other.region_code
                && adg_model == other.adg_model
                && preview == other.preview
    }


    // Folds the fields in tag order with multiplier 37, a null field adding 0, and overflow wraps
    // to 32 bits. For example, with only version_code = 5 set, the result is 0 through
    // package_name, becomes 5 at version_code, and is then multiplied by 37 nine more times.
    // Unknown bytes are left out, which still gives equal messages equal hashes because equals is
    // stricter.
    override fun hashCode(): Int {
        // Cached in the message; 0 means not computed yet
        var result = super.hashCode
        // A computed hash of exactly 0, as when every field is null, is indistinguishable from not
        // computed, so such messages recompute on every call.
        if (result == 0) {
            result = result * 37 + (this.package_name?.hashCode() ?: 0)
            result = result * 37 + (this.version_code?.hashCode() ?: 0)
            result = result * 37 + (this.build_number?.hashCode() ?: 0)
            result = result * 37 + (this.channel_id?.hashCode() ?: 0)
            result = result * 37 + (this.platform_brand?.hashCode() ?: 0)
            result = result * 37 + (this.platform_os_version?.hashCode() ?: 0)
            result = result * 37 + (this.platform_android_version?.hashCode() ?: 0)
            result = result * 37 + (this.model?.hashCode() ?: 0)
            result = result * 37 + (this.region_code?.hashCode() ?: 0)
            result = result * 37 + (this.adg_model?.hashCode() ?: 0)
            result = result * 37 + (this.preview?.hashCode() ?: 0)
            // Stores the result in the Message base class so later calls skip the fold; this is
            // sound because every field is a val.
            super.hashCode = result
        }
        return result
    }

    // Lists only the non-null fields, in tag order, and never shows unknown bytes. With
    // package_name "a" and version_code 3 the output is SystemCondition{package_name=a,
    // version_code=3}, and with every field null it is SystemCondition{}.
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (package_name != null) result += """package_name=$package_name"""
        if (version_code != null) result += """version_code=$version_code"""
        if (build_number != null) result += """build_number=$build_number"""
        if (channel_id != null) result += """channel_id=$channel_id"""
        if (platform_brand != null) result += """platform_brand=$platform_brand"""
        if (platform_os_version != null) result += """platform_os_version=$platform_os_version"""
        if (platform_android_version != null) result += """platform_android_version=$platform_android_version"""
        if (model != null) result += """model=$model"""
        if (region_code != null) result += """region_code=$region_code"""
        if (adg_model != null) result += """adg_model=$adg_model"""
        if (preview != null) result += """preview=$preview"""
        return result.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
    }

    // Each parameter defaults to the current value, so callers name only the fields they change,
    // and passing null explicitly clears a field. The constructor call below passes arguments by
    // position, so its order must stay the same as the constructor's parameter order.
    fun copy(
        package_name: String? = this.package_name,
        version_code: Int? = this.version_code,
        build_number: String? = this.build_number,
        channel_id: String? = this.channel_id,
        platform_brand: String? = this.platform_brand,
        platform_os_version: String? = this.platform_os_version,
        platform_android_version: Int? = this.platform_android_version,
        model: String? = this.model,
        region_code: String? = this.region_code,
        adg_model: Int? = this.adg_model,
        preview: Int? = this.preview,
        unknownFields: ByteString = this.unknownFields()
    ): SystemCondition = SystemCondition(
        package_name, version_code, build_number, channel_id, platform_brand, platform_os_version,
        platform_android_version, model, region_code, adg_model, preview, unknownFields
    )


    // Each tag number here must match its @WireField tag, in encodedSize, encode and decode alike. Changing one breaks
    // reading data encoded with the old number.
    companion object {
        // This same adapter is handed to the Message superclass for every instance. @JvmField
        // exposes it to Java as a plain static field rather than through a getter.
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> =
            object : ProtoAdapter<SystemCondition>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
            ) {
                // Adds one term per field in tag order, plus the unknown bytes. It must cover the
                // same fields, with the same adapters, as encode, or the two disagree.
                override fun encodedSize(value: SystemCondition): Int {
                    // Wire's encodedSizeWithTag gives 0 for a null value, so absent fields add
                    // nothing, and a message with no fields and no unknown bytes has size 0.
                    return ProtoAdapter.STRING.encodedSizeWithTag(1, value.package_name) +
                            ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_code) +
                            ProtoAdapter.STRING.encodedSizeWithTag(3, value.build_number) +
                            ProtoAdapter.STRING.encodedSizeWithTag(4, value.channel_id) +
                            ProtoAdapter.STRING.encodedSizeWithTag(5, value.platform_brand) +
                            ProtoAdapter.STRING.encodedSizeWithTag(6, value.platform_os_version) +
                            ProtoAdapter.INT32.encodedSizeWithTag(7, value.platform_android_version) +
                            ProtoAdapter.STRING.encodedSizeWithTag(8, value.model) +
                            ProtoAdapter.STRING.encodedSizeWithTag(9, value.region_code) +
                            ProtoAdapter.INT32.encodedSizeWithTag(10, value.adg_model) +
                            ProtoAdapter.INT32.encodedSizeWithTag(11, value.preview) +
                            value.unknownFields().size
                }

                // Fields are written in ascending tag order, and the kept unknownFields go last.
                // Each String field uses ProtoAdapter.STRING and each Int field uses ProtoAdapter.INT32,
                // matching the @WireField adapters.
                override fun encode(writer: ProtoWriter, value: SystemCondition) {
                    // encodeWithTag writes nothing for a null value, so absent fields leave no
                    // trace. A negative Int written through INT32 takes the ten-byte varint form.
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.package_name)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_code)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.build_number)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.channel_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platform_brand)
                    ProtoAdapter.STRING.encodeWithTag(writer, 6, value.platform_os_version)
                    ProtoAdapter.INT32.encodeWithTag(writer, 7, value.platform_android_version)
                    ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model)
                    ProtoAdapter.STRING.encodeWithTag(writer, 9, value.region_code)
                    ProtoAdapter.INT32.encodeWithTag(writer, 10, value.adg_model)
                    ProtoAdapter.INT32.encodeWithTag(writer, 11, value.preview)
                    // The unknown bytes are copied back verbatim, already tagged. This keeps
                    // fields from newer senders intact when an older reader re-encodes the
                    // message.
                    writer.writeBytes(value.unknownFields())
                }

                // Every local starts as null, so a tag missing from the input leaves that field
                // null. If a tag appears twice, the later value overwrites the earlier one.
                override fun decode(reader: ProtoReader): SystemCondition {
                    var package_name: String? = null
                    var version_code: Int? = null
                    var build_number: String? = null
                    var channel_id: String? = null
                    var platform_brand: String? = null

                    var platform_os_version: String? = null
                    var platform_android_version: Int? = null
                    var model: String? = null

                    var region_code: String? = null
                    var adg_model: Int? = null

                    var preview: Int? = null
                    // forEachTag calls the lambda once per tag until the message ends. Tags
                    // outside 1 to 11 go to readUnknownField, and when reading finishes it returns
                    // those collected bytes as a ByteString, which arrives below as it.
                    return reader.forEachTag { tag ->
                        when (tag) {
                            1 -> package_name = ProtoAdapter.STRING.decode(reader)
                            2 -> version_code = ProtoAdapter.INT32.decode(reader)
                            3 -> build_number = ProtoAdapter.STRING.decode(reader)
                            4 -> channel_id = ProtoAdapter.STRING.decode(reader)
                            5 -> platform_brand = ProtoAdapter.STRING.decode(reader)
                            6 -> platform_os_version = ProtoAdapter.STRING.decode(reader)
                            7 -> platform_android_version = ProtoAdapter.INT32.decode(reader)
                            8 -> model = ProtoAdapter.STRING.decode(reader)
                            9 -> region_code = ProtoAdapter.STRING.decode(reader)
                            10 -> adg_model = ProtoAdapter.INT32.decode(reader)
                            // Each tag must be read with the same adapter that encode used for it;
                            // reading a STRING tag as INT32 would misinterpret the wire bytes.
                            11 -> preview = ProtoAdapter.INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                        .let {
                            // Named arguments tie each local to its parameter, so this call does
                            // not depend on the constructor's parameter order.
                            SystemCondition(
                                package_name = package_name,
                                version_code = version_code,
                                build_number = build_number,
                                channel_id = channel_id,
                                platform_brand = platform_brand,
                                platform_os_version = platform_os_version,
                                platform_android_version = platform_android_version,
                                model = model,
                                region_code = region_code,
                                adg_model = adg_model,
                                preview = preview,
                                unknownFields = it
                            )
                        }
                }

                // All eleven named fields are kept exactly as they are, and only the unknown bytes
                // are emptied. The redacted message therefore still carries every known value.
                override fun redact(value: SystemCondition): SystemCondition {
                    return value.copy(
                        unknownFields = ByteString.EMPTY
                    )
                }
            }
    }
}
