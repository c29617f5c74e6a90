package unnamed

import android.util.Log

/** One line per event: its name and its key=value fields. */
object TraceLog {
    fun event(name: String, vararg fields: Pair<String, Any?>) {
        Log.d("TraceLog", name + fields.joinToString("") { " ${it.first}=${it.second}" })
    }
}
