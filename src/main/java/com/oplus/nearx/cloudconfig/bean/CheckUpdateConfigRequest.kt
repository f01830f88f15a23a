/*
 * Models a request that lists config items to check, along with an optional product id, an
 * optional SystemCondition and a string-to-string map of custom parameters, as a protobuf message.
 * Its ADAPTER encodes tags 1 to 4 in order; it hands each item to CheckUpdateConfigItem.ADAPTER
 * and the condition to SystemCondition.ADAPTER, and it reuses a single map adapter for tag 4.
 * decode gathers repeated items and map entries into mutable containers and only then builds the
 * request. copy is what redact builds on, and equals, hashCode and toString cover all four fields.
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
 * custom_params has no default, so every caller must pass a map, even an empty one.
 */
class CheckUpdateConfigRequest(
    @WireField(
        adapter = "com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem#ADAPTER",
        tag = 1,
        label = WireField.Label.REPEATED
    )
    val item_list: List<CheckUpdateConfigItem> = emptyList(),
    @WireField(
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING",
        tag = 2
    )
    val product_id: String? = null,
    @WireField(
        adapter = "com.oplus.nearx.cloudconfig.bean.SystemCondition#ADAPTER",
        tag = 3
    )
    val system_condition: SystemCondition? = null,
    @WireField(
        keyAdapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING",
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING",
        tag = 4
    )
    val custom_params: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> =
            object : ProtoAdapter<CheckUpdateConfigRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
            ) {
                // This adapter is built once with the ADAPTER and is shared by encodedSize, encode
                // and decode for tag 4, where each key and value pair is one tag-4 entry.
                private val mapAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

                override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                    // asRepeated sizes every item as its own tag-1 field, so an empty item_list
                    // adds 0 bytes, and the total must match what encode writes in the same tag
                    // order.
                    return CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(
                        1,
                        value.item_list
                    ) +
                            ProtoAdapter.STRING.encodedSizeWithTag(
                                2,
                                value.product_id
                            ) +
                            SystemCondition.ADAPTER.encodedSizeWithTag(
                                3,
                                value.system_condition
                            ) +
                            mapAdapter.encodedSizeWithTag(4, value.custom_params) +
                            value.unknownFields().size
                }

                override fun encode(
                    writer: ProtoWriter,
                    value: CheckUpdateConfigRequest
                ) {
                    // Items are written in list order, one tag-1 field each, and decode appends
                    // them back in that same order.
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(
                        writer,
                        1,
                        value.item_list
                    )
                    ProtoAdapter.STRING.encodeWithTag(
                        writer,
                        2,
                        value.product_id
                    )
                    SystemCondition.ADAPTER.encodeWithTag(
                        writer,
                        3,
                        value.system_condition
                    )
                    mapAdapter.encodeWithTag(writer, 4, value.custom_params)
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                    val item_list = mutableListOf<CheckUpdateConfigItem>()
                    var product_id: String? = null
                    var system_condition: SystemCondition? = null
                    val custom_params = mutableMapOf<String, String>()
                    val unknownFields = reader.forEachTag { it ->
                        when (it) {
                            // Each tag-1 occurrence carries a single item, so the list grows by
                            // one per occurrence in wire order.
                            1 -> item_list.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                            2 -> product_id =
                                ProtoAdapter.STRING.decode(reader)
                            3 -> system_condition =
                                SystemCondition.ADAPTER.decode(reader)
                            // Each tag-4 occurrence decodes to a one-entry map; because of putAll,
                            // a key that repeats keeps the last value seen.
                            4 -> custom_params
                                .putAll(mapAdapter.decode(reader))
                            else -> reader.readUnknownField(it)
                        }
                    }
                    return CheckUpdateConfigRequest(
                        item_list = item_list, product_id = product_id,
                        system_condition = system_condition,
                        custom_params = custom_params, unknownFields = unknownFields
                    )
                }

                // Each item and the condition are redacted through their own adapters and the
                // unknown bytes are dropped, while product_id and custom_params are copied
                // unchanged.
                override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest {
                    return value.copy(
                        item_list = redactElements(
                            value.item_list,
                            CheckUpdateConfigItem.ADAPTER
                        ),
                        system_condition = value.system_condition?.let {
                            SystemCondition.ADAPTER.redact(it)
                        },
                        unknownFields = ByteString.EMPTY
                    )
                }
            }
    }

    // This message has no builder.
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        item_list: List<CheckUpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        system_condition: SystemCondition? = this.system_condition,
        custom_params: Map<String, String> = this.custom_params,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigRequest = CheckUpdateConfigRequest(
        item_list = item_list, product_id = product_id,
        system_condition = system_condition, custom_params = custom_params,
        unknownFields = unknownFields
    )

    /**
     * unknownFields is compared too, so two requests with equal fields but different unmodelled
     * bytes are not equal.
     */
    override fun equals(other: Any?): Boolean =
        other === this ||
                other is CheckUpdateConfigRequest &&
                unknownFields() == other.unknownFields() &&
                item_list == other.item_list &&
                product_id == other.product_id &&
                system_condition == other.system_condition &&
                custom_params == other.custom_params

    /**
     * The result is cached the same way as in the item, with 0 meaning not yet computed; an empty
     * item_list (list hash 1), null product_id, null system_condition and an empty map give ((1 *
     * 37 + 0) * 37 + 0) * 37 + 0 = 50653.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = item_list.hashCode()
            result = result * 37 + (product_id?.hashCode()
                ?: 0)
            result = result * 37 + (system_condition?.hashCode()
                ?: 0)
            result = result * 37 + custom_params.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Empty collections and null fields are left out, so a request holding only product_id "p"
     * prints CheckUpdateConfigRequest{product_id=p}.
     */
    override fun toString(): String = buildString {
        val result = mutableListOf<String>()
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        product_id?.let { result += """product_id=$it""" }
        system_condition?.let { result += """system_condition=$it""" }
        if (custom_params.isNotEmpty()) result += """custom_params=$custom_params"""
        return result.joinToString(
            prefix = "CheckUpdateConfigRequest{",
            separator = ", ",
            postfix = "}"
        )
    }
}
