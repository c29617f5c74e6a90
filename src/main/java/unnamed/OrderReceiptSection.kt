/*
 * Holds the values of one receipt section with value semantics. equals compares every field in
 * declaration order and stops at the first mismatch, while hashCode folds the same fields with
 * factor 31.
 */
package unnamed

class OrderReceiptSection(
    val modelName: String,
    val iso: String,
    val format: String,
    val process: String,
    val pushPullLevel: Int,
    val scannerModel: String,
    val scanSpecSummary: String,
    val rollCount: Int
) {
    /**
     * Also prints isExpired=false, a constant that no field backs.
     */
    override fun toString(): String =
        "OrderReceiptMultiSection(modelName=${modelName}, iso=${iso}, format=${format}, process=${process}, pushPullLevel=${pushPullLevel}, scannerModel=${scannerModel}, scanSpecSummary=${scanSpecSummary}, isExpired=${false}, rollCount=${rollCount})"

    /**
     * The constant false term adds the same amount for every instance, so equal sections still
     * hash equally; rollCount is folded in last.
     */
    override fun hashCode(): Int =
        (((((((((((modelName.hashCode() * 31 + iso.hashCode()) * 31) + format.hashCode()) * 31) + process.hashCode()) * 31) + Integer.hashCode(pushPullLevel)) * 31) + scannerModel.hashCode()) * 31 + scanSpecSummary.hashCode()) * 31 + java.lang.Boolean.hashCode(false)) * 31 + Integer.hashCode(rollCount)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OrderReceiptSection) {
            return false
        }
        // String fields compare by content, not identity.
        if (modelName != other.modelName) {
            return false
        }
        if (iso != other.iso) {
            return false
        }
        if (format != other.format) {
            return false
        }
        if (process != other.process) {
            return false
        }
        if (pushPullLevel != other.pushPullLevel) {
            return false
        }
        if (scannerModel != other.scannerModel) {
            return false
        }
        if (scanSpecSummary != other.scanSpecSummary) {
            return false
        }
        return rollCount == other.rollCount
    }
}
