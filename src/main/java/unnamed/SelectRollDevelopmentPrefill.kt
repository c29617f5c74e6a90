/*
 * Holds prefill values for a roll development selection: four display texts, an optional SKU id
 * and a push/pull level. Equality is generated by the data class from all six properties, while
 * hashCode and toString are overridden to take the same six in a different order.
 */
package unnamed

internal data class SelectRollDevelopmentPrefill(
    val formatText: String,
    val processText: String,
    val scanProcessText: String,
    val fileSizeText: String,
    val selectedSkuId: String?,
    val pushPullLevel: Int
) {
    // hashCode and toString take pushPullLevel right after processText.
    override fun hashCode(): Int {
        var result = formatText.hashCode()
        result = result * 31 + processText.hashCode()
        // Putting pushPullLevel third changes the hash value but keeps it consistent with equals,
        // because every property equals compares is still included.
        result = result * 31 + pushPullLevel
        result = result * 31 + scanProcessText.hashCode()
        result = result * 31 + fileSizeText.hashCode()
        // A null selectedSkuId contributes 0.
        result = result * 31 + (selectedSkuId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "SelectRollDevelopmentPrefill(formatText=$formatText, processText=$processText, " +
            "pushPullLevel=$pushPullLevel, scanProcessText=$scanProcessText, " +
            "fileSizeText=$fileSizeText, selectedSkuId=$selectedSkuId)"
}
