/*
 * Holds one font profile; setting keys default to empty and the swap slot file to null.
 */
package unnamed

data class OemFontProfile(
    val name: String,
    val defaultTypefaceNameHints: List<String>,
    val preferredDefaultFiles: List<String>,
    val discoveryPatterns: List<Regex>,
    val typefaceNameSettingKeys: List<String> = emptyList(),
    val customSwapSlotFile: String? = null,
)
