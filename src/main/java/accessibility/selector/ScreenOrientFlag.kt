package accessibility.selector

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** Orientations a script fits: portrait = 1, landscape = 2; by default both. */
@JsonAdapter(ScreenOrientFlag.JsonAdapter::class)
data class ScreenOrientFlag(private val bits: Int = 3) : ScriptFlag {
    override fun value(): Int = bits

    class JsonAdapter : TypeAdapter<ScreenOrientFlag>() {
        override fun write(out: JsonWriter, value: ScreenOrientFlag?) {
            out.value(value?.bits?.formatFlags(*NAMES))
        }

        override fun read(reader: JsonReader): ScreenOrientFlag {
            return ScreenOrientFlag(readFlagText(reader).parseFlags(3, *NAMES))
        }
    }

    companion object {
        private val NAMES = arrayOf("portrait" to 1, "landscape" to 2)
    }
}

/** The text of a flag field; null for a JSON null. */
internal fun readFlagText(reader: JsonReader): String? {
    if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
        reader.nextNull()
        return null
    }
    return reader.nextString()
}

typealias ScreenOrientation = ScreenOrientFlag
