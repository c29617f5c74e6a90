/*
 * Immutable bundle of a load plan, URLs, render mode and bake-wait flag; the candidate and assets
 * default to null.
 */
package unnamed

data class ResolvedBind(
    val plan: ImageLoadPlan?,
    val loadUrl: String?,
    val rawSourceUrl: String?,
    val openDisplayUrl: String?,
    val renderMode: RotationMode,
    val waitingForBake: Boolean,
    val slotGenerationCandidate: GenerationCandidate? = null,
    val gridAsset: GridAsset? = null,
    val detailAsset: DetailAsset? = null,
)
