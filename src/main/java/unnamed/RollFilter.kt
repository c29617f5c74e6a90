package unnamed

/** Which rolls a chosen cover applies to: the current roll, or every roll of the film model. */
enum class RollFilter { CURRENT_ROLL, ALL_ROLLS }
