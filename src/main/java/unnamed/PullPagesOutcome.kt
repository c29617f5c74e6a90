/*
 * Value holder for a pull of pages: an optional updated-at string, an optional set of active roll
 * ids, a page count and a merged-roll count, equal only when all four match.
 */
package unnamed

class PullPagesOutcome(
    val pullMaxUpdatedAt: String?,
    val allActiveRollIds: Set<String>?,
    val pageCount: Int,
    val rollsMerged: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PullPagesOutcome) return false

        if (pullMaxUpdatedAt != other.pullMaxUpdatedAt) return false
        if (allActiveRollIds != other.allActiveRollIds) return false
        if (pageCount != other.pageCount) return false
        if (rollsMerged != other.rollsMerged) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pullMaxUpdatedAt?.hashCode() ?: 0
        result = 31 * result + (allActiveRollIds?.hashCode() ?: 0)
        // Nulls hash as 0, so with both nullable fields null, 2 pages and 5 rolls give 31*2+5 =
        // 67.
        result = 31 * result + pageCount
        result = 31 * result + rollsMerged
        return result
    }

    override fun toString(): String {
        return "PullPagesOutcome(pullMaxUpdatedAt=" + pullMaxUpdatedAt + ", allActiveRollIds=" + allActiveRollIds +
            ", pageCount=" + pageCount + ", rollsMerged=" + rollsMerged + ")"
    }
}
