/*
 * UiEvent carrying an error message, printed as Failed(error=...).
 */
package unnamed

internal data class FailedResult(
    val error: String,
) : UiEvent() {
    override fun toString(): String = "Failed(error=$error)"
}
