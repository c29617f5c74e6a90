package unnamed

import android.util.Log

/** Small text helpers: URL joining, log lines, WorkManager network type names. */
object StringFormatter {
    /** [path] under [base], with exactly one slash between them. */
    @JvmStatic
    fun joinUrl(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')

    /** A warning made of four parts under [tag]. */
    @JvmStatic
    fun log(prefix: String, value: Any?, separator: String, detail: Any?, tag: String) {
        Log.w(tag, "$prefix$value$separator$detail")
    }

    @JvmStatic
    fun networkTypeName(type: Int): String = when (type) {
        1 -> "NOT_REQUIRED"
        2 -> "CONNECTED"
        3 -> "UNMETERED"
        4 -> "NOT_ROAMING"
        5 -> "METERED"
        6 -> "TEMPORARILY_UNMETERED"
        else -> "null"
    }

    @JvmStatic
    fun format(value: Int, prefix: String, suffix: String): String = "$prefix$value$suffix"

    /** The low 64 bits of the unsigned product. */
    @JvmStatic
    fun multiplyUnsigned(a: Long, b: Long): Long = (a.toULong() * b.toULong()).toLong()
}
