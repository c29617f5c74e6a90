package unnamed

/** Which rolls a chosen cover applies to: the current roll, or every roll of the film model. */
enum class RollFilter(private val label: String) {
    CURRENT_ROLL("仅当前胶卷"), ALL_ROLLS("该型号的所有胶卷");

    override fun toString() = label
}
