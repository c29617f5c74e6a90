/*
 * Renders OkHttp headers as one "Name: value" line per header name, in sorted order, and hides the
 * values of the listed credential headers.
 */
package unnamed

import okhttp3.Headers
import java.util.Locale

object HeaderRedactor {
    @JvmField
    val SENSITIVE_HEADER_NAMES = setOf(
        "authorization",
        "cookie",
        "set-cookie",
        "proxy-authorization",
        "cf-access-client-secret",
        "x-selrotec-user-access-token",
        "x-device-token",
        "x-session-token",
        "x-access-token",
        "x-refresh-token",
    )

    @JvmStatic
    fun toRedactedString(headers: Headers): String = buildString {
        headers.names().sorted().forEach { name ->
            val normalized = name.lowercase(Locale.ROOT)
            // headers[name] yields a single value per name, so a repeated header still prints one
            // line.
            val originalValue = headers[name].orEmpty()
            val value = when {
                normalized in SENSITIVE_HEADER_NAMES -> "<redacted>"
                // Only the presence of this header is shown: "abc" prints <present>, and "" prints
                // <empty>.
                normalized == "cf-access-client-id" -> if (originalValue.isNotEmpty()) "<present>" else "<empty>"
                else -> originalValue
            }
            // The newline goes before every line except the first, so the result has no trailing
            // newline.
            if (isNotEmpty()) append('\n')
            append(name).append(": ").append(value)
        }
    }
}
