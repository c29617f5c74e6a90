/*
 * Immutable error-screen state holding a title, subtitle and diagnostics flag, with a compact
 * string form.
 */
package unnamed

data class ErrorState(
    val title: String,
    val subtitle: String,
    val showDiagnostics: Boolean,
) : ErrorDisplayState() {

    override fun toString(): String =
        "Error(title=$title, subtitle=$subtitle, showDiagnostics=$showDiagnostics)"
}
