/*
 * Immutable value holding a single image URL string.
 */
package unnamed

data class ViewReceiveEvidence(
    val imageUrl: String
)
