package accessibility.selector

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** Rotations a script fits: 0 = 1, 90 = 2, 180 = 4, 270 = 8; by default all. */
@JsonAdapter(ScreenRotationFlag.JsonAdapter::class)
data class ScreenRotationFlag(private val bits: Int = 15) : ScriptFlag {
    override fun value(): Int = bits

    class JsonAdapter : TypeAdapter<ScreenRotationFlag>() {
        override fun write(out: JsonWriter, value: ScreenRotationFlag?) {
            out.value(value?.bits?.formatFlags(*NAMES))
        }

        override fun read(reader: JsonReader): ScreenRotationFlag {
            return ScreenRotationFlag(readFlagText(reader).parseFlags(15, *NAMES))
        }
    }

    companion object {
        private val NAMES = arrayOf("0" to 1, "90" to 2, "180" to 4, "270" to 8)
    }
}

typealias ScreenRotation = ScreenRotationFlag
