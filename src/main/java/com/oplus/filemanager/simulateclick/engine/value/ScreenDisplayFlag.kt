package com.oplus.filemanager.simulateclick.engine.value

import accessibility.selector.ScreenDisplayFlagUtil
import accessibility.selector.ScriptFlag
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Display kinds a script fits: normal = 1, unfold = 2, pad = 4, flip = 8. */
@com.google.gson.annotations.JsonAdapter(ScreenDisplayFlag.JsonAdapter::class)
data class ScreenDisplayFlag(private val bits: Int = 7) : ScriptFlag {
    override fun value(): Int = bits

    /** Reads and writes the flag as its names ("normal|pad"). */
    class JsonAdapter : TypeAdapter<ScreenDisplayFlag>() {
        override fun write(out: JsonWriter, value: ScreenDisplayFlag?) {
            out.value(value?.let { ScreenDisplayFlagUtil.formatDisplayFlag(it.bits) })
        }

        override fun read(reader: JsonReader): ScreenDisplayFlag {
            val text = if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                null
            } else {
                reader.nextString()
            }
            return ScreenDisplayFlag(ScreenDisplayFlagUtil.parseDisplayFlag(text))
        }
    }
}
