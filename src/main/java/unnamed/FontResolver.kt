/*
 * Resolves a typeface by trying each alias in order and returning the first hit, or null when none
 * matches. With network allowed, it checks bundled typefaces before system families. Without
 * network, it checks only system families. Each hit is passed to logResolved, which logs at most
 * one line per source and at most eight sources per instance.
 */
package unnamed

import android.graphics.Typeface
import android.util.Log

class FontResolver(
    private val typefaceCache: LinkedHashMap<String, Typeface>,
    private val bundledTypefaces: Map<String, Typeface>
) {
    /**
     * These are the sources already logged. Access is guarded by synchronizing on this set.
     */
    private val loggedSources = LinkedHashSet<String>()

    fun logResolved(
        source: String,
        fontFamily: String?,
        url: String?,
        style: String
    ) {

        // Each source is logged once, and at most eight sources in total
        synchronized(loggedSources) {
            // Sources carry a system: or bundled: prefix, so one alias found both ways counts
            // twice toward the cap of eight.
            if (loggedSources.size >= 8 || !loggedSources.add(source)) {
                return
            }
        }

        var urlPreview: String
        if (url != null) {

            val trimmed = url.trim();
            
            // A null or blank URL logs as -. A URL longer than 48 characters has its first 48
            // passed to HashUtils2.j together with an ellipsis.
            urlPreview = if (trimmed.length > 0) {

                val maxLength = 48
                if (trimmed.length > maxLength) {
                    val _substring = trimmed.take(maxLength)
                    HashUtils2.j(_substring, "…")
                } else trimmed
            } else "-"
        } else {
            urlPreview = "-"
        }

        val _fontPreview = if (fontFamily != null) fontFamily.trim() else ""
        if (_fontPreview.isNotEmpty()) {
            Log.i(
                "ContactSheetIndex",
                "edgeFontResolved source=" + source + " style=" + style + " fontFamily=" + _fontPreview + " url=" + urlPreview,
            )
        } else {
            Log.i(
                "ContactSheetIndex",
                "edgeFontResolved source=" + source + " style=" + style + " fontFamily=" + "-" + " url=" + urlPreview,
            )
        }
    }

    public fun resolve(
        aliases: List<String>,
        fontFamily: String?,
        url: String?,
        style: String,
        allowNetwork: Boolean
    ): Typeface? {
        for (alias in aliases) {
            // Without network, bundled typefaces are never consulted.
            if (!allowNetwork) {

                val typeface =

                    Typeface.create(alias, 1)
                
                val resolvedTypeface: Typeface?;
                // Typeface.create falls back to a default typeface for an unknown family. A result
                // equal to DEFAULT or DEFAULT_BOLD therefore counts as not found, and the next
                // alias is tried.
                if (typeface != Typeface.DEFAULT && typeface != Typeface.DEFAULT_BOLD) {

                    resolvedTypeface = typeface
                } else {
                    resolvedTypeface = null
                }

                if (resolvedTypeface != null) {
                    logResolved("system:" + alias, fontFamily, url, style)
                    return resolvedTypeface
                }
                continue
            }
            // With network, a bundled typeface for the alias is chosen over a system one.
            val bundled =

                bundledTypefaces.get(alias)
            
            if (bundled != null) {

                logResolved("bundled:" + alias, fontFamily, url, style);
                return bundled
            }

            val typeface =

                Typeface.create(alias, 1)

            
            val resolvedTypeface: Typeface?;
            if (typeface != Typeface.DEFAULT && typeface != Typeface.DEFAULT_BOLD) {


                resolvedTypeface = typeface
            } else {
                resolvedTypeface = null
            }
            if (resolvedTypeface == null) {
            } else {

                logResolved("system:" + alias, fontFamily, url, style)

                return resolvedTypeface
            }
        }
        return null
    }
}
