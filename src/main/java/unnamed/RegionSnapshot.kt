/*
 * Pairs a manual region code with a debug override region; toString labels the pair Snapshot
 * rather than using the class name.
 */
package unnamed

data class RegionSnapshot(
    val manualRegionCode: String,
    val debugOverrideRegion: String
) {
    override fun toString(): String =
        "Snapshot(manualRegionCode=$manualRegionCode, debugOverrideRegion=$debugOverrideRegion)"
}
