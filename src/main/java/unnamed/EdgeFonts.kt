package unnamed

import android.graphics.Typeface

/**
 * The faces a template's edge numbers are drawn with: fonts downloaded from the style's urls
 * (keyed by url) and the bundled faces (keyed by family name).
 */
data class EdgeFonts(val downloaded: Map<String, Typeface>, val bundled: Map<String, Typeface>) {
    /** The face for a style's font url or family name, if any is loaded. */
    fun find(url: String?, family: String?): Typeface? =
        url?.trim()?.let { downloaded[it] } ?: family?.trim()?.let { bundled[it] }
}
