package com.selrotec.data.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a flag that the catalog sends as a boolean, a number (non-zero is true) or a word
 * ("true"/"false", "yes"/"no", "1"/"0"); anything else reads as unknown (null).
 */
class CameraBooleanAdapter : TypeAdapter<Boolean?>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Boolean? = when (reader.peek()) {
        JsonToken.NULL -> {
            reader.nextNull()
            null
        }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NUMBER -> reader.nextDouble() != 0.0
        JsonToken.STRING -> when (reader.nextString().trim().lowercase()) {
            "true", "yes", "y", "1", "是" -> true
            "false", "no", "n", "0", "否" -> false
            else -> null
        }
        else -> {
            reader.skipValue()
            null
        }
    }
}
