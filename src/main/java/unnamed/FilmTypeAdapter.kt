package unnamed

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.selrotec.data.model.FilmType

/** Writes a film type as its wire value and reads any spelling that FilmType.fromString accepts. */
class FilmTypeAdapter : TypeAdapter<FilmType?>() {
    override fun write(out: JsonWriter, value: FilmType?) {
        if (value == null) out.nullValue() else out.value(value.value)
    }

    override fun read(reader: JsonReader): FilmType? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return FilmType.fromString(reader.nextString())
    }
}
