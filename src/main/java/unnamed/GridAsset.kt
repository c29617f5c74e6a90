/*
 * Bundles the URLs, data strings, availability flags, render mode and optional generation
 * candidate for one grid asset; as a data class it gets value equality and copy.
 */
package unnamed

data class GridAsset(
    val displayUrl: String?,
    val loadUrl: String?,
    val rawData: String?,
    val data: String?,
    val openDisplayUrl: String?,
    val bakedGridFileAvailable: Boolean,
    val bakedDetailFileAvailable: Boolean,
    val returnAssetAccepted: Boolean,
    val returnAssetUrl: String?,
    val returnAssetUsesBaked: Boolean,
    val waitingForBakedPair: Boolean,
    val renderMode: RotationMode,
    val generationCandidate: GenerationCandidate?
)
