/*
 * Immutable value pairing a progress float with an optional speed label.
 */
package unnamed

data class DetailUpgradeProgress(
    val progress: Float,
    val speedLabel: String?,
)
