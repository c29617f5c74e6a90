package unnamed

import java.util.Locale

object TextHelpers {
    /** The count followed by [suffix], as a counter shows it ("6/2000"). */
    @JvmStatic
    fun concat(count: Int, suffix: String): String = count.toString() + suffix

    @JvmStatic
    fun normalizeCase(locale: Locale, value: String, fallback: Locale): String = value.lowercase(locale)

    /** Adds [part] trimmed, unless nothing is left of it. */
    @JvmStatic
    fun addNormalized(part: String, into: MutableList<String>) {
        part.trim().takeIf { it.isNotEmpty() }?.let { into.add(it) }
    }
}
